/*
 * Holds one active session made of three optional parts (a session id, one incoming call and a
 * list of outgoing calls) and converts it to and from a PbStore. A Builder collects the parts, all
 * starting empty, and build passes it to the constructor, which copies the three optionals into
 * final fields. store writes only the present parts, using the addresses held by the Stores and
 * Values enums, and Builder.restore reads the same addresses back. Equality compares the three
 * parts, and the hash is computed once and then cached.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Active session entry with an optional session id, incoming call and outgoing calls.
 * 
 * This class is immutable and thread-safe.
 */
public class AnfeIpcxActiveSessionsEntry
implements PbToStoreConvertible {

    /**
     * Shared instance made from a fresh Builder, so every part is empty and its store() yields a
     * store with no keys.
     */
    public static AnfeIpcxActiveSessionsEntry getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    private static final AnfeIpcxActiveSessionsEntry DEFAULT_INSTANCE = new AnfeIpcxActiveSessionsEntry(AnfeIpcxActiveSessionsEntry.Builder.newInstance());

    /**
     * Goes through Builder.restore, so any part missing from the store stays empty in the result.
     */
    public static AnfeIpcxActiveSessionsEntry restore(PbStore store) {
        return AnfeIpcxActiveSessionsEntry.Builder.restore(store).build();
    }
    
    
    /**
     * Copies the builder's three optional references; later setter calls on the builder replace
     * the builder's own fields and leave this instance unchanged.
     */
    public AnfeIpcxActiveSessionsEntry(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.sessionId = builder.sessionId;
        this.incoming = builder.incoming;
        this.outgoing = builder.outgoing;
    }
    
    public PbOptional<String> getSessionId() {
        return sessionId;
    }
    public PbOptional<AnfeIpcxActiveSessionsCall> getIncoming() {
        return incoming;
    }
    public PbOptional<AnfeIpcxActiveSessionsCallList> getOutgoing() {
        return outgoing;
    }

    private final PbOptional<String> sessionId;
    private final PbOptional<AnfeIpcxActiveSessionsCall> incoming;
    private final PbOptional<AnfeIpcxActiveSessionsCallList> outgoing;    
    
    /**
     * Writes the session id as a plain value and incoming and outgoing as nested stores built with
     * the same options. An entry with nothing set gives an empty store, which restore reads back
     * into an entry equal to the default instance.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (sessionId.isPresent()) {
            storeBuilder.setValue(Values.SESSION_ID.getAddress(), sessionId.get());
        }
        if (incoming.isPresent()) {
            storeBuilder.setStore(Stores.INCOMING.getAddress(), incoming.get().store(options));
        }
        if (outgoing.isPresent()) {
            storeBuilder.setStore(Stores.OUTGOING.getAddress(), outgoing.get().store(options));
        }
        return storeBuilder.build();
    }
    
    
    /**
     * Returns a builder preloaded with this entry's parts, so a changed copy can be made without
     * touching this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Cached hash where 0 means not yet computed, so an entry whose real hash is 0 recomputes it
     * on every call.
     */
    private int hash;

    /**
     * Starts at 1 and folds in the three part hashes with multiplier 31. Threads that race here
     * compute the same value, so the unsynchronised write to hash gives the same result either
     * way.
     */
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + sessionId.hashCode();
            h = prime * h + incoming.hashCode();
            h = prime * h + outgoing.hashCode();
            
            hash = h;
        }
        return h;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnfeIpcxActiveSessionsEntry))
            return false;
        
        AnfeIpcxActiveSessionsEntry other = (AnfeIpcxActiveSessionsEntry) obj;
        
        // Cached hashes serve only as a fast reject, and only when both sides have already
        // computed one. Equal hashes still fall through to the field comparisons.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!this.sessionId.equals(other.sessionId))
            return false;
        if (!this.incoming.equals(other.incoming))
            return false;
        if (!this.outgoing.equals(other.outgoing))
            return false;
        
        return true;
    }

    
    /**
     * The text is the store built with the string options, so it lists only the parts that are
     * present.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    /**
     * Mutable counterpart of the entry. Each setter returns the builder for chaining, and every
     * build call makes a new entry from the current parts.
     */
    public static final class Builder {
    
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(AnfeIpcxActiveSessionsEntry source) {
            return new Builder(source);
        }

        /**
         * Reads each part on its own, and a missing key leaves that part empty. Nested stores are
         * turned into objects by AnfeIpcxActiveSessionsCall.restore and
         * AnfeIpcxActiveSessionsCallList.restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = Builder.newInstance();
            
            PbOptional<String> sessionId = store.getValue(Values.SESSION_ID.getAddress());
            if (sessionId.isPresent()) {
                builder.setSessionId(sessionId.get());
            }
            PbOptional<PbStore> incomingStore = store.getStore(Stores.INCOMING.getAddress());
            if (incomingStore.isPresent()) {
                builder.setIncoming(AnfeIpcxActiveSessionsCall.restore(incomingStore.get()));
            }
            PbOptional<PbStore> outgoingStore = store.getStore(Stores.OUTGOING.getAddress());
            if (outgoingStore.isPresent()) {
                builder.setOutgoing(AnfeIpcxActiveSessionsCallList.restore(outgoingStore.get()));
            }
            
            return builder;
        }
        
        
        private Builder()
        {
        }
        
        private Builder(AnfeIpcxActiveSessionsEntry source) {
            PbArguments.checkNotNull(source, "source");
            
            this.sessionId = source.sessionId;
            this.incoming = source.incoming;
            this.outgoing = source.outgoing;
        }
        
        public PbOptional<String> getSessionId() {
            return sessionId;
        }
        
        /**
         * Passing an empty optional clears the id, but the optional itself must not be null.
         */
        public Builder setSessionId(PbOptional<String> sessionId) {
            PbArguments.checkNotNull(sessionId, "sessionId");
            
            this.sessionId = sessionId;
            return this;
        }
        
        public Builder setSessionId(String sessionId) {
            return setSessionId(PbOptional.of(sessionId));
        }
        
        public PbOptional<AnfeIpcxActiveSessionsCall> getIncoming() {
            return incoming;
        }
        
        public Builder setIncoming(PbOptional<AnfeIpcxActiveSessionsCall> incoming) {
            PbArguments.checkNotNull(incoming, "incoming");
            
            this.incoming = incoming;
            return this;
        }
        
        public Builder setIncoming(AnfeIpcxActiveSessionsCall incoming) {
            return setIncoming(PbOptional.of(incoming));
        }
        
        public PbOptional<AnfeIpcxActiveSessionsCallList> getOutgoing() {
            return outgoing;
        }
        
        public Builder setOutgoing(PbOptional<AnfeIpcxActiveSessionsCallList> outgoing) {
            PbArguments.checkNotNull(outgoing, "outgoing");
            
            this.outgoing = outgoing;
            return this;
        }
        
        public Builder setOutgoing(AnfeIpcxActiveSessionsCallList outgoing) {
            return setOutgoing(PbOptional.of(outgoing));
        }    
        
        /**
         * All three parts start empty, which is why a fresh builder builds the default instance.
         */
        private PbOptional<String> sessionId = PbOptional.empty();
        private PbOptional<AnfeIpcxActiveSessionsCall> incoming = PbOptional.empty();
        private PbOptional<AnfeIpcxActiveSessionsCallList> outgoing = PbOptional.empty();
        
        public AnfeIpcxActiveSessionsEntry build() {
            return new AnfeIpcxActiveSessionsEntry(this);
        }
        
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }
        
        
        /**
         * Hash, equality and text each build a new entry and delegate to it, so two builders
         * holding the same parts are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    
    /**
     * Keys for the two parts stored as nested stores.
     */
    private static enum Stores
    implements PbStoreField {
    
        INCOMING("incoming")
        , OUTGOING("outgoing") 
        ;
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
        private final PbStoreAddress address;
        
        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }    
    }
    
    
    /**
     * Key for the one part stored as a plain string value; this enum is public while Stores is
     * private.
     */
    public static enum Values
    implements PbStoreField {
    
        SESSION_ID("sessionId") 
        ;
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
        private final PbStoreAddress address;
        
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }    
    }
}

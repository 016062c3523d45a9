package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Response data for suspending the call history.
 * 
 *
 */
public class AnmMonitorSuspendCallHistoryResponseData {

    /**
     * Built from an empty builder, so both properties are absent; store() of this instance yields
     * an empty store.
     */
    private static final AnmMonitorSuspendCallHistoryResponseData DEFAULT_INSTANCE = new AnmMonitorSuspendCallHistoryResponseData(Builder.newInstance());
    
    /**
     * Gets the default instance of {@code this}.
     * @return The default instance.
     */
    public static AnmMonitorSuspendCallHistoryResponseData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance from a store.
     * @param store The store. Must not be {@code null}.
     * @return The restored instance.
     */
    public static AnmMonitorSuspendCallHistoryResponseData restore(final PbStore store) {
        // A store with neither field present restores to a value equal to the default instance,
        // since absent fields are simply left empty.
        return AnmMonitorSuspendCallHistoryResponseData.Builder.restore(store).build();
    }
    
    /**
     * The address strings are the persisted field names; renaming one orphans data stored under
     * the old name.
     */
    private enum Values implements PbStoreField {
        
        IDENTIFIER("identifier"),
        EXPIRES_SECONDS("expiresSeconds");
        
        private final PbStoreAddress address;
        
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
        
    }
    
    /**
     * Never null: the builder starts from PbOptional.empty() and its setters reject null.
     */
    private final PbOptional<String> identifier;
    
    private final PbOptional<PbIntUnsigned> expiresSeconds;
    
    private AnmMonitorSuspendCallHistoryResponseData(final Builder builder) {
        super();
        PbArguments.checkNotNull(builder, "builder");
        this.identifier = builder.identifier;
        this.expiresSeconds = builder.expiresSeconds;
    }

    /** 
     * The identifier.
     * @return The identifier.
     */
    public PbOptional<String> getIdentifier() {
        return this.identifier;
    }
    
    /** 
     * The time span in seconds.
     * @return The expires seconds.
     */
    public PbOptional<PbIntUnsigned> getExpiresSeconds() {
        return this.expiresSeconds;
    }
   
    /**
     * Stores the state of this instance in a store.
     * @return The resulting store. Never {@code null}.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());
        }
        if (this.expiresSeconds.isPresent()) {
            // The unsigned value is written as a plain int, and restore reads it back through
            // PbIntUnsigned.fromInt; both directions must change together.
            storeBuilder.setValueInt(Values.EXPIRES_SECONDS.getAddress(), this.expiresSeconds.get().intValue());
        }
        return storeBuilder.build();
    }
    
    /**
     * Creates a builder that has the property values of this instance.
     * @return The builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
     
    /**
     * Lazily cached hash; 0 means not yet computed. A real hash of 0 is recomputed on every call,
     * which is harmless because the fields are final.
     */
    private int hash;
    
    @Override
    public int hashCode() {
        int h = this.hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + this.identifier.hashCode();
            h = prime * h + this.expiresSeconds.hashCode();
            // The race-prone write is benign: every thread computes the same value from final
            // fields.
            this.hash = h;
        }
        return h;
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorSuspendCallHistoryResponseData)) {
            return false;
        }
        final AnmMonitorSuspendCallHistoryResponseData other = (AnmMonitorSuspendCallHistoryResponseData)obj;

        // Shortcut only when both hashes are already cached; a differing hash proves inequality,
        // an equal one proves nothing, so the fields are still compared.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.expiresSeconds.equals(other.expiresSeconds)) {
            return false;
        }
        return true;
    }
    
    @Override 
    public String toString() {
        // The text form is the store form, so absent properties do not appear in it.
        return this.store().toString();
    }
    
    /**
     * A builder for {@code AnmMonitorSuspendCallHistoryResponseData}.
     * 
     *
     */
    public static final class Builder {
        
        /**
         * Creates a new builder that has the property values of the default instance of {@code AnmMonitorSuspendCallHistoryResponseData}.
         * @return The builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * Creates a new builder that has the property values of a specific  {@code AnmMonitorSuspendCallHistoryResponseData} instance.
         * @param source The source {@code AnmMonitorSuspendCallHistoryResponseData} instance. Must not be {@code null}.
         * @return The builder.
         */
        public static Builder copyOf(final AnmMonitorSuspendCallHistoryResponseData source) {
            return new Builder(source);
        }
        
        /**
         * Restores a builder that has the property values that are stored in a store.
         * @param store The store. Must not be {@code null}.
         * @return The restored builder.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            
            final PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }    
            
            // fromInt is given the optional int from the store; an absent field comes back empty
            // and the builder keeps its default.
            final PbOptional<PbIntUnsigned> expiresSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.EXPIRES_SECONDS.getAddress()));
            if (expiresSeconds.isPresent()) {
                builder.setExpiresSeconds(expiresSeconds);
            }      
           
            return builder;
        }
        
        private PbOptional<String> identifier = PbOptional.empty();
        
        private PbOptional<PbIntUnsigned> expiresSeconds = PbOptional.empty();
        
        private Builder() {
            super();
        }
        
        private Builder(final AnmMonitorSuspendCallHistoryResponseData source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // Sharing the optionals is enough because each field is replaced, never mutated, by
            // the setters.
            this.identifier = source.identifier;
            this.expiresSeconds = source.expiresSeconds;
        }
        
        /** 
         * The identifier.
         * @return The identifier.
         */
        public PbOptional<String> getIdentifier() {
            return this.identifier;
        }
        
        /**
         * See {@link #getIdentifier()}.
         * @param identifier The identifier. Must not be {@code null}
         * @return This builder.
         */
        public Builder setIdentifier(final PbOptional<String> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }
        
        /**
         * See {@link #getIdentifier()}.
         * @param identifier The identifier. Must not be {@code null}
         * @return This builder.
         */
        public Builder setIdentifier(final String identifier) {
            // Unlike the optional overload this cannot clear the property; pass PbOptional.empty()
            // to the other overload for that.
            return this.setIdentifier(PbOptional.of(identifier));
        }
        
        /** 
         * The time span in seconds.
         * @return The expires seconds.
         */
        public PbOptional<PbIntUnsigned> getExpiresSeconds() {
            return this.expiresSeconds;
        }

        /**
         * See {@link #getExpiresSeconds()}.
         * @param expiresSeconds The expiresSeconds. Must not be {@code null}
         * @return This builder.
         */
        public Builder setExpiresSeconds(final PbOptional<PbIntUnsigned> expiresSeconds) {
            PbArguments.checkNotNull(expiresSeconds, "expiresSeconds");
            this.expiresSeconds = expiresSeconds;
            return this;
        }
        
        /**
         * See {@link #getExpiresSeconds()}.
         * @param expiresSeconds The expiresSeconds. Must not be {@code null}
         * @return This builder.
         */
        public Builder setExpiresSeconds(final PbIntUnsigned expiresSeconds) {
            return this.setExpiresSeconds(PbOptional.of(expiresSeconds));
        }

        /**
         * Builds a new instance of {@code AnmMonitorSuspendCallHistoryResponseData} based on the property values of this builder.
         * @return The new instance. Never {@code null}.
         */
        public AnmMonitorSuspendCallHistoryResponseData build() {
            return new AnmMonitorSuspendCallHistoryResponseData(this);
        }
        
        /**
         * A shortcut for {@code this.build().store()}.
         * @return See {@link AnmMonitorSuspendCallHistoryResponseData#store()}.
         */
        public PbStore store() {
            return this.build().store();
        }
        
        @Override
        public int hashCode() {
            // Hash and equality of builders are those of the instance they would build, so two
            // builders with the same values compare equal; changing a builder changes its hash, so
            // do not keep builders in hash-based collections.
            return this.build().hashCode();
        }
        
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }
        
        @Override 
        public String toString() {
            return this.build().toString();
        }

    }
    
}

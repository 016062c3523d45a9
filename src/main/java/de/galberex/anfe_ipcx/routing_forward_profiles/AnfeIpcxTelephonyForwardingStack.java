/*
 * Holds a forwarding stack of up to six optional parts: an id, a display name, a media negotiation
 * forwarder with its own id, and signaling flow options for each call direction. Instances have
 * final fields and are made only through the nested Builder, which starts empty, copies a stack,
 * or is rebuilt from a PbStore and then calls build(). store() writes each present field into a
 * PbStore under the enum keys below, and Builder.restore reads the same keys back, so the two must
 * change together. The stack caches its hashCode, and equals can fail fast on cached hashes. The
 * Builder's store, hashCode, equals and toString each build a temporary stack and delegate to it.
 */
package de.galberex.anfe_ipcx.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Routing forwarding stack for IP-Centrex.
 */
public class AnfeIpcxTelephonyForwardingStack implements PbToStoreConvertible {
    /**
     * Stores scalar fields as plain string values. The addresses are the persisted keys read back
     * by Builder.restore, so renaming one makes previously stored data unreadable under the new
     * key.
     */
    private enum Values implements PbStoreField {
        /**
         * The id is persisted as the text from CsObjectRecordName.toString and parsed back with
         * CsObjectRecordName.fromString, so those two must round-trip.
         */
        ID("id"),
        DISPLAY_NAME("displayName"),
        /**
         * This key holds only the forwarder's id as text. The full forwarder object is written
         * separately under MEDIA_NEGOTIATION_FORWARDER in Stores, and the two are read and written
         * independently, so either, both or neither may be present.
         */
        MEDIA_NEGOTIATION_FORWARDER_ID("mediaNegotiationForwarderId");
        
        private final PbStoreAddress address;
        
        private Values(String address) {
            checkNotNull(address, "address");
            // The address is built once per constant when the enum is initialized, and store and
            // restore reuse it.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Stores nested fields as sub-stores, each written by the nested object's own store method.
     * The same rule applies: these addresses are persisted keys.
     */
    private enum Stores implements PbStoreField {
        MEDIA_NEGOTIATION_FORWARDER("mediaNegotiationForwarder"),
        /**
         * Both signaling directions hold the same type, AnfeIpcxTelfwFlowOptions, and differ only
         * by key. Swapping these addresses would silently exchange the two directions in stored
         * data.
         */
        SIGNALING_FORWARDING_FROM_CALLING_TO_CALLED("signalingForwardingFromCallingToCalled"),
        SIGNALING_FORWARDING_FROM_CALLED_TO_CALLING("signalingForwardingFromCalledToCalling");
        
        private final PbStoreAddress address;
        
        private Stores(String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * The default instance is built from an empty builder, so every field is an empty PbOptional.
     * It must stay below the Values and Stores enums, which are initialized first.
     */
    private final static AnfeIpcxTelephonyForwardingStack DEFAULT_INSTANCE = new AnfeIpcxTelephonyForwardingStack(Builder.newInstance());
    
    /**
     * Returns the same shared object on every call. Its fields are final, so callers can keep it,
     * and they use newBuilder to derive changed copies.
     */
    public static AnfeIpcxTelephonyForwardingStack getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shorthand for Builder.restore(store).build(). A null store is rejected inside
     * Builder.restore.
     */
    public static AnfeIpcxTelephonyForwardingStack restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these fields can be null when the stack comes from a Builder. Both Builder
     * constructors set every field, and each optional setter rejects null.
     */
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxMediaNegotiationForwarderDomain> mediaNegotiationForwarder;
    private final PbOptional<CsObjectRecordName> mediaNegotiationForwarderId;

    /**
     * Flow options for signaling in each direction between the calling and called sides.
     */
    private final PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCallingToCalled;
    private final PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCalledToCalling;
    
    /**
     * Cached hash value.
     */
    private int hash;

    /**
     * Creates a new instance from the given builder.
     */
    public AnfeIpcxTelephonyForwardingStack(final Builder builder) {
        // Only the optional references are copied. Later setter calls on the builder replace the
        // builder's references, so they never reach a stack that was already built.
        checkNotNull(builder, "builder");
        this.id = builder.getId();
        this.displayName = builder.getDisplayName();
        this.mediaNegotiationForwarder = builder.getMediaNegotiationForwarder();
        this.mediaNegotiationForwarderId = builder.getMediaNegotiationForwarderId();
        this.signalingForwardingFromCallingToCalled = builder.getSignalingForwardingFromCallingToCalled();
        this.signalingForwardingFromCalledToCalling = builder.getSignalingForwardingFromCalledToCalling();
    }
    
    public PbOptional<CsObjectRecordName> getId() {
        return this.id;
    }
    
    public PbOptional<String> getDisplayName() {
        return this.displayName;
    }
    
    public PbOptional<AnfeIpcxMediaNegotiationForwarderDomain> getMediaNegotiationForwarder() {
        return this.mediaNegotiationForwarder;
    }

    public PbOptional<CsObjectRecordName> getMediaNegotiationForwarderId() {
        return this.mediaNegotiationForwarderId;
    }
    
    public PbOptional<AnfeIpcxTelfwFlowOptions> getSignalingForwardingFromCallingToCalled() {
        return this.signalingForwardingFromCallingToCalled;
    }
    
    public PbOptional<AnfeIpcxTelfwFlowOptions> getSignalingForwardingFromCalledToCalling() {
        return this.signalingForwardingFromCalledToCalling;
    }
    
    @Override
    public PbStore store(final PbStoreOptions options) {
        // Absent fields are skipped entirely, so no key is written for them, and restore reads a
        // missing key as an empty field. For example, a stack with only displayName "A" produces a
        // store holding just the displayName key.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (this.id.isPresent()) {
            // The stored text is whatever toString returns. Builder.restore parses it back with
            // fromString, so a change to that text form affects reading stored data.
            storeBuilder.setValue(Values.ID.getAddress(), this.id.get().toString());
        }
        if (this.displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        if (this.mediaNegotiationForwarder.isPresent()) {
            // Only the media negotiation forwarder receives the caller's options. The two flow
            // option stores are written without options.
            storeBuilder.setStore(Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress(), this.mediaNegotiationForwarder.get().store(options));
        }
        if (this.mediaNegotiationForwarderId.isPresent()) {
            // Written with toString, just like the id, and parsed by fromString on restore.
            storeBuilder.setValue(Values.MEDIA_NEGOTIATION_FORWARDER_ID.getAddress(), this.mediaNegotiationForwarderId.get().toString());
        }
        if (this.signalingForwardingFromCallingToCalled.isPresent()) {
            // The flow options are stored through their parameterless store method, so the
            // caller's options do not reach them.
            storeBuilder.setStore(Stores.SIGNALING_FORWARDING_FROM_CALLING_TO_CALLED.getAddress(), this.signalingForwardingFromCallingToCalled.get().store());
        }
        if (this.signalingForwardingFromCalledToCalling.isPresent()) {
            storeBuilder.setStore(Stores.SIGNALING_FORWARDING_FROM_CALLED_TO_CALLING.getAddress(), this.signalingForwardingFromCalledToCalling.get().store());
        }
        // The result holds only the keys for fields that were present.
        return storeBuilder.build();
    }
    
    /**
     * Returns a builder preloaded with this stack's fields, for producing a modified copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Zero doubles as the "not yet computed" marker, so a stack whose fields really hash to 0
        // recomputes on every call. The unsynchronized write is harmless because every thread
        // computes the same value from final fields.
        int result = this.hash;
        // The result mixes all six field hashes in a fixed order: result = 31 * result +
        // fieldHash, starting from 1. A field added to the class must be added here and in equals,
        // or equal stacks could hash differently.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The field order in this chain matters. Reordering it changes every hash value,
            // though not correctness.
            result = prime * result + this.id.hashCode();
            result = prime * result + this.displayName.hashCode();
            result = prime * result + this.mediaNegotiationForwarder.hashCode();
            result = prime * result + this.mediaNegotiationForwarderId.hashCode();
            result = prime * result + this.signalingForwardingFromCallingToCalled.hashCode();
            result = prime * result + this.signalingForwardingFromCalledToCalling.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxTelephonyForwardingStack)) {
            return false;
        }
        // The cached hashes are compared only when both are nonzero, because zero means not yet
        // computed. Two computed but different hashes prove the stacks differ, which avoids the
        // field-by-field comparison.
        final AnfeIpcxTelephonyForwardingStack other = (AnfeIpcxTelephonyForwardingStack) obj;
        //Fast fail
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // Fields are compared in the same order as in hashCode, and the first mismatch returns
        // false. Two empty optionals in the same field count as equal.
        if (!this.id.equals(other.id)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.mediaNegotiationForwarder.equals(other.mediaNegotiationForwarder)) {
            return false;
        }
        if (!this.mediaNegotiationForwarderId.equals(other.mediaNegotiationForwarderId)) {
            return false;
        }
        if (!this.signalingForwardingFromCallingToCalled.equals(other.signalingForwardingFromCallingToCalled)) {
            return false;
        }
        if (!this.signalingForwardingFromCalledToCalling.equals(other.signalingForwardingFromCalledToCalling)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store produced with the string-rendering options, so it lists only
        // the fields that are present.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Builder for creating Telephony forwarding stacks for IP-Centrex.
     */
    public final static class Builder {
        /**
         * All fields start empty, and build() on a fresh builder gives a stack equal to the
         * default instance.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * The copy shares the source's optional values. Changing a builder field through a setter
         * replaces the reference and does not affect the source.
         */
        public static Builder copyOf(final AnfeIpcxTelephonyForwardingStack source) {
            return new Builder(source);
        }

        /**
         * Builds a fresh builder from a store written by store(). Any key that is absent leaves
         * its field empty. Nested stores are rebuilt by their own restore methods.
         */
        public static Builder restore(final PbStore store) {
            // Rejects a null store before any field is read.
            checkNotNull(store, "store");
            // Fields are read in a fixed order, and each lookup is independent. A missing or
            // unreadable key affects only its own field.
            final Builder builder = newInstance();
            
            // A missing or unparsable id yields an empty optional from fromString, and the field
            // then stays empty.
            final PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            
            // The display name is taken exactly as stored, with no parsing, so any stored string
            // is accepted.
            final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            
            final PbOptional<PbStore> mediaNegotiationForwarderStore = store.getStore(Stores.MEDIA_NEGOTIATION_FORWARDER.getAddress());
            if (mediaNegotiationForwarderStore.isPresent()) {
                // The nested store is handed to AnfeIpcxMediaNegotiationForwarderDomain.restore.
                // How it treats partial or bad data depends on that method.
                builder.setMediaNegotiationForwarder(AnfeIpcxMediaNegotiationForwarderDomain.restore(mediaNegotiationForwarderStore.get()));
            }

            // Read independently of the nested forwarder store above. A stored id with no
            // forwarder, or the reverse, is restored as found.
            final PbOptional<CsObjectRecordName> mediaNegotiationForwarderId = CsObjectRecordName.fromString(store.getValue(Values.MEDIA_NEGOTIATION_FORWARDER_ID.getAddress()));
            if (mediaNegotiationForwarderId.isPresent()) {
                builder.setMediaNegotiationForwarderId(mediaNegotiationForwarderId.get());
            }

            final PbOptional<PbStore> signalingForwardingFromCallingToCalledStore = store.getStore(Stores.SIGNALING_FORWARDING_FROM_CALLING_TO_CALLED.getAddress());
            if (signalingForwardingFromCallingToCalledStore.isPresent()) {
                // Each direction is rebuilt from its own key, so a store that has only one
                // direction leaves the other field empty.
                builder.setSignalingForwardingFromCallingToCalled(AnfeIpcxTelfwFlowOptions.restore(signalingForwardingFromCallingToCalledStore.get()));
            }

            final PbOptional<PbStore> signalingForwardingFromCalledToCallingStore = store.getStore(Stores.SIGNALING_FORWARDING_FROM_CALLED_TO_CALLING.getAddress());
            if (signalingForwardingFromCalledToCallingStore.isPresent()) {
                builder.setSignalingForwardingFromCalledToCalling(AnfeIpcxTelfwFlowOptions.restore(signalingForwardingFromCalledToCallingStore.get()));
            }
            
            // The builder is returned unbuilt, so callers can adjust fields before calling
            // build().
            return builder;
        }
        
        /**
         * Every field starts as an empty optional rather than null, which lets store, hashCode and
         * equals call methods on the fields without null checks.
         */
        private Builder() {
            this.id = PbOptional.empty();
            this.displayName = PbOptional.empty();
            this.mediaNegotiationForwarder = PbOptional.empty();
            this.mediaNegotiationForwarderId = PbOptional.empty();
            this.signalingForwardingFromCallingToCalled = PbOptional.empty();
            this.signalingForwardingFromCalledToCalling = PbOptional.empty();
        }
        
        private Builder(final AnfeIpcxTelephonyForwardingStack source) {
            checkNotNull(source, "source");
            // References are shared, not deep-copied. This works because the builder only ever
            // replaces its optional references and never changes them in place.
            this.id = source.id;
            this.displayName = source.displayName;
            this.mediaNegotiationForwarder = source.mediaNegotiationForwarder;
            this.mediaNegotiationForwarderId = source.mediaNegotiationForwarderId;
            this.signalingForwardingFromCallingToCalled = source.signalingForwardingFromCallingToCalled;
            this.signalingForwardingFromCalledToCalling = source.signalingForwardingFromCalledToCalling;
        }
        
        /**
         * Each builder field sits next to its accessors. One of the two private constructors sets
         * it, and only the matching setters reassign it.
         */
        private PbOptional<CsObjectRecordName> id;
        
        public PbOptional<CsObjectRecordName> getId() {
            return this.id;
        }
        
        /**
         * Passing an empty optional clears the field. The overload taking a plain value wraps it
         * with PbOptional.of.
         */
        public Builder setId(final PbOptional<CsObjectRecordName> id) {
            checkNotNull(id, "id");
            this.id = id;
            return this;
        }
        
        /**
         * Wraps the value and goes through the optional setter, so both overloads end in the same
         * null check and assignment.
         */
        public Builder setId(final CsObjectRecordName id) {
            return setId(PbOptional.of(id));
        }
        
        private PbOptional<String> displayName;
        
        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }
        
        /**
         * Same contract as setId: an empty optional clears the field, and the setter returns this
         * for chaining.
         */
        public Builder setDisplayName(final PbOptional<String> displayName) {
            checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }
        
        public Builder setDisplayName(final String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }
        
        private PbOptional<AnfeIpcxMediaNegotiationForwarderDomain> mediaNegotiationForwarder;
        
        public PbOptional<AnfeIpcxMediaNegotiationForwarderDomain> getMediaNegotiationForwarder() {
            return this.mediaNegotiationForwarder;
        }
        
        /**
         * Setting this object does not fill in mediaNegotiationForwarderId. The two fields are
         * independent and must be set separately if both are wanted.
         */
        public Builder setMediaNegotiationForwarder(final PbOptional<AnfeIpcxMediaNegotiationForwarderDomain> mediaNegotiationForwarder) {
            checkNotNull(mediaNegotiationForwarder, "mediaNegotiationForwarder");
            this.mediaNegotiationForwarder = mediaNegotiationForwarder;
            return this;
        }
        
        public Builder setMediaNegotiationForwarder(final AnfeIpcxMediaNegotiationForwarderDomain mediaNegotiationForwarder) {
            return setMediaNegotiationForwarder(PbOptional.of(mediaNegotiationForwarder));
        }

        private PbOptional<CsObjectRecordName> mediaNegotiationForwarderId;
        
        public PbOptional<CsObjectRecordName> getMediaNegotiationForwarderId() {
            return this.mediaNegotiationForwarderId;
        }
        
        /**
         * Same contract as setId for the forwarder's id.
         */
        public Builder setMediaNegotiationForwarderId(final PbOptional<CsObjectRecordName> mediaNegotiationForwarderId) {
            checkNotNull(mediaNegotiationForwarderId, "mediaNegotiationForwarderId");
            this.mediaNegotiationForwarderId = mediaNegotiationForwarderId;
            return this;
        }
        
        public Builder setMediaNegotiationForwarderId(final CsObjectRecordName mediaNegotiationForwarderId) {
            return setMediaNegotiationForwarderId(PbOptional.of(mediaNegotiationForwarderId));
        }

        private PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCallingToCalled;
        
        public PbOptional<AnfeIpcxTelfwFlowOptions> getSignalingForwardingFromCallingToCalled() {
            return this.signalingForwardingFromCallingToCalled;
        }
        
        /**
         * Sets the calling-to-called direction only. The opposite direction has its own setter and
         * key.
         */
        public Builder setSignalingForwardingFromCallingToCalled(final PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCallingToCalled) {
            checkNotNull(signalingForwardingFromCallingToCalled, "signalingForwardingFromCallingToCalled");
            this.signalingForwardingFromCallingToCalled = signalingForwardingFromCallingToCalled;
            return this;
        }
        
        public Builder setSignalingForwardingFromCallingToCalled(final AnfeIpcxTelfwFlowOptions signalingForwardingFromCallingToCalled) {
            return setSignalingForwardingFromCallingToCalled(PbOptional.of(signalingForwardingFromCallingToCalled));
        }
        
        private PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCalledToCalling;
        
        public PbOptional<AnfeIpcxTelfwFlowOptions> getSignalingForwardingFromCalledToCalling() {
            return this.signalingForwardingFromCalledToCalling;
        }
        
        /**
         * Sets the called-to-calling direction only. An empty optional removes it from stored
         * output.
         */
        public Builder setSignalingForwardingFromCalledToCalling(final PbOptional<AnfeIpcxTelfwFlowOptions> signalingForwardingFromCalledToCalling) {
            checkNotNull(signalingForwardingFromCalledToCalling, "signalingForwardingFromCalledToCalling");
            this.signalingForwardingFromCalledToCalling = signalingForwardingFromCalledToCalling;
            return this;
        }
        
        public Builder setSignalingForwardingFromCalledToCalling(final AnfeIpcxTelfwFlowOptions signalingForwardingFromCalledToCalling ) {
            return setSignalingForwardingFromCalledToCalling(PbOptional.of(signalingForwardingFromCalledToCalling));
        }

        /**
         * Each call makes a new stack from the builder's current fields, so one builder can be
         * reused for several stacks, each a snapshot.
         */
        public AnfeIpcxTelephonyForwardingStack build() {
            return new AnfeIpcxTelephonyForwardingStack(this);
        }
        
        /**
         * Builds a throwaway stack on each call, so the output always reflects the builder's
         * current fields.
         */
        public PbStore store(final PbStoreOptions options) {
            // The caller's options pass through unchanged to the stack's store method.
            return build().store(options);
        }
        
        @Override
        public int hashCode() {
            // Nothing is cached here, so each call builds a new stack and hashes it again. The
            // value matches the hash of the stack this builder would produce, which keeps it
            // consistent with equals.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal when the stacks they would build are equal, even if they are
            // distinct objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as the stack this builder would build, so a builder and its
            // built stack print identically.
            return build().toString();
        }
    }
}

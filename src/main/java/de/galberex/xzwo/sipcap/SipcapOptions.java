/*
 * Holds the capture protocol and the optional HEP options of a SIP capture agent, and converts
 * them to and from a PbStore. Builder.restore reads a store into a mutable Builder and keeps every
 * entry it does not recognise as unknown options. build() turns the builder into an immutable
 * SipcapOptions, and store() writes the known settings and then merges the unknown options.
 * newBuilder() and Builder.copyOf move the same three field values between the two forms, so an
 * edit goes restore, newBuilder, set, build, store. Equality and hashing cover all three fields,
 * unknown options included.
 */
package de.galberex.xzwo.sipcap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Immutable options of a SIP capture agent: the protocol the captured SIP messages are sent
 * with and, for HEP, its transport options.
 */
public final class SipcapOptions {

    /**
     * store() writes this protocol when the capture protocol is unset and includeDefaults is true;
     * an unset builder keeps the default marker and never holds this value.
     */
    private static final SipcapCaptureProtocol CAPTURE_PROTOCOL_DEFAULT = SipcapCaptureProtocol.HEP_V3;

    /**
     * Built from an empty builder: capture protocol left at its default, no HEP options and an
     * empty unknown-options store, so store(false) of it writes no known field.
     */
    private static final SipcapOptions DEFAULT_INSTANCE = new SipcapOptions(Builder.newInstance());

    public static SipcapOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipcapOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static SipcapCaptureProtocol getCaptureProtocolDefault() {
        return CAPTURE_PROTOCOL_DEFAULT;
    }

    public enum Values implements PbStoreField {
        CAPTURE_PROTOCOL("captureProtocol");

        private final PbStoreAddress address;

        /**
         * Each address string becomes a PbStoreAddress once, when the constant is created, and is
         * reused by every restore() and store() call.
         */
        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        HEP_OPTIONS("hepOptions");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipcapOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a builder over the whole input and deletes every known value and
            // nested-store address, so only the unknown part remains. The deletes happen whether
            // or not the known entry parses, so an unparseable capture protocol is not carried
            // into the unknown options.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // The raw value is passed to fromString without a presence check, and only a present
            // result replaces the default marker. For example, a store without captureProtocol
            // leaves getCaptureProtocol().isDefault() true.
            final PbOptional<SipcapCaptureProtocol> captureProtocol = SipcapCaptureProtocol.fromString(store.getValue(Values.CAPTURE_PROTOCOL.getAddress()));
            if ( captureProtocol.isPresent() ) {
                builder.setCaptureProtocol(captureProtocol.get());
            }

            // The nested store is restored by SipcapHepOptions.restore; without it hepOptions
            // stays empty, and store() then writes no hepOptions entry.
            final PbOptional<PbStore> hepOptionsStore = store.getStore(Stores.HEP_OPTIONS.getAddress());
            if ( hepOptionsStore.isPresent() ) {
                builder.setHepOptions(SipcapHepOptions.restore(hepOptionsStore.get()));
            }

            // The remaining entries are frozen into a store only after all the deletes, so later
            // edits to the builder's known fields never touch them.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Starts as the default marker, which store(false) skips and store(true) resolves to
         * HEP_V3.
         */
        private PbDefaultable<SipcapCaptureProtocol> captureProtocol = PbDefaultable.getDefault();
        private PbOptional<SipcapHepOptions> hepOptions = PbOptional.empty();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Takes over the source's field values by reference; setters only reassign the builder's
         * fields, so the source is never affected.
         */
        private Builder(final SipcapOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.captureProtocol = source.captureProtocol;
            this.hepOptions = source.hepOptions;
            this.unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<SipcapCaptureProtocol> getCaptureProtocol() {
            return this.captureProtocol;
        }

        public Builder setCaptureProtocol(final PbDefaultable<SipcapCaptureProtocol> captureProtocol) {
            PbArguments.checkNotNull(captureProtocol, "captureProtocol");
            this.captureProtocol = captureProtocol;
            return this;
        }

        /**
         * Wraps the protocol as an explicitly set value, so store(false) writes it even when it is
         * HEP_V3.
         */
        public Builder setCaptureProtocol(final SipcapCaptureProtocol captureProtocol) {
            return setCaptureProtocol(PbDefaultable.of(captureProtocol));
        }

        public PbOptional<SipcapHepOptions> getHepOptions() {
            return this.hepOptions;
        }

        public Builder setHepOptions(final PbOptional<SipcapHepOptions> hepOptions) {
            PbArguments.checkNotNull(hepOptions, "hepOptions");
            this.hepOptions = hepOptions;
            return this;
        }

        /**
         * Always makes the optional present; to clear HEP options, pass PbOptional.empty() to the
         * other overload.
         */
        public Builder setHepOptions(final SipcapHepOptions hepOptions) {
            return setHepOptions(PbOptional.of(hepOptions));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store; any entries it holds at a known address are
         * merged by store() after the known fields are written.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public SipcapOptions build() {
            return new SipcapOptions(this);
        }

        /**
         * Builds a fresh options object first, so the stored form is exactly what build() would
         * produce now.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbDefaultable<SipcapCaptureProtocol> captureProtocol;
    private final PbOptional<SipcapHepOptions> hepOptions;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's current field references into final fields, so later setter calls on
     * the builder do not reach this object.
     */
    private SipcapOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.captureProtocol = builder.captureProtocol;
        this.hepOptions = builder.hepOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<SipcapCaptureProtocol> getCaptureProtocol() {
        return this.captureProtocol;
    }

    public PbOptional<SipcapHepOptions> getHepOptions() {
        return this.hepOptions;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Example: an unset protocol is skipped by store(false) and written as the text of HEP_V3
        // by store(true), while an explicitly set HEP_V3 is written in both cases.
        if ( ( !this.captureProtocol.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.CAPTURE_PROTOCOL.getAddress(), this.captureProtocol.orDefault(getCaptureProtocolDefault()).toString());
        }

        if ( this.hepOptions.isPresent() ) {
            // Both flags are passed down, so the nested HEP store follows the same defaults and
            // private-data choice as this level.
            storeBuilder.setStore(Stores.HEP_OPTIONS.getAddress(), this.hepOptions.get().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    public PbStore store(final boolean includeDefaults) {
        // This overload always leaves out private data.
        return store(includeDefaults, false);
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The cached value is read once into a local; if the computed hash is itself 0, it is
        // recomputed on each call with the same result.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.captureProtocol.hashCode();
            result = prime * result + this.hepOptions.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof SipcapOptions) ) {
            return false;
        }
        final SipcapOptions other = (SipcapOptions) obj;
        // Cached hashes are compared only when both are already computed. Differing values prove
        // inequality without any field comparison, and equal or missing ones fall through to the
        // field checks.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.captureProtocol.equals(other.captureProtocol) ) {
            return false;
        }
        if ( !this.hepOptions.equals(other.hepOptions) ) {
            return false;
        }
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}

package de.galberex.anfe.config.dtmf_via_sip_info;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.teldtmf.TeldtmfOptions;

/**
 * DTMF via SIP INFO options.
 */
public final class DtmfViaSipInfoOptions {

    /** Default options for initialization. */
    private static final DtmfViaSipInfoOptions DEFAULT_INSTANCE = new DtmfViaSipInfoOptions(Builder.newInstance());

    /**
     * Gets the (shared) default options.
     *
     * @return the default options
     */
    public static DtmfViaSipInfoOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the options from the given store.
     *
     * @param store the store to restore from
     * @return a new options instance with the values from the store
     */
    public static DtmfViaSipInfoOptions restore(PbStore store) {
        // Keys that this class does not recognise survive the restore as unknown options and are
        // written back by store.
        return Builder.restore(store).build();
    }

    /**
     * Creates options from the given xzwo options object.
     *
     * @param options the xzwo options to restore from
     * @return a new options instance with the values from the xzwo options object
     */
    public static DtmfViaSipInfoOptions fromXzwo(TeldtmfOptions options, CsObjectRecordName xzwoTeldtmfStackName) {
        // The stack name is passed in separately because TeldtmfOptions does not carry it; only
        // the stack below is taken from the options.
        return Builder.fromXzwo(options, xzwoTeldtmfStackName).build();
    }
    
    /**
     * Returns the default instance for media queue options.
     * 
     * @return default instance
     */
    public static MediaQueueOptions getMediaQueueOptionsDefault() {
        // Defaulted media queue options are resolved against this value when they are stored, so
        // it must agree with the xzwo side's default.
        return TeldtmfOptions.getMediaQueueOptionsDefault();
    }

    /** xzwoTeldtmfStackName. */
    private final PbOptional<CsObjectRecordName> xzwoTeldtmfStackName;

    /** xzwoTelStackBelowTeldtmfStackName. */
    private final PbOptional<CsObjectRecordName> xzwoTelStackBelowTeldtmfStackName;

    /** mediaQueueOptions. */
    private final PbDefaultable<MediaQueueOptions> mediaQueueOptions;

    /** unknownOptions. */
    private final PbStore unknownOptions;

    /** The hash code of this options object. */
    private int hash;

    /** Constructor. */
    private DtmfViaSipInfoOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.xzwoTeldtmfStackName = builder.xzwoTeldtmfStackName;
        this.xzwoTelStackBelowTeldtmfStackName = builder.xzwoTelStackBelowTeldtmfStackName;
        this.mediaQueueOptions = builder.mediaQueueOptions;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Gets xzwoTeldtmfStackName.
     *
     * @return the xzwoTeldtmfStackName
     */
    public PbOptional<CsObjectRecordName> getXzwoTeldtmfStackName() {
        return this.xzwoTeldtmfStackName;
    }

    /**
     * Gets xzwoTelStackBelowTeldtmfStackName.
     *
     * @return the xzwoTelStackBelowTeldtmfStackName
     */
    public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTeldtmfStackName() {
        return this.xzwoTelStackBelowTeldtmfStackName;
    }

    /**
     * Gets mediaQueueOptions.
     *
     * @return the mediaQueueOptions
     */
    public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
        return this.mediaQueueOptions;
    }

    /**
     * Gets unknownOptions.
     *
     * @return the unknownOptions
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Stores the options in a new store with the given options.
     *
     * @param storeOptions the store options to be used for storing
     * @return a new store with the option values
     */
    public PbStore store(PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Absent stack names are left out of the store completely, even when defaults are
        // requested, because an empty Optional has no default value to write.
        if (xzwoTeldtmfStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TELDTMF_STACK_NAME.getAddress(), this.xzwoTeldtmfStackName.get());
        }

        if (xzwoTelStackBelowTeldtmfStackName.isPresent()) {
            storeBuilder.setValue(Values.XZWO_TEL_STACK_BELOW_TELDTMF_STACK_NAME.getAddress(), this.xzwoTelStackBelowTeldtmfStackName.get());
        }

        // A defaulted media queue is skipped unless includeDefaults is set; when it is written,
        // the default instance is stored in its place.
        if (!this.mediaQueueOptions.isDefault() || storeOptions.isIncludeDefaults()) {
            storeBuilder.setStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress(), ((mediaQueueOptions.orDefault(getMediaQueueOptionsDefault())).store()));
        }

        // Unknown options are merged last with the flag set to true, so they travel with the known
        // fields through a restore and store round trip.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    /**
     * Creates an xzwo options builder initialized with the values of these options.
     *
     * @return a new xzwo options builder
     */
    public TeldtmfOptions.Builder toXzwoBuilder() {
        // The teldtmf stack name is left out here, so going to xzwo and back with fromXzwo drops
        // it unless it is supplied again.
        final TeldtmfOptions.Builder builder = TeldtmfOptions.Builder.newInstance()
            .setTelStackName(this.xzwoTelStackBelowTeldtmfStackName)
            .setMediaQueueOptions(this.mediaQueueOptions)
            .setUnknownOptions(this.unknownOptions);
        return builder;
    }

    /**
     * Creates an xzwo options object initialized with the values of these options.
     *
     * @return a new xzwo options object
     */
    public TeldtmfOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Returns a new builder initialized with the values of this options object.
     *
     * @return a new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the hash code value for this options object.
     *
     * @return a hash code value for this options object
     */

    @Override
    public int hashCode() {
        // The value is cached lazily; a real result of 0 is never cached and is worked out again
        // on every call. Writes are not synchronized, but every thread computes the same value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.xzwoTeldtmfStackName.hashCode();
            result = prime * result + this.xzwoTelStackBelowTeldtmfStackName.hashCode();
            result = prime * result + this.mediaQueueOptions.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    /**
     * Checks this options object whether it equals to the given other object.
     *
     * @param obj the other object to be compared
     * @return {@code true} this options object is equal to the given other object; {@code false} otherwise
     */

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DtmfViaSipInfoOptions)) {
            return false;
        }
        DtmfViaSipInfoOptions other = (DtmfViaSipInfoOptions) obj;

        // The cached hashes are compared only when both sides already have one, so a mismatch can
        // end the check early without computing a hash.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.xzwoTeldtmfStackName.equals(other.xzwoTeldtmfStackName)) {
            return false;
        }

        if (!this.xzwoTelStackBelowTeldtmfStackName.equals(other.xzwoTelStackBelowTeldtmfStackName)) {
            return false;
        }

        if (!this.mediaQueueOptions.equals(other.mediaQueueOptions)) {
            return false;
        }

        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the string representation of this options object.
     *
     * @return the string representation of this options
     */

    @Override
    public String toString() {
        // Output uses the TO_STRING_INSTANCE store options, so it follows the same field-skipping
        // rules as store.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /** DTMF via SIP INFO options builder. */
    public static final class Builder {

        /**
         * Creates a new builder initialized to the default values.
         *
         * @return a new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized with the values of the given source.
         *
         * @param source the source to be copied
         * @return a new builder
         */
        public static Builder copyOf(DtmfViaSipInfoOptions source) {
            return new Builder(source);
        }

        /**
         * Restores the options from the given store.
         *
         * @param store the store to restore from
         * @return a new builder initialized with the values from the given store
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            // Starting from a copy of the whole store and deleting every known address leaves only
            // the keys this class does not recognise.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for (PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // A value that is missing or cannot be parsed gives an empty Optional, and the builder
            // default, which is also empty, is kept.
            final PbOptional<CsObjectRecordName> xzwoTeldtmfStackName = CsObjectRecordName.fromString(store.getValue(Values.XZWO_TELDTMF_STACK_NAME.getAddress()));
            if (xzwoTeldtmfStackName.isPresent()) {
                builder.setXzwoTeldtmfStackName(xzwoTeldtmfStackName);
            }

            final PbOptional<CsObjectRecordName> xzwoTelStackBelowTeldtmfStackName =
                CsObjectRecordName.fromString(store.getValue(Values.XZWO_TEL_STACK_BELOW_TELDTMF_STACK_NAME.getAddress()));
            if (xzwoTelStackBelowTeldtmfStackName.isPresent()) {
                builder.setXzwoTelStackBelowTeldtmfStackName(xzwoTelStackBelowTeldtmfStackName);
            }

            final PbOptional<PbStore> mediaQueueOptionsStore = store.getStore(Stores.MEDIA_QUEUE_OPTIONS.getAddress());
            // With no sub-store, mediaQueueOptions stays at the default marker rather than taking
            // an explicit value, so a later store still skips it.
            if (mediaQueueOptionsStore.isPresent()) {
                builder.setMediaQueueOptions(MediaQueueOptions.restore(mediaQueueOptionsStore.get()));
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        /**
         * Creates a builder from the given xzwo options object.
         *
         * @param options the xzwo options to restore from
         * @return a new builder initialized with the values from the xzwo options object
         */
        public static Builder fromXzwo(TeldtmfOptions options, CsObjectRecordName xzwoTeldtmfStackName) {
            PbArguments.checkNotNull(options, "options");
            // Unlike restore, the media queue options are copied as a Defaultable, so their
            // default state is carried over unchanged.
            final DtmfViaSipInfoOptions.Builder builder = newInstance()
                .setXzwoTeldtmfStackName(xzwoTeldtmfStackName)
                .setXzwoTelStackBelowTeldtmfStackName(options.getTelStackName())
                .setMediaQueueOptions(options.getMediaQueueOptions())
                .setUnknownOptions(options.getUnknownOptions());

            return builder;
        }

        /** xzwoTeldtmfStackName. */
        private PbOptional<CsObjectRecordName> xzwoTeldtmfStackName = PbOptional.empty();

        /** xzwoTelStackBelowTeldtmfStackName. */
        private PbOptional<CsObjectRecordName> xzwoTelStackBelowTeldtmfStackName = PbOptional.empty();

        /** mediaQueueOptions. */
        private PbDefaultable<MediaQueueOptions> mediaQueueOptions = PbDefaultable.getDefault();

        /** unknownOptions. */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /** Constructor. */
        private Builder() {
            super();
        }

        /**
         * Constructor.
         *
         * @param source the source options to be copied
         */
        private Builder(DtmfViaSipInfoOptions source) {
            // The fields are shared with the source, not copied; this is sound only as far as
            // Optional, Defaultable and Store are immutable.
            super();
            PbArguments.checkNotNull(source, "source");
            this.xzwoTeldtmfStackName = source.xzwoTeldtmfStackName;
            this.xzwoTelStackBelowTeldtmfStackName = source.xzwoTelStackBelowTeldtmfStackName;
            this.mediaQueueOptions = source.mediaQueueOptions;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Gets xzwoTeldtmfStackName.
         *
         * @return the xzwoTeldtmfStackName
         */
        public PbOptional<CsObjectRecordName> getXzwoTeldtmfStackName() {
            return this.xzwoTeldtmfStackName;
        }

        /**
         * Sets xzwoTeldtmfStackName.
         *
         * @param xzwoTeldtmfStackName the xzwoTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTeldtmfStackName(PbOptional<CsObjectRecordName> xzwoTeldtmfStackName) {
            PbArguments.checkNotNull(xzwoTeldtmfStackName, "xzwoTeldtmfStackName");
            this.xzwoTeldtmfStackName = xzwoTeldtmfStackName;
            return this;
        }

        /**
         * Sets xzwoTeldtmfStackName.
         *
         * @param xzwoTeldtmfStackName the xzwoTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTeldtmfStackName(CsObjectRecordName xzwoTeldtmfStackName) {
            // Wrapping in Optional.of, the library's Optional type, presumably rejects null; to
            // clear the name, pass Optional.empty() to the Optional overload.
            return setXzwoTeldtmfStackName(PbOptional.of(xzwoTeldtmfStackName));
        }

        /**
         * Sets xzwoTeldtmfStackName.
         *
         * @param xzwoTeldtmfStackName the xzwoTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTeldtmfStackName(String xzwoTeldtmfStackName) {
            // The text goes through CsObjectRecordName.newInstance, so any checks that class makes
            // on the name apply here.
            return setXzwoTeldtmfStackName(CsObjectRecordName.newInstance(xzwoTeldtmfStackName));
        }

        /**
         * Gets xzwoTelStackBelowTeldtmfStackName.
         *
         * @return the xzwoTelStackBelowTeldtmfStackName
         */
        public PbOptional<CsObjectRecordName> getXzwoTelStackBelowTeldtmfStackName() {
            return this.xzwoTelStackBelowTeldtmfStackName;
        }

        /**
         * Sets xzwoTelStackBelowTeldtmfStackName.
         *
         * @param xzwoTelStackBelowTeldtmfStackName the xzwoTelStackBelowTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTelStackBelowTeldtmfStackName(PbOptional<CsObjectRecordName> xzwoTelStackBelowTeldtmfStackName) {
            PbArguments.checkNotNull(xzwoTelStackBelowTeldtmfStackName, "xzwoTelStackBelowTeldtmfStackName");
            this.xzwoTelStackBelowTeldtmfStackName = xzwoTelStackBelowTeldtmfStackName;
            return this;
        }

        /**
         * Sets xzwoTelStackBelowTeldtmfStackName.
         *
         * @param xzwoTelStackBelowTeldtmfStackName the xzwoTelStackBelowTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTelStackBelowTeldtmfStackName(CsObjectRecordName xzwoTelStackBelowTeldtmfStackName) {
            return setXzwoTelStackBelowTeldtmfStackName(PbOptional.of(xzwoTelStackBelowTeldtmfStackName));
        }

        /**
         * Sets xzwoTelStackBelowTeldtmfStackName.
         *
         * @param xzwoTelStackBelowTeldtmfStackName the xzwoTelStackBelowTeldtmfStackName
         * @return this builder
         */
        public Builder setXzwoTelStackBelowTeldtmfStackName(String xzwoTelStackBelowTeldtmfStackName) {
            return setXzwoTelStackBelowTeldtmfStackName(CsObjectRecordName.newInstance(xzwoTelStackBelowTeldtmfStackName));
        }

        /**
         * Gets mediaQueueOptions.
         *
         * @return the mediaQueueOptions
         */
        public PbDefaultable<MediaQueueOptions> getMediaQueueOptions() {
            return this.mediaQueueOptions;
        }

        /**
         * Sets mediaQueueOptions.
         *
         * @param mediaQueueOptions the mediaQueueOptions
         * @return this builder
         */
        public Builder setMediaQueueOptions(PbDefaultable<MediaQueueOptions> mediaQueueOptions) {
            PbArguments.checkNotNull(mediaQueueOptions, "mediaQueueOptions");
            this.mediaQueueOptions = mediaQueueOptions;
            return this;
        }

        /**
         * Sets mediaQueueOptions.
         *
         * @param mediaQueueOptions the mediaQueueOptions
         * @return this builder
         */
        public Builder setMediaQueueOptions(MediaQueueOptions mediaQueueOptions) {
            // An explicitly set value stays explicit even if it equals the default, so store
            // writes it every time.
            return setMediaQueueOptions(PbDefaultable.of(mediaQueueOptions));
        }

        /**
         * Gets unknownOptions.
         *
         * @return the unknownOptions
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets unknownOptions.
         *
         * @param unknownOptions the unknownOptions
         * @return this builder
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Returns the DTMF via SIP INFO options initialized with the values of the builder.
         *
         * @return a new DTMF via SIP INFO options
         */
        public DtmfViaSipInfoOptions build() {
            return new DtmfViaSipInfoOptions(this);
        }

        /**
         * Returns a store with the values of the builder options.
         *
         * @param storeOptions the store options to be used for storing
         * @return a new store with the values of the builder options
         */
        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Creates an xzwo options builder initialized with the values of this options.
         *
         * @return a new xzwo options builder
         */
        public TeldtmfOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * Creates an xzwo options object initialized with the values of this options.
         *
         * @return a new xzwo options object
         */
        public TeldtmfOptions toXzwo() {
            return build().toXzwo();
        }

        /**
         * Computes the hash code of this options builder as the hash code of the options object the builder builds.
         *
         * @return the hash code of this builder
         */
        @Override
        public int hashCode() {
            // Each call builds a fresh options object, so the result follows the builder's current
            // state and is never cached.
            return build().hashCode();
        }

        /**
         * Checks this options builder whether it equals the given other object.
         *
         * @param obj the other object to be compared
         * @return {@code true} this builder is equal to the given other object; {@code false} otherwise
         */

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when the objects they would build are equal, even if they
            // reached that state in different ways.
            return build().equals(other.build());
        }

        /**
         * Computes the string representation of this options builder as the string representation of the options
         * object the builder builds.
         *
         * @return the string representation of this options builder
         */

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Store values.
     */
    private enum Values implements PbStoreField {
        /**
         * These names are the keys used in storage; renaming one makes older stores lose the value
         * into unknown options.
         */
        XZWO_TELDTMF_STACK_NAME("xzwoTeldtmfStackName"),
        XZWO_TEL_STACK_BELOW_TELDTMF_STACK_NAME("xzwoTelStackBelowTeldtmfStackName"),
        ;

        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the store address of this value
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Store sub trees.
     */
    private enum Stores implements PbStoreField {
        /**
         * This key is deleted as a sub-store during restore, so it must stay here for the media
         * queue options to be separated from unknown options.
         */
        MEDIA_QUEUE_OPTIONS("mediaQueueOptions"),
        ;

        private final PbStoreAddress address;

        /**
         * Constructor.
         *
         * @param address the store address of this value
         */
        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/*
 * Holds the optional per-domain media settings, a silence-processing block and a queue block,
 * together with every configuration entry the code does not recognise, as one immutable value.
 * Builder.restore turns a PbStore into a builder: each known nested store is restored by its own
 * class, and everything left over, including leftovers inside those nested stores, is collected
 * into the unknown-options store. store writes the known blocks back under the same addresses and
 * then merges the unknown store in, so unrecognised entries are written out again. Changes go
 * through newBuilder and build, and only the cached hash is ever modified after construction.
 */
package de.galberex.xzwo.media.domain;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.media.MediaQueueOptions;
import de.galberex.xzwo.media.process.MediaProcessSilenceOptions;

/**
 * Optional media domain parameters.
 */
public final class MediaDomainOptions {

    /**
     * Returns the shared instance built from an empty builder: no silence options, no queue
     * options and an empty unknown store.
     */
    public static MediaDomainOptions getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(config).build(), so a null config fails the argument check
     * inside restore.
     */
    public static MediaDomainOptions restore(final PbStore config) {

        return Builder.restore(config).build();
    }

    /**
     * Created once at class initialisation from a fresh builder, so it carries exactly the
     * builder's default values.
     */
    private static final MediaDomainOptions DEFAULT_INSTANCE = new MediaDomainOptions(Builder.newInstance());

    private final PbOptional<MediaProcessSilenceOptions> processSilenceOptions;

    private final PbOptional<MediaQueueOptions> queueOptions;

    /**
     * Entries from the restored config that neither this class nor the nested option classes
     * understand; kept so that store can write them back.
     */
    private final PbStore unknownOptions;

    /**
     * Cached result of hashCode; 0 means not computed yet, so an object whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    private MediaDomainOptions(final Builder builder) {

        super();
        PbArguments.checkNotNull(builder, "builder");
        processSilenceOptions = builder.processSilenceOptions;
        queueOptions = builder.queueOptions;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<MediaProcessSilenceOptions> getProcessSilenceOptions() {

        return processSilenceOptions;
    }

    public PbOptional<MediaQueueOptions> getQueueOptions() {
        return queueOptions;
    }

    /**
     * Returns the parameters that were given in the builder but are currently not supported.
     *
     * @return The unknown options.
     */
    public PbStore getUnknownOptions() {

        return unknownOptions;
    }

    /**
     * Writes only the blocks that are present, since an empty optional leaves its address out. The
     * withDefaultValues flag reaches the silence options only, because the queue options are
     * stored through their no-argument store method.
     */
    public PbStore store(final boolean withDefaultValues) {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (processSilenceOptions.isPresent()) {
            storeBuilder.setStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress(),
                    processSilenceOptions.get().store(withDefaultValues));
        }
        if (queueOptions.isPresent()) {
            storeBuilder.setStore(Stores.QUEUE_OPTIONS.getAddress(), queueOptions.get().store());
        }
        // The unknown store is merged after the known blocks are set, so leftovers kept under the
        // processSilenceOptions or queueOptions address go into the result at the same address as
        // the block written above.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Building the returned builder without changes gives an object equal to this one.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int hashValue = hash;

        if (hashValue == 0) {
            final int prime = 31;
            hashValue = 1;
            hashValue = prime * hashValue + processSilenceOptions.hashCode();
            hashValue = prime * hashValue + queueOptions.hashCode();
            hashValue = prime * hashValue + unknownOptions.hashCode();
            hash = hashValue;
        }

        return hashValue;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaDomainOptions)) {
            return false;
        }
        final MediaDomainOptions other = (MediaDomainOptions) obj;
        // Two cached hashes that differ prove inequality without comparing fields; if either is
        // still 0, the field comparisons below decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!processSilenceOptions.equals(other.processSilenceOptions)) {
            return false;
        }
        if (!queueOptions.equals(other.queueOptions)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The text is the stored form produced with withDefaultValues set to false.
        return store(false).toString();
    }

    /**
     * Mutable counterpart used to create and change instances; each setter rejects null and
     * returns this for chaining.
     */
    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(final MediaDomainOptions source) {

            return new Builder(source);
        }

        /**
         * The copy of config first loses every known address; each known nested store that is
         * present is then restored by its own class, and whatever that class reports as unknown is
         * put back under the same address. Example: a config holding foo=1 and
         * processSilenceOptions{x=2}, where x is unknown to the silence options, yields unknown
         * options foo=1 and processSilenceOptions{x=2}.
         */
        public static Builder restore(final PbStore config) {

            PbArguments.checkNotNull(config, "store");
            final Builder builder = newInstance();
            // Starts as the whole config; the known addresses are deleted from it in the two loops
            // below.
            final PbStore.Builder unknownOptions = config.newBuilder();
            for (final PbStoreField value : Values.values()) {
                unknownOptions.delValue(value.getAddress());
            }
            for (final PbStoreField store : Stores.values()) {
                unknownOptions.delStore(store.getAddress());
            }

            // Is "processSilenceOptions[...]" given?
            final PbOptional<PbStore> processSilenceOptions = config.getStore(Stores.PROCESS_SILENCE_OPTIONS
                    .getAddress());
            if (processSilenceOptions.isPresent()) {
                builder.setProcessSilenceOptions(MediaProcessSilenceOptions.restore(processSilenceOptions.get()));
                final PbStore unknown = MediaProcessSilenceOptions
                        .restoreUnknownOptions(processSilenceOptions.get());
                // An empty leftover store is not added, so a block that is fully understood leaves
                // no entry in the unknown options.
                if (!unknown.isEmpty()) {
                    unknownOptions.setStore(Stores.PROCESS_SILENCE_OPTIONS.getAddress(), unknown);
                }
            }

            // Is "queueOptions[...]" given?
            final PbOptional<PbStore> queueOptions = config.getStore(Stores.QUEUE_OPTIONS.getAddress());
            if (queueOptions.isPresent()) {
                builder.setQueueOptions(MediaQueueOptions.restore(queueOptions.get()));
                final PbStore unknown = MediaQueueOptions.restoreUnknownOptions(queueOptions.get());
                if (!unknown.isEmpty()) {
                    unknownOptions.setStore(Stores.QUEUE_OPTIONS.getAddress(), unknown);
                }
            }

            // Add all unknown options to builder.
            builder.setUnknownOptions(unknownOptions.build());

            return builder;
        }

        private PbOptional<MediaProcessSilenceOptions> processSilenceOptions;

        private PbOptional<MediaQueueOptions> queueOptions;

        private PbStore unknownOptions;

        private Builder() {

            super();
            processSilenceOptions = PbOptional.empty();
            queueOptions = PbOptional.empty();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Starts from the source's current field values; later setter calls change only this
         * builder, never the source.
         */
        private Builder(final MediaDomainOptions source) {

            super();
            PbArguments.checkNotNull(source, "source");
            processSilenceOptions = source.processSilenceOptions;
            queueOptions = source.queueOptions;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<MediaProcessSilenceOptions> getProcessSilenceOptions() {

            return processSilenceOptions;
        }

        /**
         * An empty optional clears the block, so store will leave its address out; null fails the
         * argument check.
         */
        public Builder setProcessSilenceOptions(final PbOptional<MediaProcessSilenceOptions> processSilenceOptions) {

            PbArguments.checkNotNull(processSilenceOptions, "processSilenceOptions");
            this.processSilenceOptions = processSilenceOptions;

            return this;
        }

        public Builder setProcessSilenceOptions(final MediaProcessSilenceOptions processSilenceOptions) {

            return setProcessSilenceOptions(PbOptional.of(processSilenceOptions));
        }

        public PbOptional<MediaQueueOptions> getQueueOptions() {
            return queueOptions;
        }

        /**
         * An empty optional clears the queue block; null fails the argument check.
         */
        public Builder setQueueOptions(final PbOptional<MediaQueueOptions> queueOptions) {
            PbArguments.checkNotNull(queueOptions, "queueOptions");
            this.queueOptions = queueOptions;

            return this;
        }

        public Builder setQueueOptions(final MediaQueueOptions queueOptions) {

            return setQueueOptions(PbOptional.of(queueOptions));
        }

        /**
         * Returns the parameters that were given in the config but are currently not supported.
         *
         * @return The unknown options.
         */
        public PbStore getUnknownOptions() {

            return unknownOptions;
        }

        /**
         * Sets the parameters that were given in the config but are currently not supported.
         *
         * @param unknownOptions
         *            The unknown options.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {

            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;

            return this;
        }

        /**
         * Each call creates a new immutable object from the current fields, so later setter calls
         * do not affect objects already built.
         */
        public MediaDomainOptions build() {

            return new MediaDomainOptions(this);
        }

        public PbStore store(final boolean withDefaultValues) {

            return build().store(withDefaultValues);
        }

        /**
         * Builds a temporary object on each call, so a builder hashes exactly like the object it
         * would build.
         */
        @Override
        public int hashCode() {

            return build().hashCode();
        }

        /**
         * Builders are equal when the objects they would build are equal, regardless of identity.
         */
        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Builder)) {
                return false;
            }
            final Builder otherBuilder = (Builder) other;

            return build().equals(otherBuilder.build());
        }

        @Override
        public String toString() {

            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {

        ;

        private final PbStoreAddress address;

        Values(final String address) {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return address;
        }
    }

    /**
     * Addresses of the nested stores; restore deletes each of them from the unknown options before
     * it puts back nested leftovers.
     */
    private static enum Stores implements PbStoreField {

        PROCESS_SILENCE_OPTIONS("processSilenceOptions"),

        QUEUE_OPTIONS("queueOptions");

        private final PbStoreAddress address;

        Stores(final String address) {

            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return address;
        }
    }
}

/*
 * Holds two domain settings, a maximum mapping count and a mapping timeout, as an immutable value,
 * together with any store entries it does not recognise. Each setting is either left at its
 * default or set explicitly. Instances come from Builder: fresh, copied, converted from
 * TelelinDomainOptions, or restored from a PbStore. store() writes them back and toXzwo() converts
 * the other way. Restoring strips the known keys and the TelephonyOptions sub-stores from a copy
 * of the input and keeps the rest as unknown options, which store() merges back in, so foreign
 * entries survive a round trip.
 */
package de.galberex.anfe.config.telephony_elin;

import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.telelin.TelelinDomainOptions;

public class TelephonyElinDomainOptions {

    /**
     * Built from a fresh Builder, so both settings are at their defaults and the unknown options
     * are empty.
     */
    private static final TelephonyElinDomainOptions DEFAULT_INSTANCE = new TelephonyElinDomainOptions(Builder.newInstance());

    public static TelephonyElinDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * The default is an empty optional, which store() writes as -1 when defaults are included.
     */
    public static PbOptional<PbLongUnsigned> getMaxMappingsDefault() {
        return PbOptional.empty();
    }

    public static PbLongUnsigned getMappingTimeoutDefault() {
        return TelelinDomainOptions.getMappingTimeoutDefault();
    }

    public static TelephonyElinDomainOptions fromXzwo(final TelelinDomainOptions options) {
        return Builder.fromXzwo(options)
                .build();
    }

    public static TelephonyElinDomainOptions restore(final PbStore store) {
        return Builder.restore(store)
                .build();
    }

    /**
     * PbDefaultable separates "left at default" from an explicit value; store() relies on this to
     * decide which keys to write.
     */
    private final PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings;
    private final PbDefaultable<PbLongUnsigned> mappingTimeout;

    /**
     * Entries from a restored store that matched no known key or sub-store; restore() builds them,
     * and store() writes them back.
     */
    private final PbStore unknownOptions;

    /**
     * Lazily computed hash; 0 means not yet computed, so a true hash of 0 is recomputed on every
     * call.
     */
    private int hash;

    private TelephonyElinDomainOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        maxMappings = builder.maxMappings;
        mappingTimeout = builder.mappingTimeout;

        unknownOptions = builder.unknownOptions;
    }

    public PbDefaultable<PbOptional<PbLongUnsigned>> getMaxMappings() {
        return maxMappings;
    }

    public PbDefaultable<PbLongUnsigned> getMappingTimeout() {
        return mappingTimeout;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * With includeDefaults false, only explicitly set settings are written; with true, defaulted
     * ones are written using their default values.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        {
            // An explicit value is written even when it equals the default, because the check is
            // on isDefault(), not on the value.
            if (!maxMappings.isDefault() || includeDefaults) {
                final PbOptional<PbLongUnsigned> maxMappingsCount = maxMappings.orDefault(getMaxMappingsDefault());

                if (maxMappingsCount.isPresent()) {
                    storeBuilder.setValueLong(
                            Values.MAX_MAPPINGS.getAddress(),
                            maxMappingsCount.get().longValue()
                    );
                }
                else {
                    // An absent maximum is stored as -1; restore() maps -1 back to an explicit
                    // empty optional. For example, setMaxMappings(PbOptional.empty()) stores -1
                    // and restores as empty but no longer default.
                    storeBuilder.setValueLong(
                            Values.MAX_MAPPINGS.getAddress(),
                            -1
                    );
                }
            }
        }

        {
            if (!mappingTimeout.isDefault() || includeDefaults) {
                storeBuilder.setValueLong(
                        Values.MAPPING_TIMEOUT.getAddress(),
                        mappingTimeout.orDefault(getMappingTimeoutDefault()).longValue()
                );
            }
        }

        // Unknown options are merged after the known values, so they are added to the same store
        // that holds those keys.
        storeBuilder.merge(
                unknownOptions,
                true
        );

        return storeBuilder.build();
    }

    public TelelinDomainOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Passes the defaultable wrappers themselves, so a setting left at default stays at default on
     * the converted side.
     */
    public TelelinDomainOptions.Builder toXzwoBuilder() {
        final TelelinDomainOptions.Builder xzwoBuilder = TelelinDomainOptions.Builder.newInstance()
                .setMappingTimeout(mappingTimeout)
                .setMaxMappings(maxMappings);

        return xzwoBuilder;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // The cache is written only after the full sum, so a reader sees either 0 or a finished
        // value.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + maxMappings.hashCode();
            result = prime * result + mappingTimeout.hashCode();

            result = prime * result + unknownOptions.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TelephonyElinDomainOptions)) {
            return false;
        }

        final TelephonyElinDomainOptions other = (TelephonyElinDomainOptions) obj;

        // The cached hashes can prove inequality only when both sides have computed theirs;
        // otherwise the fields are compared.
        if (hash != 0
                && other.hash != 0
                && hash != other.hash) {
            return false;
        }

        if (!maxMappings.equals(other.maxMappings)) {
            return false;
        }

        if (!mappingTimeout.equals(other.mappingTimeout)) {
            return false;
        }

        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so the text shows only explicitly set settings and unknown options.
        return store(false).toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies both settings as returned by the converted options; unknown options stay empty.
         */
        public static Builder fromXzwo(final TelelinDomainOptions options) {
            final Builder builder = newInstance()
                    .setMappingTimeout(options.getMappingTimeout())
                    .setMaxMappings(options.getMaxMappings());

            return builder;
        }

        public static Builder copyOf(final TelephonyElinDomainOptions source) {
            return new Builder(source);
        }

        /**
         * Missing keys leave a setting at its default. Keys present in the store become explicit
         * values.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // Starts from a full copy of the input and deletes what this class understands;
            // whatever remains becomes the unknown options.
            final PbStore.Builder unknownOptions = store.newBuilder();

            for (final PbStoreField field : Values.values()) {
                unknownOptions.delValue(field.getAddress());
            }
            // Sub-stores addressed by TelephonyOptions.Stores are also removed, so they are not
            // kept as unknown options here.
            for (final PbStoreField field : TelephonyOptions.Stores.values()) {
                unknownOptions.delStore(field.getAddress());
            }

            {
                // A stored 5 goes through setMaxMappings(long), then PbLongUnsigned.valueOf,
                // PbOptional.of and PbDefaultable.of, giving an explicit maximum of 5. A stored -1
                // gives an explicit empty optional.
                final PbOptional<Long> maxMappings = store.getValueLong(Values.MAX_MAPPINGS.getAddress());
                if (maxMappings.isPresent()) {
                    if (maxMappings.get() == -1) {
                        builder.setMaxMappings(PbOptional.empty());
                    }
                    else {
                        builder.setMaxMappings(maxMappings.get());
                    }
                }
            }

            {
                // PbLongUnsigned.fromLong maps the optional stored long; if the key is missing,
                // the timeout stays at its default.
                final PbOptional<PbLongUnsigned> mappingTimeout = PbLongUnsigned.fromLong(store.getValueLong(Values.MAPPING_TIMEOUT.getAddress()));
                if (mappingTimeout.isPresent()) {
                    builder.setMappingTimeout(mappingTimeout.get());
                }
            }

            builder.setUnknownOptions(unknownOptions.build());

            return builder;
        }

        private PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings;
        private PbDefaultable<PbLongUnsigned> mappingTimeout;

        private PbStore unknownOptions;

        /**
         * Both settings start as "default", not as concrete values; the concrete defaults are only
         * supplied when storing.
         */
        private Builder() {
            maxMappings = PbDefaultable.getDefault();
            mappingTimeout = PbDefaultable.getDefault();

            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Takes over the source's fields, so an unchanged copy builds an equal instance.
         */
        private Builder(final TelephonyElinDomainOptions source) {
            PbArguments.checkNotNull(source, "source");

            maxMappings = source.maxMappings;
            mappingTimeout = source.mappingTimeout;

            unknownOptions = source.unknownOptions;
        }

        public PbDefaultable<PbOptional<PbLongUnsigned>> getMaxMappings() {
            return maxMappings;
        }

        public Builder setMaxMappings(final PbDefaultable<PbOptional<PbLongUnsigned>> maxMappings) {

            // Every other setMaxMappings overload ends here, so this is the single null check for
            // the field.
            PbArguments.checkNotNull(maxMappings, "maxMappings");

            this.maxMappings = maxMappings;

            return this;
        }

        /**
         * Wraps the optional as an explicit value, so even an empty optional counts as set rather
         * than default.
         */
        public Builder setMaxMappings(final PbOptional<PbLongUnsigned> maxMappings) {
            return setMaxMappings(PbDefaultable.of(maxMappings));
        }

        public Builder setMaxMappings(final PbLongUnsigned maxMappings) {
            return setMaxMappings(PbOptional.of(maxMappings));
        }

        /**
         * Chains through PbLongUnsigned.valueOf, PbOptional.of and PbDefaultable.of to the
         * defaultable setter.
         */
        public Builder setMaxMappings(final long maxMappings) {
            return setMaxMappings(PbLongUnsigned.valueOf(maxMappings));
        }

        public PbDefaultable<PbLongUnsigned> getMappingTimeout() {
            return mappingTimeout;
        }

        /**
         * Like setMaxMappings, this is where the null check for the timeout takes place.
         */
        public Builder setMappingTimeout(final PbDefaultable<PbLongUnsigned> mappingTimeout) {
            PbArguments.checkNotNull(mappingTimeout, "mappingTimeout");

            this.mappingTimeout = mappingTimeout;

            return this;
        }

        public Builder setMappingTimeout(final PbLongUnsigned mappingTimeout) {
            // Wraps the value as explicit, so store() writes it even with includeDefaults false.
            return setMappingTimeout(PbDefaultable.of(mappingTimeout));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store rather than merging into it.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;

            return this;
        }

        public TelephonyElinDomainOptions build() {
            return new TelephonyElinDomainOptions(this);
        }

        /**
         * Builds a new instance on each call, so the output reflects the builder's current state.
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Hash and equality are delegated to a freshly built instance, so two builders are equal
         * exactly when they would build equal options.
         */
        @Override
        public int hashCode() {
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Store keys of the two settings; restore() deletes each of them from its copy to leave only
     * unknown entries.
     */
    private static enum Values implements PbStoreField {

        MAX_MAPPINGS("maxMappings"),
        MAPPING_TIMEOUT("mappingTimeout");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            // Each key string becomes a PbStoreAddress once, when the enum is initialised.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}

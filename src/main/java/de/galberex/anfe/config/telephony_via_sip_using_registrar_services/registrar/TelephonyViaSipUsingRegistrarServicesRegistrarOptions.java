/*
 * Holds registrar options for SIP telephony: an optional SIP registration stack name, a nested
 * TelsipMapAddress, two optional count limits and a store of keys this class does not recognise.
 * Instances are created only through the nested Builder, which starts empty, copies an instance or
 * restores one from a PbStore. Each count is a PbDefaultable around a PbOptional, so "never set",
 * "set to no value" and "set to a number" stay distinct, and the middle case travels as -1.
 * restore sets unknown keys aside and store merges them back, so they survive a round trip; the
 * hash code is cached after its first computation.
 */
package de.galberex.anfe.config.telephony_via_sip_using_registrar_services.registrar;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;

public final class TelephonyViaSipUsingRegistrarServicesRegistrarOptions {

    /**
     * Built from a fresh Builder, so it has no stack name, the default TelsipMapAddress, both
     * counts left at default and empty unknown options.
     */
    private static final TelephonyViaSipUsingRegistrarServicesRegistrarOptions DEFAULT_INSTANCE =
        new TelephonyViaSipUsingRegistrarServicesRegistrarOptions(
            TelephonyViaSipUsingRegistrarServicesRegistrarOptions.Builder.newInstance()
        );

    public static TelephonyViaSipUsingRegistrarServicesRegistrarOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelephonyViaSipUsingRegistrarServicesRegistrarOptions restore(PbStore store) {
        return Builder.restore(store)
            .build();
    }

    /**
     * The default is an empty optional, so when store is asked to include defaults, a count still
     * at default is written as -1, just like one explicitly set to no value.
     */
    public static PbOptional<PbIntUnsigned> getMaxRecordsDefault() {
        return PbOptional.empty();
    }

    public static PbOptional<PbIntUnsigned> getMaxBindingsPerRecordDefault() {
        return PbOptional.empty();
    }

    private final PbOptional<CsObjectRecordName> sipregStackName;

    private final TelsipMapAddress telsipMapAddress;

    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords;

    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord;

    private final PbStore unknownOptions;

    /**
     * Copies the builder's field references; builder setters replace fields rather than change
     * them, so later setter calls on the builder do not affect this instance.
     */
    private TelephonyViaSipUsingRegistrarServicesRegistrarOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        sipregStackName = builder.sipregStackName;
        telsipMapAddress = builder.telsipMapAddress;
        maxRecords = builder.maxRecords;
        maxBindingsPerRecord = builder.maxBindingsPerRecord;
        unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getSipregStackName() {
        return sipregStackName;
    }

    public TelsipMapAddress getTelsipMapAddress() {
        return telsipMapAddress;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
        return maxRecords;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
        return maxBindingsPerRecord;
    }

    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Writes the stack name only when present and always writes the map address as a nested store;
     * each count is written only when explicitly set or when defaults are requested, for example
     * an unset maxRecords with includeDefaults false is left out entirely, while one set to an
     * empty optional is written as -1.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (sipregStackName.isPresent()) {
            storeBuilder.setValue(
                Values.SIPREG_STACK_NAME.getAddress(),
                sipregStackName.get()
            );
        }
        storeBuilder.setStore(
            Stores.TELSIP_MAP_ADDRESS.getAddress(),
            telsipMapAddress.store(storeOptions)
        );
        // An absent count is stored as -1
        if (!maxRecords.isDefault() || storeOptions.isIncludeDefaults()) {
            // Resolves a still-default count to the class default, which is empty, so this path is
            // what produces -1 when includeDefaults forces a default count out.
            PbOptional<PbIntUnsigned> value = maxRecords.orDefault(getMaxRecordsDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(
                    Values.MAX_RECORDS.getAddress(),
                    value.get().intValue()
                );
            } else {
                storeBuilder.setValueInt(
                    Values.MAX_RECORDS.getAddress(),
                    -1
                );
            }
        }
        if (!maxBindingsPerRecord.isDefault() || storeOptions.isIncludeDefaults()) {
            PbOptional<PbIntUnsigned> value = maxBindingsPerRecord.orDefault(getMaxBindingsPerRecordDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(
                    Values.MAX_BINDINGS_PER_RECORDS.getAddress(),
                    value.get().intValue()
                );
            } else {
                storeBuilder.setValueInt(
                    Values.MAX_BINDINGS_PER_RECORDS.getAddress(),
                    -1
                );
            }
        }
        // Merged after all known fields; unknown options can contain a nested store at the map
        // address (see restore), which this step combines with the map address store written
        // above.
        storeBuilder.merge(
            unknownOptions,
            true
        );
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Computed lazily and cached in hash, with 0 meaning "not yet computed", so an object whose
     * real hash is 0 recomputes it on every call.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + sipregStackName.hashCode();
            result = prime * result + telsipMapAddress.hashCode();
            result = prime * result + maxRecords.hashCode();
            result = prime * result + maxBindingsPerRecord.hashCode();
            result = prime * result + unknownOptions.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Cache for hashCode; 0 means no value has been cached yet.
     */
    private int hash = 0;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyViaSipUsingRegistrarServicesRegistrarOptions)) {
            return false;
        }
        final TelephonyViaSipUsingRegistrarServicesRegistrarOptions other = (TelephonyViaSipUsingRegistrarServicesRegistrarOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal,
        // so field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!sipregStackName.equals(other.sipregStackName)) {
            return false;
        }
        if (!telsipMapAddress.equals(other.telsipMapAddress)) {
            return false;
        }
        if (!maxRecords.equals(other.maxRecords)) {
            return false;
        }
        if (!maxBindingsPerRecord.equals(other.maxBindingsPerRecord)) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders through the store path with the to-string store options, so the text shows the
        // same keys a stored copy would hold.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the options; each setter rejects null and returns this for chaining,
     * and equals, hashCode and toString build a fresh instance on each call, so a builder's hash
     * changes whenever it is modified.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelephonyViaSipUsingRegistrarServicesRegistrarOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from a copy of the whole store and deletes every known value and nested-store
         * address, leaving only unrecognised keys for the unknown options; each known field is
         * then read separately and set only when a usable value is found, otherwise the builder's
         * default stays.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            // If fromString returns no value, the builder keeps its empty stack name.
            final PbOptional<CsObjectRecordName> sipregStackName = CsObjectRecordName.fromString(
                store.getValue(Values.SIPREG_STACK_NAME.getAddress())
            );
            if (sipregStackName.isPresent()) {
                builder.setSipregStackName(sipregStackName);
            }
            final PbOptional<PbStore> telsipMapAddressStore = store.getStore(Stores.TELSIP_MAP_ADDRESS.getAddress());
            if (telsipMapAddressStore.isPresent()) {
                final TelsipMapAddress telsipMapAddress = TelsipMapAddress.restore(telsipMapAddressStore.get());
                builder.setTelsipMapAddress(telsipMapAddress);
                // The delStore above removed the whole nested map address store, so its own
                // unrecognised keys are re-attached here under the same address to be merged back
                // by store.
                final PbStore telsipMapAddressUnknownOptionsStore = TelsipMapAddress.restoreUnknownOptions(telsipMapAddressStore.get());
                if (!telsipMapAddressUnknownOptionsStore.isEmpty()) {
                    unknownOptionsBuilder.setStore(
                        Stores.TELSIP_MAP_ADDRESS.getAddress(),
                        telsipMapAddressUnknownOptionsStore
                    );
                }
            }
            // Maps stored numbers back to the field: -1 becomes an explicitly set empty optional,
            // for example 5 becomes a set value of 5, and a missing key leaves the field at
            // default, so storing again without defaults omits it again.
            final PbOptional<Integer> maxRecordsInt = store.getValueInt(Values.MAX_RECORDS.getAddress());
            if (maxRecordsInt.isPresent()) {
                if (maxRecordsInt.get().intValue() == -1) {
                    builder.setMaxRecords(PbOptional.<PbIntUnsigned>empty());
                } else {
                    // If fromInt yields no value, the field stays at default instead of failing
                    // the restore.
                    final PbOptional<PbIntUnsigned> maxRecords = PbIntUnsigned.fromInt(maxRecordsInt);
                    if (maxRecords.isPresent()) {
                        builder.setMaxRecords(maxRecords);
                    }
                }
            }
            // Same decoding as maxRecords: -1 gives an explicitly set empty optional, a missing
            // key leaves the default.
            final PbOptional<Integer> maxBindingsPerRecordInt = store.getValueInt(Values.MAX_BINDINGS_PER_RECORDS.getAddress());
            if (maxBindingsPerRecordInt.isPresent()) {
                if (maxBindingsPerRecordInt.get().intValue() == -1) {
                    builder.setMaxBindingsPerRecord(PbOptional.<PbIntUnsigned>empty());
                } else {
                    final PbOptional<PbIntUnsigned> maxBindingsPerRecord = PbIntUnsigned.fromInt(maxBindingsPerRecordInt);
                    if (maxBindingsPerRecord.isPresent()) {
                        builder.setMaxBindingsPerRecord(maxBindingsPerRecord);
                    }
                }
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }

        private PbOptional<CsObjectRecordName> sipregStackName;

        private TelsipMapAddress telsipMapAddress;

        private PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords;

        private PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord;

        private PbStore unknownOptions;

        /**
         * Fresh builders start with no stack name, the default map address, both counts at default
         * and an empty unknown-options store.
         */
        private Builder() {
            sipregStackName = PbOptional.empty();
            telsipMapAddress = TelsipMapAddress.getDefaultInstance();
            maxRecords = PbDefaultable.getDefault();
            maxBindingsPerRecord = PbDefaultable.getDefault();
            unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Copies the source's references; later setter calls replace fields and do not affect the
         * source.
         */
        private Builder(final TelephonyViaSipUsingRegistrarServicesRegistrarOptions source) {
            PbArguments.checkNotNull(source, "source");
            sipregStackName = source.sipregStackName;
            telsipMapAddress = source.telsipMapAddress;
            maxRecords = source.maxRecords;
            maxBindingsPerRecord = source.maxBindingsPerRecord;
            unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getSipregStackName() {
            return sipregStackName;
        }

        public Builder setSipregStackName(final PbOptional<CsObjectRecordName> sipregStackName) {
            PbArguments.checkNotNull(sipregStackName, "sipregStackName");
            this.sipregStackName = sipregStackName;
            return this;
        }

        public Builder setSipregStackName(final CsObjectRecordName sipregStackName) {
            return setSipregStackName(PbOptional.of(sipregStackName));
        }

        /**
         * Converts the text through CsObjectRecordName.newInstance and then marks the name as
         * present.
         */
        public Builder setSipregStackName(final String sipregStackName) {
            return setSipregStackName(CsObjectRecordName.newInstance(sipregStackName));
        }

        public TelsipMapAddress getTelsipMapAddress() {
            return telsipMapAddress;
        }

        public Builder setTelsipMapAddress(final TelsipMapAddress telsipMapAddress) {
            PbArguments.checkNotNull(telsipMapAddress, "telsipMapAddress");
            this.telsipMapAddress = telsipMapAddress;
            return this;
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
            return maxRecords;
        }

        /**
         * The only setter that can put a count back to "never set", by passing
         * PbDefaultable.getDefault(); every other overload marks the count as explicitly set.
         */
        public Builder setMaxRecords(final PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords) {
            PbArguments.checkNotNull(maxRecords, "maxRecords");
            this.maxRecords = maxRecords;
            return this;
        }

        /**
         * Passing an empty optional marks the count as set but without a value, which store writes
         * as -1 even when defaults are excluded.
         */
        public Builder setMaxRecords(final PbOptional<PbIntUnsigned> maxRecords) {
            return setMaxRecords(PbDefaultable.of(maxRecords));
        }

        public Builder setMaxRecords(final PbIntUnsigned maxRecords) {
            return setMaxRecords(PbOptional.of(maxRecords));
        }

        /**
         * Chains int to PbIntUnsigned.valueOf, then to PbOptional.of and PbDefaultable.of, so a
         * plain number always ends up as an explicitly set value.
         */
        public Builder setMaxRecords(final int maxRecords) {
            return setMaxRecords(PbIntUnsigned.valueOf(maxRecords));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
            return maxBindingsPerRecord;
        }

        /**
         * Like setMaxRecords, passing PbDefaultable.getDefault() returns this count to "never
         * set"; the other overloads mark it explicitly set.
         */
        public Builder setMaxBindingsPerRecord(final PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord) {
            PbArguments.checkNotNull(maxBindingsPerRecord, "maxBindingsPerRecord");
            this.maxBindingsPerRecord = maxBindingsPerRecord;
            return this;
        }

        /**
         * An empty optional here is stored as -1, just as for maxRecords.
         */
        public Builder setMaxBindingsPerRecord(final PbOptional<PbIntUnsigned> maxBindingsPerRecord) {
            return setMaxBindingsPerRecord(PbDefaultable.of(maxBindingsPerRecord));
        }

        public Builder setMaxBindingsPerRecord(final PbIntUnsigned maxBindingsPerRecord) {
            return setMaxBindingsPerRecord(PbOptional.of(maxBindingsPerRecord));
        }

        public Builder setMaxBindingsPerRecord(final int maxBindingsPerRecord) {
            return setMaxBindingsPerRecord(PbIntUnsigned.valueOf(maxBindingsPerRecord));
        }

        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store; store merges it after the known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public TelephonyViaSipUsingRegistrarServicesRegistrarOptions build() {
            return new TelephonyViaSipUsingRegistrarServicesRegistrarOptions(this);
        }

        /**
         * Builds an instance first, so the output matches what build followed by store would
         * produce.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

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
            // Compares built snapshots, so two builders are equal exactly when the instances they
            // would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of scalar values; restore deletes each constant's address, so a constant added
     * here is automatically kept out of the unknown options.
     */
    private enum Values implements PbStoreField {
        SIPREG_STACK_NAME("sipregStackName"),

        MAX_RECORDS("maxRecords"),

        MAX_BINDINGS_PER_RECORDS("maxBindingsPerRecord");

        private final PbStoreAddress address;

        /**
         * Turns the constant's key text into a store address once, when the enum is initialised.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of nested stores; restore removes each of them from the unknown options, so a
     * nested store's own unknown keys must be re-attached explicitly, as done for the map address.
     */
    private enum Stores implements PbStoreField {
        TELSIP_MAP_ADDRESS("telsipMapAddress");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

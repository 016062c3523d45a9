/*
 * Holds a SIP registrar's settings as an immutable value and converts them to and from a PbStore.
 * A Builder collects the settings from scratch, from an existing object via newBuilder or copyOf,
 * or from a store via restore, and build() copies its fields into a new TelsipregRegistrarOptions.
 * restore reads each known address and keeps every other entry as unknown options. store writes
 * the known fields, then merges those unknown options back, so entries this class does not read
 * survive a restore-store round trip. Defaultable settings record whether they were set
 * explicitly, and that decides whether store writes them when defaults are excluded.
 */
package de.galberex.xzwo.telsipreg.registrar;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;

/**
 * Immutable options of a SIP registrar of a telephony-via-SIP registration stack: the SIP
 * registration stack it serves, the condition that must hold for it to be up, how registrations
 * are handled during maintenance, the address mapping applied to registered contacts and the
 * limits on the number of records and bindings (no limit by default).
 */
public final class TelsipregRegistrarOptions {

    /**
     * Effective values that store() uses through orDefault when a defaultable field was never set.
     */
    private static final Boolean MAINTENANCE_ALLOW_REGISTER_DEFAULT = Boolean.FALSE;

    private static final Boolean MAINTAIN_FLOWS_DEFAULT = Boolean.TRUE;

    /**
     * An empty limit means no limit, which limitToStore writes as a null value.
     */
    private static final PbOptional<PbIntUnsigned> MAX_RECORDS_DEFAULT = PbOptional.<PbIntUnsigned>empty();

    private static final PbOptional<PbIntUnsigned> MAX_BINDINGS_PER_RECORD_DEFAULT = PbOptional.<PbIntUnsigned>empty();

    /**
     * Built from a fresh Builder. Both names are empty, every defaultable field is unset, the map
     * address is TelsipMapAddress's own default instance and there are no unknown options.
     */
    private static final TelsipregRegistrarOptions DEFAULT_INSTANCE = new TelsipregRegistrarOptions(Builder.newInstance());

    public static TelsipregRegistrarOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(), so a null store is rejected by the argument check
     * there.
     */
    public static TelsipregRegistrarOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Public access to the effective defaults, for callers that need the value an unset field
     * stands for.
     */
    public static Boolean getMaintenanceAllowRegisterDefault() {
        return MAINTENANCE_ALLOW_REGISTER_DEFAULT;
    }

    public static Boolean getMaintainFlowsDefault() {
        return MAINTAIN_FLOWS_DEFAULT;
    }

    public static PbOptional<PbIntUnsigned> getMaxRecordsDefault() {
        return MAX_RECORDS_DEFAULT;
    }

    public static PbOptional<PbIntUnsigned> getMaxBindingsPerRecordDefault() {
        return MAX_BINDINGS_PER_RECORD_DEFAULT;
    }

    /**
     * A limit is stored as its number; a stored null means "explicitly no limit", while an absent
     * value leaves the limit at its default.
     */
    private static PbOptional<PbOptional<PbIntUnsigned>> limitFromStore(final PbStore store, final PbStoreAddress address) {
        // A null value is an explicit no-limit. The inner optional is empty but the outer one is
        // present, so the caller sets an empty limit and the field is no longer default.
        if ( store.isValueNull(address) ) {
            return PbOptional.of(PbOptional.<PbIntUnsigned>empty());
        }
        // For a stored 10 this yields of(of(10)), and the limit becomes 10. When fromInt gives no
        // count, control falls through to the empty result below.
        final PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(address));
        if ( count.isPresent() ) {
            return PbOptional.of(count);
        }
        // An empty outer optional tells the caller not to touch the builder, so the limit stays
        // default.
        return PbOptional.empty();
    }

    /**
     * The inverse of limitFromStore. A limit of 10 is written as the int 10, and an empty limit as
     * a null value, which limitFromStore reads back as an explicit empty limit.
     */
    private static void limitToStore(final PbStore.Builder storeBuilder, final PbStoreAddress address, final PbOptional<PbIntUnsigned> limit) {
        if ( limit.isPresent() ) {
            storeBuilder.setValueInt(address, limit.get().intValue());
        } else {
            storeBuilder.setValueNull(address);
        }
    }

    /**
     * Addresses of the scalar fields. restore deletes every address listed here from its copy of
     * the store. A new scalar field must be added here, or its entry would also stay in the
     * unknown options and be merged back by store().
     */
    public enum Values implements PbStoreField {
        SIPREG_STACK_NAME("sipregStackName"),
        UP_CS_CONDITION_NAME("upCsConditionName"),
        MAINTENANCE_ALLOW_REGISTER("maintenanceAllowRegister"),
        MAINTAIN_FLOWS("maintainFlows"),
        MAX_RECORDS("maxRecords"),
        MAX_BINDINGS_PER_RECORD("maxBindingsPerRecord");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // The name is turned into an address once, when the enum is initialized, and
            // getAddress returns that same object each time.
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
        /**
         * The map address is kept as a nested store, not a value, so restore reads it with
         * getStore and removes it with delStore.
         */
        TELSIP_MAP_ADDRESS("telsipMapAddress");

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

    /**
     * Mutable collector of the settings. build() copies each field reference into the new object,
     * and setters only replace the builder's own references, so later changes do not reach objects
     * already built.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelsipregRegistrarOptions source) {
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

            // Starts from a full copy of the store; deleting the known addresses below leaves
            // exactly the entries this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            // Nested stores are removed with delStore and scalar values with delValue, matching
            // how each kind is read below.
            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When fromString yields nothing, the name stays empty. store() writes names with
            // toString, the text form that is parsed here.
            final PbOptional<CsObjectRecordName> sipregStackName = CsObjectRecordName.fromString(store.getValue(Values.SIPREG_STACK_NAME.getAddress()));
            if ( sipregStackName.isPresent() ) {
                builder.setSipregStackName(sipregStackName.get());
            }

            final PbOptional<CsObjectRecordName> upCsConditionName = CsObjectRecordName.fromString(store.getValue(Values.UP_CS_CONDITION_NAME.getAddress()));
            if ( upCsConditionName.isPresent() ) {
                builder.setUpCsConditionName(upCsConditionName.get());
            }

            // When getValueBool gives an empty optional, the setting stays default instead of
            // being set to false.
            final PbOptional<Boolean> maintenanceAllowRegister = store.getValueBool(Values.MAINTENANCE_ALLOW_REGISTER.getAddress());
            if ( maintenanceAllowRegister.isPresent() ) {
                builder.setMaintenanceAllowRegister(maintenanceAllowRegister.get());
            }

            final PbOptional<Boolean> maintainFlows = store.getValueBool(Values.MAINTAIN_FLOWS.getAddress());
            if ( maintainFlows.isPresent() ) {
                builder.setMaintainFlows(maintainFlows.get());
            }

            // The nested store is restored by TelsipMapAddress itself. Without one, the builder
            // keeps TelsipMapAddress.getDefaultInstance().
            final PbOptional<PbStore> telsipMapAddressStore = store.getStore(Stores.TELSIP_MAP_ADDRESS.getAddress());
            if ( telsipMapAddressStore.isPresent() ) {
                builder.setTelsipMapAddress(TelsipMapAddress.restore(telsipMapAddressStore.get()));
            }

            // The two-level result covers three cases: no readable count keeps the default, a
            // stored null sets an explicit no-limit, and a number sets that limit.
            final PbOptional<PbOptional<PbIntUnsigned>> maxRecords = limitFromStore(store, Values.MAX_RECORDS.getAddress());
            if ( maxRecords.isPresent() ) {
                builder.setMaxRecords(maxRecords.get());
            }

            final PbOptional<PbOptional<PbIntUnsigned>> maxBindingsPerRecord = limitFromStore(store, Values.MAX_BINDINGS_PER_RECORD.getAddress());
            if ( maxBindingsPerRecord.isPresent() ) {
                builder.setMaxBindingsPerRecord(maxBindingsPerRecord.get());
            }

            // Set after all known addresses were deleted from the copy, so the unknown options
            // hold only addresses outside Values and Stores.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Names start empty. The PbDefaultable fields start as getDefault(), meaning not set, and
         * store() omits them unless defaults are included.
         */
        private PbOptional<CsObjectRecordName> sipregStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> upCsConditionName = PbOptional.empty();
        private PbDefaultable<Boolean> maintenanceAllowRegister = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> maintainFlows = PbDefaultable.getDefault();
        private TelsipMapAddress telsipMapAddress = TelsipMapAddress.getDefaultInstance();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord = PbDefaultable.getDefault();
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies each field reference of source, including its unknown options, so
         * copyOf(x).build() equals x until a setter is called.
         */
        private Builder(final TelsipregRegistrarOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.sipregStackName = source.sipregStackName;
            this.upCsConditionName = source.upCsConditionName;
            this.maintenanceAllowRegister = source.maintenanceAllowRegister;
            this.maintainFlows = source.maintainFlows;
            this.telsipMapAddress = source.telsipMapAddress;
            this.maxRecords = source.maxRecords;
            this.maxBindingsPerRecord = source.maxBindingsPerRecord;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getSipregStackName() {
            return this.sipregStackName;
        }

        public Builder setSipregStackName(final PbOptional<CsObjectRecordName> sipregStackName) {
            PbArguments.checkNotNull(sipregStackName, "sipregStackName");
            this.sipregStackName = sipregStackName;
            return this;
        }

        /**
         * Wraps the name in PbOptional.of; to clear the name, pass PbOptional.empty() to the other
         * overload.
         */
        public Builder setSipregStackName(final CsObjectRecordName sipregStackName) {
            return setSipregStackName(PbOptional.of(sipregStackName));
        }

        public PbOptional<CsObjectRecordName> getUpCsConditionName() {
            return this.upCsConditionName;
        }

        public Builder setUpCsConditionName(final PbOptional<CsObjectRecordName> upCsConditionName) {
            PbArguments.checkNotNull(upCsConditionName, "upCsConditionName");
            this.upCsConditionName = upCsConditionName;
            return this;
        }

        public Builder setUpCsConditionName(final CsObjectRecordName upCsConditionName) {
            return setUpCsConditionName(PbOptional.of(upCsConditionName));
        }

        public PbDefaultable<Boolean> getMaintenanceAllowRegister() {
            return this.maintenanceAllowRegister;
        }

        public Builder setMaintenanceAllowRegister(final PbDefaultable<Boolean> maintenanceAllowRegister) {
            PbArguments.checkNotNull(maintenanceAllowRegister, "maintenanceAllowRegister");
            this.maintenanceAllowRegister = maintenanceAllowRegister;
            return this;
        }

        /**
         * Wrapping with PbDefaultable.of marks the setting as explicit even when the value equals
         * the default. After setMaintenanceAllowRegister(false), store(false, false) writes
         * maintenanceAllowRegister false, although false is also the default.
         */
        public Builder setMaintenanceAllowRegister(final Boolean maintenanceAllowRegister) {
            return setMaintenanceAllowRegister(PbDefaultable.of(maintenanceAllowRegister));
        }

        /**
         * Boxes the primitive and delegates, so all three setters end in the same null-checked
         * one.
         */
        public Builder setMaintenanceAllowRegister(final boolean maintenanceAllowRegister) {
            return setMaintenanceAllowRegister(Boolean.valueOf(maintenanceAllowRegister));
        }

        public PbDefaultable<Boolean> getMaintainFlows() {
            return this.maintainFlows;
        }

        public Builder setMaintainFlows(final PbDefaultable<Boolean> maintainFlows) {
            PbArguments.checkNotNull(maintainFlows, "maintainFlows");
            this.maintainFlows = maintainFlows;
            return this;
        }

        /**
         * setMaintainFlows(true) marks the setting as explicit although true is the default, so
         * store with includeDefaults false still writes it.
         */
        public Builder setMaintainFlows(final Boolean maintainFlows) {
            return setMaintainFlows(PbDefaultable.of(maintainFlows));
        }

        public Builder setMaintainFlows(final boolean maintainFlows) {
            return setMaintainFlows(Boolean.valueOf(maintainFlows));
        }

        public TelsipMapAddress getTelsipMapAddress() {
            return this.telsipMapAddress;
        }

        public Builder setTelsipMapAddress(final TelsipMapAddress telsipMapAddress) {
            PbArguments.checkNotNull(telsipMapAddress, "telsipMapAddress");
            this.telsipMapAddress = telsipMapAddress;
            return this;
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
            return this.maxRecords;
        }

        public Builder setMaxRecords(final PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords) {
            PbArguments.checkNotNull(maxRecords, "maxRecords");
            this.maxRecords = maxRecords;
            return this;
        }

        /**
         * Passing PbOptional.empty() sets an explicit no-limit, which store writes as null. To
         * return to the default, pass PbDefaultable.getDefault() to the other overload.
         */
        public Builder setMaxRecords(final PbOptional<PbIntUnsigned> maxRecords) {
            return setMaxRecords(PbDefaultable.of(maxRecords));
        }

        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
            return this.maxBindingsPerRecord;
        }

        public Builder setMaxBindingsPerRecord(final PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord) {
            PbArguments.checkNotNull(maxBindingsPerRecord, "maxBindingsPerRecord");
            this.maxBindingsPerRecord = maxBindingsPerRecord;
            return this;
        }

        /**
         * Same rule as setMaxRecords: an empty optional means an explicit no-limit, not the
         * default.
         */
        public Builder setMaxBindingsPerRecord(final PbOptional<PbIntUnsigned> maxBindingsPerRecord) {
            return setMaxBindingsPerRecord(PbDefaultable.of(maxBindingsPerRecord));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the unknown options as a whole; store() merges them into its output after the
         * known fields.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Each call makes a new object. The builder stays usable, and later changes do not affect
         * objects built earlier.
         */
        public TelsipregRegistrarOptions build() {
            return new TelsipregRegistrarOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a snapshot first, so the store reflects the builder's state at the moment of this
         * call.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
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
            // Two distinct builders are equal when the objects they would build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final PbOptional<CsObjectRecordName> sipregStackName;
    private final PbOptional<CsObjectRecordName> upCsConditionName;
    private final PbDefaultable<Boolean> maintenanceAllowRegister;
    private final PbDefaultable<Boolean> maintainFlows;
    private final TelsipMapAddress telsipMapAddress;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxRecords;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxBindingsPerRecord;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's current references. Each one was null-checked by a setter or is one of
     * the builder's non-null initial values.
     */
    private TelsipregRegistrarOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.sipregStackName = builder.sipregStackName;
        this.upCsConditionName = builder.upCsConditionName;
        this.maintenanceAllowRegister = builder.maintenanceAllowRegister;
        this.maintainFlows = builder.maintainFlows;
        this.telsipMapAddress = builder.telsipMapAddress;
        this.maxRecords = builder.maxRecords;
        this.maxBindingsPerRecord = builder.maxBindingsPerRecord;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getSipregStackName() {
        return this.sipregStackName;
    }

    public PbOptional<CsObjectRecordName> getUpCsConditionName() {
        return this.upCsConditionName;
    }

    public PbDefaultable<Boolean> getMaintenanceAllowRegister() {
        return this.maintenanceAllowRegister;
    }

    public PbDefaultable<Boolean> getMaintainFlows() {
        return this.maintainFlows;
    }

    public TelsipMapAddress getTelsipMapAddress() {
        return this.telsipMapAddress;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxRecords() {
        return this.maxRecords;
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxBindingsPerRecord() {
        return this.maxBindingsPerRecord;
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

        if ( this.sipregStackName.isPresent() ) {
            // Names are written as their toString text, which restore parses with fromString. An
            // empty name writes nothing, not a null value.
            storeBuilder.setValue(Values.SIPREG_STACK_NAME.getAddress(), this.sipregStackName.get().toString());
        }

        if ( this.upCsConditionName.isPresent() ) {
            storeBuilder.setValue(Values.UP_CS_CONDITION_NAME.getAddress(), this.upCsConditionName.get().toString());
        }

        // Written when set explicitly or when defaults are included. orDefault supplies the
        // effective value, so an unset field with includeDefaults true writes false here.
        if ( ( !this.maintenanceAllowRegister.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.MAINTENANCE_ALLOW_REGISTER.getAddress(), this.maintenanceAllowRegister.orDefault(getMaintenanceAllowRegisterDefault()).booleanValue());
        }

        if ( ( !this.maintainFlows.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueBool(Values.MAINTAIN_FLOWS.getAddress(), this.maintainFlows.orDefault(getMaintainFlowsDefault()).booleanValue());
        }

        // The map address is always written as a nested store, whatever includeDefaults is. Both
        // flags are passed down, so the nested object decides what it includes.
        storeBuilder.setStore(Stores.TELSIP_MAP_ADDRESS.getAddress(), this.telsipMapAddress.store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));

        if ( ( !this.maxRecords.isDefault() || includeDefaults ) ) {
            // With includeDefaults true and maxRecords unset, orDefault yields the empty default,
            // and limitToStore writes null, meaning no limit.
            limitToStore(storeBuilder, Values.MAX_RECORDS.getAddress(), this.maxRecords.orDefault(getMaxRecordsDefault()));
        }

        if ( ( !this.maxBindingsPerRecord.isDefault() || includeDefaults ) ) {
            limitToStore(storeBuilder, Values.MAX_BINDINGS_PER_RECORD.getAddress(), this.maxBindingsPerRecord.orDefault(getMaxBindingsPerRecordDefault()));
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        // Unpacks the two flags and delegates to the other store method.
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    /**
     * Copies this object's state into a new Builder; changes made there do not affect this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and cached in hash. If the combined value is itself 0, it cannot be told
        // apart from not computed and is recomputed on each call, with the same result.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Combines the same eight fields that equals compares, so equal objects get equal
            // hashes.
            result = prime * result + this.sipregStackName.hashCode();
            result = prime * result + this.upCsConditionName.hashCode();
            result = prime * result + this.maintenanceAllowRegister.hashCode();
            result = prime * result + this.maintainFlows.hashCode();
            result = prime * result + this.telsipMapAddress.hashCode();
            result = prime * result + this.maxRecords.hashCode();
            result = prime * result + this.maxBindingsPerRecord.hashCode();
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
        if ( !(obj instanceof TelsipregRegistrarOptions) ) {
            return false;
        }
        final TelsipregRegistrarOptions other = (TelsipregRegistrarOptions) obj;
        // Equal objects have equal hashes, so two cached hashes that differ prove inequality
        // without comparing fields. A 0 on either side gives no answer.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        // Fields are compared in the order hashCode combines them, and the first difference ends
        // the comparison.
        if ( !this.sipregStackName.equals(other.sipregStackName) ) {
            return false;
        }
        if ( !this.upCsConditionName.equals(other.upCsConditionName) ) {
            return false;
        }
        if ( !this.maintenanceAllowRegister.equals(other.maintenanceAllowRegister) ) {
            return false;
        }
        if ( !this.maintainFlows.equals(other.maintainFlows) ) {
            return false;
        }
        if ( !this.telsipMapAddress.equals(other.telsipMapAddress) ) {
            return false;
        }
        if ( !this.maxRecords.equals(other.maxRecords) ) {
            return false;
        }
        if ( !this.maxBindingsPerRecord.equals(other.maxBindingsPerRecord) ) {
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

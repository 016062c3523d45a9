/*
 * Holds the delivery and filter settings of a CDR hook client as an immutable value, created only
 * through its Builder. Builder.restore reads each field from a PbStore under the addresses listed
 * in Values and Stores and keeps whatever else the store held as unknown options. store writes the
 * fields back under the same addresses and merges those unknown options in, so a restore followed
 * by store carries through entries this class does not understand. The filter result flags are a
 * PbDefaultable, so the options remember whether they were set or left at the default, which
 * decides whether they are written when defaults are excluded. hashCode is cached, and equals and
 * hashCode cover every field, unknown options included.
 */
package de.galberex.xzwo.cdrhook;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable options of a CDR hook client: how the call detail records are delivered and which
 * records are delivered at all, filtered by call result, route, node and whether the call was
 * recorded.
 */
public final class CdrhookOptions {

    /**
     * Every CdrhookFilterResultFlag, that is SUCCESS and FAILURE; store falls back to this set
     * only when the flags are still at their default.
     */
    private static final PbFlagSet<CdrhookFilterResultFlag> FILTER_RESULT_FLAGS_DEFAULT = PbFlagSet.allOf(CdrhookFilterResultFlag.class);

    /**
     * Built from a fresh Builder, so it holds REST transport, default result flags, no REST
     * options, no route or node filter, filterRecordings false and an empty unknown-options store.
     */
    private static final CdrhookOptions DEFAULT_INSTANCE = new CdrhookOptions(Builder.newInstance());

    public static CdrhookOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Parses through Builder.restore, so entries in the store that this class does not know
     * survive into the result.
     */
    public static CdrhookOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static PbFlagSet<CdrhookFilterResultFlag> getFilterResultFlagsDefault() {
        return FILTER_RESULT_FLAGS_DEFAULT;
    }

    /**
     * The builder's field initializer names REST directly rather than this constant, so both must
     * change together for getDefaultTransportProtocol to stay accurate.
     */
    private static final CdrhookTransportProtocol DEFAULT_TRANSPORT_PROTOCOL = CdrhookTransportProtocol.REST;

    public static CdrhookTransportProtocol getDefaultTransportProtocol() {
        return DEFAULT_TRANSPORT_PROTOCOL;
    }

    /**
     * Addresses of the plain values. Renaming one changes both where restore reads and where store
     * writes, so a store written under the old name would have that field treated as unknown.
     */
    public enum Values implements PbStoreField {
        TRANSPORT_PROTOCOL("transportProtocol"),
        FILTER_RESULT_FLAGS("filterResultFlags"),
        FILTER_ROUTE_NAME("filterRouteName"),
        FILTER_NODE_NAME("filterNodeName"),
        FILTER_RECORDINGS("filterRecordings");

        private final PbStoreAddress address;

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
        REST_OPTIONS("restOptions");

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
     * Mutable counterpart of the options with no synchronization; each build() takes a snapshot of
     * its fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CdrhookOptions source) {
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

            // Starts from a copy of the whole store; the two loops below delete the known
            // addresses, leaving only foreign entries.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // For example, a transportProtocol entry that matches no constant is dropped entirely:
            // its address was already deleted from the unknown options above, so it is not written
            // back either.
            final PbOptional<CdrhookTransportProtocol> transportProtocol = CdrhookTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
            if ( transportProtocol.isPresent() ) {
                builder.setTransportProtocol(transportProtocol.get());
            }

            final PbOptional<PbStore> restOptionsStore = store.getStore(Stores.REST_OPTIONS.getAddress());
            if ( restOptionsStore.isPresent() ) {
                // The nested store is handed whole to CdrhookRestOptions.restore, which reads its
                // own fields.
                builder.setRestOptions(CdrhookRestOptions.restore(restOptionsStore.get()));
            }

            final PbOptional<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags = PbFlagSet.parseOptional(store.getValue(Values.FILTER_RESULT_FLAGS.getAddress()), CdrhookFilterResultFlag.values(), CdrhookFilterResultFlag.class);
            if ( filterResultFlags.isPresent() ) {
                // Going through the PbFlagSet setter wraps the parsed set in PbDefaultable.of, so
                // a flags entry present in the store counts as explicitly set, even when it lists
                // every flag, and store(false, …) writes it again.
                builder.setFilterResultFlags(filterResultFlags.get());
            }

            final PbOptional<PbIdentifier> filterRouteName = PbIdentifier.fromString(store.getValue(Values.FILTER_ROUTE_NAME.getAddress()));
            if ( filterRouteName.isPresent() ) {
                builder.setFilterRouteName(filterRouteName.get());
            }

            final PbOptional<CsObjectRecordName> filterNodeName = CsObjectRecordName.fromString(store.getValue(Values.FILTER_NODE_NAME.getAddress()));
            if ( filterNodeName.isPresent() ) {
                builder.setFilterNodeName(filterNodeName.get());
            }

            final PbOptional<Boolean> filterRecordings = store.getValueBool(Values.FILTER_RECORDINGS.getAddress());
            if ( filterRecordings.isPresent() ) {
                builder.setFilterRecordings(filterRecordings.get());
            }

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * These initial values define the default instance and are what restore leaves in place
         * for missing entries; changing one changes DEFAULT_INSTANCE too.
         */
        private CdrhookTransportProtocol transportProtocol = CdrhookTransportProtocol.REST;
        private PbOptional<CdrhookRestOptions> restOptions = PbOptional.empty();
        /**
         * Starts as the default marker rather than as a flag set, so store can tell that nothing
         * was chosen.
         */
        private PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags = PbDefaultable.getDefault();
        private PbOptional<PbIdentifier> filterRouteName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> filterNodeName = PbOptional.empty();
        private boolean filterRecordings = Boolean.FALSE;
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies every field including unknownOptions, so a builder from newBuilder() stores the
         * same foreign entries as its source.
         */
        private Builder(final CdrhookOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.transportProtocol = source.transportProtocol;
            this.restOptions = source.restOptions;
            this.filterResultFlags = source.filterResultFlags;
            this.filterRouteName = source.filterRouteName;
            this.filterNodeName = source.filterNodeName;
            this.filterRecordings = source.filterRecordings;
            this.unknownOptions = source.unknownOptions;
        }

        public CdrhookTransportProtocol getTransportProtocol() {
            return this.transportProtocol;
        }

        public Builder setTransportProtocol(final CdrhookTransportProtocol transportProtocol) {
            PbArguments.checkNotNull(transportProtocol, "transportProtocol");
            this.transportProtocol = transportProtocol;
            return this;
        }

        public PbOptional<CdrhookRestOptions> getRestOptions() {
            return this.restOptions;
        }

        public Builder setRestOptions(final PbOptional<CdrhookRestOptions> restOptions) {
            PbArguments.checkNotNull(restOptions, "restOptions");
            this.restOptions = restOptions;
            return this;
        }

        public Builder setRestOptions(final CdrhookRestOptions restOptions) {
            // Wraps a plain value in PbOptional.of; to clear the REST options, pass
            // PbOptional.empty() to the other overload.
            return setRestOptions(PbOptional.of(restOptions));
        }

        public PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> getFilterResultFlags() {
            return this.filterResultFlags;
        }

        public Builder setFilterResultFlags(final PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags) {
            PbArguments.checkNotNull(filterResultFlags, "filterResultFlags");
            this.filterResultFlags = filterResultFlags;
            return this;
        }

        public Builder setFilterResultFlags(final PbFlagSet<CdrhookFilterResultFlag> filterResultFlags) {
            // Unlike the PbDefaultable overload, this always marks the flags as explicitly set,
            // even when the set equals the default.
            return setFilterResultFlags(PbDefaultable.of(filterResultFlags));
        }

        public PbOptional<PbIdentifier> getFilterRouteName() {
            return this.filterRouteName;
        }

        public Builder setFilterRouteName(final PbOptional<PbIdentifier> filterRouteName) {
            PbArguments.checkNotNull(filterRouteName, "filterRouteName");
            this.filterRouteName = filterRouteName;
            return this;
        }

        public Builder setFilterRouteName(final PbIdentifier filterRouteName) {
            return setFilterRouteName(PbOptional.of(filterRouteName));
        }

        public PbOptional<CsObjectRecordName> getFilterNodeName() {
            return this.filterNodeName;
        }

        public Builder setFilterNodeName(final PbOptional<CsObjectRecordName> filterNodeName) {
            PbArguments.checkNotNull(filterNodeName, "filterNodeName");
            this.filterNodeName = filterNodeName;
            return this;
        }

        public Builder setFilterNodeName(final CsObjectRecordName filterNodeName) {
            return setFilterNodeName(PbOptional.of(filterNodeName));
        }

        public boolean getFilterRecordings() {
            return this.filterRecordings;
        }

        public Builder setFilterRecordings(final boolean filterRecordings) {
            this.filterRecordings = filterRecordings;
            return this;
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        public CdrhookOptions build() {
            return new CdrhookOptions(this);
        }

        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds a fresh options object on every call, so the store reflects the builder's
            // state at that moment.
            return build().store(storeOptions);
        }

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
            // Two builders are equal when the options they would build are equal, so builders
            // compare by content, not identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private final CdrhookTransportProtocol transportProtocol;
    private final PbOptional<CdrhookRestOptions> restOptions;
    private final PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> filterResultFlags;
    private final PbOptional<PbIdentifier> filterRouteName;
    private final PbOptional<CsObjectRecordName> filterNodeName;
    private final boolean filterRecordings;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Copies the builder's current values into final fields; later setter calls on the builder do
     * not affect this object.
     */
    private CdrhookOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.transportProtocol = builder.transportProtocol;
        this.restOptions = builder.restOptions;
        this.filterResultFlags = builder.filterResultFlags;
        this.filterRouteName = builder.filterRouteName;
        this.filterNodeName = builder.filterNodeName;
        this.filterRecordings = builder.filterRecordings;
        this.unknownOptions = builder.unknownOptions;
    }

    public CdrhookTransportProtocol getTransportProtocol() {
        return this.transportProtocol;
    }

    public PbOptional<CdrhookRestOptions> getRestOptions() {
        return this.restOptions;
    }

    public PbDefaultable<PbFlagSet<CdrhookFilterResultFlag>> getFilterResultFlags() {
        return this.filterResultFlags;
    }

    public PbOptional<PbIdentifier> getFilterRouteName() {
        return this.filterRouteName;
    }

    public PbOptional<CsObjectRecordName> getFilterNodeName() {
        return this.filterNodeName;
    }

    public boolean getFilterRecordings() {
        return this.filterRecordings;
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

        // Transport protocol and filterRecordings are written on every call, even at their
        // defaults with includeDefaults false; only the optional and defaultable fields can be
        // left out.
        storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), this.transportProtocol.toString());

        if ( this.restOptions.isPresent() ) {
            // The flags are passed on as PbStoreOptions, so the nested REST options follow the
            // same defaults and private-data choices.
            storeBuilder.setStore(Stores.REST_OPTIONS.getAddress(), this.restOptions.get().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData)));
        }

        // Example: options restored from an empty store have default flags, so store(false, false)
        // omits filterResultFlags while store(true, false) writes the default set of SUCCESS and
        // FAILURE.
        if ( ( !this.filterResultFlags.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.FILTER_RESULT_FLAGS.getAddress(), this.filterResultFlags.orDefault(getFilterResultFlagsDefault()).toString());
        }

        // Route and node filters are written only when present; an empty optional leaves no entry,
        // which restore reads back as empty.
        if ( this.filterRouteName.isPresent() ) {
            storeBuilder.setValue(Values.FILTER_ROUTE_NAME.getAddress(), this.filterRouteName.get().toString());
        }

        if ( this.filterNodeName.isPresent() ) {
            storeBuilder.setValue(Values.FILTER_NODE_NAME.getAddress(), this.filterNodeName.get().toString());
        }

        storeBuilder.setValueBool(Values.FILTER_RECORDINGS.getAddress(), this.filterRecordings);

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Only unpacks the options object, so both overloads produce the same store for the same
     * flags.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        PbArguments.checkNotNull(storeOptions, "storeOptions");
        return store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData());
    }

    /**
     * Starts a Builder holding every field of this object, the way to change one setting:
     * newBuilder(), a setter, then build().
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A computed hash of exactly 0 looks the same as "not computed", so such options recompute
        // it on each call; the result is the same either way.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.transportProtocol.hashCode();
            result = prime * result + this.restOptions.hashCode();
            result = prime * result + this.filterResultFlags.hashCode();
            result = prime * result + this.filterRouteName.hashCode();
            result = prime * result + this.filterNodeName.hashCode();
            result = prime * result + Boolean.hashCode(this.filterRecordings);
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
        if ( !(obj instanceof CdrhookOptions) ) {
            return false;
        }
        final CdrhookOptions other = (CdrhookOptions) obj;
        // Cached hashes that are both set and differ prove the objects unequal, since hashCode
        // mixes the same fields compared below; if either is still 0, the fields are compared in
        // full.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.transportProtocol.equals(other.transportProtocol) ) {
            return false;
        }
        if ( !this.restOptions.equals(other.restOptions) ) {
            return false;
        }
        if ( !this.filterResultFlags.equals(other.filterResultFlags) ) {
            return false;
        }
        if ( !this.filterRouteName.equals(other.filterRouteName) ) {
            return false;
        }
        if ( !this.filterNodeName.equals(other.filterNodeName) ) {
            return false;
        }
        if ( this.filterRecordings != other.filterRecordings ) {
            return false;
        }
        // Unknown options take part, so two options with the same known settings but different
        // foreign entries are unequal.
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

package de.galberex.anfe.anynode_config;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.pb.PbSortSet;

import java.util.EnumSet;

/**
 * Encapsulates options for generating CS configuration.
 */
public final class AnynodeCsConfigurationGenerationOptions {

    /**
     * Identifies a set of different CS objects.
     */
    public static enum Includes {

        /**
         * Information like the class identifier, creation time, etc. from all
         * CS objects.
         */
        INFOS,

        /**
         * All CS objects that do not represent an object configuration, for
         * example the user definitions.
         */
        REMAINING_OBJECTS,

        /**
         * All CS object that represent an object configuration, for example the
         * alarm configurations.
         */
        OBJECTS,

        /**
         * The licences from the cs_stubs table.
         */
        LICENSES,

        /**
         * The network interface configuration from the cs_stubs table.
         */
        NETWORK_INTERFACE_CONFIG,

        /**
         * The IPC connections from the cs_stubs table.
         */
        IPC_SERVERS,

        /**
         * The tag definitions from the cs_stubs table.
         */
        TAG_DEFINITIONS,

        /**
         * The tracing configuration from the cs_stubs table.
         */
        TRACING,

        /**
         * The maintenance mode configuration from the cs_stubs table.
         */
        MAINTENANCE_MODE,

        /**
         * The IPC access tool configuration from the cs_stubs table.
         */
        IPC_ACCESS_TOOL_INITIALIZE_IPC_SERVER,

        /**
         * The system name configuration from the cs_stubs table.
         */
        SYSTEM_NAME,

        /**
         * The hot standby master option from the cs_stubs table.
         */
        HOT_STANDBY_MASTERS_ENABLED,

        /**
         * The hot standby slave option from the cs_stubs table.
         */
        HOT_STANDBY_SLAVES_ENABLED,

        /**
         * The build in objects such as the default nodes and default links.
         */
        BUILD_IN_OBJECTS,

        /**
         * The anynodefe configuration if present in any of the CS table.
         */
        ANYNODEFE_CONFIG,
    }

    /**
     * Creates a new instance of this class with the provided system identifier
     * and no supported sorts.
     */
    public static AnynodeCsConfigurationGenerationOptions newInstance(PbIdentifier systemIdentifier) {
        // The resulting instance includes every Includes value, has an empty sort set, and does
        // not apply replication options.
        return Builder.newInstance(systemIdentifier).build();
    }

    /**
     * Creates a new instance of this class with the provided system identifier
     * and the provided supported sorts.
     */
    public static AnynodeCsConfigurationGenerationOptions newInstance(PbIdentifier systemIdentifier, PbSortSet supportedSorts) {
        // Only the sorts differ from the single-argument factory; includes still default to all
        // values.
        return Builder.newInstance(systemIdentifier, supportedSorts).build();
    }

    /**
     * Restores an instance of this class from a store.
     */
    public static AnynodeCsConfigurationGenerationOptions restore(PbStore store) throws PbRestorationException {
        // Fails with PbRestorationException when the system identifier is missing or unparsable;
        // all other fields fall back to builder defaults.
        return Builder.restore(store).build();
    }

    /**
     * Store addresses of plain values; renaming an address string breaks restoring stores written
     * earlier.
     */
    private enum Values implements PbStoreField {

        SYSTEM_IDENTIFIER("systemIdentifier"),
        INCLUDES("includes"),
        APPLY_REPLICATION_OPTIONS("applyReplicationOptions"),;

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Nested stores are kept apart from plain values because they are written with setStore and
     * read with getStore.
     */
    private enum Stores implements PbStoreField {

        SUPPORTED_SORTS("supportedSorts");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbIdentifier systemIdentifier;
    private final ImmutableSet<Includes> includes;
    private final PbSortSet supportedSorts;
    private final boolean applyReplicationOptions;
    /**
     * Lazily cached hash; 0 means not computed yet, so a real hash of 0 is recomputed on every
     * call, which is harmless.
     */
    private int hash; // 0

    /**
     * All fields are taken from the builder as is; the builder's setters already rejected null, so
     * no field can be null here.
     */
    private AnynodeCsConfigurationGenerationOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.systemIdentifier = builder.systemIdentifier;
        this.includes = builder.includes;
        this.supportedSorts = builder.supportedSorts;
        this.applyReplicationOptions = builder.applyReplicationOptions;
    }

    /**
     * Identifies the CS which configuration data shall be exported.
     */
    public PbIdentifier getSystemIdentifier() {
        return this.systemIdentifier;
    }

    /**
     * Contains the set of CS object types that shall be part of the generated
     * CS configuration.
     */
    public ImmutableSet<Includes> getIncludes() {
        return this.includes;
    }

    /**
     * Contains the supported sorts.
     */
    public PbSortSet getSupportedSorts() {
        return this.supportedSorts;
    }

    /**
     * Contains the option if the replication configuration shall be applied.
     */
    public boolean isApplyReplicationOptions() {
        return applyReplicationOptions;
    }

    /**
     * Generates a store containing all values of this instance.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(
                Values.SYSTEM_IDENTIFIER.getAddress(),
                this.systemIdentifier);

        storeBuilder.setValue(
                Values.INCLUDES.getAddress(),
                PbEnumSets.toString(this.includes));

        // An empty sort set is not written, and restore falls back to the empty instance when the
        // store is absent, so both round-trip to equal objects.
        if (!this.supportedSorts.isEmpty()) {
            storeBuilder.setStore(
                    Stores.SUPPORTED_SORTS.getAddress(),
                    this.supportedSorts.store());
        }

        // Always written, although restore also accepts stores without it and then uses false.
        storeBuilder.setValueBool(Values.APPLY_REPLICATION_OPTIONS.getAddress(),
                this.applyReplicationOptions);

        return storeBuilder.build();
    }

    /**
     * Creates a builder containing all values of this instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Racy single-check caching: several threads may compute the same value, which is safe
        // because the fields are final and the result deterministic.
        int result = this.hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.includes.hashCode();
            result = prime * result + this.supportedSorts.hashCode();
            result = prime * result + Booleans.hashCode(this.applyReplicationOptions);
            
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodeCsConfigurationGenerationOptions)) {
            return false;
        }

        final AnynodeCsConfigurationGenerationOptions other = (AnynodeCsConfigurationGenerationOptions) obj;

        // Check the hash code.
        if (0 != this.hash && 0 != other.hash && this.hash != other.hash) {
            return false;
        }

        if (!this.systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }

        if (!this.includes.equals(other.includes)) {
            return false;
        }

        if (!this.supportedSorts.equals(other.supportedSorts)) {
            return false;
        }

        if (this.applyReplicationOptions != other.applyReplicationOptions) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Reuses the store form, so the text shows the stored keys rather than Java field names.
        return store().toString();
    }

    /**
     * Builds instances of {@link AnynodeCsConfigurationGenerationOptions}.
     */
    public static final class Builder {

        /**
         * Creates a new builder with the provided system identifier. The set of
         * included objects will be set to all.
         */
        public static Builder newInstance(PbIdentifier systemIdentifier) {
            return new Builder(systemIdentifier);
        }

        /**
         * Creates a new builder with the provided system identifier and
         * supported sorts. The set of included objects will be set to all.
         */
        public static Builder newInstance(PbIdentifier systemIdentifier, PbSortSet supportedEnterpriseSorts) {
            return newInstance(systemIdentifier).setSupportedSorts(supportedEnterpriseSorts);
        }

        /**
         * Creates a new builder with values copied from the provided instance.
         */
        public static Builder copyOf(AnynodeCsConfigurationGenerationOptions source) {
            return new Builder(source);
        }

        /**
         * Restores a builder from a store.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The identifier is mandatory; a missing or unparsable value ends restore with a
            // missing-address exception.
            final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
            if (!systemIdentifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
            }

            final Builder builder = newInstance(systemIdentifier.get());

            // Parsed from the text written by EnumSets.toString in store(); adding or renaming
            // Includes constants changes which stored names are recognised.
            final ImmutableSet<Includes> includes = PbEnumSets.parseEnums(
                    store.getValue(Values.INCLUDES.getAddress()), Includes.values(), Includes.class);

            builder.setIncludes(includes);

            final PbOptional<PbStore> supportedSortsStore = store.getStore(Stores.SUPPORTED_SORTS.getAddress());
            if (supportedSortsStore.isPresent()) {
                builder.setSupportedSorts(PbSortSet.restore(supportedSortsStore.get()));
            }

            // Absent in stores written without this flag; the builder default false is kept in
            // that case.
            final PbOptional<Boolean> applyReplicationOptions = store.getValueBool(Values.APPLY_REPLICATION_OPTIONS.getAddress());
            if (applyReplicationOptions.isPresent()) {
                builder.setApplyReplicationOptions(applyReplicationOptions.get());
            }

            return builder;
        }

        private PbIdentifier systemIdentifier;
        /**
         * Defaults to every Includes value, so callers must narrow the set explicitly to exclude
         * anything.
         */
        private ImmutableSet<Includes> includes = Sets.immutableEnumSet(EnumSet.allOf(Includes.class));
        private PbSortSet supportedSorts = PbSortSet.getEmptyInstance();
        private boolean applyReplicationOptions;

        private Builder(PbIdentifier systemIdentifier) {
            setSystemIdentifier(systemIdentifier);
        }

        /**
         * Fields are immutable or final-typed values, so sharing them with the source does not
         * couple the two objects.
         */
        private Builder(AnynodeCsConfigurationGenerationOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.systemIdentifier = source.systemIdentifier;
            this.includes = source.includes;
            this.supportedSorts = source.supportedSorts;
            this.applyReplicationOptions = source.applyReplicationOptions;
        }

        /**
         * Identifies the CS for which the configuration data shall be exported.
         */
        public PbIdentifier getSystemIdentifier() {
            return this.systemIdentifier;
        }

        /**
         * Identifies the CS for which the configuration data shall be exported.
         */
        public Builder setSystemIdentifier(PbIdentifier systemIdentifier) {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

            this.systemIdentifier = systemIdentifier;
            return this;
        }

        /**
         * Identifies the CS object types that shall be part of the generated
         * CS configuration.
         */
        public ImmutableSet<Includes> getIncludes() {
            return this.includes;
        }

        /**
         * Identifies the CS object types that shall be part of the generated
         * CS configuration.
         */
        public Builder setIncludes(ImmutableSet<Includes> includes) {
            PbArguments.checkNotNull(includes, "includes");

            this.includes = includes;
            return this;
        }

        /**
         * Identifies the CS object types that shall be part of the generated
         * CS configuration.
         */
        public Builder setIncludes(Includes includes0, Includes... includes) {
            PbArguments.checkNotNull(includes0, "includes0");
            PbArguments.checkNotNull(includes, "includes");

            // The two-parameter form forces at least one value, so this overload can never produce
            // an empty set; use the ImmutableSet overload for that.
            return setIncludes(Sets.immutableEnumSet(includes0, includes));
        }

        /**
         * Contains the supported sorts.
         */
        public PbSortSet getSupportedSorts() {
            return this.supportedSorts;
        }

        /**
         * Contains the supported sorts.
         */
        public Builder setSupportedSorts(PbSortSet supportedSorts) {
            PbArguments.checkNotNull(supportedSorts, "supportedSorts");

            this.supportedSorts = supportedSorts;
            return this;
        }

        /**
         * Identifies if the replication configuration shall be applied.
         */
        public boolean isApplyReplicationOptions() {
            return applyReplicationOptions;
        }

        /**
         * Identifies if the replication configuration shall be applied.
         */
        public Builder setApplyReplicationOptions(boolean applyReplicationOptions) {
            this.applyReplicationOptions = applyReplicationOptions;
            return this;
        }

        /**
         * Builds the instance.
         */
        public AnynodeCsConfigurationGenerationOptions build() {
            return new AnynodeCsConfigurationGenerationOptions(this);
        }

        /**
         * Generates a store containing all values.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // See #build().
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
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
}

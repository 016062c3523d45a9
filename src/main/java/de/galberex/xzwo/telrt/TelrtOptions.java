package de.galberex.xzwo.telrt;

import com.google.common.primitives.Booleans;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.telrt.route.TelrtRouteList;

/**
 * Immutable representation of config-options for a TelrtStack object.
 */
public final class TelrtOptions {
    /**
     * Built from an untouched builder, so every option holds its empty or false default. The
     * Builder class is initialized while this field is set up, which is why the builder must not
     * refer back to DEFAULT_INSTANCE.
     */
    private static final TelrtOptions DEFAULT_INSTANCE = new TelrtOptions(Builder.newInstance());

    /**
     * Returns the default TelrtOptions value.
     * 
     * @return the default TelrtOptions value
     */
    public static TelrtOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a value by loading instance data from the given
     * source store.
     *
     * @param store
     *            the store to restore from
     *
     * @return the restored and initialized TelrtOptions instance
     */
    public static TelrtOptions restore(PbStore store) {
        // Restoring never fails on missing entries; each absent option keeps its builder default.
        return Builder.restore(store).build();
    }

    /**
     * Store addresses of scalar options. restore deletes every address listed here from the
     * unknown-options copy, so a new scalar option must be added here or it will also be kept as
     * an unknown option and written twice.
     */
    private enum Values implements PbStoreField {
        FLAGS("flags"),
        IDENTIFIER("identifier"),
        PROCEEDING("proceeding"),
        BEFORE_ROUTING_ACCEPT_PROPOSAL("beforeRoutingAcceptProposal"),
        BEFORE_ROUTING_PROCEEDING("beforeRoutingProceeding");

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
     * Store addresses of nested sub-stores. These are removed with delStore rather than delValue,
     * so a sub-store option listed under Values instead would not be stripped from the unknown
     * options.
     */
    private enum Stores implements PbStoreField {
        SOURCE_TEL_STACK_NAMES("sourceTelStackNames"),
        ROUTES("routes");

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

    private final PbFlagSet<TelrtFlag> flags;
    private final PbOptional<PbIdentifier> identifier;
    private final CsObjectRecordNameSet sourceTelStackNames;
    private final TelrtRouteList routes;
    private final boolean proceeding;
    private final boolean beforeRoutingAcceptProposal;
    private final boolean beforeRoutingProceeding;
    private final PbStore unknownOptions;

    /** Cached hash code of the instance. Computed on demand. */
    private int hash;

    private TelrtOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        flags = builder.flags;
        identifier = builder.identifier;
        sourceTelStackNames = builder.sourceTelStackNames;
        routes = builder.routes;
        proceeding = builder.proceeding;
        beforeRoutingAcceptProposal = builder.beforeRoutingAcceptProposal;
        beforeRoutingProceeding = builder.beforeRoutingProceeding;
        unknownOptions = builder.unknownOptions;
    }

    /**
     * Returns the flags option, specifying a
     * set of options for this telegram route.
     * 
     * @return a set of TelrtFlag
     */
    public PbFlagSet<TelrtFlag> getFlags() {
        return flags;
    }

    /**
     * Returns the identifier option, an arbitrary value
     * that is a PbOptional usually set by unlimited-string.
     * 
     * @return a PbOptional containing the identifier setting
     */
    public PbOptional<PbIdentifier> getIdentifier() {
        return identifier;
    }

    /**
     * Returns the names of telegram stacks that are allowed
     * to use its parent telegram route.
     * 
     * @return a CsObjectRecordNameSet containing the names of
     * allowed telegram stacks
     */
    public CsObjectRecordNameSet getSourceTelStackNames() {
        return sourceTelStackNames;
    }

    /**
     * Returns a TelrtRouteList describing the routing database
     * for routing local telegrams to the remote telegram route.
     * 
     * @return the routing database of this routing-entry
     */
    public TelrtRouteList getRoutes() {
        return routes;
    }

    /**
     * Returns whether this telegram route is currently proceeding.
     * 
     * @return true if this route is proceeding, otherwise false.
     */
    public boolean isProceeding() {
        return proceeding;
    }

    /**
     * Returns whether a proposal is accepted before routing starts.
     */
    public boolean isBeforeRoutingAcceptProposal() {
        return beforeRoutingAcceptProposal;
    }

    /**
     * Returns whether proceeding is signalled before routing starts.
     */
    public boolean isBeforeRoutingProceeding() {
        return beforeRoutingProceeding;
    }

    /**
     * Returns additional unknown config-options also applicable
     * to newer versions of this program.
     *
     * @return the unknown options
     */
    public PbStore getUnknownOptions() {
        return unknownOptions;
    }

    /**
     * Stores the value in a new store.
     *
     * @return a store representing the value
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Only non-default options are written, so a default instance stores as an empty store
        // apart from unknown options. An empty set, an absent identifier and false are all
        // restored as their defaults, so nothing is lost by leaving them out.
        if (!flags.isEmpty()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags);
        }
        if (identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier.get());
        }
        if (!sourceTelStackNames.isEmpty()) {
            storeBuilder.setStore(Stores.SOURCE_TEL_STACK_NAMES.getAddress(), sourceTelStackNames.store());
        }
        if (!routes.isEmpty()) {
            storeBuilder.setStore(Stores.ROUTES.getAddress(), routes.store());
        }
        // False is never written; restore treats a missing entry as false.
        if (proceeding) {
            storeBuilder.setValueBool(Values.PROCEEDING.getAddress(), proceeding);
        }
        if (beforeRoutingAcceptProposal) {
            storeBuilder.setValueBool(Values.BEFORE_ROUTING_ACCEPT_PROPOSAL.getAddress(), beforeRoutingAcceptProposal);
        }
        if (beforeRoutingProceeding) {
            storeBuilder.setValueBool(Values.BEFORE_ROUTING_PROCEEDING.getAddress(), beforeRoutingProceeding);
        }

        // Unknown options are merged last with the overwrite flag set. The store keeps entries it
        // does not understand across a load and save, while restore has already stripped the known
        // addresses from it.
        storeBuilder.merge(unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder and initializes it with this instance.
     *
     * @return the builder initialized with this value
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int h = hash;

        // Lazy caching without synchronization: every thread computes the same value from
        // immutable fields, so a race only repeats the work.
        if (h == 0) {
            // Note: The hash code is immutable as all fields are immutable. 
            // It's harmless if it is never initialized or initialized twice.
            final int prime = 31;
            h = 1;
            h = prime * h + flags.hashCode();
            h = prime * h + identifier.hashCode();
            h = prime * h + sourceTelStackNames.hashCode();
            h = prime * h + routes.hashCode();
            h = prime * h + Booleans.hashCode(proceeding);
            h = prime * h + Booleans.hashCode(beforeRoutingAcceptProposal);
            h = prime * h + Booleans.hashCode(beforeRoutingProceeding);
            h = prime * h + unknownOptions.hashCode();

            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelrtOptions)) {
            return false;
        }

        final TelrtOptions other = (TelrtOptions) obj;

        // A cheap early exit: two hashes that are both computed and different prove inequality. An
        // uncomputed hash is zero and skips this check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!sourceTelStackNames.equals(other.sourceTelStackNames)) {
            return false;
        }
        if (!routes.equals(other.routes)) {
            return false;
        }
        if (proceeding != other.proceeding) {
            return false;
        }
        if (beforeRoutingAcceptProposal != other.beforeRoutingAcceptProposal) {
            return false;
        }
        if (beforeRoutingProceeding != other.beforeRoutingProceeding) {
            return false;
        }
        if (!unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the stored form, so options left at their defaults do not appear in it.
        return store().toString();
    }

    /**
     * Mutable and incomplete representation of config-options of
     * a TelrtStack object.
     *
     * <p>
     * Warning: A Builder instance (or any derived instance) must not be mutated
     * outside of a configuration context. For example, you must not modify the
     * builder from another thread.
     * </p>
     */
    public static final class Builder {
        /**
         * Creates a new instance initialized with default values.
         *
         * @return a new instance of Builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new instance using the value to specify the initial
         * configuration of the builder.
         *
         * @param source
         *            the source to take the configuration from
         *
         * @return the builder
         */
        public static Builder copyOf(TelrtOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a new instance and loads suitable values from the given
         * source store.
         *
         * @param store
         *            the store to restore from
         *
         * @return the builder
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Starts from a full copy of the source store; the known fields are then removed so
            // that only unrecognized entries remain.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // remove all known configuration options from the clone
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // parse and apply each configuration option to the builder
            final PbOptional<PbFlagSet<TelrtFlag>> flags =
                    PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()),
                                                TelrtFlag.values(), TelrtFlag.class);
            // A missing or unparsable flags value leaves the empty default in place.
            if (flags.isPresent()) {
                builder.setFlags(flags.get());
            }
            final PbOptional<PbIdentifier> identifier =
                    PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                // The PbOptional itself is passed, which picks the overload taking PbOptional. The
                // presence check avoids replacing the empty default with another empty value.
                builder.setIdentifier(identifier);
            }

            final PbOptional<PbStore> sourceTelStackNames =
                    store.getStore(Stores.SOURCE_TEL_STACK_NAMES.getAddress());

            if (sourceTelStackNames.isPresent()) {
                builder.setSourceTelStackNames(CsObjectRecordNameSet.restore(sourceTelStackNames.get()));
            }

            final PbOptional<PbStore> routes =
                    store.getStore(Stores.ROUTES.getAddress());

            if (routes.isPresent()) {
                builder.setRoutes(TelrtRouteList.restore(routes.get()));
            }

            // An absent proceeding value leaves false.
            final PbOptional<Boolean> proceeding = store.getValueBool(Values.PROCEEDING.getAddress());
            if (proceeding.isPresent()) {
                builder.setProceeding(proceeding.get());
            }

            final PbOptional<Boolean> beforeRoutingAcceptProposal = store.getValueBool(Values.BEFORE_ROUTING_ACCEPT_PROPOSAL.getAddress());
            if (beforeRoutingAcceptProposal.isPresent()) {
                builder.setBeforeRoutingAcceptProposal(beforeRoutingAcceptProposal.get());
            }

            final PbOptional<Boolean> beforeRoutingProceeding = store.getValueBool(Values.BEFORE_ROUTING_PROCEEDING.getAddress());
            if (beforeRoutingProceeding.isPresent()) {
                builder.setBeforeRoutingProceeding(beforeRoutingProceeding.get());
            }

            // finally set the trimmed store of unknown options to the builder
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbFlagSet<TelrtFlag> flags;
        private PbOptional<PbIdentifier> identifier;
        private CsObjectRecordNameSet sourceTelStackNames;
        private TelrtRouteList routes;
        private boolean proceeding;
        private boolean beforeRoutingAcceptProposal;
        private boolean beforeRoutingProceeding;
        private PbStore unknownOptions;

        private Builder() {
            flags = PbFlagSet.getEmptyInstance();
            identifier = PbOptional.empty();
            sourceTelStackNames = CsObjectRecordNameSet.getEmptyInstance();
            routes = TelrtRouteList.getEmptyInstance();
            proceeding = false;
            beforeRoutingAcceptProposal = false;
            beforeRoutingProceeding = false;
            unknownOptions = PbStore.getEmptyInstance();
        }

        private Builder(TelrtOptions source) {
            // Calls Object's constructor, not the default Builder(), so none of the defaults are
            // applied. Every field is copied from the source instead.
            super();
            PbArguments.checkNotNull(source, "source");
            flags = source.flags;
            identifier = source.identifier;
            sourceTelStackNames = source.sourceTelStackNames;
            routes = source.routes;
            proceeding = source.proceeding;
            beforeRoutingAcceptProposal = source.beforeRoutingAcceptProposal;
            beforeRoutingProceeding = source.beforeRoutingProceeding;
            unknownOptions = source.unknownOptions;
        }

        /**
         * Returns the flags option, specifying a
         * set of options for this telegram route.
         * 
         * @return a set of TelrtFlag
         */
        public PbFlagSet<TelrtFlag> getFlags() {
            return flags;
        }

        /**
         * Adjusts the flags option, specifying a
         * set of options for this telegram route.
         * 
         * @param flags
         *            the flags to be adjusted
         * 
         * @return a reference to this object
         */
        public Builder setFlags(PbFlagSet<TelrtFlag> flags) {
            // Each setter rejects null, so a TelrtOptions always has non-null fields, which store,
            // hashCode and equals depend on.
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Adjusts the flags option, specifying a
         * set of options for this telegram route.
         * 
         * @param flags
         *            the flags to be adjusted
         * 
         * @return a reference to this object
         */
        public Builder setFlags(Iterable<TelrtFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * Adjusts the flags option, specifying a
         * set of options for this telegram route.
         * 
         * @param flag
         *            the first flag to be set
         * @param otherFlags
         *            the other flags to be set, or no value if only one flag
         *            should be set
         * 
         * @return a reference to this object
         */
        public Builder setFlags(TelrtFlag flag, TelrtFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag, otherFlags));
        }

        /**
         * Returns the identifier option, an arbitrary value
         * that is a PbOptional usually set by unlimited-string.
         * 
         * @return a PbOptional containing the identifier setting
         */
        public PbOptional<PbIdentifier> getIdentifier() {
            return identifier;
        }

        /**
         * Adjusts the identifier option, an arbitrary value
         * that is a PbOptional usually set by unlimited-string.
         * 
         * @param identifier
         *            the identifier to be set encoded by a PbOptional
         * 
         * @return a reference to this object
         */
        public Builder setIdentifier(PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        /**
         * Adjusts the identifier option, an arbitrary value
         * that is a PbOptional usually set by unlimited-string.
         * 
         * @param identifier
         *            the identifier to be set
         * 
         * @return a reference to this object
         */
        public Builder setIdentifier(PbIdentifier identifier) {
            // Overload that wraps the identifier as present. Pass an empty PbOptional to the other
            // overload to clear it.
            return setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Adjusts the identifier option, an arbitrary value
         * that is a PbOptional usually set by unlimited-string.
         * 
         * @param identifier
         *            the identifier to be set encoded by a String
         * 
         * @return a reference to this object
         */
        public Builder setIdentifier(String identifier) {
            return setIdentifier(PbIdentifier.newInstance(identifier));
        }

        /**
         * Returns the names of telegram stacks that are allowed
         * to use its parent telegram route.
         * 
         * @return a CsObjectRecordNameSet containing the names of
         * allowed telegram stacks
         */
        public CsObjectRecordNameSet getSourceTelStackNames() {
            return sourceTelStackNames;
        }

        /**
         * Adjusts the names of telegram stacks that are allowed
         * to use its parent telegram route.
         * 
         * @param sourceTelStackNames
         *            the names of telegram stacks that are allowed
         * 
         * @return a reference to this object
         */
        public Builder setSourceTelStackNames(CsObjectRecordNameSet sourceTelStackNames) {
            PbArguments.checkNotNull(sourceTelStackNames, "sourceTelStackNames");
            this.sourceTelStackNames = sourceTelStackNames;
            return this;
        }

        /**
         * Returns a TelrtRouteList describing the routing database
         * for routing local telegrams to the remote telegram route.
         * 
         * @return the routing database of this routing-entry
         */
        public TelrtRouteList getRoutes() {
            return routes;
        }

        /**
         * Adjusts the routing database
         * for routing local telegrams to the remote telegram route.
         * 
         * @param routes
         *            the routing database of this routing-entry
         *            
         * @return a reference to this object
         */
        public Builder setRoutes(TelrtRouteList routes) {
            PbArguments.checkNotNull(routes, "routes");
            this.routes = routes;
            return this;
        }

        /**
         * Returns whether this telegram route is currently allowed to perform
         * routing.
         * 
         * @return true if this route is proceeding, otherwise false.
         */
        public boolean isProceeding() {
            return proceeding;
        }

        /**
         * Adjusts whether this telegram route is currently allowed to perform
         * routing.
         * 
         * @param proceeding
         *            true if this route is proceeding, otherwise false.
         *
         * @return a reference to this object
         */
        public Builder setProceeding(boolean proceeding) {
            this.proceeding = proceeding;
            return this;
        }

        public boolean isBeforeRoutingAcceptProposal() {
            return beforeRoutingAcceptProposal;
        }

        public Builder setBeforeRoutingAcceptProposal(boolean beforeRoutingAcceptProposal) {
            this.beforeRoutingAcceptProposal = beforeRoutingAcceptProposal;
            return this;
        }

        public boolean isBeforeRoutingProceeding() {
            return beforeRoutingProceeding;
        }

        public Builder setBeforeRoutingProceeding(boolean beforeRoutingProceeding) {
            this.beforeRoutingProceeding = beforeRoutingProceeding;
            return this;
        }

        /**
         * Returns additional unknown config-options that are also applicable
         * to newer versions of this program.
         *
         * @return the unknown options
         */
        public PbStore getUnknownOptions() {
            return unknownOptions;
        }

        /**
         * Adjusts the additional config-options that are also applicable
         * to newer versions of this program.
         *
         * @param unknownOptions
         *            the unknown options
         *
         * @return a reference to this object
         */
        public Builder setUnknownOptions(PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates the TelrtOptions instance that has the configuration of
         * this builder.
         * The state of the builder does not change.
         *
         * @return the configured TelrtOptions
         */
        public TelrtOptions build() {
            // Fields are copied by reference into the immutable instance, so values shared between
            // the builder and later builds must themselves be immutable.
            return new TelrtOptions(this);
        }

        /**
         * Produces a store representing all correctly set configuration values.
         *
         * @return a store representing all correctly set configuration values
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a temporary instance on every call. The result changes as the builder is
            // mutated, so a builder used as a hash key breaks once it is modified.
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
            // Two builders are equal when they would build equal options.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

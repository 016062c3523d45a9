package de.galberex.anfe.config.routing_domain;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.primitives.Booleans;

import de.galberex.anfe.config.routing_domain.route.RoutingDomainRouteList;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.route.TelrtRouteList;

/**
 * Routing domain options.
 */
public final class RoutingDomainOptions implements PbToStoreConvertible {
    /**
     * The default instance containing optional values assigned with default values and required values as empty
     * instances for object builders.
     */
    private static final RoutingDomainOptions DEFAULT_INSTANCE = new RoutingDomainOptions(Builder.newInstance());

    /**
     * Returns the default instance containing optional values assigned with default values and required values as empty
     * instances for object builders.
     *
     * @return the default instance
     */
    public static RoutingDomainOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the information of this object from the specified {@code store}.
     *
     * @param store the store
     * @return the restored object
     */
    public static RoutingDomainOptions restore(final PbStore store) {
        // A missing field in the store takes its default value, so an empty store restores an
        // instance equal to getDefaultInstance().
        return Builder.restore(store).build();
    }

    /**
     * Creates an instance of this class from one based on internal XZWO object.
     *
     * <p>The resultant routing domain route list will be transformed into isolated replacement and establishment route
     * lists using {@link RoutingDomainRouteList#extractIsolatedReplaceRoutes()} and
     * {@link RoutingDomainRouteList#extractIsolatedEstablishRoutes()}.
     *
     * @param xzwoOptions the XZWO based options
     * @return the resulting instance
     */
    public static RoutingDomainOptions fromXzwo(final TelrtOptions xzwoOptions) {
        PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

        // The XZWO options hold one combined route list. It is converted once here and then split
        // into the establishment and replacement lists below.
        final RoutingDomainRouteList routeList = RoutingDomainRouteList.fromXzwo(xzwoOptions.getRoutes());

        // Every builder setter rejects null. Any null getter result from xzwoOptions fails here
        // rather than later.
        return Builder.newInstance()
                .setFlags(xzwoOptions.getFlags())
                .setIdentifier(xzwoOptions.getIdentifier())
                .setSourceTelephonyStackNames(xzwoOptions.getSourceTelStackNames())
                .setEstablishmentRoutes(routeList.extractIsolatedEstablishRoutes())
                .setPathReplacementRoutes(routeList.extractIsolatedReplaceRoutes())
                .setProceeding(xzwoOptions.isProceeding())
                .setBeforeRoutingAcceptProposal(xzwoOptions.isBeforeRoutingAcceptProposal())
                .setBeforeRoutingProceeding(xzwoOptions.isBeforeRoutingProceeding())
                .setUnknownOptions(xzwoOptions.getUnknownOptions())
                .build();
    }

    /**
     * Constructor.
     *
     * @param builder the builder
     */
    private RoutingDomainOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Field references are taken from the builder at build time. Later setter calls on the
        // same builder do not affect this instance.
        this.flags = builder.flags;
        this.identifier = builder.identifier;
        this.sourceTelephonyStackNames = builder.sourceTelephonyStackNames;
        this.establishmentRoutes = builder.establishmentRoutes;
        this.pathReplacementRoutes = builder.pathReplacementRoutes;
        this.proceeding = builder.proceeding;
        this.beforeRoutingAcceptProposal = builder.beforeRoutingAcceptProposal;
        this.beforeRoutingProceeding = builder.beforeRoutingProceeding;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * The set of flags contained in this set of options.
     */
    private final PbFlagSet<TelrtFlag> flags;

    /**
     * The optional identifier of this set of options.
     */
    private final PbOptional<PbIdentifier> identifier;

    /**
     * The set of Telephony Stack names which should be used as sources of path replacement routes.
     */
    private final CsObjectRecordNameSet sourceTelephonyStackNames;

    /**
     * The list of routes routing domain is allowed to use, but not replace and only to build new path.
     */
    private final RoutingDomainRouteList establishmentRoutes;

    /**
     * The list of routes that routing domain is allowed to use and replace.
     */
    private final RoutingDomainRouteList pathReplacementRoutes;

    /**
     * Returns true if routing domain should send an indication of call proceeding.
     */
    private final boolean proceeding;

    /**
     * The before-routing accept proposal option, see {@link TelrtOptions#isBeforeRoutingAcceptProposal()}.
     */
    private final boolean beforeRoutingAcceptProposal;

    /**
     * The before-routing proceeding option, see {@link TelrtOptions#isBeforeRoutingProceeding()}.
     */
    private final boolean beforeRoutingProceeding;

    /**
     * The options unknown to builder.
     */
    private final PbStore unknownOptions;

    /**
     * The hash code of this object.
     *
     * <p>The hash code is lazily computed and stored in this field.
     */
    private int hash;

    /**
     * Returns the set of flags contained in this set of options.
     *
     * @return the set of flags
     */
    public PbFlagSet<TelrtFlag> getFlags() {
        return this.flags;
    }

    /**
     * Returns the optional identifier of this set of options.
     *
     * @return the identifier
     */
    public PbOptional<PbIdentifier> getIdentifier() {
        return this.identifier;
    }

    /**
     * Returns the set of Telephony Stack names which should be used as sources of path replacement routes.
     *
     * @return the set of Telephony Stack names
     */
    public CsObjectRecordNameSet getSourceTelephonyStackNames() {
        return this.sourceTelephonyStackNames;
    }

    /**
     * Returns the list of routes routing domain is allowed to use, but not replace, and only to build new path.
     *
     * @return the list of routes
     */
    public RoutingDomainRouteList getEstablishmentRoutes() {
        return this.establishmentRoutes;
    }

    /**
     * Returns the list of routes that routing domain is allowed to use and replace.
     *
     * @return the list of routes
     */
    public RoutingDomainRouteList getPathReplacementRoutes() {
        return this.pathReplacementRoutes;
    }

    /**
     * Returns true if routing domain should send an indication of call proceeding.
     *
     * @return true if routing domain should send an indication of call proceeding
     */
    public boolean isProceeding() {
        return this.proceeding;
    }

    /**
     * Returns the before-routing accept proposal option.
     *
     * @return the before-routing accept proposal option
     */
    public boolean isBeforeRoutingAcceptProposal() {
        return this.beforeRoutingAcceptProposal;
    }

    /**
     * Returns the before-routing proceeding option.
     *
     * @return the before-routing proceeding option
     */
    public boolean isBeforeRoutingProceeding() {
        return this.beforeRoutingProceeding;
    }

    /**
     * Returns the options unknown to builder.
     *
     * @return the store with unknown options
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Stores with the default store options.
     */
    public PbStore store() {
        return this.store(PbStoreOptions.getDefaultInstance());
    }

    @Override
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each known field is written only when it differs from the builder default: a non-empty
        // set, a present identifier, or a true boolean. restore() treats a missing address as the
        // default, so omitting it loses nothing. A default instance stores only its unknown
        // options.
        if (!this.flags.isEmpty()) {
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags);
        }
        if (this.identifier.isPresent()) {
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());
        }
        if (!this.sourceTelephonyStackNames.isEmpty()) {
            storeBuilder.setStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress(),
                    this.sourceTelephonyStackNames.store());
        }
        if (!this.establishmentRoutes.isEmpty()) {
            storeBuilder.setStore(Stores.ESTABLISHMENT_ROUTES.getAddress(), this.establishmentRoutes.store(storeOptions));
        }
        if (!this.pathReplacementRoutes.isEmpty()) {
            storeBuilder.setStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress(), this.pathReplacementRoutes.store(storeOptions));
        }
        if (this.proceeding) {
            storeBuilder.setValueBool(Values.PROCEEDING.getAddress(), this.proceeding);
        }
        if (this.beforeRoutingAcceptProposal) {
            storeBuilder.setValueBool(Values.BEFORE_ROUTING_ACCEPT_PROPOSAL.getAddress(), this.beforeRoutingAcceptProposal);
        }
        if (this.beforeRoutingProceeding) {
            storeBuilder.setValueBool(Values.BEFORE_ROUTING_PROCEEDING.getAddress(), this.beforeRoutingProceeding);
        }
        // Unknown options are merged last so fields this class does not recognise survive a
        // restore/store round trip alongside the known ones.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Returns a new builder of routing domain options assigned with a copy of the values of this object.
     *
     * @return a new builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Zero marks the hash as not yet computed. If the real hash happens to be zero, it is
        // recomputed on every call, which gives the same result. Concurrent callers may each
        // compute it, but every field is final, so they all store the same value.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Fields are combined in the same order equals() compares them, using the usual
            // 31-multiplier scheme. Each boolean contributes via Guava's Booleans.hashCode.
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.sourceTelephonyStackNames.hashCode();
            result = prime * result + this.establishmentRoutes.hashCode();
            result = prime * result + this.pathReplacementRoutes.hashCode();
            result = prime * result + Booleans.hashCode(this.proceeding);
            result = prime * result + Booleans.hashCode(this.beforeRoutingAcceptProposal);
            result = prime * result + Booleans.hashCode(this.beforeRoutingProceeding);
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainOptions)) {
            return false;
        }

        final RoutingDomainOptions other = (RoutingDomainOptions) obj;
        // Shortcut used only when both hashes are already cached. Equal objects always have equal
        // hashes, so differing cached hashes prove inequality. A zero on either side means "not
        // computed" and falls through to the full comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!this.flags.equals(other.flags)) {
            return false;
        }
        if (!this.identifier.equals(other.identifier)) {
            return false;
        }
        if (!this.sourceTelephonyStackNames.equals(other.sourceTelephonyStackNames)) {
            return false;
        }
        if (!this.establishmentRoutes.equals(other.establishmentRoutes)) {
            return false;
        }
        if (!this.pathReplacementRoutes.equals(other.pathReplacementRoutes)) {
            return false;
        }
        if (this.proceeding != other.proceeding) {
            return false;
        }
        if (this.beforeRoutingAcceptProposal != other.beforeRoutingAcceptProposal) {
            return false;
        }
        if (this.beforeRoutingProceeding != other.beforeRoutingProceeding) {
            return false;
        }
        if (!this.unknownOptions.equals(other.unknownOptions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form comes from the store form, so fields at their default value are omitted
        // from it.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Returns a new instance of XZWO based options object filled with values of this object.
     *
     * <p>If no identifier is present, a random one is generated.
     *
     * @return a new instance of XZWO based options
     */
    @GwtIncompatible
    public TelrtOptions toXzwo() {
        // Establishment routes come first and path replacement routes are appended after them in
        // one XZWO list. fromXzwo() splits such a list back into the two kinds through
        // RoutingDomainRouteList.
        TelrtRouteList.Builder routesBuilder = this.establishmentRoutes.toXzwo().newBuilder();
        routesBuilder.addAll(this.pathReplacementRoutes.toXzwo());

        return TelrtOptions.Builder.newInstance()
                .setFlags(this.flags)
                .setIdentifier(this.identifier.isPresent() ? this.identifier : PbOptional.<PbIdentifier>of(PbIdentifier.newRandomInstance()))
                .setSourceTelStackNames(this.sourceTelephonyStackNames)
                .setRoutes(routesBuilder.build())
                .setProceeding(this.proceeding)
                .setBeforeRoutingAcceptProposal(this.beforeRoutingAcceptProposal)
                .setBeforeRoutingProceeding(this.beforeRoutingProceeding)
                .setUnknownOptions(this.unknownOptions)
                .build();
    }

    /**
     * Builder of immutable object of {@link RoutingDomainOptions RoutingDomainOptions}.
     */
    public static final class Builder {
        /**
         * Returns a new instance of routing domain options builder.
         *
         * @return a new builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new instance of routing domain options builder assigned with the values of the specified
         * {@code source}.
         *
         * @param source the source
         * @return a new builder assigned with the values of the {@code source}
         */
        public static Builder copyOf(final RoutingDomainOptions source) {
            return new Builder(source);
        }

        /**
         * Restores the information of this object from the specified {@code store}.
         *
         * @param store the store
         * @return a new builder assigned with the restored object
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // Unknown options are the incoming store minus every address declared in Values and
            // Stores. A new field must be added to one of these enums. Otherwise it is also kept
            // in the unknown options and written twice by store().
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            // Known value addresses are removed from the unknown-options copy; the original store
            // is left as it is.
            for (final PbStoreField field : Values.values()) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            // Known nested store addresses are removed the same way as the value addresses.
            for (final PbStoreField field : Stores.values()) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // When the flags value is absent, the builder keeps its empty flag set.
            PbOptional<PbFlagSet<TelrtFlag>> flags =
                    PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()), TelrtFlag.values(), TelrtFlag.class);
            if (flags.isPresent()) {
                builder.setFlags(flags.get());
            }
            // An absent identifier leaves the builder's identifier empty. It is not replaced by a
            // generated one, unlike in toXzwo().
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent()) {
                builder.setIdentifier(identifier);
            }

            // Each nested store is restored only when present. Otherwise the builder keeps the
            // corresponding empty set or list.
            final PbOptional<PbStore> sourceTelephonyStackNamesStore = store.getStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress());
            if (sourceTelephonyStackNamesStore.isPresent()) {
                builder.setSourceTelephonyStackNames(CsObjectRecordNameSet.restore(sourceTelephonyStackNamesStore.get()));
            }
            final PbOptional<PbStore> establishmentRoutesStore = store.getStore(Stores.ESTABLISHMENT_ROUTES.getAddress());
            if (establishmentRoutesStore.isPresent()) {
                builder.setEstablishmentRoutes(RoutingDomainRouteList.restore(establishmentRoutesStore.get()));
            }
            final PbOptional<PbStore> pathReplacementRoutesStore = store.getStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress());
            if (pathReplacementRoutesStore.isPresent()) {
                builder.setPathReplacementRoutes(RoutingDomainRouteList.restore(pathReplacementRoutesStore.get()));
            }

            // A missing boolean keeps the builder default of false, matching store(), which writes
            // only true values.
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

            // Set the store with unknown options.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * Constructor.
         */
        private Builder() {
        }

        /**
         * Constructor.
         *
         * @param source the source
         */
        private Builder(final RoutingDomainOptions source) {
            PbArguments.checkNotNull(source, "source");

            // References are copied from the source, not deep copies. The new builder starts equal
            // to the source, and replacing a field in it leaves the source unchanged.
            this.flags = source.flags;
            this.identifier = source.identifier;
            this.sourceTelephonyStackNames = source.sourceTelephonyStackNames;
            this.establishmentRoutes = source.establishmentRoutes;
            this.pathReplacementRoutes = source.pathReplacementRoutes;
            this.proceeding = source.proceeding;
            this.beforeRoutingAcceptProposal = source.beforeRoutingAcceptProposal;
            this.beforeRoutingProceeding = source.beforeRoutingProceeding;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * The set of flags RoutingDomainOptions.
         */
        private PbFlagSet<TelrtFlag> flags = PbFlagSet.getEmptyInstance();

        /**
         * The optional identifier RoutingDomainOptions.
         */
        private PbOptional<PbIdentifier> identifier = PbOptional.empty();

        /**
         * The set of Telephony Stack names which should be used as sources of path replacement routes.
         */
        private CsObjectRecordNameSet sourceTelephonyStackNames = CsObjectRecordNameSet.getEmptyInstance();

        /**
         * The list of routes routing domain is allowed to use, but not replace, and only to build new path.
         */
        private RoutingDomainRouteList establishmentRoutes = RoutingDomainRouteList.getEmptyInstance();

        /**
         * The list of routes that routing domain is allowed to use and replace.
         */
        private RoutingDomainRouteList pathReplacementRoutes = RoutingDomainRouteList.getEmptyInstance();

        /**
         * The field that defines if routing domain should send an indication of call proceeding.
         */
        private boolean proceeding = false;

        /**
         * Refer to {@link TelrtOptions#isBeforeRoutingAcceptProposal()} for the details about the field use.
         */
        private boolean beforeRoutingAcceptProposal = false;

        /**
         * Refer to {@link TelrtOptions#isBeforeRoutingProceeding()} for the details about the field use.
         */
        private boolean beforeRoutingProceeding = false;

        /**
         * The options unknown to builder.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        /**
         * Returns the set of flags RoutingDomainOptions.
         *
         * @return the set of flags
         */
        public PbFlagSet<TelrtFlag> getFlags() {
            return this.flags;
        }

        /**
         * Sets the set of flags RoutingDomainOptions.
         *
         * @param flags the set of flags
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setFlags(final PbFlagSet<TelrtFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Sets the set of flags RoutingDomainOptions.
         *
         * @param flags the set of flags
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setFlags(final Iterable<TelrtFlag> flags) {
            // Wraps the flags in a PbFlagSet and delegates, so the null check of the main setter
            // applies.
            return this.setFlags(PbFlagSet.of(flags));
        }

        /**
         * Sets the set of flags RoutingDomainOptions.
         *
         * @param flag0 the primary flag
         * @param otherFlags the other flags
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setFlags(final TelrtFlag flag0, final TelrtFlag... otherFlags) {
            return this.setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        /**
         * Returns the optional identifier RoutingDomainOptions.
         *
         * @return the identifier
         */
        public PbOptional<PbIdentifier> getIdentifier() {
            return this.identifier;
        }

        /**
         * Sets the optional identifier RoutingDomainOptions.
         *
         * @param identifier the identifier
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setIdentifier(final PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        /**
         * Sets the optional identifier RoutingDomainOptions.
         *
         * @param identifier the identifier
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setIdentifier(final PbIdentifier identifier) {
            // Wraps the identifier in a present optional. Use the PbOptional overload to clear it.
            return this.setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Sets the optional identifier RoutingDomainOptions.
         *
         * @param identifier the identifier
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setIdentifier(final String identifier) {
            // The string is turned into an identifier by PbIdentifier.newInstance before wrapping.
            return this.setIdentifier(PbIdentifier.newInstance(identifier));
        }

        /**
         * Returns the set of Telephony Stack names which should be used as sources of path replacement routes.
         *
         * @return the set of Telephony Stack names
         */
        public CsObjectRecordNameSet getSourceTelephonyStackNames() {
            return this.sourceTelephonyStackNames;
        }

        /**
         * Sets the set of Telephony Stack names which should be used as sources of path replacement routes.
         *
         * @param sourceTelephonyStackNames the set of Telephony Stack names
         * @return the same routing domain {@code Builder}
         */
        public Builder setSourceTelephonyStackNames(final CsObjectRecordNameSet sourceTelephonyStackNames) {
            PbArguments.checkNotNull(sourceTelephonyStackNames, "sourceTelephonyStackNames");

            this.sourceTelephonyStackNames = sourceTelephonyStackNames;
            return this;
        }

        /**
         * Returns the list of routes routing domain is allowed to use, but not replace, and only to build new path.
         *
         * @return the list of routes
         */
        public RoutingDomainRouteList getEstablishmentRoutes() {
            return this.establishmentRoutes;
        }

        /**
         * Sets the list of routes routing domain is allowed to use, but not replace, and only to build new path.
         *
         * @param establishmentRoutes the list of routes to be used for establishment only
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setEstablishmentRoutes(final RoutingDomainRouteList establishmentRoutes) {
            PbArguments.checkNotNull(establishmentRoutes, "establishmentRoutes");

            this.establishmentRoutes = establishmentRoutes;
            return this;
        }

        /**
         * Returns the list of routes that routing domain is allowed to use and replace.
         *
         * @return the list of routes
         */
        public RoutingDomainRouteList getPathReplacementRoutes() {
            return this.pathReplacementRoutes;
        }

        /**
         * Sets the list of routes that routing domain is allowed to use and replace.
         *
         * @param pathReplacementRoutes the list of routes that can replace existing path
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setPathReplacementRoutes(final RoutingDomainRouteList pathReplacementRoutes) {
            PbArguments.checkNotNull(pathReplacementRoutes, "pathReplacementRoutes");

            this.pathReplacementRoutes = pathReplacementRoutes;
            return this;
        }

        /**
         * Returns true if routing domain should send an indication of call proceeding.
         *
         * @return true if routing domain should send an indication of call proceeding
         */
        public boolean isProceeding() {
            return this.proceeding;
        }

        /**
         * Sets the field that defines if routing domain should send an indication of call proceeding.
         *
         * @param proceeding true if routing domain should send an indication of call proceeding
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setProceeding(final boolean proceeding) {
            this.proceeding = proceeding;
            return this;
        }

        /**
         * Returns the before-routing accept proposal option.
         *
         * @return the before-routing accept proposal option
         */
        public boolean isBeforeRoutingAcceptProposal() {
            return this.beforeRoutingAcceptProposal;
        }

        /**
         * Sets the before-routing accept proposal option.
         *
         * @param beforeRoutingAcceptProposal the before-routing accept proposal option
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setBeforeRoutingAcceptProposal(final boolean beforeRoutingAcceptProposal) {
            PbArguments.checkNotNull(beforeRoutingAcceptProposal, "beforeRoutingAcceptProposal");

            this.beforeRoutingAcceptProposal = beforeRoutingAcceptProposal;
            return this;
        }


        /**
         * Returns the before-routing proceeding option.
         *
         * @return the before-routing proceeding option
         */
        public boolean isBeforeRoutingProceeding() {
            return this.beforeRoutingProceeding;
        }

        /**
         * Sets the before-routing proceeding option.
         *
         * @param beforeRoutingProceeding the before-routing proceeding option
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setBeforeRoutingProceeding(final boolean beforeRoutingProceeding) {
            PbArguments.checkNotNull(beforeRoutingProceeding, "beforeRoutingProceeding");

            this.beforeRoutingProceeding = beforeRoutingProceeding;
            return this;
        }

        /**
         * Returns the options unknown to builder.
         *
         * @return the store with unknown options
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the options unknown to builder.
         *
         * @param unknownOptions the store with unknown options
         * @return the same {@code RoutingDomainOptions Builder}
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Builds the immutable object of {@code RoutingDomainOptions} based on the values set to this builder.
         *
         * @return the built immutable {@code RoutingDomainOptions}
         */
        public RoutingDomainOptions build() {
            return new RoutingDomainOptions(this);
        }

        /**
         * Stores the information of this builder into the returned store.
         *
         * @param storeOptions the store options.
         * @return the value store
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            // Builds a snapshot and stores it, so the result is identical to store() on the built
            // object.
            return this.build().store(storeOptions);
        }

        @Override
        public int hashCode() {
            // A new immutable object is built on every call. The builder's hash follows its
            // current values and changes after any setter call.
            return this.build().hashCode();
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
            // Two builders are equal when the objects they would build are equal, regardless of
            // builder identity.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * The value fields.
     */
    private enum Values implements PbStoreField {
        FLAGS("flags"),
        IDENTIFIER("identifier"),
        PROCEEDING("proceeding"),
        BEFORE_ROUTING_ACCEPT_PROPOSAL("beforeRoutingAcceptProposal"),
        BEFORE_ROUTING_PROCEEDING("beforeRoutingProceeding");


        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }

    /**
     * The store fields.
     */
    public enum Stores implements PbStoreField {
        SOURCE_TELEPHONY_STACK_NAMES("sourceTelephonyStackNames"),
        ESTABLISHMENT_ROUTES("establishmentRoutes"),
        PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");


        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}

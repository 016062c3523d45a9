package de.galberex.anfe.config.telephony_router;

import com.google.common.primitives.Booleans;
import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.config.telephony_router.route.TelephonyRouterRouteList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.telrt.TelrtFlag;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.route.TelrtRouteList;

/**
 * Telephony options, that control the ISDN router.
 *
 * @see TelrtOptions
 * @see TelephonyRouterRouteList
 */
public final class TelephonyRouterOptions {
    /**
     * The names of the nested stores, each holding a serialized collection. They are public,
     * unlike Values, and restore() removes them from the unknown options.
     */
    public static enum Stores implements PbStoreField {
        /**
         * A {@link Store}, containing a collection of object store record names,
         * that the telephony stacks must be included in the trace record.
         *
         * @see CsObjectRecordNameSet
         */
        SOURCE_TELEPHONY_STACK_NAMES("sourceTelephonyStackNames"),

        /**
         * A {@link Store}, containing a collection of routes during the establishment.
         */
        ESTABLISHMENT_ROUTES("establishmentRoutes"),

        /**
         * A {@link Store}, containing a collection of routes to replace the call path.
         */
        PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Retrieves the address.
         *
         * @return the address, not null
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The names of the plain values this class reads and writes itself. restore() removes them
     * from the unknown options so they are not stored twice.
     */
    private static enum Values implements PbStoreField {
        FLAGS("flags"),
        IDENTIFIER("identifier"),
        PROCEEDING("proceeding");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /**
         * Retrieves the address.
         *
         * @return the address, not null
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * This field is built from a fresh Builder, so it holds every Builder default. It must be
     * declared after the Values and Stores enums, and it does not depend on them.
     */
    private static final TelephonyRouterOptions DEFAULT_INSTANCE = new TelephonyRouterOptions(Builder.newInstance());

    /**
     * Retrieves the default instance of the {@code TelephonyRouterOptions} class.
     *
     * @return the default instance, not null
     */
    public static TelephonyRouterOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores and builds a new {@code TelephonyRouterOptions} object from a {@link Store},
     * containing the options.
     *
     * @param store the restore point of the telephony router options, not null
     *
     * @return the restored telephony router options, not null
     *
     * @see Builder#restore(Store)
     */
    public static TelephonyRouterOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Creates a new {@code TelephonyRouterOptions} object from an {@code TelrtOptions} object.
     *
     * @param xzwoOptions the source telephony router options, not null
     *
     * @return a new {@code TelephonyRouterOptions} object from the given one, not null
     */
    public static TelephonyRouterOptions fromXzwo(final TelrtOptions xzwoOptions) {
        PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");

        // The single route list of the source is split into the two lists this class keeps apart.
        // toXzwo joins them again into one list.
        final TelephonyRouterRouteList routeList = TelephonyRouterRouteList.fromXzwo(xzwoOptions.getRoutes());

        return Builder.newInstance()
                .setFlags(xzwoOptions.getFlags())
                .setIdentifier(xzwoOptions.getIdentifier())
                .setSourceTelephonyStackNames(xzwoOptions.getSourceTelStackNames())
                .setEstablishmentRoutes(routeList.extractIsolatedEstablishRoutes())
                .setPathReplacementRoutes(routeList.extractIsolatedReplaceRoutes())
                .setProceeding(xzwoOptions.isProceeding())
                .setUnknownOptions(xzwoOptions.getUnknownOptions())
                .build();
    }

    private final PbFlagSet<TelrtFlag> flags;
    private final PbOptional<PbIdentifier> identifier;
    private final CsObjectRecordNameSet sourceTelephonyStackNames;
    private final TelephonyRouterRouteList establishmentRoutes;
    private final TelephonyRouterRouteList pathReplacementRoutes;
    private final boolean proceeding;
    private final PbStore unknownOptions;
    private int hash;

    /**
     * Only references are taken from the builder. Changing the builder later does not affect
     * objects it has already built.
     */
    private TelephonyRouterOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.flags = builder.flags;
        this.identifier = builder.identifier;
        this.sourceTelephonyStackNames = builder.sourceTelephonyStackNames;
        this.establishmentRoutes = builder.establishmentRoutes;
        this.pathReplacementRoutes = builder.pathReplacementRoutes;
        this.proceeding = builder.proceeding;
        this.unknownOptions = builder.unknownOptions;
    }

    /**
     * Retrieves the (event) flags.
     *
     * @return the (event) flags, not null
     */
    public PbFlagSet<TelrtFlag> getFlags() {
        return this.flags;
    }

    /**
     * Retrieves the identifier.
     *
     * @return the identifier, not null
     */
    public PbOptional<PbIdentifier> getIdentifier() {
        return this.identifier;
    }

    /**
     * Retrieves the source names of the object store records containing sources used by telephony stacks,
     * that are assumed for the fault diagnosis.
     *
     * @return the source names, not null
     *
     * @see #getFlags()
     */
    public CsObjectRecordNameSet getSourceTelephonyStackNames() {
        return this.sourceTelephonyStackNames;
    }

    /**
     * Retrieves the established routes.
     *
     * @return the established routes, not null
     */
    public TelephonyRouterRouteList getEstablishmentRoutes() {
        return this.establishmentRoutes;
    }

    /**
     * Retrieves the path replacement routes.
     *
     * @return the path replacement routes, not null
     */
    public TelephonyRouterRouteList getPathReplacementRoutes() {
        return this.pathReplacementRoutes;
    }

    /**
     * Checks whether all routes are to be established before accepting proceeding indications.
     *
     * @return {@code true} if all routes are established before accepting proceeding indications,
     *         otherwise {@code false}
     *
     * @see #getEstablishmentRoutes()
     */
    public boolean isProceeding() {
        return this.proceeding;
    }

    /**
     * Retrieves the options, that are not known by any specified tasks or by the ISDN router protocol.
     *
     * @return the unknown options, not null
     */
    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * Creates a new {@code Store} object containg the values of this object, and that, which are unknown.
     *
     * @return the built store object, not null
     *
     * @see #getUnknownOptions()
     * @see Builder#build()
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Default values are left out of the store: empty flags, absent identifier, empty name
        // set, empty route lists and a false proceeding flag. restore() rebuilds each missing key
        // with the Builder default, so store() followed by restore() gives back an equal object.
        if (!this.flags.isEmpty())
            storeBuilder.setValue(Values.FLAGS.getAddress(), this.flags);

        if (this.identifier.isPresent())
            storeBuilder.setValue(Values.IDENTIFIER.getAddress(), this.identifier.get());

        if (!this.sourceTelephonyStackNames.isEmpty())
            storeBuilder.setStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress(), this.sourceTelephonyStackNames.store());

        if (!this.establishmentRoutes.isEmpty())
            storeBuilder.setStore(Stores.ESTABLISHMENT_ROUTES.getAddress(), this.establishmentRoutes.store());

        if (!this.pathReplacementRoutes.isEmpty())
            storeBuilder.setStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress(), this.pathReplacementRoutes.store());

        if (this.proceeding)
            storeBuilder.setValueBool(Values.PROCEEDING.getAddress(), this.proceeding);

        // The unknown options are merged last, and the second argument is true. When an unknown
        // key clashes with a handled one, the merge decides which value wins, so setting unknown
        // options that hold handled addresses can change what store() writes.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    /**
     * Creates a new builder of tis class with the current values.
     *
     * @return the builder, not null
     *
     * @see Builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field. A result of 0 cannot be
        // told apart from "not yet computed", so it is recomputed on each call. Because all fields
        // are final, any number of threads racing here will still store the same value.
        int result = this.hash;

        if (result == 0) {
            final int prime = 31;

            result = 1;

            // Each field is folded in as result = 31 * result + h, starting from 1. For example,
            // with field hashes 2 and 3 and no other fields, this gives 31 * (31 * 1 + 2) + 3 =
            // 1026. Changing the order of these lines changes every hash value.
            result = prime * result + this.flags.hashCode();
            result = prime * result + this.identifier.hashCode();
            result = prime * result + this.sourceTelephonyStackNames.hashCode();
            result = prime * result + this.establishmentRoutes.hashCode();
            result = prime * result + this.pathReplacementRoutes.hashCode();
            // Booleans.hashCode gives 1231 for true and 1237 for false, as Boolean.hashCode does.
            result = prime * result + Booleans.hashCode(this.proceeding);
            result = prime * result + this.unknownOptions.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TelephonyRouterOptions))
            return false;

        final TelephonyRouterOptions other = (TelephonyRouterOptions) obj;

        // The cached hashes are compared only when both sides have already computed one, because 0
        // means "not yet computed". Different hashes prove the objects are unequal; equal hashes
        // still need the field-by-field check below.
        if (this.hash != 0 && other.hash != 0)
            if (this.hash != other.hash)
                return false;

        if (!this.flags.equals(other.flags))
            return false;

        if (!this.identifier.equals(other.identifier))
            return false;

        if (!this.sourceTelephonyStackNames.equals(other.sourceTelephonyStackNames))
            return false;

        if (!this.establishmentRoutes.equals(other.establishmentRoutes))
            return false;

        if (!this.pathReplacementRoutes.equals(other.pathReplacementRoutes))
            return false;

        if (this.proceeding != other.proceeding)
            return false;

        if (!this.unknownOptions.equals(other.unknownOptions))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The text comes from store(), so default values do not appear in it, and two equal
        // objects print the same text.
        return store().toString();
    }

    /**
     * Converts this {@code TelephonyRouterOptions} object to an {@code TelrtOptions} object.
     *
     * @return a new {@code TelrtOptions} object from this one, not null
     */
    @GwtIncompatible
    public TelrtOptions toXzwo() {
        // Both route lists are joined into one TelrtRouteList, with establishment routes first and
        // path replacement routes after them. fromXzwo splits them again with
        // extractIsolatedEstablishRoutes and extractIsolatedReplaceRoutes.
        final TelrtRouteList.Builder routesBuilder = this.establishmentRoutes.toXzwo().newBuilder();
        routesBuilder.addAll(this.pathReplacementRoutes.toXzwo());

        return TelrtOptions.Builder.newInstance()
                .setFlags(this.flags)
                .setIdentifier(this.identifier.isPresent() ? this.identifier : PbOptional.of(PbIdentifier.newRandomInstance()))
                .setSourceTelStackNames(this.sourceTelephonyStackNames)
                .setRoutes(routesBuilder.build())
                .setProceeding(this.proceeding)
                .setUnknownOptions(this.unknownOptions)
                .build();
    }

    /**
     * A builder for {@link TelephonyRouterOptions} objects.
     */
    public static final class Builder {
        /**
         * Creates a new {@code Builder} object with all default values.
         *
         * @return a new {@code Builder} object with all default values, not null
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@code Builder} object and adds the values of an existing {@code TelephonyRouterOptions} object's ones.
         *
         * @param source the source telephony router options object, not null
         *
         * @return a new {@code Builder} object and adds the values of an existing {@code TelephonyRouterOptions} object, not null
         */
        public static Builder copyOf(final TelephonyRouterOptions source) {
            return new Builder(source);
        }

        /**
         * Builds and restores a new {@code Builder} object from a {@link Store},
         * containing the settings.
         *
         * <p>
         *   The unknown options will be stored as is, except the ones, handled by the builder.
         * </p>
         *
         * @param store the restore point of the telephony router options, not null
         *
         * @return a new {@code Builder} object from the given restore point, not null
         *
         * @see TelephonyRouterOptions#restore(Store)
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            // The copy starts from the whole input store and is then cut down, so keys that are
            // not known survive restore() unchanged.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for (final PbStoreField field : Values.values())
                unknownOptionsBuilder.delValue(field.getAddress());

            for (final PbStoreField field : Stores.values())
                unknownOptionsBuilder.delStore(field.getAddress());

            // A missing or unparsable value gives an empty Optional, and the builder then keeps
            // its empty default flag set.
            final PbOptional<PbFlagSet<TelrtFlag>> flags =
                    PbFlagSet.parseOptional(store.getValue(Values.FLAGS.getAddress()),
                                            TelrtFlag.values(),
                                            TelrtFlag.class);
            if (flags.isPresent())
                builder.setFlags(flags.get());

            // If the value is missing or cannot be parsed, the identifier stays absent.
            final PbOptional<PbIdentifier> identifier = PbIdentifier.fromString(store.getValue(Values.IDENTIFIER.getAddress()));
            if (identifier.isPresent())
                builder.setIdentifier(identifier);

            final PbOptional<PbStore> sourceTelephonyStackNamesStore = store.getStore(Stores.SOURCE_TELEPHONY_STACK_NAMES.getAddress());
            if (sourceTelephonyStackNamesStore.isPresent())
                builder.setSourceTelephonyStackNames(CsObjectRecordNameSet.restore(sourceTelephonyStackNamesStore.get()));

            final PbOptional<PbStore> establishmentRoutesStore = store.getStore(Stores.ESTABLISHMENT_ROUTES.getAddress());
            if (establishmentRoutesStore.isPresent())
                builder.setEstablishmentRoutes(TelephonyRouterRouteList.restore(establishmentRoutesStore.get()));

            final PbOptional<PbStore> pathReplacementRoutesStore = store.getStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress());
            if (pathReplacementRoutesStore.isPresent())
                builder.setPathReplacementRoutes(TelephonyRouterRouteList.restore(pathReplacementRoutesStore.get()));

            // A stored false and a missing key both end in false, because store() writes the flag
            // only when it is true.
            final PbOptional<Boolean> proceeding = store.getValueBool(Values.PROCEEDING.getAddress());
            if (proceeding.isPresent())
                builder.setProceeding(proceeding.get());

            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        private PbFlagSet<TelrtFlag> flags;
        private PbOptional<PbIdentifier> identifier;
        private CsObjectRecordNameSet sourceTelephonyStackNames;
        private TelephonyRouterRouteList establishmentRoutes;
        private TelephonyRouterRouteList pathReplacementRoutes;
        private boolean proceeding;
        private PbStore unknownOptions;

        /**
         * These are the defaults. store() leaves out exactly these values, and restore() falls
         * back to them.
         */
        private Builder() {
            this.flags = PbFlagSet.getEmptyInstance();
            this.identifier = PbOptional.empty();
            this.sourceTelephonyStackNames = CsObjectRecordNameSet.getEmptyInstance();
            this.establishmentRoutes = TelephonyRouterRouteList.getEmptyInstance();
            this.pathReplacementRoutes = TelephonyRouterRouteList.getEmptyInstance();
            this.proceeding = false;
            this.unknownOptions = PbStore.getEmptyInstance();
        }

        /**
         * Every field is copied as a reference, so the builder starts equal to the source. Setting
         * a value later replaces the reference only in the builder and leaves the source object
         * unchanged.
         */
        private Builder(final TelephonyRouterOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.flags = source.flags;
            this.identifier = source.identifier;
            this.sourceTelephonyStackNames = source.sourceTelephonyStackNames;
            this.establishmentRoutes = source.establishmentRoutes;
            this.pathReplacementRoutes = source.pathReplacementRoutes;
            this.proceeding = source.proceeding;
            this.unknownOptions = source.unknownOptions;
        }

        /**
         * Retrieves the (event) flags.
         *
         * @return the (event) flags, not null
         *
         * @see #setFlags(PbFlagSet)
         */
        public PbFlagSet<TelrtFlag> getFlags() {
            return this.flags;
        }

        /**
         * Sets the (event) flags.
         *
         * @param flags the new (event) flags, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getFlags()
         */
        public Builder setFlags(final PbFlagSet<TelrtFlag> flags) {
            PbArguments.checkNotNull(flags, "flags");

            this.flags = flags;
            return this;
        }

        /**
         * Sets the (event) flags.
         *
         * @param flags the new (event) flags, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see PbFlagSet#of(Iterable)
         * @see #setFlags(PbFlagSet)
         */
        public Builder setFlags(final Iterable<TelrtFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * Sets the (event) flags.
         *
         * @param flag the first (event) flag, not null
         * @param otherFlags the other (event) flags, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see PbFlagSet#of(Object, Object...)
         * @see #setFlags(PbFlagSet)
         */
        public Builder setFlags(final TelrtFlag flag, final TelrtFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag, otherFlags));
        }

        /**
         * Retrieves the identifier.
         *
         * @return the identifier, not null
         *
         * @see #setIdentifier(Optional)
         */
        public PbOptional<PbIdentifier> getIdentifier() {
            return this.identifier;
        }

        /**
         * Sets the identifier.
         *
         * @param identifier the new identifier, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getIdentifier()
         */
        public Builder setIdentifier(final PbOptional<PbIdentifier> identifier) {
            PbArguments.checkNotNull(identifier, "identifier");

            this.identifier = identifier;
            return this;
        }

        /**
         * Sets the identifier.
         *
         * @param identifier the new identifier, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see Optional#of(Object)
         * @see #setIdentifier(Optional)
         */
        public Builder setIdentifier(final PbIdentifier identifier) {
            // A null identifier is handed to Optional.of, so any null handling is done there and
            // not by the check in setIdentifier(Optional).
            return setIdentifier(PbOptional.of(identifier));
        }

        /**
         * Sets the identifier.
         *
         * @param identifier the new identifier, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see PbIdentifier#newInstance(String)
         * @see #setIdentifier(PbIdentifier)
         */
        public Builder setIdentifier(final String identifier) {
            return setIdentifier(PbIdentifier.newInstance(identifier));
        }

        /**
         * Retrieves the source names of the object store records containing sources used by telephony stacks,
         * that are assumed for the fault diagnosis.
         *
         * @return the source names, not null
         *
         * @see #getFlags()
         * @see #setSourceTelephonyStackNames(CsObjectRecordNameSet)
         */
        public CsObjectRecordNameSet getSourceTelephonyStackNames() {
            return this.sourceTelephonyStackNames;
        }

        /**
         * Sets the source names of the object store records containing sources used by telephony stacks,
         * that are assumed for the fault diagnosis.
         *
         * @param sourceTelephonyStackNames the new source names, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getSourceTelephonyStackNames()
         */
        public Builder setSourceTelephonyStackNames(final CsObjectRecordNameSet sourceTelephonyStackNames) {
            PbArguments.checkNotNull(sourceTelephonyStackNames, "sourceTelephonyStackNames");

            this.sourceTelephonyStackNames = sourceTelephonyStackNames;
            return this;
        }

        /**
         * Retrieves the established routes.
         *
         * @return the established routes, not null
         *
         * @see #setEstablishmentRoutes(TelephonyRouterRouteList)
         */
        public TelephonyRouterRouteList getEstablishmentRoutes() {
            return this.establishmentRoutes;
        }

        /**
         * Sets the established routes.
         *
         * @param establishmentRoutes the new established routes, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getEstablishmentRoutes()
         */
        public Builder setEstablishmentRoutes(final TelephonyRouterRouteList establishmentRoutes) {
            PbArguments.checkNotNull(establishmentRoutes, "establishmentRoutes");

            this.establishmentRoutes = establishmentRoutes;
            return this;
        }

        /**
         * Retrieves the path replacement routes.
         *
         * @return the path replacement routes, not null
         *
         * @see #setPathReplacementRoutes(TelephonyRouterRouteList)
         */
        public TelephonyRouterRouteList getPathReplacementRoutes() {
            return this.pathReplacementRoutes;
        }

        /**
         * Sets the path replacement routes.
         *
         * @param pathReplacementRoutes the new path replacement routes, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getPathReplacementRoutes()
         */
        public Builder setPathReplacementRoutes(final TelephonyRouterRouteList pathReplacementRoutes) {
            PbArguments.checkNotNull(pathReplacementRoutes, "pathReplacementRoutes");

            this.pathReplacementRoutes = pathReplacementRoutes;
            return this;
        }

        /**
         * Checks whether all routes are to be established before accepting proceeding indications.
         *
         * @return {@code true} if all routes are established before accepting proceeding indications,
         *         otherwise {@code false}
         *
         * @see #getEstablishmentRoutes()
         * @see #setProceeding(boolean)
         */
        public boolean isProceeding() {
            return this.proceeding;
        }

        /**
         * Sets whether all routes are to be established before accepting proceeding indications.
         *
         * @param proceeding {@code true} to establish all routes before accepting proceeding indications,
         *                   otherwise {@code false}
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getEstablishmentRoutes()
         * @see #isProceeding()
         */
        public Builder setProceeding(final boolean proceeding) {
            this.proceeding = proceeding;
            return this;
        }

        /**
         * Retrieves the options, that are not known by any specified tasks or by the ISDN router protocol.
         *
         * @return the unknown options, not null
         *
         * @see #setUnknownOptions(Store)
         */
        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Sets the options, that are not known by any specified tasks or by the ISDN router protocol.
         *
         * @param unknownOptions the new unknown options, not null
         *
         * @return a reference to this object for method chaining, not null
         *
         * @see #getUnknownOptions()
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");

            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * Creates a new {@link TelephonyRouterOptions} object with the set values.
         *
         * @return the built object, not null
         */
        public TelephonyRouterOptions build() {
            return new TelephonyRouterOptions(this);
        }

        /**
         * Creates a new {@code Store} object containg the set values.
         *
         * @return the built store object, not null
         *
         * @see #build()
         * @see TelephonyRouterOptions#store()
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a new options object, so equal builders hash the same as the
            // options they build. The cost is one allocation per call, and the hash is not cached.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            final Builder other = (Builder) obj;

            // Builders are equal when the objects they build are equal. The result follows the
            // current state of both builders, so it can change after any setter call.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // A new object is built on each call, and the text is its stored form.
            return build().toString();
        }
    }
}

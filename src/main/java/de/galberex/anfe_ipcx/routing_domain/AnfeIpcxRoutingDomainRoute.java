/*
 * Immutable record of ten optional route settings that converts to and from a PbStore. Callers
 * build instances through the nested Builder, either from scratch, as a copy of an existing route
 * via newBuilder, or from a store via restore. store writes only the present fields, and restore
 * reads back only the keys it finds, so absent settings stay empty in both directions. Scalar
 * settings go under the addresses in Values, and nested filter, establishment and path-replacement
 * objects go under the addresses in Stores as child stores. hashCode is computed lazily and
 * cached, and equals uses the cached values to reject unequal pairs early.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Every field is a final PbOptional, and no method changes one after construction, so a changed
 * route is made by copying it into a Builder and building again.
 */
public class AnfeIpcxRoutingDomainRoute implements PbToStoreConvertible {
    /**
     * Built from a fresh Builder, so every one of the ten fields is PbOptional.empty() and store
     * on it yields a store with no entries.
     */
    private static final AnfeIpcxRoutingDomainRoute DEFAULT_INSTANCE = new AnfeIpcxRoutingDomainRoute(Builder.newInstance());

    public static AnfeIpcxRoutingDomainRoute getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build. A store with none of the known keys gives a
     * route equal to the default instance.
     */
    public static AnfeIpcxRoutingDomainRoute restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The constructor is public but only reads the builder's fields, so later changes to that
     * builder do not affect this route.
     */
    public AnfeIpcxRoutingDomainRoute(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.id = builder.id;
        this.displayName = builder.displayName;
        this.enabled = builder.enabled;
        this.trMark = builder.trMark;
        this.filters = builder.filters;
        this.establishment = builder.establishment;
        this.pathReplacement = builder.pathReplacement;
        this.useRouteSupervision = builder.useRouteSupervision;
        this.useUnconditionalRouting = builder.useUnconditionalRouting;
        this.supervisionId = builder.supervisionId;
    }

    /**
     * Addresses of the settings that are stored as plain string or boolean values. Each address
     * string is the same as the field name, so renaming an entry's string changes the stored
     * format and old stores would no longer restore that field.
     */
    private enum Values implements PbStoreField {
        ID("id"),
        DISPLAY_NAME("displayName"),
        ENABLED("enabled"),
        TR_MARK("trMark"),
        USE_ROUTE_SUPERVISION("useRouteSupervision"),
        USE_UNCONDITIONAL_ROUTING("useUnconditionalRouting"),
        SUPERVISION_ID("supervisionId");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of the settings that are written as nested child stores rather than as single
     * values. restore reads them with getStore, so they must not share an address with any entry
     * in Values.
     */
    private enum Stores implements PbStoreField {
        FILTERS("filters"),
        ESTABLISHMENT("establishment"),
        PATH_REPLACEMENT("pathReplacement");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private final PbOptional<PbIdentifier> id;
    private final PbOptional<String> displayName;
    private final PbOptional<Boolean> enabled;
    private final PbOptional<Boolean> trMark;
    private final PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters;
    private final PbOptional<AnfeIpcxRoutingDomainRouteEstablish> establishment;
    private final PbOptional<AnfeIpcxRoutingDomainRoutePathReplacement> pathReplacement;
    private final PbOptional<Boolean> useRouteSupervision;
    private final PbOptional<Boolean> useUnconditionalRouting;
    private final PbOptional<CsObjectRecordName> supervisionId;

    /**
     * Lazily computed hash code, where 0 means not yet computed. If the real hash happens to be 0,
     * hashCode recomputes it on every call.
     */
    private int hash;

    public PbOptional<PbIdentifier> getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<Boolean> getEnabled() {
        return enabled;
    }

    public PbOptional<Boolean> getTrMark() {
        return trMark;
    }

    public PbOptional<AnfeIpcxRoutingDomainRouteFilterList> getFilters() {
        return filters;
    }

    public PbOptional<AnfeIpcxRoutingDomainRouteEstablish> getEstablishment() {
        return establishment;
    }

    public PbOptional<AnfeIpcxRoutingDomainRoutePathReplacement> getPathReplacement() {
        return pathReplacement;
    }

    public PbOptional<Boolean> getUseRouteSupervision() {
        return useRouteSupervision;
    }

    public PbOptional<Boolean> getUseUnconditionalRouting() {
        return useUnconditionalRouting;
    }

    public PbOptional<CsObjectRecordName> getSupervisionId() {
        return supervisionId;
    }

    /**
     * Builds a store holding one entry for each present field, in the order fields are declared.
     * Identifiers are written with toString, booleans with setValueBool, and nested objects as
     * child stores. Only the filter list receives the options argument; establishment and path
     * replacement are stored with their no-argument store method.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each field is guarded by isPresent, so an empty field leaves no key at all rather than
        // writing an empty value. restore depends on this, because a missing key is what leaves a
        // field empty.
        if (id.isPresent()) {
            // The identifier is written as its string form and parsed back with
            // PbIdentifier.fromString in restore, so the two must stay matched.
            storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
        }

        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }

        if (enabled.isPresent()) {
            storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.get());
        }

        if (trMark.isPresent()) {
            storeBuilder.setValueBool(Values.TR_MARK.getAddress(), trMark.get());
        }

        if (filters.isPresent()) {
            // The nested filter list becomes a child store under the filters address and is
            // restored with AnfeIpcxRoutingDomainRouteFilterList.restore.
            storeBuilder.setStore(Stores.FILTERS.getAddress(), filters.get().store(options));
        }

        if (establishment.isPresent()) {
            storeBuilder.setStore(Stores.ESTABLISHMENT.getAddress(), establishment.get().store());
        }

        if (pathReplacement.isPresent()) {
            storeBuilder.setStore(Stores.PATH_REPLACEMENT.getAddress(), pathReplacement.get().store());
        }

        if (useRouteSupervision.isPresent()) {
            storeBuilder.setValueBool(Values.USE_ROUTE_SUPERVISION.getAddress(), useRouteSupervision.get());
        }

        if (useUnconditionalRouting.isPresent()) {
            storeBuilder.setValueBool(Values.USE_UNCONDITIONAL_ROUTING.getAddress(), useUnconditionalRouting.get());
        }

        if (supervisionId.isPresent()) {
            // Written as a string and read back through CsObjectRecordName.fromString, in the same
            // way as id.
            storeBuilder.setValue(Values.SUPERVISION_ID.getAddress(), supervisionId.get().toString());
        }

        return storeBuilder.build();
    }

    /**
     * Mutable holder for the same ten fields as the route. Each field starts empty and can be set
     * as a plain value or as a PbOptional. Every setter returns the builder so calls can be
     * chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Copies the source's PbOptional references as they are, so the result builds a route
         * equal to the source until a setter replaces a field.
         */
        public static Builder copyOf(AnfeIpcxRoutingDomainRoute source) {
            return new Builder(source);
        }

        /**
         * Reads each known address from the store and sets the matching builder field only when a
         * value is present. Any field whose key is absent keeps its empty default. Nested objects
         * are rebuilt through their own restore methods. Unknown keys in the store are ignored.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();
            // store.getValue returns a PbOptional string, and PbIdentifier.fromString turns it
            // into a PbOptional identifier. The id is set only when that result is present.
            PbOptional<PbIdentifier> id = PbIdentifier.fromString(store.getValue(Values.ID.getAddress()));

            if (id.isPresent()) {
                builder.setId(id.get());
            }

            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());

            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }

            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());

            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }

            PbOptional<Boolean> trMark = store.getValueBool(Values.TR_MARK.getAddress());

            if (trMark.isPresent()) {
                builder.setTrMark(trMark.get());
            }

            // Child stores are read with getStore, the counterpart of setStore in store. A present
            // child store is handed to the nested type's restore method before it is set on the
            // builder.
            PbOptional<PbStore> filtersStore = store.getStore(Stores.FILTERS.getAddress());

            if (filtersStore.isPresent()) {
                builder.setFilters(AnfeIpcxRoutingDomainRouteFilterList.restore(filtersStore.get()));
            }

            PbOptional<PbStore> establishmentStore = store.getStore(Stores.ESTABLISHMENT.getAddress());

            if (establishmentStore.isPresent()) {
                builder.setEstablishment(AnfeIpcxRoutingDomainRouteEstablish.restore(establishmentStore.get()));
            }

            PbOptional<PbStore> pathReplacementStore = store.getStore(Stores.PATH_REPLACEMENT.getAddress());

            if (pathReplacementStore.isPresent()) {
                builder.setPathReplacement(AnfeIpcxRoutingDomainRoutePathReplacement.restore(pathReplacementStore.get()));
            }

            PbOptional<Boolean> useRouteSupervision = store.getValueBool(Values.USE_ROUTE_SUPERVISION.getAddress());

            if (useRouteSupervision.isPresent()) {
                builder.setUseRouteSupervision(useRouteSupervision.get());
            }

            PbOptional<Boolean> useUnconditionalRouting = store.getValueBool(Values.USE_UNCONDITIONAL_ROUTING.getAddress());

            if (useUnconditionalRouting.isPresent()) {
                // The PbOptional itself is passed here, which selects the overload taking a
                // PbOptional. After the isPresent check it carries the same value that get would
                // return.
                builder.setUseUnconditionalRouting(useUnconditionalRouting);
            }

            // Same pattern as id: the raw string is parsed by CsObjectRecordName.fromString, and
            // the field is set only if the parse result is present.
            PbOptional<CsObjectRecordName> supervisionId = CsObjectRecordName.fromString(store.getValue(Values.SUPERVISION_ID.getAddress()));

            if (supervisionId.isPresent()) {
                builder.setSupervisionId(supervisionId.get());
            }

            return builder;
        }

        /**
         * Every field starts as PbOptional.empty(), so a new builder builds a route equal to
         * getDefaultInstance.
         */
        private PbOptional<PbIdentifier> id = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<Boolean> enabled = PbOptional.empty();
        private PbOptional<Boolean> trMark = PbOptional.empty();
        private PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters = PbOptional.empty();
        private PbOptional<AnfeIpcxRoutingDomainRouteEstablish> establishment = PbOptional.empty();
        private PbOptional<AnfeIpcxRoutingDomainRoutePathReplacement> pathReplacement = PbOptional.empty();
        private PbOptional<Boolean> useRouteSupervision = PbOptional.empty();
        private PbOptional<Boolean> useUnconditionalRouting = PbOptional.empty();
        private PbOptional<CsObjectRecordName> supervisionId = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies each field reference from the source route. It is private, so copyOf and
         * newBuilder are the only ways in.
         */
        private Builder(AnfeIpcxRoutingDomainRoute source) {
            PbArguments.checkNotNull(source, "source");

            this.id = source.id;
            this.displayName = source.displayName;
            this.enabled = source.enabled;
            this.trMark = source.trMark;
            this.filters = source.filters;
            this.establishment = source.establishment;
            this.pathReplacement = source.pathReplacement;
            this.useRouteSupervision = source.useRouteSupervision;
            this.useUnconditionalRouting = source.useUnconditionalRouting;
            this.supervisionId = source.supervisionId;
        }

        public PbOptional<PbIdentifier> getId() {
            return id;
        }

        /**
         * The PbOptional overload rejects a null optional through PbArguments.checkNotNull.
         * Passing PbOptional.empty() clears a field that was set before. The same applies to every
         * other PbOptional setter below.
         */
        public Builder setId(PbOptional<PbIdentifier> id) {
            PbArguments.checkNotNull(id, "id");

            this.id = id;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and delegates to the
         * PbOptional setter, so both paths share its null check. The other plain-value setters
         * follow the same pattern.
         */
        public Builder setId(PbIdentifier id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<Boolean> getEnabled() {
            return enabled;
        }

        public Builder setEnabled(PbOptional<Boolean> enabled) {
            PbArguments.checkNotNull(enabled, "enabled");

            this.enabled = enabled;
            return this;
        }

        public Builder setEnabled(Boolean enabled) {
            return setEnabled(PbOptional.of(enabled));
        }

        public PbOptional<Boolean> getTrMark() {
            return trMark;
        }

        public Builder setTrMark(PbOptional<Boolean> trMark) {
            PbArguments.checkNotNull(trMark, "trMark");

            this.trMark = trMark;
            return this;
        }

        public Builder setTrMark(Boolean trMark) {
            return setTrMark(PbOptional.of(trMark));
        }

        public PbOptional<AnfeIpcxRoutingDomainRouteFilterList> getFilters() {
            return filters;
        }

        public Builder setFilters(PbOptional<AnfeIpcxRoutingDomainRouteFilterList> filters) {
            PbArguments.checkNotNull(filters, "filters");

            this.filters = filters;
            return this;
        }

        public Builder setFilters(AnfeIpcxRoutingDomainRouteFilterList filters) {
            return setFilters(PbOptional.of(filters));
        }

        public PbOptional<AnfeIpcxRoutingDomainRouteEstablish> getEstablishment() {
            return establishment;
        }

        public Builder setEstablishment(PbOptional<AnfeIpcxRoutingDomainRouteEstablish> establishment) {
            PbArguments.checkNotNull(establishment, "establishment");

            this.establishment = establishment;
            return this;
        }

        public Builder setEstablishment(AnfeIpcxRoutingDomainRouteEstablish establishment) {
            return setEstablishment(PbOptional.of(establishment));
        }

        public PbOptional<AnfeIpcxRoutingDomainRoutePathReplacement> getPathReplacement() {
            return pathReplacement;
        }

        public Builder setPathReplacement(PbOptional<AnfeIpcxRoutingDomainRoutePathReplacement> pathReplacement) {
            PbArguments.checkNotNull(pathReplacement, "pathReplacement");

            this.pathReplacement = pathReplacement;
            return this;
        }

        public Builder setPathReplacement(AnfeIpcxRoutingDomainRoutePathReplacement pathReplacement) {
            return setPathReplacement(PbOptional.of(pathReplacement));
        }

        public PbOptional<Boolean> getUseRouteSupervision() {
            return useRouteSupervision;
        }

        public Builder setUseRouteSupervision(PbOptional<Boolean> useRouteSupervision) {
            PbArguments.checkNotNull(useRouteSupervision, "useRouteSupervision");

            this.useRouteSupervision = useRouteSupervision;
            return this;
        }

        public Builder setUseRouteSupervision(Boolean useRouteSupervision) {
            return setUseRouteSupervision(PbOptional.of(useRouteSupervision));
        }

        public PbOptional<Boolean> getUseUnconditionalRouting() {
            return useUnconditionalRouting;
        }

        public Builder setUseUnconditionalRouting(PbOptional<Boolean> useUnconditionalRouting) {
            PbArguments.checkNotNull(useUnconditionalRouting, "useUnconditionalRouting");

            this.useUnconditionalRouting = useUnconditionalRouting;
            return this;
        }

        public Builder setUseUnconditionalRouting(Boolean useUnconditionalRouting) {
            return setUseUnconditionalRouting(PbOptional.of(useUnconditionalRouting));
        }

        public PbOptional<CsObjectRecordName> getSupervisionId() {
            return supervisionId;
        }

        public Builder setSupervisionId(PbOptional<CsObjectRecordName> supervisionId) {
            PbArguments.checkNotNull(supervisionId, "supervisionId");

            this.supervisionId = supervisionId;
            return this;
        }

        public Builder setSupervisionId(CsObjectRecordName supervisionId) {
            return setSupervisionId(PbOptional.of(supervisionId));
        }

        /**
         * Creates a new route from the current field values. The builder stays usable afterwards,
         * and later setter calls do not affect routes already built.
         */
        public AnfeIpcxRoutingDomainRoute build() {
            return new AnfeIpcxRoutingDomainRoute(this);
        }

        /**
         * Builds a route and stores it, so the builder's stored form is the same as that of the
         * route it would build.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a fresh route on each call and uses its hash, so two builders holding equal
         * fields hash the same as the routes they build. The cost is one allocation per call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the routes they currently build are equal. Comparing a
         * builder with a route returns false, because obj must be a Builder.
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

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Starts a builder that holds this route's current fields, as a base for making a changed
     * copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Combines the ten field hashes in the order they are declared using the multiplier 31. With
     * field hashes h1 to h10 the result is 31^10 + 31^9·h1 + … + h10, wrapping on int overflow.
     * The equals method must compare the same fields for the two to stay consistent.
     */
    @Override
    public int hashCode() {
        int result = hash;

        // A stored value of 0 means the hash has not been computed yet, so the first call computes
        // it and stores it in hash, and later calls return the cached value.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + enabled.hashCode();
            result = prime * result + trMark.hashCode();
            result = prime * result + filters.hashCode();
            result = prime * result + establishment.hashCode();
            result = prime * result + pathReplacement.hashCode();
            result = prime * result + useRouteSupervision.hashCode();
            result = prime * result + useUnconditionalRouting.hashCode();
            result = prime * result + supervisionId.hashCode();

            // Caches the result in the instance. Because the fields never change, the cached value
            // stays valid for the life of the object.
            this.hash = result;
        }

        return result;
    }

    /**
     * Compares all ten fields with PbOptional.equals, in the same order as hashCode. Any other
     * type, a subclass excepted, is unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnfeIpcxRoutingDomainRoute)) {
            return false;
        }

        AnfeIpcxRoutingDomainRoute other = (AnfeIpcxRoutingDomainRoute) obj;

        // Shortcut that applies only when both sides have already cached their hash. Different
        // hashes prove the routes are unequal, so the field comparisons are skipped. If either
        // hash is still 0, the code goes on to compare every field.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }

        if (!id.equals(other.id)) {
            return false;
        }

        if (!displayName.equals(other.displayName)) {
            return false;
        }

        if (!enabled.equals(other.enabled)) {
            return false;
        }

        if (!trMark.equals(other.trMark)) {
            return false;
        }

        if (!filters.equals(other.filters)) {
            return false;
        }

        if (!establishment.equals(other.establishment)) {
            return false;
        }

        if (!pathReplacement.equals(other.pathReplacement)) {
            return false;
        }

        if (!useRouteSupervision.equals(other.useRouteSupervision)) {
            return false;
        }

        if (!useUnconditionalRouting.equals(other.useUnconditionalRouting)) {
            return false;
        }

        if (!supervisionId.equals(other.supervisionId)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the string form of the store built with PbStoreOptions.TO_STRING_INSTANCE, so the
     * text lists only the present fields under their store addresses.
     */
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}

/*
 * Models one routing domain as five independently optional fields (an id, a display name, a set of
 * source node ids and two route lists) and converts it to and from a PbStore tree. Instances come
 * from the nested Builder: Builder.restore reads a store into a builder, build turns it into an
 * instance, and newBuilder copies an instance back into a builder for edits. The private Values
 * and Stores enums fix the address of each field, and both store and Builder.restore use them, so
 * the writer and reader share one address per field. An absent optional writes nothing to the
 * store, and a missing address restores as empty.
 */
package de.galberex.anfe_ipcx.routing_domain;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxRoutingDomain implements PbToStoreConvertible {
    /**
     * Built from a fresh Builder, so every field is empty and store writes an empty store;
     * getDefaultInstance hands out this one object to each caller.
     */
    private static final AnfeIpcxRoutingDomain DEFAULT_INSTANCE = new AnfeIpcxRoutingDomain(AnfeIpcxRoutingDomain.Builder.newInstance());

    public static AnfeIpcxRoutingDomain getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore followed by build; fields absent from the store come back as
     * empty optionals.
     */
    public static AnfeIpcxRoutingDomain restore(PbStore store) {
        return AnfeIpcxRoutingDomain.Builder.restore(store).build();
    }

    /**
     * Takes the builder's current optionals as they are; later setter calls on the same builder
     * replace the builder's own fields, not this instance's, because these fields are final.
     */
    public AnfeIpcxRoutingDomain(AnfeIpcxRoutingDomain.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.sourceNodeIds = builder.sourceNodeIds;
        this.routes = builder.routes;
        this.pathReplacementRoutes = builder.pathReplacementRoutes;
    }

    /**
     * The builder starts each field as PbOptional.empty() and its optional-taking setters pass the
     * argument to PbArguments.checkNotNull, so these hold an empty or present optional rather than
     * null.
     */
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<String> displayName;
    private final PbOptional<CsObjectRecordNameSet> sourceNodeIds;
    private final PbOptional<AnfeIpcxRoutingDomainRouteList> routes;
    private final PbOptional<AnfeIpcxRoutingDomainRouteList> pathReplacementRoutes;

    public PbOptional<CsObjectRecordName> getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<CsObjectRecordNameSet> getSourceNodeIds() {
        return sourceNodeIds;
    }

    public PbOptional<AnfeIpcxRoutingDomainRouteList> getRoutes() {
        return routes;
    }

    public PbOptional<AnfeIpcxRoutingDomainRouteList> getPathReplacementRoutes() {
        return pathReplacementRoutes;
    }

    /**
     * Writes only present fields: id and displayName as string values under their Values
     * addresses, the other three as nested stores under their Stores addresses. options are handed
     * on to both route lists but not to the source node set, whose store() takes no options.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        // The id goes out through toString and comes back through CsObjectRecordName.fromString in
        // Builder.restore, so those two must stay inverse for a round trip to keep the id.
        if (this.id.isPresent()) {
            builder.setValue(Values.ID.getAddress(), this.id.get().toString());
        }
        if (this.displayName.isPresent()) {
            builder.setValue(Values.DISPLAY_NAME.getAddress(), this.displayName.get());
        }
        if (this.sourceNodeIds.isPresent()) {
            builder.setStore(Stores.SOURCE_NODE_IDS.getAddress(), this.sourceNodeIds.get().store());
        }
        if (this.routes.isPresent()) {
            builder.setStore(Stores.ROUTES.getAddress(), this.routes.get().store(options));
        }
        if (this.pathReplacementRoutes.isPresent()) {
            builder.setStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress(), this.pathReplacementRoutes.get().store(options));
        }

        return builder.build();
    }

    /**
     * Returns a builder preloaded with this instance's five optionals; changing the builder leaves
     * this instance untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means not yet computed, so an instance whose fields really combine to
     * 0 recomputes on every call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int hashCode = this.hash;
        if (hashCode == 0) {
            final int prime = 31;
            hashCode = 1;
            // Multiplier-31 combination in field order; if each field hashed to 0, the running
            // value would be 31, 961, 29791, 923521 and finally 28629151.
            hashCode = prime * hashCode + this.id.hashCode();
            hashCode = prime * hashCode + this.displayName.hashCode();
            hashCode = prime * hashCode + this.sourceNodeIds.hashCode();
            hashCode = prime * hashCode + this.routes.hashCode();
            hashCode = prime * hashCode + this.pathReplacementRoutes.hashCode();
            this.hash = hashCode;
        }
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxRoutingDomain)) {
            return false;
        }
        AnfeIpcxRoutingDomain other = (AnfeIpcxRoutingDomain) obj;
        // A mismatch proves inequality only when both hashes are already cached, since equal
        // instances yield equal hashes; if either side is uncached the check falls through to the
        // field-by-field comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.id.equals(other.id)) {
            return false;
        }
        if (!this.displayName.equals(other.displayName)) {
            return false;
        }
        if (!this.sourceNodeIds.equals(other.sourceNodeIds)) {
            return false;
        }
        if (!this.routes.equals(other.routes)) {
            return false;
        }
        if (!this.pathReplacementRoutes.equals(other.pathReplacementRoutes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the same tree that store builds, using the options constant meant for string
        // output.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart used to create, restore and edit instances; each setter returns the
     * builder so calls can be chained.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxRoutingDomain domain) {
            return new Builder(domain);
        }

        /**
         * Reads each address on its own, so a store holding only some fields yields a builder with
         * just those set and the rest empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            // If fromString yields an empty optional, the id stays unset and the restore goes on
            // with the other fields.
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            PbOptional<PbStore> sourceNodeIds = store.getStore(Stores.SOURCE_NODE_IDS.getAddress());
            if (sourceNodeIds.isPresent()) {
                builder.setSourceNodeIds(CsObjectRecordNameSet.restore(sourceNodeIds.get()));
            }
            PbOptional<PbStore> routes = store.getStore(Stores.ROUTES.getAddress());
            if (routes.isPresent()) {
                builder.setRoutes(AnfeIpcxRoutingDomainRouteList.restore(routes.get()));
            }
            PbOptional<PbStore> pathReplacementRoutes = store.getStore(Stores.PATH_REPLACEMENT_ROUTES.getAddress());
            if (pathReplacementRoutes.isPresent()) {
                builder.setPathReplacementRoutes(AnfeIpcxRoutingDomainRouteList.restore(pathReplacementRoutes.get()));
            }

            return builder;
        }

        private PbOptional<CsObjectRecordName> id = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<CsObjectRecordNameSet> sourceNodeIds = PbOptional.empty();
        private PbOptional<AnfeIpcxRoutingDomainRouteList> routes = PbOptional.empty();
        private PbOptional<AnfeIpcxRoutingDomainRouteList> pathReplacementRoutes = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies the five optionals of an existing instance; used by copyOf and therefore by
         * newBuilder.
         */
        private Builder(AnfeIpcxRoutingDomain domain) {
            PbArguments.checkNotNull(domain, "source");

            this.id = domain.id;
            this.displayName = domain.displayName;
            this.sourceNodeIds = domain.sourceNodeIds;
            this.routes = domain.routes;
            this.pathReplacementRoutes = domain.pathReplacementRoutes;
        }

        public PbOptional<CsObjectRecordName> getId() {
            return this.id;
        }

        /**
         * Passing an empty optional is the way to clear a field; the plain-value overload below
         * always wraps its argument with PbOptional.of.
         */
        public Builder setId(PbOptional<CsObjectRecordName> id) {
            PbArguments.checkNotNull(id, "id");

            this.id = id;
            return this;
        }

        public Builder setId(CsObjectRecordName id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return this.displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");

            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<CsObjectRecordNameSet> getSourceNodeIds() {
            return this.sourceNodeIds;
        }

        public Builder setSourceNodeIds(PbOptional<CsObjectRecordNameSet> sourceNodeIds) {
            PbArguments.checkNotNull(sourceNodeIds, "sourceNodeIds");

            this.sourceNodeIds = sourceNodeIds;
            return this;
        }

        public Builder setSourceNodeIds(CsObjectRecordNameSet sourceNodeIds) {
            return setSourceNodeIds(PbOptional.of(sourceNodeIds));
        }

        public PbOptional<AnfeIpcxRoutingDomainRouteList> getRoutes() {
            return this.routes;
        }

        public Builder setRoutes(PbOptional<AnfeIpcxRoutingDomainRouteList> routes) {
            PbArguments.checkNotNull(routes, "routes");

            this.routes = routes;
            return this;
        }

        public Builder setRoutes(AnfeIpcxRoutingDomainRouteList routes) {
            return setRoutes(PbOptional.of(routes));
        }

        public PbOptional<AnfeIpcxRoutingDomainRouteList> getPathReplacementRoutes() {
            return this.pathReplacementRoutes;
        }

        public Builder setPathReplacementRoutes(PbOptional<AnfeIpcxRoutingDomainRouteList> pathReplacementRoutes) {
            PbArguments.checkNotNull(pathReplacementRoutes, "pathReplacementRoutes");

            this.pathReplacementRoutes = pathReplacementRoutes;
            return this;
        }

        public Builder setPathReplacementRoutes(AnfeIpcxRoutingDomainRouteList pathReplacementRoutes) {
            return setPathReplacementRoutes(PbOptional.of(pathReplacementRoutes));
        }

        /**
         * Each call makes a new instance from the current fields, so later setter calls do not
         * affect instances already built.
         */
        public AnfeIpcxRoutingDomain build() {
            return new AnfeIpcxRoutingDomain(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // hashCode, equals, toString and store each build a throwaway instance first, so two
            // builders compare equal exactly when the instances they would build do.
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Addresses of the fields written with setValue and read with getValue as plain strings.
     */
    private enum Values implements PbStoreField {
        ID("id"),
        DISPLAY_NAME("displayName");

        private final PbStoreAddress address;

        Values(String field) {
            PbArguments.checkNotNull(field, "address");

            this.address = PbStoreAddress.newInstance(field);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * Addresses of the fields written with setStore and read with getStore as nested stores.
     */
    private enum Stores implements PbStoreField {
        SOURCE_NODE_IDS("sourceNodeIds"),
        ROUTES("routes"),
        PATH_REPLACEMENT_ROUTES("pathReplacementRoutes");

        private final PbStoreAddress address;

        Stores(String field) {
            PbArguments.checkNotNull(field, "address");

            this.address = PbStoreAddress.newInstance(field);
        }

        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

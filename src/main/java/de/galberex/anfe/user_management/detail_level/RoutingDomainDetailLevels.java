package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Detail levels of result data for routing domain requests.
 * Instances of this class are immutable and thread-safe.
 */
public class RoutingDomainDetailLevels {

    /** Default instance of detail levels. */
    private static final RoutingDomainDetailLevels DEFAULT_INSTANCE = new RoutingDomainDetailLevels(Builder.newInstance());

    /**
     * Returns a default detail levels instance.
     * These instances consist of all fields having the detail level {@link DetailLevel#LOW}.
     *
     * @return default detail levels instance, never {@code null}
     */
    public static RoutingDomainDetailLevels getDefaultInstance() {
        // The shared instance is returned, never a copy; it holds LOW for every field because the
        // no-argument builder starts from LOW.
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a new detail levels instance from the given store.
     *
     * @param store store containing data to restore
     * @return detail levels instance, never {@code null}
     */
    public static RoutingDomainDetailLevels restore(PbStore store) {
        // Fields missing from the store or unreadable by DetailLevel.fromString keep their builder
        // default of LOW.
        return Builder.restore(store).build();
    }

    /** General detail level of routing domain requests. */
    private final DetailLevel general;

    /** Detail level regarding the object of routing domain requests. */
    private final DetailLevel object;

    /** Detail level regarding the source nodes of routing domain requests. */
    private final DetailLevel sourceNodes;

    /** Detail level regarding the routes of routing domain requests. */
    private final DetailLevel routes;

    /** Detail level regarding the path replacement rules of routing domain requests. */
    private final DetailLevel pathReplacement;

    /** Detail level regarding the replication settings of routing domain requests. */
    private final DetailLevel replication;

    /** Cached hash code. */
    private int hash;

    /** Creates a new detail levels instance from {@code builder}. */
    private RoutingDomainDetailLevels(Builder builder) {
        // Every field is copied from the builder here, so later changes to the builder do not
        // reach this instance.
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.sourceNodes = builder.sourceNodes;
        this.routes = builder.routes;
        this.pathReplacement = builder.pathReplacement;
        this.replication = builder.replication;
    }

    /**
     * Returns the general detail level of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * Returns the detail level regarding the object of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * Returns the detail level regarding the source nodes of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getSourceNodes() {
        return sourceNodes;
    }

    /**
     * Returns the detail level regarding the routes of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getRoutes() {
        return routes;
    }

    /**
     * Returns the detail level regarding the path replacement rules of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getPathReplacement() {
        return pathReplacement;
    }

    /**
     * Returns the detail level regarding the replication settings of routing domain requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * Returns whether this detail levels instance is a default instance.
     *
     * @return {@code true} if this detail levels instance is a default instance
     */
    public boolean isDefault() {
        // This compares by value rather than identity, so an instance built separately with all
        // fields at LOW also counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Returns detail levels as store instance.
     *
     * @return store, never {@code null}
     */
    public PbStore store() {
        // The keys come from Values, and Builder.restore reads the same keys back, so renaming an
        // address breaks restoring stores written earlier.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SOURCE_NODES.getAddress(), sourceNodes);
        storeBuilder.setValue(Values.ROUTES.getAddress(), routes);
        storeBuilder.setValue(Values.PATH_REPLACEMENT.getAddress(), pathReplacement);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        return storeBuilder.build();
    }

    /**
     * Returns a new builder preset with {@code this} detail levels.
     *
     * @return builder, never {@code null}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash of zero means "not yet computed". Racing threads only recompute the same value
        // from final fields, so the unsynchronized cache is harmless. If a combination happens to
        // hash to zero it is simply computed again on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fold order must stay in step with the field order; adding a field means adding a
            // line here and a matching check in equals.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + sourceNodes.hashCode();
            result = prime * result + routes.hashCode();
            result = prime * result + pathReplacement.hashCode();
            result = prime * result + replication.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoutingDomainDetailLevels)) {
            return false;
        }
        RoutingDomainDetailLevels other = (RoutingDomainDetailLevels) obj;
        // This is a shortcut only: if both cached hashes are known and they differ, the instances
        // cannot be equal. A zero hash means it has not been computed yet, so the field-by-field
        // comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!sourceNodes.equals(other.sourceNodes)) {
            return false;
        }
        if (!routes.equals(other.routes)) {
            return false;
        }
        if (!pathReplacement.equals(other.pathReplacement)) {
            return false;
        }
        if (!replication.equals(other.replication)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store form, so two instances print the same exactly when their
        // stored values match.
        return store().toString();
    }

    /**
     * Builder for {@link RoutingDomainDetailLevels} instances.
     * Builder instances are not thread-safe.
     */
    public static final class Builder {

        /**
         * Returns a new builder instance.
         *
         * @return builder instance, never {@code null}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a builder preset with detail levels from {@code source}.
         *
         * @param source detail levels to copy
         * @return builder, never {@code null}
         */
        public static Builder copyOf(RoutingDomainDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Returns a builder preset with properties from the given store.
         *
         * @param store store containing data to restore
         * @return builder, never {@code null}
         */
        public static Builder restore(PbStore store) {
            // The builder starts at LOW for every field. General is applied first because
            // setGeneral overwrites every field, and the per-field values then override it. For
            // example, a store with general set to HIGH and routes set to LOW restores general,
            // object, sourceNodes, pathReplacement and replication as HIGH and routes as LOW.
            // Reordering these steps would make the per-field values get lost.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }
            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }
            PbOptional<DetailLevel> sourceNodes = DetailLevel.fromString(store.getValue(Values.SOURCE_NODES.getAddress()));
            if (sourceNodes.isPresent()) {
                builder.setSourceNodes(sourceNodes.get());
            }
            PbOptional<DetailLevel> routes = DetailLevel.fromString(store.getValue(Values.ROUTES.getAddress()));
            if (routes.isPresent()) {
                builder.setRoutes(routes.get());
            }
            PbOptional<DetailLevel> pathReplacement = DetailLevel.fromString(store.getValue(Values.PATH_REPLACEMENT.getAddress()));
            if (pathReplacement.isPresent()) {
                builder.setPathReplacement(pathReplacement.get());
            }
            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            return builder;
        }

        /** General detail level of routing domain requests. */
        private DetailLevel general;

        /** Detail level regarding the object of routing domain requests. */
        private DetailLevel object;

        /** Detail level regarding the source nodes of routing domain requests. */
        private DetailLevel sourceNodes;

        /** Detail level regarding the routes of routing domain requests. */
        private DetailLevel routes;

        /** Detail level regarding the path replacement rules of routing domain requests. */
        private DetailLevel pathReplacement;

        /** Detail level regarding the replication settings of routing domain requests. */
        private DetailLevel replication;

        /** Creates a new builder instance. */
        private Builder() {
            // Every field starts at LOW, and this is what the default instance and a restore from
            // an empty store both rely on.
            general = object = sourceNodes = routes = pathReplacement = replication = DetailLevel.LOW;
        }

        /** Creates a new builder preset with properties from {@code source}. */
        private Builder(RoutingDomainDetailLevels source) {
            // A source instance never holds null fields, so the copy needs no per-field checks.
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.sourceNodes = source.sourceNodes;
            this.routes = source.routes;
            this.pathReplacement = source.pathReplacement;
            this.replication = source.replication;
        }

        /**
         * Returns the general detail level of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Sets the general detail level of routing domain requests.
         * This setter automatically sets detail levels for all fields to this level.
         *
         * @param general detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setGeneral(DetailLevel general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            // Setting the general level also resets every other field, so any per-field setters
            // have to be called after this one or their values are overwritten.
            this.object = this.sourceNodes = this.routes = this.pathReplacement = this.replication = general;
            return this;
        }

        /**
         * Returns the detail level regarding the object of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * Sets the detail level regarding the object of routing domain requests.
         *
         * @param object detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;
            return this;
        }

        /**
         * Returns the detail level regarding the source nodes of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getSourceNodes() {
            return sourceNodes;
        }

        /**
         * Sets the detail level regarding the source nodes of routing domain requests.
         *
         * @param sourceNodes detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setSourceNodes(DetailLevel sourceNodes) {
            PbArguments.checkNotNull(sourceNodes, "sourceNodes");
            this.sourceNodes = sourceNodes;
            return this;
        }

        /**
         * Returns the detail level regarding the routes of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getRoutes() {
            return routes;
        }

        /**
         * Sets the detail level regarding the routes of routing domain requests.
         *
         * @param routes detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setRoutes(DetailLevel routes) {
            PbArguments.checkNotNull(routes, "routes");
            this.routes = routes;
            return this;
        }

        /**
         * Returns the detail level regarding the path replacement rules of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getPathReplacement() {
            return pathReplacement;
        }

        /**
         * Sets the detail level regarding the path replacement rules of routing domain requests.
         *
         * @param pathReplacement detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setPathReplacement(DetailLevel pathReplacement) {
            PbArguments.checkNotNull(pathReplacement, "pathReplacement");
            this.pathReplacement = pathReplacement;
            return this;
        }

        /**
         * Returns the detail level regarding the replication settings of routing domain requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * Sets the detail level regarding the replication settings of routing domain requests.
         *
         * @param replication detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }

        /**
         * Creates a new detail levels instance.
         * Modifying this builder after calling this method will have no impact on the created detail levels instance.
         *
         * @return new detail levels instance, never {@code null}
         */
        public RoutingDomainDetailLevels build() {
            // Each call creates a new instance, even when nothing has changed in the builder.
            return new RoutingDomainDetailLevels(this);
        }

        /**
         * Returns detail levels as store instance.
         * This method simply builds a detail levels instance (using {@link #build()}) and returns its store representation.
         *
         * @return store, never {@code null}
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builder hashing and equality go through a freshly built instance, so two builders
            // match exactly when they would build equal instances. The result follows the current
            // state, so a builder used as a map key must not be modified afterwards.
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
     * Store addresses of values.
     */
    private static enum Values implements PbStoreField {

        /** General detail level of routing domain requests. */
        GENERAL("general"),

        /** Detail level regarding the object of routing domain requests. */
        OBJECT("object"),

        /** Detail level regarding the source nodes of routing domain requests. */
        SOURCE_NODES("sourceNodes"),

        /** Detail level regarding the routes of routing domain requests. */
        ROUTES("routes"),

        /** Detail level regarding the path replacement rules of routing domain requests. */
        PATH_REPLACEMENT("pathReplacement"),

        /** Detail level regarding the replication settings of routing domain requests. */
        REPLICATION("replication");

        /** Address of the value. */
        private final PbStoreAddress address;

        /** Creates a new definition. */
        private Values(String address) {
            // The address strings are the persisted key names that store() writes and restore()
            // reads.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

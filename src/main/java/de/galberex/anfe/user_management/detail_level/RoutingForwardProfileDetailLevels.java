package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Detail levels of result data for routing forward profile requests.
 * Instances of this class are immutable and thread-safe.
 */
public class RoutingForwardProfileDetailLevels {

    /** Default instance of detail levels. */
    private static final RoutingForwardProfileDetailLevels DEFAULT_INSTANCE = new RoutingForwardProfileDetailLevels(
        Builder.newInstance());

    /**
     * Returns a default detail levels instance.
     * These instances consist of all fields having the detail level {@link DetailLevel#LOW}.
     *
     * @return default detail levels instance, never {@code null}
     */
    public static RoutingForwardProfileDetailLevels getDefaultInstance() {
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
    public static RoutingForwardProfileDetailLevels restore(PbStore store) {
        // Fields missing from the store or unreadable by DetailLevel.fromString keep their builder
        // default of LOW.
        return Builder.restore(store).build();
    }

    /** General detail level of routing forward profile requests. */
    private final DetailLevel general;

    /** Detail level regarding the object of routing forward profile requests. */
    private final DetailLevel object;

    /** Detail level regarding the settings of routing forward profile requests. */
    private final DetailLevel settings;

    /** Detail level regarding the replication settings of routing forward profile requests. */
    private final DetailLevel replication;

    /** Cached hash code. */
    private int hash;

    /** Creates a new detail levels instance from {@code builder}. */
    private RoutingForwardProfileDetailLevels(Builder builder) {
        // Every field is copied from the builder here, so later changes to the builder do not
        // reach this instance.
        PbArguments.checkNotNull(builder, "builder");
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }

    /**
     * Returns the general detail level of routing forward profile requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * Returns the detail level regarding the object of routing forward profile requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * Returns the detail level regarding the settings of routing forward profile requests.
     *
     * @return detail level, never {@code null}
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * Returns the detail level regarding the replication settings of routing forward profile requests.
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
        // This compares by value rather than identity, so any instance with all four fields at LOW
        // counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Returns detail levels as store instance.
     *
     * @return store, never {@code null}
     */
    public PbStore store() {
        // The keys must match the ones Builder.restore reads, so renaming an address breaks
        // restoring stores written earlier.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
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
        // A hash of zero means "not yet computed". The cache is unsynchronized, but it is only
        // ever recomputed to the same value from final fields. A combination that hashes to zero
        // is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The fold order must stay in step with the field order; a new field needs a line here
            // and a matching check in equals.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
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
        if (!(obj instanceof RoutingForwardProfileDetailLevels)) {
            return false;
        }
        RoutingForwardProfileDetailLevels other = (RoutingForwardProfileDetailLevels) obj;
        // This is a shortcut only: if both cached hashes are known and they differ, the instances
        // cannot be equal. Otherwise the fields are compared one by one.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!settings.equals(other.settings)) {
            return false;
        }
        if (!replication.equals(other.replication)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for {@link RoutingForwardProfileDetailLevels} instances.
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
        public static Builder copyOf(RoutingForwardProfileDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Returns a builder preset with properties from the given store.
         *
         * @param store store containing data to restore
         * @return builder, never {@code null}
         */
        public static Builder restore(PbStore store) {
            // General is applied first because setGeneral overwrites object, settings and
            // replication. For example, a store with general set to HIGH and settings set to LOW
            // restores as HIGH, HIGH, LOW, HIGH. Any missing or unreadable entry keeps the level
            // already in the builder.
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
            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }
            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }
            return builder;
        }

        /** General detail level of routing forward profile requests. */
        private DetailLevel general;

        /** Detail level regarding the object of routing forward profile requests. */
        private DetailLevel object;

        /** Detail level regarding the settings of routing forward profile requests. */
        private DetailLevel settings;

        /** Detail level regarding the replication settings of routing forward profile requests. */
        private DetailLevel replication;

        /** Creates a new builder instance. */
        private Builder() {
            // Every field starts at LOW, which is what the default instance and a restore from an
            // empty store rely on.
            general = object = settings = replication = DetailLevel.LOW;
        }

        /** Creates a new builder preset with properties from {@code source}. */
        private Builder(RoutingForwardProfileDetailLevels source) {
            PbArguments.checkNotNull(source, "source");
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }

        /**
         * Returns the general detail level of routing forward profile requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Sets the general detail level of routing forward profile requests.
         * This setter automatically sets detail levels for all fields to this level.
         *
         * @param general detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setGeneral(DetailLevel general) {
            PbArguments.checkNotNull(general, "general");
            this.general = general;
            // Setting the general level also resets every other field, so per-field setters have
            // to be called after this one.
            this.object = this.settings = this.replication = general;
            return this;
        }

        /**
         * Returns the detail level regarding the object of routing forward profile requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * Sets the detail level regarding the object of routing forward profile requests.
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
         * Returns the detail level regarding the settings of routing forward profile requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * Sets the detail level regarding the settings of routing forward profile requests.
         *
         * @param settings detail level, not {@code null}
         * @return builder with new detail level set
         */
        public Builder setSettings(DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        /**
         * Returns the detail level regarding the replication settings of routing forward profile requests.
         *
         * @return detail level, never {@code null}
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * Sets the detail level regarding the replication settings of routing forward profile requests.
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
        public RoutingForwardProfileDetailLevels build() {
            return new RoutingForwardProfileDetailLevels(this);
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
            // Builder hashing and equality go through a freshly built instance, so they follow the
            // builder's current state and change whenever it is modified.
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

        /** General detail level of routing forward profile requests. */
        GENERAL("general"),

        /** Detail level regarding the object of routing forward profile requests. */
        OBJECT("object"),

        /** Detail level regarding the settings of routing forward profile requests. */
        SETTINGS("settings"),

        /** Detail level regarding the replication settings of routing forward profile requests. */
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

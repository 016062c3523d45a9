package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Opaque class representing the detail level settings of
 * user/group of cim_staticdialstringdirectory
 */
public class StaticDialStringDirectoryDetailLevels {

    /** Default instance */
    private static final StaticDialStringDirectoryDetailLevels DEFAULT_INSTANCE = new StaticDialStringDirectoryDetailLevels(Builder.newInstance());

    /**
     * Get the default instance of {@link StaticDialStringDirectoryDetailLevels}.
     *
     * @return Default instance
     */
    public static StaticDialStringDirectoryDetailLevels getDefaultInstance() {
        // Shared instance; safe to hand out because every field is final and the cached hash is
        // derived from them.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restore instance from a {@link Store}
     *
     * @param store
     *            Store to restore from, must not be null
     * @return Restored instance
     */
    public static StaticDialStringDirectoryDetailLevels restore(PbStore store) {
        // Missing or unparseable keys keep LOW, so a partial store still restores to a complete
        // instance.
        return Builder.restore(store).build();
    }

    /** Detail level for general tab */
    private final DetailLevel general;

    /** Detail level for object related settings */
    private final DetailLevel object;

    /** Detail level for mapping/settings tab */
    private final DetailLevel settings;

    /** Detail level for replication tab */
    private final DetailLevel replication;

    /** Lazy calculated hash code */
    private int hash;

    /**
     * Constructor for {@link StaticDialStringDirectoryDetailLevels}.
     *
     * @param builder
     *            Builder of {@link StaticDialStringDirectoryDetailLevels}, must not be
     *            null
     */
    private StaticDialStringDirectoryDetailLevels(Builder builder) {
        // No null checks here; the builder's constructors and setters keep every field non-null.
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }

    /**
     * Get the detail level for general tab
     *
     * @return the general
     */
    public DetailLevel getGeneral() {
        return general;
    }

    /**
     * Get the detail level for object related settings
     *
     * @return the object
     */
    public DetailLevel getObject() {
        return object;
    }

    /**
     * Get the detail level for mapping/settings tab
     *
     * @return the settings
     */
    public DetailLevel getSettings() {
        return settings;
    }

    /**
     * Get the detail level for replication tab
     *
     * @return The replication
     */
    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * Check if this {@link StaticDialStringDirectoryDetailLevels} is the default instance
     *
     * @return Is default
     */
    public boolean isDefault() {
        // Value comparison, so any instance with all four levels at LOW is default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Convert this {@link StaticDialStringDirectoryDetailLevels} object into a
     * {@link Store} object
     *
     * @return The store
     */
    public PbStore store() {
        // Keys must stay in step with restore, which reads the same Values addresses.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Zero marks "not cached", so a genuine hash of 0 is recomputed each time without harm to
        // correctness.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StaticDialStringDirectoryDetailLevels)) {
            return false;
        }

        final StaticDialStringDirectoryDetailLevels other = (StaticDialStringDirectoryDetailLevels) obj;
        // Rejects early only when both cached hashes exist and differ; equal objects always have
        // equal hashes.
        if (0 != hash && 0 != other.hash && hash != other.hash) {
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

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Get a builder with all values of this {@link StaticDialStringDirectoryDetailLevels}
     *
     * @return Builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * <p>
     * Builder for {@link StaticDialStringDirectoryDetailLevels}.
     * </p>
     */
    public static final class Builder {

        /**
         * Create new builder
         *
         * @return New builder instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(StaticDialStringDirectoryDetailLevels source) {
            return new Builder(source);
        }

        /**
         * Restore builder from a {@link Store}
         *
         * @param store
         *            Store to restore from, must not be null
         * @return Pre-filled builder instance
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // General
            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            // Object
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            // Settings
            final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            // Replication
            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /** Detail level for general tab */
        private DetailLevel general;

        /** Detail level for object related settings */
        private DetailLevel object;

        /** Detail level for mapping/settings tab */
        private DetailLevel settings;

        /** Detail level for replication tab */
        private DetailLevel replication;

        /**
         * Constructor for {@link Builder}.
         */
        private Builder() {
            // All levels LOW; this defines the default instance and the fallback for missing keys.
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.settings = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        private Builder(StaticDialStringDirectoryDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }

        /**
         * Get the detail level for general tab
         *
         * @return the general
         */
        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Set the detail level for general tab
         *
         * @param general
         *            the general to set
         * @return the builder for method chaining
         */
        public Builder setGeneral(DetailLevel general) {
            // Cascades to every other level, discarding earlier values; call it before the
            // individual setters.
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.settings = general;
            this.replication = general;

            return this;
        }

        /**
         * Get the detail level for object related settings
         *
         * @return the object
         */
        public DetailLevel getObject() {
            return object;
        }

        /**
         * Set the detail level for object related settings
         *
         * @param object
         *            the object to set
         * @return the builder for method chaining
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        /**
         * Get the detail level for mapping/settings tab
         *
         * @return the settings
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * Set the detail level for mapping/settings tab
         *
         * @param settings
         *            the settings to set
         * @return the builder for method chaining
         */
        public Builder setSettings(DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;
            return this;
        }

        /**
         * Get the detail level for replication tab
         *
         * @return the replication
         */
        public DetailLevel getReplication() {
            return replication;
        }

        /**
         * Set the detail level for replication tab
         *
         * @param replication
         *            the replication to set
         * @return the builder for method chaining
         */
        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        /**
         * Build a {@link StaticDialStringDirectoryDetailLevels} object with all values of
         * this {@link Builder}
         *
         * @return {@link StaticDialStringDirectoryDetailLevels} object
         * @see #store()
         */
        public StaticDialStringDirectoryDetailLevels build() {
            return new StaticDialStringDirectoryDetailLevels(this);
        }

        /**
         * Convert this {@link Builder} into a {@link Store} object
         *
         * @return {@link Store} object
         * @see #build()
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Based on current mutable fields, so mutating a builder used as a hash key breaks
            // lookup.
            return build().hashCode();
        }

        /**
         * {@inheritDoc}
         */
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

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Enumeration of store address of values
     */
    private enum Values implements PbStoreField {

        /** Detail level for general tab */
        GENERAL("general"),

        /** Detail level for object related settings */
        OBJECT("object"),

        /** Detail level for mapping/settings tab */
        SETTINGS("settings"),

        /** Detail level for replication tab */
        REPLICATION("replication");

        /** Store address */
        private final PbStoreAddress address;

        /**
         * Creates a field
         *
         * @param address
         *            field address
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // These strings are the persisted keys; changing one breaks restoring existing stores.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

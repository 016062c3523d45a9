package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Opaque class representing the detail level settings of
 * user/group of std_transport_connection
 */
public class StandardTransportConnectionDetailLevels {

    /** Default instance */
    private static final StandardTransportConnectionDetailLevels DEFAULT_INSTANCE = new StandardTransportConnectionDetailLevels(Builder.newInstance());

    /**
     * Get the default instance of {@link StandardTransportConnectionDetailLevels}.
     *
     * @return Default instance
     */
    public static StandardTransportConnectionDetailLevels getDefaultInstance() {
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
    public static StandardTransportConnectionDetailLevels restore(PbStore store) {
        // Keys that are absent or that DetailLevel.fromString cannot parse keep the builder
        // default of LOW.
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
     * Constructor for {@link StandardTransportConnectionDetailLevels}.
     *
     * @param builder
     *            Builder of {@link StandardTransportConnectionDetailLevels}, must not be
     *            null
     */
    private StandardTransportConnectionDetailLevels(Builder builder) {
        // Fields are copied without null checks; the builder's constructors and setters keep every
        // field non-null.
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
     * Check if this {@link StandardTransportConnectionDetailLevels} is the default instance
     *
     * @return Is default
     */
    public boolean isDefault() {
        // Value comparison, so any instance with all four levels at LOW counts as default.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Convert this {@link StandardTransportConnectionDetailLevels} object into a
     * {@link Store} object
     *
     * @return The store
     */
    public PbStore store() {
        // Keys come from Values and match the ones restore reads.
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
        // Zero means "not yet computed", so a real hash of 0 is recomputed on each call; the
        // result stays correct.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // 31-based combination; field order must match the fields compared in equals.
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
        if (!(obj instanceof StandardTransportConnectionDetailLevels)) {
            return false;
        }

        final StandardTransportConnectionDetailLevels other = (StandardTransportConnectionDetailLevels) obj;
        // Rejects early only when both hashes are cached and differ; equal objects always share a
        // hash.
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
     * Get a builder with all values of this {@link StandardTransportConnectionDetailLevels}
     *
     * @return Builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * <p>
     * Builder for {@link StandardTransportConnectionDetailLevels}.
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

        public static Builder copyOf(StandardTransportConnectionDetailLevels source) {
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
            // General must be restored first because setGeneral overwrites the other three levels;
            // each later key then overrides only its own level.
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
            // LOW everywhere defines the default instance and the fallback for missing keys.
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.settings = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        private Builder(StandardTransportConnectionDetailLevels source) {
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
            // Cascades to object, settings and replication, discarding any values set earlier;
            // call it before the individual setters.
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
         * Build a {@link StandardTransportConnectionDetailLevels} object with all values of
         * this {@link Builder}
         *
         * @return {@link StandardTransportConnectionDetailLevels} object
         * @see #store()
         */
        public StandardTransportConnectionDetailLevels build() {
            return new StandardTransportConnectionDetailLevels(this);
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
            // Reflects the current mutable state, so a builder changed after being used as a hash
            // key can no longer be looked up.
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

            // Address strings are the persisted keys; renaming one orphans data that was already
            // stored.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Opaque class representing the detail level settings of
 * user/group of srv_loadbalancer
 */
public class SrvLoadBalancerDetailLevels {

    /** Default instance */
    private static final SrvLoadBalancerDetailLevels DEFAULT_INSTANCE = new SrvLoadBalancerDetailLevels(Builder.newInstance());

    /**
     * Get the default instance of {@link SrvLoadBalancerDetailLevels}.
     *
     * @return Default instance
     */
    public static SrvLoadBalancerDetailLevels getDefaultInstance() {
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
    public static SrvLoadBalancerDetailLevels restore(PbStore store) {
        // Keys that are absent or that DetailLevel.fromString cannot parse keep the builder
        // default of LOW, so a partial store still yields a complete instance.
        return Builder.restore(store).build();
    }

    /** Detail level for general tab */
    private final DetailLevel general;

    /** Detail level for object related settings */
    private final DetailLevel object;

    /** Detail level for mapping/settings tab */
    private final DetailLevel settings;

    /** Detail level for target template tab */
    private final DetailLevel targetTemplate;

    /** Detail level for replication tab */
    private final DetailLevel replication;

    /** Lazy calculated hash code */
    private int hash;

    /**
     * Constructor for {@link SrvLoadBalancerDetailLevels}.
     *
     * @param builder
     *            Builder of {@link SrvLoadBalancerDetailLevels}, must not be
     *            null
     */
    private SrvLoadBalancerDetailLevels(Builder builder) {
        // Fields are copied without further null checks; the builder's constructors and setters
        // are what keep every field non-null.
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.targetTemplate = builder.targetTemplate;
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
     * Get the detail level for target template tab
     *
     * @return The target template
     */
    public DetailLevel getTargetTemplate() {
        return targetTemplate;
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
     * Check if this {@link SrvLoadBalancerDetailLevels} is the default instance
     *
     * @return Is default
     */
    public boolean isDefault() {
        // Compares values, not identity, so any instance with all five levels at LOW counts as
        // default, whether built fresh or restored.
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Convert this {@link SrvLoadBalancerDetailLevels} object into a
     * {@link Store} object
     *
     * @return The store
     */
    public PbStore store() {
        // Keys come from Values; restore reads the same addresses, so a key renamed in one place
        // but not the other silently falls back to LOW on restore.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.TARGET_TEMPLATE.getAddress(), targetTemplate);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Zero doubles as "not yet computed", so an instance whose real hash is 0 recomputes on
        // every call; the result is still correct, only not cached.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Standard 31-based combination; for example, with two fields of hash a and b the
            // result is (31 + a) * 31 + b. Field order matters and must match the field list used
            // in equals.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + targetTemplate.hashCode();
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
        if (!(obj instanceof SrvLoadBalancerDetailLevels)) {
            return false;
        }

        final SrvLoadBalancerDetailLevels other = (SrvLoadBalancerDetailLevels) obj;
        // Shortcut that applies only when both hashes are already cached; equal objects always
        // share a hash, so differing cached values prove inequality.
        if (0 != hash && 0 != other.hash && hash != other.hash) {
            return false;
        }

        // Fields are never null, so equals can be called directly without a null guard.
        if (!general.equals(other.general)) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!settings.equals(other.settings)) {
            return false;
        }
        if (!targetTemplate.equals(other.targetTemplate)) {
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
        // The text form is the store form, so it lists the same keys used for persistence.
        return store().toString();
    }

    /**
     * Get a builder with all values of this {@link SrvLoadBalancerDetailLevels}
     *
     * @return Builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * <p>
     * Builder for {@link SrvLoadBalancerDetailLevels}.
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

        /**
         * Takes a snapshot of every field; later setter calls on the builder do not affect the
         * source.
         */
        public static Builder copyOf(SrvLoadBalancerDetailLevels source) {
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
            // General is applied first on purpose: setGeneral overwrites all other levels, and
            // each later key then overrides its own level only when present. Moving this block
            // lower would wipe out the values restored before it.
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

            // Target template
            final PbOptional<DetailLevel> targetTemplate = DetailLevel.fromString(store.getValue(Values.TARGET_TEMPLATE.getAddress()));
            if (targetTemplate.isPresent()) {
                builder.setTargetTemplate(targetTemplate.get());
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

        /** Detail level for target template tab */
        private DetailLevel targetTemplate;

        /** Detail level for replication tab */
        private DetailLevel replication;

        /**
         * Constructor for {@link Builder}.
         */
        private Builder() {
            // All levels start at LOW; this is what defines the default instance and the fallback
            // for keys missing from a store.
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.settings = DetailLevel.LOW;
            this.targetTemplate = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        private Builder(SrvLoadBalancerDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.targetTemplate = source.targetTemplate;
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
            // Sets general and also cascades it to object, settings, target template and
            // replication, discarding any values set earlier. Call it before the individual
            // setters when they should differ.
            PbArguments.checkNotNull(general, "general");

            this.general = general;
            this.object = general;
            this.settings = general;
            this.targetTemplate = general;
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
         * Get the detail level for target template tab
         *
         * @return the targetTemplate
         */
        public DetailLevel getTargetTemplate() {
            return targetTemplate;
        }

        /**
         * Set the detail level for target template tab
         *
         * @param targetTemplate
         *            the targetTemplate to set
         * @return the builder for method chaining
         */
        public Builder setTargetTemplate(DetailLevel targetTemplate) {
            PbArguments.checkNotNull(targetTemplate, "targetTemplate");

            this.targetTemplate = targetTemplate;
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
         * Build a {@link SrvLoadBalancerDetailLevels} object with all values of
         * this {@link Builder}
         *
         * @return {@link SrvLoadBalancerDetailLevels} object
         * @see #store()
         */
        public SrvLoadBalancerDetailLevels build() {
            return new SrvLoadBalancerDetailLevels(this);
        }

        /**
         * Convert this {@link Builder} into a {@link Store} object
         *
         * @return {@link Store} object
         * @see #build()
         */
        public PbStore store() {
            // Builds a throwaway instance, so the result reflects the builder's current state at
            // the time of the call.
            return build().store();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            // Hash and equality follow the current field values, so a builder mutated after being
            // placed in a hash-based collection can no longer be found there.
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

        /** Detail level for target template tab */
        TARGET_TEMPLATE("targetTemplate"),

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

            // Address strings are the persisted keys; changing one breaks reading stores that were
            // written under the old key.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

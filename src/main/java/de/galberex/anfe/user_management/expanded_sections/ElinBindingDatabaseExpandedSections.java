package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * {@code ElinBindingDatabaseExpandedSections} is an immutable representation
 * of the expanded sections properties.
 */
public class ElinBindingDatabaseExpandedSections {

    /**
     * Built from a fresh Builder, so it holds the Builder defaults: only settings is true, the
     * other four flags are false.
     */
    private static final ElinBindingDatabaseExpandedSections DEFAULT_INSTANCE =
            new ElinBindingDatabaseExpandedSections(Builder.newInstance());

    /**
     * Get the default {@code ElinBindingDatabaseExpandedSections} instance with default property values.
     *
     * @return  default {@code ElinBindingDatabaseExpandedSections} instance
     */
    public static ElinBindingDatabaseExpandedSections getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Restore a {@code ElinBindingDatabaseExpandedSections} instance from a previously
     * created {@code store} instance.
     *
     * @param store     {@code Store} instance that contains the restored values
     * @return          {@code ElinBindingDatabaseExpandedSections} instance with restored values
     */
    public static ElinBindingDatabaseExpandedSections restore(final PbStore store) {

        // Keys missing from the store keep the Builder defaults, so an empty store restores an
        // instance equal to the default one.
        return Builder.restore(store).build();
    }

    private final Boolean general;
    private final Boolean object;
    private final Boolean settings;
    private final Boolean replication;
    private final Boolean unboundSettings;

    /**
     * A value of 0 means the hash has not been computed yet. If the real hash is 0, it is
     * recomputed on every call, which gives the same result. The race between threads is harmless
     * because every thread computes the same value.
     */
    private int hash; // default to 0

    /**
     * Create a {@code ElinBindingDatabaseExpandedSections} instance.
     *
     * @param builder   {@code Builder} instance that contains the values
     */
    private ElinBindingDatabaseExpandedSections(final Builder builder) {

        // All five flags are copied as they are. The Builder setters reject null and both Builder
        // constructors assign non-null values, so these fields are never null.
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {

        return this.general;
    }

    public Boolean getObject() {

        return this.object;
    }

    public Boolean getSettings() {

        return this.settings;
    }

    public Boolean getReplication() {

        return this.replication;
    }

    public Boolean getUnboundSettings() {

        return this.unboundSettings;
    }

    /**
     * Compares by value rather than by identity, so any instance whose five flags match the
     * defaults counts as default, even if it was restored or copied.
     */
    public boolean isDefault() {

        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Get a {@code Store} instance containing all values in this instance.
     *
     * @return  {@code Store} instance that contains all values in this instance
     */
    public PbStore store() {

        // Writes all five flags, including those still at their defaults. restore() therefore
        // reproduces exactly this instance, including the effect of setGeneral being applied
        // first.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    /**
     * Get a {@code Builder} instance with values copied from this instance.
     *
     * @return  {@code Builder} instance with copied values
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        if (result == 0) {

            // This is the usual 31-based polynomial. Changing the field order changes the value
            // but not correctness, as long as equals still compares the same fields.
            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.settings.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();

            // The cached value is only safe because every field is final and never null.
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {

            return true;
        }

        if (!(obj instanceof ElinBindingDatabaseExpandedSections)) {

            return false;
        }

        final ElinBindingDatabaseExpandedSections other =
                (ElinBindingDatabaseExpandedSections) obj;

        // This is a shortcut only. When both cached hashes are known and differ, the objects
        // cannot be equal. When either hash is 0 (not computed), the method falls through to the
        // field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {

            return false;
        }

        if (!this.general.equals(other.general)) {

            return false;
        }
        if (!this.object.equals(other.object)) {

            return false;
        }
        if (!this.settings.equals(other.settings)) {

            return false;
        }
        if (!this.replication.equals(other.replication)) {

            return false;
        }
        if (!this.unboundSettings.equals(other.unboundSettings)) {

            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The text form is the store form, so its contents follow the keys written by store().
        return this.store().toString();
    }

    /// Builder

    /**
     * {@code Builder} class of {@code ElinBindingDatabaseExpandedSections}.
     * {@code Builder} instances are not intended to be shared between threads without proper synchronization.
     */
    public static final class Builder {

        /**
         * Create a 'brand new' {@code Builder} instance.
         *
         * @return  'brand new' {@code Builder} instance
         */
        public static Builder newInstance() {

            return new Builder();
        }

        /**
         * Create a {@code Builder} instance with values copied from an
         * existing {@code ElinBindingDatabaseExpandedSections} instance.
         *
         * @param source    {@code ElinBindingDatabaseExpandedSections} instance containing values to be copied
         * @return          {@code Builder} instance with copied values
         */
        public static Builder copyOf(final ElinBindingDatabaseExpandedSections source) {

            return new Builder(source);
        }

        /**
         * Restore a {@code ElinBindingDatabaseExpandedSections} instance from a previously
         * created {@code store} instance.
         *
         * @param store     {@code Store} instance that contains the restored values
         * @return          {@code Builder} instance with restored values
         */
        public static Builder restore(final PbStore store) {

            // The order matters. setGeneral overwrites all five flags, so general must be applied
            // before the individual flags. Otherwise the stored object, settings, replication and
            // unboundSettings values would be lost. Example: a store with general=true and
            // settings=false restores settings as false.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {

                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {

                builder.setObject(object.get());
            }

            final PbOptional<Boolean> settings = store.getValueBool(Values.SETTINGS.getAddress());
            if (settings.isPresent()) {

                builder.setSettings(settings.get());
            }

            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {

                builder.setReplication(replication.get());
            }

            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {

                builder.setUnboundSettings(unboundSettings.get());
            }

            return builder;
        }

        private Boolean general;
        private Boolean object;
        private Boolean settings;
        private Boolean replication;
        private Boolean unboundSettings;

        private Builder() {

            // These are the defaults used for new builders, DEFAULT_INSTANCE, and any key absent
            // during restore. settings is the only flag that starts as true.
            this.general = false;
            this.object = false;
            this.settings = true;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(final ElinBindingDatabaseExpandedSections source) {

            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {

            return this.general;
        }

        /**
         * Sets every flag, not just general. Callers that want a mixed state must call the
         * individual setters afterwards. Example: setGeneral(true).setReplication(false) leaves
         * only replication false.
         */
        public Builder setGeneral(final Boolean general) {

            // Rejecting null here keeps the built instance's fields non-null, which hashCode and
            // equals depend on.
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.object = general;

            this.settings = general;

            this.replication = general;

            this.unboundSettings = general;

            return this;
        }

        public Boolean getObject() {

            return this.object;
        }

        public Builder setObject(final Boolean object) {

            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public Boolean getSettings() {

            return this.settings;
        }

        public Builder setSettings(final Boolean settings) {

            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        public Boolean getReplication() {

            return this.replication;
        }

        public Builder setReplication(final Boolean replication) {

            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        public Boolean getUnboundSettings() {

            return this.unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean unboundSettings) {

            PbArguments.checkNotNull(unboundSettings, "unboundSettings");

            this.unboundSettings = unboundSettings;

            return this;
        }

        /**
         * Build an {@code ElinBindingDatabaseExpandedSections} instance based on the values in this instance.
         *
         * @return  {@code ElinBindingDatabaseExpandedSections} instance with values from this instance
         */
        public ElinBindingDatabaseExpandedSections build() {

            // Each call creates a new immutable snapshot. Later changes to the builder do not
            // affect instances already built.
            return new ElinBindingDatabaseExpandedSections(this);
        }

        /**
         * Get a {@code Store} instance containing all values in this instance.
         *
         * @return  {@code Store} instance that contains all values in this instance
         */
        public PbStore store() {

            return this.build().store();
        }

        @Override
        public int hashCode() {

            // Builds a temporary instance on every call, so a builder's hash follows its current
            // mutable values. Do not use a builder as a map key while still changing it.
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

            // Builders are equal when they would build equal instances, not when they are the same
            // object.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {

            return this.build().toString();
        }
    }

    /// Enum

    /**
     * Enum constants for the values in {@code ElinBindingDatabaseExpandedSections}.
     */
    private enum Values implements PbStoreField {

        /**
         * These strings are the store keys. Renaming one breaks restore for stores written with
         * the old key; that value then falls back to its default.
         */
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication"),
        UNBOUND_SETTINGS("unboundSettings");

        private final PbStoreAddress address;

        Values(final String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }
}

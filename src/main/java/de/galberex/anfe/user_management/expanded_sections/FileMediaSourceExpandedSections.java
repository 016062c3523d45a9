package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * {@code FileMediaSourceExpandedSections} is an immutable representation
 * of the expanded sections properties.
 */
public class FileMediaSourceExpandedSections {

    /**
     * Built from a fresh Builder, so it holds the Builder defaults: only settings is true, the
     * other four flags are false.
     */
    private static final FileMediaSourceExpandedSections DEFAULT_INSTANCE =
            new FileMediaSourceExpandedSections(Builder.newInstance());

    /**
     * Get the default {@code FileMediaSourceExpandedSections} instance with default property values.
     *
     * @return  default {@code FileMediaSourceExpandedSections} instance
     */
    public static FileMediaSourceExpandedSections getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Restore a {@code FileMediaSourceExpandedSections} instance from a previously
     * created {@code store} instance.
     *
     * @param store     {@code Store} instance that contains the restored values
     * @return          {@code FileMediaSourceExpandedSections} instance with restored values
     */
    public static FileMediaSourceExpandedSections restore(final PbStore store) {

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
     * A value of 0 means the hash has not been computed yet. A real hash of 0 is simply recomputed
     * on each call. Racing threads all store the same value.
     */
    private int hash; // default to 0

    /**
     * Create a {@code FileMediaSourceExpandedSections} instance.
     *
     * @param builder   {@code Builder} instance that contains the values
     */
    private FileMediaSourceExpandedSections(final Builder builder) {

        // The Builder setters and constructors never leave a flag null, so equals and hashCode can
        // call methods on these fields directly.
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

    public boolean isDefault() {

        // Compares by value rather than by identity, so a restored or copied instance with the
        // default flags also counts as default.
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Get a {@code Store} instance containing all values in this instance.
     *
     * @return  {@code Store} instance that contains all values in this instance
     */
    public PbStore store() {

        // Writes all five flags, even those still at their defaults, so restore() gives back an
        // equal instance.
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

            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.settings.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {

            return true;
        }

        if (!(obj instanceof FileMediaSourceExpandedSections)) {

            return false;
        }

        final FileMediaSourceExpandedSections other =
                (FileMediaSourceExpandedSections) obj;

        // This is a shortcut only, used when both cached hashes are already computed and differ.
        // If either is 0, the full field comparison decides.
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

        return this.store().toString();
    }

    /// Builder

    /**
     * {@code Builder} class of {@code FileMediaSourceExpandedSections}.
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
         * existing {@code FileMediaSourceExpandedSections} instance.
         *
         * @param source    {@code FileMediaSourceExpandedSections} instance containing values to be copied
         * @return          {@code Builder} instance with copied values
         */
        public static Builder copyOf(final FileMediaSourceExpandedSections source) {

            return new Builder(source);
        }

        /**
         * Restore a {@code FileMediaSourceExpandedSections} instance from a previously
         * created {@code store} instance.
         *
         * @param store     {@code Store} instance that contains the restored values
         * @return          {@code Builder} instance with restored values
         */
        public static Builder restore(final PbStore store) {

            // General must be applied first, because setGeneral overwrites all five flags. The
            // individually stored flags then override it. Example: a store with general=false and
            // settings=true restores settings as true.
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

            // These are the defaults for new builders, DEFAULT_INSTANCE, and absent restore keys.
            // settings alone starts as true.
            this.general = false;
            this.object = false;
            this.settings = true;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(final FileMediaSourceExpandedSections source) {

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
         * Sets every flag to the same value. Use the individual setters afterwards to get a mixed
         * state.
         */
        public Builder setGeneral(final Boolean general) {

            // Null is rejected so that built instances never hold a null flag.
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
         * Build an {@code FileMediaSourceExpandedSections} instance based on the values in this instance.
         *
         * @return  {@code FileMediaSourceExpandedSections} instance with values from this instance
         */
        public FileMediaSourceExpandedSections build() {

            // Each call creates a new immutable snapshot, independent of later changes to the
            // builder.
            return new FileMediaSourceExpandedSections(this);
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

            // Recomputed from a newly built instance on each call. The value changes as the
            // builder is changed, so avoid using a builder as a hash key while it is still being
            // modified.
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

            // Equal when both builders would build equal instances.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {

            return this.build().toString();
        }
    }

    /// Enum

    /**
     * Enum constants for the values in {@code FileMediaSourceExpandedSections}.
     */
    private enum Values implements PbStoreField {

        /**
         * These strings are the store keys. Renaming one means older stores no longer supply that
         * flag, and restore falls back to its default.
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

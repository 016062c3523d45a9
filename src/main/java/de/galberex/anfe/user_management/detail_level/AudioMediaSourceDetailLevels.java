package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Implements the details levels for an audio media source.
 */
@SuppressWarnings("checkstyle:magicnumber")
public class AudioMediaSourceDetailLevels {

    /**
     * Every field is LOW here, because a fresh builder starts at LOW. isDefault() compares against
     * this instance by value.
     */
    private static final AudioMediaSourceDetailLevels DEFAULT_INSTANCE
            = new AudioMediaSourceDetailLevels(Builder.newInstance());

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash code. 0 means "not computed yet". A real hash of 0 is recomputed on each
     * call. The fields are final, so a race can only write the same value.
     */
    private int hash;

    /**
     * Gets default instance.
     *
     * @return default instance
     */
    public static AudioMediaSourceDetailLevels getDefaultInstance() {
        return  DEFAULT_INSTANCE;
    }

    /**
     * Create a new instance from a store.
     *
     * @param store store to restore the instance from, not null
     *
     * @return restored instance, not null.
     */
    public static AudioMediaSourceDetailLevels restore(final PbStore store) {

        // Fields that are absent from the store, or not accepted by fromString, keep their
        // default. General is applied before the specific fields.
        return Builder.restore(store).build();

    }

    private AudioMediaSourceDetailLevels(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;

    }

    /**
     * Gets detail level for the general attributes.
     *
     * @return detail level, not null
     */
    public DetailLevel getGeneral() {

        return this.general;

    }

    /**
     * Gets detail level for the object settings.
     *
     * @return detail level, not null
     */
    public DetailLevel getObject() {

        return this.object;

    }

    /**
     * Gets detail level for the settings.
     *
     * @return detail level, not null
     */
    public DetailLevel getSettings() {

        return this.settings;

    }

    /**
     * Gets detail level for the replication settings.
     *
     * @return detail level, not null
     */
    public DetailLevel getReplication() {

        return this.replication;

    }

    /**
     * Checks if this instance is the default one.
     *
     * @return true if it is, false otherwise
     */
    public boolean isDefault() {

        // This compares by value, so any all-LOW instance returns true.
        return equals(DEFAULT_INSTANCE);

    }

    /**
     * Converts this instance into a store.
     *
     * @return store created, not null
     */
    public PbStore store() {

        // Writing general as well as every specific field lets restore rebuild an equal instance.
        // General is applied first, and the specific values then override it.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

        return storeBuilder.build();

    }

    /**
     * Copies this instance into a new builder.
     *
     * @return new builder based on this instance, not null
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

            this.hash = result;

        }

        return result;

    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {

            return true;

        }

        if (!(obj instanceof AudioMediaSourceDetailLevels)) {

            return false;

        }

        final AudioMediaSourceDetailLevels other = (AudioMediaSourceDetailLevels) obj;

        // Quick reject: this applies only when both cached hashes exist and differ. Equal objects
        // always hash alike, so no true match is lost.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {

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

        return true;

    }

    @Override
    public String toString() {

        return store().toString();

    }

    /**
     * Builds instances of the topmost class.
     */
    public static final class Builder {

        /**
         * Creates a new builder with default values.
         *
         * @return new builder
         */
        public static Builder newInstance() {

            return new Builder();

        }

        /**
         * Creates a new instance from an existing one.
         *
         * @param source old instance to set values from, not null
         *
         * @return new builder, not null. It uses the same values as the old instance as default ones.
         */
        public static Builder copyOf(final AudioMediaSourceDetailLevels source) {

            return new Builder(source);

        }

        /**
         * Creates a new instance from an store.
         *
         * @param store store to set values from, not null
         *
         * @return new builder, not null. It uses the stored values as the default ones.
         */
        public static Builder restore(final PbStore store) {

            // Order matters below. setGeneral overwrites object, settings and replication, so
            // general must come first. For example, general=HIGH with object absent gives
            // object=HIGH.
            PbArguments.checkNotNull(store, "store");

            final Builder ret = newInstance();

            // Empty when the key is missing or not accepted. In that case the builder keeps its
            // current value.
            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {

                ret.setGeneral(general.get());

            }

            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {

                ret.setObject(object.get());

            }

            final PbOptional<DetailLevel> settings
                    = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {

                ret.setSettings(settings.get());

            }
            final PbOptional<DetailLevel> repl
                    = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (repl.isPresent()) {

                ret.setReplication(repl.get());

            }

            return ret;

        }

        /**
         * A new builder and the default instance use these defaults.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder() {

        }

        private Builder(final AudioMediaSourceDetailLevels source) {

            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;

        }

        /**
         * Gets detail level for the general attributes.
         *
         * @return detail level, not null
         */
        public DetailLevel getGeneral() {

            return this.general;

        }

        /**
         * Sets detail level for the general attributes.
         *
         * @param general detail level, not null
         *
         * @return this instance, not null
         */
        public Builder setGeneral(final DetailLevel general) {

            // Setting general also resets every specific level. Set general first, then any
            // specific level, or the specific values are overwritten.
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.object = general;
            this.settings = general;
            this.replication = general;

            return this;

        }

        /**
         * Gets detail level for the object settings.
         *
         * @return detail level, not null
         */
        public DetailLevel getObject() {

            return this.object;

        }

        /**
         * Sets detail level for the object settings.
         *
         * @param object detail level, not null
         *
         * @return this instance, not null
         */
        public Builder setObject(final DetailLevel object) {

            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;

        }

        /**
         * Gets detail level for the settings.
         *
         * @return detail level, not null
         */
        public DetailLevel getSettings() {

            return this.settings;

        }

        /**
         * Sets detail level for the settings.
         *
         * @param settings detail level, not null
         *
         * @return this instance, not null
         */
        public Builder setSettings(final DetailLevel settings) {

            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;

        }

        /**
         * Gets detail level for the replication settings.
         *
         * @return detail level, not null
         */
        public DetailLevel getReplication() {

            return this.replication;

        }

        /**
         * Sets detail level for the replication settings.
         *
         * @param repl detail level, not null
         *
         * @return this instance, not null
         */
        public Builder setReplication(final DetailLevel repl) {

            PbArguments.checkNotNull(repl, "replication");

            this.replication = repl;

            return this;

        }

        /**
         * Creates a new instance of the topmost class.
         *
         * @return new instance, not null
         */
        public AudioMediaSourceDetailLevels build() {

            return new AudioMediaSourceDetailLevels(this);

        }

        /**
         * Converts this instance into a store.
         *
         * @return store created, not null
         */
        public PbStore store() {

            // A new instance is built on each call. hashCode, equals and toString below do the
            // same.
            return build().store();

        }

        @Override
        public int hashCode() {

            // The hash is not cached, since the builder is mutable. It matches the hash of the
            // instance build() would currently return.
            return build().hashCode();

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

            // Builders are equal exactly when they would build equal instances.
            return build().equals(other.build());

        }

        @Override
        public String toString() {

            return build().toString();

        }

    }

    private enum Values implements PbStoreField {

        /**
         * These strings are the keys in stored data. Renaming one makes older stores fall back to
         * the default for that field.
         */
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");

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

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Implements the details levels for an aggregate directory.
 */
@SuppressWarnings("checkstyle:magicnumber")
public class AggregateDirectoryDetailLevels {

    /**
     * Every field is LOW here, because a fresh builder starts at LOW. isDefault() compares against
     * this instance by value, so an equal instance built elsewhere also counts as default.
     */
    private static final AggregateDirectoryDetailLevels DEFAULT_INSTANCE
            = new AggregateDirectoryDetailLevels(Builder.newInstance());

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel test;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Lazily cached hash code. 0 means "not computed yet". If the real hash happens to be 0, it is
     * simply recomputed on each call. The fields are final, so concurrent threads can only ever
     * write the same value.
     */
    private int hash;

    /**
     * Gets default instance.
     *
     * @return default instance
     */
    public static AggregateDirectoryDetailLevels getDefaultInstance() {
        return  DEFAULT_INSTANCE;
    }

    /**
     * Create a new instance from a store.
     *
     * @param store store to restore the instance from, not null
     *
     * @return restored instance, not null.
     */
    public static AggregateDirectoryDetailLevels restore(final PbStore store) {

        // Fields that are absent from the store, or that DetailLevel.fromString does not accept,
        // keep their builder default. See Builder.restore for how general spreads to the other
        // fields.
        return Builder.restore(store).build();

    }

    private AggregateDirectoryDetailLevels(final Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.test = builder.test;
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
     * Gets detail level for the test settings.
     *
     * @return detail level, not null
     */
    public DetailLevel getTest() {

        return this.test;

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

        // This compares by value, not by identity, so a restored or rebuilt all-LOW instance
        // returns true.
        return equals(DEFAULT_INSTANCE);

    }

    /**
     * Converts this instance into a store.
     *
     * @return store created, not null
     */
    public PbStore store() {

        // Every field is written, including general. Restore applies general first and then
        // overrides each specific field, so a store written here reads back into an equal
        // instance.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.TEST.getAddress(), this.test);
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

        // The order of terms differs from the field declaration order. That is harmless as long as
        // every field takes part in both hashCode and equals.
        int result = this.hash;

        if (result == 0) {

            final int prime = 31;
            result = 1;
            result = prime * result + this.general.hashCode();
            result = prime * result + this.test.hashCode();
            result = prime * result + this.settings.hashCode();
            result = prime * result + this.object.hashCode();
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

        if (!(obj instanceof AggregateDirectoryDetailLevels)) {

            return false;

        }

        final AggregateDirectoryDetailLevels other = (AggregateDirectoryDetailLevels) obj;

        // Quick reject: this applies only when both hashes are already cached and differ. Equal
        // objects always produce equal hashes, so this never rejects a true match.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {

            return false;

        }

        if (!this.general.equals(other.general)) {

            return false;

        }
        if (!this.test.equals(other.test)) {

            return false;

        }
        if (!this.settings.equals(other.settings)) {

            return false;

        }
        if (!this.object.equals(other.object)) {

            return false;

        }
        if (!this.replication.equals(other.replication)) {

            return false;

        }

        return true;

    }

    @Override
    public String toString() {

        // The text form is the store form, so it lists the same keys as store().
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
        public static Builder copyOf(final AggregateDirectoryDetailLevels source) {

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

            // Order matters below. setGeneral overwrites every other field, so general must be
            // applied first. The specific values read afterwards then override it. For example, a
            // store with general=HIGH and test absent yields test=HIGH, not LOW.
            PbArguments.checkNotNull(store, "store");

            final Builder ret = newInstance();

            // Empty when the key is missing or not accepted by fromString. In that case the
            // current builder value stays.
            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {

                ret.setGeneral(general.get());

            }

            final PbOptional<DetailLevel> test = DetailLevel.fromString(store.getValue(Values.TEST.getAddress()));
            if (test.isPresent()) {

                ret.setTest(test.get());

            }
            final PbOptional<DetailLevel> settings
                    = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {

                ret.setSettings(settings.get());

            }
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {

                ret.setObject(object.get());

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
        private DetailLevel test = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder() {

        }

        private Builder(final AggregateDirectoryDetailLevels source) {

            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.test = source.test;
            this.settings = source.settings;
            this.object = source.object;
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

            // Setting general also resets all the specific levels to the same value. Callers must
            // set general before any specific level, or their earlier settings are lost.
            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.test = general;
            this.settings = general;
            this.object = general;
            this.replication = general;

            return this;

        }

        /**
         * Gets detail level for the test settings.
         *
         * @return detail level, not null
         */
        public DetailLevel getTest() {

            return this.test;

        }

        /**
         * Sets detail level for the test settings.
         *
         * @param test detail level, not null
         *
         * @return this instance, not null
         */
        public Builder setTest(final DetailLevel test) {

            PbArguments.checkNotNull(test, "test");

            this.test = test;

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
        public AggregateDirectoryDetailLevels build() {

            return new AggregateDirectoryDetailLevels(this);

        }

        /**
         * Converts this instance into a store.
         *
         * @return store created, not null
         */
        public PbStore store() {

            // A new immutable instance is built on every call. The same holds for hashCode, equals
            // and toString below.
            return build().store();

        }

        @Override
        public int hashCode() {

            // The hash is not cached, because the builder stays mutable. It always matches the
            // hash of the instance that build() would return right now.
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

            // Builders are equal when they would build equal instances, no matter how their values
            // were set.
            return build().equals(other.build());

        }

        @Override
        public String toString() {

            return build().toString();

        }

    }

    private enum Values implements PbStoreField {

        /**
         * These strings are the keys used in stored data. Renaming one makes older stores lose
         * that value on restore, and it falls back to the default.
         */
        GENERAL("general"),
        TEST("test"),
        SETTINGS("settings"),
        OBJECT("object"),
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

/*
 * Holds six immutable DetailLevel values for number validation route supervision, one general
 * level plus five topic levels, and converts them to and from a PbStore. The nested Builder starts
 * all levels at LOW, copies an existing instance, or restores levels from a store. build() passes
 * its values to the private constructor. store() and restore use the same addresses from the
 * Values enum. As in the builder's setGeneral, setting general resets the five other levels, so
 * general must come before specific levels.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NumberValidationRouteSupervisionDetailLevels {

    /**
     * Every level is LOW here; isDefault compares against this instance.
     */
    private static final NumberValidationRouteSupervisionDetailLevels DEFAULT_INSTANCE = new NumberValidationRouteSupervisionDetailLevels(
            Builder.newInstance());

    public static NumberValidationRouteSupervisionDetailLevels getDefaultInstance() {

        return DEFAULT_INSTANCE;
    }

    /**
     * Builder.restore followed by build(); any level the store does not yield stays at LOW unless
     * general supplied it.
     */
    public static NumberValidationRouteSupervisionDetailLevels restore(PbStore store) {

        return Builder.restore(store).build();
    }

    /**
     * All six fields are non-null: builder defaults are LOW and every setter rejects null.
     * hashCode and equals call methods on them directly.
     */
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel connection;
    private final DetailLevel test;
    private final DetailLevel replication;

    /**
     * Cached hash; 0 means not computed yet. A real hash of 0 just gets recomputed each time.
     */
    private int hash;

    private NumberValidationRouteSupervisionDetailLevels(Builder builder) {

        // The fields are assigned in a different order from their declarations, but all six are
        // set from the builder, so the instance is independent of later builder changes.
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.test = builder.test;
        this.connection = builder.connection;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {

        return this.general;
    }

    public DetailLevel getObject() {

        return this.object;
    }

    public DetailLevel getSettings() {

        return this.settings;
    }

    public DetailLevel getTest() {

        return this.test;
    }

    public DetailLevel getConnection() {

        return this.connection;
    }

    public DetailLevel getReplication() {

        return this.replication;
    }

    /**
     * True only when all six levels are LOW.
     */
    public boolean isDefault() {

        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes the six levels under their Values addresses, in the same key set that Builder.restore
     * reads.
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), this.settings);
        storeBuilder.setValue(Values.TEST.getAddress(), this.test);
        storeBuilder.setValue(Values.CONNECTION.getAddress(), this.connection);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);

        return storeBuilder.build();
    }

    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    /**
     * Combines the six hashes in the order general, object, settings, test, connection,
     * replication, starting from 1 with base 31. Arithmetic is int and wraps on overflow.
     */
    @Override
    public int hashCode() {

        int result = hash;

        if (0 == result) {

            final int prime = 31;

            result = 1;

            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + test.hashCode();
            result = prime * result + connection.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (!(obj instanceof NumberValidationRouteSupervisionDetailLevels))
            return false;

        NumberValidationRouteSupervisionDetailLevels other = (NumberValidationRouteSupervisionDetailLevels) obj;

        // Skips the field checks when both cached hashes exist and differ. An uncomputed side (0)
        // leaves the decision to the field comparisons.
        if ((0 != hash) && (0 != other.hash) && (hash != other.hash))
            return false;

        // Compares levels in the same order as hashCode; any difference returns false.
        if (!general.equals(other.general))
            return false;

        if (!object.equals(other.object))
            return false;

        if (!settings.equals(other.settings))
            return false;

        if (!test.equals(other.test))
            return false;

        if (!connection.equals(other.connection))
            return false;

        if (!replication.equals(other.replication))
            return false;

        return true;
    }

    @Override
    public String toString() {

        // Text form comes from the stored representation, so it lists the same keys as store().
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder copyOf(NumberValidationRouteSupervisionDetailLevels source) {

            return new Builder(source);
        }

        /**
         * Begins from LOW defaults and applies each level that fromString produces from the store.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // General must be applied first, because setGeneral overwrites object, settings, test,
            // connection and replication. For example, a store with general and test ends with
            // test as stored and the other four levels equal to general. Without a general entry,
            // the absent levels stay LOW.
            PbOptional<DetailLevel> general = DetailLevel
                    .fromString(store.getValue(Values.GENERAL.getAddress()));

            if (general.isPresent())
                builder.setGeneral(general.get());

            PbOptional<DetailLevel> object = DetailLevel
                    .fromString(store.getValue(Values.OBJECT.getAddress()));

            if (object.isPresent())
                builder.setObject(object.get());

            PbOptional<DetailLevel> settings = DetailLevel
                    .fromString(store.getValue(Values.SETTINGS.getAddress()));

            if (settings.isPresent())
                builder.setSettings(settings.get());

            PbOptional<DetailLevel> test = DetailLevel
                    .fromString(store.getValue(Values.TEST.getAddress()));

            if (test.isPresent())
                builder.setTest(test.get());

            PbOptional<DetailLevel> connection = DetailLevel
                    .fromString(store.getValue(Values.CONNECTION.getAddress()));

            if (connection.isPresent())
                builder.setConnection(connection.get());

            PbOptional<DetailLevel> replication = DetailLevel
                    .fromString(store.getValue(Values.REPLICATION.getAddress()));

            if (replication.isPresent())
                builder.setReplication(replication.get());

            return builder;
        }

        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel settings;
        private DetailLevel test;
        private DetailLevel connection;
        private DetailLevel replication;

        /**
         * LOW everywhere, matching DEFAULT_INSTANCE.
         */
        private Builder() {
            this.general = DetailLevel.LOW;
            this.object = DetailLevel.LOW;
            this.settings = DetailLevel.LOW;
            this.test = DetailLevel.LOW;
            this.connection = DetailLevel.LOW;
            this.replication = DetailLevel.LOW;
        }

        /**
         * Copies the source's levels; the source itself is never modified through this builder.
         */
        private Builder(NumberValidationRouteSupervisionDetailLevels source) {

            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.test = source.test;
            this.connection = source.connection;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {

            return this.general;
        }

        /**
         * Overwrites all five other levels with general as well, discarding any specific level set
         * earlier. Call this before the specific setters.
         */
        public Builder setGeneral(DetailLevel general) {

            PbArguments.checkNotNull(general, "general");

            this.general = general;

            this.object = general;
            this.test = general;
            this.settings = general;
            this.connection = general;
            this.replication = general;

            return this;
        }

        public DetailLevel getObject() {

            return this.object;
        }

        public Builder setObject(DetailLevel object) {

            PbArguments.checkNotNull(object, "object");

            this.object = object;

            return this;
        }

        public DetailLevel getSettings() {

            return this.settings;
        }

        public Builder setSettings(DetailLevel settings) {

            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }

        public DetailLevel getTest() {

            return this.test;
        }

        /**
         * Changes only test; the other setters likewise touch only their own level and reject
         * null.
         */
        public Builder setTest(DetailLevel test) {

            PbArguments.checkNotNull(test, "test");

            this.test = test;

            return this;
        }

        public DetailLevel getConnection() {

            return this.connection;
        }

        public Builder setConnection(DetailLevel connection) {

            PbArguments.checkNotNull(connection, "connection");

            this.connection = connection;

            return this;
        }

        public DetailLevel getReplication() {

            return this.replication;
        }

        public Builder setReplication(DetailLevel replication) {

            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }

        /**
         * Each call yields a new immutable instance whose hash cache is still 0.
         */
        public NumberValidationRouteSupervisionDetailLevels build() {

            return new NumberValidationRouteSupervisionDetailLevels(this);
        }

        public PbStore store() {

            return this.build().store();
        }

        @Override
        public int hashCode() {

            // Builds an instance on every call, so the value follows the builder's current levels
            // and is never cached.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            // Builders compare equal exactly when the instances they would build are equal.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {

            return this.build().toString();
        }

    }

    /**
     * Store addresses for the six levels. store() writes and restore reads these names, so
     * changing one stops restore from finding values saved under the old name.
     */
    private static enum Values implements PbStoreField {

        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        TEST("test"),
        CONNECTION("connection"),
        REPLICATION("replication"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            // The address is created once per constant from its key text and shared by all store
            // and restore calls.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {

            return address;
        }
    }
}

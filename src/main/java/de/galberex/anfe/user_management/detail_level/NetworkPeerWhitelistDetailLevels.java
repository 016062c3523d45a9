/*
 * Holds four detail levels for the network peer whitelist, general, object, settings and
 * replication, as an immutable value built through the nested Builder. The Builder starts every
 * level at LOW, setGeneral spreads one value across all four, and the specific setters then change
 * single levels. restore reads a PbStore into a builder in the order general, object, settings,
 * replication, and store writes all four back under the same Values keys, so a stored set can be
 * read back with its levels unchanged. Equality, hashing and the text form are by value, and the
 * Builder delegates each of them to a freshly built instance.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of detail levels for the peer whitelist; fields are never null because the builder
 * starts at LOW and its setters reject null.
 */
public class NetworkPeerWhitelistDetailLevels {

    /**
     * All four levels are LOW; isDefault compares against this by value.
     */
    private static final NetworkPeerWhitelistDetailLevels DEFAULT_INSTANCE =
            new NetworkPeerWhitelistDetailLevels(Builder.newInstance());

    /**
     * Every call returns the same all-LOW instance, which isDefault also uses.
     */
    public static NetworkPeerWhitelistDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries that are missing or cannot be parsed fall back to LOW.
     */
    public static NetworkPeerWhitelistDetailLevels restore(final PbStore store) {
        // Delegates to Builder.restore, so a store with general=X and settings=Y gives object and
        // replication X and settings Y, because the settings entry is read after general has
        // filled all four.
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;

    /**
     * Copies the four references from the builder into final fields, so later changes to that
     * builder leave this instance unchanged.
     */
    private NetworkPeerWhitelistDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {
        return general;
    }

    public DetailLevel getObject() {
        return object;
    }

    public DetailLevel getSettings() {
        return settings;
    }

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * Compares by value, so an instance restored from a store with all four levels LOW also counts
     * as default.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Every level is written out separately, so restore can rebuild levels that differ from
     * general.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    /**
     * The builder starts with this instance's four levels, and changes to it affect only the
     * instances it builds later.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means not yet computed, so an actual hash of 0 is simply recomputed on
     * each call.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // The hash is 31*(31*(31*(31*1 + general) + object) + settings) + replication,
            // computed in int arithmetic that may wrap.
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();

            // Stored without synchronization; threads that race here compute the same value, so
            // whichever write lands last is still correct.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NetworkPeerWhitelistDetailLevels)) return false;

        final NetworkPeerWhitelistDetailLevels other = (NetworkPeerWhitelistDetailLevels) obj;
        // Early reject only if both sides have already cached a hash; the field compare still
        // decides otherwise.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        // Fields are compared in declaration order and none can be null, so the first mismatch
        // decides.
        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!settings.equals(other.settings)) return false;
        if (!replication.equals(other.replication)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Two equal sets store the same values under the same keys, so they print the same.
        return store().toString();
    }

    //- Classes ----------------------------------------------------------------------------------------------------- //

    private static enum Values implements PbStoreField {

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
            return address;
        }
    }

    //- Builder --------------------------------------------------------------------------------------------------------- //

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final NetworkPeerWhitelistDetailLevels source) {
            return new Builder(source);
        }

        /**
         * General must be read first since setGeneral resets object, settings and replication; the
         * specific entries read after it take precedence.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                // This sets all four levels to the stored general value, so it must come before
                // the specific reads below.
                builder.setGeneral(general.get());
            }

            // Each later read replaces only its own level and only when present; an absent entry
            // keeps the value copied from general, or LOW if general was absent.
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * Starting at LOW means newInstance().build() equals the default instance, and no level is
         * ever null before a setter runs.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel settings = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder() {
        }

        /**
         * The copy constructor rejects a null source before it reads the four levels.
         */
        private Builder(final NetworkPeerWhitelistDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Overwrites object, settings and replication too; a later specific setter is needed to
         * make one of them differ from general.
         */
        public Builder setGeneral(final DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            // After these four assignments, all levels equal general until a specific setter
            // changes one.
            this.general = general;

            this.object = general;
            this.settings = general;
            this.replication = general;
            return this;
        }

        public DetailLevel getObject() {
            return object;
        }

        public Builder setObject(final DetailLevel object) {
            PbArguments.checkNotNull(object, "object");

            this.object = object;
            return this;
        }

        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * Changes only settings; a later call to setGeneral overwrites this value.
         */
        public Builder setSettings(final DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;
            return this;
        }

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        /**
         * Each call creates a new instance from the current values, so the builder can be reused.
         */
        public NetworkPeerWhitelistDetailLevels build() {
            return new NetworkPeerWhitelistDetailLevels(this);
        }

        /**
         * Builds first and then stores, so the output matches what build().store() would give at
         * this moment.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Hash and equality follow the built value, so builders with equal levels are equal; each
         * call builds a new instance.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder)) return false;

            final Builder other = (Builder) obj;
            // Builders are equal when their built instances are equal, that is when all four
            // levels match.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Prints the stored form of the current levels by building a new instance on each
            // call.
            return build().toString();
        }
    }
}

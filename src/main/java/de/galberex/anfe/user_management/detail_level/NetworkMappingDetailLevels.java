/*
 * Holds the general, object and replication detail levels for network mapping as an immutable
 * value, created only through the nested Builder. An instance comes from Builder.build, from
 * restore (which reads a PbStore through Builder.restore), or from newBuilder, which copies the
 * levels back into a builder for editing. store writes each level under its Values key, restore
 * reads the same keys back, and toString prints that store form. Equality and hashing are by the
 * three levels, and the Builder's equals, hashCode and toString each build a fresh instance and
 * delegate to it.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of detail levels for network mapping; each field is non-null because the builder
 * starts at LOW and its setters reject null.
 */
public class NetworkMappingDetailLevels {

    /**
     * All levels are LOW; isDefault compares against this by value.
     */
    private static final NetworkMappingDetailLevels DEFAULT_INSTANCE =
            new NetworkMappingDetailLevels(Builder.newInstance());

    /**
     * Every call returns the same shared all-LOW instance.
     */
    public static NetworkMappingDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Levels that are missing or cannot be parsed stay LOW.
     */
    public static NetworkMappingDetailLevels restore(final PbStore store) {
        // Goes through Builder.restore, so general is applied first: a store holding only
        // general=X yields object and replication X as well, not LOW, because setGeneral copies X
        // into them and no later entry replaces it.
        return Builder.restore(store).build();
    }

    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel replication;

    /**
     * The final fields take the builder's current references, so later setter calls on that
     * builder do not change this instance.
     */
    private NetworkMappingDetailLevels(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.replication = builder.replication;
    }

    public DetailLevel getGeneral() {
        return general;
    }

    public DetailLevel getObject() {
        return object;
    }

    public DetailLevel getReplication() {
        return replication;
    }

    /**
     * True for any instance whose three levels are all LOW, for example one restored from a store
     * with none of the keys.
     */
    public boolean isDefault() {
        return equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes all three levels, including ones equal to general, so that restore, which applies
     * general first, still ends with each specific value.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);

        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's levels; building from it creates a new
     * instance and leaves this one unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash; 0 means not computed yet, and racing threads store the same value.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            // The result is 31*(31*(31*1 + general) + object) + replication, in int arithmetic
            // that may wrap around.
            final int prime = 31;
            result = 1;
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + replication.hashCode();

            // The cache is written only here, so a computed hash of 0 is recomputed on each call.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NetworkMappingDetailLevels)) return false;

        final NetworkMappingDetailLevels other = (NetworkMappingDetailLevels) obj;
        // Only rejects early when both hashes are cached; otherwise the fields decide.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        // All three fields are non-null, so they are compared directly without null checks.
        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!replication.equals(other.replication)) return false;

        return true;
    }

    @Override
    public String toString() {
        // Equal instances store equal values under the same keys, so their text forms match.
        return store().toString();
    }

    //- Classes ----------------------------------------------------------------------------------------------------- //

    private static enum Values implements PbStoreField {

        GENERAL("general"),
        OBJECT("object"),
        /**
         * SETTINGS has no matching field here, so neither store nor restore use this key.
         */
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

        public static Builder copyOf(final NetworkMappingDetailLevels source) {
            return new Builder(source);
        }

        /**
         * General goes first because setGeneral overwrites object and replication; stored specific
         * values then replace what it copied.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                // This also sets object and replication to the general value, which the two reads
                // below may then replace.
                builder.setGeneral(general.get());
            }

            // Read after general so that a stored object entry wins over the value copied from
            // general.
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }

        /**
         * These starting values make a fresh builder build an instance equal to the default.
         */
        private DetailLevel general = DetailLevel.LOW;
        private DetailLevel object = DetailLevel.LOW;
        private DetailLevel replication = DetailLevel.LOW;

        private Builder() {
        }

        private Builder(final NetworkMappingDetailLevels source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.replication = source.replication;
        }

        public DetailLevel getGeneral() {
            return general;
        }

        /**
         * Also sets object and replication to the same level, so call it before the specific
         * setters.
         */
        public Builder setGeneral(final DetailLevel general) {
            PbArguments.checkNotNull(general, "general");

            // The three assignments give general's value to every level, so any specific setter
            // called before this one loses its value.
            this.general = general;

            this.object = general;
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

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(final DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;
            return this;
        }

        /**
         * Each call creates a new instance, and the builder can still be changed and built again
         * afterwards.
         */
        public NetworkMappingDetailLevels build() {
            return new NetworkMappingDetailLevels(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Compares by the built value; each call builds a new instance.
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
            // Two builders are equal when all three of their levels are equal, whatever order of
            // setter calls produced them.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

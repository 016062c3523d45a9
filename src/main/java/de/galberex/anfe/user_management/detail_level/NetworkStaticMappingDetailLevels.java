/*
 * An immutable set of four DetailLevel values, one general level plus object, settings and
 * replication, that can be written to and rebuilt from a PbStore. Instances come only from the
 * nested Builder, which starts every field at LOW and whose setGeneral copies its value into the
 * other three fields. store writes each field under the address of the matching Values constant,
 * and restore reads those addresses back, applying general before the specific fields. The hash
 * code is cached lazily and used by equals as a quick rejection before the per-field comparison.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkStaticMappingDetailLevels {
    
    /**
     * Made from an untouched Builder, so all four levels are LOW; isDefault compares against it.
     */
    private static final NetworkStaticMappingDetailLevels DEFAULT_INSTANCE = new NetworkStaticMappingDetailLevels(Builder.newInstance());

    public static NetworkStaticMappingDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unconvertible values leave the Builder defaults in place.
     */
    public static NetworkStaticMappingDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }


    
    private final DetailLevel general;

    private final DetailLevel object;

    private final DetailLevel settings;

    private final DetailLevel replication;

    /**
     * Zero means not yet computed; filled by hashCode and never copied into a Builder.
     */
    private int hash;

    
    private NetworkStaticMappingDetailLevels(
        Builder builder
    ) {
        // The fields copied here are never null, since the Builder starts them at LOW and its
        // setters reject null.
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

    public boolean isDefault() {
        // True only when general, object, settings and replication are all LOW.
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * restore reads the same four addresses, so a new field needs a Values constant, a line here
     * and a block in Builder.restore.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        int result = hash;

        // A computed result of 0 is not distinguishable from "not cached" and is recomputed on
        // each call.
        if (result == 0) {
            final int prime = 31;
            result = 1;

            // Order matters: with all four fields the result is 31^4 + 31^3*g + 31^2*o + 31*s + r,
            // so moving a line changes the hash.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + replication.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof NetworkStaticMappingDetailLevels)) return false;

        NetworkStaticMappingDetailLevels other = (NetworkStaticMappingDetailLevels) obj;

        // Compare saved hash-values for performance, if both are != 0.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) return false;

        // Cached hashes only reject early; equal or uncached hashes fall through to comparing all
        // four fields.
        if (!general.equals(other.general)) return false;
        if (!object.equals(other.object)) return false;
        if (!settings.equals(other.settings)) return false;
        if (!replication.equals(other.replication)) return false;

        return true;
    }
    
    @Override
    public String toString() {
        return store().toString();
    }

    
    /**
     * The key strings decide where store writes and restore reads each field; changing one changes
     * both sides.
     */
    private static enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");

        private final PbStoreAddress address;

        private Values(
            String address
        ) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    
    /**
     * Mutable, with chainable setters that reject null; build snapshots the current values into a
     * new immutable instance.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(
            NetworkStaticMappingDetailLevels source
        ) {
            return new Builder(source);
        }

        public static Builder restore(
            PbStore store
        ) {
            // general is applied first because setGeneral overwrites object, settings and
            // replication. Example: general X with settings Y gives object X, settings Y and
            // replication X; without general, only the stored fields move off LOW.
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()) {
                builder.setSettings(settings.get());
            }

            PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            return builder;
        }
        
        
        /**
         * These LOW defaults match DEFAULT_INSTANCE and are the starting point for restore.
         */
        private DetailLevel general = DetailLevel.LOW;

        private DetailLevel object = DetailLevel.LOW;

        private DetailLevel settings = DetailLevel.LOW;

        private DetailLevel replication = DetailLevel.LOW;

        
        private Builder() {
        }
        
        private Builder(
            NetworkStaticMappingDetailLevels source
        ) {
            // The cached hash is not carried over; each built instance computes its own.
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }
        
        public DetailLevel getGeneral() {
            return general;
        }

        public Builder setGeneral(
            DetailLevel general
        ) {
            PbArguments.checkNotNull(general, "general");

            // Set general before the specific fields: setSettings(Y).setGeneral(X) leaves settings
            // X.
            this.general = general;

            // Setting field 'general' overwrites all other fields
            // with that value.
            this.object = general;
            this.settings = general;
            this.replication = general;

            return this;
        }
        

        public DetailLevel getObject() {
            return object;
        }

        public Builder setObject(
            DetailLevel object
        ) {
            PbArguments.checkNotNull(object, "object");

            // Touches only object; general keeps its value even if it now differs.
            this.object = object;

            return this;
        }
        

        public DetailLevel getSettings() {
            return settings;
        }

        public Builder setSettings(
            DetailLevel settings
        ) {
            PbArguments.checkNotNull(settings, "settings");

            this.settings = settings;

            return this;
        }
        

        public DetailLevel getReplication() {
            return replication;
        }

        public Builder setReplication(
            DetailLevel replication
        ) {
            PbArguments.checkNotNull(replication, "replication");

            this.replication = replication;

            return this;
        }
        

        public NetworkStaticMappingDetailLevels build() {
            return new NetworkStaticMappingDetailLevels(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A new instance is built on every call, so the hash follows the current values and
            // changes after any setter.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (!(obj instanceof Builder)) return false;

            Builder other = (Builder) obj;
            // Builders are equal when their four current levels match.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-area detail levels for the SIPREC media recorder. Instances are built only
 * through Builder, and all four fields are non-null because each setter rejects null.
 */
public class SiprecMediaRecorderDetailLevels {
    /**
     * Shared default with every level LOW, matching a fresh Builder. isDefault compares against
     * this instance.
     */
    private static final SiprecMediaRecorderDetailLevels DEFAULT_INSTANCE = new SiprecMediaRecorderDetailLevels(Builder.newInstance());
    
    public static SiprecMediaRecorderDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shortcut for Builder.restore followed by build. Keys that are absent or not understood keep
     * their defaults.
     */
    public static SiprecMediaRecorderDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel replication;
    
    /**
     * Lazily cached hash code. Zero means it has not been computed yet, and the final fields keep
     * it valid once set.
     */
    private int hash;
    
    private SiprecMediaRecorderDetailLevels(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.replication = builder.replication;
    }
    
    /**
     * Gets the general detail level.
     *
     * @return The general detail level.
     */
    public DetailLevel getGeneral() {
        return general;
    }
    
    /**
     * Gets the object detail level.
     *
     * @return The object detail level.
     */
    public DetailLevel getObject() {
        return object;
    }
    
    /**
     * Gets the settings detail level.
     *
     * @return The settings detail level.
     */
    public DetailLevel getSettings() {
        return settings;
    }
    
    /**
     * Gets the replication detail level.
     *
     * @return The replication detail level.
     */
    public DetailLevel getReplication() {
        return replication;
    }
    
    /**
     * Checks if this {@code SiprecMediaRecorderDetailLevels} object contains all default values.
     *
     * @return {@code true} if this object contains all default values; {@code false} otherwise.
     * @see #getDefaultInstance()
     */
    public boolean isDefault() {
        // True only when all four levels are LOW.
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * Converts this {@code SiprecMediaRecorderDetailLevels} object into a store.
     *
     * @return A <i>new</i> store.
     * @see #restore(Store)
     */
    public PbStore store() {
        // Writes one entry per level under the keys from Values. restore reads the same keys back.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }
    
    /**
     * Creates a builder based on this {@code SiprecMediaRecorderDetailLevels} object.
     *
     * @return A <i>new</i> builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // A computed hash of 0 is recomputed on every call. The result is still correct.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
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
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SiprecMediaRecorderDetailLevels)) {
            return false;
        }
        
        final SiprecMediaRecorderDetailLevels other = (SiprecMediaRecorderDetailLevels) obj;
        
        // Fast reject used only when both hashes are already cached. Otherwise the fields are
        // compared one by one.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!general.equals(other.general)) {
            return false;
        } else if (!object.equals(other.object)) {
            return false;
        } else if (!settings.equals(other.settings)) {
            return false;
        } else if (!replication.equals(other.replication)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(SiprecMediaRecorderDetailLevels source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            PbOptional<DetailLevel> value;
            
            // General must be read first. setGeneral overwrites the other three levels, so reading
            // it later would discard the specific values restored below it.
            if ((value = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()))).isPresent()) {
                builder.setGeneral(value.get());
            }
            // Specific levels are applied after general, so a stored specific level overrides the
            // general value.
            if ((value = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()))).isPresent()) {
                builder.setObject(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()))).isPresent()) {
                builder.setSettings(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()))).isPresent()) {
                builder.setReplication(value.get());
            }
            
            return builder;
        }
        
        /**
         * LOW is the starting value for every level, and it defines the default instance.
         */
        private DetailLevel general = DetailLevel.LOW;
        
        private DetailLevel object = DetailLevel.LOW;
        
        private DetailLevel settings = DetailLevel.LOW;
        
        private DetailLevel replication = DetailLevel.LOW;
        
        private Builder() {
            // nothing to do
        }
        
        private Builder(SiprecMediaRecorderDetailLevels source) {
            PbArguments.checkNotNull(source, "source");
            
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.replication = source.replication;
        }
        
        /**
         * Gets the general detail level.
         *
         * @return The general detail level.
         */
        public DetailLevel getGeneral() {
            return general;
        }
        
        /**
         * Sets the general detail level and applies it to all other detail levels as well.
         *
         * @param general The general detail level.
         * @return This builder.
         */
        public Builder setGeneral(DetailLevel general) {
            PbArguments.checkNotNull(general, "general");
            
            this.general = general;
            this.object = general;
            this.settings = general;
            this.replication = general;
            
            return this;
        }
        
        /**
         * Gets the object detail level.
         *
         * @return The object detail level.
         */
        public DetailLevel getObject() {
            return object;
        }
        
        /**
         * Sets the object detail level.
         *
         * @param object The object detail level.
         * @return This builder.
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");
            
            this.object = object;
            
            return this;
        }
        
        /**
         * Gets the settings detail level.
         *
         * @return The settings detail level.
         */
        public DetailLevel getSettings() {
            return settings;
        }
        
        /**
         * Sets the settings detail level.
         *
         * @param settings The settings detail level.
         * @return This builder.
         */
        public Builder setSettings(DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");
            
            this.settings = settings;
            
            return this;
        }
        
        /**
         * Gets the replication detail level.
         *
         * @return The replication detail level.
         */
        public DetailLevel getReplication() {
            return replication;
        }
        
        /**
         * Sets the replication detail level.
         *
         * @param replication The replication detail level.
         * @return This builder.
         */
        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");
            
            this.replication = replication;
            
            return this;
        }
        
        /**
         * Creates a new {@code SiprecMediaRecorderDetailLevels} object based on this builder.
         *
         * @return A <i>new</i> {@code SiprecMediaRecorderDetailLevels} object.
         */
        public SiprecMediaRecorderDetailLevels build() {
            return new SiprecMediaRecorderDetailLevels(this);
        }
        
        /**
         * Converts this builder into a store.
         *
         * @return A <i>new</i> store.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public int hashCode() {
            // Builds a throwaway object per call. The result changes whenever a setter changes the
            // builder.
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }
            
            final Builder other = (Builder) obj;
            
            // Two builders are equal when the objects they would build are equal.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    /**
     * Store keys for each level. These are the persisted field names, and restore depends on them
     * staying unchanged.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        REPLICATION("replication");
        
        private final PbStoreAddress address;
        
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-area detail levels. Instances are built only through Builder, and every
 * field is non-null because each Builder setter rejects null.
 */
public class SipRegistrationDetailLevels {
    /**
     * Shared default with every level LOW, since a fresh Builder starts all fields at LOW.
     * isDefault compares against this instance.
     */
    private static final SipRegistrationDetailLevels DEFAULT_INSTANCE = new SipRegistrationDetailLevels(Builder.newInstance());
    
    public static SipRegistrationDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shortcut for Builder.restore followed by build. Keys that are absent or not understood keep
     * their defaults.
     */
    public static SipRegistrationDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel settings;
    private final DetailLevel authentication;
    private final DetailLevel replication;
    
    /**
     * Lazily cached hash code. Zero means it has not been computed yet. Fields are final, so once
     * computed the value never goes stale.
     */
    private int hash;
    
    /**
     * Copies the builder's current values. Later changes to the builder do not affect this object.
     */
    private SipRegistrationDetailLevels(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.general = builder.general;
        this.object = builder.object;
        this.settings = builder.settings;
        this.authentication = builder.authentication;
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
     * Gets the authentication detail level.
     *
     * @return The authentication detail level.
     */
    public DetailLevel getAuthentication() {
        return authentication;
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
     * Checks if this {@code SipRegistrationDetailLevels} object contains all default values.
     *
     * @return {@code true} if this object contains all default values; {@code false} otherwise.
     * @see #getDefaultInstance()
     */
    public boolean isDefault() {
        // True only when all five levels are LOW. Any single non-LOW level makes this false.
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * Converts this {@code SipRegistrationDetailLevels} object into a store.
     *
     * @return A <i>new</i> store.
     * @see #restore(Store)
     */
    public PbStore store() {
        // Writes one entry per level under the keys from Values. restore reads the same keys back,
        // so renaming a key breaks reading stores written earlier.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.AUTHENTICATION.getAddress(), authentication);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }
    
    /**
     * Creates a builder based on this {@code SipRegistrationDetailLevels} object.
     *
     * @return A <i>new</i> builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // If the computed hash happens to be 0, it is recomputed on every call. The result is
        // still correct. Concurrent callers may each compute it, but they store the same value.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
            // Standard 31-multiplier combination. Field order matters: reordering these lines
            // changes the hash, though equality is unaffected.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + settings.hashCode();
            result = prime * result + authentication.hashCode();
            result = prime * result + replication.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipRegistrationDetailLevels)) {
            return false;
        }
        
        final SipRegistrationDetailLevels other = (SipRegistrationDetailLevels) obj;
        
        // Fast reject used only when both hashes are already cached. An uncached hash of 0 falls
        // through to the field-by-field comparison.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!general.equals(other.general)) {
            return false;
        } else if (!object.equals(other.object)) {
            return false;
        } else if (!settings.equals(other.settings)) {
            return false;
        } else if (!authentication.equals(other.authentication)) {
            return false;
        } else if (!replication.equals(other.replication)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // The text form is the store form, so it lists the same keys that store writes.
        return store().toString();
    }
    
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(SipRegistrationDetailLevels source) {
            return new Builder(source);
        }
        
        /**
         * Builds a builder from a store. Each key whose value DetailLevel.fromString cannot turn
         * into a level leaves that field unchanged.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = newInstance();
            PbOptional<DetailLevel> value;
            
            // General must be read first. setGeneral overwrites every other level, so reading it
            // later would wipe out the specific values restored below it. A store that holds only
            // general therefore yields that level for all five fields.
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
            if ((value = DetailLevel.fromString(store.getValue(Values.AUTHENTICATION.getAddress()))).isPresent()) {
                builder.setAuthentication(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()))).isPresent()) {
                builder.setReplication(value.get());
            }
            
            return builder;
        }
        
        /**
         * LOW is the starting value for every level, and it defines what getDefaultInstance and
         * isDefault mean.
         */
        private DetailLevel general = DetailLevel.LOW;
        
        private DetailLevel object = DetailLevel.LOW;
        
        private DetailLevel settings = DetailLevel.LOW;
        
        private DetailLevel authentication = DetailLevel.LOW;
        
        private DetailLevel replication = DetailLevel.LOW;
        
        private Builder() {
            // nothing to do
        }
        
        /**
         * Starts from an existing object's values. Used by newBuilder and copyOf.
         */
        private Builder(SipRegistrationDetailLevels source) {
            PbArguments.checkNotNull(source, "source");
            
            this.general = source.general;
            this.object = source.object;
            this.settings = source.settings;
            this.authentication = source.authentication;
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
            this.authentication = general;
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
         * Gets the authentication detail level.
         *
         * @return The authentication detail level.
         */
        public DetailLevel getAuthentication() {
            return authentication;
        }
        
        /**
         * Sets the authentication detail level.
         *
         * @param authentication The authentication detail level.
         * @return This builder.
         */
        public Builder setAuthentication(DetailLevel authentication) {
            PbArguments.checkNotNull(authentication, "authentication");
            
            this.authentication = authentication;
            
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
         * Creates a new {@code SipRegistrationDetailLevels} object based on this builder.
         *
         * @return A <i>new</i> {@code SipRegistrationDetailLevels} object.
         */
        public SipRegistrationDetailLevels build() {
            return new SipRegistrationDetailLevels(this);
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
            // Builds a throwaway object on each call, so builders with equal levels hash the same
            // as their built objects. Because the builder is mutable, its hash changes whenever a
            // setter is called.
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
            
            // Two builders are equal when the objects they would build are equal, that is, when
            // all levels match.
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    /**
     * Store keys for each level. The strings are the persisted field names and must stay stable
     * for restore to keep reading stores written earlier.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        AUTHENTICATION("authentication"),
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

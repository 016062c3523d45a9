package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * 
 * XCAPI Controller Details
 *
 * Definitions of the detail levels for data storages within the controller-domain(s).
 * 
 */
public class XcapiControllerDomainDetailLevels {
    
    /**
     * Built from a fresh builder, so every level is DetailLevel.LOW; isDefault compares against
     * this instance.
     */
    private static final XcapiControllerDomainDetailLevels DEFAULT_INSTANCE = new XcapiControllerDomainDetailLevels(Builder.newInstance());
    
    /**
     * @return the default instance, which points to the default values, never {@code null}.
     */
    public static XcapiControllerDomainDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * @param store
     *            the store to restore, not {@code null}.
     * @return the instance restored, never {@code null}.
     */
    public static XcapiControllerDomainDetailLevels restore(PbStore store) {
        // Keys that are absent or that DetailLevel.fromString cannot parse keep their builder
        // default of LOW.
        return Builder.restore(store).build();
    }
    
    private final DetailLevel general;

    /**
     * @see XcapiControllerDomainDetailLevels.Builder#setObject(DetailLevel)
     */
    private final DetailLevel object;

    /**
     * @see XcapiControllerDomainDetailLevels.Builder#setSettings(DetailLevel)
     */
    private final DetailLevel settings;

    /**
     * @see XcapiControllerDomainDetailLevels.Builder#setReplication(DetailLevel)
     */
    private final DetailLevel replication;

    // lazily computed hash code, 0 until first computed
    private int hash;
    
    /**
     * Every field is final and taken from the builder, whose setters reject null, so the getters
     * never return null.
     */
    private XcapiControllerDomainDetailLevels(Builder builder) {
        super();
        
        PbArguments.checkNotNull(builder, "builder");
        
        general = builder.general;
        
        object = builder.object;
        settings = builder.settings;
        replication = builder.replication;
    }

    /**
     * @return the general detail level, never {@code null}.
     */
    public DetailLevel getGeneral() {
        return general;
    }
    

    /**
     * @return the operational object detail level, never {@code null}
     */
    public DetailLevel getObject() {
        return object;
    }


    /**
     * @return the controller settings detail level, never {@code null}
     */
    public DetailLevel getSettings() {
        return settings;
    }


    /**
     * @return the replication detail level, never {@code null}
     */
    public DetailLevel getReplication() {
        return replication;
    }


    /**
     * @return {@code true} if the values of this instance correspond to the defaults, {@code false} otherwise.
     */
    public boolean isDefault() {
        // This is value equality against the shared default, so an instance built from a store
        // holding only LOW values also counts as default.
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * @return the store that represents this instance, never {@code null}.
     * 
     * @see Store
     */
    public PbStore store() {
        // All four levels are always written, including those equal to the default, so
        // restore(store()) yields an equal instance.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.SETTINGS.getAddress(), settings);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }
    

    /**
     * @return a <em>builder</em> that copies all values of this instance into its initial/default values, never {@code null}.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // The hash is cached without synchronization; a race only recomputes the same value, since
        // the fields are final.
        int result = hash;
        // A computed hash that happens to be 0 is never cached and is recomputed on each call,
        // with the same result.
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
    
    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof XcapiControllerDomainDetailLevels)) {
            return false;
        }
        final XcapiControllerDomainDetailLevels other = (XcapiControllerDomainDetailLevels) obj;
        // This is a shortcut only when both hashes are already cached; differing cached hashes
        // prove inequality, while equal hashes still need the field comparison below.
        if (hash != 0) {
            if (other.hash != 0) {
                if (hash != other.hash) {
                    return false;
                }
            }
        }
        
        if (!general.equals(other.general)) {
            return false;
        }
        
        if (!object.equals(other.object)) {
            return false;
        }
        if (!settings.equals(other.settings)) {
            return false;
        }
        if (!replication.equals(other.replication)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString() {
        // The text comes from the store, so it lists all four levels by their store addresses.
        return store().toString();
    }
    
    /**
     * Builder used for the instantiation of {@link XcapiControllerDomainDetailLevels} objects.
     */
    public static final class Builder {
        
        /**
         * @return an empty or default initialized instance of a builder object
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * @param source
         *            the instance to copy, not {@code null}.
         * @return a <em>builder</em> that copies all values of this instance into its initial/default values.
         */
        public static Builder copyOf(XcapiControllerDomainDetailLevels source) {
            return new Builder(source);
        }
        
        /**
         * @param store
         *            the store to restore, not {@code null}.
         * @return the instance restored, never {@code null}.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = newInstance();
            
            // General is restored first because setGeneral overwrites all four levels. The
            // specific keys that follow then override it. For example, general=HIGH with
            // object=LOW gives object LOW, with settings and replication set to HIGH.
            final PbOptional<DetailLevel> general = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()));
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            // If the object key is missing, object keeps the level already set from general, or
            // LOW when general is missing too.
            final PbOptional<DetailLevel> object = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (object.isPresent()) {
                builder.setObject(object.get());
            }
            final PbOptional<DetailLevel> settings = DetailLevel.fromString(store.getValue(Values.SETTINGS.getAddress()));
            if (settings.isPresent()){
                builder.setSettings(settings.get());
            }
            final PbOptional<DetailLevel> replication = DetailLevel.fromString(store.getValue(Values.REPLICATION.getAddress()));
            if (replication.isPresent()){
                builder.setReplication(replication.get());
            }
            
            return builder;
        }
        
        /* Fields */
        private DetailLevel general;
        private DetailLevel object;
        private DetailLevel settings;
        private DetailLevel replication;
        
        /**
         * All levels start at LOW. A store with no recognised keys therefore restores to the
         * default instance.
         */
        private Builder() {
            super();
            general = DetailLevel.LOW;
            object = DetailLevel.LOW;
            settings = DetailLevel.LOW;
            replication = DetailLevel.LOW;
        }
        
        /**
         * Copying directly is safe only because the source fields are final and already checked as
         * non-null.
         */
        private Builder(XcapiControllerDomainDetailLevels source) {
            super();
            
            PbArguments.checkNotNull(source, "source");
            
            general = source.general;
            
            object = source.object;
            settings = source.settings;
            replication = source.replication;
        }

        /**
         * @return the general detail level, never {@code null}.
         */
        public DetailLevel getGeneral() {
            return general;
        }
        
        /**
         * @param general
         *            sets the general detail level.
         * @return the builder used, never {@code null}.
         */
        public Builder setGeneral(DetailLevel general) {
            // This sets all four levels at once, so any earlier setObject, setSettings or
            // setReplication call is lost. Call this setter first, then the specific ones.
            PbArguments.checkNotNull(general, "general");
         
            this.general = general;
            this.settings = general; 
            this.object = general;
            this.replication = general;

            return this;
        }


        /**
         * @return the operational object detail level, never {@code null}.
         */
        public DetailLevel getObject() {
            return object;
        }
        
        /**
         * @param object
         *            sets the operational object detail level.
         * @return the builder used, never {@code null}.
         */
        public Builder setObject(DetailLevel object) {
            PbArguments.checkNotNull(object, "object");
           
            this.object = object;
            return this;
        }
        /**
         * @return the controller settings level, never {@code null}.
         */
        public DetailLevel getSettings() {
            return settings;
        }

        /**
         * @param settings
         *            the controller settings level to set
         * @return the builder used, never {@code null}.
         */
        public Builder setSettings(DetailLevel settings) {
            PbArguments.checkNotNull(settings, "settings");
            this.settings = settings;
            return this;
        }

        /**
         * @return the actual replication level, never {@code null}.
         */
        public DetailLevel getReplication() {
            return replication;
        }
        /**
         * @param replication
         *            the replication level to set
         * @return the builder used, never {@code null}.
         */
        public Builder setReplication(DetailLevel replication) {
            PbArguments.checkNotNull(replication, "replication");
            this.replication = replication;
            return this;
        }
        /**
         * Creates a new instance of {@link XcapiControllerDomainDetailLevels} using the values of the builder.
         * 
         * @return the new instance, never {@code null}.
         */
        public XcapiControllerDomainDetailLevels build() {
            return new XcapiControllerDomainDetailLevels(this);
        }
        
        /**
         * @return the store that represents this instance/builder, never {@code null}.
         * 
         * @see Store
         */
        public PbStore store() {
            // Each call builds a new instance, so the result reflects the builder's values at the
            // time of the call.
            return this.build().store();
        }
        
        // BEGIN methods required to satisfy the contract for 'equals', 'hashCode', 'toString'
        
        /**
         * {@inheritDoc}
         */
        public int hashCode() {
            // Hash and equality use the built instance, so two builders holding the same levels
            // are equal. A builder that changes after being put in a hash-based collection gets
            // lost there.
            return this.build().hashCode();
        }
        
        /**
         * {@inheritDoc}
         */
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof XcapiControllerDomainDetailLevels.Builder)) {
                return false;
            }
            
            final XcapiControllerDomainDetailLevels.Builder other = (XcapiControllerDomainDetailLevels.Builder) obj;
            
            // Builders are never equal to built instances, because of the type check above.
            return this.build().equals(other.build());
        }
        
        /**
         * {@inheritDoc}
         */
        public String toString() {
            return this.build().toString();
        }
    }
    
    /* Enumerations per format or collection of fields */
    
    private static enum Values implements PbStoreField {
        
        // Base-Values
        GENERAL("general"),

        /**
         * XCAPI Controller specific attribute
         */
        OBJECT("object"),

        /**
         * XCAPI Controller specific attribute
         */
        SETTINGS("settings"),

        /**
         * XCAPI Controller specific attribute
         */
        REPLICATION("replication");
        
        private final PbStoreAddress address;
        
        /**
         * The address string is the persisted key name. Renaming it stops restore from finding
         * values stored under the old name, and they silently fall back to defaults.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }
    
}

package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable set of per-area detail levels for SIP transport. Instances are built only through
 * Builder, and all seven fields are non-null because each setter rejects null.
 */
public class SipTransportDetailLevels {
    /**
     * Shared default with every level LOW, since a fresh Builder starts all fields at LOW.
     * isDefault compares against this instance.
     */
    private static final SipTransportDetailLevels DEFAULT_INSTANCE = new SipTransportDetailLevels(Builder.newInstance());
    
    public static SipTransportDetailLevels getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Shortcut for Builder.restore followed by build. Keys that are absent or not understood keep
     * their defaults.
     */
    public static SipTransportDetailLevels restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private final DetailLevel general;
    private final DetailLevel object;
    private final DetailLevel transportLayer;
    private final DetailLevel transactionLayer;
    private final DetailLevel dialogs;
    private final DetailLevel behavior;
    private final DetailLevel replication;
    
    /**
     * Lazily cached hash code. Zero means it has not been computed yet. Fields are final, so the
     * cached value cannot go stale.
     */
    private int hash;
    
    /**
     * Copies the builder's current values. Later changes to the builder do not affect this object.
     */
    private SipTransportDetailLevels(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.general = builder.general;
        this.object = builder.object;
        this.transportLayer = builder.transportLayer;
        this.transactionLayer = builder.transactionLayer;
        this.dialogs = builder.dialogs;
        this.behavior = builder.behavior;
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
     * Gets the transport layer detail level.
     *
     * @return The transport layer detail level.
     */
    public DetailLevel getTransportLayer() {
        return transportLayer;
    }
    
    /**
     * Gets the transaction layer detail level.
     *
     * @return The transaction layer detail level.
     */
    public DetailLevel getTransactionLayer() {
        return transactionLayer;
    }
    
    /**
     * Gets the dialogs detail level.
     *
     * @return The dialogs detail level.
     */
    public DetailLevel getDialogs() {
        return dialogs;
    }
    
    /**
     * Gets the behavior detail level.
     *
     * @return The behavior detail level.
     */
    public DetailLevel getBehavior() {
        return behavior;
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
     * Checks if this {@code SipTransportDetailLevels} object contains all default values.
     *
     * @return {@code true} if this object contains all default values; {@code false} otherwise.
     * @see #getDefaultInstance()
     */
    public boolean isDefault() {
        // True only when all seven levels are LOW.
        return equals(DEFAULT_INSTANCE);
    }
    
    /**
     * Converts this {@code SipTransportDetailLevels} object into a store.
     *
     * @return A <i>new</i> store.
     * @see #restore(Store)
     */
    public PbStore store() {
        // Writes one entry per level under the keys from Values. restore reads the same keys, so
        // renaming a key breaks reading stores written earlier.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        storeBuilder.setValue(Values.GENERAL.getAddress(), general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setValue(Values.TRANSPORT_LAYER.getAddress(), transportLayer);
        storeBuilder.setValue(Values.TRANSACTION_LAYER.getAddress(), transactionLayer);
        storeBuilder.setValue(Values.DIALOGS.getAddress(), dialogs);
        storeBuilder.setValue(Values.BEHAVIOR.getAddress(), behavior);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), replication);
        
        return storeBuilder.build();
    }
    
    /**
     * Creates a builder based on this {@code SipTransportDetailLevels} object.
     *
     * @return A <i>new</i> builder.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // If the computed hash happens to be 0, it is recomputed on every call. The result is
        // still correct, and concurrent callers store the same value.
        int result = hash;
        
        if (result == 0) {
            final int prime = 31;
            
            result = 1;
            // Standard 31-multiplier combination over the seven levels. Reordering these lines
            // changes the hash but not equality.
            result = prime * result + general.hashCode();
            result = prime * result + object.hashCode();
            result = prime * result + transportLayer.hashCode();
            result = prime * result + transactionLayer.hashCode();
            result = prime * result + dialogs.hashCode();
            result = prime * result + behavior.hashCode();
            result = prime * result + replication.hashCode();
            
            hash = result;
        }
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof SipTransportDetailLevels)) {
            return false;
        }
        
        final SipTransportDetailLevels other = (SipTransportDetailLevels) obj;
        
        // Fast reject used only when both hashes are already cached. Otherwise the fields are
        // compared one by one.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        } else if (!general.equals(other.general)) {
            return false;
        } else if (!object.equals(other.object)) {
            return false;
        } else if (!transportLayer.equals(other.transportLayer)) {
            return false;
        } else if (!transactionLayer.equals(other.transactionLayer)) {
            return false;
        } else if (!dialogs.equals(other.dialogs)) {
            return false;
        } else if (!behavior.equals(other.behavior)) {
            return false;
        } else if (!replication.equals(other.replication)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // The text form is the store form.
        return store().toString();
    }
    
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(SipTransportDetailLevels source) {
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
            
            // General must be read first. setGeneral overwrites all six other levels, so reading
            // it later would discard the specific values restored below it.
            if ((value = DetailLevel.fromString(store.getValue(Values.GENERAL.getAddress()))).isPresent()) {
                builder.setGeneral(value.get());
            }
            // Specific levels are applied after general, so each stored one overrides the general
            // value for its area.
            if ((value = DetailLevel.fromString(store.getValue(Values.OBJECT.getAddress()))).isPresent()) {
                builder.setObject(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.TRANSPORT_LAYER.getAddress()))).isPresent()) {
                builder.setTransportLayer(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.TRANSACTION_LAYER.getAddress()))).isPresent()) {
                builder.setTransactionLayer(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.DIALOGS.getAddress()))).isPresent()) {
                builder.setDialogs(value.get());
            }
            if ((value = DetailLevel.fromString(store.getValue(Values.BEHAVIOR.getAddress()))).isPresent()) {
                builder.setBehavior(value.get());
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
        
        private DetailLevel transportLayer = DetailLevel.LOW;
        
        private DetailLevel transactionLayer = DetailLevel.LOW;
        
        private DetailLevel dialogs = DetailLevel.LOW;
        
        private DetailLevel behavior = DetailLevel.LOW;
        
        private DetailLevel replication = DetailLevel.LOW;
        
        private Builder() {
            // nothing to do
        }
        
        /**
         * Starts from an existing object's values. Used by newBuilder and copyOf.
         */
        private Builder(SipTransportDetailLevels source) {
            PbArguments.checkNotNull(source, "source");
            
            this.general = source.general;
            this.object = source.object;
            this.transportLayer = source.transportLayer;
            this.transactionLayer = source.transactionLayer;
            this.dialogs = source.dialogs;
            this.behavior = source.behavior;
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
            this.transportLayer = general;
            this.transactionLayer = general;
            this.dialogs = general;
            this.behavior = general;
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
         * Gets the transport layer detail level.
         *
         * @return The transport layer detail level.
         */
        public DetailLevel getTransportLayer() {
            return transportLayer;
        }
        
        /**
         * Sets the transport layer detail level.
         *
         * @param transportLayer The transport layer detail level.
         * @return This builder.
         */
        public Builder setTransportLayer(DetailLevel transportLayer) {
            PbArguments.checkNotNull(transportLayer, "transportLayer");
            
            this.transportLayer = transportLayer;
            
            return this;
        }
        
        /**
         * Gets the transaction layer detail level.
         *
         * @return The transaction layer detail level.
         */
        public DetailLevel getTransactionLayer() {
            return transactionLayer;
        }
        
        /**
         * Sets the transaction layer detail level.
         *
         * @param transactionLayer The transaction layer detail level.
         * @return This builder.
         */
        public Builder setTransactionLayer(DetailLevel transactionLayer) {
            PbArguments.checkNotNull(transactionLayer, "transactionLayer");
            
            this.transactionLayer = transactionLayer;
            
            return this;
        }
        
        /**
         * Gets the dialogs detail level.
         *
         * @return The dialogs detail level.
         */
        public DetailLevel getDialogs() {
            return dialogs;
        }
        
        /**
         * Sets the dialogs detail level.
         *
         * @param dialogs The dialogs detail level.
         * @return This builder.
         */
        public Builder setDialogs(DetailLevel dialogs) {
            PbArguments.checkNotNull(dialogs, "dialogs");
            
            this.dialogs = dialogs;
            
            return this;
        }
        
        /**
         * Gets the behavior detail level.
         *
         * @return The behavior detail level.
         */
        public DetailLevel getBehavior() {
            return behavior;
        }
        
        /**
         * Sets the behavior detail level.
         *
         * @param behavior The behavior detail level.
         * @return This builder.
         */
        public Builder setBehavior(DetailLevel behavior) {
            PbArguments.checkNotNull(behavior, "behavior");
            
            this.behavior = behavior;
            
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
         * Creates a new {@code SipTransportDetailLevels} object based on this builder.
         *
         * @return A <i>new</i> {@code SipTransportDetailLevels} object.
         */
        public SipTransportDetailLevels build() {
            return new SipTransportDetailLevels(this);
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
            // Builds a throwaway object per call. The result tracks the builder's current levels
            // and changes after any setter.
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
     * Store keys for each level. These strings are the persisted field names and must stay stable
     * across releases of stored data.
     */
    private enum Values implements PbStoreField {
        GENERAL("general"),
        OBJECT("object"),
        SETTINGS("settings"),
        TRANSPORT_LAYER("transportLayer"),
        TRANSACTION_LAYER("transactionLayer"),
        DIALOGS("dialogs"),
        BEHAVIOR("behavior"),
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

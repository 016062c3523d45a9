/*
 * Holds a list of order IRIs as a value object that converts to and from a PbStore and is built
 * from a JSON object. Instances come only from the nested Builder. restore and fromJson fill a
 * fresh Builder and build it, while newBuilder copies an instance back into a Builder so it can be
 * changed. The store form keeps the list under the single "orders" address, and the JSON form
 * reads it from the "orders" key. Equality and hashing depend on the orders list alone, and the
 * hash is computed lazily and cached.
 */
package de.galberex.acme.protocol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.IriList;

public final class AcmeOrders {
    
    /**
     * Addresses under which store() writes and Builder.restore reads sub-stores; both use this
     * same constant, so a stored instance restores with its list.
     */
    private enum Stores implements PbStoreField {
        
        ORDERS("orders"); //$NON-NLS-1$
        
        private final PbStoreAddress address;
        
        private Stores(final String address) {
            
            PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
    
    /**
     * Keys looked up in the JSON object by Builder.fromJson; only reading uses them, because
     * store() produces a PbStore rather than JSON.
     */
    private enum Json {
        
        ORDERS("orders"); //$NON-NLS-1$
        
        private final String key;
        
        private Json(final String key) {
            
            PbArguments.checkNotNull(key, "key"); //$NON-NLS-1$
            
            this.key = key;
        }
        
        public String getKey() {
            return this.key;
        }
    }
    
    //============
    
    private static final AcmeOrders DEFAULT_INSTANCE = new AcmeOrders(Builder.newInstance());
    
    /**
     * Returns the shared instance built from an untouched Builder, so its orders list is
     * IriList.getEmptyInstance().
     */
    public static AcmeOrders getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * A store with no orders entry gives an empty list rather than failing (see Builder.restore).
     */
    public static AcmeOrders restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    public static AcmeOrders fromJson(final JsonObject jsonObject) throws PbConversionException {
        return Builder.fromJson(jsonObject).build();
    }
    
    //============
    
    private final IriList orders;
    
    /**
     * Takes the builder's current list reference, so later setOrders calls on that builder do not
     * affect this instance.
     */
    private AcmeOrders(final Builder builder) {
        
        PbArguments.checkNotNull(builder, "builder"); //$NON-NLS-1$
        
        this.orders = builder.orders;
    }
    
    public IriList getOrders() {
        return this.orders;
    }
    
    /**
     * Puts the list's own store form in a new PbStore under the orders address, the layout that
     * Builder.restore reads back.
     */
    public PbStore store() {
        
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setStore(Stores.ORDERS.getAddress(), this.orders.store());
        
        return storeBuilder.build();
    }
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    //============
    
    private int hash;
    
    /**
     * Computes 31 + orders.hashCode() on the first call and caches it in hash; zero means not yet
     * computed, so a result of exactly 0 is recomputed on every call.
     */
    @Override
    public int hashCode() {
        
        int result = this.hash;
        
        if (result == 0) {
            
            final int prime = 31;
            
            result = 1;
            result = prime * result + this.orders.hashCode();
            
            this.hash = result;
        }
        
        return result;
    }
    
    /**
     * The cached hashes act as a shortcut: only when both sides have a nonzero cached hash and the
     * two differ is false returned without comparing lists; otherwise orders.equals decides.
     */
    @Override
    public boolean equals(final Object obj) {
        
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeOrders)) {
            return false;
        }
        
        final AcmeOrders other = (AcmeOrders)obj;
        
        // hash
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        
        // orders
        if (!this.orders.equals(other.orders)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public String toString() {
        // Uses the text of the store form, so the output shows the single orders entry.
        return store().toString();
    }
    
    //============
    
    public static final class Builder {
        
        /**
         * A new Builder starts with the empty list from its field initializer.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(final AcmeOrders source) {
            return new Builder(source);
        }
        
        /**
         * An absent orders entry leaves the default empty list in place, so both an empty store
         * and one written by store() restore without error.
         */
        public static Builder restore(final PbStore store) {
            
            PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$
            
            final Builder builder = newInstance();
            
            final PbOptional<PbStore> ordersStore = store.getStore(Stores.ORDERS.getAddress());
            if (ordersStore.isPresent()) {
                builder.setOrders(IriList.restore(ordersStore.get()));
            }
            
            return builder;
        }
        
        /**
         * Unlike restore, this always calls setOrders with the value read under the orders key; a
         * PbConversionException from IriList.fromJson propagates to the caller.
         */
        public static Builder fromJson(final JsonObject jsonObject) throws PbConversionException {
            
            PbArguments.checkNotNull(jsonObject, "jsonObject");
            
            final Builder builder = newInstance();
            
            builder.setOrders(IriList.fromJson(jsonObject.getArray2(Json.ORDERS.getKey())));
            
            return builder;
        }
        
        //============
        
        private IriList orders = IriList.getEmptyInstance();
        
        private Builder() {}
        
        private Builder(final AcmeOrders source) {
            
            PbArguments.checkNotNull(source, "source"); //$NON-NLS-1$
            
            this.orders = source.orders;
        }
        
        public IriList getOrders() {
            return this.orders;
        }
        
        /**
         * Rejects null so build() never receives a null list; returns this for chaining.
         */
        public Builder setOrders(final IriList orders) {
            
            PbArguments.checkNotNull(orders, "orders"); //$NON-NLS-1$
            
            this.orders = orders;
            return this;
        }
        
        /**
         * Each call creates a new AcmeOrders holding the list set at that moment.
         */
        public AcmeOrders build() {
            return new AcmeOrders(this);
        }
        
        public PbStore store() {
            return build().store();
        }
        
        /**
         * Builds a fresh instance on each call and uses its hash, so builders with equal lists
         * hash alike, at the cost of one allocation per call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        /**
         * Compares builders by the instances they would build, which keeps this consistent with
         * hashCode.
         */
        @Override
        public boolean equals(final Object obj) {
            
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            
            final Builder other = (Builder)obj;
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
}

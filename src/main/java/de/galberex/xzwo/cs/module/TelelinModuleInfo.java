/*
 * Immutable value whose only state is a store of options it does not model, created through the
 * nested Builder and converted from and back into a PbStore. restore deletes the addresses named
 * by the Values and Stores enums from the input and keeps what is left; since neither enum has
 * constants, the entire input becomes the unknown options. store() copies them into a new store,
 * and hashCode caches its result in a field that equals also uses to reject unequal values early.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelelinModuleInfo{

    public static final class Builder{
    
        public static Builder newInstance(){
            return new Builder();
        }
        
        /**
         * Creates a builder holding the same unknown-options reference as source; a null source is
         * rejected.
         */
        public static Builder copyOf(final TelelinModuleInfo source){
            return new Builder(source);
        }
        
        /**
         * Builds a store builder from the input and deletes the address of each known field,
         * leaving only entries this class does not model. Both enums are empty, so no deletion
         * runs and a store with entries x and y yields unknown options with x and y.
         */
        public static Builder restore(final PbStore store){
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();
            for(final Values field : Values.values()){
                unknownOptionsBuilder.delValue(field.getAddress());
            }
            for(final Stores field : Stores.values()){
                unknownOptionsBuilder.delStore(field.getAddress());
            }
            builder.setUnknownOptions(unknownOptionsBuilder.build());
            return builder;
        }
        
        /**
         * Begins as the empty store and stays non-null, since setUnknownOptions refuses null.
         */
        private PbStore unknownOptions;
    
        private Builder(){
            this.unknownOptions = PbStore.getEmptyInstance();
        }
        
        private Builder(final TelelinModuleInfo source){
            PbArguments.checkNotNull(source, "source");
            this.unknownOptions = source.unknownOptions;
        }
    
        public PbStore getUnknownOptions(){
            return this.unknownOptions;
        }
    
        public Builder setUnknownOptions(final PbStore unknownOptions){
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }
    
        /**
         * Every call returns a new instance, so values built earlier do not see later setter
         * calls.
         */
        public TelelinModuleInfo build(){
            return new TelelinModuleInfo(this);
        }
    
        public PbStore store(){
            return this.build().store();
        }
    
        /**
         * Builds a temporary instance each time, so the result equals the hash of the value this
         * builder would produce now.
         */
        @Override
        public int hashCode(){
            return this.build().hashCode();
        }
    
        @Override
        public boolean equals(final Object obj){
            if(this == obj){
                return true;
            }
            if(!(obj instanceof Builder)){
                return false;
            }
            // Builders compare equal when the values they would build compare equal, regardless of
            // identity.
            final Builder other = (Builder)obj;
            return this.build().equals(other.build());
        }
        
        @Override
        public String toString(){
            return this.build().toString();
        }
        
    }
    
    /**
     * Shared instance with empty unknown options, created once at class load.
     */
    private static final TelelinModuleInfo DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static TelelinModuleInfo getDefaultInstance(){
        return DEFAULT_INSTANCE;
    }
    
    public static TelelinModuleInfo restore(final PbStore store){
        return Builder.restore(store).build();
    }

    private final PbStore unknownOptions;

    /**
     * Lazily filled hash cache in which 0 means not computed; if the formula itself yields 0, the
     * hash is recomputed on each call.
     */
    private int hash;

    private TelelinModuleInfo(final Builder builder){
        PbArguments.checkNotNull(builder, "builder");
        this.unknownOptions = builder.unknownOptions;
    }

    public PbStore getUnknownOptions(){
        return this.unknownOptions;
    }

    public PbStore store(){
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Copies the unknown options into a new store builder rather than handing out the held
        // store.
        storeBuilder.merge(unknownOptions, true);
        return storeBuilder.build();
    }

    public Builder newBuilder(){
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode(){
        int result = this.hash;
        if(result == 0){
            final int prime = 31;
            result = 1;
            // For an unknown-options hash of 7 this gives 31 * 1 + 7 = 38, which is stored in the
            // cache.
            result = (prime * result) + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj){
        if(this == obj){
            return true;
        }
        if(!(obj instanceof TelelinModuleInfo)){
            return false;
        }
        final TelelinModuleInfo other = (TelelinModuleInfo)obj;
        // Early rejection only happens when both cached hashes are set and differ; if either is
        // still 0, the stores are compared in full.
        if(this.hash != 0 && other.hash != 0 && this.hash != other.hash){
            return false;
        }
        if(!this.unknownOptions.equals(other.unknownOptions)){
            return false;
        }
        return true;
    }

    @Override
    public String toString(){
        // Text form comes from store(), so it shows the unknown options.
        return this.store().toString();
    }

    public static enum Values implements PbStoreField{
        ;

        private final PbStoreAddress address;

        /**
         * Converts the address string into a PbStoreAddress after rejecting null.
         */
        private Values(final String address){
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress(){
            return this.address;
        }

    }

    public static enum Stores implements PbStoreField{
        ;

        private final PbStoreAddress address;

        private Stores(final String address){
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress(){
            return this.address;
        }

    }

}

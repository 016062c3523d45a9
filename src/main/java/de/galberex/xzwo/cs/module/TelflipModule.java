/*
 * Module named telflip whose config and info types are TelflipModuleConfig and TelflipModuleInfo,
 * built through a nested Builder that extends the generic Module.Builder. The builder's
 * restoreConfig and restoreInfo overrides turn stores into these typed values through their
 * restore methods, and its overridden setters only narrow the return type. storeConfig and
 * storeInfo write the values back out through their own store() methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelflipModule extends Module<TelflipModuleConfig, TelflipModuleInfo>{

    public static final class Builder extends Module.Builder<TelflipModuleConfig, TelflipModuleInfo>{

        public static Builder newInstance(){
            return new Builder();
        }

        public static Builder copyOf(final TelflipModule source){
            return new Builder(source);
        }
        
        /**
         * Hands the store to the superclass constructor that takes a store; the restore logic
         * lives in that constructor.
         */
        public static Builder restore(final PbStore store){
            return new Builder(store);
        }
        
        private Builder(){
            super();
        }

        private Builder(final TelflipModule source){
            super(source);
        }
        
        private Builder(final PbStore store){
            super(store);
        }

        /**
         * Turns a store into this module's config type through TelflipModuleConfig.restore.
         */
        @Override
        TelflipModuleConfig restoreConfig(PbStore store){
            return TelflipModuleConfig.restore(store);
        }

        /**
         * Turns a store into this module's info type through TelflipModuleInfo.restore.
         */
        @Override
        TelflipModuleInfo restoreInfo(PbStore store){
            return TelflipModuleInfo.restore(store);
        }
        
        /**
         * Narrows the return type so chained calls keep this Builder type; the cast, like those in
         * the other setters here, holds only while the superclass setter returns this same
         * builder.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version){
            return (Builder)super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<TelflipModuleConfig> config){
            return (Builder)super.setConfig(config);
        }

        @Override
        public Builder setConfig(final TelflipModuleConfig config){
            return (Builder)super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<TelflipModuleInfo> info){
            return (Builder)super.setInfo(info);
        }
        
        @Override
        public Builder setInfo(final TelflipModuleInfo info){
            return (Builder)super.setInfo(info);
        }

        @Override
        public Builder delInfo(){
            return (Builder)super.delInfo();
        }

        @Override
        public TelflipModule build(){
            return new TelflipModule(this);
        }

    }
    
    /**
     * Fixed module name returned by getName for every instance.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("telflip");
    /**
     * Version returned by getExpectedVersion for every instance.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    
    /**
     * Shared instance built from a fresh builder, created once when the class is loaded.
     */
    private static final TelflipModule DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static TelflipModule getDefaultInstance(){
        return DEFAULT_INSTANCE;
    }
    
    public static TelflipModule restore(final PbStore store){
        return Builder.restore(store).build();
    }

    private TelflipModule(final Builder builder){
        super(builder);
    }

    @Override
    public final PbModuleName getName(){
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion(){
        return EXPECTED_VERSION;
    }

    @Override
    public Builder newBuilder(){
        return Builder.copyOf(this);
    }

    /**
     * Delegates to config.store(), which takes no flags, so the result is the same for every
     * combination of includeDefaults and includePrivateData; a null config is rejected.
     */
    @Override
    protected PbStore storeConfig(TelflipModuleConfig config, boolean includeDefaults, boolean includePrivateData){
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }
   
    /**
     * Works like storeConfig for the info value: null is rejected, and neither flag changes the
     * result.
     */
    @Override
    protected PbStore storeInfo(final TelflipModuleInfo info, final boolean includeDefaults, final boolean includePrivateData){
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

}

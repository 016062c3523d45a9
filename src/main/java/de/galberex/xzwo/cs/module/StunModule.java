/*
 * Binds the generic Module base to the stun module. It fixes the module name and expected version,
 * and plugs in StunModuleConfig and StunModuleInfo as the config and info types. Reading starts at
 * Builder.restore(store), which hands the store to the base builder's store constructor; this
 * class supplies restoreConfig and restoreInfo for turning sub stores into typed parts. Writing
 * goes through storeConfig and storeInfo, which defer to each part's own store(). The builder
 * setters only narrow the base return type, so calls can be chained.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class StunModule extends Module<StunModuleConfig, StunModuleInfo> {
    
    public static final PbModuleName NAME = PbModuleName.newInstance("stun");
    
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    
    public static StunModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Unlike the config and info classes, this goes straight to the builder's store constructor,
     * with no null check at this level.
     */
    public static StunModule restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private StunModule(Builder builder) {
        super(builder);
    }
    
    @Override
    public final PbModuleName getName() {
        return NAME;
    }
    
    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }
    
    @Override
    public StunModule.Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    protected PbStore storeConfig(StunModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // includeDefaults and includePrivateData are not consulted. The config's own store() alone
        // decides the output, so a given config always yields the same store here.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }
    
    @Override
    protected PbStore storeInfo(StunModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        // Same as storeConfig: both flags are not consulted, and the info's store() is returned.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
    
    /**
     * Static fields initialise in text order, so NAME and EXPECTED_VERSION are already set when
     * this instance is built.
     */
    private static final StunModule DEFAULT_INSTANCE = StunModule.Builder.newInstance().build();
    
    /**
     * Subclass of the base builder that only adds typed factories, the two restore hooks and
     * return-type narrowing.
     */
    public static final class Builder extends Module.Builder<StunModuleConfig, StunModuleInfo> {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(StunModule source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            // Hands the whole store to the base builder constructor, which does the reading.
            return new Builder(store);
        }
        
        private Builder() {
            super();
        }
        
        private Builder(StunModule source) {
            super(source);
        }
        
        private Builder(PbStore store) {
            super(store);
        }
        
        @Override
        StunModuleConfig restoreConfig(PbStore store) {
            return StunModuleConfig.restore(store);
        }
        
        @Override
        StunModuleInfo restoreInfo(PbStore store) {
            return StunModuleInfo.restore(store);
        }
        
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }
        
        @Override
        public Builder setConfig(PbOptional<StunModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public Builder setConfig(StunModuleConfig config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public Builder setInfo(PbOptional<StunModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public Builder setInfo(StunModuleInfo info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }
        
        @Override
        public StunModule build() {
            return new StunModule(this);
        }
    }
}

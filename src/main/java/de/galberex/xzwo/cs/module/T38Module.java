/*
 * Binds the generic Module base to the t38 module. It fixes the module name and expected version,
 * and uses T38ModuleConfig and T38ModuleInfo as the config and info types. Restoring starts at
 * Builder.restore(store), which passes the store to the base builder's store constructor;
 * restoreConfig and restoreInfo here create the typed parts from sub stores. Storing runs through
 * storeConfig and storeInfo, which call each part's store(). The setter overrides exist only to
 * narrow return types for chaining.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class T38Module extends Module<T38ModuleConfig, T38ModuleInfo> {
    
    public static final PbModuleName NAME = PbModuleName.newInstance("t38");
    
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    
    public static T38Module getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Goes directly to the builder's store constructor; no null check happens in this class.
     */
    public static T38Module restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private T38Module(Builder builder) {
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
    public T38Module.Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    protected PbStore storeConfig(T38ModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // includeDefaults and includePrivateData are not consulted. The output is exactly
        // config.store(), the same for every flag combination.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }
    
    @Override
    protected PbStore storeInfo(T38ModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        // As with storeConfig, both flags are not consulted and info.store() is returned.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
    
    /**
     * Static fields initialise in text order, so NAME and EXPECTED_VERSION are set before this
     * instance is built.
     */
    private static final T38Module DEFAULT_INSTANCE = T38Module.Builder.newInstance().build();
    
    /**
     * Base builder subclass adding typed factories, the two restore hooks and narrowed return
     * types.
     */
    public static final class Builder extends Module.Builder<T38ModuleConfig, T38ModuleInfo> {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(T38Module source) {
            return new Builder(source);
        }
        
        public static Builder restore(PbStore store) {
            // Passes the full store to the base builder constructor, which does the reading.
            return new Builder(store);
        }
        
        private Builder() {
            super();
        }
        
        private Builder(T38Module source) {
            super(source);
        }
        
        private Builder(PbStore store) {
            super(store);
        }
        
        @Override
        T38ModuleConfig restoreConfig(PbStore store) {
            return T38ModuleConfig.restore(store);
        }
        
        @Override
        T38ModuleInfo restoreInfo(PbStore store) {
            return T38ModuleInfo.restore(store);
        }
        
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }
        
        @Override
        public Builder setConfig(PbOptional<T38ModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public Builder setConfig(T38ModuleConfig config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public Builder setInfo(PbOptional<T38ModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public Builder setInfo(T38ModuleInfo info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }
        
        @Override
        public T38Module build() {
            return new T38Module(this);
        }
    }
}

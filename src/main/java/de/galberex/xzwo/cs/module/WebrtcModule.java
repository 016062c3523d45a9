/*
 * Binds the generic Module base to the module named "webrtc", using WebrtcModuleConfig and
 * WebrtcModuleInfo as its config and info types. The class supplies the fixed name and expected
 * version. It serializes config and info by delegating to their own store() methods. Its Builder
 * maps stored sub-stores back through WebrtcModuleConfig.restore and WebrtcModuleInfo.restore.
 * Every setter is overridden only to return the concrete builder type, so a chain of calls ends in
 * build() producing a WebrtcModule.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class WebrtcModule extends Module<WebrtcModuleConfig, WebrtcModuleInfo> {
    
    /**
     * Fixed name that getName reports for every instance.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("webrtc");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    
    /**
     * Static fields initialize in textual order, so NAME and EXPECTED_VERSION are already assigned
     * when this default is built.
     */
    private static final WebrtcModule DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static WebrtcModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Goes through the Builder's store constructor, which passes the store on to the
     * Module.Builder constructor.
     */
    public static WebrtcModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    private WebrtcModule(final Builder builder) {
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
    public WebrtcModule.Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    
    /**
     * Rejects a null config. The stored form is whatever the config's own store() returns.
     */
    @Override
    protected PbStore storeConfig(final WebrtcModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        
        return config.store();
    }
    
    /**
     * Rejects a null info. The stored form is whatever the info's own store() returns, which with
     * no known fields is just its unknown options.
     */
    @Override
    protected PbStore storeInfo(final WebrtcModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        
        return info.store();
    }
    
    
    public static final class Builder extends Module.Builder<WebrtcModuleConfig, WebrtcModuleInfo> {
        
        public static WebrtcModule.Builder newInstance() {
            return new WebrtcModule.Builder();
        }
        
        public static WebrtcModule.Builder copyOf(final WebrtcModule source) {
            return new WebrtcModule.Builder(source);
        }
        
        public static WebrtcModule.Builder restore(final PbStore store) {
            return new WebrtcModule.Builder(store);
        }

        /**
         * Hook from Module.Builder that turns a config sub-store into a WebrtcModuleConfig. Every
         * entry in that sub-store ends up in the config's unknown options.
         */
        @Override
        WebrtcModuleConfig restoreConfig(final PbStore config) {
            return WebrtcModuleConfig.restore(config);
        }

        /**
         * Hook from Module.Builder that turns an info sub-store into a WebrtcModuleInfo, keeping
         * all of its entries as unknown options.
         */
        @Override
        WebrtcModuleInfo restoreInfo(final PbStore info) {
            return WebrtcModuleInfo.restore(info);
        }
        
        private Builder() {
            super();
        }
        
        private Builder(final WebrtcModule source) {
            super(source);
        }
        
        private Builder(final PbStore store) {
            super(store);
        }
        
        
        /**
         * This and the following setter overrides only narrow the return type so chained calls
         * keep the WebrtcModule.Builder type. Each cast throws ClassCastException unless the base
         * method returns an object of this builder type.
         */
        @Override
        public WebrtcModule.Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }
        
        @Override
        public WebrtcModule.Builder setConfig(final PbOptional<WebrtcModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public WebrtcModule.Builder setConfig(final WebrtcModuleConfig config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public WebrtcModule.Builder setInfo(final PbOptional<WebrtcModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public WebrtcModule.Builder setInfo(final WebrtcModuleInfo info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public WebrtcModule.Builder delInfo() {
            return (Builder) super.delInfo();
        }
        
        
        /**
         * Passes this builder to the private constructor, which hands it straight to the Module
         * base.
         */
        @Override
        public WebrtcModule build() {
            return new WebrtcModule(Builder.this);
        }
        
        
    }
}

/*
 * Specializes the generic Module base for the module named "websocket", with WebsocketModuleConfig
 * and WebsocketModuleInfo as its config and info types. The class reports a fixed name and
 * expected version. It turns config and info into stores by calling their store() methods. Its
 * Builder restores them through WebsocketModuleConfig.restore and WebsocketModuleInfo.restore. The
 * Builder overrides each setter solely to return WebsocketModule.Builder, so fluent chains end in
 * a build() that yields a WebsocketModule.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class WebsocketModule extends Module<WebsocketModuleConfig, WebsocketModuleInfo> {
    
    /**
     * Fixed name that getName returns for every instance of this module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("websocket");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    
    /**
     * Declared after NAME and EXPECTED_VERSION. Because static fields initialize in textual order,
     * both are set before this default instance is built.
     */
    private static final WebsocketModule DEFAULT_INSTANCE = Builder.newInstance().build();
    
    public static WebsocketModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Delegates to the Builder's store constructor, which forwards the store to the Module.Builder
     * constructor.
     */
    public static WebsocketModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }
    
    private WebsocketModule(final Builder builder) {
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
    public WebsocketModule.Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    
    /**
     * Null-checks the config and then returns its own serialization. The config's content is only
     * its unknown options.
     */
    @Override
    protected PbStore storeConfig(final WebsocketModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        
        return config.store();
    }
    
    /**
     * Null-checks the info and returns the store produced by the info itself.
     */
    @Override
    protected PbStore storeInfo(final WebsocketModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        
        return info.store();
    }
    
    
    public static final class Builder extends Module.Builder<WebsocketModuleConfig, WebsocketModuleInfo> {
        
        public static WebsocketModule.Builder newInstance() {
            return new WebsocketModule.Builder();
        }
        
        public static WebsocketModule.Builder copyOf(final WebsocketModule source) {
            return new WebsocketModule.Builder(source);
        }
        
        public static WebsocketModule.Builder restore(final PbStore store) {
            return new WebsocketModule.Builder(store);
        }

        /**
         * Hook from Module.Builder that converts a config sub-store into a WebsocketModuleConfig.
         * All of its entries are kept as unknown options.
         */
        @Override
        WebsocketModuleConfig restoreConfig(final PbStore config) {
            return WebsocketModuleConfig.restore(config);
        }

        /**
         * Hook from Module.Builder that converts an info sub-store into a WebsocketModuleInfo,
         * keeping every entry as an unknown option.
         */
        @Override
        WebsocketModuleInfo restoreInfo(final PbStore info) {
            return WebsocketModuleInfo.restore(info);
        }
        
        private Builder() {
            super();
        }
        
        private Builder(final WebsocketModule source) {
            super(source);
        }
        
        /**
         * Backs restore by forwarding the store to the Module.Builder constructor.
         */
        private Builder(final PbStore store) {
            super(store);
        }
        
        
        /**
         * This and the following setter overrides exist only to return the concrete builder type
         * for chaining. Each cast throws ClassCastException if the base method returns something
         * other than a WebsocketModule.Builder.
         */
        @Override
        public WebsocketModule.Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }
        
        @Override
        public WebsocketModule.Builder setConfig(final PbOptional<WebsocketModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public WebsocketModule.Builder setConfig(final WebsocketModuleConfig config) {
            return (Builder) super.setConfig(config);
        }
        
        @Override
        public WebsocketModule.Builder setInfo(final PbOptional<WebsocketModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public WebsocketModule.Builder setInfo(final WebsocketModuleInfo info) {
            return (Builder) super.setInfo(info);
        }
        
        @Override
        public WebsocketModule.Builder delInfo() {
            return (Builder) super.delInfo();
        }
        
        
        /**
         * Hands this builder to the private constructor, which passes it directly to the Module
         * base.
         */
        @Override
        public WebsocketModule build() {
            return new WebsocketModule(Builder.this);
        }
        
        
    }
}

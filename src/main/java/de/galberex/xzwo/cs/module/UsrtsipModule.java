/*
 * Connects the module name "usrtsip" and expected version 0.0 to the generic Module base, with
 * UsrtsipModuleConfig and UsrtsipModuleInfo as its config and info types. The nested Builder is
 * the only way to get an instance. Its restore passes a whole store to the base builder, and the
 * restoreConfig and restoreInfo overrides turn a store into the typed parts. storeConfig and
 * storeInfo convert those parts back through their store() methods. build() hands the builder to
 * the base constructor.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtsipModule extends Module<UsrtsipModuleConfig, UsrtsipModuleInfo> {

    /**
     * Single shared name returned by the final getName, so every instance reports "usrtsip".
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("usrtsip");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);


    /**
     * Built from a builder with nothing set, so it carries only the base builder's starting
     * values.
     */
    private static final UsrtsipModule DEFAULT_INSTANCE = UsrtsipModule.Builder.newInstance()
                                                                                                 .build();

    public static UsrtsipModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build() when only the finished module is needed.
     */
    public static UsrtsipModule restore(PbStore store) {
        return UsrtsipModule.Builder.restore(store).build();
    }


    /**
     * Private, so instances are made only by this module's Builder.build().
     */
    private UsrtsipModule(UsrtsipModule.Builder builder) {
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
    public UsrtsipModule.Builder newBuilder() {
        return UsrtsipModule.Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(UsrtsipModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(UsrtsipModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    public static final class Builder extends Module.Builder<UsrtsipModuleConfig, UsrtsipModuleInfo> {

        public static UsrtsipModule.Builder newInstance() {
            return new UsrtsipModule.Builder();
        }

        public static UsrtsipModule.Builder copyOf(UsrtsipModule source) {
            return new UsrtsipModule.Builder(source);
        }

        public static UsrtsipModule.Builder restore(PbStore store) {
            // Passes the entire store to the base builder's store constructor; the overrides below
            // decide how config and info are rebuilt from it.
            return new UsrtsipModule.Builder(store);
        }


        private Builder() {
            // constructor
        }

        private Builder(UsrtsipModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }


        @Override
        UsrtsipModuleConfig restoreConfig(PbStore store) {
            return UsrtsipModuleConfig.restore(store);
        }

        @Override
        UsrtsipModuleInfo restoreInfo(PbStore store) {
            return UsrtsipModuleInfo.restore(store);
        }


        @Override
        public UsrtsipModule.Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrtsipModuleConfig> config) {
            return (UsrtsipModule.Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrtsipModuleConfig config) {
            return (UsrtsipModule.Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrtsipModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrtsipModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }


        @Override
        public UsrtsipModule build() {
            return new UsrtsipModule(this);
        }
    }
}

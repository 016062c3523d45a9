/*
 * Binds the module name "usrtprovisioning" and expected version 0.0 to the generic Module base,
 * with UsrtprovisioningModuleConfig and UsrtprovisioningModuleInfo as its typed config and info.
 * Instances come only from the nested Builder. Builder.restore passes a whole store to the base
 * builder, and this class supplies restoreConfig and restoreInfo to turn a store into the typed
 * parts. storeConfig and storeInfo go the other way and turn the typed parts back into stores
 * through their own store() methods. build() passes the builder to the base constructor.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtprovisioningModule extends Module<UsrtprovisioningModuleConfig, UsrtprovisioningModuleInfo> {

    /**
     * Shared constant returned by getName for every instance; getName is final, so no subclass can
     * change it.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("usrtprovisioning");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);


    /**
     * Made from a builder with nothing set, so version, config and info hold whatever the base
     * builder starts with.
     */
    private static final UsrtprovisioningModule DEFAULT_INSTANCE = UsrtprovisioningModule.Builder.newInstance()
                                                                                                 .build();

    public static UsrtprovisioningModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); it exists for callers that only need the finished
     * module.
     */
    public static UsrtprovisioningModule restore(PbStore store) {
        return UsrtprovisioningModule.Builder.restore(store).build();
    }


    /**
     * Private, so the only route to an instance is build() on this module's Builder.
     */
    private UsrtprovisioningModule(UsrtprovisioningModule.Builder builder) {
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
    public UsrtprovisioningModule.Builder newBuilder() {
        return UsrtprovisioningModule.Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(UsrtprovisioningModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(UsrtprovisioningModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    public static final class Builder extends Module.Builder<UsrtprovisioningModuleConfig, UsrtprovisioningModuleInfo> {

        public static UsrtprovisioningModule.Builder newInstance() {
            return new UsrtprovisioningModule.Builder();
        }

        public static UsrtprovisioningModule.Builder copyOf(UsrtprovisioningModule source) {
            return new UsrtprovisioningModule.Builder(source);
        }

        public static UsrtprovisioningModule.Builder restore(PbStore store) {
            // The whole store goes to the base builder's store constructor; splitting it into
            // config and info relies on the overrides below.
            return new UsrtprovisioningModule.Builder(store);
        }


        private Builder() {
            // constructor
        }

        private Builder(UsrtprovisioningModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }


        @Override
        UsrtprovisioningModuleConfig restoreConfig(PbStore store) {
            return UsrtprovisioningModuleConfig.restore(store);
        }

        @Override
        UsrtprovisioningModuleInfo restoreInfo(PbStore store) {
            return UsrtprovisioningModuleInfo.restore(store);
        }


        @Override
        public UsrtprovisioningModule.Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrtprovisioningModuleConfig> config) {
            return (UsrtprovisioningModule.Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrtprovisioningModuleConfig config) {
            return (UsrtprovisioningModule.Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrtprovisioningModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrtprovisioningModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }


        @Override
        public UsrtprovisioningModule build() {
            return new UsrtprovisioningModule(this);
        }
    }
}

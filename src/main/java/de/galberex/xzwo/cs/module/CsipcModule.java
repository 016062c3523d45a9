/*
 * Describes the module named "csipc" at expected version 3.0 on top of the generic Module base,
 * with CsipcModuleConfig and CsipcModuleInfo as its two parts. The nested Builder creates
 * instances fresh, as copies of a module, or from a PbStore. Its restoreConfig and restoreInfo
 * hooks hand the parts to their own restore methods, and storeConfig and storeInfo go the other
 * way through each part's store. Unlike the cs module it overrides no status-item table and offers
 * no identifier handling.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CsipcModule extends Module<CsipcModuleConfig, CsipcModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("csipc");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

    /**
     * One shared instance from an empty builder, returned by every getDefaultInstance call.
     */
    private static final CsipcModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CsipcModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsipcModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private CsipcModule(Builder builder) {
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
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(CsipcModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(CsipcModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    /**
     * The setter overrides only narrow the return type to this Builder, so a chain ends in a build
     * that returns CsipcModule.
     */
    public final static class Builder extends Module.Builder<CsipcModuleConfig, CsipcModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CsipcModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(CsipcModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        CsipcModuleConfig restoreConfig(PbStore store) {
            return CsipcModuleConfig.restore(store);
        }

        @Override
        CsipcModuleInfo restoreInfo(PbStore store) {
            return CsipcModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<CsipcModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(CsipcModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<CsipcModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(CsipcModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public CsipcModule build() {
            return new CsipcModule(this);
        }
    }
}

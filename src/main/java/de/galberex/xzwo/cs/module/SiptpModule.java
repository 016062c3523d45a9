/*
 * Concrete Module registered under the name "siptp" that joins SiptpModuleConfig and
 * SiptpModuleInfo. Builder extends Module.Builder and provides restoreConfig and restoreInfo,
 * which turn stores into those two types. Its setter overrides exist only to return
 * SiptpModule.Builder instead of the base type. storeConfig and storeInfo serialise each part
 * through that part's own store(). New instances come only from Builder.build.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SiptpModule extends Module<SiptpModuleConfig, SiptpModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("siptp");

    /**
     * Returned by getExpectedVersion alongside NAME from getName.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(5, 0);

    /**
     * Built at class load from a Builder with nothing set, so it holds Module.Builder's starting
     * state.
     */
    private static final SiptpModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SiptpModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiptpModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder extends Module.Builder<SiptpModuleConfig, SiptpModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiptpModule source) {
            return new Builder(source);
        }

        /**
         * Passes the complete store to the Module.Builder constructor instead of splitting it up
         * here.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {

        }

        private Builder(final SiptpModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        SiptpModuleConfig restoreConfig(PbStore store) {
            return SiptpModuleConfig.restore(store);
        }

        @Override
        SiptpModuleInfo restoreInfo(PbStore store) {
            return SiptpModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<SiptpModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SiptpModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SiptpModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SiptpModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SiptpModule build() {
            return new SiptpModule(this);
        }

    }

    private SiptpModule(final Builder builder) {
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

    /**
     * includeDefaults and includePrivateData have no effect here: the result is config.store(). A
     * null config is rejected by checkNotNull.
     */
    @Override
    protected PbStore storeConfig(final SiptpModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Handled like storeConfig: the flags are ignored and info.store() is returned after a null
     * check.
     */
    @Override
    protected PbStore storeInfo(final SiptpModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

}

/*
 * Defines the module named "oauth" with expected version 0.0, tying OauthModuleConfig and
 * OauthModuleInfo to the generic Module base. All instances come from the nested Builder:
 * newInstance starts empty, copyOf starts from an existing module, and restore starts from a
 * PbStore. restoreConfig and restoreInfo map sub-stores to typed values. storeConfig and storeInfo
 * write them back through each value's own store method.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class OauthModule extends Module<OauthModuleConfig, OauthModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("oauth");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once during class initialisation from a builder nobody has modified.
     */
    private final static OauthModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static OauthModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static OauthModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    private OauthModule(final Builder builder) {
        super(builder);
    }

    @Override
    public Builder newBuilder() {
        // Changes are made on a builder seeded from this module; build() produces a separate
        // module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(OauthModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(OauthModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        checkNotNull(info, "info");
        return info.store();
    }


    public static final class Builder extends Module.Builder<OauthModuleConfig, OauthModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(OauthModule oauthModule) {
            return new Builder(oauthModule);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {}

        private Builder(OauthModule oauthModule) {
            super(oauthModule);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        OauthModuleConfig restoreConfig(PbStore configStore) {
            return OauthModuleConfig.restore(configStore);
        }

        @Override
        OauthModuleInfo restoreInfo(PbStore infoStore) {
            return OauthModuleInfo.restore(infoStore);
        }

        /**
         * Each override here only narrows the return type so chains keep OauthModule.Builder and
         * can end in build(); the cast throws ClassCastException if the base returns a different
         * object.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<OauthModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(OauthModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<OauthModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(OauthModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * The private constructor is reachable only through build.
         */
        @Override
        public OauthModule build() {
            return new OauthModule(this);
        }
    }
}

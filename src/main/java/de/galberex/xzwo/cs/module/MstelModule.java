/*
 * Defines the module named "mstel" with expected version 0.0, binding MstelModuleConfig and
 * MstelModuleInfo to the generic Module base. Instances come only from the nested Builder:
 * newInstance starts empty, copyOf seeds from an existing module, and restore reads one back from
 * a PbStore. During a restore, restoreConfig and restoreInfo turn sub-stores into typed values.
 * When writing, storeConfig and storeInfo hand the config and info to their own store methods.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MstelModule extends Module<MstelModuleConfig, MstelModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("mstel");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once at class initialisation from an untouched builder, so it carries whatever
     * starting state the base builder has.
     */
    private final static MstelModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static MstelModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MstelModule restore(PbStore store) {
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

    private MstelModule(final Builder builder) {
        super(builder);
    }

    @Override
    public Builder newBuilder() {
        // Edits go through a fresh builder seeded from this module; build() then yields a new
        // module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(MstelModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(MstelModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        checkNotNull(info, "info");
        return info.store();
    }


    public static final class Builder extends Module.Builder<MstelModuleConfig, MstelModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(MstelModule mstelModule) {
            return new Builder(mstelModule);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {}

        private Builder(MstelModule mstelModule) {
            super(mstelModule);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        MstelModuleConfig restoreConfig(PbStore configStore) {
            return MstelModuleConfig.restore(configStore);
        }

        @Override
        MstelModuleInfo restoreInfo(PbStore infoStore) {
            return MstelModuleInfo.restore(infoStore);
        }

        /**
         * Each setter override only narrows the return type to this Builder so chains can end in
         * build(); the cast throws ClassCastException if the base setter returns any other object.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<MstelModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(MstelModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<MstelModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(MstelModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * build is the only path to the private constructor.
         */
        @Override
        public MstelModule build() {
            return new MstelModule(this);
        }
    }
}

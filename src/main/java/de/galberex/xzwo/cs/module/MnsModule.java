/*
 * Binds the generic Module base to the mns configuration and info types, and fixes the module's
 * name and expected version as constants. Instances come only from its Builder, which can start
 * empty, copy an instance, or restore from a PbStore. The Builder also supplies how config and
 * info objects are rebuilt from stores. storeConfig and storeInfo turn those objects back into
 * stores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class MnsModule extends Module<MnsModuleConfig, MnsModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("mns");

    /**
     * Built once and shared by every instance through getExpectedVersion().
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(18, 0);

    /**
     * Built from an empty Builder, so any defaults come from Module.Builder's no-argument
     * constructor.
     */
    private static final MnsModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static MnsModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MnsModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private MnsModule(final Builder builder) {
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
    protected PbStore storeConfig(final MnsModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final MnsModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<MnsModuleConfig, MnsModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final MnsModule source) {
            return new Builder(source);
        }

        /**
         * Passes the whole store to Module.Builder's PbStore constructor, with no null check at
         * this level.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final MnsModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        MnsModuleConfig restoreConfig(final PbStore store) {
            return MnsModuleConfig.restore(store);
        }

        @Override
        MnsModuleInfo restoreInfo(final PbStore store) {
            return MnsModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<MnsModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final MnsModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<MnsModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final MnsModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public MnsModule build() {
            return new MnsModule(this);
        }
    }
}

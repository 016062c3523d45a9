/*
 * Binds the generic Module base to the usrt config and info types, and fixes the module name and
 * an expected version of 0.0. Modules are built only through the nested Builder: a fresh one, a
 * copy via newBuilder, or one restored from a store. When restoring, restoreConfig and restoreInfo
 * turn store contents into the typed config and info. storeConfig and storeInfo convert those
 * back, delegating to each object's store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtModule extends Module<UsrtModuleConfig, UsrtModuleInfo> {

    public final static PbModuleName NAME = PbModuleName.newInstance("usrt");

    public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Declared after NAME and EXPECTED_VERSION, so by textual initialisation order both are set
     * when this instance is built.
     */
    private final static UsrtModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrtModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrtModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UsrtModule(final Builder builder) {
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
    protected PbStore storeConfig(final UsrtModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final UsrtModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public final static class Builder extends Module.Builder<UsrtModuleConfig, UsrtModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrtModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final UsrtModule source) {
            super(source);
        }

        private Builder(final PbStore source) {
            super(source);
        }

        @Override
        UsrtModuleConfig restoreConfig(final PbStore source) {
            return UsrtModuleConfig.restore(source);
        }

        @Override
        UsrtModuleInfo restoreInfo(final PbStore source) {
            return UsrtModuleInfo.restore(source);
        }


        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrtModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrtModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrtModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrtModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UsrtModule build() {
            return new UsrtModule(this);
        }
    }
}

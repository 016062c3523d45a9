/*
 * Defines the module named "usr", whose config and info are typed as UsrModuleConfig and
 * UsrModuleInfo. It extends Module, supplying the fixed name and expected version. It also
 * converts between the typed objects and PbStore: storeConfig and storeInfo call each object's
 * store(), and the Builder's restoreConfig and restoreInfo call the matching restore factories. A
 * default instance is built once from an empty Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrModule extends Module<UsrModuleConfig, UsrModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("usr");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    /**
     * Declared after NAME and EXPECTED_VERSION, so static initialization has already set both if
     * building reads them.
     */
    private static final UsrModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private UsrModule(Builder builder) {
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
     * The flags are not consulted; the whole config is written through UsrModuleConfig.store().
     */
    @Override
    protected PbStore storeConfig(UsrModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(UsrModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<UsrModuleConfig, UsrModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UsrModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        /**
         * All initial state comes from Module.Builder's no-argument constructor.
         */
        private Builder() {
        }

        private Builder(UsrModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Inverse of storeConfig: rebuilds the typed config from a store, keeping unrecognized
         * entries as its unknown options.
         */
        @Override
        UsrModuleConfig restoreConfig(PbStore store) {
            return UsrModuleConfig.restore(store);
        }

        @Override
        UsrModuleInfo restoreInfo(PbStore store) {
            return UsrModuleInfo.restore(store);
        }

        /**
         * These overrides only narrow the return type, so fluent chains keep the UsrModule builder
         * type.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UsrModule build() {
            return new UsrModule(this);
        }
    }
}

/*
 * Models the module named "tel" as a value made by its nested Builder, with a config part typed
 * TelModuleConfig and an info part typed TelModuleInfo. An instance comes from a fresh Builder,
 * from newBuilder copying an existing module, or from restore reading a PbStore. The Builder's
 * restoreConfig and restoreInfo overrides let the Module.Builder base turn nested stores into
 * these typed parts. storeConfig and storeInfo turn the parts back into stores by calling each
 * part's own store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelModule extends Module<TelModuleConfig, TelModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("tel");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(13, 0);

    public static TelModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Built once when the class is initialised, from an empty builder. getDefaultInstance returns
     * this one shared instance rather than building a new module on each call.
     */
    private static final TelModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static final class Builder extends Module.Builder<TelModuleConfig, TelModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(TelModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        TelModuleConfig restoreConfig(PbStore store) {
            return TelModuleConfig.restore(store);
        }

        @Override
        TelModuleInfo restoreInfo(PbStore store) {
            return TelModuleInfo.restore(store);
        }

        /**
         * These overrides only narrow the return type to this Builder, so a chain of setter calls
         * can still end in a build that returns TelModule. Each one casts whatever the matching
         * base method returns.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<TelModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(TelModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<TelModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(TelModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelModule build() {
            return new TelModule(this);
        }
    }

    private TelModule(Builder builder) {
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
     * The includeDefaults and includePrivateData flags do not change the result, because the
     * config's store method takes no options. A null config fails the argument check before any
     * store is built.
     */
    @Override
    protected PbStore storeConfig(TelModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(TelModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
}

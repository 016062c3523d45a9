/*
 * Defines the "capis" module: a concrete Module whose config and info types are CapisModuleConfig
 * and CapisModuleInfo. The nested Builder extends the generic module builder. It supplies the
 * restore hooks that turn stores into those two types, and it overrides each setter only to return
 * the narrower builder type. The module reports its name and expected version. When asked to store
 * config or info, it returns their own store() output and never reads the flags it is given.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CapisModule extends Module<CapisModuleConfig, CapisModuleInfo> {

    /**
     * The same constants for every instance, returned by getName and getExpectedVersion. The
     * version is built from the pair 0, 0.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("capis");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Made once from a builder with nothing set. getDefaultInstance always returns it.
     */
    private static final CapisModule DEFAULT_INSTANCE = CapisModule.Builder.newInstance().build();

    public static CapisModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * One-step restore: build from a store through the restoring builder.
     */
    public static CapisModule restore(PbStore store) {
        return CapisModule.Builder.restore(store).build();
    }

    public static final class Builder extends Module.Builder<CapisModuleConfig, CapisModuleInfo> {

        public static CapisModule.Builder newInstance() {
            return new CapisModule.Builder();
        }

        public static CapisModule.Builder copyOf(CapisModule source) {
            return new CapisModule.Builder(source);
        }

        public static CapisModule.Builder restore(PbStore store) {
            // The base builder's store constructor does the decoding. This class contributes only
            // its restoreConfig and restoreInfo overrides.
            return new CapisModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(CapisModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        CapisModuleConfig restoreConfig(PbStore store) {
            return CapisModuleConfig.restore(store);
        }

        @Override
        CapisModuleInfo restoreInfo(PbStore store) {
            return CapisModuleInfo.restore(store);
        }

        @Override
        public CapisModule.Builder setVersion(PbModuleVersion version) {
            // These setters just cast the base result to this builder type. The cast is valid when
            // the base setter returns this same builder, and it keeps chained calls typed as
            // CapisModule.Builder.
            return (CapisModule.Builder) super.setVersion(version);
        }

        @Override
        public CapisModule.Builder setConfig(PbOptional<CapisModuleConfig> config) {
            return (CapisModule.Builder) super.setConfig(config);
        }

        @Override
        public CapisModule.Builder setConfig(CapisModuleConfig config) {
            return (CapisModule.Builder) super.setConfig(config);
        }

        @Override
        public CapisModule.Builder setInfo(PbOptional<CapisModuleInfo> info) {
            return (CapisModule.Builder) super.setInfo(info);
        }

        @Override
        public CapisModule.Builder setInfo(CapisModuleInfo info) {
            return (CapisModule.Builder) super.setInfo(info);
        }

        @Override
        public CapisModule.Builder delInfo() {
            return (CapisModule.Builder) super.delInfo();
        }

        @Override
        public CapisModule build() {
            return new CapisModule(this);
        }
    }

    private CapisModule(CapisModule.Builder builder) {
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
    public CapisModule.Builder newBuilder() {
        return CapisModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(CapisModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(CapisModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
}

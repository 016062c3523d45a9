/*
 * Defines the "capimsg" module as a concrete Module whose config and info types are
 * CapimsgModuleConfig and CapimsgModuleInfo. Its Builder extends the generic module builder. It
 * adds the two restore hooks that turn stores into those types, and it narrows each setter's
 * return type so calls chain. The module itself supplies its name, its expected version and the
 * conversion of config and info back to stores, and that conversion does not read the two flags it
 * receives.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CapimsgModule extends Module<CapimsgModuleConfig, CapimsgModuleInfo> {

    /**
     * Every instance reports these same constants through getName and getExpectedVersion. The
     * version is created from the pair 0, 0.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("capimsg");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once from a builder with nothing set. getDefaultInstance returns this same object on
     * every call.
     */
    private static final CapimsgModule DEFAULT_INSTANCE = CapimsgModule.Builder.newInstance().build();

    public static CapimsgModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for building straight from a store through the restoring builder.
     */
    public static CapimsgModule restore(PbStore store) {
        return CapimsgModule.Builder.restore(store).build();
    }

    public static final class Builder extends Module.Builder<CapimsgModuleConfig, CapimsgModuleInfo> {

        public static CapimsgModule.Builder newInstance() {
            return new CapimsgModule.Builder();
        }

        public static CapimsgModule.Builder copyOf(CapimsgModule source) {
            return new CapimsgModule.Builder(source);
        }

        public static CapimsgModule.Builder restore(PbStore store) {
            // The decoding itself happens in the base builder's store constructor. This class's
            // share is the pair of overrides, restoreConfig and restoreInfo.
            return new CapimsgModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(CapimsgModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        CapimsgModuleConfig restoreConfig(PbStore store) {
            return CapimsgModuleConfig.restore(store);
        }

        @Override
        CapimsgModuleInfo restoreInfo(PbStore store) {
            return CapimsgModuleInfo.restore(store);
        }

        @Override
        public CapimsgModule.Builder setVersion(PbModuleVersion version) {
            // Each setter here only narrows the base return type with a cast. The cast holds when
            // the base setter returns this same builder, and it lets chained calls keep the
            // CapimsgModule.Builder type.
            return (CapimsgModule.Builder) super.setVersion(version);
        }

        @Override
        public CapimsgModule.Builder setConfig(PbOptional<CapimsgModuleConfig> config) {
            return (CapimsgModule.Builder) super.setConfig(config);
        }

        @Override
        public CapimsgModule.Builder setConfig(CapimsgModuleConfig config) {
            return (CapimsgModule.Builder) super.setConfig(config);
        }

        @Override
        public CapimsgModule.Builder setInfo(PbOptional<CapimsgModuleInfo> info) {
            return (CapimsgModule.Builder) super.setInfo(info);
        }

        @Override
        public CapimsgModule.Builder setInfo(CapimsgModuleInfo info) {
            return (CapimsgModule.Builder) super.setInfo(info);
        }

        @Override
        public CapimsgModule.Builder delInfo() {
            return (CapimsgModule.Builder) super.delInfo();
        }

        @Override
        public CapimsgModule build() {
            return new CapimsgModule(this);
        }
    }

    private CapimsgModule(CapimsgModule.Builder builder) {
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
    public CapimsgModule.Builder newBuilder() {
        return CapimsgModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(CapimsgModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(CapimsgModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
}

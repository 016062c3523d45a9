/*
 * Defines the module whose name is "scratchpad" and whose expected version is 0.0, with
 * ScratchpadModuleConfig as its config type and ScratchpadModuleInfo as its info type. Modules are
 * made only through the nested Builder, which can start empty, copy an existing module, or restore
 * from a PbStore. For restoring, the Builder overrides restoreConfig and restoreInfo so that a
 * PbStore becomes the matching config or info object. For saving, storeConfig and storeInfo each
 * return the part's own store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class ScratchpadModule extends Module<ScratchpadModuleConfig, ScratchpadModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("scratchpad");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once from an empty Builder during class initialisation, so getDefaultInstance returns
     * this same object on every call.
     */
    private static final ScratchpadModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static ScratchpadModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); the store goes to the Builder constructor that
     * takes a PbStore, which hands it to the inherited Module.Builder constructor.
     */
    public static ScratchpadModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private ScratchpadModule(ScratchpadModule.Builder builder) {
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
    public ScratchpadModule.Builder newBuilder() {
        // Seeds a new Builder from this module through copyOf; calling build() on it yields a
        // separate ScratchpadModule object.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final ScratchpadModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        // Neither includeDefaults nor includePrivateData is read here, so the result is
        // config.store() whatever the flags say.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final ScratchpadModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        // As with storeConfig, both flags are ignored and the info's own store() is returned
        // unchanged.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Every setter override only narrows the return type to ScratchpadModule.Builder by casting
     * the inherited result, so calls can be chained and still end in a build() that returns a
     * ScratchpadModule.
     */
    public static final class Builder extends Module.Builder<ScratchpadModuleConfig, ScratchpadModuleInfo> {

        public static ScratchpadModule.Builder newInstance() {
            return new ScratchpadModule.Builder();
        }

        public static ScratchpadModule.Builder copyOf(ScratchpadModule source) {
            return new ScratchpadModule.Builder(source);
        }

        public static ScratchpadModule.Builder restore(PbStore store) {
            return new ScratchpadModule.Builder(store);
        }

        /**
         * Used by newInstance, and through it by DEFAULT_INSTANCE.
         */
        private Builder() {
        }

        private Builder(ScratchpadModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        ScratchpadModuleConfig restoreConfig(PbStore store) {
            return ScratchpadModuleConfig.restore(store);
        }

        @Override
        ScratchpadModuleInfo restoreInfo(PbStore store) {
            return ScratchpadModuleInfo.restore(store);
        }

        @Override
        public ScratchpadModule.Builder setVersion(PbModuleVersion version) {
            return (ScratchpadModule.Builder) super.setVersion(version);
        }

        @Override
        public ScratchpadModule.Builder setConfig(PbOptional<ScratchpadModuleConfig> config) {
            return (ScratchpadModule.Builder) super.setConfig(config);
        }

        @Override
        public ScratchpadModule.Builder setConfig(ScratchpadModuleConfig config) {
            return (ScratchpadModule.Builder) super.setConfig(config);
        }

        @Override
        public ScratchpadModule.Builder setInfo(PbOptional<ScratchpadModuleInfo> info) {
            return (ScratchpadModule.Builder) super.setInfo(info);
        }

        @Override
        public ScratchpadModule.Builder setInfo(ScratchpadModuleInfo info) {
            return (ScratchpadModule.Builder) super.setInfo(info);
        }

        @Override
        public ScratchpadModule.Builder delInfo() {
            return (ScratchpadModule.Builder) super.delInfo();
        }

        @Override
        public ScratchpadModule build() {
            // Passes this Builder to the private constructor, which forwards it unchanged to
            // Module's constructor.
            return new ScratchpadModule(this);
        }
    }

}

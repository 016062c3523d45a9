/*
 * Binds the module name "ucdparse" and expected version 0.0 to the generic Module base, with
 * UcdparseModuleConfig as its config type and UcdparseModuleInfo as its info type. The Builder
 * forwards each setter to the base builder and narrows the return type, so chained calls keep this
 * builder's type. The constructor is private, so instances come only from Builder.build, restore
 * or the default instance. Config and info are serialised through their own store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UcdparseModule extends Module<UcdparseModuleConfig, UcdparseModuleInfo> {

    public static final class Builder extends Module.Builder<UcdparseModuleConfig, UcdparseModuleInfo> {
        private Builder() {}

        private Builder(UcdparseModule source) {
            super(source);
        }

        /**
         * Hands the raw store to the base builder. The restoreConfig and restoreInfo overrides
         * below supply the conversion from stores into this module's config and info types.
         */
        private Builder(PbStore store) {
            super(store);
        }

        public static UcdparseModule.Builder newInstance() {
            return new UcdparseModule.Builder();
        }

        public static UcdparseModule.Builder copyOf(UcdparseModule source) {
            return new UcdparseModule.Builder(source);
        }

        public static UcdparseModule.Builder restore(PbStore store) {
            return new UcdparseModule.Builder(store);
        }

        /**
         * Converts a stored config through UcdparseModuleConfig.restore, which keeps all entries
         * as unknown options.
         */
        @Override
        UcdparseModuleConfig restoreConfig(PbStore store) {
            return UcdparseModuleConfig.restore(store);
        }

        /**
         * Converts a stored info the same way, through UcdparseModuleInfo.restore.
         */
        @Override
        UcdparseModuleInfo restoreInfo(PbStore store) {
            return UcdparseModuleInfo.restore(store);
        }

        @Override
        public UcdparseModule.Builder setVersion(PbModuleVersion version) {
            // The cast throws ClassCastException if the base setter returns a builder that is not
            // of this class; it holds when the base returns this same object. The other setters
            // below follow the same pattern.
            return (UcdparseModule.Builder) super.setVersion(version);
        }

        @Override
        public UcdparseModule.Builder setConfig(PbOptional<UcdparseModuleConfig> config) {
            return (UcdparseModule.Builder) super.setConfig(config);
        }

        @Override
        public UcdparseModule.Builder setConfig(UcdparseModuleConfig config) {
            return (UcdparseModule.Builder) super.setConfig(config);
        }

        @Override
        public UcdparseModule.Builder setInfo(PbOptional<UcdparseModuleInfo> info) {
            return (UcdparseModule.Builder) super.setInfo(info);
        }

        @Override
        public UcdparseModule.Builder setInfo(UcdparseModuleInfo info) {
            return (UcdparseModule.Builder) super.setInfo(info);
        }

        @Override
        public UcdparseModule.Builder delInfo() {
            return (UcdparseModule.Builder) super.delInfo();
        }

        @Override
        public UcdparseModule build() {
            return new UcdparseModule(this);
        }

    }
    
    public static final PbModuleName NAME = PbModuleName.newInstance("ucdparse");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built from a builder with nothing set, so it carries whatever defaults the base builder
     * starts with. getDefaultInstance returns this same object each time.
     */
    private static final UcdparseModule DEFAULT_INSTANCE = UcdparseModule.Builder.newInstance().build();

    public static UcdparseModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UcdparseModule restore(PbStore store) {
        return UcdparseModule.Builder.restore(store).build();
    }

    private UcdparseModule(UcdparseModule.Builder builder) {
        super(builder);
    }

    @Override
    public final PbModuleName getName() {
        return UcdparseModule.NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return UcdparseModule.EXPECTED_VERSION;
    }

    @Override
    public UcdparseModule.Builder newBuilder() {
        return UcdparseModule.Builder.copyOf(this);
    }

    /**
     * The result is config.store() alone; a null config fails in checkNotNull before that call.
     */
    @Override
    protected PbStore storeConfig(UcdparseModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Same approach for info: checked for null, then written through info.store().
     */
    @Override
    protected PbStore storeInfo(UcdparseModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

}

/*
 * Binds the module name "unix" and expected version 0.0 to the generic Module base, with
 * UnixModuleConfig as its config type and UnixModuleInfo as its info type. The Builder passes each
 * setter to the base builder and casts the result back, so chained calls keep this builder type.
 * The constructor is private, so instances come only from the Builder, restore or the shared
 * default instance. Config and info are written out through their own store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UnixModule extends Module<UnixModuleConfig, UnixModuleInfo> {

    public static final class Builder extends Module.Builder<UnixModuleConfig, UnixModuleInfo> {
        private Builder() {}

        private Builder(UnixModule source) {
            super(source);
        }

        /**
         * Gives the raw store to the base builder; the restoreConfig and restoreInfo overrides
         * below define how this module's stored config and info are turned back into objects.
         */
        private Builder(PbStore store) {
            super(store);
        }

        public static UnixModule.Builder newInstance() {
            return new UnixModule.Builder();
        }

        public static UnixModule.Builder copyOf(UnixModule source) {
            return new UnixModule.Builder(source);
        }

        public static UnixModule.Builder restore(PbStore store) {
            return new UnixModule.Builder(store);
        }

        /**
         * Converts a stored config through UnixModuleConfig.restore.
         */
        @Override
        UnixModuleConfig restoreConfig(PbStore store) {
            return UnixModuleConfig.restore(store);
        }

        /**
         * Converts a stored info through UnixModuleInfo.restore.
         */
        @Override
        UnixModuleInfo restoreInfo(PbStore store) {
            return UnixModuleInfo.restore(store);
        }

        @Override
        public UnixModule.Builder setVersion(PbModuleVersion version) {
            // The cast throws ClassCastException unless the base setter returns a builder of this
            // class, as it does when it returns the same object. The remaining setters use the
            // same pattern.
            return (UnixModule.Builder) super.setVersion(version);
        }

        @Override
        public UnixModule.Builder setConfig(PbOptional<UnixModuleConfig> config) {
            return (UnixModule.Builder) super.setConfig(config);
        }

        @Override
        public UnixModule.Builder setConfig(UnixModuleConfig config) {
            return (UnixModule.Builder) super.setConfig(config);
        }

        @Override
        public UnixModule.Builder setInfo(PbOptional<UnixModuleInfo> info) {
            return (UnixModule.Builder) super.setInfo(info);
        }

        @Override
        public UnixModule.Builder setInfo(UnixModuleInfo info) {
            return (UnixModule.Builder) super.setInfo(info);
        }

        @Override
        public UnixModule.Builder delInfo() {
            return (UnixModule.Builder) super.delInfo();
        }

        @Override
        public UnixModule build() {
            return new UnixModule(this);
        }

    }
    
    public static final PbModuleName NAME = PbModuleName.newInstance("unix");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built from a builder with nothing set, so it holds the base builder's starting values. Every
     * getDefaultInstance call returns this object.
     */
    private static final UnixModule DEFAULT_INSTANCE = UnixModule.Builder.newInstance().build();

    public static UnixModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UnixModule restore(PbStore store) {
        return UnixModule.Builder.restore(store).build();
    }

    private UnixModule(UnixModule.Builder builder) {
        super(builder);
    }

    @Override
    public final PbModuleName getName() {
        return UnixModule.NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return UnixModule.EXPECTED_VERSION;
    }

    @Override
    public UnixModule.Builder newBuilder() {
        return UnixModule.Builder.copyOf(this);
    }

    /**
     * The result is config.store() alone, after a null check on config; storeInfo below does the
     * same for info.
     */
    @Override
    protected PbStore storeConfig(UnixModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(UnixModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

}

package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * lic license manager main
 */
public final class LicModule extends Module<LicModuleConfig, LicModuleInfo> {
    /**
     * Name of module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("lic");

    /**
     * Expected version of module.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

    /**
     * Built once at class load, so every caller of getDefaultInstance shares this one object; it
     * is the module with the builder's default values.
     */
    private static final LicModule DEFAULT_INSTANCE = LicModule.Builder.newInstance().build();

    /**
     * Returns the default instance of LicModule.
     *
     * @return default instance
     */
    public static LicModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a LicModule from a PbStore.
     *
     * @param store PbStore to restore from
     * @return restored LicModule
     */
    public static LicModule restore(PbStore store) {
        return LicModule.Builder.restore(store).build();
    }

    /**
     * Private so modules come only from the Builder; all state handling is in the Module base
     * constructor.
     */
    private LicModule(final LicModule.Builder builder) {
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
    public LicModule.Builder newBuilder() {
        // The returned builder starts with this module's values, so changes made on it never touch
        // this instance.
        return LicModule.Builder.copyOf(this);
    }

    /**
     * The includeDefaults and includePrivateData flags are ignored here, so the result is the same
     * for every flag combination.
     */
    @Override
    protected PbStore storeConfig(
            final LicModuleConfig config,
            final boolean includeDefaults,
            final boolean includePrivateData) {
        // A null config fails here before store is called on it.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with storeConfig, the flags have no effect and the info's full store is returned.
     */
    @Override
    protected PbStore storeInfo(
            final LicModuleInfo info,
            final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builder for LicModule.
     */
    public static final class Builder extends Module.Builder<LicModuleConfig, LicModuleInfo> {
        /**
         * Creates a new builder for the LicModule.
         *
         * @return new LicModuleBuilder
         */
        public static LicModule.Builder newInstance() {
            return new LicModule.Builder();
        }

        /**
         * Creates a builder initialized with the values from another LicModule.
         *
         * @param source LicModule to copy from
         * @return new LicModuleBuilder
         */
        @SuppressWarnings("boxing")
        public static LicModule.Builder copyOf(final LicModule source) {
            return new LicModule.Builder(source);
        }

        /**
         * Creates a builder from PbStore.
         *
         * @param store PbStore to restore from
         * @return new LicModuleBuilder
         */
        public static LicModule.Builder restore(final PbStore store) {
            return new LicModule.Builder(store);
        }

        /**
         * Creates a new builder with default values.
         */
        private Builder() {
            super();
        }

        /**
         * Creates a builder initialized with the values from a java bean.
         *
         * @param source LicModule to copy from
         */
        private Builder(final LicModule source) {
            super(source);
        }

        /**
         * Creates a builder initialized with the values from a PbStore.
         *
         * @param store PbStore to restore from
         */
        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Called by the base builder when restoring from a PbStore, so the config part is read as
         * a LicModuleConfig.
         */
        @Override
        LicModuleConfig restoreConfig(final PbStore store) {
            return LicModuleConfig.restore(store);
        }

        @Override
        LicModuleInfo restoreInfo(final PbStore store) {
            return LicModuleInfo.restore(store);
        }

        /**
         * Each setter override only narrows the return type so chained calls keep the
         * LicModule.Builder type; the cast holds because the base setters return this builder.
         */
        @Override
        public LicModule.Builder setVersion(final PbModuleVersion version) {
            return (LicModule.Builder) super.setVersion(version);
        }

        @Override
        public LicModule.Builder setConfig(final PbOptional<LicModuleConfig> config) {
            return (LicModule.Builder) super.setConfig(config);
        }

        @Override
        public LicModule.Builder setConfig(final LicModuleConfig config) {
            return (LicModule.Builder) super.setConfig(config);
        }

        @Override
        public LicModule.Builder setInfo(final PbOptional<LicModuleInfo> info) {
            return (LicModule.Builder) super.setInfo(info);
        }

        @Override
        public LicModule.Builder setInfo(final LicModuleInfo info) {
            return (LicModule.Builder) super.setInfo(info);
        }

        @Override
        public LicModule.Builder delInfo() {
            return (LicModule.Builder) super.delInfo();
        }

        /**
         * Each call makes a new LicModule, so one builder can produce several independent modules.
         */
        @Override
        public LicModule build() {
            return new LicModule(this);
        }
    }
}

/*
 * Binds the generic Module base to PrModuleConfig and PrModuleInfo for the module named "pr", at
 * expected version 3.0. Instances come only from the nested Builder: empty via newInstance, copied
 * via copyOf or newBuilder, or read from a PbStore via restore. Reading goes through restoreConfig
 * and restoreInfo, and writing goes back through storeConfig and storeInfo.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * An instance of the pr module.
 */
public final class PrModule extends Module<PrModuleConfig, PrModuleInfo> {

    /**
     * The name of the module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("pr");

    /**
     * The module version that this api expects to access.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

    /**
     * Built once at class initialization from an empty builder. It is declared after NAME and
     * EXPECTED_VERSION, so both are already assigned if building reads them.
     */
    private static final PrModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return the default instance.
     */
    public static PrModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module from a store.
     *
     * @param store must not be {@code null}.
     *
     * @return the restored module.
     */
    public static PrModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so every instance comes from Builder.build.
     */
    private PrModule(Builder builder) {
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
    public PrModule.Builder newBuilder() {
        return PrModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(PrModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // Neither flag is used. The result is config.store(), which merges the config's unknown
        // options into a new empty store.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(PrModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        // Mirrors storeConfig for info: the flags are ignored and the info's unknown options are
        // written out.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<PrModuleConfig, PrModuleInfo> {
        /**
         * @return a new module builder.
         */
        public static PrModule.Builder newInstance() {
            return new PrModule.Builder();
        }

        /**
         * @param source must not be {@code null}.
         *
         * @return a module builder copy.
         */
        public static PrModule.Builder copyOf(PrModule source) {
            return new PrModule.Builder(source);
        }

        /**
         * @param store  must not be {@code null}.
         *
         * @return a module builder from a store.
         */
        public static PrModule.Builder restore(PbStore store) {
            return new PrModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(PrModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        PrModuleConfig restoreConfig(PbStore store) {
            // PrModuleConfig.restore copies the store and deletes the addresses named by its
            // Values and Stores enums, which have no constants. It keeps the rest as unknown
            // options.
            return PrModuleConfig.restore(store);
        }

        @Override
        PrModuleInfo restoreInfo(PbStore store) {
            return PrModuleInfo.restore(store);
        }

        @Override
        public PrModule.Builder setVersion(PbModuleVersion version) {
            // Setter overrides only cast the inherited result, so chained calls keep the
            // PrModule.Builder type. The cast throws ClassCastException if the inherited setter
            // returns a different builder.
            return (PrModule.Builder) super.setVersion(version);
        }

        @Override
        public PrModule.Builder setConfig(PbOptional<PrModuleConfig> config) {
            return (PrModule.Builder) super.setConfig(config);
        }

        @Override
        public PrModule.Builder setConfig(PrModuleConfig config) {
            return (PrModule.Builder) super.setConfig(config);
        }

        @Override
        public PrModule.Builder setInfo(PbOptional<PrModuleInfo> info) {
            return (PrModule.Builder) super.setInfo(info);
        }

        @Override
        public PrModule.Builder setInfo(PrModuleInfo info) {
            return (PrModule.Builder) super.setInfo(info);
        }

        @Override
        public PrModule.Builder delInfo() {
            return (PrModule.Builder) super.delInfo();
        }

        @Override
        public PrModule build() {
            // Passes this builder to the private constructor, which forwards it to the Module
            // constructor.
            return new PrModule(this);
        }
    }
}

/*
 * Specializes Module for the module named "recfile", pairing it with RecFileModuleConfig and
 * RecFileModuleInfo and expecting version 1.0. The nested Builder is the sole way to get
 * instances: empty, from an existing module through copyOf or newBuilder, or from a PbStore
 * through restore. restoreConfig and restoreInfo convert a store into config and info objects, and
 * storeConfig and storeInfo convert them back.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * An instance of the recfile module.
 */
public final class RecFileModule extends Module<RecFileModuleConfig, RecFileModuleInfo> {

    /**
     * The name of the module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("recfile");

    /**
     * The module version that this api expects to access.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Created during class initialization from a builder with nothing set. It follows NAME and
     * EXPECTED_VERSION in source order, so those constants hold their values if construction reads
     * them.
     */
    private static final RecFileModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return the default instance.
     */
    public static RecFileModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module from a store.
     *
     * @param store must not be {@code null}.
     *
     * @return the restored module.
     */
    public static RecFileModule restore(PbStore store) {
        // Equivalent to Builder.restore(store).build(). The store constructor passes the store on
        // to Module.Builder.
        return Builder.restore(store).build();
    }

    /**
     * Private: build is the one route to an instance.
     */
    private RecFileModule(Builder builder) {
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
    public RecFileModule.Builder newBuilder() {
        return RecFileModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(RecFileModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // includeDefaults and includePrivateData are not consulted. config.store() merges the
        // config's unknown options into a fresh store, and that is the whole config because its
        // field enums are empty.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(RecFileModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        // Same treatment as the config: the flags are unused and the unknown options are written
        // out.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<RecFileModuleConfig, RecFileModuleInfo> {
        /**
         * @return a new module builder.
         */
        public static RecFileModule.Builder newInstance() {
            return new RecFileModule.Builder();
        }

        /**
         * @param source must not be {@code null}.
         *
         * @return a module builder copy.
         */
        public static RecFileModule.Builder copyOf(RecFileModule source) {
            return new RecFileModule.Builder(source);
        }

        /**
         * @param store  must not be {@code null}.
         *
         * @return a module builder from a store.
         */
        public static RecFileModule.Builder restore(PbStore store) {
            return new RecFileModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(RecFileModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        RecFileModuleConfig restoreConfig(PbStore store) {
            // RecFileModuleConfig.restore starts from a copy of the store and removes the
            // addresses of its Values and Stores constants. Since both enums are empty, every key
            // survives as an unknown option.
            return RecFileModuleConfig.restore(store);
        }

        @Override
        RecFileModuleInfo restoreInfo(PbStore store) {
            return RecFileModuleInfo.restore(store);
        }

        @Override
        public RecFileModule.Builder setVersion(PbModuleVersion version) {
            // Each override narrows the return type by casting the inherited setter's result,
            // which keeps chained calls on RecFileModule.Builder. A result of any other builder
            // type would throw ClassCastException.
            return (RecFileModule.Builder) super.setVersion(version);
        }

        @Override
        public RecFileModule.Builder setConfig(PbOptional<RecFileModuleConfig> config) {
            return (RecFileModule.Builder) super.setConfig(config);
        }

        @Override
        public RecFileModule.Builder setConfig(RecFileModuleConfig config) {
            return (RecFileModule.Builder) super.setConfig(config);
        }

        @Override
        public RecFileModule.Builder setInfo(PbOptional<RecFileModuleInfo> info) {
            return (RecFileModule.Builder) super.setInfo(info);
        }

        @Override
        public RecFileModule.Builder setInfo(RecFileModuleInfo info) {
            return (RecFileModule.Builder) super.setInfo(info);
        }

        @Override
        public RecFileModule.Builder delInfo() {
            return (RecFileModule.Builder) super.delInfo();
        }

        @Override
        public RecFileModule build() {
            return new RecFileModule(this);
        }
    }
}

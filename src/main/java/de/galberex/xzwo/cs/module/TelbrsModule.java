/*
 * Defines the module named "telbrs" with expected version 2 0, linking the shared Module base to
 * TelbrsModuleConfig and TelbrsModuleInfo. A PbStore given to Builder.restore goes to the
 * Module.Builder constructor, and the restoreConfig and restoreInfo overrides build config and
 * info objects with those classes' restore methods. storeConfig and storeInfo return each object's
 * own store() result. The builder overrides cast the base setters' results back to
 * TelbrsModule.Builder so that chained calls keep the subclass type.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * xzwo-cs-telbrs-2 module.
 */
public final class TelbrsModule
        extends Module<TelbrsModuleConfig, TelbrsModuleInfo> {
    /**
     * Constant name shared by all instances and returned by getName.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("telbrs");

    /**
     * Returned by getExpectedVersion; created from the numbers 2 and 0.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion
            .newInstance(2, 0);

    /**
     * Created at class load from a fresh builder holding Module.Builder's default state.
     */
    private static final TelbrsModule DEFAULT_INSTANCE = TelbrsModule.Builder
            .newInstance().build();

    public static TelbrsModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(); the Module.Builder constructor receives the
     * store.
     */
    public static TelbrsModule restore(final PbStore store) {
        return TelbrsModule.Builder.restore(store).build();
    }

    private TelbrsModule(final TelbrsModule.Builder builder) {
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
    public TelbrsModule.Builder newBuilder() {
        return TelbrsModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final TelbrsModuleConfig config,
            final boolean includeDefaults, final boolean includePrivateData) {
        // Neither includeDefaults nor includePrivateData changes the output; the result is
        // config.store() in every case.
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelbrsModuleInfo info,
            final boolean includeDefaults, final boolean includePrivateData) {
        // Likewise returns info.store() whatever the two flags are.
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends
            Module.Builder<TelbrsModuleConfig, TelbrsModuleInfo> {
        public static TelbrsModule.Builder newInstance() {
            return new TelbrsModule.Builder();
        }

        public static TelbrsModule.Builder copyOf(
                final TelbrsModule source) {
            return new TelbrsModule.Builder(source);
        }

        public static TelbrsModule.Builder restore(
                final PbStore store) {
            return new TelbrsModule.Builder(store);
        }

        private Builder() {
            // Nothing
        }

        private Builder(final TelbrsModule source) {
            super(source);
        }

        /**
         * Gives the entire store to the Module.Builder constructor.
         */
        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        TelbrsModuleConfig restoreConfig(final PbStore store) {
            return TelbrsModuleConfig.restore(store);
        }

        @Override
        TelbrsModuleInfo restoreInfo(final PbStore store) {
            return TelbrsModuleInfo.restore(store);
        }

        @Override
        public TelbrsModule.Builder setVersion(PbModuleVersion version) {
            return (TelbrsModule.Builder) super.setVersion(version);
        }

        @Override
        public TelbrsModule.Builder setConfig(PbOptional<TelbrsModuleConfig> config) {
            return (TelbrsModule.Builder) super.setConfig(config);
        }

        @Override
        public TelbrsModule.Builder setConfig(TelbrsModuleConfig config) {
            return (TelbrsModule.Builder) super.setConfig(config);
        }

        @Override
        public TelbrsModule.Builder setInfo(PbOptional<TelbrsModuleInfo> info) {
            return (TelbrsModule.Builder) super.setInfo(info);
        }

        @Override
        public TelbrsModule.Builder setInfo(TelbrsModuleInfo info) {
            return (TelbrsModule.Builder) super.setInfo(info);
        }

        @Override
        public TelbrsModule.Builder delInfo() {
            return (TelbrsModule.Builder) super.delInfo();
        }

        @Override
        public TelbrsModule build() {
            return new TelbrsModule(this);
        }
    }
}

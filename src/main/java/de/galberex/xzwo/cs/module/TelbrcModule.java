/*
 * Defines the module named "telbrc" with expected version 2 0, binding the shared Module base to
 * TelbrcModuleConfig and TelbrcModuleInfo. Builder.restore passes a PbStore to the Module.Builder
 * constructor, and the restoreConfig and restoreInfo overrides turn a store into config or info
 * through those classes' restore methods. storeConfig and storeInfo serialise by returning each
 * object's own store() output. The builder overrides re-type the base setters' results so that
 * chained calls stay on TelbrcModule.Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * xzwo-cs-telbrc-2 module.
 */
public final class TelbrcModule
        extends Module<TelbrcModuleConfig, TelbrcModuleInfo> {
    /**
     * The same name for every instance, returned by getName.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("telbrc");

    /**
     * Returned by getExpectedVersion and built from the numbers 2 and 0.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion
            .newInstance(2, 0);

    /**
     * Built once at class load from a fresh builder, so it carries whatever Module.Builder sets by
     * default.
     */
    private static final TelbrcModule DEFAULT_INSTANCE = TelbrcModule.Builder
            .newInstance().build();

    public static TelbrcModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); the store goes to the Module.Builder constructor.
     */
    public static TelbrcModule restore(final PbStore store) {
        return TelbrcModule.Builder.restore(store).build();
    }

    private TelbrcModule(final TelbrcModule.Builder builder) {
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
    public TelbrcModule.Builder newBuilder() {
        return TelbrcModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final TelbrcModuleConfig config,
            final boolean includeDefaults, final boolean includePrivateData) {
        // includeDefaults and includePrivateData are ignored; the result is config.store() for
        // every flag combination.
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelbrcModuleInfo info,
            final boolean includeDefaults, final boolean includePrivateData) {
        // As with config, both flags leave the result unchanged: it is always info.store().
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends
            Module.Builder<TelbrcModuleConfig, TelbrcModuleInfo> {
        public static TelbrcModule.Builder newInstance() {
            return new TelbrcModule.Builder();
        }

        public static TelbrcModule.Builder copyOf(
                final TelbrcModule source) {
            return new TelbrcModule.Builder(source);
        }

        public static TelbrcModule.Builder restore(
                final PbStore store) {
            return new TelbrcModule.Builder(store);
        }

        private Builder() {
            // Nothing
        }

        private Builder(final TelbrcModule source) {
            super(source);
        }

        /**
         * Hands the whole store to the Module.Builder constructor.
         */
        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        TelbrcModuleConfig restoreConfig(final PbStore store) {
            return TelbrcModuleConfig.restore(store);
        }

        @Override
        TelbrcModuleInfo restoreInfo(final PbStore store) {
            return TelbrcModuleInfo.restore(store);
        }

        @Override
        public TelbrcModule.Builder setVersion(PbModuleVersion version) {
            return (TelbrcModule.Builder) super.setVersion(version);
        }

        @Override
        public TelbrcModule.Builder setConfig(PbOptional<TelbrcModuleConfig> config) {
            return (TelbrcModule.Builder) super.setConfig(config);
        }

        @Override
        public TelbrcModule.Builder setConfig(TelbrcModuleConfig config) {
            return (TelbrcModule.Builder) super.setConfig(config);
        }

        @Override
        public TelbrcModule.Builder setInfo(PbOptional<TelbrcModuleInfo> info) {
            return (TelbrcModule.Builder) super.setInfo(info);
        }

        @Override
        public TelbrcModule.Builder setInfo(TelbrcModuleInfo info) {
            return (TelbrcModule.Builder) super.setInfo(info);
        }

        @Override
        public TelbrcModule.Builder delInfo() {
            return (TelbrcModule.Builder) super.delInfo();
        }

        @Override
        public TelbrcModule build() {
            return new TelbrcModule(this);
        }
    }
}

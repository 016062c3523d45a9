/*
 * Binds the module name "telcapis" and expected version 0.0 to the generic Module base, typed with
 * TelcapisModuleConfig and TelcapisModuleInfo. Modules are created only through the nested
 * Builder, either empty, as a copy of another module, or restored from a PbStore by the base
 * builder's store constructor. restoreConfig and restoreInfo in the builder parse sub-stores with
 * the matching restore methods. storeConfig and storeInfo serialise each part by calling its
 * store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelcapisModule extends Module<TelcapisModuleConfig, TelcapisModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("telcapis") ;
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once when the class initialises, from an empty builder, so it holds the base builder's
     * default state.
     */
    private static final TelcapisModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelcapisModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelcapisModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private TelcapisModule(final Builder builder) {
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
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final TelcapisModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelcapisModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<TelcapisModuleConfig, TelcapisModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelcapisModule source) {
            return new Builder(source);
        }

        /**
         * Uses the private store constructor, which hands the store directly to the base builder's
         * constructor.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final TelcapisModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Parses a config sub-store with TelcapisModuleConfig.restore, so all of its entries
         * become the config's unknown options.
         */
        @Override
        TelcapisModuleConfig restoreConfig(final PbStore store) {
            return TelcapisModuleConfig.restore(store);
        }

        @Override
        TelcapisModuleInfo restoreInfo(final PbStore store) {
            return TelcapisModuleInfo.restore(store);
        }

        /**
         * Narrows the return type so chained setters keep this Builder and finish in a build()
         * returning TelcapisModule; the cast depends on the base setter returning this same
         * builder.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<TelcapisModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final TelcapisModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<TelcapisModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final TelcapisModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelcapisModule build() {
            return new TelcapisModule(this);
        }
    }
}

/*
 * Binds the module name telmns to the generic Module base, with TelmnsModuleConfig and
 * TelmnsModuleInfo as its typed parts. Static restore hands a PbStore to the base builder
 * constructor, and restoreConfig and restoreInfo supply the conversion of each part by delegating
 * to those classes' restore methods. storeConfig and storeInfo go the other way, and each Builder
 * setter override narrows the base return type to this Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelmnsModule extends Module<TelmnsModuleConfig, TelmnsModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("telmns");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Shared default, built from an empty builder at class initialization.
     */
    private static final TelmnsModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelmnsModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelmnsModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // -------------------------------------------------------------------------

    private TelmnsModule(final Builder builder) {
        super(builder);
    }

    // -------------------------------------------------------------------------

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

    // -------------------------------------------------------------------------

    @Override
    protected PbStore storeConfig(final TelmnsModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        // After the null check the result is exactly config.store(), the unknown options written
        // into a new store.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelmnsModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        // Same pattern for the info part: null check, then info.store().
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    // -------------------------------------------------------------------------

    public static final class Builder extends Module.Builder<TelmnsModuleConfig, TelmnsModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelmnsModule source) {
            return new Builder(source);
        }

        /**
         * Hands the store to the private constructor, which leaves the work to the base
         * constructor and the two restore overrides below.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(TelmnsModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        // ---------------------------------------------------------------------

        @Override
        TelmnsModuleConfig restoreConfig(final PbStore store) {
            // Overrides the base builder's conversion step for the config part by delegating to
            // TelmnsModuleConfig.restore.
            return TelmnsModuleConfig.restore(store);
        }

        @Override
        TelmnsModuleInfo restoreInfo(final PbStore store) {
            return TelmnsModuleInfo.restore(store);
        }

        // ---------------------------------------------------------------------

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            // The cast succeeds only if the base setter returns this same builder; narrowing keeps
            // build() typed as TelmnsModule in chained calls.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<TelmnsModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final TelmnsModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<TelmnsModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final TelmnsModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelmnsModule build() {
            // Passes this builder to the private constructor, which forwards it to Module's
            // constructor.
            return new TelmnsModule(this);
        }

    }

}

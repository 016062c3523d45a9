/*
 * Describes the module named "bn" as a Module whose typed config and info are BnModuleConfig and
 * BnModuleInfo. Instances come only from the nested Builder, which extends the generic
 * Module.Builder and can start empty, copy an existing module or restore one from a PbStore. The
 * builder also supplies the hooks that turn a store into the typed config or info, while
 * storeConfig and storeInfo go the other way by calling the store methods of those types. The
 * builder's setters narrow the base return type to this Builder so chained calls can end in
 * build().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class BnModule extends Module<BnModuleConfig, BnModuleInfo> {

    // -----------------------------------------------------------------------------------------------------------------
    // Module interface
    // -----------------------------------------------------------------------------------------------------------------

    public static final PbModuleName NAME = PbModuleName.newInstance("bn");

    /**
     * Version (0, 0), returned by getExpectedVersion; NAME and EXPECTED_VERSION are declared above
     * the static block, so both are set before the default instance is built.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    public static BnModule getDefaultInstance() {
        return BnModule.DEFAULT_INSTANCE;
    }

    public static BnModule restore(final PbStore store) {
        return BnModule.Builder.restore(store).build();
    }

    /**
     * Built once from an empty builder by the static block below; getDefaultInstance returns this
     * same object each time.
     */
    private static final BnModule DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private BnModule(final Builder builder) {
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

    /**
     * The output depends only on config: includeDefaults and includePrivateData do not change what
     * config.store() returns, and config must be non-null.
     */
    @Override
    protected PbStore storeConfig(final BnModuleConfig config, final boolean includeDefaults,
                                  final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Same as storeConfig: the result is info.store() whatever the two flags are, and info must be
     * non-null.
     */
    @Override
    protected PbStore storeInfo(BnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<BnModuleConfig, BnModuleInfo> {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final BnModule source) {
            return new Builder(source);
        }

        /**
         * Passes the whole store to the base builder's store constructor; this class does no
         * parsing of its own.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        // -------------------------------------------------------------------------------------------------------------
        // Instance methods
        // -------------------------------------------------------------------------------------------------------------

        private Builder() {
            // no special handling required
        }

        private Builder(final BnModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Maps a store to the typed config by delegating to BnModuleConfig.restore, which keeps
         * every entry of that store as unknown options.
         */
        @Override
        BnModuleConfig restoreConfig(PbStore store) {
            return BnModuleConfig.restore(store);
        }

        /**
         * Maps a store to the typed info through BnModuleInfo.restore, which likewise keeps every
         * entry as unknown options.
         */
        @Override
        BnModuleInfo restoreInfo(PbStore store) {
            return BnModuleInfo.restore(store);
        }

        /**
         * This and the following overrides only narrow the return type; each cast succeeds as long
         * as the base setter returns the builder it was called on, letting callers chain into this
         * class's build().
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<BnModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(BnModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<BnModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(BnModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Returns a new BnModule from the builder's current state on every call.
         */
        @Override
        public BnModule build() {
            return new BnModule(this);
        }

    }
}

/*
 * Describes the module named "capi" as a Module typed with CapiModuleConfig and CapiModuleInfo.
 * All instances come from the nested Builder, which extends Module.Builder and can start empty,
 * copy an existing module or restore one from a PbStore. The builder provides the hooks that turn
 * a store into the typed config and info, and storeConfig and storeInfo reverse this by calling
 * those types' own store methods. Its setters return this Builder type rather than the base type
 * so chained calls can finish with build().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CapiModule extends Module<CapiModuleConfig, CapiModuleInfo> {

    // -----------------------------------------------------------------------------------------------------------------
    // Module interface
    // -----------------------------------------------------------------------------------------------------------------

    public static final PbModuleName NAME = PbModuleName.newInstance("capi");

    /**
     * Version (0, 0), returned by getExpectedVersion; both constants are declared above the static
     * block and so are set before the default instance is created.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    public static CapiModule getDefaultInstance() {
        return CapiModule.DEFAULT_INSTANCE;
    }

    public static CapiModule restore(final PbStore store) {
        return CapiModule.Builder.restore(store).build();
    }

    /**
     * Created once by the static block below from an empty builder; getDefaultInstance always
     * returns this same object.
     */
    private static final CapiModule DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Instance methods
    // -----------------------------------------------------------------------------------------------------------------

    private CapiModule(final Builder builder) {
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
     * The result is config.store() alone; includeDefaults and includePrivateData have no effect on
     * it here, and config must be non-null.
     */
    @Override
    protected PbStore storeConfig(final CapiModuleConfig config, final boolean includeDefaults,
                                  final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Likewise returns info.store() whatever the flags are; info must be non-null.
     */
    @Override
    protected PbStore storeInfo(CapiModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<CapiModuleConfig, CapiModuleInfo> {
        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final CapiModule source) {
            return new Builder(source);
        }

        /**
         * Passes the whole store to the base builder's store constructor; no parsing takes place
         * in this class.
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

        private Builder(final CapiModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Turns a store into the typed config through CapiModuleConfig.restore, which keeps every
         * entry as unknown options.
         */
        @Override
        CapiModuleConfig restoreConfig(PbStore store) {
            return CapiModuleConfig.restore(store);
        }

        /**
         * Turns a store into the typed info through CapiModuleInfo.restore, which keeps every
         * entry as unknown options too.
         */
        @Override
        CapiModuleInfo restoreInfo(PbStore store) {
            return CapiModuleInfo.restore(store);
        }

        /**
         * This and the setters below only narrow the return type; the casts succeed as long as the
         * base setter returns the builder it was called on, so chained calls can reach this
         * class's build().
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<CapiModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(CapiModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<CapiModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(CapiModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public CapiModule build() {
            return new CapiModule(this);
        }

    }
}

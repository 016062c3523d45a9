package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

/**
 * Main module.
 */
public final class MainModule extends Module<MainModuleConfig, MainModuleInfo> {
    /**
     * Name of module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("main");

    /**
     * Expected version of module.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Status item name of the current terminating state.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_TERMINATING = CsStatusItemName.newInstance("mainTerminating");

    /**
     * Declares the status items this module reports; only the terminating flag, typed as BOOL.
     */
    private static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;
    static {
        // Filled once during class initialization and never changed after, so every MainModule
        // shares the same table.
        final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        {
            builder.add(
                    CsStatusItemNameAndType.newInstance(
                            STATUS_ITEM_NAME_TERMINATING,
                            CsStatusItemType.BOOL));
        }
        // build final table
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    /**
     * Declared after the static block, so the table above is already set when this instance is
     * built.
     */
    private static final MainModule DEFAULT_INSTANCE = MainModule.Builder.newInstance().build();

    /**
     * Returns the default instance of MainModule.
     *
     * @return default instance
     */
    public static MainModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a MainModule from a PbStore.
     *
     * @param store PbStore to restore from
     * @return restored MainModule
     */
    public static MainModule restore(PbStore store) {
        return MainModule.Builder.restore(store).build();
    }

    private MainModule(final MainModule.Builder builder) {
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

    /**
     * Returns the same shared table for every instance, whatever its config or info.
     */
    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public MainModule.Builder newBuilder() {
        return MainModule.Builder.copyOf(this);
    }

    /**
     * The includeDefaults and includePrivateData flags are ignored, so the config's full store is
     * always returned.
     */
    @Override
    protected PbStore storeConfig(
            final MainModuleConfig config,
            final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Likewise, the info is stored in full whatever the flags.
     */
    @Override
    protected PbStore storeInfo(
            final MainModuleInfo info,
            final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builder for MainModule.
     */
    public static final class Builder extends Module.Builder<MainModuleConfig, MainModuleInfo> {
        /**
         * Creates a new builder for the MainModule.
         *
         * @return new MainModuleBuilder
         */
        public static MainModule.Builder newInstance() {
            return new MainModule.Builder();
        }

        /**
         * Creates a builder initialized with the values from another MainModule.
         *
         * @param source MainModule to copy from
         * @return new MainModuleBuilder
         */
        @SuppressWarnings("boxing")
        public static MainModule.Builder copyOf(final MainModule source) {
            return new MainModule.Builder(source);
        }

        /**
         * Creates a builder from PbStore.
         *
         * @param store PbStore to restore from
         * @return new MainModuleBuilder
         */
        public static MainModule.Builder restore(final PbStore store) {
            return new MainModule.Builder(store);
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
         * @param source MainModule to copy from
         */
        private Builder(final MainModule source) {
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
         * Called by the base builder during restore, so the config part is read as a
         * MainModuleConfig.
         */
        @Override
        MainModuleConfig restoreConfig(final PbStore store) {
            return MainModuleConfig.restore(store);
        }

        @Override
        MainModuleInfo restoreInfo(final PbStore store) {
            return MainModuleInfo.restore(store);
        }

        /**
         * The overrides only narrow the return type so chaining keeps MainModule.Builder; the cast
         * holds because the base setters return this builder.
         */
        @Override
        public MainModule.Builder setVersion(final PbModuleVersion version) {
            return (MainModule.Builder) super.setVersion(version);
        }

        @Override
        public MainModule.Builder setConfig(final PbOptional<MainModuleConfig> config) {
            return (MainModule.Builder) super.setConfig(config);
        }

        @Override
        public MainModule.Builder setConfig(final MainModuleConfig config) {
            return (MainModule.Builder) super.setConfig(config);
        }

        @Override
        public MainModule.Builder setInfo(final PbOptional<MainModuleInfo> info) {
            return (MainModule.Builder) super.setInfo(info);
        }

        @Override
        public MainModule.Builder setInfo(final MainModuleInfo info) {
            return (MainModule.Builder) super.setInfo(info);
        }

        @Override
        public MainModule.Builder delInfo() {
            return (MainModule.Builder) super.delInfo();
        }

        @Override
        public MainModule build() {
            return new MainModule(this);
        }
    }
}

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
 * The o-RESMON module.
 * 
 * This module provides the current resource (CPU and memory) load as status items.
 */
public final class ResmonModule extends Module<ResmonModuleConfig, ResmonModuleInfo> {
    /**
     * The name of the module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("resmon");

    /**
     * The expected version of the module.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * The status item name for the o-RESMON status (a store).
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_STATUS = CsStatusItemName.newInstance("resmonStatus");

    /**
     * The status item name for the o-RESMON CPU load.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_CPU_LOAD = CsStatusItemName.newInstance("resmonCpuLoad");

    /**
     * The status item name for the o-RESMON memory load.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MEMORY_LOAD = CsStatusItemName.newInstance("resmonMemoryLoad");

    /**
     * The module status item name and types.
     */
    private static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;
    static {
        // The table is built in a static block so it is ready before DEFAULT_INSTANCE, declared
        // later, is created.
        final CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        // The status entry is a store, while CPU and memory load are plain ints. Readers must use
        // the matching type for each name.
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_STATUS, CsStatusItemType.STORE));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_CPU_LOAD, CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MEMORY_LOAD, CsStatusItemType.INT));
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    /**
     * Gets the default instance of the module.
     * 
     * @return The default instance.
     */
    public static ResmonModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module instance from the provided store.
     * 
     * @param store The store; may <b>not</b> be {@code null}.
     * @return The module instance (never {@code null}).
     */
    public static ResmonModule restore(final PbStore store) {
        // The module store is split into config and info by the builder, using restoreConfig and
        // restoreInfo.
        return Builder.restore(store).build();
    }

    private ResmonModule(final Builder builder) {
        super(builder);
        // nothing to do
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
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // Always returns the same shared table built in the static block.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final ResmonModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        // Unlike the RES module, this forwards includeDefaults, so whether defaults are written is
        // decided by ResmonModuleConfig. includePrivateData is not used.
        return config.store(includeDefaults);
    }

    @Override
    protected PbStore storeInfo(final ResmonModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        // The info store has no defaults or private data, so both flags are ignored.
        return info.store();
    }

    /**
     * A builder for created module instances.
     * 
     * This class is <b>not</b> thread-safe.
     */
    public static final class Builder extends Module.Builder<ResmonModuleConfig, ResmonModuleInfo> {
        /**
         * Creates a new builder instance which is initialized with all default values.
         * 
         * @return The new builder instance (never {@code null}).
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided module instance.
         * 
         * @param source The source module instance; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder copyOf(final ResmonModule source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder instance which is initialized with the values of the provided store.
         * 
         * @param store The store; may <b>not</b> be {@code null}.
         * @return The new builder instance (never {@code null}).
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            // nothing to do
        }

        private Builder(final ResmonModule source) {
            super(source);
            // nothing to do
        }

        private Builder(final PbStore store) {
            super(store);
            // nothing to do
        }

        /**
         * Hook used by the superclass while restoring, to parse the nested config store into
         * ResmonModuleConfig.
         */
        @Override
        ResmonModuleConfig restoreConfig(final PbStore store) {
            return ResmonModuleConfig.restore(store);
        }

        @Override
        ResmonModuleInfo restoreInfo(final PbStore store) {
            return ResmonModuleInfo.restore(store);
        }

        /**
         * Narrows the return type for chaining. The cast assumes the superclass setter returns
         * this builder.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<ResmonModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final ResmonModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<ResmonModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final ResmonModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Each call creates a new module from the builder's current state.
         */
        @Override
        public ResmonModule build() {
            return new ResmonModule(this);
        }
    }

    /**
     * The default instance of this class.
     */
    private static final ResmonModule DEFAULT_INSTANCE = Builder.newInstance().build();
}

package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The RES module.
 */
public final class ResModule extends Module<ResModuleConfig, ResModuleInfo> {
    /**
     * The name of the module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("res");

    /**
     * The expected version of the module.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Gets the default instance of the module.
     * 
     * @return The default instance.
     */
    public static ResModule getDefaultInstance() {
        // Built once during class initialization from an all-defaults builder, with no config or
        // info set.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a module instance from the provided store.
     * 
     * @param store The store; may <b>not</b> be {@code null}.
     * @return The module instance (never {@code null}).
     */
    public static ResModule restore(final PbStore store) {
        // The store is handed to Builder(PbStore), which restores config and info through
        // restoreConfig and restoreInfo.
        return Builder.restore(store).build();
    }

    private ResModule(final Builder builder) {
        super(builder);
        // nothing to do
    }

    @Override
    public final PbModuleName getName() {
        // Always the constant "res", whatever the version or contents.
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
     * The flags are ignored because ResModuleConfig has no defaults or private fields to filter.
     * Its store() writes everything.
     */
    @Override
    protected PbStore storeConfig(final ResModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * The flags are ignored for the same reason. The info store always holds all of its unknown
     * options.
     */
    @Override
    protected PbStore storeInfo(final ResModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * A builder for created module instances.
     * 
     * This class is <b>not</b> thread-safe.
     */
    public static final class Builder extends Module.Builder<ResModuleConfig, ResModuleInfo> {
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
        public static Builder copyOf(final ResModule source) {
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

        /**
         * Copies the state of an existing module through the superclass. No state is added here.
         */
        private Builder(final ResModule source) {
            super(source);
            // nothing to do
        }

        private Builder(final PbStore store) {
            super(store);
            // nothing to do
        }

        /**
         * Lets the superclass turn the nested store into this module's config type during restore.
         */
        @Override
        ResModuleConfig restoreConfig(final PbStore store) {
            return ResModuleConfig.restore(store);
        }

        @Override
        ResModuleInfo restoreInfo(final PbStore store) {
            return ResModuleInfo.restore(store);
        }

        /**
         * Overridden only to narrow the return type so chained calls keep the ResModule.Builder
         * type. The cast assumes the superclass returns this builder.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<ResModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final ResModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<ResModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final ResModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public ResModule build() {
            return new ResModule(this);
        }
    }

    /**
     * The default instance of this class.
     */
    private static final ResModule DEFAULT_INSTANCE = Builder.newInstance().build();
}

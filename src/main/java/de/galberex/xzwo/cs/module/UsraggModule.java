package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * An {@code usragg} module.
 */
public final class UsraggModule extends Module<UsraggModuleConfig, UsraggModuleInfo> {

    /**
     * Module name.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("usragg");

    /**
     * <strong>Expected</strong> module version.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Default instance.
     */
    private static final UsraggModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return default instance
     */
    public static UsraggModule getDefaultInstance() {
        // Returns one shared instance built once at class initialization from an empty builder.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new {@code usragg} module from a store.
     * 
     * @param store
     * 
     * @return restored module
     */
    public static UsraggModule restore(final PbStore store) {
        // Goes through the builder so the store-reading logic lives in one place; a null store is
        // checked there.
        return Builder.restore(store).build();
    }

    /**
     * Creates a new {@code usragg} module by using the given builder.
     * 
     * @param builder the builder, not null
     */
    private UsraggModule(final Builder builder) {
        // All state is held by the base class; this subclass adds only the typing.
        super(builder);
    }

    /**
     * Always the constant name, whatever the restored data holds.
     */
    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    /**
     * The version this code expects (0.0 here); the version an instance holds comes from its
     * builder and may differ.
     */
    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    @Override
    public Builder newBuilder() {
        // Instances cannot be changed in place; copy into a builder, change it, then build again.
        return Builder.copyOf(this);
    }

    /**
     * The two flags match the base signature, but the output is whatever the config's store()
     * gives.
     */
    @Override
    protected PbStore storeConfig(final UsraggModuleConfig config,
                                   final boolean includeDefaults,
                                   final boolean includePrivateData) {
        // Fails with a named argument instead of a bare NullPointerException on the next line.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with the config, the output comes only from the info's store(), independent of the flags.
     */
    @Override
    protected PbStore storeInfo(final UsraggModuleInfo info,
                                 final boolean includeDefaults,
                                 final boolean includePrivateData) {
        // Fails with a named argument instead of a bare NullPointerException on the next line.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builder for {@code usragg} module.
     */
    public static final class Builder extends Module.Builder<UsraggModuleConfig, UsraggModuleInfo> {

        /**
         * @return new initialized instance
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new builder instance and copies data taken from the given module into this
         * builder.
         * 
         * @param source source module to copy data from, not null
         * 
         * @return new builder
         */
        public static Builder copyOf(final UsraggModule source) {
            return new Builder(source);
        }

        /**
         * Returns a new builder instance and restores data taken from the given store into this
         * builder.
         * 
         * @param store source store to copy data from, not null
         * 
         * @return new builder
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        /**
         * Initializes a new builder.
         */
        private Builder() {
            super();
        }

        /**
         * Initializes this builder by copying data taken from the given module.
         * 
         * @param source source module instance to copy data from, not null
         */
        private Builder(final UsraggModule source) {
            super(source);
        }

        /**
         * Initializes this builder by copying data taken from the given store.
         * 
         * @param store store to copy data from, not null
         */
        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Hook the base builder calls to turn a stored sub-store into the typed config.
         */
        @Override
        UsraggModuleConfig restoreConfig(final PbStore store) {
            return UsraggModuleConfig.restore(store);
        }

        /**
         * Hook for the typed info; the counterpart of restoreConfig.
         */
        @Override
        UsraggModuleInfo restoreInfo(final PbStore store) {
            return UsraggModuleInfo.restore(store);
        }

        // ------------------------------------------------------------------------- public methods
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<UsraggModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final UsraggModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<UsraggModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final UsraggModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Each call creates a new module; the builder stays usable.
         */
        @Override
        public UsraggModule build() {
            return new UsraggModule(this);
        }
    }
}

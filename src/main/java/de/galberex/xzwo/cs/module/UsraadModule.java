package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * An {@code usraad} module.
 */
public final class UsraadModule extends Module<UsraadModuleConfig, UsraadModuleInfo> {

    /**
     * Module name.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("usraad");

    /**
     * <strong>Expected</strong> module version.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Default instance.
     */
    private static final UsraadModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * @return default instance
     */
    public static UsraadModule getDefaultInstance() {
        // Returns one shared instance built once at class initialization from a builder with
        // nothing set, so callers must not rely on getting a fresh object.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new {@code usraad} module from a store.
     * 
     * @param store
     * 
     * @return restored module
     */
    public static UsraadModule restore(final PbStore store) {
        // Goes through the builder so the store-reading logic lives in one place; a null store is
        // checked there.
        return Builder.restore(store).build();
    }

    /**
     * Creates a new {@code usraad} module by using the given builder.
     * 
     * @param builder the builder, not null
     */
    private UsraadModule(final Builder builder) {
        // The base builder carries version, config and info; this class adds no state of its own.
        super(builder);
    }

    /**
     * Always the constant name, whatever the restored or built data holds.
     */
    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    /**
     * The version this code was written against (1.0 here); the version actually held by an
     * instance comes from the builder and may differ.
     */
    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    @Override
    public Builder newBuilder() {
        // A module cannot be changed in place; edits go through a builder copied from this
        // instance, followed by a new build.
        return Builder.copyOf(this);
    }

    /**
     * The flags are accepted to match the base signature, but the output is whatever the config's
     * own store() produces.
     */
    @Override
    protected PbStore storeConfig(final UsraadModuleConfig config,
                                   final boolean includeDefaults,
                                   final boolean includePrivateData) {
        // Fails fast with a named argument instead of a bare NullPointerException on the next
        // line.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with the config, the output comes only from the info's own store(), independent of the
     * two flags.
     */
    @Override
    protected PbStore storeInfo(final UsraadModuleInfo info,
                                 final boolean includeDefaults,
                                 final boolean includePrivateData) {
        // Fails fast with a named argument instead of a bare NullPointerException on the next
        // line.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builder for {@code usraad} module.
     */
    public static final class Builder extends Module.Builder<UsraadModuleConfig, UsraadModuleInfo> {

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
        public static Builder copyOf(final UsraadModule source) {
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
        private Builder(final UsraadModule source) {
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
         * Hook the base builder uses to turn a stored sub-store into the typed config; keeps the
         * base class free of module-specific types.
         */
        @Override
        UsraadModuleConfig restoreConfig(final PbStore store) {
            return UsraadModuleConfig.restore(store);
        }

        /**
         * Hook for the typed info; the counterpart of restoreConfig.
         */
        @Override
        UsraadModuleInfo restoreInfo(final PbStore store) {
            return UsraadModuleInfo.restore(store);
        }

        // ------------------------------------------------------------------------- public methods
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<UsraadModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final UsraadModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<UsraadModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final UsraadModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Every build creates a new module; the builder can be reused afterwards.
         */
        @Override
        public UsraadModule build() {
            return new UsraadModule(this);
        }
    }
}

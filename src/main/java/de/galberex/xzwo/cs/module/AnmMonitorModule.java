/*
 * Module type named "anm_monitor" with AnmMonitorModuleConfig as its config and
 * AnmMonitorModuleInfo as its info, built on the generic Module base class that holds version,
 * config and info. It supplies the fixed name, an expected version built from 0 and 0, and the way
 * config and info are written to stores. The config is written with the includeDefaults and
 * includePrivateData flags passed on, so its output depends on the caller's choice, while the info
 * ignores them. Its Builder tells the base builder how to restore config and info from nested
 * stores and narrows each setter's return type for chaining.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class AnmMonitorModule extends Module<AnmMonitorModuleConfig,
        AnmMonitorModuleInfo> {

    /**
     * Fixed name that getName returns for every instance.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("anm_monitor");
    /**
     * Expected version, built from the numbers 0 and 0 and returned by getExpectedVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Default module built from an empty builder and shared by every caller of getDefaultInstance.
     */
    private final static AnmMonitorModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnmMonitorModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder(PbStore), which hands the whole store to the base builder, then builds
     * straight away.
     */
    public static AnmMonitorModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AnmMonitorModule(final AnmMonitorModule.Builder builder) {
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
    public AnmMonitorModule.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Both flags are passed through, so the config itself decides whether defaults and private
     * data appear in its store.
     */
    @Override
    protected PbStore storeConfig(final AnmMonitorModuleConfig config,
                                  final boolean includeDefaults,
                                  final boolean includePrivateData) {
        checkNotNull(config, "config");
        return config.store(includeDefaults, includePrivateData);
    }

    /**
     * The info's store() takes no flags, so the info is written the same way whatever the caller
     * asks for.
     */
    @Override
    protected PbStore storeInfo(final AnmMonitorModuleInfo info,
                                final boolean includeDefaults,
                                final boolean includePrivateData) {
        checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<AnmMonitorModuleConfig,
            AnmMonitorModuleInfo> {

        public static AnmMonitorModule.Builder newInstance() {
            return new AnmMonitorModule.Builder();
        }

        public static AnmMonitorModule.Builder copyOf(final AnmMonitorModule source) {
            return new AnmMonitorModule.Builder(source);
        }

        /**
         * Restoring happens in the base builder's constructor, which uses the restoreConfig and
         * restoreInfo hooks below for the typed parts.
         */
        public static AnmMonitorModule.Builder restore(final PbStore store) {
            return new AnmMonitorModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(final AnmMonitorModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Hook that lets the base builder build this module's config type from a store. It is
         * package-private, so only this package can call it.
         */
        @Override
        AnmMonitorModuleConfig restoreConfig(final PbStore store) {
            return AnmMonitorModuleConfig.restore(store);
        }

        @Override
        AnmMonitorModuleInfo restoreInfo(final PbStore store) {
            return AnmMonitorModuleInfo.restore(store);
        }

        /**
         * Each override below calls the base method and casts its result, so a chain of setters
         * keeps returning this builder's type. The cast relies on the base method returning this
         * same builder.
         */
        @Override
        public AnmMonitorModule.Builder setVersion(final PbModuleVersion version) {
            return (AnmMonitorModule.Builder) super.setVersion(version);
        }

        @Override
        public AnmMonitorModule.Builder setConfig(final PbOptional<AnmMonitorModuleConfig> config) {
            return (AnmMonitorModule.Builder) super.setConfig(config);
        }

        @Override
        public AnmMonitorModule.Builder setConfig(final AnmMonitorModuleConfig config) {
            return (AnmMonitorModule.Builder) super.setConfig(config);
        }

        @Override
        public AnmMonitorModule.Builder setInfo(final PbOptional<AnmMonitorModuleInfo> info) {
            return (AnmMonitorModule.Builder) super.setInfo(info);
        }

        @Override
        public AnmMonitorModule.Builder setInfo(final AnmMonitorModuleInfo info) {
            return (AnmMonitorModule.Builder) super.setInfo(info);
        }

        @Override
        public AnmMonitorModule.Builder delInfo() {
            return (AnmMonitorModule.Builder) super.delInfo();
        }

        /**
         * Each call creates a new module from the builder's current state, so the builder can be
         * reused and built again.
         */
        @Override
        public AnmMonitorModule build() {
            return new AnmMonitorModule(this);
        }
    }
}

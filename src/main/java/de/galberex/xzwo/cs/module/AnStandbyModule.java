/*
 * Module type named "an_standby" whose config and info are AnStandbyModuleConfig and
 * AnStandbyModuleInfo. The shared handling of version, config and info sits in the Module base
 * class. This class supplies the name, an expected version built from 8 and 0, and the way config
 * and info become stores. Its Builder tells the base builder how nested stores turn into config
 * and info objects, and narrows each setter's return type so chained calls stay on this builder.
 * restore(store) goes through the builder's store constructor, while newBuilder() goes through
 * copyOf.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class AnStandbyModule extends Module<AnStandbyModuleConfig,
        AnStandbyModuleInfo> {

    /**
     * Fixed name that getName reports for every instance of this class.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("an_standby");
    /**
     * Expected version, built from the numbers 8 and 0 and reported by getExpectedVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(8, 0);

    /**
     * Shared instance built from a builder with nothing set, so its version, config and info are
     * whatever the base builder starts with.
     */
    private final static AnStandbyModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnStandbyModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnStandbyModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Only Builder.build calls this, and the base class takes all its state from the builder.
     */
    private AnStandbyModule(final AnStandbyModule.Builder builder) {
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
    public AnStandbyModule.Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The config's store() takes no options, so includeDefaults and includePrivateData make no
     * difference to this module's config output.
     */
    @Override
    protected PbStore storeConfig(final AnStandbyModuleConfig config,
                                  final boolean includeDefaults,
                                  final boolean includePrivateData) {
        checkNotNull(config, "config");
        return config.store();
    }

    /**
     * The info is also written in full whatever the two flags say, since its store() takes no
     * options.
     */
    @Override
    protected PbStore storeInfo(final AnStandbyModuleInfo info,
                                final boolean includeDefaults,
                                final boolean includePrivateData) {
        checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<AnStandbyModuleConfig,
            AnStandbyModuleInfo> {

        public static AnStandbyModule.Builder newInstance() {
            return new AnStandbyModule.Builder();
        }

        public static AnStandbyModule.Builder copyOf(final AnStandbyModule source) {
            return new AnStandbyModule.Builder(source);
        }

        /**
         * Unlike the value classes, restoring here is done by the base builder's constructor,
         * which receives the whole module store.
         */
        public static AnStandbyModule.Builder restore(final PbStore store) {
            return new AnStandbyModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(final AnStandbyModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Hook that lets the base builder turn a nested store into this module's config type.
         * Being package-private, only code in this package can call or override it.
         */
        @Override
        AnStandbyModuleConfig restoreConfig(final PbStore store) {
            return AnStandbyModuleConfig.restore(store);
        }

        @Override
        AnStandbyModuleInfo restoreInfo(final PbStore store) {
            return AnStandbyModuleInfo.restore(store);
        }

        /**
         * Each override below calls the base method and casts its result, so chained calls keep
         * this builder's type. The cast relies on the base method returning this same builder.
         */
        @Override
        public AnStandbyModule.Builder setVersion(final PbModuleVersion version) {
            return (AnStandbyModule.Builder) super.setVersion(version);
        }

        @Override
        public AnStandbyModule.Builder setConfig(final PbOptional<AnStandbyModuleConfig> config) {
            return (AnStandbyModule.Builder) super.setConfig(config);
        }

        @Override
        public AnStandbyModule.Builder setConfig(final AnStandbyModuleConfig config) {
            return (AnStandbyModule.Builder) super.setConfig(config);
        }

        @Override
        public AnStandbyModule.Builder setInfo(final PbOptional<AnStandbyModuleInfo> info) {
            return (AnStandbyModule.Builder) super.setInfo(info);
        }

        @Override
        public AnStandbyModule.Builder setInfo(final AnStandbyModuleInfo info) {
            return (AnStandbyModule.Builder) super.setInfo(info);
        }

        @Override
        public AnStandbyModule.Builder delInfo() {
            return (AnStandbyModule.Builder) super.delInfo();
        }

        @Override
        public AnStandbyModule build() {
            return new AnStandbyModule(this);
        }
    }
}

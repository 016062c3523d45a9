/*
 * Binds the module name "telucma" and expected version (0, 0) to the generic Module base, typed
 * with TelucmaModuleConfig and TelucmaModuleInfo. The nested Builder passes construction to
 * Module.Builder and provides restoreConfig and restoreInfo, so a store becomes typed config and
 * info. It also narrows setter return types so chained calls stay typed. build hands the builder
 * to the private constructor. storeConfig and storeInfo serialise config and info back through
 * their own store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelucmaModule
         extends Module<TelucmaModuleConfig, TelucmaModuleInfo> {

    public static final PbModuleName NAME
             = PbModuleName.newInstance("telucma");

    public static final PbModuleVersion EXPECTED_VERSION
             = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once from an empty builder during class initialisation and returned by every
     * getDefaultInstance call. Its contents are whatever the no-argument Module.Builder
     * constructor sets up.
     */
    private static final TelucmaModule DEFAULT_INSTANCE
             = TelucmaModule.Builder.newInstance().build();

    public static TelucmaModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelucmaModule restore(
            PbStore store) {
        return TelucmaModule.Builder.restore(store).build();
    }

    private TelucmaModule(
            final TelucmaModule.Builder builder) {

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
    public TelucmaModule.Builder newBuilder() {
        return TelucmaModule.Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(
            final TelucmaModuleConfig config,
            final boolean includeDefaults,
            final boolean includePrivateData) {

        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Neither includeDefaults nor includePrivateData affects the output. Once info passes the null
     * check, info.store() is returned.
     */
    @Override
    protected PbStore storeInfo(
            final TelucmaModuleInfo info,
            final boolean includeDefaults,
            final boolean includePrivateData) {

        PbArguments.checkNotNull(info, "info");

        return info.store();
    }


     public static final class Builder
             extends Module.Builder<TelucmaModuleConfig,
                                    TelucmaModuleInfo> {

        public static TelucmaModule.Builder newInstance() {
            return new TelucmaModule.Builder();
        }

        public static TelucmaModule.Builder copyOf(
                final TelucmaModule source) {

            return new TelucmaModule.Builder(source);
        }

        /**
         * Does no null check itself and passes the store directly to the base builder's
         * constructor.
         */
        public static TelucmaModule.Builder restore(
                final PbStore store) {

            return new TelucmaModule.Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(
                final TelucmaModule source) {

            super(source);
        }

        private Builder(
                final PbStore store) {

            super(store);
        }


        @Override
        TelucmaModuleConfig restoreConfig(PbStore store) {
            return TelucmaModuleConfig.restore(store);
        }

        /**
         * Hook that turns a store into a TelucmaModuleInfo through TelucmaModuleInfo.restore,
         * which keeps all entries as unknown options.
         */
        @Override
        TelucmaModuleInfo restoreInfo(PbStore store) {
            return TelucmaModuleInfo.restore(store);
        }


        /**
         * Delegates to the base setter and casts the result, so chained calls keep the
         * TelucmaModule.Builder type. The overrides below repeat this pattern.
         */
        @Override
        public TelucmaModule.Builder setVersion(
                final PbModuleVersion version) {

            return (TelucmaModule.Builder) super.setVersion(version);
        }

        @Override
        public TelucmaModule.Builder setConfig(
                final PbOptional<TelucmaModuleConfig> config) {

            return (TelucmaModule.Builder) super.setConfig(config);
        }

        @Override
        public TelucmaModule.Builder setConfig(
                final TelucmaModuleConfig config) {

            return (TelucmaModule.Builder) super.setConfig(config);
        }

        @Override
        public TelucmaModule.Builder setInfo(
                final PbOptional<TelucmaModuleInfo> info) {

            return (TelucmaModule.Builder) super.setInfo(info);
        }

        @Override
        public TelucmaModule.Builder setInfo(
                final TelucmaModuleInfo info) {

            return (TelucmaModule.Builder) super.setInfo(info);
        }

        @Override
        public TelucmaModule.Builder delInfo() {

            return (TelucmaModule.Builder) super.delInfo();
        }


        @Override
        public TelucmaModule build() {
            return new TelucmaModule(this);
        }

    }

}

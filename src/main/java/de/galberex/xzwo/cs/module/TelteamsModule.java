/*
 * Binds the module name "telteams" and expected version (2, 2) to the generic Module base, typed
 * with TelteamsModuleConfig and TelteamsModuleInfo. The nested Builder hands construction to
 * Module.Builder and supplies restoreConfig and restoreInfo, so a store can be turned into the
 * typed config and info. It also narrows each setter's return type for chaining. build passes the
 * builder to the private constructor. storeConfig and storeInfo go the other way, writing config
 * and info out through their own store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelteamsModule
        extends Module<TelteamsModuleConfig, TelteamsModuleInfo> {

    public static final PbModuleName NAME
            = PbModuleName.newInstance("telteams");

    public static final PbModuleVersion EXPECTED_VERSION
            = PbModuleVersion.newInstance(2, 2);

    /**
     * Built from an empty builder at class initialisation and shared by every getDefaultInstance
     * call. Its contents are whatever the no-argument Module.Builder constructor starts with.
     */
    private static final TelteamsModule DEFAULT_INSTANCE
            = TelteamsModule.Builder.newInstance().build();

    public static TelteamsModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelteamsModule restore(
            PbStore store) {
        return TelteamsModule.Builder.restore(store).build();
    }

    private TelteamsModule(
            final TelteamsModule.Builder builder) {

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
    public TelteamsModule.Builder newBuilder() {
        return TelteamsModule.Builder.copyOf(this);
    }


    /**
     * The includeDefaults and includePrivateData flags do not change the result. Whenever config
     * passes the null check, config.store() is returned.
     */
    @Override
    protected PbStore storeConfig(
            final TelteamsModuleConfig config,
            final boolean includeDefaults,
            final boolean includePrivateData) {

        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(
            final TelteamsModuleInfo info,
            final boolean includeDefaults,
            final boolean includePrivateData) {

        PbArguments.checkNotNull(info, "info");

        return info.store();
    }


    public static final class Builder
            extends Module.Builder<TelteamsModuleConfig,
                                        TelteamsModuleInfo> {

        public static TelteamsModule.Builder newInstance() {
            return new TelteamsModule.Builder();
        }

        public static TelteamsModule.Builder copyOf(
                final TelteamsModule source) {

            return new TelteamsModule.Builder(source);
        }

        /**
         * Unlike the config and info restore methods, this does no null check of its own. It
         * passes the store straight to the base builder's constructor.
         */
        public static TelteamsModule.Builder restore(
                final PbStore store) {

            return new TelteamsModule.Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(
                final TelteamsModule source) {

            super(source);
        }

        private Builder(
                final PbStore store) {

            super(store);
        }


        /**
         * Hook that turns a store into a TelteamsModuleConfig through
         * TelteamsModuleConfig.restore, which keeps every entry as unknown options.
         */
        @Override
        TelteamsModuleConfig restoreConfig(PbStore store) {
            return TelteamsModuleConfig.restore(store);
        }

        @Override
        TelteamsModuleInfo restoreInfo(PbStore store) {
            return TelteamsModuleInfo.restore(store);
        }


        /**
         * Calls the base setter and casts its result back, so chained calls keep the
         * TelteamsModule.Builder type. The setter overrides below follow the same pattern.
         */
        @Override
        public TelteamsModule.Builder setVersion(
                final PbModuleVersion version) {

            return (TelteamsModule.Builder) super.setVersion(version);
        }

        @Override
        public TelteamsModule.Builder setConfig(
                final PbOptional<TelteamsModuleConfig> config) {

            return (TelteamsModule.Builder) super.setConfig(config);
        }

        @Override
        public TelteamsModule.Builder setConfig(
                final TelteamsModuleConfig config) {

            return (TelteamsModule.Builder) super.setConfig(config);
        }

        @Override
        public TelteamsModule.Builder setInfo(
                final PbOptional<TelteamsModuleInfo> info) {

            return (TelteamsModule.Builder) super.setInfo(info);
        }

        @Override
        public TelteamsModule.Builder setInfo(
                final TelteamsModuleInfo info) {

            return (TelteamsModule.Builder) super.setInfo(info);
        }

        @Override
        public TelteamsModule.Builder delInfo() {

            return (TelteamsModule.Builder) super.delInfo();
        }


        @Override
        public TelteamsModule build() {
            return new TelteamsModule(this);
        }

    }

}

/*
 * Binds the generic Module base to the name sipua, its expected version, and the SipuaModuleConfig
 * and SipuaModuleInfo types. Writing the config and info parts is handed to those classes' own
 * store methods. The nested Builder supplies their restore methods to the base builder and narrows
 * each inherited setter so chained calls keep this builder type. Instances come only from
 * Builder.build, which passes the builder to the base constructor.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The SIPUA module.
 *
 * <p>Note: The expected version of the {@code sipua} module is {@code 23.0}.
 */
public final class SipuaModule extends Module<SipuaModuleConfig, SipuaModuleInfo> {

    /**
     * Returned by getName for every instance; the expected version beside it is returned by
     * getExpectedVersion.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("sipua");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(23, 0);

    /**
     * Created once from a new builder with no setters called.
     */
    private static final SipuaModule DEFAULT_INSTANCE = Builder.newInstance().build();


    public static SipuaModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipuaModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private SipuaModule(final Builder builder) {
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
     * Ignores includeDefaults and includePrivateData and returns the config's full store; a null
     * config fails the check before store is called.
     */
    @Override
    protected PbStore storeConfig(final SipuaModuleConfig config,
                                  final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Mirrors storeConfig for the info part; the two flags likewise leave the result unchanged.
     */
    @Override
    protected PbStore storeInfo(final SipuaModuleInfo info,
                                final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    /**
     * Builder for the SIPUA module.
     */
    public static final class Builder extends Module.Builder<SipuaModuleConfig, SipuaModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipuaModule source) {
            return new Builder(source);
        }

        /**
         * Unlike the config and info builders, which parse the store themselves, restoring here is
         * passed to the base builder's store constructor.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }


        private Builder() {
        }

        private Builder(final SipuaModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }


        /**
         * Supplies the config parser for this module type; SipuaModuleConfig.restore keeps every
         * entry of the store as unknown options, because its field enums have no constants.
         */
        @Override
        SipuaModuleConfig restoreConfig(final PbStore store) {
            return SipuaModuleConfig.restore(store);
        }

        @Override
        SipuaModuleInfo restoreInfo(final PbStore store) {
            return SipuaModuleInfo.restore(store);
        }


        /**
         * Narrows the inherited return type so chained setter calls stay typed as this builder;
         * Builder.class.cast throws ClassCastException if the base method returns an object of
         * another class.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return Builder.class.cast(super.setVersion(version));
        }

        @Override
        public Builder setConfig(final PbOptional<SipuaModuleConfig> config) {
            return Builder.class.cast(super.setConfig(config));
        }

        @Override
        public Builder setConfig(final SipuaModuleConfig config) {
            return Builder.class.cast(super.setConfig(config));
        }

        @Override
        public Builder setInfo(final PbOptional<SipuaModuleInfo> info) {
            return Builder.class.cast(super.setInfo(info));
        }

        @Override
        public Builder setInfo(final SipuaModuleInfo info) {
            return Builder.class.cast(super.setInfo(info));
        }

        @Override
        public Builder delInfo() {
            return Builder.class.cast(super.delInfo());
        }


        /**
         * Hands this builder to the private module constructor, which passes it straight to the
         * base class.
         */
        @Override
        public SipuaModule build() {
            return new SipuaModule(this);
        }
    }
}

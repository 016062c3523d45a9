/*
 * Binds the generic Module base to the name smtp, its expected version, and the SmtpModuleConfig
 * and SmtpModuleInfo types. The config and info parts are written by calling their own store
 * methods. The nested Builder supplies those classes' restore methods and narrows every inherited
 * setter so chained calls keep this builder type. Modules are created only by Builder.build, which
 * passes the builder to the base constructor.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * The SMTP module.
 *
 * <p>Note: The expected version of the {@code smtp} module is {@code 1.0}.
 */
public final class SmtpModule extends Module<SmtpModuleConfig, SmtpModuleInfo> {

    /**
     * Returned by getName on every instance, while EXPECTED_VERSION is what getExpectedVersion
     * reports.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("smtp");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Made once from a new builder with nothing set.
     */
    private static final SmtpModule DEFAULT_INSTANCE = Builder.newInstance().build();


    public static SmtpModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SmtpModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private SmtpModule(final Builder builder) {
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
     * Neither includeDefaults nor includePrivateData affects the output; the config's own store is
     * returned, and a null config fails the check first.
     */
    @Override
    protected PbStore storeConfig(final SmtpModuleConfig config,
                                  final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Same approach for the info part, so both flags are ignored here too.
     */
    @Override
    protected PbStore storeInfo(final SmtpModuleInfo info,
                                final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    /**
     * Builder for the SMTP module.
     */
    public static final class Builder extends Module.Builder<SmtpModuleConfig, SmtpModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SmtpModule source) {
            return new Builder(source);
        }

        /**
         * Restoring is passed to the base builder's store constructor instead of being parsed in
         * this class.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }


        private Builder() {
        }

        private Builder(final SmtpModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }


        /**
         * Gives the base builder its config parser; SmtpModuleConfig.restore keeps every entry as
         * unknown options, because its field enums have no constants.
         */
        @Override
        SmtpModuleConfig restoreConfig(final PbStore store) {
            return SmtpModuleConfig.restore(store);
        }

        @Override
        SmtpModuleInfo restoreInfo(final PbStore store) {
            return SmtpModuleInfo.restore(store);
        }


        /**
         * Narrows the base return type so chained setter calls stay typed as this builder;
         * Builder.class.cast throws ClassCastException if the base method returns an object of
         * another class.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return Builder.class.cast(super.setVersion(version));
        }

        @Override
        public Builder setConfig(final PbOptional<SmtpModuleConfig> config) {
            return Builder.class.cast(super.setConfig(config));
        }

        @Override
        public Builder setConfig(final SmtpModuleConfig config) {
            return Builder.class.cast(super.setConfig(config));
        }

        @Override
        public Builder setInfo(final PbOptional<SmtpModuleInfo> info) {
            return Builder.class.cast(super.setInfo(info));
        }

        @Override
        public Builder setInfo(final SmtpModuleInfo info) {
            return Builder.class.cast(super.setInfo(info));
        }

        @Override
        public Builder delInfo() {
            return Builder.class.cast(super.delInfo());
        }


        /**
         * Hands this builder to the private module constructor, which passes it to the base class.
         */
        @Override
        public SmtpModule build() {
            return new SmtpModule(this);
        }
    }
}

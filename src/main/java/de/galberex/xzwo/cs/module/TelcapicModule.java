/*
 * Binds the module name "telcapic" and expected version 1.0 to the generic Module base, typed with
 * TelcapicModuleConfig and TelcapicModuleInfo. Instances are made only through the nested Builder,
 * which starts empty, copies an existing module, or restores one from a PbStore through the base
 * builder's store constructor. The builder overrides restoreConfig and restoreInfo to parse
 * sub-stores with the config and info restore methods. storeConfig and storeInfo write the parts
 * back out by delegating to their store() methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelcapicModule extends Module<TelcapicModuleConfig, TelcapicModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("telcapic") ;
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Built once at class initialisation from an empty builder, so it carries whatever defaults
     * the base builder sets.
     */
    private static final TelcapicModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelcapicModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelcapicModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private TelcapicModule(final Builder builder) {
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

    @Override
    protected PbStore storeConfig(final TelcapicModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelcapicModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<TelcapicModuleConfig, TelcapicModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelcapicModule source) {
            return new Builder(source);
        }

        /**
         * Goes through the private store constructor, which passes the store straight to the base
         * builder's constructor.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final TelcapicModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Parses a config sub-store with TelcapicModuleConfig.restore, so every entry in it ends
         * up among the config's unknown options.
         */
        @Override
        TelcapicModuleConfig restoreConfig(final PbStore store) {
            return TelcapicModuleConfig.restore(store);
        }

        @Override
        TelcapicModuleInfo restoreInfo(final PbStore store) {
            return TelcapicModuleInfo.restore(store);
        }

        /**
         * Narrows the return type so chained calls keep this Builder and end in a build() that
         * returns TelcapicModule; the cast holds only as long as the base setter returns this same
         * builder.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<TelcapicModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final TelcapicModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<TelcapicModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final TelcapicModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelcapicModule build() {
            return new TelcapicModule(this);
        }
    }
}

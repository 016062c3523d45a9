/*
 * Defines the module type named "usrtel" with expected version 0.0, and ties the generic Module
 * base to UsrtelModuleConfig and UsrtelModuleInfo. Instances come only from the nested Builder.
 * restore parses a PbStore through Builder.restore, newBuilder starts from a copy of an existing
 * module, and build passes the builder to the private constructor. The two store hooks write
 * config and info back to PbStore form through their own store methods. The builder's
 * restoreConfig and restoreInfo read them back with the matching restore methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtelModule extends Module<UsrtelModuleConfig, UsrtelModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("usrtel");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Static fields initialise in textual order, so NAME and EXPECTED_VERSION are already set when
     * this default is built. It comes from a fresh builder with nothing set.
     */
    private static final UsrtelModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrtelModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(). To change fields before building again, call
     * newBuilder on the result.
     */
    public static UsrtelModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UsrtelModule(final Builder builder) {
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
        // The returned builder starts from this module's state, so building it unchanged gives an
        // equivalent module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final UsrtelModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        // The result is always config.store(), whatever includeDefaults and includePrivateData
        // are, so its unknown options are written out in full.
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final UsrtelModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        // Like storeConfig, this ignores both flags and writes the whole info store.
        return info.store();
    }

    public static final class Builder extends Module.Builder<UsrtelModuleConfig, UsrtelModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrtelModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final UsrtelModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        UsrtelModuleConfig restoreConfig(PbStore store) {
            // Parses a config sub-store through UsrtelModuleConfig.restore. Together with
            // restoreInfo, this is the type-specific part of building a module from a PbStore.
            return UsrtelModuleConfig.restore(store);
        }

        @Override
        UsrtelModuleInfo restoreInfo(PbStore store) {
            return UsrtelModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // Each setter re-declares the superclass method with this Builder as its return type,
            // so chained calls keep the UsrtelModule.Builder type. The cast succeeds only if the
            // superclass call returns a UsrtelModule.Builder, such as this same builder.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrtelModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrtelModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrtelModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrtelModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UsrtelModule build() {
            return new UsrtelModule(this);
        }

    }

}

/*
 * Defines the module type named "usrtelsipreg" with expected version 0.0, and binds the generic
 * Module base to UsrtelsipregModuleConfig and UsrtelsipregModuleInfo. The nested Builder is the
 * only way to create instances. restore parses a PbStore through Builder.restore, newBuilder
 * copies an existing module, and build passes the builder to the private constructor. storeConfig
 * and storeInfo write their parts through the parts' own store methods. The builder's
 * restoreConfig and restoreInfo parse them back with the matching restore methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrtelsipregModule extends Module<UsrtelsipregModuleConfig, UsrtelsipregModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("usrtelsipreg");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Static initialisers run top to bottom, so NAME and EXPECTED_VERSION exist before this
     * default instance is built from an empty builder.
     */
    private static final UsrtelsipregModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrtelsipregModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(). Call newBuilder on the result to change fields
     * and rebuild.
     */
    public static UsrtelsipregModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UsrtelsipregModule(final Builder builder) {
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
        // Starts the builder from this module's current state, so building it unchanged gives an
        // equal module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final UsrtelsipregModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        // includeDefaults and includePrivateData have no effect here; the output is always the
        // full config.store().
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final UsrtelsipregModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        // The same applies to info: both flags are ignored and info.store() is returned.
        return info.store();
    }

    public static final class Builder extends Module.Builder<UsrtelsipregModuleConfig, UsrtelsipregModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrtelsipregModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final UsrtelsipregModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        UsrtelsipregModuleConfig restoreConfig(PbStore store) {
            // Parses a config sub-store via UsrtelsipregModuleConfig.restore. With restoreInfo,
            // this is the type-specific part of restoring a module from a PbStore.
            return UsrtelsipregModuleConfig.restore(store);
        }

        @Override
        UsrtelsipregModuleInfo restoreInfo(PbStore store) {
            return UsrtelsipregModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // These overrides narrow the return type to this Builder so chained calls keep the
            // subclass type. Each cast succeeds only if the superclass call returns a
            // UsrtelsipregModule.Builder, such as this same builder.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrtelsipregModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrtelsipregModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrtelsipregModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrtelsipregModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UsrtelsipregModule build() {
            return new UsrtelsipregModule(this);
        }

    }

}

/*
 * Binds the generic Module base to the usrldap config and info types, and supplies the module
 * name, the expected version and the conversions between those types and PbStore. Instances come
 * only from the nested Builder: a fresh one, a copy taken through newBuilder, or one restored from
 * a store. When restoring, the Builder's restoreConfig and restoreInfo hooks turn store contents
 * into typed objects. storeConfig and storeInfo turn those objects back into stores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UsrldapModule extends Module<UsrldapModuleConfig, UsrldapModuleInfo> {

    public final static PbModuleName NAME = PbModuleName.newInstance("usrldap");

    public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Static fields initialise in textual order, so NAME and EXPECTED_VERSION are already set when
     * this default instance is built.
     */
    private final static UsrldapModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static UsrldapModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrldapModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private UsrldapModule(final Builder builder) {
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
    protected PbStore storeConfig(final UsrldapModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final UsrldapModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public final static class Builder extends Module.Builder<UsrldapModuleConfig, UsrldapModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrldapModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final UsrldapModule source) {
            super(source);
        }

        private Builder(final PbStore source) {
            super(source);
        }

        @Override
        UsrldapModuleConfig restoreConfig(final PbStore source) {
            return UsrldapModuleConfig.restore(source);
        }

        @Override
        UsrldapModuleInfo restoreInfo(final PbStore source) {
            return UsrldapModuleInfo.restore(source);
        }


        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<UsrldapModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(UsrldapModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<UsrldapModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(UsrldapModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UsrldapModule build() {
            return new UsrldapModule(this);
        }
    }
}

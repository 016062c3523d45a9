/*
 * Models the module named "teamssn" as a value made by its nested Builder, with a
 * TeamssnModuleConfig part and a TeamssnModuleInfo part. restore passes a PbStore to the Builder's
 * store constructor. There the restoreConfig and restoreInfo overrides let Module.Builder rebuild
 * the typed parts, each through its own restore. newBuilder copies an existing module into a
 * Builder for changes. storeConfig and storeInfo turn the parts back into stores through each
 * part's store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TeamssnModule extends Module<TeamssnModuleConfig, TeamssnModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("teamssn");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    public static TeamssnModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TeamssnModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Created once at class initialisation from an empty builder. getDefaultInstance returns this
     * one shared module every time.
     */
    private static final TeamssnModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static final class Builder extends Module.Builder<TeamssnModuleConfig, TeamssnModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TeamssnModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(TeamssnModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        /**
         * These two hooks let the base builder turn nested stores into typed parts. Each one
         * delegates to the part class's static restore, which rejects a null store.
         */
        @Override
        TeamssnModuleConfig restoreConfig(PbStore store) {
            return TeamssnModuleConfig.restore(store);
        }

        @Override
        TeamssnModuleInfo restoreInfo(PbStore store) {
            return TeamssnModuleInfo.restore(store);
        }

        /**
         * Only the return type changes, to this Builder, so chained calls keep the teamssn type
         * through to build. The cast applies to whatever the base setter returns.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<TeamssnModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(TeamssnModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<TeamssnModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(TeamssnModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TeamssnModule build() {
            return new TeamssnModule(this);
        }
    }

    private TeamssnModule(Builder builder) {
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
     * includeDefaults and includePrivateData have no effect on the output, because
     * TeamssnModuleConfig.store takes no options. A null config is rejected by the argument check.
     */
    @Override
    protected PbStore storeConfig(TeamssnModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(TeamssnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
}

/*
 * Defines a demo module that plugs AnDemoModuleConfig and AnDemoModuleInfo into the generic Module
 * base and supplies its fixed name "an_demo" and an expected version built from 0 and 0. The
 * nested Builder extends the base builder, and its restore path hands the whole store to the base
 * constructor. Its restoreConfig and restoreInfo overrides turn nested stores into this module's
 * config and info types, and storeConfig and storeInfo turn them back into stores through their
 * own store() methods.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/** General demo module. */
public final class AnDemoModule extends Module<AnDemoModuleConfig, AnDemoModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("an_demo");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    /**
     * Built from a builder that has had nothing set, so it carries whatever defaults the base
     * builder starts with.
     */
    private static final AnDemoModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static AnDemoModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnDemoModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private AnDemoModule(final Builder builder) {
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
    protected PbStore storeConfig(final AnDemoModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final AnDemoModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<AnDemoModuleConfig, AnDemoModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnDemoModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final AnDemoModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        AnDemoModuleConfig restoreConfig(final PbStore store) {
            return AnDemoModuleConfig.restore(store);
        }

        @Override
        AnDemoModuleInfo restoreInfo(final PbStore store) {
            return AnDemoModuleInfo.restore(store);
        }

        /**
         * These setter overrides only narrow the return type to this Builder through a cast, so a
         * chain of setters stays typed as AnDemoModule.Builder and ends in a build() that returns
         * AnDemoModule.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<AnDemoModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final AnDemoModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<AnDemoModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final AnDemoModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public AnDemoModule build() {
            return new AnDemoModule(this);
        }
    }
}

/*
 * Holds the module named "sipreg", which the code expects at version 3.0, with SipregModuleConfig
 * and SipregModuleInfo as its config and info types. Instances are immutable and come only from
 * the nested Builder, which can start empty, copy an existing module, or restore from a PbStore.
 * Storing calls the store method of each part. Unlike the siplb module, this class does not
 * override getCsStatusItemNameAndTypes.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipregModule
    extends Module<SipregModuleConfig, SipregModuleInfo> {
    public static final PbModuleName NAME =
        PbModuleName.newInstance("sipreg");

    public static final PbModuleVersion EXPECTED_VERSION =
        PbModuleVersion.newInstance(3, 0);

    /**
     * Built once when the class loads, from an empty builder, and shared by every
     * getDefaultInstance call.
     */
    private static final SipregModule DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static SipregModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each call builds a new module through Builder.restore.
     */
    public static SipregModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so only the Builder can create instances.
     */
    private SipregModule(final Builder builder) {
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

    /**
     * Copies this module's state into a new builder; building from it yields a separate module.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Calls the config's own store method; the includeDefaults and includePrivateData flags are
     * accepted but not passed on. A null config is rejected by checkNotNull.
     */
    @Override
    protected PbStore storeConfig(
        final SipregModuleConfig config,
        final boolean includeDefaults,
        final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(
        final SipregModuleInfo info,
        final boolean includeDefaults,
        final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Binds the base builder to the sipreg config and info types. The setter overrides only narrow
     * the return type for chaining, and each cast throws ClassCastException if the base returns a
     * builder of another type.
     */
    public static final class Builder
        extends Module.Builder<SipregModuleConfig, SipregModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipregModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final SipregModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Package-access hook that turns a stored config section into a config by calling
         * SipregModuleConfig.restore.
         */
        @Override
        SipregModuleConfig restoreConfig(final PbStore store) {
            return SipregModuleConfig.restore(store);
        }

        /**
         * Does the same for the info section, through SipregModuleInfo.restore.
         */
        @Override
        SipregModuleInfo restoreInfo(final PbStore store) {
            return SipregModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(
            final PbOptional<SipregModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SipregModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SipregModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SipregModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Every call creates a new module from the builder's current state.
         */
        @Override
        public SipregModule build() {
            return new SipregModule(this);
        }
    }
}

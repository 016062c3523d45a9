package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * ExpectedVersion(): 4.0
 *
 * @see RtpModuleConfig
 * @see RtpModuleInfo
 */
public final class RtpModule extends Module<RtpModuleConfig,RtpModuleInfo> {
    /**
     * Module name returned by getName(); the same value is shared by every instance of this module
     * type.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("rtp");

    /**
     * Version this code expects, 4.0 here; getExpectedVersion() returns it unchanged.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(4, 0);

    /**
     * Returns the default instance of this message.
     *
     * @return the default instance
     */
    public static RtpModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built from an empty builder, so the version, config and info are whatever Module.Builder
     * leaves by default; it is created once when the class loads.
     */
    private static final RtpModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Restores a message from the store.
     * The values of this message will be set to the values that can be found in the store.
     *
     * @param store the store to restore the values from (not {@code null})
     * @return a new message with the values restored from the store
     */
    public static RtpModule restore(final PbStore store) {
        // The store is handed to the Module.Builder constructor, which calls back into
        // restoreConfig and restoreInfo below to decode the nested parts.
        return Builder.restore(store).build();
    }

    /**
     * Initializes a message.
     *
     * @param builder the builder to build from (not {@code null})
     */
    private RtpModule(final RtpModule.Builder builder) {
        // All state lives in the Module base; this class only adds the name, the expected version
        // and the config and info types.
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
     * Returns a builder initialized with the attributes of this message.
     *
     * @return the new builder
     */
    @Override
    public RtpModule.Builder newBuilder() {
        // The builder starts from this instance's values, so changes made through it never touch
        // this message.
        return RtpModule.Builder.copyOf(this);
    }

    /**
     * includeDefaults and includePrivateData are ignored: the config holds only unknown options,
     * and these are written back exactly as they were read.
     */
    @Override
    protected PbStore storeConfig(final RtpModuleConfig config,
                                  final boolean includeDefaults,
                                  final boolean includePrivateData) {
        // A null config fails here instead of throwing a NullPointerException from the call below.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Both flags are ignored for the same reason as in storeConfig.
     */
    @Override
    protected PbStore storeInfo(final RtpModuleInfo info,
                                final boolean includeDefaults,
                                final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builds instances of message.
     */
    public static final class Builder extends Module.Builder<RtpModuleConfig,RtpModuleInfo> {
        /**
         * Returns a new empty builder.
         *
         * @return the new builder
         */
        public static RtpModule.Builder newInstance() {
            return new RtpModule.Builder();
        }

        /**
         * Returns a new builder initialized with the attributes of the specified source.
         *
         * @param source the source to copy the attributes from (not {@code null})
         * @return the new builder
         */
        public static RtpModule.Builder copyOf(final RtpModule source) {
            return new RtpModule.Builder(source);
        }

        /**
         * Returns a new builder whose attributes are restored from the specified store.
         *
         * @param store the store to restore the attributes from (not {@code null})
         * @return the new builder
         */
        public static RtpModule.Builder restore(final PbStore store) {
            return new RtpModule.Builder(store);
        }

        /**
         * Initializes an empty builder instance.
         */
        private Builder() {
            // NOP
        }

        /**
         * Initializes a builder instance with the attributes of the specified source.
         *
         * @param source the source to copy the attributes from (not {@code null})
         */
        private Builder(final RtpModule source) {
            super(source);
        }

        /**
         * Initializes a builder instance, whose attributes are restored from the target store.
         *
         * @param store the store to restore the attributes from (not {@code null})
         */
        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Called by the base builder while restoring, so the nested config store is decoded as
         * this module's own config type.
         */
        @Override
        RtpModuleConfig restoreConfig(final PbStore store) {
            return RtpModuleConfig.restore(store);
        }

        @Override
        RtpModuleInfo restoreInfo(final PbStore store) {
            return RtpModuleInfo.restore(store);
        }

        @Override
        public RtpModule.Builder setVersion(final PbModuleVersion version) {
            // The cast is valid because every builder the base returns here is this instance,
            // which lets chained calls keep the RtpModule.Builder type.
            return (RtpModule.Builder) super.setVersion(version);
        }

        @Override
        public RtpModule.Builder setConfig(final PbOptional<RtpModuleConfig> config) {
            return (RtpModule.Builder) super.setConfig(config);
        }

        @Override
        public RtpModule.Builder setConfig(final RtpModuleConfig config) {
            return (RtpModule.Builder) super.setConfig(config);
        }

        @Override
        public RtpModule.Builder setInfo(final PbOptional<RtpModuleInfo> info) {
            return (RtpModule.Builder) super.setInfo(info);
        }

        @Override
        public RtpModule.Builder setInfo(final RtpModuleInfo info) {
            return (RtpModule.Builder) super.setInfo(info);
        }

        @Override
        public RtpModule.Builder delInfo() {
            // Overridden only to narrow the return type for chained calls; the removal itself
            // happens in the base builder.
            return (RtpModule.Builder) super.delInfo();
        }

        @Override
        public RtpModule build() {
            // Each call returns a new instance built from the builder's current state; the builder
            // stays usable afterwards.
            return new RtpModule(this);
        }
    }
}

/*
 * Describes the sipst module as a Module typed by SipstModuleConfig and SipstModuleInfo,
 * identified by NAME with the version held in EXPECTED_VERSION. Its Builder extends
 * Module.Builder, and its restoreConfig and restoreInfo overrides rebuild each part from a PbStore
 * via that part's restore. storeConfig and storeInfo turn each part back into a store with its
 * store method. The covariant setters only re-type the base results, and build creates a new
 * module from the builder.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipstModule extends Module<SipstModuleConfig, SipstModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("sipst");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

    /**
     * Placed after NAME and EXPECTED_VERSION, so those constants are set before this instance is
     * built during class initialization.
     */
    private static final SipstModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipstModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipstModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The subclass declares no fields of its own; all builder state is kept by Module.
     */
    private SipstModule(final Builder builder) {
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
     * Neither includeDefaults nor includePrivateData is used; the output is exactly what
     * config.store() returns.
     */
    @Override
    protected PbStore storeConfig(final SipstModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Both flags are likewise ignored, and info.store() is returned.
     */
    @Override
    protected PbStore storeInfo(final SipstModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<SipstModuleConfig, SipstModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipstModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final SipstModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Overrides of the base builder that map a PbStore to this module's config and info types
         * through their static restore methods.
         */
        @Override
        SipstModuleConfig restoreConfig(final PbStore store) {
            return SipstModuleConfig.restore(store);
        }

        @Override
        SipstModuleInfo restoreInfo(final PbStore store) {
            return SipstModuleInfo.restore(store);
        }

        /**
         * Narrows the return type to this Builder for chaining; the cast succeeds only if the base
         * method returns an instance of this Builder, such as the receiver.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<SipstModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SipstModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SipstModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SipstModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SipstModule build() {
            return new SipstModule(this);
        }

    }

}

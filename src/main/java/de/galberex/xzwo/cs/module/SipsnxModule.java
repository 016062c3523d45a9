/*
 * Describes the sipsnx module as a Module typed by SipsnxModuleConfig and SipsnxModuleInfo,
 * identified by NAME and EXPECTED_VERSION. Its Builder extends Module.Builder and overrides
 * restoreConfig and restoreInfo to rebuild each part from a PbStore through that part's own
 * restore. storeConfig and storeInfo turn each part back into a store through its store method.
 * The typed setters only narrow the return type of the base setters, and build wraps the builder's
 * state in a new module.
 */
package de.galberex.xzwo.cs.module;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipsnxModule extends Module<SipsnxModuleConfig, SipsnxModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("sipsnx");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Declared after NAME and EXPECTED_VERSION, so both are already assigned when this instance is
     * built during class initialization.
     */
    private static final SipsnxModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipsnxModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipsnxModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The subclass declares no fields, so all state set by the builder lives in Module.
     */
    private SipsnxModule(final Builder builder) {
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
     * The includeDefaults and includePrivateData flags are not read; the config's own store method
     * alone decides the output.
     */
    @Override
    protected PbStore storeConfig(final SipsnxModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(config, "config");

        return config.store();
    }

    /**
     * As with storeConfig, both flags are ignored and info.store() is returned.
     */
    @Override
    protected PbStore storeInfo(final SipsnxModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<SipsnxModuleConfig, SipsnxModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SipsnxModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final SipsnxModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Overrides that turn a PbStore into this module's config and info types, each delegating
         * to that type's static restore.
         */
        @Override
        SipsnxModuleConfig restoreConfig(final PbStore store) {
            return SipsnxModuleConfig.restore(store);
        }

        @Override
        SipsnxModuleInfo restoreInfo(final PbStore store) {
            return SipsnxModuleInfo.restore(store);
        }

        /**
         * Each override narrows the return type to this Builder; the cast succeeds only when the
         * base method returns an instance of this Builder, such as the receiver.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<SipsnxModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SipsnxModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SipsnxModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SipsnxModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SipsnxModule build() {
            return new SipsnxModule(this);
        }

    }

}

/*
 * Binds the generic Module base to the SipdiModuleConfig and SipdiModuleInfo payload types under
 * the module name "sipdi" and the expected version 4.0. Instances come only from the nested
 * Builder, which starts blank, copies an existing module, or restores one from a PbStore. The
 * builder supplies restoreConfig and restoreInfo, which hand nested stores to the payload classes'
 * own restore methods. On the way out, storeConfig and storeInfo turn each payload back into a
 * store through its store() call.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipdiModule extends Module<SipdiModuleConfig, SipdiModuleInfo> {
    public static final PbModuleName           NAME             = PbModuleName.newInstance("sipdi");
    public static final PbModuleVersion        EXPECTED_VERSION = PbModuleVersion.newInstance(4, 0);
    /**
     * Declared after NAME and EXPECTED_VERSION, so both are already set when this shared blank
     * module is built during class initialisation; getDefaultInstance returns this one object
     * every time.
     */
    private static final SipdiModule           DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipdiModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipdiModule restore(PbStore store) {
        // Goes through Builder.restore, so a restored module reaches the private constructor by
        // the same path as a freshly built one.
        return Builder.restore(store).build();
    }

    private SipdiModule(Builder builder) {
        super(builder);
    }

    public final PbModuleName getName() {
        return NAME;
    }

    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Both flags are ignored because the config's store() takes no options, so every flag
     * combination gives the same output; a null config fails the argument check.
     */
    @Override
    protected PbStore storeConfig(final SipdiModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with the config, the flags have no effect here and a null info is rejected before store()
     * is called.
     */
    @Override
    protected PbStore storeInfo(final SipdiModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Each setter below calls the base setter and casts the result back to this Builder, so
     * chained calls keep this class's return type; the cast holds when the base setter returns
     * this same builder.
     */
    public static final class Builder extends Module.Builder<SipdiModuleConfig, SipdiModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipdiModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            // default
        }

        private Builder(final SipdiModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Maps a nested store to the config payload through SipdiModuleConfig.restore, where every
         * entry ends up among the unknown options.
         */
        SipdiModuleConfig restoreConfig(final PbStore store) {
            return SipdiModuleConfig.restore(store);
        }

        SipdiModuleInfo restoreInfo(final PbStore store) {
            return SipdiModuleInfo.restore(store);
        }

        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        public Builder setConfig(final PbOptional<SipdiModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        public Builder setConfig(final SipdiModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        public Builder setInfo(final PbOptional<SipdiModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        public Builder setInfo(final SipdiModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * This is the only route to the private constructor, which passes the builder on to the
         * base class.
         */
        public SipdiModule build() {
            return new SipdiModule(this);
        }
    }
}

/*
 * Binds the generic Module base to the SipgeoModuleConfig and SipgeoModuleInfo payload types under
 * the module name "sipgeo" and the expected version 0.0. Instances come only from the nested
 * Builder, which starts blank, copies an existing module, or restores one from a PbStore. The
 * builder provides restoreConfig and restoreInfo, which hand nested stores to the payload classes'
 * own restore methods. When written out, storeConfig and storeInfo turn each payload back into a
 * store through its store() call.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipgeoModule extends Module<SipgeoModuleConfig, SipgeoModuleInfo> {
    public static final PbModuleName           NAME             = PbModuleName.newInstance("sipgeo");
    public static final PbModuleVersion        EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);
    /**
     * Declared after NAME and EXPECTED_VERSION, so both are set before this shared blank module is
     * built during class initialisation; getDefaultInstance always returns this object.
     */
    private static final SipgeoModule          DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipgeoModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SipgeoModule restore(PbStore store) {
        // Goes through Builder.restore, so restored modules reach the private constructor by the
        // same path as freshly built ones.
        return Builder.restore(store).build();
    }

    private SipgeoModule(Builder builder) {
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
     * Neither flag changes the output, since the config's store() takes no options; a null config
     * fails the argument check first.
     */
    @Override
    protected PbStore storeConfig(final SipgeoModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with the config, both flags are ignored here and a null info is rejected before store()
     * is called.
     */
    @Override
    protected PbStore storeInfo(final SipgeoModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Each setter below calls the base setter and casts the result back to this Builder, so a
     * chain of calls keeps this class's type; the cast holds when the base setter returns this
     * same builder.
     */
    public static final class Builder extends Module.Builder<SipgeoModuleConfig, SipgeoModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipgeoModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            // default
        }

        private Builder(final SipgeoModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Maps a nested store to the config payload through SipgeoModuleConfig.restore, where
         * every entry becomes an unknown option.
         */
        SipgeoModuleConfig restoreConfig(final PbStore store) {
            return SipgeoModuleConfig.restore(store);
        }

        SipgeoModuleInfo restoreInfo(final PbStore store) {
            return SipgeoModuleInfo.restore(store);
        }

        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        public Builder setConfig(final PbOptional<SipgeoModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        public Builder setConfig(final SipgeoModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        public Builder setInfo(final PbOptional<SipgeoModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        public Builder setInfo(final SipgeoModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * This is the only route to the private constructor, which forwards the builder to the
         * base class.
         */
        public SipgeoModule build() {
            return new SipgeoModule(this);
        }
    }
}

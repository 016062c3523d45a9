/*
 * Concrete Module registered under the name "sipta" that pairs SiptaModuleConfig with
 * SiptaModuleInfo. Its Builder extends Module.Builder and supplies restoreConfig and restoreInfo,
 * which turn stores into those two types. It overrides each setter only to return the narrower
 * Builder type. storeConfig and storeInfo work the other way and return each part's own store().
 * Instances are created only by Builder.build.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SiptaModule extends Module<SiptaModuleConfig, SiptaModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("sipta");

    /**
     * Value returned by getExpectedVersion; getName returns NAME the same way.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Created at class load from an empty Builder, so its fields are whatever Module.Builder
     * starts with.
     */
    private static final SiptaModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SiptaModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static SiptaModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder extends Module.Builder<SiptaModuleConfig, SiptaModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiptaModule source) {
            return new Builder(source);
        }

        /**
         * Unlike the value types' restore, this does not parse the store here; it hands the whole
         * store to the Module.Builder constructor.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {

        }

        private Builder(final SiptaModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        SiptaModuleConfig restoreConfig(PbStore store) {
            return SiptaModuleConfig.restore(store);
        }

        @Override
        SiptaModuleInfo restoreInfo(PbStore store) {
            return SiptaModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<SiptaModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SiptaModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SiptaModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SiptaModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SiptaModule build() {
            return new SiptaModule(this);
        }

    }

    private SiptaModule(final Builder builder) {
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
     * includeDefaults and includePrivateData do not change the result: the config's own store() is
     * returned as it is. A null config fails in checkNotNull.
     */
    @Override
    protected PbStore storeConfig(final SiptaModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Works like storeConfig: both flags are ignored, and info.store() is returned after a null
     * check.
     */
    @Override
    protected PbStore storeInfo(final SiptaModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

}

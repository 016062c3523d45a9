/*
 * Specialises the generic Module to DspModuleConfig and DspModuleInfo under the name dsp with
 * expected version (0, 0). Its Builder supplies restoreConfig and restoreInfo, which read stores
 * into the config and info types through their restore methods, while storeConfig and storeInfo
 * write them back through their store methods. The setter overrides exist only to narrow the
 * return type so chained calls keep the DspModule.Builder type.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class DspModule extends Module<DspModuleConfig, DspModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("dsp");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * DspModule.Builder adds no fields, so this instance carries only the superclass builder's
     * defaults.
     */
    private static final DspModule DEFAULT_INSTANCE = DspModule.Builder.newInstance().build();

    public static DspModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DspModule restore(final PbStore store) {
        return DspModule.Builder.restore(store).build();
    }

    private DspModule(final DspModule.Builder builder) {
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
    public DspModule.Builder newBuilder() {
        return DspModule.Builder.copyOf(this);
    }

    /**
     * includeDefaults and includePrivateData are ignored because the config's store method takes
     * no options; every flag combination yields the same store.
     */
    @Override
    protected PbStore storeConfig(final DspModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final DspModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<DspModuleConfig, DspModuleInfo> {

        public static DspModule.Builder newInstance() {
            return new DspModule.Builder();
        }

        public static DspModule.Builder copyOf(final DspModule source) {
            return new DspModule.Builder(source);
        }

        public static DspModule.Builder restore(final PbStore store) {
            return new DspModule.Builder(store);
        }

        private Builder() {
            // nothing
        }

        private Builder(final DspModule source) {
            super(source);
        }

        /**
         * Used by restore; the work of reading the store happens in the superclass constructor.
         */
        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Package-private hook; DspModuleConfig models no fields, so the whole store given here
         * becomes its unknown options.
         */
        @Override
        DspModuleConfig restoreConfig(final PbStore store) {
            return DspModuleConfig.restore(store);
        }

        @Override
        DspModuleInfo restoreInfo(final PbStore store) {
            return DspModuleInfo.restore(store);
        }

        /**
         * The cast succeeds only while the superclass setter returns this builder; it keeps
         * chained calls on DspModule.Builder.
         */
        @Override
        public DspModule.Builder setVersion(final PbModuleVersion version) {
            return (DspModule.Builder) super.setVersion(version);
        }

        @Override
        public DspModule.Builder setConfig(final PbOptional<DspModuleConfig> config) {
            return (DspModule.Builder) super.setConfig(config);
        }

        @Override
        public DspModule.Builder setConfig(final DspModuleConfig config) {
            return (DspModule.Builder) super.setConfig(config);
        }

        @Override
        public DspModule.Builder setInfo(final PbOptional<DspModuleInfo> info) {
            return (DspModule.Builder) super.setInfo(info);
        }

        @Override
        public DspModule.Builder setInfo(final DspModuleInfo info) {
            return (DspModule.Builder) super.setInfo(info);
        }

        @Override
        public DspModule.Builder delInfo() {
            return (DspModule.Builder) super.delInfo();
        }

        /**
         * Each call creates a new module from the builder's current state.
         */
        @Override
        public DspModule build() {
            return new DspModule(this);
        }
    }
}

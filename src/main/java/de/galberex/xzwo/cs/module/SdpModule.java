/*
 * Defines the module whose name is "sdp" and whose expected version is 0.0, pairing
 * SdpModuleConfig and SdpModuleInfo as its config and info types. The nested Builder is the only
 * way to make one: it can start empty, copy an existing module, or restore from a PbStore. When
 * restoring, the Builder's restoreConfig and restoreInfo overrides turn a store into the matching
 * part, and storeConfig and storeInfo go the other way by returning each part's store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Module: sdp
 */
public final class SdpModule extends Module<SdpModuleConfig, SdpModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("sdp");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Created once from an empty Builder during class initialisation; getDefaultInstance always
     * returns this same object.
     */
    private static final SdpModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SdpModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); the store is handed to the inherited Module.Builder
     * constructor through the private Builder(PbStore).
     */
    public static SdpModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private SdpModule(SdpModule.Builder builder) {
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
    public SdpModule.Builder newBuilder() {
        // Returns a Builder seeded from this module through copyOf, whose build() produces a
        // separate SdpModule.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(SdpModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // The includeDefaults and includePrivateData flags are not used; the result is always the
        // config's own store().
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(SdpModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        // The flags are ignored here too, and the info's store() is returned.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * The setter overrides only cast the inherited result to SdpModule.Builder, so chained calls
     * keep the concrete type and build() returns an SdpModule.
     */
    public static final class Builder extends Module.Builder<SdpModuleConfig, SdpModuleInfo> {

        public static SdpModule.Builder newInstance() {
            return new SdpModule.Builder();
        }

        public static SdpModule.Builder copyOf(SdpModule source) {
            return new SdpModule.Builder(source);
        }

        public static SdpModule.Builder restore(PbStore store) {
            return new SdpModule.Builder(store);
        }

        private Builder() {
        }

        private Builder(SdpModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        SdpModuleConfig restoreConfig(PbStore store) {
            return SdpModuleConfig.restore(store);
        }

        @Override
        SdpModuleInfo restoreInfo(PbStore store) {
            return SdpModuleInfo.restore(store);
        }

        @Override
        public SdpModule.Builder setVersion(PbModuleVersion version) {
            return (SdpModule.Builder) super.setVersion(version);
        }

        @Override
        public SdpModule.Builder setConfig(PbOptional<SdpModuleConfig> config) {
            return (SdpModule.Builder) super.setConfig(config);
        }

        @Override
        public SdpModule.Builder setConfig(SdpModuleConfig config) {
            return (SdpModule.Builder) super.setConfig(config);
        }

        @Override
        public SdpModule.Builder setInfo(PbOptional<SdpModuleInfo> info) {
            return (SdpModule.Builder) super.setInfo(info);
        }

        @Override
        public SdpModule.Builder setInfo(SdpModuleInfo info) {
            return (SdpModule.Builder) super.setInfo(info);
        }

        @Override
        public SdpModule.Builder delInfo() {
            return (SdpModule.Builder) super.delInfo();
        }

        @Override
        public SdpModule build() {
            // Hands this Builder to the private constructor, which passes it on to Module's
            // constructor.
            return new SdpModule(this);
        }
    }

}

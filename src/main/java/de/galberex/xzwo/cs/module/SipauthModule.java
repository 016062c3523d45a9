/*
 * Describes the sipauth module, identified by NAME and expecting version 4.1, with
 * SipauthModuleConfig as its config type and SipauthModuleInfo as its info type. Instances are
 * made only through the nested Builder, which starts empty, copies an existing module or restores
 * one from a PbStore. Going out to a store, storeConfig and storeInfo call store() on the typed
 * values. Coming back in, restoreConfig and restoreInfo call the matching restore methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipauthModule extends Module<SipauthModuleConfig, SipauthModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("sipauth");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(4, 1);

    /**
     * Built once at class initialisation from an untouched builder, so every caller of
     * getDefaultInstance gets this same object.
     */
    private static final SipauthModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipauthModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Construct module data from a given `store`. */
    public static SipauthModule restore(PbStore store) {
        // Parses through Builder.restore and builds at once; call Builder.restore directly to
        // change fields before building.
        return Builder.restore(store).build();
    }

    private SipauthModule(Builder builder) {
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
        // Returns a new builder seeded from this module through copyOf; build() must be called on
        // it to get a changed module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(SipauthModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        // The result is whatever SipauthModuleConfig.store produces, which is its unknown options
        // merged into a new store.
        return config.store();
    }

    @Override
    protected PbStore storeInfo(SipauthModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        // Same as storeConfig, but for the info part, through SipauthModuleInfo.store.
        return info.store();
    }

    public final static class Builder extends Module.Builder<SipauthModuleConfig, SipauthModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipauthModule source) {
            return new Builder(source);
        }

        /** Construct a builder from a given `store`. */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(SipauthModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        SipauthModuleConfig restoreConfig(PbStore store) {
            // Turns a config store into the typed config through SipauthModuleConfig.restore,
            // which keeps all of its entries as unknown options.
            return SipauthModuleConfig.restore(store);
        }

        @Override
        SipauthModuleInfo restoreInfo(PbStore store) {
            // Counterpart of restoreConfig for the info part.
            return SipauthModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // Overridden only to narrow the return type, so that chained setter calls keep this
            // Builder type and can end in this build().
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<SipauthModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(SipauthModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<SipauthModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(SipauthModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SipauthModule build() {
            return new SipauthModule(this);
        }
    }
}

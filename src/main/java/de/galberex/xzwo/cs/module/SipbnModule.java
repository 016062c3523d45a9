/*
 * Describes the sipbn module, identified by NAME and expecting version 2.0, with SipbnModuleConfig
 * for config and SipbnModuleInfo for info. The nested Builder is the only way to create instances,
 * starting empty, from a copy of a module, or from a PbStore. To write a store, storeConfig and
 * storeInfo call store() on the typed values. To read one, restoreConfig and restoreInfo call the
 * matching restore methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipbnModule extends Module<SipbnModuleConfig, SipbnModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("sipbn");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(2, 0);

    /**
     * Created once at class initialisation from an empty builder, and shared by all callers of
     * getDefaultInstance.
     */
    private static final SipbnModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static SipbnModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Construct module data from a given `store`. */
    public static SipbnModule restore(PbStore store) {
        // Restores and builds in one step; use Builder.restore when fields must change before
        // building.
        return Builder.restore(store).build();
    }

    private SipbnModule(Builder builder) {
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
        // Gives a new builder seeded from this module through copyOf, and build() has to be called
        // on it to obtain a modified module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(SipbnModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        // Returns what SipbnModuleConfig.store produces, which is its unknown options merged into
        // a new store.
        return config.store();
    }

    @Override
    protected PbStore storeInfo(SipbnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        // Info counterpart of storeConfig, through SipbnModuleInfo.store.
        return info.store();
    }

    public final static class Builder extends Module.Builder<SipbnModuleConfig, SipbnModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(SipbnModule source) {
            return new Builder(source);
        }

        /** Construct a builder from a given `store`. */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(SipbnModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        SipbnModuleConfig restoreConfig(PbStore store) {
            // Converts a config store into the typed config with SipbnModuleConfig.restore, which
            // keeps every entry as an unknown option.
            return SipbnModuleConfig.restore(store);
        }

        @Override
        SipbnModuleInfo restoreInfo(PbStore store) {
            // Info counterpart of restoreConfig.
            return SipbnModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // Overridden just to narrow the return type, so that chained setters stay on this
            // Builder and can finish with this build().
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<SipbnModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(SipbnModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<SipbnModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(SipbnModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public SipbnModule build() {
            return new SipbnModule(this);
        }
    }
}

/*
 * Defines the module named "telsipreg", binding TelsipregModuleConfig and TelsipregModuleInfo to a
 * fixed name and expected version. All instances come from the nested Builder, which starts empty,
 * copies an existing module or reads a PbStore. Its restoreConfig and restoreInfo overrides
 * rebuild the typed parts with their restore methods. storeConfig and storeInfo write each part
 * back through its store() without reading the includeDefaults or includePrivateData flags. The
 * setter overrides only return this Builder type for chaining.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TelsipregModule extends Module<TelsipregModuleConfig, TelsipregModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("telsipreg");

    /**
     * The same for every instance, and returned by getExpectedVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(5, 0);

    // ==================

    private static final TelsipregModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static TelsipregModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(); go through the Builder instead when a field
     * must change before building.
     */
    public static TelsipregModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // ==================

    private TelsipregModule(final Builder builder) {
        super(builder);
    }

    // ==================

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    // ==================

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // ==================

    @Override
    protected PbStore storeConfig(final TelsipregModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        // A null config is refused through PbArguments before delegating, and the output is the
        // same whatever the two flags say.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final TelsipregModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    // ==================

    public static final class Builder extends Module.Builder<TelsipregModuleConfig, TelsipregModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelsipregModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        // ==================

        private Builder() {
            super();
        }

        private Builder(final TelsipregModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        // ==================

        @Override
        TelsipregModuleConfig restoreConfig(final PbStore store) {
            // Hook that maps a nested store to TelsipregModuleConfig by delegating to that class's
            // restore.
            return TelsipregModuleConfig.restore(store);
        }

        @Override
        TelsipregModuleInfo restoreInfo(final PbStore store) {
            return TelsipregModuleInfo.restore(store);
        }

        // ==================

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<TelsipregModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final TelsipregModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<TelsipregModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final TelsipregModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            // The cast narrows the base result to this Builder, so further calls in a chain stay
            // on the telsipreg type.
            return (Builder) super.delInfo();
        }

        // ==================

        @Override
        public TelsipregModule build() {
            // Each call produces a new module from the builder's current state.
            return new TelsipregModule(this);
        }
    }
}

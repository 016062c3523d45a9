/*
 * Describes the "crytool" module by specialising the generic Module and Module.Builder for
 * CrytoolModuleConfig and CrytoolModuleInfo. Restoring starts in Builder(PbStore), which passes
 * the store to the Module.Builder constructor. The restoreConfig and restoreInfo overrides provide
 * the typed conversions through each part's own restore method, and storeConfig and storeInfo go
 * the other way through each part's store(). The builder setters only narrow return types so that
 * chained calls stay on CrytoolModule.Builder, and build() hands the builder to Module's
 * constructor.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class CrytoolModule extends Module<CrytoolModuleConfig, CrytoolModuleInfo> {

    /**
     * Returned by getName for every instance, whatever the builder held.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("crytool");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * A module built from an unmodified builder, carrying whatever defaults Module.Builder starts
     * with.
     */
    private static final CrytoolModule DEFAULT_INSTANCE = CrytoolModule.Builder.newInstance().build();

    public static CrytoolModule getDefaultInstance() {
        return CrytoolModule.DEFAULT_INSTANCE;
    }

    public static CrytoolModule restore(final PbStore store) {
        return CrytoolModule.Builder.restore(store).build();
    }

    private CrytoolModule(final CrytoolModule.Builder builder) {
        // All state is taken over by Module's constructor from the builder; this class adds no
        // fields.
        super(builder);
    }

    @Override
    public final PbModuleName getName() {
        return CrytoolModule.NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return CrytoolModule.EXPECTED_VERSION;
    }

    @Override
    public CrytoolModule.Builder newBuilder() {
        return CrytoolModule.Builder.copyOf(this);
    }

    /**
     * Both flags are ignored because CrytoolModuleConfig holds only its unknownOptions store; a
     * null config fails before config.store() is called.
     */
    @Override
    protected PbStore storeConfig(final CrytoolModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Ignores includeDefaults and includePrivateData for the same reason as storeConfig. A null
     * info is rejected, and the result is just info.store().
     */
    @Override
    protected PbStore storeInfo(final CrytoolModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<CrytoolModuleConfig, CrytoolModuleInfo> {
        public static CrytoolModule.Builder newInstance() {
            return new CrytoolModule.Builder();
        }

        public static CrytoolModule.Builder copyOf(final CrytoolModule source) {
            return new CrytoolModule.Builder(source);
        }

        /**
         * Unlike the config and info classes, this method does no parsing itself; it is all left
         * to the Module.Builder(PbStore) constructor.
         */
        public static CrytoolModule.Builder restore(final PbStore store) {
            return new CrytoolModule.Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final CrytoolModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Hook that turns a PbStore into a typed config. Through CrytoolModuleConfig.restore,
         * every entry is kept as an unknown option.
         */
        @Override
        CrytoolModuleConfig restoreConfig(final PbStore store) {
            return CrytoolModuleConfig.restore(store);
        }

        @Override
        CrytoolModuleInfo restoreInfo(final PbStore store) {
            return CrytoolModuleInfo.restore(store);
        }

        @Override
        public CrytoolModule.Builder setVersion(final PbModuleVersion version) {
            return (CrytoolModule.Builder) super.setVersion(version);
        }

        @Override
        public CrytoolModule.Builder setConfig(final PbOptional<CrytoolModuleConfig> config) {
            return (CrytoolModule.Builder) super.setConfig(config);
        }

        @Override
        public CrytoolModule.Builder setConfig(final CrytoolModuleConfig config) {
            return (CrytoolModule.Builder) super.setConfig(config);
        }

        @Override
        public CrytoolModule.Builder setInfo(final PbOptional<CrytoolModuleInfo> info) {
            return (CrytoolModule.Builder) super.setInfo(info);
        }

        @Override
        public CrytoolModule.Builder setInfo(final CrytoolModuleInfo info) {
            return (CrytoolModule.Builder) super.setInfo(info);
        }

        @Override
        public CrytoolModule.Builder delInfo() {
            return (CrytoolModule.Builder) super.delInfo();
        }

        /**
         * The private constructor is reached only from here, so every CrytoolModule, the default
         * included, passes through Module's constructor with a builder.
         */
        @Override
        public CrytoolModule build() {
            return new CrytoolModule(this);
        }
    }
}

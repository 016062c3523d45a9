/*
 * Defines the module named "silk" as a Module whose config type is SilkModuleConfig and whose info
 * type is SilkModuleInfo. Instances come only from the nested Builder: empty, copied from a module
 * through copyOf or newBuilder, or read from a PbStore through restore. On that last path,
 * restoreConfig and restoreInfo map a store to the typed parts. Writing goes the other way through
 * storeConfig and storeInfo, each of which delegates to the part's own store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SilkModule extends Module<SilkModuleConfig, SilkModuleInfo>
{
    public static final PbModuleName         NAME             = PbModuleName.newInstance("silk");
    /**
     * Version 0.0 returned by getExpectedVersion; it is a class constant and is kept apart from
     * any version set through Builder.setVersion.
     */
    public static final PbModuleVersion      EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once at class initialization from an empty builder, so getDefaultInstance returns this
     * same object to every caller.
     */
    private static final SilkModule DEFAULT_INSTANCE = SilkModule.Builder.newInstance()
                                                                         .build();

    public static SilkModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(), so each call produces a new module.
     */
    public static SilkModule restore(PbStore store)
    {
        return SilkModule.Builder.restore(store)
                                 .build();
    }

    private SilkModule(SilkModule.Builder builder)
    {
        super(builder);
    }

    @Override
    public final PbModuleName getName()
    {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion()
    {
        return EXPECTED_VERSION;
    }

    @Override
    public SilkModule.Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(SilkModuleConfig config,
                                  @SuppressWarnings ("unused") boolean roundtrip,
                                  @SuppressWarnings ("unused") boolean redact)
    {
        // Null is rejected before delegating; the stored form is exactly what
        // SilkModuleConfig.store returns.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(SilkModuleInfo info,
                                @SuppressWarnings ("unused") boolean roundtrip,
                                @SuppressWarnings ("unused") boolean redact)
    {
        // Info counterpart of storeConfig: null is rejected, then SilkModuleInfo.store yields the
        // whole stored form.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Its constructors are private, so this builder is reached only through newInstance, copyOf,
     * restore and SilkModule.newBuilder.
     */
    public static final class Builder extends Module.Builder<SilkModuleConfig, SilkModuleInfo>
    {
        public static SilkModule.Builder newInstance()
        {
            return new Builder();
        }

        public static SilkModule.Builder copyOf(SilkModule source)
        {
            return new Builder(source);
        }

        public static SilkModule.Builder restore(PbStore store)
        {
            return new Builder(store);
        }

        private Builder()
        {
            // Nothing to initialize.
        }

        private Builder(SilkModule source)
        {
            super(source);
        }

        private Builder(PbStore store)
        {
            super(store);
        }

        /**
         * Overrides the base builder's hook that maps a PbStore to the typed config. Because
         * SilkModuleConfig declares no fields, its restore keeps the store's entries as unknown
         * options.
         */
        @Override
        SilkModuleConfig restoreConfig(PbStore store)
        {
            return SilkModuleConfig.restore(store);
        }

        /**
         * Info counterpart of restoreConfig, delegating to SilkModuleInfo.restore.
         */
        @Override
        SilkModuleInfo restoreInfo(PbStore store)
        {
            return SilkModuleInfo.restore(store);
        }

        /**
         * This setter and the ones after it only cast the base result to SilkModule.Builder, so a
         * chain of calls still ends in a build() that returns SilkModule.
         */
        @Override
        public SilkModule.Builder setVersion(PbModuleVersion version)
        {
            return (SilkModule.Builder) super.setVersion(version);
        }

        @Override
        public SilkModule.Builder setConfig(PbOptional<SilkModuleConfig> config)
        {
            return (SilkModule.Builder) super.setConfig(config);
        }

        @Override
        public SilkModule.Builder setConfig(SilkModuleConfig value)
        {
            return (SilkModule.Builder) super.setConfig(value);
        }

        @Override
        public SilkModule.Builder setInfo(PbOptional<SilkModuleInfo> info)
        {
            return (SilkModule.Builder) super.setInfo(info);
        }

        @Override
        public SilkModule.Builder setInfo(SilkModuleInfo value)
        {
            return (SilkModule.Builder) super.setInfo(value);
        }

        @Override
        public SilkModule.Builder delInfo()
        {
            return (SilkModule.Builder) super.delInfo();
        }

        @Override
        public SilkModule build()
        {
            return new SilkModule(this);
        }
    }
}

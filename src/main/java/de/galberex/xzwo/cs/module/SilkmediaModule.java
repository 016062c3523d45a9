/*
 * Defines the module named "silkmedia" as a Module whose config type is SilkmediaModuleConfig and
 * whose info type is SilkmediaModuleInfo. Every instance comes from the nested Builder: empty
 * through newInstance, copied from a module through copyOf or newBuilder, or read from a PbStore
 * through restore. On that last path, restoreConfig and restoreInfo turn a store into the typed
 * parts. The reverse direction runs through storeConfig and storeInfo, which delegate to each
 * part's own store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SilkmediaModule extends Module<SilkmediaModuleConfig, SilkmediaModuleInfo>
{
    public static final PbModuleName         NAME             = PbModuleName.newInstance("silkmedia");
    /**
     * Version 0.0 reported by getExpectedVersion; it is fixed for the class, independent of any
     * version given to Builder.setVersion.
     */
    public static final PbModuleVersion      EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Created once when the class initializes, from an empty builder, so getDefaultInstance always
     * hands back this object.
     */
    private static final SilkmediaModule DEFAULT_INSTANCE = SilkmediaModule.Builder.newInstance()
                                                                         .build();

    public static SilkmediaModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Equivalent to Builder.restore(store).build(), producing a new module per call.
     */
    public static SilkmediaModule restore(PbStore store)
    {
        return SilkmediaModule.Builder.restore(store)
                                 .build();
    }

    private SilkmediaModule(SilkmediaModule.Builder builder)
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
    public SilkmediaModule.Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(SilkmediaModuleConfig config,
                                  @SuppressWarnings ("unused") boolean roundtrip,
                                  @SuppressWarnings ("unused") boolean redact)
    {
        // Rejects a null config, then returns exactly what SilkmediaModuleConfig.store writes.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(SilkmediaModuleInfo info,
                                @SuppressWarnings ("unused") boolean roundtrip,
                                @SuppressWarnings ("unused") boolean redact)
    {
        // Mirrors storeConfig for the info: a null info is rejected, and SilkmediaModuleInfo.store
        // produces the stored form.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * All its constructors are private, so it is obtained only through newInstance, copyOf,
     * restore or SilkmediaModule.newBuilder.
     */
    public static final class Builder extends Module.Builder<SilkmediaModuleConfig, SilkmediaModuleInfo>
    {
        public static SilkmediaModule.Builder newInstance()
        {
            return new Builder();
        }

        public static SilkmediaModule.Builder copyOf(SilkmediaModule source)
        {
            return new Builder(source);
        }

        public static SilkmediaModule.Builder restore(PbStore store)
        {
            return new Builder(store);
        }

        private Builder()
        {
            // Nothing to initialize.
        }

        private Builder(SilkmediaModule source)
        {
            super(source);
        }

        private Builder(PbStore store)
        {
            super(store);
        }

        /**
         * Implements the base builder's hook from PbStore to typed config via
         * SilkmediaModuleConfig.restore. That config declares no fields, so the store's entries
         * are kept as unknown options.
         */
        @Override
        SilkmediaModuleConfig restoreConfig(PbStore store)
        {
            return SilkmediaModuleConfig.restore(store);
        }

        /**
         * Info counterpart of restoreConfig, delegating to SilkmediaModuleInfo.restore.
         */
        @Override
        SilkmediaModuleInfo restoreInfo(PbStore store)
        {
            return SilkmediaModuleInfo.restore(store);
        }

        /**
         * This setter and those below just cast the base builder's result to
         * SilkmediaModule.Builder, so chained calls keep a build() that returns SilkmediaModule.
         */
        @Override
        public SilkmediaModule.Builder setVersion(PbModuleVersion version)
        {
            return (SilkmediaModule.Builder) super.setVersion(version);
        }

        @Override
        public SilkmediaModule.Builder setConfig(PbOptional<SilkmediaModuleConfig> config)
        {
            return (SilkmediaModule.Builder) super.setConfig(config);
        }

        @Override
        public SilkmediaModule.Builder setConfig(SilkmediaModuleConfig value)
        {
            return (SilkmediaModule.Builder) super.setConfig(value);
        }

        @Override
        public SilkmediaModule.Builder setInfo(PbOptional<SilkmediaModuleInfo> info)
        {
            return (SilkmediaModule.Builder) super.setInfo(info);
        }

        @Override
        public SilkmediaModule.Builder setInfo(SilkmediaModuleInfo value)
        {
            return (SilkmediaModule.Builder) super.setInfo(value);
        }

        @Override
        public SilkmediaModule.Builder delInfo()
        {
            return (SilkmediaModule.Builder) super.delInfo();
        }

        @Override
        public SilkmediaModule build()
        {
            return new SilkmediaModule(this);
        }
    }
}

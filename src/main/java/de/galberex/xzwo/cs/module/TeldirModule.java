/*
 * Describes the module named "teldir" with expected version 1.0, pairing it with
 * TeldirModuleConfig and TeldirModuleInfo through the generic Module base. The nested Builder
 * supplies only what the base needs per module: how to restore the two typed parts from a store
 * and how to build a TeldirModule. Its setters override the base ones just to narrow the return
 * type, so chained calls keep this builder's type. Writing goes the other way through storeConfig
 * and storeInfo, which hand off to each part's own store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TeldirModule
        extends
        Module<TeldirModuleConfig, TeldirModuleInfo>
{

    /**
     * Declared above DEFAULT_INSTANCE, so both constants are already set when that instance is
     * built during class initialization.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("teldir");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    public static TeldirModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TeldirModule restore(final PbStore store)
    {
        return TeldirModule.Builder.restore(store).build();
    }

    private static final TeldirModule DEFAULT_INSTANCE = TeldirModule.Builder.newInstance().build();

    private TeldirModule(final TeldirModule.Builder builder)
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
    public TeldirModule.Builder newBuilder()
    {
        return TeldirModule.Builder.copyOf(this);
    }

    /**
     * The result does not depend on the two flags: it is always config.store(), which writes just
     * the config's unknown options.
     */
    @Override
    protected PbStore storeConfig(final TeldirModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData)
    {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Like storeConfig, returns info.store() for every flag combination, since the info holds
     * nothing but unknown options.
     */
    @Override
    protected PbStore storeInfo(final TeldirModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder
            extends
            Module.Builder<TeldirModuleConfig, TeldirModuleInfo>
    {

        public static TeldirModule.Builder newInstance()
        {
            return new Builder();
        }

        public static TeldirModule.Builder copyOf(final TeldirModule source)
        {
            return new Builder(source);
        }

        /**
         * Hands the store to the private constructor, which passes it to the base builder's store
         * constructor.
         */
        public static TeldirModule.Builder restore(final PbStore store)
        {
            return new Builder(store);
        }

        private Builder()
        {
        }

        private Builder(final TeldirModule source)
        {
            super(source);
        }

        private Builder(final PbStore store)
        {
            super(store);
        }

        /**
         * Typed hook for the base builder that turns a store into a TeldirModuleConfig via its
         * static restore, which keeps every entry as an unknown option.
         */
        @Override
        TeldirModuleConfig restoreConfig(final PbStore store)
        {
            return TeldirModuleConfig.restore(store);
        }

        @Override
        TeldirModuleInfo restoreInfo(final PbStore store)
        {
            return TeldirModuleInfo.restore(store);
        }

        @Override
        public TeldirModule.Builder setVersion(final PbModuleVersion version)
        {
            // The cast narrows the base setter's return so chains keep TeldirModule.Builder; it
            // holds only while the base setter returns this same builder.
            return (TeldirModule.Builder) super.setVersion(version);
        }

        @Override
        public TeldirModule.Builder setConfig(final PbOptional<TeldirModuleConfig> config)
        {
            return (TeldirModule.Builder) super.setConfig(config);
        }

        @Override
        public TeldirModule.Builder setConfig(final TeldirModuleConfig config)
        {
            return (TeldirModule.Builder) super.setConfig(config);
        }

        @Override
        public TeldirModule.Builder setInfo(final PbOptional<TeldirModuleInfo> info)
        {
            return (TeldirModule.Builder) super.setInfo(info);
        }

        @Override
        public TeldirModule.Builder setInfo(final TeldirModuleInfo info)
        {
            return (TeldirModule.Builder) super.setInfo(info);
        }

        @Override
        public TeldirModule.Builder delInfo()
        {
            return (TeldirModule.Builder) super.delInfo();
        }

        @Override
        public TeldirModule build()
        {
            // Passes this builder to the private constructor, which forwards it to the Module base
            // constructor.
            return new TeldirModule(this);
        }
    }
}

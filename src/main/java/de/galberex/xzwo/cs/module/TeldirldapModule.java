/*
 * Describes the module named "teldirldap" with expected version 0.0, tying it to
 * TeldirldapModuleConfig and TeldirldapModuleInfo through the generic Module base. The nested
 * Builder adds the per-module parts the base needs: restoring the typed config and info from a
 * store and constructing a TeldirldapModule. Its setter overrides exist only to narrow the return
 * type for chaining. storeConfig and storeInfo do the reverse, delegating to each part's own
 * store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TeldirldapModule
        extends
        Module<TeldirldapModuleConfig, TeldirldapModuleInfo>
{

    public static final PbModuleName NAME = PbModuleName.newInstance("teldirldap");
    /**
     * Both constants sit above DEFAULT_INSTANCE, so they are initialized before that instance is
     * built.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    public static TeldirldapModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    public static TeldirldapModule restore(final PbStore store)
    {
        return TeldirldapModule.Builder.restore(store).build();
    }

    private static final TeldirldapModule DEFAULT_INSTANCE = TeldirldapModule.Builder.newInstance().build();

    private TeldirldapModule(final TeldirldapModule.Builder builder)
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
    public TeldirldapModule.Builder newBuilder()
    {
        return TeldirldapModule.Builder.copyOf(this);
    }

    /**
     * Returns config.store() whatever the flags say, since the config holds only its unknown
     * options.
     */
    @Override
    protected PbStore storeConfig(final TeldirldapModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData)
    {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * Same as storeConfig for the info part: info.store() for every flag combination.
     */
    @Override
    protected PbStore storeInfo(final TeldirldapModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder
            extends
            Module.Builder<TeldirldapModuleConfig, TeldirldapModuleInfo>
    {

        public static TeldirldapModule.Builder newInstance()
        {
            return new Builder();
        }

        public static TeldirldapModule.Builder copyOf(final TeldirldapModule source)
        {
            return new Builder(source);
        }

        /**
         * Goes through the private store constructor, which hands the store to the base builder.
         */
        public static TeldirldapModule.Builder restore(final PbStore store)
        {
            return new Builder(store);
        }

        private Builder()
        {
        }

        private Builder(final TeldirldapModule source)
        {
            super(source);
        }

        private Builder(final PbStore store)
        {
            super(store);
        }

        /**
         * Typed hook for the base builder: restores a TeldirldapModuleConfig from a store, keeping
         * all entries as unknown options.
         */
        @Override
        TeldirldapModuleConfig restoreConfig(final PbStore store)
        {
            return TeldirldapModuleConfig.restore(store);
        }

        /**
         * Counterpart for the info part, delegating to TeldirldapModuleInfo.restore.
         */
        @Override
        TeldirldapModuleInfo restoreInfo(final PbStore store)
        {
            return TeldirldapModuleInfo.restore(store);
        }

        @Override
        public TeldirldapModule.Builder setVersion(final PbModuleVersion version)
        {
            // The cast keeps TeldirldapModule.Builder as the chained type; it is valid only while
            // the base setter returns this same builder.
            return (TeldirldapModule.Builder) super.setVersion(version);
        }

        @Override
        public TeldirldapModule.Builder setConfig(final PbOptional<TeldirldapModuleConfig> config)
        {
            return (TeldirldapModule.Builder) super.setConfig(config);
        }

        @Override
        public TeldirldapModule.Builder setConfig(final TeldirldapModuleConfig config)
        {
            return (TeldirldapModule.Builder) super.setConfig(config);
        }

        @Override
        public TeldirldapModule.Builder setInfo(final PbOptional<TeldirldapModuleInfo> info)
        {
            return (TeldirldapModule.Builder) super.setInfo(info);
        }

        @Override
        public TeldirldapModule.Builder setInfo(final TeldirldapModuleInfo info)
        {
            return (TeldirldapModule.Builder) super.setInfo(info);
        }

        /**
         * Narrows the base delInfo() result so chains stay on this builder type, relying on the
         * same cast as the setters.
         */
        @Override
        public TeldirldapModule.Builder delInfo()
        {
            return (TeldirldapModule.Builder) super.delInfo();
        }

        @Override
        public TeldirldapModule build()
        {
            // Passes this builder to the private constructor, which forwards it to the Module base
            // constructor.
            return new TeldirldapModule(this);
        }
    }
}

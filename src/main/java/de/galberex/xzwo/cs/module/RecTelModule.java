/*
 * Defines the module named "rectel", expected at version 2.0, as an immutable Module whose config
 * and info parts are RecTelModuleConfig and RecTelModuleInfo. Instances are made only through the
 * nested Builder. newInstance starts empty, copyOf edits an existing module, and restore rebuilds
 * one from a PbStore, with restoreConfig and restoreInfo turning stored data into the typed parts.
 * When written out, storeConfig and storeInfo pass the work to each part's own store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class RecTelModule extends Module<RecTelModuleConfig,RecTelModuleInfo> {


    /**
     * Declared above DEFAULT_INSTANCE, so both constants are already initialised if building the
     * default instance calls getName() or getExpectedVersion().
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("rectel");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(2, 0);
    private static final RecTelModule DEFAULT_INSTANCE = Builder.newInstance().build();
    public static RecTelModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(source).build(); call the Builder form directly to adjust
     * fields before building.
     */
    public static RecTelModule restore(PbStore source)
    {
        return Builder.restore(source).build();
    }

    private RecTelModule(Builder builder)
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
    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(RecTelModuleConfig config, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(RecTelModuleInfo info, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<RecTelModuleConfig,RecTelModuleInfo> {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(RecTelModule source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore source)
        {
            return new Builder(source);
        }

        private Builder()
        {
        }

        private Builder(RecTelModule source)
        {
            super(source);
        }

        private Builder(PbStore source)
        {
            super(source);
        }

        /**
         * Provides the typed config for a stored sub-store through RecTelModuleConfig.restore,
         * which keeps every entry of that store as unknown options.
         */
        @Override
        RecTelModuleConfig restoreConfig(PbStore store)
        {
            return RecTelModuleConfig.restore(store);
        }

        @Override
        RecTelModuleInfo restoreInfo(PbStore store)
        {
            return RecTelModuleInfo.restore(store);
        }

        /**
         * Every setter override just casts the inherited result to this Builder, narrowing the
         * return type so chained calls end in build() with a RecTelModule.
         */
        @Override
        public Builder setVersion(PbModuleVersion version)
        {
            return (Builder)super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<RecTelModuleConfig> source)
        {
            return (Builder)super.setConfig(source);
        }

        @Override
        public Builder setConfig(RecTelModuleConfig value)
        {
            return (Builder)super.setConfig(value);
        }

        @Override
        public Builder setInfo(PbOptional<RecTelModuleInfo> source)
        {
            return (Builder)super.setInfo(source);
        }

        @Override
        public Builder setInfo(RecTelModuleInfo value)
        {
            return (Builder)super.setInfo(value);
        }

        @Override
        public Builder delInfo()
        {
            return (Builder)super.delInfo();
        }

        /**
         * Each call creates a new RecTelModule from the builder's state at that moment.
         */
        @Override
        public RecTelModule build()
        {
            return new RecTelModule(this);
        }
    }

}

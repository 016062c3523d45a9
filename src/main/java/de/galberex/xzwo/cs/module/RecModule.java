/*
 * Defines the module named "rec", expected at version 3.0, as an immutable Module whose config and
 * info parts are RecModuleConfig and RecModuleInfo. Instances are made only through the nested
 * Builder. newInstance starts empty, copyOf edits an existing module, and restore rebuilds one
 * from a PbStore, with restoreConfig and restoreInfo producing the typed parts. On the way out,
 * storeConfig and storeInfo pass the work to each part's own store().
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class RecModule extends Module<RecModuleConfig,RecModuleInfo> {


    /**
     * NAME and EXPECTED_VERSION sit above DEFAULT_INSTANCE, so static initialisation has already
     * set them if building the default instance reads getName() or getExpectedVersion().
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("rec");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);
    private static final RecModule DEFAULT_INSTANCE = Builder.newInstance().build();
    public static RecModule getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(source).build(); use the Builder form directly when fields
     * must be changed before building.
     */
    public static RecModule restore(PbStore source)
    {
        return Builder.restore(source).build();
    }

    private RecModule(Builder builder)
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
    protected PbStore storeConfig(RecModuleConfig config, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(RecModuleInfo info, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<RecModuleConfig,RecModuleInfo> {

        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder copyOf(RecModule source)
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

        private Builder(RecModule source)
        {
            super(source);
        }

        private Builder(PbStore source)
        {
            super(source);
        }

        /**
         * Supplies the typed config for a stored sub-store by delegating to
         * RecModuleConfig.restore, which keeps every entry of that store as unknown options.
         */
        @Override
        RecModuleConfig restoreConfig(PbStore store)
        {
            return RecModuleConfig.restore(store);
        }

        @Override
        RecModuleInfo restoreInfo(PbStore store)
        {
            return RecModuleInfo.restore(store);
        }

        /**
         * Each setter override only casts the inherited result to this Builder, which narrows the
         * return type so calls can chain straight into build() and get a RecModule.
         */
        @Override
        public Builder setVersion(PbModuleVersion version)
        {
            return (Builder)super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<RecModuleConfig> source)
        {
            return (Builder)super.setConfig(source);
        }

        @Override
        public Builder setConfig(RecModuleConfig value)
        {
            return (Builder)super.setConfig(value);
        }

        @Override
        public Builder setInfo(PbOptional<RecModuleInfo> source)
        {
            return (Builder)super.setInfo(source);
        }

        @Override
        public Builder setInfo(RecModuleInfo value)
        {
            return (Builder)super.setInfo(value);
        }

        @Override
        public Builder delInfo()
        {
            return (Builder)super.delInfo();
        }

        /**
         * Each call constructs a new RecModule from whatever the builder holds at that moment.
         */
        @Override
        public RecModule build()
        {
            return new RecModule(this);
        }
    }

}

/*
 * Ties the name "trio" and the version built from 8 and 0 to a Module whose two parts are
 * TrioModuleConfig and TrioModuleInfo. The nested Builder supplies the restore hooks that turn a
 * PbStore into each part. It also overrides every setter so that chained calls keep the subclass
 * type. storeConfig and storeInfo write each part through that part's own store method. Instances
 * come from build, from newBuilder through copyOf, or from restore on a PbStore.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TrioModule extends Module<TrioModuleConfig, TrioModuleInfo>
{
    public static final PbModuleName    NAME             = PbModuleName.newInstance("trio");
    /**
     * Built from the numbers 8 and 0; getExpectedVersion returns this same object on every call.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(8, 0);

    // Instances

    private static final TrioModule DEFAULT_INSTANCE = Builder.newInstance().build();

    // Instances

    public static TrioModule getDefaultInstance()
    {
        // Built from a builder on which no setter was called, so it holds whatever the superclass
        // builder starts with.
        return (DEFAULT_INSTANCE);
    } // getDefaultInstance

    // Persistence

    public static TrioModule restore(PbStore store)
    {
        // The store is passed through the private Builder(PbStore) constructor to the superclass
        // builder, then built.
        return (Builder.restore(store).build());
    } // restore

    // Object

    private TrioModule(Builder builder)
    {
        super(builder);
    } // TrioModule

    @Override
    public final PbModuleName getName()
    {
        return (NAME);
    } // getName

    @Override
    public PbModuleVersion getExpectedVersion()
    {
        return (EXPECTED_VERSION);
    } // getExpectedVersion

    // Public interface

    @Override
    public Builder newBuilder()
    {
        // Starts the builder from this module's state through the superclass copy constructor.
        return (Builder.copyOf(this));
    } // newBuilder

    // Module

    @Override
    protected PbStore storeConfig(TrioModuleConfig config, boolean includeDefaults, boolean includePrivateData)
    {
        // includeDefaults and includePrivateData are not read, so the output is the same for every
        // combination of flags.
        PbArguments.checkNotNull(config, "config");

        return (config.store());
    } // storeConfig

    @Override
    protected PbStore storeInfo(TrioModuleInfo info, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");

        // Like storeConfig, the info part writes itself through its own store method whatever the
        // flags are.
        return (info.store());
    } // storeInfo

    /**
     * Each of the three private constructors backs one static factory: empty, copy of a module,
     * and from a PbStore.
     */
    public static final class Builder extends Module.Builder<TrioModuleConfig, TrioModuleInfo>
    {
        // Instances

        public static Builder newInstance()
        {
            return (new Builder());
        } // newInstance

        public static Builder copyOf(TrioModule source)
        {
            return (new Builder(source));
        } // copyOf

        // Persistence

        public static Builder restore(PbStore store)
        {
            return (new Builder(store));
        } // restore

        // Object

        private Builder()
        {
            // Empty
        } // newInstance

        private Builder(TrioModule source)
        {
            super(source);
        } // copyOf

        private Builder(PbStore store)
        {
            super(store);
        } // restore

        // Builder

        @Override
        TrioModuleConfig restoreConfig(PbStore store)
        {
            // Package-private hook that turns a stored section into TrioModuleConfig; with that
            // class's empty enums, every entry ends up as unknown options.
            return (TrioModuleConfig.restore(store));
        } // restoreConfig

        @Override
        TrioModuleInfo restoreInfo(PbStore store)
        {
            // Same mapping for the info section, through TrioModuleInfo.restore.
            return (TrioModuleInfo.restore(store));
        } // restoreInfo

        // Builder

        @Override
        public Builder setVersion(PbModuleVersion version)
        {
            // Narrows the inherited result to Builder so that calls such as
            // setVersion(v).setConfig(c) stay typed as this subclass; the other setters below do
            // the same.
            return ((Builder) super.setVersion(version));
        } // setVersion

        @Override
        public Builder setConfig(PbOptional<TrioModuleConfig> config)
        {
            return ((Builder) super.setConfig(config));
        } // setConfig

        @Override
        public Builder setConfig(TrioModuleConfig config)
        {
            return ((Builder) super.setConfig(config));
        } // setConfig

        @Override
        public Builder setInfo(PbOptional<TrioModuleInfo> info)
        {
            return ((Builder) super.setInfo(info));
        } // setInfo

        @Override
        public Builder setInfo(TrioModuleInfo info)
        {
            return ((Builder) super.setInfo(info));
        } // setInfo

        @Override
        public Builder delInfo()
        {
            return ((Builder) super.delInfo());
        } // delInfo

        // Public interface

        @Override
        public TrioModule build()
        {
            // Passes this builder to the private TrioModule constructor, which hands it on to the
            // superclass.
            return (new TrioModule(this));
        } // build
    } // class Builder
} // class TrioModule

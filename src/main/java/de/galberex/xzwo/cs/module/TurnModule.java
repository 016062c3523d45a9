/*
 * Ties the name "turn" and the version built from 0 and 0 to a Module whose two parts are
 * TurnModuleConfig and TurnModuleInfo. Its Builder gives the superclass the hooks that restore
 * each part from a PbStore. The Builder also overrides each setter so that chaining keeps the
 * Builder type. storeConfig and storeInfo hand serialization to each part's own store method.
 * Instances come from build, from newBuilder through copyOf, or from restore on a PbStore.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class TurnModule extends Module<TurnModuleConfig, TurnModuleInfo>
{
    public static final PbModuleName    NAME             = PbModuleName.newInstance("turn");
    /**
     * Built from the numbers 0 and 0; getExpectedVersion always returns this object.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    // Instances

    private static final TurnModule DEFAULT_INSTANCE = Builder.newInstance().build();

    // Instances

    public static TurnModule getDefaultInstance()
    {
        // Built from a builder with no setter calls, so it carries the superclass builder's
        // starting state.
        return (DEFAULT_INSTANCE);
    } // getDefaultInstance

    // Persistence

    public static TurnModule restore(PbStore store)
    {
        // Goes through the private Builder(PbStore) constructor, which passes the store to the
        // superclass builder, and then builds.
        return (Builder.restore(store).build());
    } // restore

    // Object

    private TurnModule(Builder builder)
    {
        super(builder);
    } // TurnModule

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
        // Copies this module into a builder through the superclass copy constructor.
        return (Builder.copyOf(this));
    } // newBuilder

    // Module

    @Override
    protected PbStore storeConfig(TurnModuleConfig config, boolean includeDefaults, boolean includePrivateData)
    {
        // Neither flag is read here; the output depends only on the config's own store method.
        PbArguments.checkNotNull(config, "config");

        return (config.store());
    } // storeConfig

    @Override
    protected PbStore storeInfo(TurnModuleInfo info, boolean includeDefaults, boolean includePrivateData)
    {
        PbArguments.checkNotNull(info, "info");

        // Same as storeConfig for the info part: the flags do not change the output.
        return (info.store());
    } // storeInfo

    /**
     * Its three private constructors back the three static factories: empty, copy of a module, and
     * from a PbStore.
     */
    public static final class Builder extends Module.Builder<TurnModuleConfig, TurnModuleInfo>
    {
        // Instances

        public static Builder newInstance()
        {
            return (new Builder());
        } // newInstance

        public static Builder copyOf(TurnModule source)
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

        private Builder(TurnModule source)
        {
            super(source);
        } // copyOf

        private Builder(PbStore store)
        {
            super(store);
        } // restore

        // Builder

        @Override
        TurnModuleConfig restoreConfig(PbStore store)
        {
            // Package-private hook mapping a stored config section to TurnModuleConfig, whose
            // empty enums leave every entry as unknown options.
            return (TurnModuleConfig.restore(store));
        } // restoreConfig

        @Override
        TurnModuleInfo restoreInfo(PbStore store)
        {
            // Same mapping for the info section through TurnModuleInfo.restore.
            return (TurnModuleInfo.restore(store));
        } // restoreInfo

        // Builder

        @Override
        public Builder setVersion(PbModuleVersion version)
        {
            // Casts the inherited return value to Builder so that chained calls keep this subclass
            // type; the other overrides below follow the same pattern.
            return ((Builder) super.setVersion(version));
        } // setVersion

        @Override
        public Builder setConfig(PbOptional<TurnModuleConfig> config)
        {
            return ((Builder) super.setConfig(config));
        } // setConfig

        @Override
        public Builder setConfig(TurnModuleConfig config)
        {
            return ((Builder) super.setConfig(config));
        } // setConfig

        @Override
        public Builder setInfo(PbOptional<TurnModuleInfo> info)
        {
            return ((Builder) super.setInfo(info));
        } // setInfo

        @Override
        public Builder setInfo(TurnModuleInfo info)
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
        public TurnModule build()
        {
            // Gives this builder to the private TurnModule constructor, which forwards it to the
            // superclass.
            return (new TurnModule(this));
        } // build
    } // class Builder
} // class TurnModule

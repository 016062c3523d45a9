/*
 * Defines the module registered under the name "msgraph" with expected version 0.0, pairing
 * MsgraphModuleConfig and MsgraphModuleInfo as its configuration and information payloads. Every
 * module comes from the nested Builder. A builder starts empty with newInstance, from a module
 * with copyOf, or from a PbStore with restore, and build passes it through the private constructor
 * to the Module base. The builder provides restoreConfig and restoreInfo to turn stores into
 * payload objects, and the module provides storeConfig and storeInfo to turn payloads back into
 * stores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * Msgraph module.
 */
public final class MsgraphModule extends Module<MsgraphModuleConfig, MsgraphModuleInfo> {

    /**
     * Module name.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("msgraph");

    /**
     * Expected Pb version.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Default instance.
     */
    private static final MsgraphModule DEFAULT_INSTANCE;

    static {
        // default
        DEFAULT_INSTANCE = Builder.newInstance().build();
    }

    /**
     * Returns default instance.
     *
     * @return default instance
     */
    public static MsgraphModule getDefaultInstance() {
        // The shared instance is created once in the static block from an empty builder; NAME and
        // EXPECTED_VERSION are declared earlier, so they are initialised before it is built.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores module from store.
     *
     * @param store module store
     * @return restored module
     */
    public static MsgraphModule restore(PbStore store) {

        // Parsing is left to the Builder's store constructor and the module is built immediately;
        // use Builder.restore when the module must be changed before building.
        return Builder.restore(store)
                .build();
    }

    /**
     * Constructor.
     *
     * @param builder module builder
     */
    private MsgraphModule(Builder builder) {

        super(builder);
    }

    //
    // Module
    //

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    /**
     * Always returns the constant 0.0, independent of any version set on a builder.
     */
    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    //
    // Module (handling)
    //

    /**
     * {@inheritDoc}
     *
     * @return module builder (MsgraphModule.Builder)
     */
    @Override
    public Builder newBuilder() {

        // Returns a builder seeded from this module via copyOf; edits land in that builder and
        // appear only in the module its build returns.
        return Builder.copyOf(this);
    }

    //
    // Module
    //

    @Override
    protected PbStore storeConfig(MsgraphModuleConfig config, boolean includeDefaults, boolean includePrivateData) {

        // includeDefaults and includePrivateData have no effect; the result is just
        // config.store(). MsgraphModuleConfig declares no known fields, so everything restored
        // into its unknown options is merged back here.
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(MsgraphModuleInfo info, boolean includeDefaults, boolean includePrivateData) {

        // Same pattern as storeConfig: the flags are ignored and the info's unknown options fill a
        // fresh store.
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    /**
     * Builder for module.
     */
    public static final class Builder extends Module.Builder<MsgraphModuleConfig, MsgraphModuleInfo> {

        //
        // Construction
        //

        /**
         * Creates new instance.
         *
         * @return module builder
         */
        public static Builder newInstance() {

            // The no-argument constructor sets nothing itself, so a new module holds only what the
            // base builder starts with; DEFAULT_INSTANCE comes from this path.
            return new Builder();
        }

        /**
         * Creates new instance.
         *
         * @param source module
         * @return module builder
         */
        public static Builder copyOf(MsgraphModule source) {

            return new Builder(source);
        }

        /**
         * Restores new instance from store.
         *
         * @param store module store
         * @return module builder
         */
        public static Builder restore(PbStore store) {

            // The store goes directly to the base builder constructor; the restoreConfig and
            // restoreInfo overrides below convert stores into payload objects.
            return new Builder(store);
        }

        /**
         * Constructor.
         */
        private Builder() {

        }

        /**
         * Constructor.
         *
         * @param source module
         */
        private Builder(MsgraphModule source) {

            super(source);
        }

        /**
         * Constructor.
         *
         * @param store store
         */
        private Builder(PbStore store) {

            super(store);
        }

        //
        // Module
        //

        @Override
        MsgraphModuleConfig restoreConfig(PbStore store) {

            // MsgraphModuleConfig.restore rejects a null store; with no constants in its Values
            // and Stores enums nothing is deleted, so the full store becomes unknown options.
            return MsgraphModuleConfig.restore(store);
        }

        @Override
        MsgraphModuleInfo restoreInfo(PbStore store) {

            // Info restores in the same way as config, so every entry of the info store is kept as
            // an unknown option.
            return MsgraphModuleInfo.restore(store);
        }

        //
        // Module.Builder
        //

        @Override
        public Builder setVersion(PbModuleVersion version) {

            // The overriding setters call the base implementation and cast its result to this
            // Builder, so chained calls can end in a build that returns MsgraphModule.
            return (Builder) super.setVersion(version);
        }

        /**
         * This overload takes the config inside PbOptional, the one below takes it bare; both
         * delegate to the base setter.
         */
        @Override
        public Builder setConfig(PbOptional<MsgraphModuleConfig> config) {

            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(MsgraphModuleConfig config) {

            return (Builder) super.setConfig(config);
        }

        //
        // Module.Builder (info)
        //

        @Override
        public Builder setInfo(PbOptional<MsgraphModuleInfo> info) {

            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(MsgraphModuleInfo info) {

            return (Builder) super.setInfo(info);
        }

        /**
         * Forwards removal of the info to the base builder, narrowing the return type like the
         * setters above.
         */
        @Override
        public Builder delInfo() {

            return (Builder) super.delInfo();
        }

        //
        // Handling
        //

        /**
         * Builds module.
         *
         * @return module
         */
        @Override
        public MsgraphModule build() {

            // Every call yields a new MsgraphModule from the builder's present state, so the same
            // builder may be built repeatedly.
            return new MsgraphModule(this);
        }
    }
}

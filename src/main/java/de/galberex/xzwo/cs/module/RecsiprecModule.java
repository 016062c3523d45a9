package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class RecsiprecModule extends Module<RecsiprecModuleConfig, RecsiprecModuleInfo> {

    /**
     * Fixed module name returned by getName; every instance of this class reports it regardless of
     * its stored data.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("recsiprec");

    /**
     * Version this code expects for the module, returned by getExpectedVersion; kept separate from
     * any version set through the builder.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Built once during class initialization from an empty builder, so it depends on
     * Module.Builder defaults being usable at that point.
     */
    private static final RecsiprecModule DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns the shared, immutable default <code>RecsiprecModule</code>.
     * @return The shared, immutable default <code>RecsiprecModule</code>.
     */
    public static RecsiprecModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a new <code>RecsiprecModule</code> instance from a previously
     * stored <code>PbStore</code> object.
     * @param store The previously stored <code>PbStore</code> object that
     *        contains the data of a <code>RecsiprecModule</code> instance. This
     *        must not be <code>null</code>.
     * @return A new <code>RecsiprecModule</code> instance that is populated from
     *         the given <code>PbStore</code> object.
     * @throws NullPointerException If the given <code>PbStore</code> object is
     *         <code>null</code>.
     */
    public static RecsiprecModule restore(PbStore store) {
        // Config and info are rebuilt through restoreConfig and restoreInfo of the builder below,
        // which the Module.Builder store constructor dispatches to.
        return Builder.restore(store).build();
    }

    /**
     * Private so that instances come only from Builder.build, restore or getDefaultInstance.
     */
    private RecsiprecModule(Builder builder) {
        super(builder);
    }

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    @Override
    public Builder newBuilder() {
        // Returns the narrowed Builder type so callers can chain the covariant setters without
        // casting.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(RecsiprecModuleConfig config,
            boolean includeDefaults, boolean includePrivateData) {
        // The flags for defaults and private data are ignored, because the config holds nothing
        // but unknown options and stores them all.
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(RecsiprecModuleInfo info,
            boolean includeDefaults, boolean includePrivateData) {
        // As with storeConfig, both flags are ignored and the whole info store is written.
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Builder for RecsiprecModule; the setters below only narrow the return type of the inherited
     * ones so chaining keeps this type.
     */
    public static final class Builder
        extends Module.Builder<RecsiprecModuleConfig, RecsiprecModuleInfo> {

        /**
        * Returns a new <code>Builder</code> instance.
        * @return A new <code>Builder</code> instance.
        */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new <code>Builder</code> instance with values
         * initialized from an existing <code>RecsiprecModule</code> instance.
         * @param source An existing <code>RecsiprecModule</code>
         *        instance. This must not be <code>null</code>.<br>Note that the
         *        constructed <code>Builder</code> does not keep a reference to
         *        the given <code>RecsiprecModule</code> instance, so that
         *        later modifications will not be reflected by the
         *        <code>Builder</code>.
         * @return A new <code>Builder</code> instance with values initialized from an existing
         *  <code>RecsiprecModule</code> instance.
         * @throws NullPointerException If the given <code>RecsiprecModule</code> instance is <code>null</code>.
         */
        public static Builder copyOf(RecsiprecModule source) {
            return new Builder(source);
        }

        /**
         * Restores a new <code>Builder</code> instance from a previously
         * stored <code>PbStore</code> object.
         * @param store The previously stored <code>PbStore</code> object that
         *        contains the data of a <code>RecsiprecModule</code> instance. This
         *        must not be <code>null</code>.
         * @return A new <code>Builder</code> instance that is populated from
         *         the given <code>PbStore</code> object.
         * @throws NullPointerException If the given <code>PbStore</code> object is
         *         <code>null</code>.
         */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            //Do nothing
        }

        private Builder(RecsiprecModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Called from the Module.Builder store constructor to turn the nested config store into a
         * RecsiprecModuleConfig.
         */
        @Override
        RecsiprecModuleConfig restoreConfig(PbStore store) {
            return RecsiprecModuleConfig.restore(store);
        }

        /**
         * Counterpart of restoreConfig for the nested info store.
         */
        @Override
        RecsiprecModuleInfo restoreInfo(PbStore store) {
            return RecsiprecModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // The cast holds because the superclass setters return the same builder instance.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<RecsiprecModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(RecsiprecModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<RecsiprecModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(RecsiprecModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public RecsiprecModule build() {
            // Each call yields a new module from the builder's current state; the builder stays
            // usable afterwards.
            return new RecsiprecModule(this);
        }

    }

}

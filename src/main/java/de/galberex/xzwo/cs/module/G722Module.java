package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * G.722 voice codec module.
 */
public final class G722Module extends Module<G722ModuleConfig, G722ModuleInfo> {

    /**
     * The name of the module.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("g722");

    /**
     * The current version expected from the source code.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * The default instance of {@link G722Module}.
     */
    private static final G722Module DEFAULT_INSTANCE = Builder.newInstance().build();


    /**
     * Returns the default instance of {@link G722Module}.
     */
    public static G722Module getDefaultInstance() {
        // Built once during class initialization from an empty builder.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores an instance of {@link G722Module} by the data in the given <code>store</code>.
     */
    public static G722Module restore(PbStore store) {
        // Delegates to the store-based builder, which turns sub-stores into this module's config
        // and info types.
        return Builder.restore(store).build();
    }


    /**
     * Constructs a new instance.
     */
    private G722Module(Builder builder) {
        super(builder);
    }


    @Override
    public final PbModuleName getName() {
        // Returns the constant, so every instance reports the same name.
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        // Fixed per class, independent of any version set on the builder.
        return EXPECTED_VERSION;
    }


    /**
     * Returns a builder to construct a new instance of {@link G722Module} based on
     * this instance.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(G722ModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        // Null config is rejected here rather than inside config.store().
        PbArguments.checkNotNull(config, "config");

        // The two flags do not change the result; the config writes all its entries.
        return config.store();
    }

    @Override
    protected PbStore storeInfo(G722ModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        // As with the config, the two flags do not change the output.
        return info.store();
    }


    /**
     * A builder used to construct instances of {@link G722Module}.
     */
    public static final class Builder extends Module.Builder<G722ModuleConfig, G722ModuleInfo> {

        /**
         * Returns a new module builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new module builder using the given <code>source</code> as initialization.
         */
        public static Builder copyOf(G722Module source) {
            return new Builder(source);
        }

        /**
         * Returns a new module builder using the given <code>store</code> to initialize the builder.
         */
        public static Builder restore(PbStore store) {
            return new Builder(store);
        }


        /**
         * Constructs a new builder with default settings.
         */
        private Builder() {
        }

        /**
         * Constructs a new builder based on the given <code>source</code>.
         */
        private Builder(G722Module source) {
            super(source);
        }

        /**
         * Constructs a new builder using the given <code>store</code> for initialization.
         */
        private Builder(PbStore store) {
            super(store);
        }


        @Override
        G722ModuleConfig restoreConfig(PbStore store) {
            // Ties the generic base builder to this module's config type when restoring.
            return G722ModuleConfig.restore(store);
        }

        @Override
        G722ModuleInfo restoreInfo(PbStore store) {
            // Ties the generic base builder to this module's info type when restoring.
            return G722ModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            // Only narrows the return type so chained calls keep the G722 builder type.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<G722ModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(G722ModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<G722ModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(G722ModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public G722Module build() {
            // The builder's state goes to the base constructor; later builder changes do not need
            // this object rebuilt.
            return new G722Module(this);
        }

    }

}

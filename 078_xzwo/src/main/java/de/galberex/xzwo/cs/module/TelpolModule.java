/*
 * Models the module telpol, which expects version 1.0, as a Module whose config is a
 * TelpolModuleConfig and whose state is a TelpolModuleInfo. Every instance is made by the nested
 * Builder in one of three ways: empty, copied from a module through newBuilder, or restored from a
 * PbStore. When restoring, restoreConfig and restoreInfo hand each part to its type's restore
 * method. storeConfig and storeInfo go the other way and turn each part back into a store.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * <p>
 * Module {@code telpol}.
 * </p>
 * 
 * <p>
 * Expecting version 1.0.
 * </p>
 */
public final class TelpolModule extends
    Module<TelpolModuleConfig, TelpolModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("telpol");

    public static final PbModuleVersion EXPECTED_VERSION =
        PbModuleVersion.newInstance(1, 0);

    public static TelpolModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Built once at class load from an empty builder. Static fields initialize in textual order,
     * so NAME and EXPECTED_VERSION are already set while this instance is built.
     */
    private static final TelpolModule DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static TelpolModule restore(final PbStore storeArg) {
        return Builder.restore(storeArg).build();
    }

    private TelpolModule(final Builder builderArg) {
        super(builderArg);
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
        // Seeds a new builder with this module through Builder.copyOf, so changes end up in a
        // separately built module.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final TelpolModuleConfig telpolModuleConfigArg,
        final boolean includeDefaultsArg, final boolean includePrivateDataArg) {
        // Neither flag is read here: a null config is refused, and otherwise the result is always
        // the config's own store().
        PbArguments.checkNotNull(telpolModuleConfigArg, "config");

        return telpolModuleConfigArg.store();
    }

    @Override
    protected PbStore storeInfo(final TelpolModuleInfo telpolModuleInfoArg,
        final boolean includeDefaultsArg, final boolean includePrivateDataArg) {
        // Same rule as storeConfig: a null info is refused, and the flags do not change the
        // result.
        PbArguments.checkNotNull(telpolModuleInfoArg, "info");

        return telpolModuleInfoArg.store();
    }

    /**
     * Creates an instance of {@link TelpolModule}.
     */
    public static final class Builder extends Module.Builder<TelpolModuleConfig, TelpolModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelpolModule telpolModuleArg) {
            return new Builder(telpolModuleArg);
        }

        public static Builder restore(final PbStore storeArg) {
            return new Builder(storeArg);
        }

        private Builder() {
        }

        private Builder(final TelpolModule telpolModuleArg) {
            super(telpolModuleArg);
        }

        private Builder(final PbStore storeArg) {
            super(storeArg);
        }

        /**
         * Overrides the Module.Builder hook for the config part. TelpolModuleConfig.restore
         * declares no known fields, so it keeps every entry of the store as unknown options.
         */
        @Override
        TelpolModuleConfig restoreConfig(final PbStore storeArg) {
            return TelpolModuleConfig.restore(storeArg);
        }

        @Override
        TelpolModuleInfo restoreInfo(final PbStore storeArg) {
            return TelpolModuleInfo.restore(storeArg);
        }

        @Override
        public Builder setVersion(final PbModuleVersion moduleVersionArg) {
            // Only narrows the inherited return type to this Builder so that chained calls need no
            // cast. The change itself is made by Module.Builder, as in each setter override below.
            return (Builder) super.setVersion(moduleVersionArg);
        }

        @Override
        public Builder setConfig(final PbOptional<TelpolModuleConfig> configArg) {
            return (Builder) super.setConfig(configArg);
        }

        @Override
        public Builder setConfig(final TelpolModuleConfig configArg) {
            return (Builder) super.setConfig(configArg);
        }

        @Override
        public Builder setInfo(final PbOptional<TelpolModuleInfo> infoArg) {
            return (Builder) super.setInfo(infoArg);
        }

        @Override
        public Builder setInfo(final TelpolModuleInfo infoArg) {
            return (Builder) super.setInfo(infoArg);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelpolModule build() {
            return new TelpolModule(this);
        }

    }

}

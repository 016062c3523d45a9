/*
 * Models the module telrt, which expects version 9.0, as a Module whose config is a
 * TelrtModuleConfig and whose state is a TelrtModuleInfo. Instances come only from the nested
 * Builder: empty, copied through newBuilder, or restored from a PbStore. When restoring,
 * restoreConfig and restoreInfo delegate to the restore methods of the two part types. storeConfig
 * and storeInfo convert the parts back into stores.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

/**
 * <p>
 * Module {@code telrt}.
 * </p>
 * 
 * <p>
 * Expecting version 9.0.
 * </p>
 */
public final class TelrtModule extends
    Module<TelrtModuleConfig, TelrtModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("telrt");

    public static final PbModuleVersion EXPECTED_VERSION =
        PbModuleVersion.newInstance(9, 0);

    public static TelrtModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Static fields initialize in textual order, so NAME and EXPECTED_VERSION are already set when
     * this shared default is built from an empty builder.
     */
    private static final TelrtModule DEFAULT_INSTANCE =
        Builder.newInstance().build();

    public static TelrtModule restore(final PbStore storeArg) {
        // Restoring runs through the Builder, so a restored module takes the same constructor path
        // as a built one.
        return Builder.restore(storeArg).build();
    }

    private TelrtModule(final Builder builderArg) {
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
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final TelrtModuleConfig telrtModuleConfigArg,
        final boolean includeDefaultsArg, final boolean includePrivateDataArg) {
        // The flags are not consulted. A null config is refused, and otherwise the output is
        // always the config's own store().
        PbArguments.checkNotNull(telrtModuleConfigArg, "config");

        return telrtModuleConfigArg.store();
    }

    @Override
    protected PbStore storeInfo(final TelrtModuleInfo telrtModuleInfoArg,
        final boolean includeDefaultsArg, final boolean includePrivateDataArg) {
        // Like storeConfig: a null info is refused, and both flags leave the result unchanged.
        PbArguments.checkNotNull(telrtModuleInfoArg, "info");

        return telrtModuleInfoArg.store();
    }

    /**
     * Creates an instance of {@link TelrtModule}.
     */
    public static final class Builder extends Module.Builder<TelrtModuleConfig, TelrtModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final TelrtModule telrtModuleArg) {
            return new Builder(telrtModuleArg);
        }

        public static Builder restore(final PbStore storeArg) {
            return new Builder(storeArg);
        }

        private Builder() {
        }

        private Builder(final TelrtModule telrtModuleArg) {
            super(telrtModuleArg);
        }

        private Builder(final PbStore storeArg) {
            super(storeArg);
        }

        /**
         * Module.Builder hook for the config part; all parsing is left to
         * TelrtModuleConfig.restore.
         */
        @Override
        TelrtModuleConfig restoreConfig(final PbStore storeArg) {
            return TelrtModuleConfig.restore(storeArg);
        }

        @Override
        TelrtModuleInfo restoreInfo(final PbStore storeArg) {
            return TelrtModuleInfo.restore(storeArg);
        }

        @Override
        public Builder setVersion(final PbModuleVersion moduleVersionArg) {
            // Narrows the inherited return type to this Builder for chaining. The setter logic
            // itself lives in Module.Builder, as for the other overrides below.
            return (Builder) super.setVersion(moduleVersionArg);
        }

        @Override
        public Builder setConfig(final PbOptional<TelrtModuleConfig> configArg) {
            return (Builder) super.setConfig(configArg);
        }

        @Override
        public Builder setConfig(final TelrtModuleConfig configArg) {
            return (Builder) super.setConfig(configArg);
        }

        @Override
        public Builder setInfo(final PbOptional<TelrtModuleInfo> infoArg) {
            return (Builder) super.setInfo(infoArg);
        }

        @Override
        public Builder setInfo(final TelrtModuleInfo infoArg) {
            return (Builder) super.setInfo(infoArg);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public TelrtModule build() {
            return new TelrtModule(this);
        }

    }

}

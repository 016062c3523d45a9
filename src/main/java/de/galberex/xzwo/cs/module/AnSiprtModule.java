/*
 * Defines the module registered as an_siprt on the generic Module base, pairing an
 * AnSiprtModuleConfig with an AnSiprtModuleInfo. Every new instance is produced by the nested
 * Builder, which callers reach through the shared default instance, restore from a PbStore, or
 * newBuilder on an existing module. The Builder narrows the return types of the inherited setters.
 * It also converts stored config and info into typed objects by delegating to their restore
 * methods. Writing delegates back to each part's store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class AnSiprtModule extends Module<AnSiprtModuleConfig, AnSiprtModuleInfo> {

    /**
     * Declared above DEFAULT_INSTANCE, so Java's textual static initialisation order has assigned
     * it before the default instance is built.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("an_siprt");

    /**
     * Version 1.0 reported by getExpectedVersion; it is also initialised before DEFAULT_INSTANCE.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Built once from an empty Builder; every getDefaultInstance call returns this same object.
     */
    private static final AnSiprtModule DEFAULT_INSTANCE
            = Builder.newInstance()
                    .build();

    public static AnSiprtModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds straight from the store; use Builder.restore to adjust values before building.
     */
    public static AnSiprtModule restore(
            final PbStore store) {
        return Builder.restore(store)
                .build();
    }

    //---------- ---------- ---------- ----------
    // Instance
    //---------- ---------- ---------- ----------

    private AnSiprtModule(
            final Builder builder) {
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
        return Builder.copyOf(this);
    }

    /**
     * The all and serialize flags have no effect; the config is always written through
     * AnSiprtModuleConfig.store.
     */
    @Override
    protected PbStore storeConfig(
            final AnSiprtModuleConfig config,
            final boolean all,
            final boolean serialize) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Same as storeConfig for the info part, again ignoring both flags.
     */
    @Override
    protected PbStore storeInfo(
            final AnSiprtModuleInfo info,
            final boolean all,
            final boolean serialize) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    //---------- ---------- ---------- ----------
    // Builder
    //---------- ---------- ---------- ----------

    public static final class Builder extends Module.Builder<AnSiprtModuleConfig, AnSiprtModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final AnSiprtModule source) {
            return new Builder(source);
        }

        public static Builder restore(
                final PbStore store) {
            return new Builder(store);
        }

        //---------- ---------- ---------- ----------
        // Instance
        //---------- ---------- ---------- ----------

        private Builder() {
        }

        private Builder(
                final AnSiprtModule source) {
            super(source);
        }

        private Builder(
                final PbStore store) {
            super(store);
        }

        /**
         * AnSiprtModuleConfig.restore keeps every entry as unknown options, because that class
         * declares no fields.
         */
        @Override
        AnSiprtModuleConfig restoreConfig(
                final PbStore store) {
            return AnSiprtModuleConfig.restore(store);
        }

        /**
         * Delegates to AnSiprtModuleInfo.restore for the info part.
         */
        @Override
        AnSiprtModuleInfo restoreInfo(
                final PbStore store) {
            return AnSiprtModuleInfo.restore(store);
        }

        /**
         * These overrides cast the base result to this Builder so chained calls keep the subclass
         * type; the cast only succeeds if the base method returns a builder of this class.
         */
        @Override
        public Builder setVersion(
                final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(
                final PbOptional<AnSiprtModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(
                final AnSiprtModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(
                final PbOptional<AnSiprtModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(
                final AnSiprtModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * The sole caller of the private constructor, so each new AnSiprtModule comes from here.
         */
        @Override
        public AnSiprtModule build() {
            return new AnSiprtModule(this);
        }

    }

}

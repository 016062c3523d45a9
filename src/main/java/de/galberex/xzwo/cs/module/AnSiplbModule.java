/*
 * Defines the module registered as an_siplb on top of the generic Module base, pairing an
 * AnSiplbModuleConfig with an AnSiplbModuleInfo. New instances come only from the nested Builder,
 * reached through the shared default instance, restore from a PbStore, or newBuilder on an
 * existing module. The Builder overrides the base setters only to narrow their return type. It
 * also supplies restoreConfig and restoreInfo, which turn a PbStore into the typed config and info
 * through their own restore methods. On the way out, config and info are written by their own
 * store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class AnSiplbModule extends Module<AnSiplbModuleConfig, AnSiplbModuleInfo> {

    /**
     * Returned by getName; it is declared above DEFAULT_INSTANCE, so by Java's textual static
     * initialisation order it is already set while the default instance is being built.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("an_siplb");

    /**
     * Version 0.0 reported by getExpectedVersion; like NAME, it is initialised before
     * DEFAULT_INSTANCE.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once from an empty Builder and shared by every caller of getDefaultInstance.
     */
    private static final AnSiplbModule DEFAULT_INSTANCE
            = Builder.newInstance()
                    .build();

    public static AnSiplbModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds at once from the store; call Builder.restore directly when values must be changed
     * before building.
     */
    public static AnSiplbModule restore(
            final PbStore store) {
        return Builder.restore(store)
                .build();
    }

    //---------- ---------- ---------- ----------
    // Instance
    //---------- ---------- ---------- ----------

    private AnSiplbModule(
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
     * The all and serialize flags are ignored, so the config is written the same way in every
     * case, as whatever AnSiplbModuleConfig.store returns.
     */
    @Override
    protected PbStore storeConfig(
            final AnSiplbModuleConfig config,
            final boolean all,
            final boolean serialize) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Mirrors storeConfig for the info part; both flags are ignored here too.
     */
    @Override
    protected PbStore storeInfo(
            final AnSiplbModuleInfo info,
            final boolean all,
            final boolean serialize) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    //---------- ---------- ---------- ----------
    // Builder
    //---------- ---------- ---------- ----------

    public static final class Builder extends Module.Builder<AnSiplbModuleConfig, AnSiplbModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(
                final AnSiplbModule source) {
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
                final AnSiplbModule source) {
            super(source);
        }

        private Builder(
                final PbStore store) {
            super(store);
        }

        /**
         * Delegates to AnSiplbModuleConfig.restore, which keeps every entry of the store as
         * unknown options because that class declares no fields.
         */
        @Override
        AnSiplbModuleConfig restoreConfig(
                final PbStore store) {
            return AnSiplbModuleConfig.restore(store);
        }

        @Override
        AnSiplbModuleInfo restoreInfo(
                final PbStore store) {
            return AnSiplbModuleInfo.restore(store);
        }

        /**
         * Each override below calls the base method and casts the result so chained calls stay
         * typed as this Builder; the cast only succeeds when the base method returns a builder of
         * this class.
         */
        @Override
        public Builder setVersion(
                final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(
                final PbOptional<AnSiplbModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(
                final AnSiplbModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(
                final PbOptional<AnSiplbModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(
                final AnSiplbModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * The only place in this class that calls the private constructor, so every new
         * AnSiplbModule passes through here.
         */
        @Override
        public AnSiplbModule build() {
            return new AnSiplbModule(this);
        }

    }

}

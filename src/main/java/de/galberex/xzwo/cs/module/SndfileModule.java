/*
 * Defines the module named "sndfile", expected at version 0.0, by binding Module to
 * SndfileModuleConfig and SndfileModuleInfo. The nested Builder creates instances and, through
 * restoreConfig and restoreInfo, decodes the config and info parts into their own types; the
 * module's storeConfig and storeInfo do the reverse by calling each part's store(). Setters are
 * overridden only to return this Builder type so chained calls keep it.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

@SuppressWarnings("unused")
public final class SndfileModule extends Module<SndfileModuleConfig, SndfileModuleInfo> {

    // Data

    public static final PbModuleName NAME = PbModuleName.newInstance("sndfile");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built from a Builder with nothing set, so it carries whatever starting state Module.Builder
     * gives.
     */
    private static final SndfileModule DEFAULT_INSTANCE = Builder.newInstance().build();

    // Construction

    public static SndfileModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Hands the whole store to Module.Builder through the Builder's store constructor.
     */
    public static SndfileModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // Construction

    private SndfileModule(final Builder builder) {
        // State lives in Module; this class adds only the name, expected version and part
        // encoding.
        super(builder);
    }

    // Name

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        // Fixed at 0.0 for every instance, independent of any version set through the Builder.
        return EXPECTED_VERSION;
    }

    // Update

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // Serialization

    @Override
    protected PbStore storeConfig(final SndfileModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        // includeDefaults and includePrivateData are not consulted; the config's store() output is
        // returned whatever the flags.
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final SndfileModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        // As with the config, both flags are ignored and info.store() is returned as is.
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    // Builder

    public static final class Builder extends Module.Builder<SndfileModuleConfig, SndfileModuleInfo> {

        // Construction

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SndfileModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            // No entries are stripped here; the store goes unchanged to the Module.Builder
            // constructor.
            return new Builder(store);
        }

        // Construction

        private Builder() {
        }

        private Builder(final SndfileModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        // Serialization

        @Override
        SndfileModuleConfig restoreConfig(final PbStore store) {
            // A config part is decoded with SndfileModuleConfig.restore, which keeps all its
            // entries as unknown options.
            return SndfileModuleConfig.restore(store);
        }

        @Override
        SndfileModuleInfo restoreInfo(final PbStore store) {
            return SndfileModuleInfo.restore(store);
        }

        // Access

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            // The downcast relies on the base setter returning this same builder; it narrows the
            // return type for chaining.
            return (Builder) super.setVersion(version);
        }

        /**
         * Two setConfig overloads, one taking a PbOptional and one a plain config; both forward
         * unchanged and narrow the result.
         */
        @Override
        public Builder setConfig(final PbOptional<SndfileModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SndfileModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SndfileModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SndfileModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            // Forwards removal of the info part to the base and narrows the returned type.
            return (Builder) super.delInfo();
        }

        // Construction

        @Override
        public SndfileModule build() {
            // The new module reads its state from this builder through Module's constructor.
            return new SndfileModule(this);
        }
    }
}

/*
 * Defines the module named "xml", expecting version 0.0, whose config and info are XmlModuleConfig
 * and XmlModuleInfo. Module supplies the shared state and the storing logic. This class fills in
 * the hooks that write config and info out through their own store() methods. Its Builder fills in
 * the hooks that turn sub-stores back into those objects. The setter overrides only narrow the
 * return type, so chained calls keep returning an XmlModule.Builder.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class XmlModule extends Module<XmlModuleConfig, XmlModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("xml");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built from an empty Builder, so its version, config and info are whatever Module.Builder
     * starts with.
     */
    private static final XmlModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static XmlModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static XmlModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private XmlModule(final Builder builder) {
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
     * Neither flag changes the output here; the config is written through its own store(), which
     * has no defaults or private data to filter.
     */
    @Override
    protected PbStore storeConfig(final XmlModuleConfig config, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As with the config, both flags are ignored and the info's own store() is returned; a null
     * info is rejected.
     */
    @Override
    protected PbStore storeInfo(final XmlModuleInfo info, final boolean includeDefaults,
            final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    public static final class Builder extends Module.Builder<XmlModuleConfig, XmlModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final XmlModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            // The store is handed to the Module.Builder constructor, which can call restoreConfig
            // and restoreInfo below to rebuild the typed parts.
            return new Builder(store);
        }

        private Builder() {
            // empty
        }

        private Builder(final XmlModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        @Override
        XmlModuleConfig restoreConfig(final PbStore store) {
            return XmlModuleConfig.restore(store);
        }

        @Override
        XmlModuleInfo restoreInfo(final PbStore store) {
            return XmlModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(final PbModuleVersion version) {
            // The cast holds as long as the base setter returns this same builder, which lets
            // callers chain XmlModule-specific calls.
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(final PbOptional<XmlModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final XmlModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<XmlModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final XmlModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            // Narrowed like the setters, so a chain that drops the info still ends in build()
            // returning an XmlModule.
            return (Builder) super.delInfo();
        }

        @Override
        public XmlModule build() {
            return new XmlModule(this);
        }

    }

}

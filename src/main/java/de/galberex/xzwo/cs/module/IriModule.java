/*
 * Wraps an "isdn" module's typed config and info in an immutable object, built through its nested
 * Builder. A builder can start empty (newInstance), from an existing module (copyOf) or from a
 * PbStore (restore), and build() passes it to the private constructor. storeConfig and storeInfo
 * turn config and info into PbStore form, and the builder's restore hooks do the reverse through
 * IsdnModuleConfig.restore and IsdnModuleInfo.restore.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class IriModule extends Module<IriModuleConfig, IriModuleInfo> {

    public final static PbModuleName NAME = PbModuleName.newInstance("iri");
    public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0,0);

    /**
     * Built during class initialization from an empty builder; NAME and EXPECTED_VERSION are
     * declared above it, so they are already set when this first instance is constructed.
     */
    private final static IriModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static IriModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shortcut for Builder.restore(store).build(), so a stored module goes through the same
     * builder path as one built by hand.
     */
    public static IriModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    // constructor

    private IriModule(IriModule.Builder builder) {
        super(builder);
    }

    // property methods

    @Override
    public final PbModuleName getName() {
        return NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    // misc methods

    @Override
    public IriModule.Builder newBuilder() {
        // Returns a builder seeded from this module, so edits produce a new module and this one
        // stays as it is.
        return IriModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(IriModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(IriModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    // builder class

    public static final class Builder extends Module.Builder<IriModuleConfig, IriModuleInfo> {

        // static creators

        public static IriModule.Builder newInstance() {
            return new IriModule.Builder();
        }

        public static IriModule.Builder copyOf(IriModule source) {
            return new IriModule.Builder(source);
        }

        public static IriModule.Builder restore(PbStore store) {
            return new IriModule.Builder(store);
        }

        // constructors

        private Builder() {
            super();
        }

        private Builder(IriModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        // misc

        @Override
        IriModuleConfig restoreConfig(PbStore store) {
            return IriModuleConfig.restore(store);
        }

        @Override
        IriModuleInfo restoreInfo(PbStore store) {
            return IriModuleInfo.restore(store);
        }

        // modify methods

        @Override
        public IriModule.Builder setVersion(PbModuleVersion version) {
            return (IriModule.Builder) super.setVersion(version);
        }

        @Override
        public IriModule.Builder setConfig(PbOptional<IriModuleConfig> config) {
            return (IriModule.Builder) super.setConfig(config);
        }

        @Override
        public IriModule.Builder setConfig(IriModuleConfig config) {
            return (IriModule.Builder) super.setConfig(config);
        }

        @Override
        public IriModule.Builder setInfo(PbOptional<IriModuleInfo> info) {
            return (IriModule.Builder) super.setInfo(info);
        }

        @Override
        public IriModule.Builder setInfo(IriModuleInfo info) {
            return (IriModule.Builder) super.setInfo(info);
        }

        @Override
        public IriModule.Builder delInfo() {
            return (IriModule.Builder) super.delInfo();
        }

        // build method

        @Override
        public IriModule build() {
            return new IriModule(this);
        }
    }
}

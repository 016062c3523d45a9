/*
 * Holds the config and info of the module registered under the name "isdn" as an immutable object
 * made through its nested Builder. IsdnModule.restore(store) runs Builder.restore, which hands the
 * store to the base builder constructor, then build(). newBuilder copies a module back into a
 * builder for edits. The storeConfig and storeInfo overrides delegate serialization to the config
 * and info objects themselves.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class IsdnModule extends Module<IsdnModuleConfig, IsdnModuleInfo> {

    public final static PbModuleName NAME = PbModuleName.newInstance("isdn");
    public final static PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0,0);

    /**
     * Created while the class initializes, from a builder with nothing set; it depends on NAME and
     * EXPECTED_VERSION being declared above, so both hold their values by the time this
     * constructor runs.
     */
    private final static IsdnModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static IsdnModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same path as calling Builder.restore(store).build() directly, so a restored module and a
     * built one come from the same construction code.
     */
    public static IsdnModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    // constructor

    private IsdnModule(IsdnModule.Builder builder) {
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
    public IsdnModule.Builder newBuilder() {
        // Starts a builder from this module's current state; the module itself is not changed by
        // later builder calls.
        return IsdnModule.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(IsdnModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(IsdnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    // builder class

    public static final class Builder extends Module.Builder<IsdnModuleConfig, IsdnModuleInfo> {

        // static creators

        public static IsdnModule.Builder newInstance() {
            return new IsdnModule.Builder();
        }

        public static IsdnModule.Builder copyOf(IsdnModule source) {
            return new IsdnModule.Builder(source);
        }

        public static IsdnModule.Builder restore(PbStore store) {
            return new IsdnModule.Builder(store);
        }

        // constructors

        private Builder() {
            super();
        }

        private Builder(IsdnModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        // misc

        @Override
        IsdnModuleConfig restoreConfig(PbStore store) {
            return IsdnModuleConfig.restore(store);
        }

        @Override
        IsdnModuleInfo restoreInfo(PbStore store) {
            return IsdnModuleInfo.restore(store);
        }

        // modify methods

        @Override
        public IsdnModule.Builder setVersion(PbModuleVersion version) {
            return (IsdnModule.Builder) super.setVersion(version);
        }

        @Override
        public IsdnModule.Builder setConfig(PbOptional<IsdnModuleConfig> config) {
            return (IsdnModule.Builder) super.setConfig(config);
        }

        @Override
        public IsdnModule.Builder setConfig(IsdnModuleConfig config) {
            return (IsdnModule.Builder) super.setConfig(config);
        }

        @Override
        public IsdnModule.Builder setInfo(PbOptional<IsdnModuleInfo> info) {
            return (IsdnModule.Builder) super.setInfo(info);
        }

        @Override
        public IsdnModule.Builder setInfo(IsdnModuleInfo info) {
            return (IsdnModule.Builder) super.setInfo(info);
        }

        @Override
        public IsdnModule.Builder delInfo() {
            return (IsdnModule.Builder) super.delInfo();
        }

        // build method

        @Override
        public IsdnModule build() {
            return new IsdnModule(this);
        }
    }
}

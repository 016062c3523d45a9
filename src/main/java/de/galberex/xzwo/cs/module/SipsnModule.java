/*
 * Describes the module named "sipsn" with expected version 0.0, as a Module whose configuration
 * type is SipsnModuleConfig and whose info type is SipsnModuleInfo. Its Builder extends
 * Module.Builder, provides the hooks that turn a store into each of those types, and overrides the
 * setters only to keep the narrowed return type in chained calls. Config and info are written out
 * by delegating to their own store() methods. A shared default instance comes from a builder with
 * no setters called.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SipsnModule extends Module<de.galberex.xzwo.cs.module.SipsnModuleConfig, de.galberex.xzwo.cs.module.SipsnModuleInfo> {

    /**
     * Returned by getName for every instance, regardless of builder contents.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("sipsn");

    /**
     * Fixed at 0.0 and returned by getExpectedVersion; this never reflects a version set on the
     * builder through setVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    private static final de.galberex.xzwo.cs.module.SipsnModule DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SipsnModule.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SipsnModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through Builder.restore, which gives the whole store to the Module.Builder store
     * constructor.
     */
    public static de.galberex.xzwo.cs.module.SipsnModule restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SipsnModule.Builder.restore(store).build();
    }

    /**
     * No instance fields are declared here; everything per instance is handed to Module through
     * the builder.
     */
    private SipsnModule(final de.galberex.xzwo.cs.module.SipsnModule.Builder builder) {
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
    public de.galberex.xzwo.cs.module.SipsnModule.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SipsnModule.Builder.copyOf(this);
    }

    /**
     * The includeDefaults and includePrivateData flags change nothing, since
     * SipsnModuleConfig.store() takes no options; a null config is rejected.
     */
    @Override
    protected PbStore storeConfig(final de.galberex.xzwo.cs.module.SipsnModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * Likewise for info: both flags are ignored and its own store() result is returned after a
     * null check.
     */
    @Override
    protected PbStore storeInfo(final de.galberex.xzwo.cs.module.SipsnModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<de.galberex.xzwo.cs.module.SipsnModuleConfig, de.galberex.xzwo.cs.module.SipsnModuleInfo> {

        public static de.galberex.xzwo.cs.module.SipsnModule.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SipsnModule.Builder();
        }

        public static de.galberex.xzwo.cs.module.SipsnModule.Builder copyOf(de.galberex.xzwo.cs.module.SipsnModule source) {
            return new de.galberex.xzwo.cs.module.SipsnModule.Builder(source);
        }

        /**
         * No addresses are stripped at this level; the store is passed unchanged to the
         * Module.Builder(PbStore) constructor.
         */
        public static de.galberex.xzwo.cs.module.SipsnModule.Builder restore(PbStore store) {
            return new de.galberex.xzwo.cs.module.SipsnModule.Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(de.galberex.xzwo.cs.module.SipsnModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Overrides the Module.Builder hook that turns a store into a config, using
         * SipsnModuleConfig.restore; package-private, so callable only within this package.
         */
        @Override
        de.galberex.xzwo.cs.module.SipsnModuleConfig restoreConfig(PbStore store) {
            return de.galberex.xzwo.cs.module.SipsnModuleConfig.restore(store);
        }

        /**
         * Matching hook for info, using SipsnModuleInfo.restore.
         */
        @Override
        de.galberex.xzwo.cs.module.SipsnModuleInfo restoreInfo(PbStore store) {
            return de.galberex.xzwo.cs.module.SipsnModuleInfo.restore(store);
        }

        /**
         * Each setter override delegates to the superclass and casts the result, keeping
         * SipsnModule.Builder as the chained type; the cast holds only while the superclass
         * returns this builder.
         */
        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder setVersion(PbModuleVersion version) {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.setVersion(version);
        }

        /**
         * The PbOptional overload lets a config be given as possibly absent; the next overload
         * takes a plain config.
         */
        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder setConfig(PbOptional<de.galberex.xzwo.cs.module.SipsnModuleConfig> config) {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.setConfig(config);
        }

        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder setConfig(de.galberex.xzwo.cs.module.SipsnModuleConfig config) {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.setConfig(config);
        }

        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder setInfo(PbOptional<de.galberex.xzwo.cs.module.SipsnModuleInfo> info) {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.setInfo(info);
        }

        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder setInfo(de.galberex.xzwo.cs.module.SipsnModuleInfo info) {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.setInfo(info);
        }

        @Override
        public de.galberex.xzwo.cs.module.SipsnModule.Builder delInfo() {
            return (de.galberex.xzwo.cs.module.SipsnModule.Builder) super.delInfo();
        }

        /**
         * Passes this builder to the private constructor, which hands it to Module.
         */
        @Override
        public de.galberex.xzwo.cs.module.SipsnModule build() {
            return new de.galberex.xzwo.cs.module.SipsnModule(this);
        }

    }

}

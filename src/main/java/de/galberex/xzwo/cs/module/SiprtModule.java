/*
 * Describes the module named "siprt" with expected version 3.0, as a Module whose configuration
 * type is SiprtModuleConfig and whose info type is SiprtModuleInfo. Its Builder extends
 * Module.Builder, supplies the hooks that turn a store into each of those two types, and overrides
 * each setter only to narrow the return type for chained calls. Writing config or info out
 * delegates to their own store() methods. A shared default instance comes from a builder with no
 * setters called.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class SiprtModule extends Module<de.galberex.xzwo.cs.module.SiprtModuleConfig, de.galberex.xzwo.cs.module.SiprtModuleInfo> {

    /**
     * Returned by getName for every instance, whatever the builder held.
     */
    public static final PbModuleName NAME = PbModuleName.newInstance("siprt");

    /**
     * Returned by getExpectedVersion as a fixed value of 3.0; it never reads the version a builder
     * sets through setVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(3, 0);

    private static final de.galberex.xzwo.cs.module.SiprtModule DEFAULT_INSTANCE = de.galberex.xzwo.cs.module.SiprtModule.Builder.newInstance().build();

    public static de.galberex.xzwo.cs.module.SiprtModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, which passes the whole store to the Module.Builder store
     * constructor.
     */
    public static de.galberex.xzwo.cs.module.SiprtModule restore(PbStore store) {
        return de.galberex.xzwo.cs.module.SiprtModule.Builder.restore(store).build();
    }

    /**
     * This class declares no instance fields; all per-instance state goes through the builder into
     * Module.
     */
    private SiprtModule(final de.galberex.xzwo.cs.module.SiprtModule.Builder builder) {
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
    public de.galberex.xzwo.cs.module.SiprtModule.Builder newBuilder() {
        return de.galberex.xzwo.cs.module.SiprtModule.Builder.copyOf(this);
    }

    /**
     * includeDefaults and includePrivateData have no effect here, because
     * SiprtModuleConfig.store() takes no options; a null config is rejected first.
     */
    @Override
    protected PbStore storeConfig(final de.galberex.xzwo.cs.module.SiprtModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    /**
     * As with config, both flags are ignored and the info's own store() output is returned after a
     * null check.
     */
    @Override
    protected PbStore storeInfo(final de.galberex.xzwo.cs.module.SiprtModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<de.galberex.xzwo.cs.module.SiprtModuleConfig, de.galberex.xzwo.cs.module.SiprtModuleInfo> {

        public static de.galberex.xzwo.cs.module.SiprtModule.Builder newInstance() {
            return new de.galberex.xzwo.cs.module.SiprtModule.Builder();
        }

        public static de.galberex.xzwo.cs.module.SiprtModule.Builder copyOf(de.galberex.xzwo.cs.module.SiprtModule source) {
            return new de.galberex.xzwo.cs.module.SiprtModule.Builder(source);
        }

        /**
         * Unlike the config and info builders, no addresses are stripped here; the store goes
         * unchanged to the Module.Builder(PbStore) constructor.
         */
        public static de.galberex.xzwo.cs.module.SiprtModule.Builder restore(PbStore store) {
            return new de.galberex.xzwo.cs.module.SiprtModule.Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(de.galberex.xzwo.cs.module.SiprtModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        /**
         * Override of the Module.Builder hook that turns a store into a config, done through
         * SiprtModuleConfig.restore; being package-private, only code in this package can call it.
         */
        @Override
        de.galberex.xzwo.cs.module.SiprtModuleConfig restoreConfig(PbStore store) {
            return de.galberex.xzwo.cs.module.SiprtModuleConfig.restore(store);
        }

        /**
         * Same hook for info, built through SiprtModuleInfo.restore.
         */
        @Override
        de.galberex.xzwo.cs.module.SiprtModuleInfo restoreInfo(PbStore store) {
            return de.galberex.xzwo.cs.module.SiprtModuleInfo.restore(store);
        }

        /**
         * Each setter override calls the superclass and casts the result, so chained calls keep
         * returning SiprtModule.Builder; the cast holds only while the superclass returns this
         * builder.
         */
        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder setVersion(PbModuleVersion version) {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.setVersion(version);
        }

        /**
         * One overload takes a PbOptional, so a config can be passed as possibly absent; the next
         * takes a bare config.
         */
        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder setConfig(PbOptional<de.galberex.xzwo.cs.module.SiprtModuleConfig> config) {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.setConfig(config);
        }

        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder setConfig(de.galberex.xzwo.cs.module.SiprtModuleConfig config) {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.setConfig(config);
        }

        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder setInfo(PbOptional<de.galberex.xzwo.cs.module.SiprtModuleInfo> info) {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.setInfo(info);
        }

        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder setInfo(de.galberex.xzwo.cs.module.SiprtModuleInfo info) {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.setInfo(info);
        }

        @Override
        public de.galberex.xzwo.cs.module.SiprtModule.Builder delInfo() {
            return (de.galberex.xzwo.cs.module.SiprtModule.Builder) super.delInfo();
        }

        /**
         * Hands this builder to the private constructor, which passes it on to Module.
         */
        @Override
        public de.galberex.xzwo.cs.module.SiprtModule build() {
            return new de.galberex.xzwo.cs.module.SiprtModule(this);
        }

    }

}

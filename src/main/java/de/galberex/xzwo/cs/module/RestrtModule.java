/*
 * Module subtype for the module named "restrt", pairing RestrtModuleConfig and RestrtModuleInfo
 * with the Module base class. Its Builder forwards creating, copying and restoring to
 * Module.Builder, supplies the two restore steps that turn a PbStore into the typed config or
 * info, and narrows setter return types for chaining. Writing back goes through storeConfig and
 * storeInfo, which delegate to the value classes' own store methods.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class RestrtModule extends
        Module<RestrtModuleConfig, RestrtModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("restrt");

    /**
     * Returned by getExpectedVersion for every instance of this module.
     */
    public static final PbModuleVersion EXPECTED_VERSION =
            PbModuleVersion.newInstance(0, 0);

    public static RestrtModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static final RestrtModule DEFAULT_INSTANCE =
            RestrtModule.Builder.newInstance().build();

    public static RestrtModule restore(final PbStore store) {
        return RestrtModule.Builder.restore(store).build();
    }

    public static final class Builder extends
            Module.Builder<RestrtModuleConfig, RestrtModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final RestrtModule source) {
            return new Builder(source);
        }

        /**
         * Unlike the value classes, restoring here goes through a constructor that hands the whole
         * store to Module.Builder.
         */
        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
            super();
        }

        private Builder(final RestrtModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Restore step for the config type, delegating to RestrtModuleConfig.restore, which keeps
         * every entry of the given store as unknown options.
         */
        @Override
        RestrtModuleConfig restoreConfig(final PbStore store) {
            return RestrtModuleConfig.restore(store);
        }

        /**
         * Restore step for the info type, delegating in the same way to RestrtModuleInfo.restore.
         */
        @Override
        RestrtModuleInfo restoreInfo(final PbStore store) {
            return RestrtModuleInfo.restore(store);
        }

        /**
         * Calls the base setter and casts its result back to this Builder type, as do the other
         * setter overrides here, so chained calls end in the build that returns RestrtModule.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(
                final PbOptional<RestrtModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final RestrtModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(
                final PbOptional<RestrtModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final RestrtModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public RestrtModule build() {
            return new RestrtModule(this);
        }
    }

    private RestrtModule(final Builder builder) {
        super(builder);
    }

    @Override
    public final PbModuleName getName() {
        return RestrtModule.NAME;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return RestrtModule.EXPECTED_VERSION;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Both flags are accepted but not passed on, since RestrtModuleConfig.store takes none; the
     * config has no known fields that defaults or private data could affect.
     */
    @Override
    protected PbStore storeConfig(final RestrtModuleConfig config,
            final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    /**
     * As for the config, the flags go unused and the null check runs before delegating to
     * info.store.
     */
    @Override
    protected PbStore storeInfo(final RestrtModuleInfo info,
            final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }
}

/*
 * Defines the module registered under the name "json", binding the generic Module base to
 * JsonModuleConfig and JsonModuleInfo. Instances come from the nested Builder in one of three
 * ways: fresh, copied from an existing module through newBuilder, or rebuilt from a PbStore
 * through restore. The Builder tells the base how to restore each typed part and narrows the
 * fluent setters to its own type. Writing config and info back out is left to each part's own
 * store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class JsonModule extends Module<JsonModuleConfig, JsonModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("json");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * Built once when the class loads, from a builder with no values set, so it carries whatever
     * starting state the base builder gives; every caller shares this one instance.
     */
    private static final JsonModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static JsonModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Same as Builder.restore(store).build(); call Builder.restore directly when fields must be
     * changed before the module is built.
     */
    public static JsonModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private JsonModule(final Builder builder) {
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
        // Starts a builder from this module's state via Builder.copyOf; edits made on it show up
        // only in the module it later builds, not in this one.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final JsonModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final JsonModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    /**
     * Mutable counterpart of JsonModule; each static factory picks one base constructor (empty,
     * copy of a module, or parsed store).
     */
    public static final class Builder extends Module.Builder<JsonModuleConfig, JsonModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final JsonModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }


        private Builder() {
            super();
        }

        private Builder(final JsonModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }


        @Override
        JsonModuleConfig restoreConfig(final PbStore store) {
            return JsonModuleConfig.restore(store);
        }

        @Override
        JsonModuleInfo restoreInfo(final PbStore store) {
            return JsonModuleInfo.restore(store);
        }


        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }


        @Override
        public Builder setConfig(final PbOptional<JsonModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final JsonModuleConfig config) {
            return (Builder) super.setConfig(config);
        }


        @Override
        public Builder setInfo(final PbOptional<JsonModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final JsonModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }


        @Override
        public JsonModule build() {
            return new JsonModule(this);
        }

    }

}

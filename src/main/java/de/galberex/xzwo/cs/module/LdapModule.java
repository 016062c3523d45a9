/*
 * Defines the module named "ldap", binding the generic Module base to LdapModuleConfig and
 * LdapModuleInfo. A nested Builder creates every instance: empty, copied from a module through
 * newBuilder, or parsed from a PbStore through restore. The Builder supplies the base with typed
 * restoration of the config and info parts and keeps its fluent setters returning its own type.
 * Each part's store method handles writing it back out.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class LdapModule extends Module<LdapModuleConfig, LdapModuleInfo> {
    public static final PbModuleName NAME = PbModuleName.newInstance("ldap");
    /**
     * The expected version differs from the json module's, since each module type reports its own
     * constant through getExpectedVersion.
     */
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(1, 0);

    /**
     * Created once at class load from an untouched builder and shared by every caller of
     * getDefaultInstance.
     */
    private static final LdapModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static LdapModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(); use the Builder form to adjust fields before
     * building.
     */
    public static LdapModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }


    private LdapModule(final Builder builder) {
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
        // Returns a builder seeded from this module; changes made on it affect only the modules it
        // builds later.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final LdapModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(final LdapModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }


    /**
     * Mutable side of LdapModule; each static factory picks one of the three base constructors,
     * for an empty builder, a copy, or a store.
     */
    public static final class Builder extends Module.Builder<LdapModuleConfig, LdapModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final LdapModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }


        private Builder() {
            super();
        }

        private Builder(final LdapModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }


        @Override
        LdapModuleConfig restoreConfig(final PbStore store) {
            return LdapModuleConfig.restore(store);
        }

        @Override
        LdapModuleInfo restoreInfo(final PbStore store) {
            return LdapModuleInfo.restore(store);
        }


        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }


        @Override
        public Builder setConfig(final PbOptional<LdapModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final LdapModuleConfig config) {
            return (Builder) super.setConfig(config);
        }


        @Override
        public Builder setInfo(final PbOptional<LdapModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final LdapModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }


        @Override
        public LdapModule build() {
            return new LdapModule(this);
        }

    }

}

/*
 * Specialises the generic Module to DbgModuleConfig and DbgModuleInfo under the name dbg with
 * expected version (0, 0). Its Builder supplies restoreConfig and restoreInfo, which turn stores
 * into the config and info types through their restore methods, while storeConfig and storeInfo
 * write them back through their store methods. The setter overrides only narrow their return type
 * so chained calls keep the DbgModule.Builder type.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class DbgModule extends Module<DbgModuleConfig, DbgModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("dbg");

    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    /**
     * DbgModule.Builder holds no fields of its own, so this instance carries only the defaults of
     * the superclass builder.
     */
    private static final DbgModule DEFAULT_INSTANCE = DbgModule.Builder.newInstance().build();

    public static DbgModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DbgModule restore(final PbStore store) {
        return DbgModule.Builder.restore(store).build();
    }

    private DbgModule(final DbgModule.Builder builder) {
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
    public DbgModule.Builder newBuilder() {
        return DbgModule.Builder.copyOf(this);
    }

    /**
     * Both flags are ignored because the config's store method takes no options; the output is the
     * same for every combination.
     */
    @Override
    protected PbStore storeConfig(final DbgModuleConfig config, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(final DbgModuleInfo info, final boolean includeDefaults, final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    public static final class Builder extends Module.Builder<DbgModuleConfig, DbgModuleInfo> {

        public static DbgModule.Builder newInstance() {
            return new DbgModule.Builder();
        }

        public static DbgModule.Builder copyOf(final DbgModule source) {
            return new DbgModule.Builder(source);
        }

        public static DbgModule.Builder restore(final PbStore store) {
            return new DbgModule.Builder(store);
        }

        private Builder() {
            // nothing
        }

        private Builder(final DbgModule source) {
            super(source);
        }

        /**
         * Used by restore; reading the store is left entirely to the superclass constructor.
         */
        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Package-private hook; DbgModuleConfig models no fields, so all of the store handed in
         * becomes its unknown options.
         */
        @Override
        DbgModuleConfig restoreConfig(final PbStore store) {
            return DbgModuleConfig.restore(store);
        }

        @Override
        DbgModuleInfo restoreInfo(final PbStore store) {
            return DbgModuleInfo.restore(store);
        }

        /**
         * The cast holds only while the superclass setter returns this builder; it lets chained
         * calls stay on DbgModule.Builder.
         */
        @Override
        public DbgModule.Builder setVersion(final PbModuleVersion version) {
            return (DbgModule.Builder) super.setVersion(version);
        }

        @Override
        public DbgModule.Builder setConfig(final PbOptional<DbgModuleConfig> config) {
            return (DbgModule.Builder) super.setConfig(config);
        }

        @Override
        public DbgModule.Builder setConfig(final DbgModuleConfig config) {
            return (DbgModule.Builder) super.setConfig(config);
        }

        @Override
        public DbgModule.Builder setInfo(final PbOptional<DbgModuleInfo> info) {
            return (DbgModule.Builder) super.setInfo(info);
        }

        @Override
        public DbgModule.Builder setInfo(final DbgModuleInfo info) {
            return (DbgModule.Builder) super.setInfo(info);
        }

        @Override
        public DbgModule.Builder delInfo() {
            return (DbgModule.Builder) super.delInfo();
        }

        /**
         * Creates a new module from the builder's current state on every call.
         */
        @Override
        public DbgModule build() {
            return new DbgModule(this);
        }
    }
}

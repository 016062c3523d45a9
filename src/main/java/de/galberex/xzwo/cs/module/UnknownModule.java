/*
 * Represents a module whose name is not fixed in code, keeping its config and info as raw PbStore
 * values without parsing them. The name lives in each instance and is set through the Builder. The
 * expected version is fixed at PbModuleVersion.newInstance(0, 0), and isCompatible always reports
 * true. Restoring passes the name and store to the Builder, whose restoreConfig and restoreInfo
 * hand stores back unchanged. storeConfig and storeInfo do the same in the other direction, so
 * data passes through as given.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;

public final class UnknownModule extends Module<PbStore, PbStore> {
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(0, 0);

    public static UnknownModule restore(PbModuleName name, PbStore store) {
        return Builder.restore(name, store).build();
    }

    /**
     * Held per instance because this class has no fixed name, and copied from the Builder at
     * construction.
     */
    private final PbModuleName name;

    private UnknownModule(Builder builder) {
        super(builder);

        this.name = builder.name;
    }

    @Override
    public final PbModuleName getName() {
        return this.name;
    }

    @Override
    public PbModuleVersion getExpectedVersion() {
        return EXPECTED_VERSION;
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Returns the given config itself; includeDefaults and includePrivateData have no effect here.
     */
    @Override
    protected PbStore storeConfig(PbStore config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config;
    }

    @Override
    protected PbStore storeInfo(PbStore info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info;
    }

    public static final class Builder extends Module.Builder<PbStore, PbStore> {
        public static Builder newInstance(PbModuleName name) {
            return new Builder(name);
        }

        public static Builder copyOf(UnknownModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbModuleName name, PbStore store) {
            return new Builder(name, store);
        }

        private PbModuleName name;

        private Builder(PbModuleName name) {
            this.name = name;
        }

        private Builder(UnknownModule source) {
            super(source);

            this.name = source.name;
        }

        /**
         * Java requires super(store) to run first; the name is then assigned through setName so it
         * is checked for null.
         */
        private Builder(PbModuleName name, PbStore store) {
            super(store);

            setName(name);
        }

        /**
         * Config stays as the raw store, mirroring storeConfig's pass-through.
         */
        @Override
        PbStore restoreConfig(PbStore store) {
            return store;
        }

        @Override
        PbStore restoreInfo(PbStore store) {
            return store;
        }

        public Builder setName(PbModuleName name) {
            PbArguments.checkNotNull(name, "name");

            this.name = name;

            return this;
        }

        /**
         * Each override narrows the return type, so chained calls stay on this Builder and can
         * still reach setName.
         */
        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<PbStore> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(PbStore config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<PbStore> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(PbStore info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        @Override
        public UnknownModule build() {
            return new UnknownModule(this);
        }
    }
}

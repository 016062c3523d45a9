/*
 * Describes the module named "cs" at expected version 4.1 on top of the generic Module base,
 * pairing it with CsModuleConfig and CsModuleInfo and publishing one boolean status item.
 * Instances come from the nested Builder, which starts empty, copies an existing module with
 * copyOf, or reads one back from a PbStore with restore. The builder's restoreConfig and
 * restoreInfo hooks hand the parts to CsModuleConfig.restore and CsModuleInfo.restore, and
 * storeConfig and storeInfo go the other way through each part's own store.
 * preserveSystemIdentifierFrom carries a system identifier over from another configuration before
 * building.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

public final class CsModule extends Module<CsModuleConfig, CsModuleInfo> {

    public static final PbModuleName NAME = PbModuleName.newInstance("cs");
    public static final PbModuleVersion EXPECTED_VERSION = PbModuleVersion.newInstance(4, 1);

    /**
     * Name of the only status item; the static block below registers it with type BOOL.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MAINTENANCE_MODE_ACTIVE = CsStatusItemName.newInstance("csMaintenanceModeActive");

    private static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        // Built once at class load, so every instance returns this same table from
        // getCsStatusItemNameAndTypes.
        CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();

        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_MAINTENANCE_MODE_ACTIVE, CsStatusItemType.BOOL));

        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    /**
     * One shared instance from an empty builder, returned by every getDefaultInstance call.
     */
    private static final CsModule DEFAULT_INSTANCE = Builder.newInstance().build();

    public static CsModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsModule restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private CsModule(Builder builder) {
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
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    public boolean isSetDeltaConfigSupported() {
        // Uses the version field inherited from Module. Example: 1.4 compares below 1.5 and gives
        // false, while 1.5 and the expected 4.1 both give true.
        return (version.compareTo(PbModuleVersion.newInstance(1, 5)) >= 0);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(CsModuleConfig config, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");

        return config.store();
    }

    @Override
    protected PbStore storeInfo(CsModuleInfo info, boolean includeDefaults, boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");

        return info.store();
    }

    /**
     * The setter overrides only narrow the return type to this Builder, so a chain can still reach
     * preserveSystemIdentifierFrom and end in a build that returns CsModule.
     */
    public final static class Builder extends Module.Builder<CsModuleConfig, CsModuleInfo> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(CsModule source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(CsModule source) {
            super(source);
        }

        private Builder(PbStore store) {
            super(store);
        }

        @Override
        CsModuleConfig restoreConfig(PbStore store) throws PbRestorationException {
            return CsModuleConfig.restore(store);
        }

        @Override
        CsModuleInfo restoreInfo(PbStore store) {
            return CsModuleInfo.restore(store);
        }

        @Override
        public Builder setVersion(PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(PbOptional<CsModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(CsModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(PbOptional<CsModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(CsModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Makes the identifier of this builder's config follow the source config, so the same
         * system identity survives when the config is replaced; returns this builder for chaining.
         */
        public Builder preserveSystemIdentifierFrom(PbOptional<CsModuleConfig> sourceModuleConfig) {
            PbArguments.checkNotNull(sourceModuleConfig, "sourceModuleConfig");

            if (sourceModuleConfig.isPresent()) {

                if (this.config.isPresent()) {
                    // Rebuilds only when the identifiers differ; with equal identifiers the
                    // current config object and its other fields stay untouched.
                    if (!sourceModuleConfig.get().getSystemIdentifier().equals(this.config.get().getSystemIdentifier())) {
                        this.config = PbOptional.of(this.config.get().newBuilder().setSystemIdentifier(sourceModuleConfig.get().getSystemIdentifier()).build());
                    }
                } else {
                    // Without a config of its own, the builder gets a new config holding the
                    // source identifier and default comment and flags.
                    this.config = PbOptional.of(CsModuleConfig.Builder.newInstance(sourceModuleConfig.get().getSystemIdentifier()).build());
                }

            } else if (this.config.isPresent()) {
                // With no source identifier to keep, an existing config gets a new random one; if
                // neither config is present nothing changes.
                this.config = PbOptional.of(this.config.get().newBuilder().setSystemIdentifier(PbIdentifier.newRandomInstance()).build());
            }

            return this;
        }

        @Override
        public CsModule build() {
            return new CsModule(this);
        }
    }
}

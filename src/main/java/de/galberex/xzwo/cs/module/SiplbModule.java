/*
 * Holds the module named "siplb", which the code expects at version 3.0, and declares three
 * integer status items for redirects per second, minute and hour. Instances are immutable values,
 * and the nested Builder is the only way to make one: it can start empty, copy an existing module,
 * or restore from a PbStore. When restoring, the builder's hooks turn stored sections into parts
 * through SiplbModuleConfig.restore and SiplbModuleInfo.restore. Storing goes the other way,
 * through storeConfig and storeInfo, which call each part's own store method.
 */
package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbModuleName;
import de.galberex.pb.PbModuleVersion;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

public final class SiplbModule
    extends Module<SiplbModuleConfig, SiplbModuleInfo> {
    public static final PbModuleName NAME =
        PbModuleName.newInstance("siplb");

    public static final PbModuleVersion EXPECTED_VERSION =
        PbModuleVersion.newInstance(3, 0);

    public static final CsStatusItemName STATUS_ITEM_NAME_REDIRECT_SECOND =
        CsStatusItemName.newInstance("siplbRedirectSecond");

    public static final CsStatusItemName STATUS_ITEM_NAME_REDIRECT_MINUTE =
        CsStatusItemName.newInstance("siplbRedirectMinute");

    public static final CsStatusItemName STATUS_ITEM_NAME_REDIRECT_HOUR =
        CsStatusItemName.newInstance("siplbRedirectHour");

    //@formatter:off
    private static final CsStatusItemNameAndTypeTable
        STATUS_ITEM_NAME_AND_TYPE_TABLE;
    static {
          // The table is filled once, in the order second, minute, hour, and each item is typed
          // INT. A new status item needs a name constant above and one more add call here, placed
          // before build.
          CsStatusItemNameAndTypeTable.Builder builder =
            CsStatusItemNameAndTypeTable.Builder.newInstance();

          builder.add(
            CsStatusItemNameAndType.newInstance(
                STATUS_ITEM_NAME_REDIRECT_SECOND,
                CsStatusItemType.INT));

          builder.add(
            CsStatusItemNameAndType.newInstance(
                STATUS_ITEM_NAME_REDIRECT_MINUTE,
                CsStatusItemType.INT));

          builder.add(
            CsStatusItemNameAndType.newInstance(
                STATUS_ITEM_NAME_REDIRECT_HOUR,
                CsStatusItemType.INT));

          // This is the only assignment, and it is what lets the field stay final.
          STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }
    //@formatter:on

    private static final SiplbModule DEFAULT_INSTANCE =
        Builder.newInstance().build();

    /**
     * Returns one shared instance built from an empty Builder. It is declared after the status
     * table because static fields initialize in textual order, so every field above is set before
     * that build runs.
     */
    public static SiplbModule getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore(store).build(), so each call returns a new module.
     */
    public static SiplbModule restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so instances can only come from Builder.build.
     */
    private SiplbModule(final Builder builder) {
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
        // Every call returns the same shared table of the three redirect counters.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public Builder newBuilder() {
        // Starts a builder from this module's state, so changes made through it end up in a new
        // module rather than in this one.
        return Builder.copyOf(this);
    }

    /**
     * Writes the config with its own store method; the includeDefaults and includePrivateData
     * flags are not consulted. A null config fails the checkNotNull call.
     */
    @Override
    protected PbStore storeConfig(
        final SiplbModuleConfig config,
        final boolean includeDefaults,
        final boolean includePrivateData) {
        PbArguments.checkNotNull(config, "config");
        return config.store();
    }

    @Override
    protected PbStore storeInfo(
        final SiplbModuleInfo info,
        final boolean includeDefaults,
        final boolean includePrivateData) {
        PbArguments.checkNotNull(info, "info");
        return info.store();
    }

    /**
     * Fixes the base builder's type parameters to this module's config and info types. Each setter
     * override only narrows the return type so that calls can be chained.
     */
    public static final class Builder
        extends Module.Builder<SiplbModuleConfig, SiplbModuleInfo> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SiplbModule source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            return new Builder(store);
        }

        private Builder() {
        }

        private Builder(final SiplbModule source) {
            super(source);
        }

        private Builder(final PbStore store) {
            super(store);
        }

        /**
         * Package-access hook that turns a stored config section into a SiplbModuleConfig.
         */
        @Override
        SiplbModuleConfig restoreConfig(final PbStore store) {
            return SiplbModuleConfig.restore(store);
        }

        @Override
        SiplbModuleInfo restoreInfo(final PbStore store) {
            return SiplbModuleInfo.restore(store);
        }

        /**
         * The cast throws ClassCastException if the base setter returns a builder of any other
         * type.
         */
        @Override
        public Builder setVersion(final PbModuleVersion version) {
            return (Builder) super.setVersion(version);
        }

        @Override
        public Builder setConfig(
            final PbOptional<SiplbModuleConfig> config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setConfig(final SiplbModuleConfig config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setInfo(final PbOptional<SiplbModuleInfo> info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder setInfo(final SiplbModuleInfo info) {
            return (Builder) super.setInfo(info);
        }

        @Override
        public Builder delInfo() {
            return (Builder) super.delInfo();
        }

        /**
         * Makes a new module from the builder's current state on each call, so one builder can
         * produce several modules.
         */
        @Override
        public SiplbModule build() {
            return new SiplbModule(this);
        }
    }
}

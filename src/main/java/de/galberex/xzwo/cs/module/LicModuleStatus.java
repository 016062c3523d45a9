package de.galberex.xzwo.cs.module;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.status.CsStatus;
import de.galberex.xzwo.cs.status.CsStatusItem;
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemStore;
import de.galberex.xzwo.lic.system.LicSystemIdInfoList;
import de.galberex.xzwo.lic.system.LicSystemLicencingInfo;

/**
 * LicModule status.
 * <p>
 * Each item is stored as a separate store entry in a {@link CsStatus CsStatus}.
 * Please refer to {@link #store() store} and {@link #restore(PbStore) restore}.
 */
public final class LicModuleStatus implements ModuleStatus {
    /**
     * Status items name and type.
     * <p>
     * Add new status items below.
     * <p>
     * Use following naming convention:
     * <ol>
     * <li> Use singular
     * <li> Starting *must* with module name
     * <li> Separate by underscore
     * <li> Contain type info at end
     * <li> Use CamelCase
     * </ol>
     * <p>
     * Examples:
     * <ul>
     * <li> {@code mainUptimeSeconds}: time, whole seconds of runtime up to now
     * <li> {@code fooCountInteger}: integer, number of foos
     * </ul>
     */
    public enum Items {
        /**
         * These names are the keys in the CsStatus. Renaming one means stored status under the old
         * name is no longer found by restoreFromCsStatus.
         */
        LIC_SYSTEM_LICENCING_INFO("licSystemLicencingInfo"),
        LIC_SYSTEM_SYSTEM_ID_INFOS("licSystemSystemIdInfos");

        private final CsStatusItemName name;

        @SuppressWarnings("nullness")
        Items(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = CsStatusItemName.newInstance(name);
        }

        public CsStatusItemName getName() {
            return this.name;
        }
    }

    private static final LicModuleStatus DEFAULT_INSTANCE = Builder.newInstance().build();

    /**
     * Returns the default instance of LicModuleStatus.
     *
     * @return default instance
     */
    public static LicModuleStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores a LicModuleStatus from a PbStore.
     *
     * @param store PbStore to restore from
     * @return restored LicModuleStatus
     */
    public static LicModuleStatus restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Restores a LicModuleStatus from a CsStatus.
     *
     * @param status CsStatus to restore from
     * @return restored LicModuleStatus
     */
    public static LicModuleStatus restoreFromCsStatus(final CsStatus status) {
        return Builder.restoreFromCsStatus(status).build();
    }

    /**
     * Neither field is ever null: the builder starts with default values and its setters reject
     * null.
     */
    private final LicSystemLicencingInfo licencingInfo;
    private final LicSystemIdInfoList systemIdInfos;

    /**
     * Aggregate of licencingInfo, systemIdInfos
     */
    @SuppressWarnings("nullness")
    private LicModuleStatus(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.licencingInfo = builder.licencingInfo;
        this.systemIdInfos = builder.systemIdInfos;
    }

    public LicSystemLicencingInfo getLicencingInfo() {
        return this.licencingInfo;
    }

    public LicSystemIdInfoList getSystemIdInfos() {
        return this.systemIdInfos;
    }

    @Override
    public PbStore store() {
        return storeToCsStatus().store();
    }

    /**
     * Both items are always written as item stores, so restoreFromCsStatus can read back anything
     * written here.
     */
    public CsStatus storeToCsStatus() {
        CsStatus.Builder statusBuilder = CsStatus.Builder.newInstance();
        statusBuilder.put(
                Items.LIC_SYSTEM_LICENCING_INFO.getName(),
                CsStatusItemStore.newInstance(this.licencingInfo.store()));
        statusBuilder.put(
                Items.LIC_SYSTEM_SYSTEM_ID_INFOS.getName(),
                CsStatusItemStore.newInstance(this.systemIdInfos.store()));
        return statusBuilder.build();
    }

    /**
     * Returns a new builder to build an LicModuleStatus.
     *
     * @return builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Field order matters: the hash is 31 times (31 + h(licencingInfo)) plus
            // h(systemIdInfos); for example h values 2 and 3 give 31*33+3 = 1026.
            result = prime * result + this.licencingInfo.hashCode();
            result = prime * result + this.systemIdInfos.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LicModuleStatus)) {
            return false;
        }
        final LicModuleStatus other = (LicModuleStatus) obj;
        // Unequal cached hashes, when both are set, prove inequality; otherwise the field
        // comparison below decides.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.licencingInfo.equals(other.licencingInfo)) {
            return false;
        }
        if (!this.systemIdInfos.equals(other.systemIdInfos)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder for LicModuleStatus.
     */
    public static final class Builder {
        /**
         * Creates a new builder for the LicModuleStatus.
         *
         * @return new LicModuleStatusBuilder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a builder initialized with the values from another LicModuleStatus.
         *
         * @param source LicModuleStatus to copy from
         * @return new LicModuleStatusBuilder
         */
        @SuppressWarnings("boxing")
        public static Builder copyOf(final LicModuleStatus source) {
            return new Builder(source);
        }

        /**
         * Creates a builder from PbStore.
         *
         * @param store PbStore to restore from
         * @return new LicModuleStatusBuilder
         */
        public static Builder restore(final PbStore store) {
            // The PbStore is first read as a CsStatus, so it must have the layout that
            // storeToCsStatus produces.
            return restoreFromCsStatus(CsStatus.restore(store));
        }

        /**
         * Creates a builder initialized with the values from a CsStatus.
         *
         * @param status CsStatus to restore from
         * @return new LicModuleStatusBuilder
         */
        @SuppressWarnings({ "boxing", "nullness" })
        public static Builder restoreFromCsStatus(final CsStatus status) {
            PbArguments.checkNotNull(status, "status");
            final Builder builder = newInstance();
            final PbOptional<CsStatusItem> licSystemLicencingInfo = status
                    .get(Items.LIC_SYSTEM_LICENCING_INFO.getName());
            // An item that is missing, or present but not an item store, is skipped without error,
            // and the builder's default value stays.
            if (licSystemLicencingInfo.isPresent() && licSystemLicencingInfo.get().isItemStore()) {
                builder.setLicencingInfo(
                        LicSystemLicencingInfo.restore(licSystemLicencingInfo.get().asItemStore().getValue()));
            }
            final PbOptional<CsStatusItem> licSystemSystemIdInfos = status
                    .get(Items.LIC_SYSTEM_SYSTEM_ID_INFOS.getName());
            // Same rule here: a missing or non-store item leaves the empty list in place.
            if (licSystemSystemIdInfos.isPresent() && licSystemSystemIdInfos.get().isItemStore()) {
                builder.setSystemIdInfos(
                        LicSystemIdInfoList.restore(licSystemSystemIdInfos.get().asItemStore().getValue()));
            }
            return builder;
        }

        private LicSystemLicencingInfo licencingInfo;
        private LicSystemIdInfoList systemIdInfos;

        /**
         * Creates a new builder with default values.
         */
        @SuppressWarnings("nullness")
        private Builder() {
            super();
            // These defaults are what build produces for any item that restoreFromCsStatus does
            // not find.
            this.licencingInfo = LicSystemLicencingInfo.getDefaultInstance();
            this.systemIdInfos = LicSystemIdInfoList.getEmptyInstance();
        }

        /**
         * Creates a builder initialized with the values from a java bean.
         *
         * @param source LicModuleStatus to copy from
         */
        @SuppressWarnings("nullness")
        private Builder(final LicModuleStatus source) {
            super();
            PbArguments.checkNotNull(source, "source");
            // The references are shared with the source, not copied.
            this.systemIdInfos = source.systemIdInfos;
            this.licencingInfo = source.licencingInfo;
        }

        /**
         * Get LicenceManager licenceInfo.
         *
         * @return info
         */
        public LicSystemLicencingInfo getLicencingInfo() {
            return this.licencingInfo;
        }

        /**
         * Set LicenceManager licenceInfo.
         *
         * @param licencingInfo info
         * @return this builder
         */
        public Builder setLicencingInfo(LicSystemLicencingInfo licencingInfo) {
            PbArguments.checkNotNull(licencingInfo, "licencingInfo");
            this.licencingInfo = licencingInfo;
            return this;
        }

        /**
         * Returns the systemIdInfos of Status.
         *
         * @return systemIdInfos
         */
        public LicSystemIdInfoList getSystemIdInfos() {
            return this.systemIdInfos;
        }

        /**
         * Sets the systemIdInfos of Status.
         *
         * @param systemIdInfos systemIdInfos
         * @return this builder
         */
        public Builder setSystemIdInfos(final LicSystemIdInfoList systemIdInfos) {
            PbArguments.checkNotNull(systemIdInfos, "systemIdInfos");
            this.systemIdInfos = systemIdInfos;
            return this;
        }

        /**
         * Builds a new LicModuleStatus object using the builder's current state.
         *
         * @return LicModuleStatus
         */
        public LicModuleStatus build() {
            return new LicModuleStatus(this);
        }

        /**
         * Returns a PbStore that contains the values of this builder.
         *
         * @return PbStore
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a throwaway status on each call, so the value changes whenever the builder is
         * changed.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

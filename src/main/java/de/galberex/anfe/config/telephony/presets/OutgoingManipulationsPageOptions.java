package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/**
 * Immutable options for the outgoing manipulations page; changes go through a builder from
 * newBuilder() and produce a new instance.
 */
public final class OutgoingManipulationsPageOptions {

    /**
     * Built from an untouched builder: visible, no rewrite table, auto adjustment NONE and no
     * region tables.
     */
    private static final OutgoingManipulationsPageOptions DEFAULT_INSTANCE = new OutgoingManipulationsPageOptions(
            Builder.newInstance());

    /**
     * Gets the default instance.
     *
     * @return the default instance
     */
    public static OutgoingManipulationsPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the object from the store.
     *
     * @param store the store
     * @return the object
     */
    public static OutgoingManipulationsPageOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final boolean visible;
    private final PbOptional<TelRewriteTable> rewriteTable;
    private final OutgoingManipulationsAutoAdjustment autoAdjustment;
    /**
     * Region tables are held in an immutable map, so sharing it between builder and instance needs
     * no copy.
     */
    private final ImmutableMap<Region, TelRewriteTable> regionTables;

    /** The hash code - {@code 0} if not calculated. */
    private int hash;

    /**
     * Fields are taken from the builder as they are; the builder setters have already rejected
     * nulls.
     */
    private OutgoingManipulationsPageOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        visible = builder.visible;
        rewriteTable = builder.rewriteTable;
        autoAdjustment = builder.autoAdjustment;
        regionTables = builder.regionTables;
    }

    /**
     * Checks if the page is visible.
     *
     * @return true, if the page is visible; false, otherwise
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Gets the rewrite table.
     *
     * @return the rewrite table
     */
    public PbOptional<TelRewriteTable> getRewriteTable() {
        return rewriteTable;
    }

    /**
     * Gets the auto adjustment.
     *
     * @return the auto adjustment
     */
    public OutgoingManipulationsAutoAdjustment getAutoAdjustment() {
        return autoAdjustment;
    }

    /**
     * Gets the region tables.
     *
     * @return the region tables
     */
    public ImmutableMap<Region, TelRewriteTable> getRegionTables() {
        return regionTables;
    }

    /**
     * Stores the object.
     *
     * @return the store
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
        // An empty rewrite table writes no entry at all, and restoring such a store again gives an
        // empty table.
        if (rewriteTable.isPresent()) {
            storeBuilder.setStore(
                    Stores.REWRITE_TABLE.getAddress(),
                    rewriteTable.get().store());
        }
        storeBuilder.setValue(Values.AUTO_ADJUSTMENT.getAddress(),
                autoAdjustment);
        // Region tables go into a nested store keyed by the lower-cased region name, one sub-store
        // per table; an empty map still writes an empty nested store.
        final PbStore.Builder regionTablesStoreBuilder = PbStore.Builder.newInstance();
        regionTables.forEach((r, t) -> regionTablesStoreBuilder.setStore(r.getRegion().toLowerCase(),
                t.store()));
        storeBuilder.setStore(Stores.REGION_TABLES.getAddress(),
                regionTablesStoreBuilder.build());

        return storeBuilder.build();
    }

    /**
     * Converts these options to node wizard options.
     *
     * @return the node wizard options
     */
    public de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions toNodeWizardOptions() {
        // Only the rewrite table is carried over; visibility, auto adjustment and region tables
        // have no counterpart in the node wizard options.
        return de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions.Builder.newInstance()
                .setRewriteTable(rewriteTable).build();
    }

    /**
     * Creates a new builder for this object.
     *
     * @return the builder
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // The fields are final, so computing the hash once and caching it stays valid for the life
        // of the object.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(visible);
            result = prime * result + rewriteTable.hashCode();
            result = prime * result + autoAdjustment.hashCode();
            result = prime * result + regionTables.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof OutgoingManipulationsPageOptions) {
            final OutgoingManipulationsPageOptions other = (OutgoingManipulationsPageOptions) obj;
            // Both hashes must already be cached before they are compared; differing cached hashes
            // prove the objects are unequal without comparing their fields.
            if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
                return false;
            }

            if (visible != other.visible) {
                return false;
            } else if (!rewriteTable.equals(other.rewriteTable)) {
                return false;
            } else if (!autoAdjustment.equals(other.autoAdjustment)) {
                return false;
            } else if (!regionTables.equals(other.regionTables)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // The text form is the stored form, so it shows exactly what store() would write.
        return store().toString();
    }

    public static final class Builder {

        /**
         * Creates a new builder for this object.
         *
         * @return the builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder initialized with the specified source object.
         *
         * @param source the source object
         * @return the builder
         */
        public static Builder copyOf(final OutgoingManipulationsPageOptions source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder initialized with the specified store.
         *
         * @param store the store
         * @return the builder
         */
        public static Builder restore(final PbStore store) {
            // Any entry that is missing or unreadable keeps the builder default; for example, an
            // unknown autoAdjustment string leaves NONE.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            final PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
            if (visible.isPresent()) {
                builder.setVisible(visible.get());
            }
            final PbOptional<PbStore> rewriteTableStore = store.getStore(Stores.REWRITE_TABLE.getAddress());
            if (rewriteTableStore.isPresent()) {
                builder.setRewriteTable(TelRewriteTable.restore(rewriteTableStore.get()));
            }
            final PbOptional<OutgoingManipulationsAutoAdjustment> autoAdjustment = OutgoingManipulationsAutoAdjustment
                    .fromString(store.getValue(Values.AUTO_ADJUSTMENT.getAddress()));
            if (autoAdjustment.isPresent()) {
                builder.setAutoAdjustment(autoAdjustment.get());
            }
            final PbOptional<PbStore> regionTablesStore = store.getStore(Stores.REGION_TABLES.getAddress());
            if (regionTablesStore.isPresent()) {
                // Each sub-store is keyed as store() writes it: the lower-cased region name.
                final ImmutableMap.Builder<Region, TelRewriteTable> regionTables = ImmutableMap.builder();
                for (final PbStore.Entry entry : regionTablesStore.get().entries()) {
                    for (final Region region : Region.values()) {
                        if (entry.hasStore() && entry.getAddress().toString().equals(region.getRegion().toLowerCase())) {
                            regionTables.put(region, TelRewriteTable.restore(entry.getStore()));
                        }
                    }
                }
                builder.setRegionTables(regionTables.build());
            }

            return builder;
        }

        private boolean visible;
        private PbOptional<TelRewriteTable> rewriteTable;
        private OutgoingManipulationsAutoAdjustment autoAdjustment;
        private ImmutableMap<Region, TelRewriteTable> regionTables;

        /**
         * These defaults define the default instance and any field that a restored store lacks.
         */
        private Builder() {
            this.visible = true;
            this.rewriteTable = PbOptional.empty();
            this.autoAdjustment = OutgoingManipulationsAutoAdjustment.NONE;
            this.regionTables = ImmutableMap.of();
        }

        /**
         * The immutable values are shared with the source rather than copied, so later setter
         * calls cannot alter the source.
         */
        private Builder(final OutgoingManipulationsPageOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.visible = source.visible;
            this.rewriteTable = source.rewriteTable;
            this.autoAdjustment = source.autoAdjustment;
            this.regionTables = source.regionTables;
        }

        /**
         * Checks if the page is visible.
         *
         * @return true, if the page is visible; false, otherwise
         */
        public boolean isVisible() {
            return visible;
        }

        /**
         * Sets whether the page is visible or not.
         *
         * @param visible the visibility
         * @return a reference to this object
         */
        public Builder setVisible(final boolean visible) {
            this.visible = visible;

            return this;
        }

        /**
         * Gets the rewrite table.
         *
         * @return the rewrite table
         */
        public PbOptional<TelRewriteTable> getRewriteTable() {
            return rewriteTable;
        }

        /**
         * Sets the rewrite table.
         *
         * @param rewriteTable the rewrite table
         * @return a reference to this object
         */
        public Builder setRewriteTable(final PbOptional<TelRewriteTable> rewriteTable) {
            PbArguments.checkNotNull(rewriteTable, "rewriteTable");

            this.rewriteTable = rewriteTable;

            return this;
        }

        /**
         * Sets the rewrite table.
         *
         * @param rewriteTable the rewrite table
         * @return a reference to this object
         */
        public Builder setRewriteTable(final TelRewriteTable rewriteTable) {
            // A null table is passed to Optional.of as it is; use the Optional overload to clear
            // the table.
            return setRewriteTable(PbOptional.of(rewriteTable));
        }

        /**
         * Gets the auto adjustment.
         *
         * @return the auto adjustment
         */
        public OutgoingManipulationsAutoAdjustment getAutoAdjustment() {
            return autoAdjustment;
        }

        /**
         * Sets the auto adjustment.
         *
         * @param autoAdjustment the auto adjustment
         * @return a reference to this object
         */
        public Builder setAutoAdjustment(final OutgoingManipulationsAutoAdjustment autoAdjustment) {
            PbArguments.checkNotNull(autoAdjustment, "autoAdjustment");

            this.autoAdjustment = autoAdjustment;

            return this;
        }

        /**
         * Gets the region tables.
         *
         * @return the region tables
         */
        public ImmutableMap<Region, TelRewriteTable> getRegionTables() {
            return regionTables;
        }

        /**
         * Sets the region tables.
         *
         * @param regionTables the region tables
         * @return a reference to this object
         */
        public Builder setRegionTables(final ImmutableMap<Region, TelRewriteTable> regionTables) {
            PbArguments.checkNotNull(regionTables, "regionTables");

            this.regionTables = regionTables;

            return this;
        }

        /**
         * Creates the configured object.
         *
         * @return the object
         */
        public OutgoingManipulationsPageOptions build() {
            return new OutgoingManipulationsPageOptions(this);
        }

        /**
         * Stores the object.
         *
         * @return the store
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builders compare and hash by the object they would build, so two builders with the same
         * settings are equal; each call builds a fresh instance.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            } else {
                final Builder other = (Builder) obj;

                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Scalar entries with their store keys; renaming a key breaks reading stores written earlier.
     */
    private enum Values implements PbStoreField {

        VISIBLE("visible"),
        AUTO_ADJUSTMENT("autoAdjustment");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for the nested sub-stores; the same compatibility rule applies as for the scalar keys.
     */
    private enum Stores implements PbStoreField {

        REWRITE_TABLE("rewriteTable"),
        REGION_TABLES("regionTables");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

package de.galberex.xzwo.in.filter;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * Object record of an address filter (entries of addresses, networks and host names a peer may
 * come from); its configuration is an InFilterOptions and table operations all go through the
 * inFilters section of the object table.
 */
public final class InFilter extends CsObjectRecord<InFilterOptions> {

    /**
     * Sort tag for this record type; the restoring builder passes it to the base class, and the
     * whole-store restore relies on the base class producing an InFilter for it.
     */
    public static final PbSort SORT = PbSort.newInstance(InFilter.class);

    /**
     * Returns a new instance of {@code InFilter}.
     *
     * @param name a unique {@link CsObjectRecordName} of this object record.
     * @param config the configuration represented by an instance of {@link InFilterOptions}.
     * @return the {@code InFilter} instance.
     * @throws NullPointerException if {@code name} or {@code config} is {@code null}.
     */
    public static InFilter newInstance(CsObjectRecordName name, InFilterOptions config) {

        return Builder.newInstance(name, config).build();
    }

    /**
     * Returns an {@code InFilter} instance by restoring the original {@link CsObjectRecord}.
     *
     * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
     * @param enabled a boolean flag that indicates if the object record is enabled.
     * @param disabledHere a boolean flag that indicates if the object record is explicitly disabled in its current
     *        definition.
     * @param fallback a booelean flag that indiciates if the object record is a fallback.
     * @param store a {@link PbStore} instance that stores the individual configuration data of the object record.
     * @return an {@link InFilter} instance that reflects the original object record.
     * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
     * @throws PbRestorationException if restoring the object record from {@code store} fails.
     */
    public static InFilter restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
        PbStore store) throws PbRestorationException {

        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Returns an {@code InFilter} instance by restoring the original {@link CsObjectRecord} from a {@link PbStore}
     * instance that contains the configuration data of the entire {@link CsObjectRecord}.
     *
     * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
     * @param store a {@link PbStore} instance that stores the complete configuration data of the object record.
     * @return an {@link InFilter} instance that reflects the original object record.
     * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
     * @throws PbRestorationException if either restoring the object record from {@code store} fails or the object record
     *         does not have the right {@link PbSort}.
     */
    public static InFilter restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {

        // The base class decides the concrete type from the store, so a store of another sort
        // restores fine there and is rejected only by the check below.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof InFilter)) {
            // Message names the sort actually found to ease diagnosing a mismatched store.
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        // The check above guarantees that object is an InFilter at this point.
        return (InFilter) object;
    }

    private InFilter(InFilter.Builder builder) {

        // The base constructor takes the name, flags and configuration from the builder; this
        // class has no fields of its own, so nothing else needs copying.
        super(builder);
    }

    @Override
    public PbSort getSort() {

        // This is the same SORT that Builder.getSort returns and the restoring builder passes on,
        // so a record, its builder and a restored copy all report one sort.
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only in the inFilters section, so a record equal to this one
        // stored elsewhere in the table does not count.
        return objectTable.inFilters().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Checks the builder's inFilters section, so records already added to the builder count
        // even though no table has been built yet.
        return objectTableBuilder.inFilters().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // There is no membership check first; what happens when the section already holds a record
        // of this name is decided by its add.
        objectTableBuilder.inFilters().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
        CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // oldName is passed through unchecked; the result is the replaced record, or empty when no
        // record of that name was present, as far as replace reports it.
        return objectTableBuilder.inFilters().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // All reference lookups and the traversal below go through the inFilters section only.
        return objectTable.inFilters().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // builder is passed on to the section as given, without a null check here.
        objectTable.inFilters().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inFilters().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // parent, visitedObjects and visitor are passed on as given; the section's traverse
        // decides how they are used.
        objectTable.inFilters().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public InFilter.Builder newBuilder() {

        return InFilter.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {

        // The filter holds no private data and is the same for every variant.
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder for {@link InFilter}.
     */
    public static final class Builder extends CsObjectRecord.Builder<InFilterOptions> {

        /**
         * Returns a new instance of {@code InFilter.Builder}.
         *
         * @param name the unique {@link CsObjectRecordName} of this object record.
         * @param config the configuration represented by an instance of {@link InFilterOptions}.
         * @return the {@code InFilter.Builder} instance.
         * @throws NullPointerException if {@code name} or {@code config} is {@code null}.
         */
        public static InFilter.Builder newInstance(CsObjectRecordName name, InFilterOptions config) {

            return new InFilter.Builder(name, config);
        }

        /**
         * Returns a new instance of {@code InFilter.Builder} by copy constructing the provided {@code InFilter}
         * instance.
         *
         * @return the {@code InFilter.Builder} instance.
         * @throws NullPointerException if {@code source} is {@code null}.
         */
        public static InFilter.Builder copyOf(InFilter source) {

            return new InFilter.Builder(source);
        }

        /**
         * Returns a new instance of {@link InFilter.Builder} by restoring the original {@link CsObjectRecord}.
         *
         * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
         * @param enabled a boolean flag that indicates if the object record is enabled.
         * @param disabledHere a boolean flag that indicates if the object record is explicitly disabled in its current
         *        definition.
         * @param fallback a booelean flag that indiciates if the object record is a fallback.
         * @param store a {@link PbStore} instance that stores the individual configuration data of the object record.
         * @return an {@link InFilter.Builder} instance that reflects the original object record.
         * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
         * @throws PbRestorationException if restoring the object record from {@code store} fails.
         */
        public static InFilter.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
            boolean fallback, PbStore store) throws PbRestorationException {

            // A PbRestorationException from the base constructor propagates unchanged, and no
            // partly restored builder is returned.
            return new InFilter.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, InFilterOptions config) {

            super(name, config);
        }

        private Builder(InFilter source) {

            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException {

            // The sort is passed so the base class can reject or interpret the store for this
            // record type; restoreConfig below then builds the options.
            super(name, InFilter.SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Final so a subclass cannot report a sort differing from the one used in restore.
         */
        @Override
        public final PbSort getSort() {

            return InFilter.SORT;
        }

        @Override
        public InFilter.Builder setName(CsObjectRecordName name) {

            // The casts are safe only because every base setter returns this, which is an
            // InFilter.Builder; they exist so chained calls keep the narrower type.
            return (InFilter.Builder) super.setName(name);
        }

        @Override
        public InFilter.Builder setEnabled(boolean enabled) {

            return (InFilter.Builder) super.setEnabled(enabled);
        }

        @Override
        public InFilter.Builder setDisabledHere(boolean disabledHere) {

            return (InFilter.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public InFilter.Builder setFallback(boolean fallback) {

            return (InFilter.Builder) super.setFallback(fallback);
        }

        @Override
        public InFilter.Builder setVisible(boolean visible) {

            return (InFilter.Builder) super.setVisible(visible);
        }

        @Override
        public InFilter.Builder setProtected(boolean value) {

            return (InFilter.Builder) super.setProtected(value);
        }

        @Override
        public InFilter.Builder setTrMark(boolean trMark) {

            return (InFilter.Builder) super.setTrMark(trMark);
        }

        @Override
        public InFilter.Builder setName(String name) {

            return (InFilter.Builder) super.setName(name);
        }

        @Override
        public InFilter.Builder setComment(PbOptional<String> comment) {

            return (InFilter.Builder) super.setComment(comment);
        }

        @Override
        public InFilter.Builder setComment(String comment) {

            return (InFilter.Builder) super.setComment(comment);
        }

        @Override
        public InFilter.Builder setMetaData(PbStore metaData) {

            return (InFilter.Builder) super.setMetaData(metaData);
        }

        @Override
        public InFilter.Builder setConfig(InFilterOptions config) {

            return (InFilter.Builder) super.setConfig(config);
        }

        @Override
        public InFilter build() {

            // Each call creates a new record from the builder's current state, so one builder can
            // build several records.
            return new InFilter(this);
        }

        @Override
        protected InFilterOptions restoreConfig(PbOptional<PbStore> store) {

            // The store may be empty but must not be null; the check is on the PbOptional itself,
            // not on its contents.
            PbArguments.checkNotNull(store, "store");

            // A record with no configuration store gets the shared default options instead of an
            // options object restored from an empty store; both have equal contents.
            return store.isPresent() ? InFilterOptions.restore(store.get()) : InFilterOptions.getDefaultInstance();
        }
    }

}

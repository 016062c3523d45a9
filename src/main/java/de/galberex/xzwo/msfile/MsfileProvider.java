package de.galberex.xzwo.msfile;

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
 * <p>
 * <i>Msfile Provider</i> object
 * </p>
 * <p>
 * Instances of this class are immutable.
 * </p>
 *
 *
 */
public final class MsfileProvider extends CsObjectRecord < MsfileOptions > {
    /**
     * <p>sort</p>
     *
     */
    public static final PbSort SORT = PbSort.newInstance("MSFILE_PROVIDER");

    /**
     * <p>
     * builds {@link MsfileProvider}
     * </p>
     * <p>
     * <b>Not</b> safe for multiple threads.
     * </p>
     *
     */
    public static final class Builder extends CsObjectRecord.Builder<MsfileOptions> {
        /**
         * <p>
         * creates new instance
         * </p>
         *
         * @param name
         *            name of object
         * @param config
         *            configuration
         *
         * @return created builder
         */
        public static Builder newInstance(final CsObjectRecordName name, final MsfileOptions config) {
            return new Builder(name, config);
        }


        /**
         * <p>
         * creates new instance with the content of given source
         * </p>
         *
         * @param source
         *            <i>MSFILE Provider</i> object
         *
         * @return created builder
         */
        public static Builder copyOf(final MsfileProvider source) {
            return new Builder(source);
        }


        /**
         * <p>restores record from given {@code store}</p>
         *
         * @param name name
         * @param enabled enabled
         * @param disabledHere disabled here
         * @param fallback fallback
         * @param store store
         *
         * @throws PbRestorationException in case of problems reading data
         *
         * @return created builder
         */
        public static Builder restore(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }


        /**
         * <p>
         * creates new instance
         * </p>
         *
         * @param name
         *            name of object
         * @param config
         *            configuration
         */
        private Builder(final CsObjectRecordName name, final MsfileOptions config) {
            super(name, config);
        }


        /**
         * <p>
         * creates new instance with the content of given source
         * </p>
         *
         * @param source
         *            <i>MSFILE Provider</i> object
         */
        private Builder(final MsfileProvider source) {
            super(source);
        }


        /**
         * <p>
         * creates new instance and restores object data
         * </p>
         *
         *
         * @param name name
         * @param enabled enabled
         * @param disabledHere disabled here
         * @param fallback fallback
         * @param store store
         *
         * @throws PbRestorationException in case of problems reading data
         */
        private Builder(
                final CsObjectRecordName name,
                final boolean enabled,
                final boolean disabledHere,
                final boolean fallback,
                final PbStore store)
                throws PbRestorationException {
            // The sort is fixed to SORT here, so a restored builder is always a MSFILE provider.
            super(name, MsfileProvider.SORT, enabled, disabledHere, fallback, store);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public final PbSort getSort() {
            return MsfileProvider.SORT;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        protected MsfileOptions restoreConfig(final PbOptional<PbStore> store) {
            // An absent config store yields the shared default options rather than an error.
            PbArguments.checkNotNull(store, "store");
            return store.isPresent()
                ? MsfileOptions.restore(store.get())
                : MsfileOptions.getDefaultInstance();
        }


        /**
         * The setter overrides below only narrow the return type so calls can be chained on this
         * builder; the superclass does the work.
         */
        @Override
        public MsfileProvider.Builder setName(final CsObjectRecordName name) {
            // The cast assumes the superclass setter returns this same builder.
            return (Builder)super.setName(name);
        }


        @Override
        public MsfileProvider.Builder setEnabled(final boolean enabled) {
            return (Builder)super.setEnabled(enabled);
        }


        @Override
        public MsfileProvider.Builder setDisabledHere(final boolean disabledHere) {
            return (Builder)super.setDisabledHere(disabledHere);
        }


        @Override
        public MsfileProvider.Builder setFallback(final boolean fallback) {
            return (Builder)super.setFallback(fallback);
        }


        @Override
        public MsfileProvider.Builder setVisible(final boolean visible) {
            return (Builder)super.setVisible(visible);
        }


        @Override
        public MsfileProvider.Builder setProtected(final boolean value) {
            return (Builder)super.setProtected(value);
        }


        @Override
        public MsfileProvider.Builder setTrMark(final boolean trMark) {
            return (Builder)super.setTrMark(trMark);
        }


        @Override
        public MsfileProvider.Builder setName(final String name) {
            return (Builder)super.setName(name);
        }


        @Override
        public MsfileProvider.Builder setComment(final PbOptional<String> comment) {
            return (Builder)super.setComment(comment);
        }


        @Override
        public MsfileProvider.Builder setComment(final String comment) {
            return (Builder)super.setComment(comment);
        }


        @Override
        public MsfileProvider.Builder setMetaData(final PbStore metaData) {
            return (Builder)super.setMetaData(metaData);
        }


        @Override
        public MsfileProvider.Builder setConfig(final MsfileOptions config) {
            return (Builder)super.setConfig(config);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public MsfileProvider build() {
            return new MsfileProvider(this);
        }
    }


    /**
     * <p>
     * creates new instance
     * </p>
     *
     * @param name
     *            name of object
     * @param config
     *            configuration
     *
     * @return created instance
     *
     * @see Builder#build()
     *
     */
    public static MsfileProvider newInstance(final CsObjectRecordName name, final MsfileOptions config) {
        return Builder.newInstance(name, config).build();
    }


    /**
     * <p>restores <i>MSFILE Provider</i> object from <i>MSFILE Provider Store</i></p>
     *
     * @param name name
     * @param enabled enabled
     * @param disabledHere disabled here
     * @param fallback fallback
     * @param store store
     *
     * @return <i>MSFILE Provider</i> object
     *
     * @throws PbRestorationException in case of problems restoring object
     */
    public static MsfileProvider restore(
            final CsObjectRecordName name,
            final boolean enabled,
            final boolean disabledHere,
            final boolean fallback,
            final PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }


    /**
     * <p>restores <i>MSFILE Provider</i> object from <i>Object Store</i></p>
     *
     * @param name name
     * @param store store
     *
     * @return <i>MSFILE Provider</i> object
     *
     * @throws PbRestorationException in case of problems restoring object or if the restored object
     *             is not a <i>MSFILE Provider</i>
     */
    public static MsfileProvider restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        // The generic restore decides the sort from the store, so a store holding another sort
        // restores fine but is rejected just below.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (!(object instanceof MsfileProvider)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (MsfileProvider)object;
    }


    /**
     * <p>
     * creates new instance from builder
     * </p>
     *
     * @param builder
     *            configured builder
     *
     */
    private MsfileProvider(final Builder builder) {
        super(builder);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public PbSort getSort() {
        return MsfileProvider.SORT;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the table's MSFILE provider collection, matching addTo()
        // and replaceIn().
        return objectTable.msfileProviders().contains(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.msfileProviders().contains(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.msfileProviders().add(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public PbOptional<? extends CsObjectRecord< ? > > replaceIn(
            final CsObjectRecordName oldName,
            final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The empty or present result comes straight from the collection's replace by the old
        // name.
        return objectTableBuilder.msfileProviders().replace(oldName, this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.msfileProviders().getReferencedObjects(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.msfileProviders().addReferencingObjects(this, builder);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.msfileProviders().getReferencingObjects(this);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void traverse(
            final CsObjectTable objectTable,
            final PbOptional<CsObjectRecord<?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects,
            final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Traversal is passed to the provider collection, which receives the visited set, the
        // parent and the visitor unchanged.
        objectTable.msfileProviders().traverse(this, parent, visitedObjects, visitor);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults,
		      final boolean includePrivateData,
		      final CsConfigurationVariant variant) {
        // Only includeDefaults reaches the options; private data and the configuration variant do
        // not change what is stored.
        return this.getConfig().store(includeDefaults);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
}

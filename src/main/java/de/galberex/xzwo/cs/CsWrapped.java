package de.galberex.xzwo.cs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;

import java.util.HashSet;

/**
 * Represents a wrapped cluster service object.
 * <p>
 * The {@link CsObjectTable object table} manages wrapped cluster service
 * objects.
 */
public final class CsWrapped extends CsObjectRecord<CsWrappedOptions> {

    /** The sort of the object. */
    public static final PbSort SORT = PbSort.newInstance("CS_WRAPPED");

    /**
     * Creates a wrapped resource from the specified arguments.
     *
     * @param name the name of the object.
     * @param config the configuration data.
     * @return the new wrapped resource.
     */
    public static CsWrapped newInstance(CsObjectRecordName name, CsWrappedOptions config) {
        // Other flags keep the builder's defaults; the sort is always SORT.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Creates a wrapped resource from the specified arguments.
     *
     * @param name the name of the object.
     * @param enabled the flag that controls the enabled state.
     * @param disabledHere the flag that controls the disabled mode.
     * @param fallback the flag that controls the fallback mode.
     * @param store the meta data and configuration data.
     * @return the new wrapped resource.
     * @throws PbRestorationException if the object can not be restored.
     */
    public static CsWrapped restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store) throws PbRestorationException {
        // The sort is not a parameter, because the builder always restores with SORT.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores a wrapped resource from the specified arguments.
     *
     * @param name the name of the object.
     * @param store the meta data and configuration data.
     * @return the restored wrapped resource.
     * @throws PbRestorationException if the object can not be
     *         {@link CsObjectRecord#restore(CsObjectRecordName, PbStore)
     *         restored} or is not of the requested type.
     */
    public static CsWrapped restore(
            CsObjectRecordName name,
            PbStore store) throws PbRestorationException {
        // Restores by the sort named in store, which need not be CS_WRAPPED.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // Any other sort is rejected instead of cast; the message carries the sort found.
        if (!(object instanceof CsWrapped)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (CsWrapped) object;
    }

    /**
     * Creates a wrapped resource.
     * <p>
     * For a description of the parameters refer to the
     * {@link CsObjectRecord#CsObjectRecord(CsObjectRecord.Builder) super} constructor.
     *
     * @param builder the builder.
     */
    private CsWrapped(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        // Every instance has the same sort, and Builder.getSort returns the same constant, so
        // builder and object always agree.
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Wrapped objects live in one collection of the table, not in groups by sort as unknown
        // objects do.
        return objectTable.csWrappeds().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Checks the builder's collection, which may differ from any table already built.
        return objectTableBuilder.csWrappeds().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the builder's collection of wrapped objects.
        objectTableBuilder.csWrappeds().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The result is whatever the collection's replace returns.
        return objectTableBuilder.csWrappeds().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Reference lookup is left to the table's collection of wrapped objects, which is given
        // this object.
        return objectTable.csWrappeds().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(
            CsObjectTable objectTable,
            CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Delegates to the collection with builder unchanged; only objectTable is checked here.
        objectTable.csWrappeds().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.csWrappeds().getReferencingObjects(this);
    }

    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent and visitedObjects are passed through unchanged, so the collection decides what
        // is visited and how repeats are handled.
        objectTable.csWrappeds().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults,
            boolean includePrivateData,
            CsConfigurationVariant variant) {
        // Only includeDefaults reaches the options; includePrivateData and variant have no effect
        // for this type.
        return getConfig().store(includeDefaults);
    }

    /**
     * Builder for the wrapped resource class.
     */
    public static final class Builder extends CsObjectRecord.Builder<CsWrappedOptions> {

        /**
         * Creates a builder for a wrapped resource from the specified arguments.
         *
         * @param name the name of the object.
         * @param config the configuration data.
         * @return the new builder.
         */
        public static Builder newInstance(
                CsObjectRecordName name,
                CsWrappedOptions config) {
            // The builder takes the options object as given; its sort is fixed to SORT.
            return new Builder(name, config);
        }

        /**
         * Creates a builder for a wrapped resource from the specified arguments.
         *
         * @param source the source object.
         * @return the new builder.
         */
        public static Builder copyOf(CsWrapped source) {
            return new Builder(source);
        }

        /**
         * Creates a builder for a wrapped resource from the specified arguments.
         *
         * @param name the name of the object.
         * @param enabled the flag that controls the enabled state.
         * @param disabledHere the flag that controls the disabled mode.
         * @param fallback the flag that controls the fallback mode.
         * @param store the meta data and configuration data.
         * @return the new builder.
         * @throws PbRestorationException if the object can not be restored.
         */
        public static Builder restore(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        /**
         * Creates a builder for a wrapped resource.
         * <p>
         * For a description of the parameters refer to the
         * {@link CsObjectRecord.Builder#Builder(CsObjectRecordName, PbStore) super} constructor.
         *
         * @param name the name of the object.
         * @param config the configuration data.
         */
        private Builder(CsObjectRecordName name, CsWrappedOptions config) {
            super(name, config);
        }

        /**
         * Creates a builder for a wrapped resource from a source object.
         *
         * @param source the source object.
         */
        private Builder(CsWrapped source) {
            super(source);
        }

        /**
         * Creates a builder for a wrapped resource.
         * <p>
         * For a description of the parameters refer to the
         * {@link CsObjectRecord.Builder#Builder(CsObjectRecordName, PbSort, boolean, boolean, boolean, PbStore) super} constructor.
         *
         * @param name the name of the object.
         * @param enabled the flag that controls the enabled state.
         * @param disabledHere the flag that controls the disabled mode.
         * @param fallback the flag that controls the fallback mode.
         * @param store the meta data and configuration data.
         * @throws PbRestorationException if the object can not be restored.
         */
        private Builder(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store) throws PbRestorationException {
            // The fixed SORT is passed on restore, so the base restore is always tied to
            // CS_WRAPPED whatever the caller holds.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            // Final and constant, so no subclass or setter can give a wrapped builder another
            // sort.
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // These overrides only narrow the return type for chaining; the cast holds because the
            // base setter returns this.
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(CsWrappedOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public CsWrapped build() {
            // The builder holds no state of its own beyond the base class.
            return new CsWrapped(this);
        }

        @Override
        protected CsWrappedOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // A missing store yields the default options: no sort, FALLBACK mode, empty config and
            // no unknown options.
            return store.isPresent()
                    ? CsWrappedOptions.restore(store.get())
                    : CsWrappedOptions.getDefaultInstance();
        }
    }
}

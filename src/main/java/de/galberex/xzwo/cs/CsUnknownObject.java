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
import de.galberex.xzwo.cs.object.CsUnknownObjectTable;

import java.util.HashSet;

/**
 * Represents a cluster service object of unknown type.
 * <p>
 * This class can be used to fill the gaps when
 * {@link CsObjectRecord#restore(CsObjectRecordName, PbStore) restoring} a
 * {@link CsObjectRecord cluster service object} from a {@link PbStore store}.
 * <p>
 * The {@link CsObjectTable object table} manages unknown objects by means of
 * {@link CsUnknownObjectTable unknown object tables}.
 */
public final class CsUnknownObject extends CsObjectRecord<PbStore> {

    /**
     * Creates an unknown cluster service object from the specified arguments.
     *
     * @param name the name of the object.
     * @param sort the sort of the object.
     * @param config the configuration data.
     * @return the new unknown cluster service object.
     */
    public static CsUnknownObject newInstance(CsObjectRecordName name, PbSort sort, PbStore config) {
        // Builds in one step with the builder's defaults for every flag other than name, sort and
        // config.
        return Builder.newInstance(name, sort, config).build();
    }

    /**
     * Creates an unknown cluster service object from the specified arguments.
     *
     * @param name the name of the object.
     * @param sort the sort of the object.
     * @param enabled the flag that controls the enabled state.
     * @param disabledHere the flag that controls the disabled mode.
     * @param fallback the flag that controls the fallback mode.
     * @param store the meta data and configuration data.
     * @return the new unknown cluster service object.
     * @throws PbRestorationException if the object cannot be restored.
     */
    public static CsUnknownObject restore(
            CsObjectRecordName name,
            PbSort sort,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store) throws PbRestorationException {
        // The flags are handed on unchanged to the builder, which restores the rest from store.
        return Builder.restore(name, sort, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores an unknown cluster service object from the specified arguments.
     *
     * @param name the name of the object.
     * @param store the meta data and configuration data.
     * @return the restored unknown cluster service object.
     * @throws PbRestorationException if the object can not be
     *         {@link CsObjectRecord#restore(CsObjectRecordName, PbStore)
     *         restored} or is not of the requested type.
     */
    public static CsUnknownObject restore(
            CsObjectRecordName name,
            PbStore store) throws PbRestorationException {
        // Restores by whatever sort the store itself names, so a store of a known type yields that
        // type's class rather than an unknown object.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // A store naming a known sort is rejected here instead of being wrapped as unknown; the
        // message carries the sort that was found.
        if (!(object instanceof CsUnknownObject)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (CsUnknownObject) object;
    }

    /** The sort of the object. */
    private final PbSort sort;

    /**
     * Creates an unknown cluster service object.
     * <p>
     * For a description of the parameters refer to the
     * {@link CsObjectRecord#CsObjectRecord(CsObjectRecord.Builder) super} constructor.
     *
     * @param builder the builder.
     */
    private CsUnknownObject(Builder builder) {
        super(builder);
        // Each instance keeps its own sort because this one class stands in for many sorts; types
        // with a fixed sort return a constant instead.
        sort = builder.sort;
    }

    @Override
    public PbSort getSort() {
        return sort;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unknown objects are grouped by sort, and the table may hold no group for this sort. An
        // absent group means this object cannot be contained, so false is returned without
        // creating one.
        final PbOptional<CsUnknownObjectTable> unknownObjects = objectTable.unknownObjects(sort);
        if (!unknownObjects.isPresent()) {
            return false;
        }
        // Only the group for this object's sort is searched, so an unknown object of another sort
        // with the same name does not count.
        return unknownObjects.get().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Checks for the group first so the lookup does not go through unknownObjects(sort) when
        // this sort has no group yet; addTo and replaceIn call it without this check.
        if (!objectTableBuilder.hasUnknownObjects(sort)) {
            return false;
        }
        return objectTableBuilder.unknownObjects(sort).contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Adds to the group of this object's own sort, so unknown objects with different sorts
        // land in different groups.
        objectTableBuilder.unknownObjects(sort).add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replaces only within the group of this object's sort; an entry under oldName in another
        // sort's group is left alone.
        return objectTableBuilder.unknownObjects(sort).replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The configuration is an opaque store, so no references are derived from it and the
        // result is always the empty table.
        return CsObjectTable.getEmptyInstance();
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        // For the same reason nothing is added to builder; only objectTable is checked.
        PbArguments.checkNotNull(objectTable, "objectTable");
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return CsObjectTable.getEmptyInstance();
    }

    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        PbArguments.checkNotNull(visitor, "visitor");
        // Visits this object alone with the given parent; visitedObjects is neither read nor
        // updated.
        visitor.visit(parent, this);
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
        // Returns the stored configuration as it was restored, so includeDefaults,
        // includePrivateData and variant have no effect and unknown content is written back
        // unchanged.
        return getConfig();
    }

    /**
     * Builder for the unknown cluster service object class.
     */
    public static final class Builder extends CsObjectRecord.Builder<PbStore> {

        /**
         * Creates a builder for an unknown cluster service object from the
         * specified arguments.
         *
         * @param name the name of the object.
         * @param sort the sort of the object.
         * @param config the configuration data.
         * @return the new builder.
         */
        public static Builder newInstance(CsObjectRecordName name, PbSort sort, PbStore config) {
            return new Builder(name, sort, config);
        }

        /**
         * Creates a builder for an unknown cluster service object from the
         * specified arguments.
         *
         * @param source the source object.
         * @return the new builder.
         */
        public static Builder copyOf(CsUnknownObject source) {
            return new Builder(source);
        }

        /**
         * Creates a builder for an unknown cluster service object from the
         * specified arguments.
         *
         * @param name the name of the object.
         * @param sort the sort of the object.
         * @param enabled the flag that controls the enabled state.
         * @param disabledHere the flag that controls the disabled mode.
         * @param fallback the flag that controls the fallback mode.
         * @param store the meta data and configuration data.
         * @return the new builder.
         * @throws PbRestorationException if the object cannot be restored.
         */
        public static Builder restore(
                CsObjectRecordName name,
                PbSort sort,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store) throws PbRestorationException {
            return new Builder(name, sort, enabled, disabledHere, fallback, store);
        }

        /** The sort of the object. */
        private PbSort sort;

        /**
         * Creates a builder for an unknown cluster service object.
         * <p>
         * For a description of the parameters refer to the
         * {@link CsObjectRecord.Builder#Builder(CsObjectRecordName, PbStore) super} constructor.
         *
         * @param name the name of the object.
         * @param sort the sort of the object.
         * @param config the configuration data.
         */
        private Builder(CsObjectRecordName name, PbSort sort, PbStore config) {
            super(name, config);
            // setSort rejects null, so a builder made here never holds a null sort.
            setSort(sort);
        }

        /**
         * Creates a builder for an unknown cluster service object from a source
         * object.
         *
         * @param source the source object.
         */
        private Builder(CsUnknownObject source) {
            super(source);
            // Copied directly, since the source's sort already passed the null check when it was
            // set.
            sort = source.sort;
        }

        /**
         * Creates a builder for an unknown cluster service object.
         * <p>
         * For a description of the parameters refer to the
         * {@link CsObjectRecord.Builder#Builder(CsObjectRecordName, PbSort, boolean, boolean, boolean, PbStore) super} constructor.
         *
         * @param name the name of the object.
         * @param sort the sort of the object.
         * @param enabled the flag that controls the enabled state.
         * @param disabledHere the flag that controls the disabled mode.
         * @param fallback the flag that controls the fallback mode.
         * @param store the meta data and configuration data.
         * @throws PbRestorationException if the object cannot be restored.
         */
        private Builder(
                CsObjectRecordName name,
                PbSort sort,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store) throws PbRestorationException {
            super(name, sort, enabled, disabledHere, fallback, store);
            // Set after the super call because the field belongs to this class; the base
            // constructor receives the sort as well.
            setSort(sort);
        }

        @Override
        public PbSort getSort() {
            // Returns the sort held by this builder, which build() copies into the object.
            return sort;
        }

        /**
         * Sets the sort of the object.
         *
         * @param sort the sort of the object.
         * @return this builder.
         */
        public Builder setSort(PbSort sort) {
            PbArguments.checkNotNull(sort, "sort");
            this.sort = sort;
            return this;
        }

        /**
         * Sets the sort of the object.
         * <p>
         * The sort will be parsed from the specified string, see
         * {@link PbSort#newInstance(String)}.
         *
         * @param sort the sort of the object.
         * @return this builder.
         */
        public Builder setSort(String sort) {
            // Parsing is left to PbSort.newInstance, and whatever it throws on bad input
            // propagates.
            return setSort(PbSort.newInstance(sort));
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Every override here only narrows the return type so chained calls stay typed as this
            // Builder; the cast holds because the base setter returns this.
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
        public Builder setConfig(PbStore config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public CsUnknownObject build() {
            // The object reads the sort from this builder, so later changes to the builder do not
            // affect an object already built.
            return new CsUnknownObject(this);
        }

        @Override
        protected PbStore restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // A missing configuration restores as the empty store rather than failing.
            return store.orElse(PbStore.getEmptyInstance());
        }
    }
}

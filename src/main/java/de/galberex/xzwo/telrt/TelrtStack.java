package de.galberex.xzwo.telrt;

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
 * Immutable representation of a TELRT_STACK object.
 */
public final class TelrtStack extends CsObjectRecord<TelrtOptions> {
    /**
     * Sort tag shared by the record and its builder. The generic restore uses it to tell record
     * types apart.
     */
    public static final PbSort SORT = PbSort.newInstance("TELRT_STACK");

    /**
     * Creates a new object from its name and config options.
     * 
     * @param name
     *            the name of the new object
     * @param config
     *            the config of the new object
     * 
     * @return the new TelrtStack object
     */
    public static TelrtStack newInstance(CsObjectRecordName name, TelrtOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Deserializes an object record from the given record name,
     * enabled, disabledHere and fallback attributes and the config store.
     *
     * @param name
     *            the name to use for the restored record
     * @param enabled
     *            pass true if the restored record should be enabled or
     *            false if the restored record should be disabled
     * @param disabledHere
     *            pass true if the restored object was disabled
     *            directly in the restored source object by the user
     * @param fallback
     *            pass true if the restored object is a fallback
     *            object
     * @param config
     *            the config store to deserialize into the config
     *            value of the object record
     *
     * @return the restored record object
     *
     * @throws PbRestorationException
     *             if the restoration of the object record from the
     *             given data is not possible
     */
    public static TelrtStack restore(CsObjectRecordName name,
                                    boolean enabled,
                                    boolean disabledHere,
                                    boolean fallback,
                                    PbStore config) throws PbRestorationException {
        // Builds a record from data already split into record attributes and a config store; the
        // config is parsed by restoreConfig.
        return Builder.restore(name, enabled, disabledHere, fallback, config).build();
    }

    /**
     * Restores a CsObjectRecord based on the given store and
     * checks that it is a TelrtStack.
     *
     * @param name
     *            the name of the restored record
     * @param config
     *            a store that can be used for the restoration
     *            procedure
     *
     * @return a TelrtStack representing the stored data
     *
     * @throws PbRestorationException 
     *             if the restoration failed or the restored record is not
     *             a TelrtStack
     */
    public static TelrtStack restore(CsObjectRecordName name,
                                      PbStore config) throws PbRestorationException {
        // Generic restore chooses the record type from the stored data, so the result may be
        // another sort. The instanceof check turns that case into a restoration error instead of a
        // ClassCastException.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, config);

        if (!(object instanceof TelrtStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }
        return (TelrtStack) object;
    }

    private TelrtStack(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is looked up only in the table's telrtStacks section, so a record filed under
        // another sort is not found here.
        return objectTable.telrtStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.telrtStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.telrtStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
                                                                  CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replaces the entry under oldName with this record and returns what the table gives back
        // from that replacement.
        return objectTableBuilder.telrtStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telrtStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable,
                                      CsObjectTable.Builder referencingObjectTableBuilder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.telrtStacks().addReferencingObjects(this, referencingObjectTableBuilder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.telrtStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects,
                         CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Traversal is handed to the telrtStacks section together with the shared visited set,
        // which the visitor walk carries across records.
        objectTable.telrtStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults,
                                   boolean includePrivateData,
                                   CsConfigurationVariant variant) {
        // The flags for defaults, private data and configuration variant are ignored here; the
        // options always store only their non-default values and their unknown options.
        return getConfig().store();
    }

    /**
     * Mutable representation of a TelrtStack object.
     *
     * <p>
     * Warning: A Builder instance (or any derived instance) must not be mutated
     * outside of a configuration context. For example, you must not modify the
     * builder from another thread.
     * </p>
     */
    public final static class Builder extends CsObjectRecord.Builder<TelrtOptions> {
        /**
         * Creates a new builder instance initialized with the given name and
         * config.
         *
         * @param name
         *            the name to use
         * @param config
         *            the shared config of the new instance
         *
         * @return the new Builder instance
         */
        public static Builder newInstance(CsObjectRecordName name, TelrtOptions config) {
            return new Builder(name, config);
        }

        /**
         * Creates a new builder initialized with the given object.
         *
         * @param source
         *            the source instance to copy
         *
         * @return the new Builder instance
         */
        public static Builder copyOf(TelrtStack source) {
            return new Builder(source);
        }

        /**
         * Creates a new builder instance from the given properties.
         *
         * @param name
         *            the name to use for the new builder instance
         * @param enabled
         *            pass true if the new builder instance should be in
         *            enabled state or false if the new builder instance will be
         *            in disabled state
         * @param disabledHere
         *            pass true if the new builder instance contains
         *            an object that was disabled directly in the
         *            source by the user
         * @param fallback
         *            pass true if the restored object is a fallback
         *            object
         * @param config
         *            the config store to deserialize
         *
         * @return the new builder instance
         *
         * @throws PbRestorationException
         *             if the config store can not be converted
         *             to a config object instance
         */
        public static Builder restore(CsObjectRecordName name,
                                      boolean enabled,
                                      boolean disabledHere,
                                      boolean fallback,
                                      PbStore config) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, config);
        }

        private Builder(CsObjectRecordName name, TelrtOptions config) {
            super(name, config);
        }

        private Builder(TelrtStack source) {
            super(source);
        }

        private Builder(CsObjectRecordName name,
                         boolean enabled,
                         boolean disabledHere,
                         boolean fallback,
                         PbStore config) throws PbRestorationException {
            // Passing SORT lets the base class check or tag the restored record as this sort.
            // Config parsing reaches restoreConfig during this call.
            super(name, SORT, enabled, disabledHere, fallback, config);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Each setter is overridden only to narrow the return type, so chained calls keep the
            // TelrtStack builder type. The cast holds because the base setter returns this.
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
        public Builder setConfig(TelrtOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public TelrtStack build() {
            return new TelrtStack(this);
        }

        @Override
        protected TelrtOptions restoreConfig(PbOptional<PbStore> store) {
            PbArguments.checkNotNull(store, "store");
            // A missing config store gives the shared default options instead of restoring from an
            // empty store; the two should compare equal.
            return store.isPresent() ? TelrtOptions.restore(store.get()) : TelrtOptions.getDefaultInstance();
        }
    }
}

package de.galberex.xzwo.rectel;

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
 * An object record holding {@link RecTelOptions}.
 *
 */
public final class RecTelStack extends CsObjectRecord<RecTelOptions> {

    /**
     * Sort key shared by the record and its builder; restore checks it to tell this record type
     * apart from others.
     */
    public static final PbSort SORT = PbSort.newInstance("RECTEL_STACK");

    /**
     * Creates a new {@link RecTelStack} instance.
     *
     * @param name   the name
     * @param config the configuration
     * @return the created {@link RecTelStack} instance
     */
    public static RecTelStack newInstance(final CsObjectRecordName name, final RecTelOptions config) {
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores a {@link RecTelStack} instance from a {@link PbStore}.
     *
     * @param name           the name of the object
     * @param enabled        flag to determine if the object is enabled
     * @param disabledHere   flag to determine if the object is disabled in the current configuration
     * @param fallback       flag to determine if the object is obsolete but used as a fallback to restore an invalid value
     * @param store          the store to be restored
     * @return the created {@link RecTelStack} instance
     * @throws PbRestorationException in case the {@link RecTelStack} instance could not be restored
     */
    public static RecTelStack restore(final CsObjectRecordName name,
                                      final boolean enabled,
                                      final boolean disabledHere,
                                      final boolean fallback,
                                      final PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores a {@link RecTelStack} instance from a {@link PbStore}.
     *
     * @param name           the name of the object
     * @param store          the store to be restored
     * @return the created {@link RecTelStack} instance
     * @throws PbRestorationException in case the {@link RecTelStack} instance could not be restored
     */
    public static RecTelStack restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        // The base restore picks the concrete record class from the sort held in the store, so the
        // result may be any record type.
        final CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        if (object instanceof RecTelStack) {
            return (RecTelStack) object;
        }
        // A store whose sort names another record type is rejected here rather than returned under
        // the wrong class.
        throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
    }

    private RecTelStack(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is looked up only in the table's recTelStacks section.
        return objectTable.recTelStacks().contains(this);
    }

    @Override
    public boolean containedIn(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.recTelStacks().contains(this);
    }

    @Override
    public void addTo(final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Registration goes into the same section the containedIn checks read, keeping add and
        // lookup consistent.
        objectTableBuilder.recTelStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(final CsObjectRecordName oldName, final CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replacement is keyed by the old name, so a renamed record takes over the slot of its
        // earlier entry.
        return objectTableBuilder.recTelStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recTelStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.recTelStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(final CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.recTelStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(final CsObjectTable objectTable,
                         final PbOptional<CsObjectRecord<?>> parent,
                         final HashSet<CsObjectRecordName> visitedObjects,
                         final CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The visited set is handed on so shared or cyclic references are not visited twice.
        objectTable.recTelStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // The builder starts from this record's current values, so building it unchanged gives an
        // equal record.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(final boolean includeDefaults,
                                  final boolean includePrivateData,
                                  final CsConfigurationVariant variant) {

        // Only includeDefaults reaches the options store; the private-data flag and variant make
        // no difference for this record.
        return getConfig().store(includeDefaults);
    }

    /**
     * A builder class for {@link RecTelStack} instances.
     */
    public static final class Builder extends CsObjectRecord.Builder<RecTelOptions> {

        /**
         * Creates a new {@link Builder} instance.
         *
         * @param name   the name
         * @param config the configuration
         */
        public static Builder newInstance(final CsObjectRecordName name, final RecTelOptions config) {
            return new Builder(name, config);
        }

        /**
         * Creates a new {@link Builder} instance as a copy of an existing {@link RecTelStack} instance.
         *
         * @param source the {@link RecTelStack} instance to copy from
         */
        public static Builder copyOf(final RecTelStack source) {
            return new Builder(source);
        }

        /**
         * Restores a {@link Builder} instance from a {@link PbStore}.
         *
         * @param name           the name of the object
         * @param enabled        flag to determine if the object is enabled
         * @param disabledHere   flag to determine if the object is disabled in the current configuration
         * @param fallback       flag to determine if the object is obsolete but used as a fallback to restore an invalid value
         * @param store          the store to be restored
         * @throws PbRestorationException in case the {@link Builder} instance could not be restored
         */
        public static Builder restore(final CsObjectRecordName name,
                                      final boolean enabled,
                                      final boolean disabledHere,
                                      final boolean fallback,
                                      final PbStore store)
                throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(final CsObjectRecordName name, final RecTelOptions config) {
            super(name, config);
        }

        private Builder(final RecTelStack source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name,
                        final boolean enabled,
                        final boolean disabledHere,
                        final boolean fallback,
                        final PbStore store)
                throws PbRestorationException {
            // Passing SORT lets the base builder check the stored sort against this record type
            // before the configuration is restored.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
            // The setters cast the base builder's return value back to this Builder so chained
            // calls keep the subtype.
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public Builder setProtected(final boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public Builder setTrMark(final boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        @Override
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setComment(final PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setComment(final String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(final PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(final RecTelOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public RecTelStack build() {
            // Every record is built through this builder, which is the only caller of the private
            // constructor.
            return new RecTelStack(this);
        }

        @Override
        protected RecTelOptions restoreConfig(final PbOptional<PbStore> store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // A missing options store gives the default options, so a record saved without
            // configuration still restores.
            return store.isPresent() ? RecTelOptions.restore(store.get()) : RecTelOptions.getDefaultInstance();
        }
    }
}

package de.galberex.xzwo.in.nw;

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
 * Object record whose configuration is an InNwOptions; table operations all go through the
 * inNwStacks section of the object table.
 */
public final class InNwStack extends CsObjectRecord<InNwOptions> {

    /**
     * Sort tag for this record type; the restoring builder passes it to the base class, and the
     * whole-store restore relies on the base class producing an InNwStack for it.
     */
    public static final PbSort SORT = PbSort.newInstance(InNwStack.class);

    /**
     * Returns a new instance of {@code InNwStack}.
     *
     * @param name a unique {@link CsObjectRecordName} of this object record.
     * @param config the configuration represented by an instance of {@link InNwOptions}.
     * @return the {@code InNwStack} instance.
     * @throws NullPointerException if {@code name} or {@code config} is {@code null}.
     */
    public static InNwStack newInstance(CsObjectRecordName name, InNwOptions config) {

        return Builder.newInstance(name, config).build();
    }

    /**
     * Returns an {@code InNwStack} instance by restoring the original {@link CsObjectRecord}.
     *
     * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
     * @param enabled a boolean flag that indicates if the object record is enabled.
     * @param disabledHere a boolean flag that indicates if the object record is explicitly disabled in its current
     *        definition.
     * @param fallback a booelean flag that indiciates if the object record is a fallback.
     * @param store a {@link PbStore} instance that stores the individual configuration data of the object record.
     * @return an {@link InNwStack} instance that reflects the original object record.
     * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
     * @throws PbRestorationException if restoring the object record from {@code store} fails.
     */
    public static InNwStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
        PbStore store) throws PbRestorationException {

        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Returns an {@code InNwStack} instance by restoring the original {@link CsObjectRecord} from a {@link PbStore}
     * instance that contains the configuration data of the entire {@link CsObjectRecord}.
     *
     * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
     * @param store a {@link PbStore} instance that stores the complete configuration data of the object record.
     * @return an {@link InNwStack} instance that reflects the original object record.
     * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
     * @throws PbRestorationException if either restoring the object record from {@code store} fails or the object record
     *         does not have the right {@link PbSort}.
     */
    public static InNwStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {

        // The base class decides the concrete type from the store, so a store of another sort
        // restores fine there and is rejected only by the check below.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof InNwStack)) {
            // Message names the sort actually found to ease diagnosing a mismatched store.
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (InNwStack) object;
    }

    private InNwStack(InNwStack.Builder builder) {

        super(builder);
    }

    @Override
    public PbSort getSort() {

        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only in the inNwStacks section, so a record equal to this one
        // stored elsewhere in the table does not count.
        return objectTable.inNwStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.inNwStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.inNwStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName,
        CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // oldName is passed through unchecked; the result is the replaced record, or empty when no
        // record of that name was present, as far as replace reports it.
        return objectTableBuilder.inNwStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inNwStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.inNwStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.inNwStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent,
        HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.inNwStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public InNwStack.Builder newBuilder() {

        return InNwStack.Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {

        // All three parameters are ignored: the configuration is always stored in full, the same
        // for every variant, with defaults such as status = false included.
        return getConfig().store();
    }

    /**
     * Builder for {@link InNwStack}.
     */
    public static final class Builder extends CsObjectRecord.Builder<InNwOptions> {

        /**
         * Returns a new instance of {@code InNwStack.Builder}.
         *
         * @param name the unique {@link CsObjectRecordName} of this object record.
         * @param config the configuration represented by an instance of {@link InNwOptions}.
         * @return the {@code InNwStack.Builder} instance.
         * @throws NullPointerException if {@code name} or {@code config} is {@code null}.
         */
        public static InNwStack.Builder newInstance(CsObjectRecordName name, InNwOptions config) {

            return new InNwStack.Builder(name, config);
        }

        /**
         * Returns a new instance of {@code InNwStack.Builder} by copy constructing the provided {@code InNwStack}
         * instance.
         *
         * @return the {@code InNwStack.Builder} instance.
         * @throws NullPointerException if {@code source} is {@code null}.
         */
        public static InNwStack.Builder copyOf(InNwStack source) {

            return new InNwStack.Builder(source);
        }

        /**
         * Returns a new instance of {@link InNwStack.Builder} by restoring the original {@link CsObjectRecord}.
         *
         * @param name a {@link CsObjectRecordName} instance that contains the name of the object record.
         * @param enabled a boolean flag that indicates if the object record is enabled.
         * @param disabledHere a boolean flag that indicates if the object record is explicitly disabled in its current
         *        definition.
         * @param fallback a booelean flag that indiciates if the object record is a fallback.
         * @param store a {@link PbStore} instance that stores the individual configuration data of the object record.
         * @return an {@link InNwStack.Builder} instance that reflects the original object record.
         * @throws NullPointerException if {@code name} or {@code store} is {@code null}.
         * @throws PbRestorationException if restoring the object record from {@code store} fails.
         */
        public static InNwStack.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere,
            boolean fallback, PbStore store) throws PbRestorationException {

            return new InNwStack.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, InNwOptions config) {

            super(name, config);
        }

        private Builder(InNwStack source) {

            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
            PbStore store) throws PbRestorationException {

            // The sort is passed so the base class can reject or interpret the store for this
            // record type; restoreConfig below then builds the options.
            super(name, InNwStack.SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Final so a subclass cannot report a sort differing from the one used in restore.
         */
        @Override
        public final PbSort getSort() {

            return InNwStack.SORT;
        }

        @Override
        public InNwStack.Builder setName(CsObjectRecordName name) {

            // The casts are safe only because every base setter returns this, which is an
            // InNwStack.Builder; they exist so chained calls keep the narrower type.
            return (InNwStack.Builder) super.setName(name);
        }

        @Override
        public InNwStack.Builder setEnabled(boolean enabled) {

            return (InNwStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public InNwStack.Builder setDisabledHere(boolean disabledHere) {

            return (InNwStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public InNwStack.Builder setFallback(boolean fallback) {

            return (InNwStack.Builder) super.setFallback(fallback);
        }

        @Override
        public InNwStack.Builder setVisible(boolean visible) {

            return (InNwStack.Builder) super.setVisible(visible);
        }

        @Override
        public InNwStack.Builder setProtected(boolean value) {

            return (InNwStack.Builder) super.setProtected(value);
        }

        @Override
        public InNwStack.Builder setTrMark(boolean trMark) {

            return (InNwStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public InNwStack.Builder setName(String name) {

            return (InNwStack.Builder) super.setName(name);
        }

        @Override
        public InNwStack.Builder setComment(PbOptional<String> comment) {

            return (InNwStack.Builder) super.setComment(comment);
        }

        @Override
        public InNwStack.Builder setComment(String comment) {

            return (InNwStack.Builder) super.setComment(comment);
        }

        @Override
        public InNwStack.Builder setMetaData(PbStore metaData) {

            return (InNwStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public InNwStack.Builder setConfig(InNwOptions config) {

            return (InNwStack.Builder) super.setConfig(config);
        }

        @Override
        public InNwStack build() {

            return new InNwStack(this);
        }

        @Override
        protected InNwOptions restoreConfig(PbOptional<PbStore> store) {

            PbArguments.checkNotNull(store, "store");

            // A record with no configuration store gets the shared default options instead of an
            // options object restored from an empty store; both have equal contents.
            return store.isPresent() ? InNwOptions.restore(store.get()) : InNwOptions.getDefaultInstance();
        }
    }

}

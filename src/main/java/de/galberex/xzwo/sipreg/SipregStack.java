/*
 * Defines the configuration record of sort SIPREG_STACK, whose payload is a SipregOptions, and the
 * Builder that creates, copies and restores it. A record is made by newInstance from a name and
 * options, by the flag-based restore, which hands SORT and the enabled, disabledHere and fallback
 * flags to the base builder, or by the generic CsObjectRecord.restore followed by a sort check.
 * Membership, insertion, replacement and reference traversal are all delegated to the sipregStacks
 * section of a CsObjectTable or its builder, so this class holds no lookup logic of its own. Its
 * status item table is the one defined by TelsipregRegistrar.
 */
package de.galberex.xzwo.sipreg;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;

import java.util.HashSet;

/**
 * SIP registration stack.
 */
public final class SipregStack extends CsObjectRecord<SipregOptions>
{
    /**
     * Sort of {@link SipregStack}.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPREG_STACK");

    /**
     * {@link CsStatusItemNameAndTypeTable} of {@link SipregStack}.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = TelsipregRegistrar.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * Builds through a fresh Builder, so the record is made by the same path as any other; use
     * newBuilder on the result to derive a changed copy.
     */
    public static SipregStack newInstance(CsObjectRecordName name, SipregOptions config)
    {
        return SipregStack.Builder.newInstance(name, config).build();
    }

    /**
     * The three flags and the store go to the Builder's restore constructor, which also passes
     * SORT to the base builder; any PbRestorationException it raises reaches the caller unchanged.
     */
    public static SipregStack restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException
    {
        return SipregStack.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static SipregStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
    {
        // The generic restore can return a record of any sort; the check below rejects anything
        // that is not a SipregStack with a PbRestorationException naming the sort found, instead
        // of letting the cast throw a ClassCastException.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof SipregStack))
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());

        return (SipregStack) object;
    }

    // ===================================================================================================================================
    // . Private
    // ===================================================================================================================================

    private SipregStack(SipregStack.Builder builder)
    {
        // Private, so Builder.build is the only way to create an instance and every record passes
        // through the base builder's state.
        super(builder);
    }

    @Override
    public PbSort getSort()
    {
        // The same SORT constant is returned by the Builder's getSort, so a record and its builder
        // always report the same sort.
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
    {
        // The table is shared with TelsipregRegistrar, so this record reports the registrar's
        // status items; changing that table changes both.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    // ===================================================================================================================================
    // . CsObjectRecord - Main
    // ===================================================================================================================================

    @Override
    public boolean containedIn(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Whether this record counts as contained, by name or by value, is decided by the table's
        // sipregStacks section, not here.
        return objectTable.sipregStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Same check as above against a table still under construction.
        return objectTableBuilder.sipregStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Insertion and any handling of an existing entry with the same name are left to the
        // builder's sipregStacks section.
        objectTableBuilder.sipregStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Used when a record is renamed: the section puts this record where oldName was and
        // returns what its replace yields as an optional record.
        return objectTableBuilder.sipregStacks().replace(oldName, this);
    }

    // ===================================================================================================================================
    // . CsObjectRecord - Traversal
    // ===================================================================================================================================

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Only the null check is done here; which objects this stack refers to is worked out by
        // the sipregStacks section.
        return objectTable.sipregStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Adds into the caller's builder rather than returning a new table, so several records can
        // collect their referencing objects into one result.
        objectTable.sipregStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.sipregStacks().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is the caller's mutable set shared across the whole walk, and parent is
        // empty for the starting record; the section uses them while visiting.
        objectTable.sipregStacks().traverse(this, parent, visitedObjects, visitor);
    }

    // ===================================================================================================================================
    // . Builder
    // ===================================================================================================================================

    @Override
    public SipregStack.Builder newBuilder()
    {
        // Starts a builder from this record's current values, the usual way to derive a modified
        // record.
        return SipregStack.Builder.copyOf(this);
    }

    /**
     * Builder whose constructors are private; the three static factories mirror the record's
     * newInstance, newBuilder and restore paths.
     */
    public static final class Builder extends CsObjectRecord.Builder<SipregOptions>
    {
        public static SipregStack.Builder newInstance(CsObjectRecordName name, SipregOptions config)
        {
            return new SipregStack.Builder(name, config);
        }

        public static SipregStack.Builder copyOf(SipregStack source)
        {
            return new SipregStack.Builder(source);
        }

        public static SipregStack.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            return new SipregStack.Builder(name, enabled, disabledHere, fallback, store);
        }

        // ===============================================================================================================================
        // . Private
        // ===============================================================================================================================

        private Builder(CsObjectRecordName name, SipregOptions config)
        {
            super(name, config);
        }

        private Builder(SipregStack source)
        {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            // Passing SORT tells the base builder which record sort is being restored from the
            // store.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        // ===============================================================================================================================
        // . CsObjectRecord.Builder - Main
        // ===============================================================================================================================

        @Override
        public final PbSort getSort()
        {
            // Final so that the builder's sort cannot drift from the record's SORT.
            return SORT;
        }

        // Revise return value.

        @Override
        public SipregStack.Builder setName(CsObjectRecordName name)
        {
            // Each override below only narrows the return type so chained calls keep
            // SipregStack.Builder; the cast relies on the base setter returning this builder.
            return (SipregStack.Builder) super.setName(name);
        }

        @Override
        public SipregStack.Builder setEnabled(boolean enabled)
        {
            return (SipregStack.Builder) super.setEnabled(enabled);
        }

        @Override
        public SipregStack.Builder setDisabledHere(boolean disabledHere)
        {
            return (SipregStack.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public SipregStack.Builder setFallback(boolean fallback)
        {
            return (SipregStack.Builder) super.setFallback(fallback);
        }

        @Override
        public SipregStack.Builder setVisible(boolean visible)
        {
            return (SipregStack.Builder) super.setVisible(visible);
        }

        @Override
        public SipregStack.Builder setProtected(boolean value)
        {
            return (SipregStack.Builder) super.setProtected(value);
        }

        @Override
        public SipregStack.Builder setTrMark(boolean trMark)
        {
            return (SipregStack.Builder) super.setTrMark(trMark);
        }

        @Override
        public SipregStack.Builder setName(String name)
        {
            return (SipregStack.Builder) super.setName(name);
        }

        @Override
        public SipregStack.Builder setComment(PbOptional<String> comment)
        {
            return (SipregStack.Builder) super.setComment(comment);
        }

        @Override
        public SipregStack.Builder setComment(String comment)
        {
            return (SipregStack.Builder) super.setComment(comment);
        }

        @Override
        public SipregStack.Builder setMetaData(PbStore metaData)
        {
            return (SipregStack.Builder) super.setMetaData(metaData);
        }

        @Override
        public SipregStack.Builder setConfig(SipregOptions config)
        {
            return (SipregStack.Builder) super.setConfig(config);
        }

        @Override
        public SipregStack build()
        {
            // Creates the record from the builder's current state through the private constructor.
            return new SipregStack(this);
        }

        @Override
        protected SipregOptions restoreConfig(PbOptional<PbStore> store)
        {
            PbArguments.checkNotNull(store, "store");
            // An absent config store yields the default SipregOptions, so a record restored
            // without a config section still has valid options.
            return (store.isPresent()) ? SipregOptions.restore(store.get()) : SipregOptions.getDefaultInstance();
        }
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
    {
        // Forwards includeDefaults and includePrivateData as PbStoreOptions to
        // SipregOptions.store; the variant argument is not used by this override.
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }
}

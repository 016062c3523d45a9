/*
 * Defines the configuration record of sort SIPRT_ROUTE, whose payload is a SiprtOptions carrying
 * an optional backend route name and any unknown options. Records are made through the nested
 * Builder, either from a name and options, by the flag-based restore that passes SORT and the
 * enabled, disabledHere and fallback flags to the base builder, or by the generic
 * CsObjectRecord.restore followed by a sort check. A static initializer builds the status item
 * table once at class load. Table membership, insertion, replacement and reference traversal all
 * delegate to the siprtRoutes section of a CsObjectTable or its builder.
 */
package de.galberex.xzwo.siprt;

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
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;
import de.galberex.xzwo.sipst.SipstStack;

import java.util.HashSet;

/**
 * The config type parameter ties this record to SiprtOptions, which restoreConfig and storeConfig
 * below produce and consume.
 */
public final class SiprtRoute extends CsObjectRecord<SiprtOptions>
{
    /**
     * Sort of {@link SiprtRoute}.
     */
    public static final PbSort SORT = PbSort.newInstance("SIPRT_ROUTE");

    /**
     * {@link CsStatusItemNameAndTypeTable} of {@link SiprtRoute}.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * Runs once when the class is initialised, so every SiprtRoute shares the same status item
     * table.
     */
    static
    {
        CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();

        // First item is the shared reporter item defined by CsStatusItemNameAndType.
        builder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);
        // Reuses SipstStack's load item name, so a route's load item has the same name as a
        // stack's, declared here with STRING type.
        builder.add(CsStatusItemNameAndType.newInstance(SipstStack.STATUS_ITEM_NAME_LOAD, CsStatusItemType.STRING));

        // The final field is assigned exactly once, after both items are added; the builder is not
        // kept.
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }

    public static SiprtRoute newInstance(CsObjectRecordName name, SiprtOptions config)
    {
        // Builds through a fresh Builder, so the record is made by the same path as any other.
        return SiprtRoute.Builder.newInstance(name, config).build();
    }

    public static SiprtRoute restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
            throws PbRestorationException
    {
        // Flags and store go to the Builder's restore constructor; a PbRestorationException from
        // it reaches the caller unchanged.
        return SiprtRoute.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    public static SiprtRoute restore(CsObjectRecordName name, PbStore store) throws PbRestorationException
    {
        // The generic restore can return a record of any sort; the check below turns a wrong sort
        // into a PbRestorationException naming the sort found, instead of a ClassCastException at
        // the cast.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        if (!(object instanceof SiprtRoute))
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());

        return (SiprtRoute) object;
    }

    // ===================================================================================================================================
    // . Private
    // ===================================================================================================================================

    private SiprtRoute(SiprtRoute.Builder builder)
    {
        // Private, so Builder.build is the only way to create an instance.
        super(builder);
    }

    @Override
    public PbSort getSort()
    {
        // The Builder's getSort returns the same constant, so a route and its builder report the
        // same sort.
        return SORT;
    }

    // ===================================================================================================================================
    // . CsObjectRecord - Main
    // ===================================================================================================================================

    @Override
    public boolean containedIn(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Whether this route counts as contained is decided by the table's siprtRoutes section.
        return objectTable.siprtRoutes().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.siprtRoutes().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Insertion and any clash with an existing entry of the same name are handled by the
        // builder's siprtRoutes section.
        objectTableBuilder.siprtRoutes().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Puts this route where oldName was and returns what the section's replace yields as an
        // optional record.
        return objectTableBuilder.siprtRoutes().replace(oldName, this);
    }

    // ===================================================================================================================================
    // . CsObjectRecord - Traversal
    // ===================================================================================================================================

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Which objects this route refers to, such as its backend route, is worked out by the
        // siprtRoutes section, not from the options here.
        return objectTable.siprtRoutes().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Adds into the caller's builder, so several records can collect their referencing objects
        // into one table.
        objectTable.siprtRoutes().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.siprtRoutes().getReferencingObjects(this);
    }

    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // visitedObjects is the caller's set shared across the whole walk, and parent is empty for
        // the starting record.
        objectTable.siprtRoutes().traverse(this, parent, visitedObjects, visitor);
    }

    // ===================================================================================================================================
    // . CsObject - Statistics
    // ===================================================================================================================================

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes()
    {
        // Returns the table built in the static initializer.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    // ===================================================================================================================================
    // . Builder
    // ===================================================================================================================================

    @Override
    public SiprtRoute.Builder newBuilder()
    {
        // Starts a builder from this route's current values, the usual way to derive a modified
        // route.
        return SiprtRoute.Builder.copyOf(this);
    }

    /**
     * Builder with private constructors; the three static factories mirror the record's
     * newInstance, newBuilder and restore paths.
     */
    public static final class Builder extends CsObjectRecord.Builder<SiprtOptions>
    {
        public static SiprtRoute.Builder newInstance(CsObjectRecordName name, SiprtOptions config)
        {
            return new SiprtRoute.Builder(name, config);
        }

        public static SiprtRoute.Builder copyOf(SiprtRoute source)
        {
            return new SiprtRoute.Builder(source);
        }

        public static SiprtRoute.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            return new SiprtRoute.Builder(name, enabled, disabledHere, fallback, store);
        }

        // ===============================================================================================================================
        // . Private
        // ===============================================================================================================================

        private Builder(CsObjectRecordName name, SiprtOptions config)
        {
            super(name, config);
        }

        private Builder(SiprtRoute source)
        {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store)
                throws PbRestorationException
        {
            // Passing SORT tells the base builder which record sort is being restored.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        // ===============================================================================================================================
        // . CsObjectRecord.Builder - Main
        // ===============================================================================================================================

        @Override
        public final PbSort getSort()
        {
            // Final so that the builder's sort always matches the record's SORT.
            return SORT;
        }

        // Revise return value.

        @Override
        public SiprtRoute.Builder setName(CsObjectRecordName name)
        {
            // Each override below only narrows the return type so chained calls keep
            // SiprtRoute.Builder; the cast relies on the base setter returning this builder.
            return (SiprtRoute.Builder) super.setName(name);
        }

        @Override
        public SiprtRoute.Builder setEnabled(boolean enabled)
        {
            return (SiprtRoute.Builder) super.setEnabled(enabled);
        }

        @Override
        public SiprtRoute.Builder setDisabledHere(boolean disabledHere)
        {
            return (SiprtRoute.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public SiprtRoute.Builder setFallback(boolean fallback)
        {
            return (SiprtRoute.Builder) super.setFallback(fallback);
        }

        @Override
        public SiprtRoute.Builder setVisible(boolean visible)
        {
            return (SiprtRoute.Builder) super.setVisible(visible);
        }

        @Override
        public SiprtRoute.Builder setProtected(boolean value)
        {
            return (SiprtRoute.Builder) super.setProtected(value);
        }

        @Override
        public SiprtRoute.Builder setTrMark(boolean trMark)
        {
            return (SiprtRoute.Builder) super.setTrMark(trMark);
        }

        @Override
        public SiprtRoute.Builder setName(String name)
        {
            return (SiprtRoute.Builder) super.setName(name);
        }

        @Override
        public SiprtRoute.Builder setComment(PbOptional<String> comment)
        {
            return (SiprtRoute.Builder) super.setComment(comment);
        }

        @Override
        public SiprtRoute.Builder setComment(String comment)
        {
            return (SiprtRoute.Builder) super.setComment(comment);
        }

        @Override
        public SiprtRoute.Builder setMetaData(PbStore metaData)
        {
            return (SiprtRoute.Builder) super.setMetaData(metaData);
        }

        @Override
        public SiprtRoute.Builder setConfig(SiprtOptions options)
        {
            return (SiprtRoute.Builder) super.setConfig(options);
        }

        @Override
        public SiprtRoute build()
        {
            // Creates the route from the builder's current state through the private constructor.
            return new SiprtRoute(this);
        }

        @Override
        protected SiprtOptions restoreConfig(PbOptional<PbStore> store)
        {
            PbArguments.checkNotNull(store, "store");
            // An absent config store yields the default SiprtOptions, with no backend route name
            // and no unknown options.
            return (store.isPresent()) ? SiprtOptions.restore(store.get()) : SiprtOptions.getDefaultInstance();
        }
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant)
    {
        // All three arguments are ignored: SiprtOptions.store takes no options, so the route name
        // is written whenever present and every unknown option is merged back.
        return getConfig().store();
    }
}

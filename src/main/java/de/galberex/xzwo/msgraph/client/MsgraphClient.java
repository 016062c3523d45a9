package de.galberex.xzwo.msgraph.client;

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
import de.galberex.xzwo.cs.status.CsStatusItemName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.cs.status.CsStatusItemType;

import java.util.HashSet;

/**
 * Specification of a Microsoft Graph client configuration.
 */
public final class MsgraphClient
    extends CsObjectRecord<MsgraphClientOptions>
{

    /**
     * {@link MsgraphClient} sort definition.
     */
    public static final PbSort SORT
        = PbSort.newInstance("MSGRAPH_CLIENT");

    /**
     * {@link MsgraphClient} status item definition: {@code state}.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MSGRAPH_STATE
        = CsStatusItemName.newInstance("state");

    /**
     * {@link MsgraphClient} status item definition: {@code cachedItems}.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MSGRAPH_CACHED_ITEMS
        = CsStatusItemName.newInstance("cachedItems");

    /**
     * {@link MsgraphClient} status item definition: {@code searchCount}.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MSGRAPH_SEARCH_COUNT
        = CsStatusItemName.newInstance("searchCount");

    /**
     * {@link MsgraphClient} status item definition: {@code lastRefresh}.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MSGRAPH_LAST_REFRESH
        = CsStatusItemName.newInstance("lastRefresh");

    /**
     * {@link MsgraphClient} status item definition: {@code lastSearch}.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_MSGRAPH_LAST_SEARCH
        = CsStatusItemName.newInstance("lastSearch");

    /**
     * {@link MsgraphClient} status item name and type definitions.
     */
    public static final CsStatusItemNameAndTypeTable
        STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        // The table registers every status item this record reports together with its value type;
        // an item missing here has no declared type.
        final CsStatusItemNameAndTypeTable.Builder builder
            = CsStatusItemNameAndTypeTable.Builder.newInstance();

        builder.add(CsStatusItemNameAndType.newInstance(
            STATUS_ITEM_NAME_MSGRAPH_STATE,
            CsStatusItemType.STRING));

        // Counts are declared INT, so values reported for these items are integers.
        builder.add(CsStatusItemNameAndType.newInstance(
            STATUS_ITEM_NAME_MSGRAPH_CACHED_ITEMS,
            CsStatusItemType.INT));

        builder.add(CsStatusItemNameAndType.newInstance(
            STATUS_ITEM_NAME_MSGRAPH_SEARCH_COUNT,
            CsStatusItemType.INT));

        // Timestamps are declared STRING rather than a numeric type.
        builder.add(CsStatusItemNameAndType.newInstance(
            STATUS_ITEM_NAME_MSGRAPH_LAST_REFRESH,
            CsStatusItemType.STRING));

        builder.add(CsStatusItemNameAndType.newInstance(
            STATUS_ITEM_NAME_MSGRAPH_LAST_SEARCH,
            CsStatusItemType.STRING));

        // Built once during class initialization, so the table is fixed for the life of the class.
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }


    /**
     * Creates a new {@link MsgraphClient} with the given name and configuration.
     * 
     * @param name the object record name
     * @param config the configuration of the object record
     *
     * @return the new {@link MsgraphClient}
     */
    public static MsgraphClient newInstance(
            CsObjectRecordName name,
            MsgraphClientOptions config)
    {
        // Shortcut for building with only name and config; every other builder field keeps its
        // default.
        return Builder.newInstance(name, config)
                .build();
    }

    /**
     * Restores a {@link MsgraphClient} from a {@link PbStore}.
     * 
     * @param name the object record name to restore
     * @param enabled the object record enabled value from the database
     * @param disabledHere the object record disabled-here value from the database
     * @param fallback the object record fallback value from the database
     * @param store the restore values from the database
     *
     * @return the restored {@link MsgraphClient}
     */
    public static MsgraphClient restore(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store)
        throws PbRestorationException
    {
        // The database flags go straight to the builder; the config is restored from the store
        // there.
        return Builder
                .restore(name, enabled, disabledHere, fallback, store)
                .build();
    }

    /**
     * Restores a generic {@link CsObjectRecord} to a {@link MsgraphClient}.
     * 
     * @param name the required object record name
     * @param store the store to restore from
     * 
     * @return the restored {@link MsgraphClient}
     * 
     * @throws PbRestorationException on error
     */
    public static MsgraphClient restore(
            CsObjectRecordName name,
            PbStore store)
        throws PbRestorationException
    {
        // The generic restore decides the concrete class from the stored data, so the result may
        // be another record type.
        CsObjectRecord<?> object
            = CsObjectRecord.restore(name, store);
        // Rejects records of another sort rather than letting the cast below throw
        // ClassCastException; a null result would fail here on getSort.
        if (!(object instanceof MsgraphClient)) {
            throw PbRestorationException.newInstance(
                "Invalid sort: " + object.getSort());
        }
        // Safe only because the instanceof check above returned normally.
        return (MsgraphClient) object;
    }


    /**
     * Constructs a {@link MsgraphClient} from a {@link Builder}.
     */
    private MsgraphClient(
            Builder builder)
    {
        super(builder);
    }

    /**
     * Returns the {@link PbSort} of this object.
     *
     * @return the sort of this object
     */
    @Override
    public PbSort getSort()
    {
        // Every instance reports the same sort, which is also passed to the restoring builder
        // constructor.
        return SORT;
    }

    /**
     * Returns {@code true} if the {@link MsgraphClient} is contained in the
     * given {@link CsObjectTable}.
     *
     * @param objectTable the {@link CsObjectTable} to test against
     *
     * @return {@code true} if the {@link MsgraphClient} is contained in the
     *         given {@link CsObjectTable}
     */
    @Override
    public boolean containedIn(
            CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only in the table's msgraph client collection.
        return objectTable.msgraphClients().contains(this);
    }

    /**
     * Returns {@code true} if the {@link MsgraphClient} is contained in the
     * given {@link CsObjectTable.Builder}.
     *
     * @param objectTableBuilder the {@link CsObjectTable.Builder} to test against
     *
     * @return {@code true} if the {@link MsgraphClient} is contained in the
     *         given {@link CsObjectTable.Builder}
     */
    @Override
    public boolean containedIn(
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Checks the builder's pending collection, not a built table.
        return objectTableBuilder.msgraphClients().contains(this);
    }

    /**
     * Adds the {@link MsgraphClient} to the given {@link CsObjectTable.Builder}.
     *
     * @param objectTableBuilder the {@link CsObjectTable.Builder} to add to
     *
     * @throws NullPointerException if the objectTableBuilder is null
     */
    @Override
    public void addTo(
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Adding goes to the msgraph client collection only; how duplicates are treated is up to
        // that collection.
        objectTableBuilder.msgraphClients().add(this);
    }

    /**
     * Replaces an existing {@link MsgraphClient} by this {@link MsgraphClient} in the given
     * {@link CsObjectTable.Builder}.
     *
     * @param oldName the old name of the {@link MsgraphClient}
     * @param objectTableBuilder the {@link CsObjectTable.Builder}
     *
     * @return the replaced {@link CsObjectRecord}
     *
     * @throws NullPointerException if the objectTableBuilder is null
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(
            CsObjectRecordName oldName,
            CsObjectTable.Builder objectTableBuilder)
    {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The old name locates the entry, so a renamed client replaces its previous record; the
        // result is empty when nothing was replaced.
        return objectTableBuilder.msgraphClients().replace(oldName, this);
    }

    /**
     * Returns the {@link CsObjectTable} of referenced objects for this
     * {@link MsgraphClient}.
     *
     * @param objectTable the {@link CsObjectTable} to search for referenced objects
     *
     * @return the referenced object table
     *
     * @throws NullPointerException if the objectTable is null
     */
    @Override
    public CsObjectTable getReferencedObjects(
            CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Reference resolution is delegated to the client collection of the given table.
        return objectTable.msgraphClients().getReferencedObjects(this);
    }

    /**
     * Adds the referencing objects of this {@link MsgraphClient} to the given
     * {@link CsObjectTable.Builder}.
     *
     * @param objectTable the {@link CsObjectTable} to search for referencing objects
     * @param builder the {@link CsObjectTable.Builder} to add the referencing objects to
     *
     * @throws NullPointerException if the objectTable is null
     */
    @Override
    public void addReferencingObjects(
            CsObjectTable objectTable,
            CsObjectTable.Builder builder)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Only objectTable is checked here; builder is passed on unchecked.
        objectTable.msgraphClients().addReferencingObjects(this, builder);
    }

    /**
     * Returns the {@link CsObjectTable} of referencing objects for this
     * {@link MsgraphClient}.
     *
     * @param objectTable the {@link CsObjectTable} to search for referencing objects
     * @return the referencing objects {@link CsObjectTable}
     *
     * @throws NullPointerException if the objectTable is null
     */
    @Override
    public CsObjectTable getReferencingObjects(
            CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Returns a new table instead of changing the given one.
        return objectTable.msgraphClients().getReferencingObjects(this);
    }

    /**
     * Traverses the {@link MsgraphClient} and all its child object records in
     * preorder.
     *
     * @param objectTable the {@link CsObjectTable} to traverse in
     * @param parent the optional parent object record.
     * @param visitedObjects the objects already visited
     * @param visitor the {@link CsObjectRecordVisitor} to call for each object record.
     *
     * @throws NullPointerException if the objectTable is null
     */
    @Override
    public void traverse(
            CsObjectTable objectTable,
            PbOptional<CsObjectRecord<?>> parent,
            HashSet<CsObjectRecordName> visitedObjects,
            CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // visitedObjects is shared across the walk so records reached twice are visited once and
        // cycles end.
        objectTable.msgraphClients().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Creates a {@link Builder} of the {@link MsgraphClient}.
     *
     * @return the builder
     */
    @Override
    public Builder newBuilder()
    {
        // Copies every field of this record, so changes to the builder never affect this instance.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(
            boolean includeDefaults,
            boolean includePrivateData,
            CsConfigurationVariant variant)
    {
        // Only includeDefaults is passed on; includePrivateData and variant do not change what is
        // stored for this record.
        return getConfig().store(includeDefaults);
    }

    /**
     * The {@link MsgraphClient} {@link Builder}.
     */
    public static final class Builder
        extends CsObjectRecord.Builder<MsgraphClientOptions>
    {

        /**
         * Constructs a new {@link MsgraphClient} {@link Builder} with the
         * specified mandatory argument values used to identify the record.
         *
         * @param name the name of the object record
         * @param config the configuration for the object record
         *
         * @return the {@link MsgraphClient} {@link Builder}
         *
         * @throws NullPointerException if any one of the mandatory
         * arguments is {@code null}
         */
        public static MsgraphClient.Builder newInstance(
                CsObjectRecordName name,
                MsgraphClientOptions config)
        {
            // Argument checks happen in the superclass constructor.
            return new MsgraphClient.Builder(name, config);
        }

        /**
         * Constructs a new {@link MsgraphClient} {@link Builder} with the
         * specified values of the source {@link MsgraphClient} instance.
         *
         * @param source the source {@link MsgraphClient} instance
         *
         * @return the {@link MsgraphClient} {@link Builder}
         *
         * @throws NullPointerException if the source is {@code null}
         */
        public static MsgraphClient.Builder copyOf(
                MsgraphClient source)
        {
            // The source supplies name, flags, config and other fields.
            return new MsgraphClient.Builder(source);
        }

        /**
         * Constructs a new {@link MsgraphClient} {@link Builder} with the
         * specified values of the given values.
         *
         * @param name the name of the object record
         * @param enabled the record is enabled
         * @param disabledHere the record was disabled
         * @param fallback the record is from fallback storage
         * @param store the {@link PbStore store} of values to restore from
         *
         * @return the {@link MsgraphClient} {@link Builder}
         *
         * @throws PbRestorationException if the restoring fails
         */
        public static MsgraphClient.Builder restore(
                CsObjectRecordName name,
                boolean enabled,
                boolean disabledHere,
                boolean fallback,
                PbStore store)
            throws PbRestorationException
        {
            // Restoration failures from the superclass constructor propagate as
            // PbRestorationException.
            return new MsgraphClient.Builder(name, enabled, disabledHere, fallback, store);
        }


        /**
         * Constructs a new builder initialized with the specified
         * values.
         * 
         * @param name the admin name of the object record
         * @param config the config of the object record
         */
        private Builder(
            CsObjectRecordName name,
            MsgraphClientOptions config)
        {
            super(name, config);
        }

        /**
         * Constructs a new builder initialized with the values of the
         * given source.
         * 
         * @param source the source {@link MsgraphClient}
         */
        private Builder(
            MsgraphClient source)
        {
            super(source);
        }

        /**
         * Constructs a new builder initialized with the specified
         * values.
         * 
         * @param name the name of the object record
         * @param enabled the object record is enabled
         * @param disabledHere the object record was disabled
         * @param fallback the object record is from fallback storage
         * @param store restore values from the database
         *
         * @throws PbRestorationException if the restoring fails
         */
        private Builder(
            CsObjectRecordName name,
            boolean enabled,
            boolean disabledHere,
            boolean fallback,
            PbStore store)
            throws PbRestorationException
        {
            // SORT is passed so the superclass can restore against this record type.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Returns the {@link PbSort} of the built object.
         *
         * @return the sort of the built object
         */
        @Override
        public final PbSort getSort()
        {
            // Must match MsgraphClient.getSort so built records and builders agree on their type.
            return SORT;
        }

        /**
         * Sets the name of the built object to the specified value.
         * 
         * @param name the new name for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException if name is null
         */
        @Override
        public MsgraphClient.Builder setName(
            CsObjectRecordName name)
        {
            // Each setter narrows the return type so chained calls keep the MsgraphClient builder
            // type; the casts hold because super returns this.
            return (MsgraphClient.Builder) super.setName(name);
        }

        /**
         * Sets the enabled of the built object to the specified value.
         * 
         * @param enabled the new enabled for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public MsgraphClient.Builder setEnabled(
            boolean enabled)
        {
            return (MsgraphClient.Builder) super.setEnabled(enabled);
        }

        /**
         * Sets the disabled here of the built object to the specified value.
         * 
         * @param disabledHere : The object record was disabled.
         *
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public MsgraphClient.Builder setDisabledHere(
            boolean disabledHere)
        {
            return (MsgraphClient.Builder) super.setDisabledHere(disabledHere);
        }

        /**
         * Sets the fallback of the built object to the specified value.
         * 
         * @param fallback : The object record is from fallback storage.
         *
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public MsgraphClient.Builder setFallback(
            boolean fallback)
        {
            return (MsgraphClient.Builder) super.setFallback(fallback);
        }

        /**
         * Sets the visible value of the built object to the specified value.
         * 
         * @param visible the new visible value for the built object
         * 
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public MsgraphClient.Builder setVisible(
            boolean visible)
        {
            return (MsgraphClient.Builder) super.setVisible(visible);
        }

        /**
         * Sets the protected value of the built object to the specified value.
         * 
         * @param value the new protected value for the built object
         * 
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public MsgraphClient.Builder setProtected(
            boolean value)
        {
            return (MsgraphClient.Builder) super.setProtected(value);
        }

        /**
         * Sets the transactional replication mark of the built object to the specified 
         * value.
         * 
         * @param trMark the new transactional replication mark for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         */
        @Override
        public Builder setTrMark(
            boolean trMark)
        {
            return (MsgraphClient.Builder) super.setTrMark(trMark);
        }

        /**
         * Sets the name of the built object to the specified value.
         * 
         * @param name the new name for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException if name is null
         */
        @Override
        public MsgraphClient.Builder setName(
            String name)
        {
            // String overload of setName; conversion and null handling happen in the superclass.
            return (MsgraphClient.Builder) super.setName(name);
        }

        /**
         * Sets the comment of the built object to the specified value.
         * 
         * @param comment the new comment for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException if comment is null
         */
        @Override
        public Builder setComment(
            PbOptional<String> comment)
        {
            return (MsgraphClient.Builder) super.setComment(comment);
        }

        /**
         * Sets the comment of the built object to the specified value.
         * 
         * @param comment The new comment for the built object
         *
         * @return This {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException If comment is null
         */
        @Override
        public Builder setComment(
            String comment)
        {
            // String overload of setComment with the same rules as the optional form.
            return (MsgraphClient.Builder) super.setComment(comment);
        }

        /**
         * Sets the meta data of the built object to the specified value.
         * 
         * @param metaData the new meta data for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException if metaData is null
         */
        @Override
        public MsgraphClient.Builder setMetaData(
            PbStore metaData)
        {
            return (MsgraphClient.Builder) super.setMetaData(metaData);
        }

        /**
         * Sets the config of the built object to the specified value.
         * 
         * @param config the new config for the built object
         *
         * @return this {@link MsgraphClient} {@link Builder}
         * 
         * @throws NullPointerException if config is null
         */
        @Override
        public MsgraphClient.Builder setConfig(
            MsgraphClientOptions config)
        {
            return (MsgraphClient.Builder) super.setConfig(config);
        }

        /**
         * Builds a {@link MsgraphClient} object initialized with the values
         * set for this {@link MsgraphClient} {@link Builder}.
         *
         * @return the built {@link MsgraphClient}
         */
        @Override
        public MsgraphClient build()
        {
            // Each call creates a new record from the current builder state, so one builder can
            // build several records.
            return new MsgraphClient(this);
        }

        /**
         * Restores the config from a {@link PbStore}, or returns the default
         * config if the store is empty.
         *
         * @return the {@link MsgraphClientOptions}
         */
        @Override
        protected MsgraphClientOptions restoreConfig(
                PbOptional<PbStore> store)
        {
            // The optional itself must be non-null; an empty optional is valid and selects the
            // defaults.
            PbArguments.checkNotNull(store, "store");

            // An empty store yields the shared default options instead of failing the restore.
            return store.isPresent()
                    ? MsgraphClientOptions.restore(store.get())
                    : MsgraphClientOptions.getDefaultInstance();
        }

    }
}

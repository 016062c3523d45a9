package de.galberex.xzwo.usraad;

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
 * A URaad directory.
 *
 */
public final class UsraadDirectory extends CsObjectRecord<UsraadOptions> {

    /**
     * The sort.
     */
    public static final PbSort SORT = PbSort.newInstance("USRAAD_DIRECTORY");

    /**
     * The userSearchEnd status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_END = CsStatusItemName.newInstance("userSearchEnd");

    /**
     * The userSearchError status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_ERROR = CsStatusItemName.newInstance("userSearchError");

    /**
     * The userSearchCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_COUNT = CsStatusItemName.newInstance("userSearchCount");

    /**
     * The userSearchErrorCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_ERROR_COUNT = CsStatusItemName.newInstance("userSearchErrorCount");

    /**
     * The userCacheState status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_CACHE_STATE = CsStatusItemName.newInstance("userCacheState");

    /**
     * The groupSearchEnd status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_END = CsStatusItemName.newInstance("groupSearchEnd");

    /**
     * The groupSearchError status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_ERROR = CsStatusItemName.newInstance("groupSearchError");

    /**
     * The groupSearchCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_COUNT = CsStatusItemName.newInstance("groupSearchCount");

    /**
     * The groupSearchErrorCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_ERROR_COUNT = CsStatusItemName.newInstance("groupSearchErrorCount");


    /**
     * The licenseSearchEnd status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_END = CsStatusItemName.newInstance("licenseSearchEnd");

    /**
     * The licenseSearchError status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_ERROR = CsStatusItemName.newInstance("licenseSearchError");

    /**
     * The licenseSearchCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_COUNT = CsStatusItemName.newInstance("licenseSearchCount");

    /**
     * The licenseSearchErrorCount status item name.
     */
    public static final CsStatusItemName STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_ERROR_COUNT = CsStatusItemName.newInstance("licenseSearchErrorCount");

    /**
     * The status item name and type table.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;


    //
    // Class construction
    //

    static {
        // Every status item name declared above must be added here with its type, or it is absent
        // from STATUS_ITEM_NAME_AND_TYPE_TABLE; search flags are BOOL, counters INT, and the cache
        // state STRING.
        CsStatusItemNameAndTypeTable.Builder builder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_CACHE_STATE,                   CsStatusItemType.STRING));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_END,               CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_ERROR,             CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_COUNT,             CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_USER_SEARCH_ERROR_COUNT,       CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_END,              CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_ERROR,            CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_COUNT,            CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_GROUP_SEARCH_ERROR_COUNT,      CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_END,            CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_ERROR,          CsStatusItemType.BOOL));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_COUNT,          CsStatusItemType.INT));
        builder.add(CsStatusItemNameAndType.newInstance(STATUS_ITEM_NAME_USRAAD_DIRECTORY_LICENSE_SEARCH_ERROR_COUNT,    CsStatusItemType.INT));
        // The table is built once during class initialization and shared by all directories.
        STATUS_ITEM_NAME_AND_TYPE_TABLE = builder.build();
    }


    //
    // Construction
    //

    /**
     * Creates a new URaad directory.
     *
     * @param name
     *          The object record name.
     * @param config
     *          The configuration.
     * @return
     *          The URaad directory.
     */
    public static UsraadDirectory newInstance(CsObjectRecordName name, UsraadOptions config) {
        // Shortcut for building a directory directly from a name and options without changing any
        // builder flags.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Restores an URaad directory from a store.
     *
     * @param name
     *          The name.
     * @param enabled
     *          If the directory is enabled.
     * @param disabledHere
     *          If the directory is disabled here.
     * @param fallback
     *          The fallback flag.
     * @param store
     *          The store.
     * @return
     *          The URaad directory.
     * @throws PbRestorationException
     *          If restoration fails.
     */
    public static UsraadDirectory restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
        // Restores through the builder, which passes SORT to the base restoration together with
        // the given flags.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores any object record by name and accepts it only if it turns out to be a directory.
     */
    public static UsraadDirectory restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        CsObjectRecord<?> ret = CsObjectRecord.restore(name, store);
        // A record of another sort is rejected with its sort in the message instead of failing
        // later with a ClassCastException.
        if (!(ret instanceof UsraadDirectory)) {
            throw PbRestorationException.newInstance("Invalid sort: " + ret.getSort());
        } else {
            return (UsraadDirectory)ret;
        }
    }


    /**
     * Private constructor.
     *
     * @param builder
     *          The builder.
     */
    private UsraadDirectory(Builder builder)
    {
        super(builder);
    }


    //
    // Base
    //

    @Override
    public PbSort getSort() {
        return SORT;
    }

    //
    // Object record
    //

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is checked only in the directory collection of the table, not across other
        // record kinds.
        return objectTable.usraadDirectories().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.usraadDirectories().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.usraadDirectories().add(this);
    }

    /**
     * Returns whatever the directory collection yields for the replacement under the old name,
     * which may be empty.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.usraadDirectories().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.usraadDirectories().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(final CsObjectTable objectTable, final CsObjectTable.Builder ret)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.usraadDirectories().addReferencingObjects(this, ret);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.usraadDirectories().getReferencingObjects(this);
    }

    /**
     * visitedObjects is passed through to the table so that records already reached in this
     * traversal can be tracked across calls.
     */
    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor)
    {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.usraadDirectories().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public UsraadDirectory.Builder newBuilder() {
        // The builder starts as a copy of this directory, so edits to it leave this instance
        // unchanged.
        return UsraadDirectory.Builder.copyOf(this);
    }

    //
    // Store
    //

    @Override
    protected PbStore storeConfig(boolean data, boolean secret, CsConfigurationVariant variant) {
        // Only the data flag affects the stored options; secret and variant are not used for
        // directories.
        return getConfig().store(data);
    }


    /**
     * USRAAD directory builder.
     *
     */
    public static final class Builder extends CsObjectRecord.Builder<UsraadOptions> {

        /**
         * Creates a new builder.
         *
         * @param name
         *          The name.
         * @param config
         *          The configuration.
         * @return
         *          The builder.
         */
        public static UsraadDirectory.Builder newInstance(CsObjectRecordName name, UsraadOptions config) {
            return new UsraadDirectory.Builder(name, config);
        }

        /**
         * Creates a new builder initialized from an existing USRAAD directory.
         *
         * @param source
         *          The source.
         * @return
         *          The builder.
         */
        public static UsraadDirectory.Builder copyOf(UsraadDirectory source) {
            return new UsraadDirectory.Builder(source);
        }

        /**
         * Restores the builder from a store.
         *
         * @param name
         *          The object record name.
         * @param enabled
         *          If the directory is enabled.
         * @param disabledHere
         *          If the object record is disabled on this system.
         * @param fallback
         *          The fallback flag.
         * @param store
         *          The store.
         * @return
         *          The builder.
         * @throws PbRestorationException
         *          If restoration fails.
         */
        public static UsraadDirectory.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            return new UsraadDirectory.Builder(name, enabled, disabledHere, fallback, store);
        }


        /**
         * Private constructor.
         *
         * @param name
         *          The name.
         * @param config
         *          The configuration.
         */
        private Builder(CsObjectRecordName name, UsraadOptions config) {
            super(name, config);
        }

        /**
         * Private constructor.
         *
         * @param source
         *          The source.
         */
        private Builder(UsraadDirectory source) {
            super(source);
        }

        /**
         * Private constructor.
         *
         * @param name
         *          The name.
         * @param enabled
         *          If the directory is enabled.
         * @param disabledHere
         *          If the object record is disabled on this system.
         * @param fallback
         *          The fallback flag.
         * @param store
         *          The store.
         * @throws PbRestorationException
         *          If restoration fails.
         */
        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            // SORT is passed to the base so the restored record is tagged as a directory.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }


        //
        // Base
        //

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        //
        // Object record builder
        //

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Each setter only narrows the return type of the base setter so calls can be chained
            // on this builder.
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder)super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean disabledHere) {
            return (Builder)super.setDisabledHere(disabledHere);
        }

        @Override
        public Builder setFallback(boolean fallback) {
            return (Builder)super.setFallback(fallback);
        }

        @Override
        public Builder setVisible(boolean visible) {
            return (Builder)super.setVisible(visible);
        }

        @Override
        public Builder setProtected(boolean value) {
            return (Builder)super.setProtected(value);
        }

        @Override
        public Builder setTrMark(boolean trMark) {
            return (Builder)super.setTrMark(trMark);
        }

        @Override
        public Builder setName(String name) {
            return (Builder)super.setName(name);
        }

        @Override
        public Builder setComment(PbOptional<String> comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setComment(String comment) {
            return (Builder)super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder)super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(UsraadOptions config) {
            return (Builder)super.setConfig(config);
        }


        //
        // Builder
        //

        /**
         * Builds the USRAAD directory.
         *
         * @return
         *          The USRAAD directory.
         */
        @Override
        public UsraadDirectory build() {
            return new UsraadDirectory(this);
        }

        /**
         * Restores the configuration from the specified store, or returns the default configuration if there is none.
         *
         * @param store
         *          The store.
         * @return
         *          The configuration.
         */
        @Override
        protected UsraadOptions restoreConfig(PbOptional<PbStore> store) {
            // With no stored configuration the default options are used, so a directory without a
            // config block still restores.
            PbArguments.checkNotNull(store, "store");
            return store.isPresent() ? UsraadOptions.restore(store.get()) : UsraadOptions.getDefaultInstance();
        }

    } // Builder

}

/*
 * Represents one MS_GRAPH_CLIENT record in a config/status object table and converts it to and
 * from the xzwo MsgraphClient type. Records come only from the nested Builder, whether fresh,
 * copied, restored from a PbStore, or filled by the shared XzwoConverter. The table methods
 * null-check their argument and then hand off to the table's or builder's msGraphClients()
 * collection, passing this record along. Conversion to xzwo uses the same converter instance,
 * which builds the xzwo builder from the record's name and the given MsgraphClientOptions. Storing
 * writes only the record's options.
 */
package de.galberex.anfe.config.ms_graph.client;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.pb.PbSort;

import java.util.HashSet;

/**
 * AnyNode CS.ObjectRecord MS_GRAPH_CLIENT.
 */
public final class MsGraphClient extends ConfigStatusObjectRecord<MsGraphClientOptions, MsGraphClientAnynodefeMetaData> {

    /**
     * The Pb.Sort.
     */
    public static final PbSort SORT = PbSort.newInstance("MS_GRAPH_CLIENT");

    /**
     * The CsStatusItemNameAndTypeTable.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = MsgraphClient.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * A single converter instance serves both directions: toXzwoObjectBuilder on records and
     * Builder.fromXzwoObject on builders.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Create new MsGraphClient.
     *
     * @param name Name
     * @return the MsGraphClient
     */
    public static MsGraphClient newInstance(CsObjectRecordName name) {
        // Every static factory goes through a Builder, because the private constructor is only
        // reached from Builder.build.
        return MsGraphClient.Builder.newInstance(name).build();
    }

    /**
     * Restore an MsGraphClient from Pb.
     *
     * @param name  Name
     * @param store the Store
     * @return the MsGraphClient
     * @throws PbRestorationException If restoration fails
     * @see #storeConfig(boolean, boolean)
     */
    public static MsGraphClient restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // The builder's restoring constructor passes SORT to the base together with the store, and
        // any PbRestorationException it raises propagates to the caller unchanged.
        return MsGraphClient.Builder.restore(name, store).build();
    }

    /**
     * Create an MsGraphClient from an xzwo object.
     *
     * @param object the xzwo object
     * @param config the config
     * @return the MsGraphClient
     */
    public static MsGraphClient fromXzwoObject(MsgraphClient object, MsGraphClientOptions config) {
        // Conversion goes through the shared converter, which makes its target builder through
        // newBuilderInstance with the xzwo object's record name.
        return MsGraphClient.Builder.fromXzwoObject(object, config).build();
    }

    /**
     * The base class takes everything from the builder. This class adds no fields of its own.
     */
    private MsGraphClient(MsGraphClient.Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        // The same constant is handed to the base builder when restoring, so a restored record and
        // getSort report one sort.
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        // The table is taken from the xzwo MsgraphClient type, so the status item names and types
        // match those of the generated xzwo object.
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        // Membership is only looked up in the msGraphClients() collection. The result is whatever
        // that collection's contains decides for this record.
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.msGraphClients().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        // This overload checks a table while it is still being assembled, before the table builder
        // is built.
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.msGraphClients().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // The record goes into the msGraphClients() collection of the table builder. How an
        // existing entry is treated is left to that collection.
        objectTableBuilder.msGraphClients().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
                                                                        ConfigStatusObjectTable.Builder objectTableBuilder,
                                                                        boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        // Replaces the entry named oldName with this record. replaceReferences is passed through
        // unchanged, and the returned optional comes straight from the collection's replace.
        return objectTableBuilder.msGraphClients().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Reference lookups are resolved against the given table, so the answer depends on which
        // records that table holds.
        return objectTable.msGraphClients().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Fills a caller-supplied builder instead of returning a table, so referencing objects of
        // several records can be gathered into one builder.
        objectTable.msGraphClients().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Unlike addReferencingObjects, this returns a new table from the collection rather than
        // filling a builder.
        return objectTable.msGraphClients().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        // Double dispatch: this calls the visitor overload that takes an MsGraphClient, so
        // visitors handle this sort without casting.
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable objectTable, PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
                         HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // The parent and the visitedObjects set are handed on unchanged, so one set spans the
        // whole walk that this step is part of.
        objectTable.msGraphClients().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Create an xzwo object.
     *
     * @param config  the config
     * @param options the configuration generation options
     * @return the xzwo object
     */
    public final MsgraphClient toXzwoObject(MsgraphClientOptions config,
                                            AnynodeCsConfigurationGenerationOptions options) {
        // Builds at once. Callers that need to adjust the xzwo object first use
        // toXzwoObjectBuilder.
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Create an xzwo object as a builder.
     *
     * @param config  the config
     * @param options the configuration generation options
     * @return the xzwo object builder
     * @see #toXzwoObject(MsgraphClientOptions, AnynodeCsConfigurationGenerationOptions)
     */
    public final MsgraphClient.Builder toXzwoObjectBuilder(MsgraphClientOptions config,
                                                           AnynodeCsConfigurationGenerationOptions options) {
        // The converter creates the xzwo builder through newXzwoBuilderInstance with this record's
        // name and the given config before filling it.
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public MsGraphClient.Builder newBuilder() {
        // Edits go through a builder copied from this record. Building it yields a new record.
        return MsGraphClient.Builder.copyOf(this);
    }


    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        // Only the options are written, with includeDefaults passed to the options' own store
        // method.
        return getConfig().store(includeDefaults);
    }

    /**
     * MsGraphClient Builder.
     */
    public static final class Builder extends ConfigStatusObjectRecord.Builder<MsGraphClientOptions,
            MsGraphClientAnynodefeMetaData> {

        /**
         * Create new Builder.
         *
         * @param name Name
         * @return the Builder
         */
        public static MsGraphClient.Builder newInstance(CsObjectRecordName name) {
            // The builder starts from its name only. config and meta data fall back on the default
            // hooks below.
            return new MsGraphClient.Builder(name);
        }

        /**
         * Create MsGraphClient Builder based on existing MsGraphClient.
         *
         * @param source MsGraphClient to copy from
         * @return the Builder
         */
        public static MsGraphClient.Builder copyOf(MsGraphClient source) {
            // Copies every value from the source, so builders from newBuilder start equal to the
            // record.
            return new MsGraphClient.Builder(source);
        }

        /**
         * Restore an MsGraphClient from Pb.
         *
         * @param name  Name
         * @param store the Store
         * @return the Builder
         * @throws PbRestorationException If restoration fails
         * @see #build()
         */
        public static MsGraphClient.Builder restore(CsObjectRecordName name,
                                                    PbStore store) throws PbRestorationException {
            // Reads name-independent values from the store. A PbRestorationException is thrown if
            // the store cannot be read.
            return new MsGraphClient.Builder(name, store);
        }

        /**
         * Create an MsGraphClient from an xzwo object.
         *
         * @param object the xzwo object
         * @param config the config
         * @return the Builder
         */
        public static MsGraphClient.Builder fromXzwoObject(MsgraphClient object,
                                                           MsGraphClientOptions config) {
            // The shared converter returns a builder rather than a record, so callers can still
            // change values before build.
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(MsGraphClient source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // SORT is the same value getSort returns, tying restored records to this sort.
            super(name, SORT, store);
        }

        @Override
        public MsGraphClient.Builder setName(CsObjectRecordName name) {
            // Each setter narrows the base return type by casting, which keeps chained calls typed
            // as this Builder. The cast holds because the base setters return the builder they
            // were called on.
            return (MsGraphClient.Builder) super.setName(name);
        }

        @Override
        public MsGraphClient.Builder setEnabled(boolean enabled) {
            return (MsGraphClient.Builder) super.setEnabled(enabled);
        }

        @Override
        public MsGraphClient.Builder setDisabledHere(boolean disabledHere) {
            return (MsGraphClient.Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public MsGraphClient.Builder setFallback(boolean fallback) {
            return (MsGraphClient.Builder) super.setFallback(fallback);
        }

        @Override
        public MsGraphClient.Builder setVisible(boolean visible) {
            return (MsGraphClient.Builder) super.setVisible(visible);
        }

        @Override
        public MsGraphClient.Builder setName(String name) {
            return (MsGraphClient.Builder) super.setName(name);
        }

        @Override
        public MsGraphClient.Builder setProtected(boolean value) {
            return (MsGraphClient.Builder) super.setProtected(value);
        }

        @Override
        public MsGraphClient.Builder setTrMark(boolean trMark) {
            return (MsGraphClient.Builder) super.setTrMark(trMark);
        }

        @Override
        public MsGraphClient.Builder setComment(String comment) {
            return (MsGraphClient.Builder) super.setComment(comment);
        }

        @Override
        public MsGraphClient.Builder setMetaData(PbStore metaData) {
            return (MsGraphClient.Builder) super.setMetaData(metaData);
        }

        @Override
        public MsGraphClient.Builder setConfig(MsGraphClientOptions config) {
            return (MsGraphClient.Builder) super.setConfig(config);
        }

        @Override
        public MsGraphClient.Builder setAnynodefeMetaData(MsGraphClientAnynodefeMetaData anynodefeMetaData) {
            return (MsGraphClient.Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public MsGraphClient.Builder setReplication(ReplicationOptions replication) {
            return (MsGraphClient.Builder) super.setReplication(replication);
        }

        @Override
        public MsGraphClient.Builder removeNamesOfObjectsToBeGenerated() {
            // This sort has no generated-object names to remove, so the method returns this
            // builder without changing it.
            return this;
        }

        @Override
        public MsGraphClient build() {
            // Builds a new record from the builder's current values on each call.
            return new MsGraphClient(this);
        }

        @Override
        protected MsGraphClientOptions getConfigDefault() {
            // The shared default options are used when a builder is created without config.
            return MsGraphClientOptions.getDefaultInstance();
        }

        @Override
        protected MsGraphClientOptions restoreConfig(PbStore store) {
            // Options are rebuilt from the store section the base builder passes in when
            // restoring.
            return MsGraphClientOptions.restore(store);
        }

        @Override
        protected MsGraphClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
            // This is the same shared default meta data the converter uses, so both paths start
            // from one instance.
            return MsGraphClientAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MsGraphClientAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            // The sub-store is restored through the meta data's own builder.
            return MsGraphClientAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Converts between MsGraphClient records and MsgraphClient XZWO records.
     */
    private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<MsGraphClient.Builder,
            MsGraphClientOptions,
            MsGraphClientAnynodefeMetaData,
            MsgraphClient.Builder,
            MsgraphClientOptions> {
        /**
         * This is the default used when converting from xzwo, matching the builder's own default.
         */
        @Override
        protected MsGraphClientAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return MsGraphClientAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected MsGraphClientAnynodefeMetaData restoreAnynodefeMetaData(PbStore anynodefeMetaDataStore) {
            return MsGraphClientAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        /**
         * Each conversion from xzwo gets a new, empty builder named after the xzwo object.
         */
        @Override
        protected MsGraphClient.Builder newBuilderInstance(CsObjectRecordName name) {
            return MsGraphClient.Builder.newInstance(name);
        }

        @Override
        protected MsgraphClient.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                                                               MsgraphClientOptions config) {
            // The xzwo builder receives its name and config when it is created, before the
            // converter fills in the remaining values.
            return MsgraphClient.Builder.newInstance(name, config);
        }
    }
}

/*
 * Represents an Azure Active Directory as an immutable configuration record: a Directory
 * specialised with AzureActiveDirectoryOptions as its config and
 * AzureActiveDirectoryAnynodefeMetaData as its meta data. Instances come only from the nested
 * Builder, either fresh from a name, copied from an existing record, restored from a PbStore, or
 * converted from a UsraadDirectory. Every table operation (membership, adding, replacing,
 * reference queries, traversal) hands this record to the azureActiveDirectories() section of the
 * given ConfigStatusObjectTable or its builder. Conversion in both directions goes through one
 * shared static XzwoConverter, which supplies the type-specific factory and meta-data hooks.
 */
package de.galberex.anfe.config.azure_active_directory;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.backend.anynode.replication.ReplicationOptions;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordTraverseVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecordVisitor;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;

import java.util.HashSet;

public final class AzureActiveDirectory
        extends
            Directory<AzureActiveDirectoryOptions, AzureActiveDirectoryAnynodefeMetaData> {

    /**
     * Returned by getSort and handed to the base builder when a record is restored from a store.
     */
    public static final PbSort SORT = PbSort.newInstance("AZURE_ACTIVE_DIRECTORY");

    /**
     * Reuses the xzwo directory's table, so this record reports the same status item names and
     * types as UsraadDirectory.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE = UsraadDirectory.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    public static AzureActiveDirectory newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Any PbRestorationException comes from the restoring Builder constructor and is passed
     * straight through.
     */
    public static AzureActiveDirectory restore(final CsObjectRecordName name, final PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * The given config is supplied by the caller and is not derived from the xzwo object.
     */
    public static AzureActiveDirectory fromXzwoObject(final UsraadDirectory object,
            final AzureActiveDirectoryOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    /**
     * Reached only through Builder.build, so every instance carries whatever state the builder
     * held at that moment.
     */
    private AzureActiveDirectory(final Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    /**
     * Both containedIn overloads null-check their argument and then ask only the Azure Active
     * Directory section, so records of other sorts never match.
     */
    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.azureActiveDirectories().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.azureActiveDirectories().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.azureActiveDirectories().add(this);
    }

    /**
     * The section replaces the entry stored under oldName with this record and returns what that
     * replacement yields. Only objectTableBuilder is null-checked here.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName,
            final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.azureActiveDirectories().replace(oldName, this);
    }

    /**
     * Objects this record refers to are looked up in the given table, not in any stored state of
     * this record.
     */
    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.azureActiveDirectories().getReferencedObjects(this);
    }

    /**
     * Referencing objects are collected into the caller's builder rather than returned, so results
     * from several calls can be merged into one table.
     */
    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.azureActiveDirectories().addReferencingObjects(this, builder);
    }

    /**
     * Same query as addReferencingObjects, but the section returns the result as a finished table.
     */
    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.azureActiveDirectories().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");

        visitor.visit(this);
    }

    /**
     * visitedObjects is passed on unchanged, so one set is shared across the whole walk and a name
     * already in it can be recognised on revisit.
     */
    @Override
    public void traverse(final ConfigStatusObjectTable objectTable,
            final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects,
            final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.azureActiveDirectories().traverse(this, parent, visitedObjects, visitor);
    }

    public final UsraadDirectory toXzwoObject(final UsraadOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    /**
     * The converter maps this record together with the xzwo options and the generation options
     * onto a new UsraadDirectory.Builder.
     */
    public final UsraadDirectory.Builder toXzwoObjectBuilder(final UsraadOptions config,
            final AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Only includeDefaults is forwarded; the stored form is whatever the options' own
     * store(boolean) produces.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        return getConfig().store(includeDefaults);
    }

    /**
     * One shared converter serves both toXzwoObjectBuilder and Builder.fromXzwoObject.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    /**
     * Each setter override only narrows the return type to this Builder so chained calls keep
     * access to build(). The casts rely on the base setters returning this builder.
     */
    public static final class Builder
            extends
                Directory.Builder<AzureActiveDirectoryOptions, AzureActiveDirectoryAnynodefeMetaData> {

        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(final AzureActiveDirectory source) {
            return new Builder(source);
        }

        public static Builder restore(final CsObjectRecordName name, final PbStore store)
                throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * The cast to CsObjectRecord selects the converter's fromXzwoObject overload that takes a
         * plain record.
         */
        public static Builder fromXzwoObject(final UsraadDirectory object,
                final AzureActiveDirectoryOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        private Builder(final AzureActiveDirectory source) {
            super(source);
        }

        /**
         * SORT is passed along with the name and store; restoration failures surface as
         * PbRestorationException.
         */
        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            super(name, SORT, store);
        }

        @Override
        public Builder setName(final CsObjectRecordName name) {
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
        public Builder setName(final String name) {
            return (Builder) super.setName(name);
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
        public Builder setConfig(final AzureActiveDirectoryOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(
                final AzureActiveDirectoryAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(final ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Clears the xzwo user directory name from the config when one is set and leaves every
         * other option as it was. For example, a config naming a user directory becomes a copy
         * with an empty name. A config that already has no name is not replaced, so setConfig is
         * skipped and the existing instance stays.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            AzureActiveDirectoryOptions config = getConfig();
            boolean configUpdated = false;

            if (config.getXzwoUsrDirectoryName().isPresent()) {
                config = config.newBuilder().setXzwoUsrDirectoryName(PbOptional.empty()).build();
                configUpdated = true;
            }

            if (configUpdated) {
                setConfig(config);
            }
            return this;
        }

        @Override
        public AzureActiveDirectory build() {
            return new AzureActiveDirectory(this);
        }

        /**
         * Supplies the default options for this sort when the base builder needs them.
         */
        @Override
        protected AzureActiveDirectoryOptions getConfigDefault() {
            return AzureActiveDirectoryOptions.getDefaultInstance();
        }

        /**
         * Turns a config store back into AzureActiveDirectoryOptions during restoration.
         */
        @Override
        protected AzureActiveDirectoryOptions restoreConfig(final PbStore store) {
            return AzureActiveDirectoryOptions.restore(store);
        }

        /**
         * Meta-data counterparts of the two config hooks above.
         */
        @Override
        protected AzureActiveDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return AzureActiveDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected AzureActiveDirectoryAnynodefeMetaData restoreAnynodefeMetaData(
                final PbStore anynodefeMetaDataStore) {
            return AzureActiveDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
    }

    /**
     * Fills in the hooks the generic converter needs for this sort: meta-data default and restore,
     * plus factories for the record builder and the UsraadDirectory builder.
     */
    private static final class XzwoConverter
            extends
                ConfigStatusObjectRecord.XzwoConverter<Builder, AzureActiveDirectoryOptions, AzureActiveDirectoryAnynodefeMetaData, UsraadDirectory.Builder, UsraadOptions> {

        @Override
        protected AzureActiveDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return AzureActiveDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected AzureActiveDirectoryAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
            return AzureActiveDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(final CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        /**
         * The xzwo builder receives the xzwo options at creation time along with the record name.
         */
        @Override
        protected UsraadDirectory.Builder newXzwoBuilderInstance(final CsObjectRecordName name,
                final UsraadOptions config) {
            return UsraadDirectory.Builder.newInstance(name, config);
        }
    }
}

// vim:expandtab:tabstop=4:shiftwidth=4:softtabstop=4

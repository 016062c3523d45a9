/*
 * Models a user database directory as a configuration-status object record of sort
 * USRDB_DIRECTORY, with DbDirectoryOptions as its configuration and DbDirectoryAnynodefeMetaData
 * as its metadata. Every table operation (membership, adding, replacing, reference lookups,
 * traversal) is delegated to the dbDirectories section of a ConfigStatusObjectTable or its
 * builder. Instances are built through the nested Builder, which can start empty with only a name,
 * from a copy, from a PbStore, or from a UsrdbDirectory. A single shared XzwoConverter handles the
 * conversion in both directions between this record and UsrdbDirectory, with UsrdbOptions supplied
 * by the caller.
 */
package de.galberex.anfe.config.db_directory;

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
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrdb.UsrdbOptions;

import java.util.HashSet;

public final class DbDirectory extends Directory<DbDirectoryOptions, DbDirectoryAnynodefeMetaData> {

    /**
     * Tags records of this kind; getSort returns it, and the restoring Builder constructor passes
     * it on together with the store.
     */
    public static final PbSort SORT = PbSort.newInstance("USRDB_DIRECTORY");

    /**
     * Created once and shared by toXzwoObjectBuilder and Builder.fromXzwoObject; the subclass
     * declares no fields.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public static DbDirectory newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    public static DbDirectory restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    public static DbDirectory fromXzwoObject(UsrdbDirectory usrDirectory, DbDirectoryOptions xzwoOptions) {
        return Builder.fromXzwoObject(usrDirectory, xzwoOptions).build();
    }

    private DbDirectory(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable table) {
        PbArguments.checkNotNull(table, "objectTable");
        return table.dbDirectories().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder tableBuilder) {
        PbArguments.checkNotNull(tableBuilder, "objectTableBuilder");
        return tableBuilder.dbDirectories().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder tableBuilder) {
        PbArguments.checkNotNull(tableBuilder, "objectTableBuilder");
        tableBuilder.dbDirectories().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?,?>> replaceIn(CsObjectRecordName oldName, ConfigStatusObjectTable.Builder tableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(tableBuilder, "objectTableBuilder");
        return tableBuilder.dbDirectories().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable configStatusObjectTable) {
        PbArguments.checkNotNull(configStatusObjectTable, "objectTable");
        return configStatusObjectTable.dbDirectories().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(ConfigStatusObjectTable configStatusObjectTable, ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(configStatusObjectTable, "objectTable");
        configStatusObjectTable.dbDirectories().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable configStatusObjectTable) {
        PbArguments.checkNotNull(configStatusObjectTable, "objectTable");
        return configStatusObjectTable.dbDirectories().getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(ConfigStatusObjectTable table, PbOptional<ConfigStatusObjectRecord<?,?>> parent, HashSet<CsObjectRecordName> processed,
                         ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(table, "objectTable");
        table.dbDirectories().traverse(this, parent, processed, visitor);
    }

    /**
     * Builds at once from toXzwoObjectBuilder; call the builder variant directly to adjust the
     * UsrdbDirectory before it is built.
     */
    public final UsrdbDirectory toXzwoObject(UsrdbOptions xzwoOptions, AnynodeCsConfigurationGenerationOptions generationOptions) {
        return toXzwoObjectBuilder(xzwoOptions, generationOptions)
                .build();
    }

    public final UsrdbDirectory.Builder toXzwoObjectBuilder(UsrdbOptions xzwoOptions, AnynodeCsConfigurationGenerationOptions generationOptions) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, xzwoOptions, generationOptions);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData){
        return getConfig().store(includeDefaults, includePrivateData);
    }

    public static final class Builder extends Directory.Builder<DbDirectoryOptions, DbDirectoryAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(DbDirectory directory) {
            return new Builder(directory);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * The converter returns a Builder of this type, so callers can still change fields before
         * build().
         */
        public static Builder fromXzwoObject(UsrdbDirectory usrDirectory, DbDirectoryOptions configuration) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(usrDirectory, configuration);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(DbDirectory directory) {
            super(directory);
        }

        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            // Restoring needs SORT as well as the store, and any PbRestorationException from the
            // base constructor propagates to the caller.
            super(name, SORT, store);
        }

        /**
         * These overrides narrow the return type to DbDirectory.Builder so chained setter calls
         * keep this builder's own methods available.
         */
        @Override
        public Builder setName(CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public Builder setDisabledHere(boolean isDisabled) {
            return (Builder) super.setDisabledHere(isDisabled);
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
        public Builder setProtected(boolean setProtected) {
            return (Builder) super.setProtected(setProtected);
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
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(DbDirectoryOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(DbDirectoryAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Works on the builder's current configuration, so call it after setConfig if both are
            // used.
            DbDirectoryOptions config = getConfig();
            boolean configUpdated = false;

            // Only the UsrdbDirectory name is cleared; for example, options holding a name are
            // rebuilt with PbOptional.empty() for it, and options without one leave the builder
            // untouched.
            if (config.getXzwoUsrDirectoryName().isPresent()) {
                config = config.newBuilder()
                        .setXzwoUsrDirectoryName(PbOptional.empty())
                        .build();
                configUpdated = true;
            }

            // setConfig runs only when the options actually changed, so an unchanged configuration
            // keeps its existing instance.
            if (configUpdated) {
                setConfig(config);
            }

            return this;
        }

        @Override
        public DbDirectory build() {
            return new DbDirectory(this);
        }

        @Override
        protected DbDirectoryOptions getConfigDefault() {
            return DbDirectoryOptions.getDefaultInstance();
        }

        @Override
        protected DbDirectoryOptions restoreConfig(PbStore store) {
            return DbDirectoryOptions.restore(store);
        }

        @Override
        protected DbDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return DbDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected DbDirectoryAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return DbDirectoryAnynodefeMetaData.restore(store);
        }
    }

    /**
     * Fills in the type-specific hooks of the generic converter: the default and restored
     * metadata, a DbDirectory.Builder for a given name, and a UsrdbDirectory.Builder made from a
     * name and UsrdbOptions.
     */
    private static final class XzwoConverter extends ConfigStatusObjectRecord.XzwoConverter<Builder, DbDirectoryOptions, DbDirectoryAnynodefeMetaData,
            UsrdbDirectory.Builder, UsrdbOptions> {

        @Override
        protected DbDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return DbDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected DbDirectoryAnynodefeMetaData restoreAnynodefeMetaData(PbStore store) {
            return DbDirectoryAnynodefeMetaData.restore(store);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected UsrdbDirectory.Builder newXzwoBuilderInstance(CsObjectRecordName xzwoObjectName, UsrdbOptions xzwoConfiguration) {
            return UsrdbDirectory.Builder.newInstance(xzwoObjectName, xzwoConfiguration);
        }
    }
}

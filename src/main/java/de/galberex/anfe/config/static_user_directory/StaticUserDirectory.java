/*
 * Config-status record of a static user directory, built on Directory with its own options and
 * meta data types. Each table operation (containment, adding, replacing, references, traversal)
 * hands this record to the staticUserDirectories() collection of the given table or table builder.
 * Conversion to and from the xzwo UsrtDirectory goes through one shared XzwoConverter, which
 * supplies the builder factories and meta data hooks the generic converter calls. The Builder
 * narrows the return type of each inherited setter and supplies the config and meta data defaults
 * and restorers that Directory.Builder uses.
 */
package de.galberex.anfe.config.static_user_directory;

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
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrt.UsrtOptions;

import java.util.HashSet;

public final class StaticUserDirectory
        extends
        Directory<StaticUserDirectoryOptions, StaticUserDirectoryAnynodefeMetaData> {

    /**
     * Identifies records of this kind; getSort returns it and the restoring builder constructor
     * passes it to the base class.
     */
    public static final PbSort SORT = PbSort.newInstance("USRT_DIRECTORY");

    /**
     * One converter shared by all instances and builders; it declares no fields of its own.
     */
    private static final XzwoConverter XZWO_CONVERTER_INSTANCE = new XzwoConverter();

    public static StaticUserDirectory newInstance(CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Restoration goes through the base builder constructor, which may throw
     * PbRestorationException.
     */
    public static StaticUserDirectory restore(CsObjectRecordName name, PbStore store)
            throws PbRestorationException {
        return Builder.restore(name, store).build();
    }

    /**
     * The options are passed separately from the xzwo object; both go to the shared converter.
     */
    public static StaticUserDirectory fromXzwoObject(UsrtDirectory object,
            StaticUserDirectoryOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }

    private StaticUserDirectory(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Checks the finished table; the overload below checks a table still being built.
     */
    @Override
    public boolean containedIn(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.staticUserDirectories().contains(this);
    }

    @Override
    public boolean containedIn(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.staticUserDirectories().contains(this);
    }

    @Override
    public void addTo(ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.staticUserDirectories().add(this);
    }

    /**
     * Replaces the entry named oldName in the builder's collection with this record;
     * replaceReferences is passed through and the result is whatever the collection returns.
     */
    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(CsObjectRecordName oldName,
            ConfigStatusObjectTable.Builder objectTableBuilder, boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder
                .staticUserDirectories()
                .replace(oldName, this, replaceReferences);
    }

    /**
     * Looks up, in the given table, the objects this record refers to.
     */
    @Override
    public ConfigStatusObjectTable getReferencedObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable
                .staticUserDirectories()
                .getReferencedObjects(this);
    }

    /**
     * Adds the objects referring to this record into builder rather than returning a new table.
     */
    @Override
    public void addReferencingObjects(ConfigStatusObjectTable objectTable,
            ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable
                .staticUserDirectories()
                .addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable
                .staticUserDirectories()
                .getReferencingObject(this);
    }

    @Override
    public void visit(ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    /**
     * visitedObjects is passed on unchanged, so one set is shared across the whole walk.
     */
    @Override
    public void traverse(ConfigStatusObjectTable objectTable,
            PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            HashSet<CsObjectRecordName> visitedObjects, ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable
                .staticUserDirectories()
                .traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Builds the xzwo directory from this record using config and the generation options.
     */
    public final UsrtDirectory toXzwoObject(UsrtOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return toXzwoObjectBuilder(config, options).build();
    }

    public final UsrtDirectory.Builder toXzwoObjectBuilder(UsrtOptions config,
            AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }

    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Serialises the config with both flags wrapped in PbStoreOptions, so callers can leave out
     * defaults or private data.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData) {
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    public static final class Builder
            extends
            Directory.Builder<StaticUserDirectoryOptions, StaticUserDirectoryAnynodefeMetaData> {

        public static Builder newInstance(CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(StaticUserDirectory source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, PbStore store)
                throws PbRestorationException {
            return new Builder(name, store);
        }

        /**
         * Passes the object and config to the shared converter; the builder it returns is this
         * class's Builder, created via newBuilderInstance.
         */
        public static Builder fromXzwoObject(UsrtDirectory object,
                StaticUserDirectoryOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject((CsObjectRecord) object, config);
        }

        private Builder(CsObjectRecordName name) {
            super(name);
        }

        private Builder(StaticUserDirectory source) {
            super(source);
        }

        /**
         * Passes SORT with the store so the base constructor restores a record of this kind.
         */
        private Builder(CsObjectRecordName name, PbStore store) throws PbRestorationException {
            super(name, SORT, store);
        }

        /**
         * This and each setter override below only cast the base result, so fluent chains keep
         * this Builder type.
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
        public Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        @Override
        public Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        @Override
        public Builder setConfig(StaticUserDirectoryOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(StaticUserDirectoryAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        /**
         * Clears the xzwo directory name from the config; the config is rebuilt and replaced only
         * when a name is present, otherwise it stays as it is.
         */
        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            StaticUserDirectoryOptions config = getConfig();
            if (config.getXzwoUsrDirectoryName().isPresent()) {
                config = config.newBuilder()
                        .setXzwoUsrDirectoryName(PbOptional.empty())
                        .build();
                setConfig(config);
            }
            return this;
        }

        @Override
        public StaticUserDirectory build() {
            return new StaticUserDirectory(this);
        }

        /**
         * Default and restore hooks the base builder calls for config and meta data.
         */
        @Override
        protected StaticUserDirectoryOptions getConfigDefault() {
            return StaticUserDirectoryOptions.getDefaultInstance();
        }

        @Override
        protected StaticUserDirectoryOptions restoreConfig(PbStore configStore) {
            return StaticUserDirectoryOptions.restore(configStore);
        }

        @Override
        protected StaticUserDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return StaticUserDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StaticUserDirectoryAnynodefeMetaData restoreAnynodefeMetaData(
                PbStore anynodefeMetaDataStore) {
            return StaticUserDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
    }

    /**
     * Fills in the generic converter's hooks: meta data default and restore, a Builder factory for
     * the record, and a UsrtDirectory.Builder factory that takes the record name and the xzwo
     * options.
     */
    private static final class XzwoConverter
            extends
            ConfigStatusObjectRecord.XzwoConverter<Builder, StaticUserDirectoryOptions, StaticUserDirectoryAnynodefeMetaData, UsrtDirectory.Builder, UsrtOptions> {

        @Override
        protected StaticUserDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return StaticUserDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected StaticUserDirectoryAnynodefeMetaData restoreAnynodefeMetaData(
                PbStore anynodefeMetaDataStore) {
            return StaticUserDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }

        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected UsrtDirectory.Builder newXzwoBuilderInstance(CsObjectRecordName name,
                UsrtOptions config) {
            return UsrtDirectory.Builder.newInstance(name, config);
        }
    }
}

/*
 * Represents an LDAP directory record in the configuration status object table, built on the
 * generic Directory base with LdapDirectoryOptions as its config and
 * LdapDirectoryAnynodefeMetaData as its metadata. Every table operation (membership, adding,
 * replacing, reference lookups and traversal) is delegated to the table's ldapDirectories()
 * collection, passing this record. Conversion to and from the xzwo UsrldapDirectory goes through
 * one shared XzwoConverter, which supplies the builder factories and metadata hooks its generic
 * base needs. The sort constant identifies the record kind and is also given to the base when
 * restoring from a store.
 */
package de.galberex.anfe.config.ldap_directory;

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
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrldap.UsrldapOptions;

import java.util.HashSet;

public final class LdapDirectory extends Directory<LdapDirectoryOptions, LdapDirectoryAnynodefeMetaData> {

    /**
     * Returned by getSort and passed to the base builder when restoring from a store.
     */
    public static final PbSort SORT = PbSort.newInstance("USRLDAP_DIRECTORY");

    /**
     * Has no fields of its own; one instance is shared by toXzwoObjectBuilder and
     * Builder.fromXzwoObject.
     */
    private final static LdapDirectory.XzwoConverter XZWO_CONVERTER_INSTANCE = new LdapDirectory.XzwoConverter();

    public static LdapDirectory newInstance(final CsObjectRecordName name) {
        return Builder.newInstance(name).build();
    }

    /**
     * Restoring happens in the Builder constructor, so a PbRestorationException propagates before
     * build is reached.
     */
    public static LdapDirectory restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
        return Builder.restore(name, store).build();
    }
    
    public static LdapDirectory fromXzwoObject(final UsrldapDirectory object, final LdapDirectoryOptions config) {
        return Builder.fromXzwoObject(object, config).build();
    }
    
    private LdapDirectory(final Builder builder) {
        super(builder);
    }
    
    @Override
    public PbSort getSort() {
        return SORT;
    }
    
    @Override
    public boolean containedIn(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // Membership is decided by the table's ldapDirectories collection, not by this record; the
        // overload for a table builder works the same way against the builder's collection.
        return objectTable.ldapDirectories().contains(this);
    }

    @Override
    public boolean containedIn(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.ldapDirectories().contains(this);
    }

    @Override
    public void addTo(final ConfigStatusObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.ldapDirectories().add(this);
    }

    @Override
    public PbOptional<? extends ConfigStatusObjectRecord<?, ?>> replaceIn(final CsObjectRecordName oldName, final ConfigStatusObjectTable.Builder objectTableBuilder, final boolean replaceReferences) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.ldapDirectories().replace(oldName, this, replaceReferences);
    }

    @Override
    public ConfigStatusObjectTable getReferencedObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.ldapDirectories().getReferencedObjects(this);
    }

    /**
     * Adds into the given builder rather than returning a new table, so the referencing objects of
     * several records can be gathered into one result.
     */
    @Override
    public void addReferencingObjects(final ConfigStatusObjectTable objectTable, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        objectTable.ldapDirectories().addReferencingObjects(this, builder);
    }

    @Override
    public ConfigStatusObjectTable getReferencingObjects(final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        return objectTable.ldapDirectories().getReferencingObject(this);
    }

    @Override
    public void visit(final ConfigStatusObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(visitor, "visitor");
        visitor.visit(this);
    }

    @Override
    public void traverse(final ConfigStatusObjectTable objectTable, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent, final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");
        // parent, visitedObjects and visitor pass through unchanged to the collection's traverse,
        // which receives this record as its starting point.
        objectTable.ldapDirectories().traverse(this, parent, visitedObjects, visitor);
    }

    public final UsrldapDirectory toXzwoObject(final UsrldapOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        return this.toXzwoObjectBuilder(config, options).build();
    }

    /**
     * Returns the unbuilt UsrldapDirectory builder so callers can adjust it before building;
     * toXzwoObject just builds what this returns.
     */
    public final UsrldapDirectory.Builder toXzwoObjectBuilder(final UsrldapOptions config, final AnynodeCsConfigurationGenerationOptions options) {
        return XZWO_CONVERTER_INSTANCE.toXzwoObject(this, config, options);
    }
    
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Only includeDefaults reaches the options store; includePrivateData has no effect on the
     * stored config.
     */
    @Override
    protected PbStore storeConfig(final boolean includeDefaults, final boolean includePrivateData) {
        return this.getConfig().store(includeDefaults);
    }

    /**
     * Each setter override calls the base setter and casts the returned base builder back to this
     * Builder, so chained calls keep the LDAP-specific type. The cast holds as long as the base
     * setters return the builder they were called on.
     */
    public static final class Builder extends Directory.Builder<LdapDirectoryOptions, LdapDirectoryAnynodefeMetaData> {

        public static Builder newInstance(final CsObjectRecordName name) {
            return new Builder(name);
        }

        public static Builder copyOf(final LdapDirectory source) {
            return new Builder(source);
        }

        public static Builder restore(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            return new Builder(name, store);
        }

        public static Builder fromXzwoObject(final UsrldapDirectory object, final LdapDirectoryOptions config) {
            return XZWO_CONVERTER_INSTANCE.fromXzwoObject(object, config);
        }

        private Builder(final CsObjectRecordName name) {
            super(name);
        }

        private Builder(final LdapDirectory source) {
            super(source);
        }

        private Builder(final CsObjectRecordName name, final PbStore store) throws PbRestorationException {
            // The base constructor receives SORT together with the store and the record name.
            super(name, SORT, store);
        }

        @Override
        public LdapDirectory.Builder setName(final CsObjectRecordName name) {
            return (Builder) super.setName(name);
        }

        @Override
        public LdapDirectory.Builder setEnabled(final boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        @Override
        public LdapDirectory.Builder setDisabledHere(final boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        @Override
        public LdapDirectory.Builder setFallback(final boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        @Override
        public LdapDirectory.Builder setVisible(final boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        @Override
        public LdapDirectory.Builder setProtected(boolean value) {
            return (Builder) super.setProtected(value);
        }

        @Override
        public LdapDirectory.Builder setTrMark(final boolean trMark) {
            return (LdapDirectory.Builder) super.setTrMark(trMark);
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
        public Builder setConfig(final LdapDirectoryOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public Builder setAnynodefeMetaData(LdapDirectoryAnynodefeMetaData anynodefeMetaData) {
            return (Builder) super.setAnynodefeMetaData(anynodefeMetaData);
        }

        @Override
        public Builder setReplication(final ReplicationOptions replication) {
            return (Builder) super.setReplication(replication);
        }

        @Override
        public Builder removeNamesOfObjectsToBeGenerated() {
            // Clears the XzwoUsrDirectoryName held in the config and leaves its other settings
            // unchanged. When no name is set, setConfig is never called and the builder keeps the
            // same config object. When a name is present, the config is copied through newBuilder
            // with the name emptied, then stored with setConfig.
            LdapDirectoryOptions config = this.getConfig();
            boolean configUpdated = false;
            if (config.getXzwoUsrDirectoryName().isPresent()) {
                config = config.newBuilder()
                    .setXzwoUsrDirectoryName(PbOptional.empty())
                    .build();
                configUpdated = true;
            }
            if (configUpdated) {
                this.setConfig(config);
            }
            return this;
        }

        @Override
        public LdapDirectory build() {
            return new LdapDirectory(this);
        }

        /**
         * These four overrides tie the base builder's config and metadata hooks to the LDAP option
         * types: defaults come from getDefaultInstance and stores are read with restore.
         */
        @Override
        protected LdapDirectoryOptions getConfigDefault() {
            return LdapDirectoryOptions.getDefaultInstance();
        }

        @Override
        protected LdapDirectoryOptions restoreConfig(final PbStore store) {
            return LdapDirectoryOptions.restore(store);
        }

        @Override
        protected LdapDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return LdapDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected LdapDirectoryAnynodefeMetaData restoreAnynodefeMetaData(final PbStore store) {
            return LdapDirectoryAnynodefeMetaData.restore(store);
        }

    }

    /**
     * Binds the generic converter base to the LDAP types: this Builder on one side, and
     * UsrldapDirectory.Builder with UsrldapOptions on the other. Its metadata hooks repeat the
     * Builder's, so both conversion paths use the same default and restore logic.
     */
    private static final class XzwoConverter
            extends ConfigStatusObjectRecord.XzwoConverter<Builder, LdapDirectoryOptions, LdapDirectoryAnynodefeMetaData, UsrldapDirectory.Builder, UsrldapOptions> {

        @Override
        protected LdapDirectoryAnynodefeMetaData getAnynodefeMetaDataDefault() {
            return LdapDirectoryAnynodefeMetaData.getDefaultInstance();
        }

        @Override
        protected LdapDirectoryAnynodefeMetaData restoreAnynodefeMetaData(final PbStore anynodefeMetaDataStore) {
            return LdapDirectoryAnynodefeMetaData.restore(anynodefeMetaDataStore);
        }
        
        @Override
        protected Builder newBuilderInstance(CsObjectRecordName name) {
            return Builder.newInstance(name);
        }

        @Override
        protected UsrldapDirectory.Builder newXzwoBuilderInstance(final CsObjectRecordName name, final UsrldapOptions config) {
            // Creates the xzwo builder from the record name together with the UsrldapOptions it is
            // given.
            return UsrldapDirectory.Builder.newInstance(name, config);
        }

    }

}

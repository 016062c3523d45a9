/*
 * Represents a configuration object record of sort USRLDAP_DIRECTORY whose payload is a
 * UsrldapOptions. Each object-table operation (membership, adding, replacing, reference lookup and
 * traversal) is delegated to the table's or builder's usrldapDirectories() collection. Instances
 * come only from the nested Builder, either from a name and options or restored from a PbStore
 * with its flags. The Builder's restore constructor passes SORT to the base class, which then
 * calls restoreConfig to turn the optional config store into options.
 */
package de.galberex.xzwo.usrldap;

import static de.galberex.pb.PbArguments.checkNotNull;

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

public final class UsrldapDirectory extends CsObjectRecord<UsrldapOptions> {
    /**
     * Returned by both getSort methods and passed to the base builder when restoring, so the sort
     * recorded on restore and the sort reported always match.
     */
    public static final PbSort SORT = PbSort.newInstance("USRLDAP_DIRECTORY");

    public static UsrldapDirectory newInstance(CsObjectRecordName name, UsrldapOptions config) {
        return new Builder(name, config).build();
    }

    public static UsrldapDirectory restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
        return new Builder(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Uses the generic CsObjectRecord restore, which can yield any record type. A result of
     * another sort raises PbRestorationException naming that sort, instead of failing later on the
     * cast.
     */
    public static UsrldapDirectory restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        final var object = CsObjectRecord.restore(name, store);

        if (!(object instanceof UsrldapDirectory))
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());

        return (UsrldapDirectory) object;
    }

    private UsrldapDirectory(Builder builder) {
        super(builder);
    }

    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Tests membership through the table's usrldapDirectories() collection; a null table is
     * rejected before the lookup.
     */
    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.usrldapDirectories().contains(this);
    }

    /**
     * Same test as above, against a table still under construction.
     */
    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.usrldapDirectories().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        objectTableBuilder.usrldapDirectories().add(this);
    }

    /**
     * Asks the builder's directory collection to put this record in place of the entry named
     * oldName, and returns whatever that collection's replace yields.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        checkNotNull(objectTableBuilder, "objectTableBuilder");
        return objectTableBuilder.usrldapDirectories().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.usrldapDirectories().getReferencedObjects(this);
    }

    /**
     * Adds records that refer to this one into the given builder, using the directory collection
     * of objectTable.
     */
    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        checkNotNull(objectTable, "objectTable");
        objectTable.usrldapDirectories().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        checkNotNull(objectTable, "objectTable");
        return objectTable.usrldapDirectories().getReferencingObjects(this);
    }

    /**
     * Passes parent, visitedObjects and visitor unchanged to the directory collection's traverse;
     * only objectTable is null-checked here.
     */
    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        checkNotNull(objectTable, "objectTable");
        objectTable.usrldapDirectories().traverse(this, parent, visitedObjects, visitor);
    }

    /**
     * Starts a Builder from this record's current values, which is the way to derive a modified
     * copy.
     */
    @Override
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Only storeDefaults affects the result; includePrivateData and variant are ignored for this
     * record type.
     */
    @Override
    protected PbStore storeConfig(boolean storeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        return getConfig().store(storeDefaults);
    }

    public static final class Builder extends CsObjectRecord.Builder<UsrldapOptions> {
        public static Builder newInstance(CsObjectRecordName name, UsrldapOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(UsrldapDirectory usrldapDirectory) {
            return new Builder(usrldapDirectory);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, UsrldapOptions config) {
            super(name, config);
        }

        private Builder(UsrldapDirectory usrldapDirectory) {
            super(usrldapDirectory);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Final so a subclass cannot report a sort other than SORT.
         */
        @Override
        public final PbSort getSort() {
            return SORT;
        }

        /**
         * Each setter override casts the base setter's result to Builder so calls can chain
         * without a cast at the call site; the cast works only while the base setter returns this
         * builder.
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
        public Builder setProtected(boolean protect) {
            return (Builder) super.setProtected(protect);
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
        public Builder setComment(PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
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
        public Builder setConfig(UsrldapOptions config) {
            return (Builder) super.setConfig(config);
        }

        @Override
        public UsrldapDirectory build() {
            return new UsrldapDirectory(this);
        }

        /**
         * An absent config store yields the default UsrldapOptions, and a present one is parsed
         * with UsrldapOptions.restore.
         */
        @Override
        protected UsrldapOptions restoreConfig(PbOptional<PbStore> store) {
            checkNotNull(store, "store");
            return store.isPresent() ?
                    UsrldapOptions.restore(store.get()) :
                    UsrldapOptions.getDefaultInstance();
        }
    }
}

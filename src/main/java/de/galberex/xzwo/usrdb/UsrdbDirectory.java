package de.galberex.xzwo.usrdb;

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

import java.util.HashSet;

/**
 * Object which representes a USRDB directory.
 */
public final class UsrdbDirectory extends CsObjectRecord<UsrdbOptions> {

    /**
     * Current {@link PbSort} of this class.
     */
    public static final PbSort SORT = PbSort.newInstance("USRDB_DIRECTORY");

    /**
     * Returns a newly created object with default values.
     *
     * @param name   Name of the object.
     * @param config Object specific configuration.
     * @return The newly created object.
     */
    public static UsrdbDirectory newInstance(CsObjectRecordName name, UsrdbOptions config) {
        return UsrdbDirectory.Builder.newInstance(name, config).build();
    }

    /**
     * Restores the object from the give {@link PbStore}, and returns the object.
     *
     * @param name         Object name.
     * @param enabled      Whether the object is enabled.
     * @param disabledHere Whether the object is disabled here.
     * @param fallback     Whether the object is a fallback.
     * @param store        {@link PbStore} to restore the object from.
     * @return The restored object.
     * @throws PbRestorationException if the given store cant be unmarshaled in the specific configuration.
     */
    public static UsrdbDirectory restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
        return UsrdbDirectory.Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Restores the object from the give {@link PbStore}, and returns the object.
     *
     * @param name  Object name.
     * @param store {@link PbStore} to restore the object from.
     * @return The restored object.
     * @throws PbRestorationException if the given store doesn't represent an valid object.
     */
    public static UsrdbDirectory restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {

        // Restores through the generic record factory, which picks the concrete type from the
        // store, so the result may be another record type.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);
        // The store can describe any record sort; anything that is not a directory is rejected
        // below instead of failing with a cast exception.
        if (object instanceof UsrdbDirectory) {
            return (UsrdbDirectory) object;
        } else {
            // The message carries the sort that was actually found, to help when a store of the
            // wrong type is passed in.
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

    }

    private UsrdbDirectory(UsrdbDirectory.Builder builder) {
        super(builder);
    }

    /**
     * Returns the {@link PbSort} of this object.
     *
     * @return The {@link PbSort} of this object.
     */
    @Override
    public PbSort getSort() {
        return SORT;
    }

    /**
     * Returns whether this object is contained in the given {@link CsObjectTable}.
     *
     * @param objectTable {@link CsObjectTable} in which this object will be searched.
     * @return {@code true} if this object is contained in the given object table, {@code false} else.
     */
    @Override
    public boolean containedIn(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Membership is checked only in the directory section of the table, so a record with the
        // same name in another section does not count.
        return objectTable.usrdbDirectories().contains(this);

    }

    /**
     * Returns whether this object is contained in the given object table {@link CsObjectTable.Builder}.
     *
     * @param objectTableBuilder {@link CsObjectTable.Builder} in which this object will be searched.
     * @return {@code true} if this object is contained in the given object table builder, {@code false} else.
     */
    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.usrdbDirectories().contains(this);

    }

    /**
     * Adds this object to the given object table {@link CsObjectTable.Builder}.
     *
     * @param objectTableBuilder Object table to which the object will be added.
     */
    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Adds to the directory section only; which record kinds go into which section is decided
        // by each subclass.
        objectTableBuilder.usrdbDirectories().add(this);

    }

    /**
     * Replaces, if possible, the object with the given name by this object in the given object table {@link CsObjectTable.Builder}.
     *
     * @param oldName            Name of the object to replace.
     * @param objectTableBuilder Object table of which the object will be replaced.
     * @return The previous object, empty if there is no previous object.
     */
    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {

        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Returns whatever the directory section replaced, or empty when nothing was stored under
        // the old name.
        return objectTableBuilder.usrdbDirectories().replace(oldName, this);

    }

    /**
     * Returns the referenced objects from the given {@link CsObjectTable}.
     *
     * @param objectTable {@link CsObjectTable} from which the referenced objects will be retrived from.
     * @return The referenced objects.
     */
    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // Reference lookups are delegated to the directory section, which holds the rules for what
        // a directory refers to.
        return objectTable.usrdbDirectories().getReferencedObjects(this);

    }

    /**
     * Add referencing objects from the given {@link CsObjectTable} to the given {@link CsObjectTable.Builder}.
     *
     * @param objectTable {@link CsObjectTable} from which the referencing objects will be retrived from.
     * @param builder     {@link CsObjectTable.Builder} to which the referencing objects will be stored.
     */
    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // The builder argument is passed on without a null check here, unlike the table.
        objectTable.usrdbDirectories().addReferencingObjects(this, builder);

    }

    /**
     * Returns the referencing objects from the given {@link CsObjectTable}.
     *
     * @param objectTable {@link CsObjectTable} from which the referencing objects will be retrived from.
     * @return The referencing objects.
     */
    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.usrdbDirectories().getReferencingObjects(this);

    }

    /**
     * Traverse through this object via the given {@link CsObjectTable} and the let this object be visited by the given {@link CsObjectRecordVisitor}.
     *
     * @param objectTable    {@link CsObjectTable} via which this object will be traversed.
     * @param parentObject   Previous visited object, empty if there is no previous object.
     * @param visitedObjects Objects which were already visited while traversing through the {@link CsObjectTable}.
     * @param visitor        {@link CsObjectRecordVisitor} which visits all traversed objects.
     */
    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parentObject, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {

        PbArguments.checkNotNull(objectTable, "objectTable");

        // The visited set is shared with the section traversal, so cycles and repeats are handled
        // there, not here.
        objectTable.usrdbDirectories().traverse(this, parentObject, visitedObjects, visitor);

    }

    /**
     * Returns a {@link Builder} with copied values of this object used as base data.
     *
     * @return The newly created {@link Builder}.
     */
    @Override
    public UsrdbDirectory.Builder newBuilder() {
        // The copy starts from this object's current values; changes on the builder do not affect
        // this object.
        return UsrdbDirectory.Builder.copyOf(this);
    }

    /**
     * Stores the object specific configuration; the variant is not used.
     */
    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        // The variant is ignored, so a directory stores the same configuration whatever variant is
        // asked for.
        return getConfig().store(includeDefaults, includePrivateData);
    }

    /**
     * Builder of an {@link UsrdbDirectory}.
     */
    public static final class Builder extends CsObjectRecord.Builder<UsrdbOptions> {

        /**
         * Returns a newly created {@link Builder}.
         *
         * @param name   Name of the object.
         * @param config Object specific configuration.
         * @return The newly created {@link Builder}.
         */
        public static UsrdbDirectory.Builder newInstance(CsObjectRecordName name, UsrdbOptions config) {
            return new UsrdbDirectory.Builder(name, config);
        }

        /**
         * Returns a newly created {@link Builder} with copied values of an {@link UsrdbDirectory}.
         *
         * @param source The {@link UsrdbDirectory} which eferences will be used as base data for the newly created {@link Builder}.
         * @return The newly created {@link Builder}.
         */
        public static UsrdbDirectory.Builder copyOf(UsrdbDirectory source) {
            return new UsrdbDirectory.Builder(source);
        }

        /**
         * Returns a newly created {@link Builder} with data restored from the given information.
         *
         * @param name         Object name.
         * @param enabled      Whether the object is enabled.
         * @param disabledHere Whether the object is disabled here.
         * @param fallback     Whether the object is a fallback.
         * @param store        {@link PbStore} to restore the object from.
         * @return The newly created {@link Builder}.
         * @throws PbRestorationException if restoration from the given information failed.
         */
        public static UsrdbDirectory.Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            return new UsrdbDirectory.Builder(name, enabled, disabledHere, fallback, store);
        }

        private Builder(CsObjectRecordName name, UsrdbOptions config) {
            super(name, config);
        }

        private Builder(UsrdbDirectory source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback, PbStore store) throws PbRestorationException {
            // Passes the sort so the base builder can restore and check the common fields against
            // this record type.
            super(name, UsrdbDirectory.SORT, enabled, disabledHere, fallback, store);
        }

        /**
         * Returns the {@link PbSort} of this object.
         *
         * @return The {@link PbSort} of this object.
         */
        @Override
        public final PbSort getSort() {
            return UsrdbDirectory.SORT;
        }

        /**
         * Change the name.
         *
         * @param name New name.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setName(CsObjectRecordName name) {
            // Each setter narrows the base builder's return type so that chained calls keep the
            // directory builder type.
            return (Builder) super.setName(name);
        }

        /**
         * Change the trafic marker.
         *
         * @param trMark New value for the traffic marker.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setTrMark(boolean trMark) {
            return (Builder) super.setTrMark(trMark);
        }

        /**
         * Changes whether the object is enabled.
         *
         * @param enabled New value for the enabled setting.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setEnabled(boolean enabled) {
            return (Builder) super.setEnabled(enabled);
        }

        /**
         * Changes whether the object is disabled here.
         *
         * @param disabledHere New value for the disabled here setting.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setDisabledHere(boolean disabledHere) {
            return (Builder) super.setDisabledHere(disabledHere);
        }

        /**
         * Changes whether the object is a fallback.
         *
         * @param fallback New value for the fallback setting.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setFallback(boolean fallback) {
            return (Builder) super.setFallback(fallback);
        }

        /**
         * Changes whether the object is visible.
         *
         * @param visible New value for the visible setting.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setVisible(boolean visible) {
            return (Builder) super.setVisible(visible);
        }

        /**
         * Change the protected value.
         *
         * @param protect New value for the protect setting.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setProtected(boolean protect) {
            return (Builder) super.setProtected(protect);
        }

        /**
         * Change the name.
         *
         * @param name New name.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setName(String name) {
            return (Builder) super.setName(name);
        }

        /**
         * Change the comment.
         *
         * @param comment New comment.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setComment(PbOptional<String> comment) {
            return (Builder) super.setComment(comment);
        }

        /**
         * Change the comment.
         *
         * @param comment New comment.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setComment(String comment) {
            return (Builder) super.setComment(comment);
        }

        /**
         * Change the meta data additional fields.
         *
         * @param metaData New meta data additional fields.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setMetaData(PbStore metaData) {
            return (Builder) super.setMetaData(metaData);
        }

        /**
         * Change the object specific configuration.
         *
         * @param config New configuration.
         * @return This {@link Builder}.
         */
        @Override
        public UsrdbDirectory.Builder setConfig(UsrdbOptions config) {
            return (Builder) super.setConfig(config);
        }

        /**
         * Returns a newly created object with this {@link Builder}'s values set.
         *
         * @return The newly created object.
         */
        @Override
        public UsrdbDirectory build() {
            return new UsrdbDirectory(this);
        }

        /**
         * Restore the config out of the Optional Store
         */
        @SuppressWarnings("synthetic-access")
        @Override
        protected UsrdbOptions restoreConfig(PbOptional<PbStore> store) {

            PbArguments.checkNotNull(store, "store");

            // A missing config section is not an error; the directory falls back to the shared
            // default options.
            return store.isPresent()
                ? UsrdbOptions.restore(store.get())
                : UsrdbOptions.getDefaultInstance();

        }

    }

}

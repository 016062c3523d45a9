/*
 * Defines the immutable object record of sort SIPUA_STACK, whose configuration is a SipuaOptions
 * value, together with the builder that produces it. Records come from newInstance, from copies
 * made by newBuilder, or from a PbStore through the restore factories, and every path ends in
 * Builder.build handing the builder to the base-class constructor. The table-related overrides
 * check the table argument and then hand the work to the sipuaStacks section of a CsObjectTable or
 * its builder. When the record is stored, the options are written directly rather than nested in a
 * sub-store.
 */
package de.galberex.xzwo.sipua;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.xzwo.cs.CsConfigurationVariant;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordVisitor;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndType;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;

import java.util.HashSet;

/**
 * A SipuaStack.
 */
public final class SipuaStack extends CsObjectRecord<SipuaOptions> {

    // constants
    public static final PbSort SORT = PbSort.newInstance("SIPUA_STACK");
    /**
     * Lists the status items records of this sort report. It holds a single entry,
     * CS_STATUS_REPORTER_CS_UP, added by the static block below.
     */
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE;

    static {
        // The builder is local to the static block, so the table is fixed once class
        // initialization finishes.
        CsStatusItemNameAndTypeTable.Builder statusItemNameAndTypeTableBuilder = CsStatusItemNameAndTypeTable.Builder.newInstance();
        statusItemNameAndTypeTableBuilder.add(CsStatusItemNameAndType.CS_STATUS_REPORTER_CS_UP);
        STATUS_ITEM_NAME_AND_TYPE_TABLE = statusItemNameAndTypeTableBuilder.build();
    }

    // factory methods

    /**
     * Creates a new object instance.
     *
     * @param name   the object name
     * @param config the object data
     * @return the created object record
     */
    public static SipuaStack newInstance(CsObjectRecordName name, SipuaOptions config) {
        // Goes through the builder so that new records, copies and restored records all reach the
        // private constructor by the same route.
        return Builder.newInstance(name, config).build();
    }

    /**
     * Creates a new object instance.
     *
     * @param name         the object name
     * @param enabled      whether the object is enabled
     * @param disabledHere whether the object has been explicitly disabled
     * @param fallback     whether the object is the fallback object
     * @param store        the object data
     * @return the created object record
     * @throws PbRestorationException if restoration of the record failed
     */
    public static SipuaStack restore(CsObjectRecordName name,
                                     boolean enabled,
                                     boolean disabledHere,
                                     boolean fallback,
                                     PbStore store) throws PbRestorationException {
        // The builder receives the flags and the store. Its restoreConfig override is the hook
        // that turns the optional options store into SipuaOptions for this sort.
        return Builder.restore(name, enabled, disabledHere, fallback, store).build();
    }

    /**
     * Creates a new object instance from an object configuration store.
     *
     * @param name  the object name
     * @param store the object configuration store
     * @return the created object record
     * @throws PbRestorationException if restoration of the record failed
     */
    public static SipuaStack restore(CsObjectRecordName name, PbStore store) throws PbRestorationException {
        // The generic base restore chooses the record type from the store, so the result may
        // belong to any sort, not only this one.
        CsObjectRecord<?> object = CsObjectRecord.restore(name, store);

        // Rejects a store describing another sort with a PbRestorationException that names that
        // sort, instead of letting the cast below fail with a ClassCastException.
        if (!(object instanceof SipuaStack)) {
            throw PbRestorationException.newInstance("Invalid sort: " + object.getSort());
        }

        return (SipuaStack)object;
    }

    /**
     * Private constructor (use Builder.build() to create new instances)
     *
     * @param builder builder used to construct object record instance
     */
    private SipuaStack(Builder builder) {
        // Only Builder.build calls this, so every record carries whatever state its builder held
        // at that moment.
        super(builder);
    }

    // methods

    @Override
    public PbSort getSort() {
        // Returns the shared constant, so every record and its builder report the same sort.
        return SORT;
    }

    @Override
    public boolean containedIn(CsObjectTable objectTable) {
        // A null table is rejected here, before the sipuaStacks section is consulted.
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Only the sipuaStacks section is searched. Records stored in other sections of the table
        // are not considered.
        return objectTable.sipuaStacks().contains(this);
    }

    @Override
    public boolean containedIn(CsObjectTable.Builder objectTableBuilder) {
        // The builder variant lets a caller test membership while a table is still being
        // assembled, before build is called.
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        return objectTableBuilder.sipuaStacks().contains(this);
    }

    @Override
    public void addTo(CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        objectTableBuilder.sipuaStacks().add(this);
    }

    @Override
    public PbOptional<? extends CsObjectRecord<?>> replaceIn(CsObjectRecordName oldName, CsObjectTable.Builder objectTableBuilder) {
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // The old name tells the section which entry to swap for this record. The returned
        // optional is whatever the section reports back; oldName itself is not checked here.
        return objectTableBuilder.sipuaStacks().replace(oldName, this);
    }

    @Override
    public CsObjectTable getReferencedObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Works out the references inside the section, so lookups for other sorts are never
        // involved.
        return objectTable.sipuaStacks().getReferencedObjects(this);
    }

    @Override
    public void addReferencingObjects(CsObjectTable objectTable, CsObjectTable.Builder builder) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Only objectTable is checked for null. The builder that collects the referencing objects
        // is passed on as given.
        objectTable.sipuaStacks().addReferencingObjects(this, builder);
    }

    @Override
    public CsObjectTable getReferencingObjects(CsObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        return objectTable.sipuaStacks().getReferencingObjects(this);
    }

    /**
     * The same visitedObjects set is passed through to the section, so a single set is shared
     * across the whole walk. parent is the record from which this one was reached.
     */
    @Override
    public void traverse(CsObjectTable objectTable, PbOptional<CsObjectRecord<?>> parent, HashSet<CsObjectRecordName> visitedObjects, CsObjectRecordVisitor visitor) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        objectTable.sipuaStacks().traverse(this, parent, visitedObjects, visitor);
    }

    @Override
    public Builder newBuilder() {
        // Returns a builder seeded from this record. Edits made on it only take effect in the new
        // record created by build.
        return Builder.copyOf(this);
    }

    @Override
    protected PbStore storeConfig(boolean includeDefaults, boolean includePrivateData, CsConfigurationVariant variant) {
        // SIPUA object store does not contain sub-store for object data (store contains object properties directly)
        return getConfig().store(PbStoreOptions.newInstance(includeDefaults, includePrivateData));
    }

    /**
     * A SipuaStack.Builder.
     */
    public static final class Builder extends CsObjectRecord.Builder<SipuaOptions> {

        // factory methods

        public static Builder newInstance(CsObjectRecordName name, SipuaOptions config) {
            return new Builder(name, config);
        }

        public static Builder copyOf(SipuaStack source) {
            return new Builder(source);
        }

        public static Builder restore(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                                      PbStore store) throws PbRestorationException {
            // Passes every flag straight to the restoring constructor, which may throw
            // PbRestorationException.
            return new Builder(name, enabled, disabledHere, fallback, store);
        }

        // constructors

        private Builder(CsObjectRecordName name, SipuaOptions config) {
            super(name, config);
        }

        private Builder(SipuaStack source) {
            super(source);
        }

        private Builder(CsObjectRecordName name, boolean enabled, boolean disabledHere, boolean fallback,
                        PbStore store) throws PbRestorationException {
            // SORT is passed along with the store, so the base builder knows which sort it is
            // restoring.
            super(name, SORT, enabled, disabledHere, fallback, store);
        }

        // methods

        @Override
        public final PbSort getSort() {
            return SORT;
        }

        @Override
        public Builder setName(CsObjectRecordName name) {
            // Each setter narrows the base return type to this Builder so chained calls keep
            // access to the SipuaStack-specific build. The cast relies on the base setter
            // returning this builder.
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
        public Builder setConfig(SipuaOptions config) {
            return (Builder)super.setConfig(config);
        }

        @Override
        public SipuaStack build() {
            // Each call creates a new record from the builder's current state, so one builder can
            // produce several records.
            return new SipuaStack(this);
        }

        @Override
        protected SipuaOptions restoreConfig(PbOptional<PbStore> store) {
          // The optional wrapper itself must not be null, but it may be empty.
          PbArguments.checkNotNull(store, "store"); 
            // An empty store means there is no options data, so the default SipuaOptions instance
            // is used instead of failing.
            return store.isPresent() ? SipuaOptions.restore(store.get()) : SipuaOptions.getDefaultInstance();
        }
    }
}

/*
 * Holds an immutable request made of a root object name, a table of configuration status objects
 * and a private-data flag, and converts it to and from a PbStore. Instances come from the nested
 * Builder: restore reads a store into a Builder, build copies the Builder's three fields into a
 * new instance, and newBuilder copies them back for editing. The store keys are the private Values
 * and Stores constants, so store and restore must use the same ones. The hash code is computed
 * lazily and cached in a mutable field, and equals also uses that cache to reject unequal pairs
 * early.
 */
package de.galberex.anfe.backend.anynode.config.gwt;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Equality, hashing and the string form all derive from the three fields; the Builder delegates
 * those methods to a freshly built instance.
 */
public final class ExportGraphDownloadRequestData {

    /* --- builders ------------------------------------------------------------------------------------------------ */

    public static final class Builder {

        /* --- constructors ---------------------------------------------------------------------------------------- */

        public static Builder newInstance(final CsObjectRecordName rootObjectName) {
            // The root name is the only value without a default, so it is demanded up front and
            // checked by setRootObjectName; objects start as the empty table and the flag as
            // false.
            return new Builder(rootObjectName);
        }

        public static Builder copyOf(final ExportGraphDownloadRequestData source) {
            // The copy takes the source's field values as they are, so it holds the same objects
            // table reference as the source until setObjects replaces it.
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The root name is mandatory: if fromString yields nothing for the stored value,
            // restoration fails with a missing-address error for the root key.
            final PbOptional<CsObjectRecordName> rootObjectName = CsObjectRecordName.fromString(store.getValue(Values.ROOT_OBJECT_NAME.getAddress()));
            if (!rootObjectName.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.ROOT_OBJECT_NAME.getAddress());
            }
            final Builder builder = newInstance(rootObjectName.get());

            // The objects sub-store is optional because store omits it for an empty table; when it
            // is absent the Builder keeps its empty default, so an empty table survives a round
            // trip.
            final PbOptional<PbStore> objectsStore = store.getStore(Stores.OBJECTS.getAddress());
            if (objectsStore.isPresent()) {
                builder.setObjects(ConfigStatusObjectTable.restore(objectsStore.get()));
            }

            // A missing flag leaves the Builder's false default in place.
            final PbOptional<Boolean> includePrivateData = store.getValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress());
            if (includePrivateData.isPresent()) {
                builder.setIncludePrivateData(includePrivateData.get());
            }

            return builder;
        }

        /* --- private --------------------------------------------------------------------------------------------- */

        private CsObjectRecordName rootObjectName;

        /**
         * Starts as the empty table so that a Builder from newInstance can be built and stored
         * without calling setObjects.
         */
        private ConfigStatusObjectTable objects = ConfigStatusObjectTable.getEmptyInstance();

        private boolean includePrivateData;

        private Builder(final CsObjectRecordName rootObjectName) {
            setRootObjectName(rootObjectName);
        }

        private Builder(final ExportGraphDownloadRequestData source) {
            PbArguments.checkNotNull(source, "source");

            this.rootObjectName = source.rootObjectName;
            this.objects = source.objects;
            this.includePrivateData = source.includePrivateData;
        }

        /* --- accessors ------------------------------------------------------------------------------------------- */

        public CsObjectRecordName getRootObjectName() {
            return rootObjectName;
        }

        public Builder setRootObjectName(final CsObjectRecordName rootObjectName) {
            PbArguments.checkNotNull(rootObjectName, "rootObjectName");

            this.rootObjectName = rootObjectName;
            return this;
        }

        public ConfigStatusObjectTable getObjects() {
            return objects;
        }

        public Builder setObjects(final ConfigStatusObjectTable objects) {
            PbArguments.checkNotNull(objects, "objects");

            this.objects = objects;
            return this;
        }

        public boolean getIncludePrivateData() {
            return includePrivateData;
        }

        public Builder setIncludePrivateData(final boolean includePrivateData) {
            PbArguments.checkNotNull(includePrivateData, "includePrivateData");

            this.includePrivateData = includePrivateData;
            return this;
        }

        /* --- operations ------------------------------------------------------------------------------------------ */

        public ExportGraphDownloadRequestData build() {
            // Each call creates a new instance from the current fields; later setter calls on this
            // Builder leave instances already built unchanged.
            return new ExportGraphDownloadRequestData(this);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /* --- object ---------------------------------------------------------------------------------------------- */

        @Override
        public int hashCode() {
            // A fresh instance is built on every call, so no hash is cached between calls and the
            // result follows the current field values.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;
            // Two Builders are equal when the instances they would build are equal, so equality
            // follows the current field values and can change as setters are called.
            return (build().equals(other.build()));
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /* --- values -------------------------------------------------------------------------------------------------- */

    private enum Values implements PbStoreField {

        /**
         * These address strings are the keys written by store and read by restore; renaming one
         * means stores written with the old key no longer restore that value.
         */
        ROOT_OBJECT_NAME("rootObjectName"),

        INCLUDE_PRIVATE_DATA("includePrivateData");

        /* --- constructors ---------------------------------------------------------------------------------------- */

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /* --- interface ------------------------------------------------------------------------------------------- */

        /* StoreField */

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /* --- private --------------------------------------------------------------------------------------------- */

        private final PbStoreAddress address;

    }

    /* --- stores -------------------------------------------------------------------------------------------------- */

    private enum Stores implements PbStoreField {

        /**
         * Key of the nested store that holds the objects table, kept apart from Values because it
         * addresses a sub-store rather than a single value.
         */
        OBJECTS("objects");

        /* --- constructors ---------------------------------------------------------------------------------------- */

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        /* --- interface ------------------------------------------------------------------------------------------- */

        /* StoreField */

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /* --- private --------------------------------------------------------------------------------------------- */

        private final PbStoreAddress address;

    }

    /* --- constructors -------------------------------------------------------------------------------------------- */

    public static ExportGraphDownloadRequestData restore(final PbStore store) throws PbRestorationException {
        // Any PbRestorationException from the Builder, including the one for a missing root name,
        // propagates unchanged.
        return Builder.restore(store).build();
    }

    private ExportGraphDownloadRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Fields are copied out of the Builder, so the new instance stays fixed while the Builder
        // is reused or changed.
        this.rootObjectName = builder.rootObjectName;
        this.objects = builder.objects;
        this.includePrivateData = builder.includePrivateData;
    }

    /* --- accessors ----------------------------------------------------------------------------------------------- */

    public CsObjectRecordName getRootObjectName() {
        return rootObjectName;
    }

    public ConfigStatusObjectTable getObjects() {
        return objects;
    }

    public boolean isIncludePrivateData() {
        return includePrivateData;
    }

    /* --- operations ---------------------------------------------------------------------------------------------- */

    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The root name is written on every call, matching restore, which requires it.
        storeBuilder.setValue(Values.ROOT_OBJECT_NAME.getAddress(), rootObjectName);

        // The objects sub-store is written only for a non-empty table; restore treats its absence
        // as the empty table.
        if (!objects.isEmpty()) {
            storeBuilder.setStore(Stores.OBJECTS.getAddress(), objects.store(includeDefaults, includePrivateData));
        }

        // The includePrivateData parameter only reaches the objects table's store; the value
        // written here is this instance's own field, present in the output whatever the parameters
        // are.
        storeBuilder.setValueBool(Values.INCLUDE_PRIVATE_DATA.getAddress(), this.includePrivateData);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /* --- unit ---------------------------------------------------------------------------------------------------- */

    /* object */

    @Override
    public int hashCode() {
        // Computed once and cached in hash, with 0 meaning not yet computed; if the fields happen
        // to produce 0, the work is repeated on each call. Example with field hashes 1, 2 and 3:
        // 31*1+1 = 32, 31*32+2 = 994, 31*994+3 = 30817.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + rootObjectName.hashCode();
            result = prime * result + objects.hashCode();
            result = prime * result + Booleans.hashCode(includePrivateData);

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExportGraphDownloadRequestData)) {
            return false;
        }

        final ExportGraphDownloadRequestData other = (ExportGraphDownloadRequestData) obj;
        // Cached hashes are compared only when both are set; differing cached values prove
        // inequality without touching the fields, while a 0 on either side falls through to the
        // field checks.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        if (!rootObjectName.equals(other.rootObjectName)) {
            return false;
        }
        if (!objects.equals(other.objects)) {
            return false;
        }
        if (includePrivateData != other.includePrivateData) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Renders the store built with includeDefaults and includePrivateData both false; the root
        // name and the flag always appear, the objects sub-store only for a non-empty table.
        return store(false, false).toString();
    }

    /* --- private ------------------------------------------------------------------------------------------------- */

    private final CsObjectRecordName rootObjectName;

    private final ConfigStatusObjectTable objects;

    private final boolean includePrivateData;

    /**
     * Lazily filled hash cache, not final and not part of equality; 0 marks it unset.
     */
    private int hash;

}

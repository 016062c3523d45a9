/*
 * Holds an immutable import request made of an import mode, a table of configuration status
 * objects and a clone prefix, and converts it to and from a PbStore. Instances come from the
 * nested Builder or the shared default instance: restore fills a Builder from a store, build
 * copies its three fields into a new instance, and newBuilder copies them back for editing.
 * Restoring falls back to SKIP and the empty string when the mode or prefix is missing, but fails
 * without the objects table. Hash codes are cached lazily and reused by equals as a quick
 * rejection.
 */
package de.galberex.anfe.backend.anynode.config.gwt;

import de.galberex.anfe.backend.anynode.object_import.ObjectImportMode;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class ObjectImportRequestData {

    /* --- builders ------------------------------------------------------------------------------------------------ */

    public static final class Builder {

        /* --- constructors ---------------------------------------------------------------------------------------- */

        public static Builder newInstance() {
            // Starts from the defaults SKIP, the empty objects table and the empty clone prefix,
            // so build can be called immediately.
            return new Builder();
        }

        public static Builder copyOf(final ObjectImportRequestData source) {
            // The copy holds the same field references as the source; the setters replace those
            // references rather than changing the shared objects.
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // If fromString yields no mode for the stored value, the SKIP default stays in place
            // rather than failing the restore.
            final PbOptional<ObjectImportMode> objectImportMode = ObjectImportMode.fromString(store.getValue(Values.OBJECT_IMPORT_MODE.getAddress()));
            if (objectImportMode.isPresent()) {
                builder.setObjectImportMode(objectImportMode.get());
            }

            // The objects sub-store is required here; store writes it on every call, even for an
            // empty table, so stores produced by this class pass this check.
            final PbOptional<PbStore> objectsStore = store.getStore(Stores.OBJECTS.getAddress());
            if (!objectsStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.OBJECTS.getAddress());
            } else {
                builder.setObjects(ConfigStatusObjectTable.restore(objectsStore.get()));
            }

            // The clone prefix is optional and keeps the empty default when its key is absent.
            final PbOptional<String> clonePrefix = store.getValue(Values.CLONE_PREFIX.getAddress());
            if (clonePrefix.isPresent()) {
                builder.setClonePrefix(clonePrefix.get());
            }

            return builder;
        }

        /* --- private --------------------------------------------------------------------------------------------- */

        private ObjectImportMode objectImportMode = ObjectImportMode.SKIP;

        /**
         * Starts as the empty table; restore replaces it whenever it succeeds, since it fails
         * without an objects sub-store.
         */
        private ConfigStatusObjectTable objects = ConfigStatusObjectTable.getEmptyInstance();

        /**
         * The empty prefix is the default both for newInstance and for stores that lack the clone
         * prefix key.
         */
        private String clonePrefix = "";

        private Builder() {}

        private Builder(final ObjectImportRequestData source) {
            PbArguments.checkNotNull(source, "source");

            this.objectImportMode = source.objectImportMode;
            this.objects = source.objects;
            this.clonePrefix = source.clonePrefix;
        }

        /* --- accessors ------------------------------------------------------------------------------------------- */

        public ObjectImportMode getObjectImportMode() {
            return objectImportMode;
        }

        public Builder setObjectImportMode(final ObjectImportMode objectImportMode) {
            PbArguments.checkNotNull(objectImportMode, "objectImportMode");

            this.objectImportMode = objectImportMode;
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

        public String getClonePrefix() {
            return clonePrefix;
        }

        public Builder setClonePrefix(final String clonePrefix) {
            PbArguments.checkNotNull(clonePrefix, "clonePrefix");

            this.clonePrefix = clonePrefix;
            return this;
        }

        /* --- operations ------------------------------------------------------------------------------------------ */

        public ObjectImportRequestData build() {
            // Returns a new instance on each call, copying the current fields, so later setter
            // calls leave built instances unchanged.
            return new ObjectImportRequestData(this);
        }

        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /* --- object ---------------------------------------------------------------------------------------------- */

        @Override
        public int hashCode() {
            // Builds a throwaway instance per call, so nothing is cached and the hash follows the
            // current field values.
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
            // Builders compare by the instances they would build, so equality can change as
            // setters run.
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
         * Keys for the single values in the store, shared by store and restore; changing a string
         * breaks reading of stores written with the old key.
         */
        OBJECT_IMPORT_MODE("objectImportMode"),

        CLONE_PREFIX("clonePrefix");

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
         * Key of the nested store holding the objects table, which restore requires.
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

    private static final ObjectImportRequestData DEFAULT_INSTANCE = new ObjectImportRequestData(Builder.newInstance());

    /**
     * Shared instance equal to an unchanged Builder from newInstance: SKIP mode, empty table and
     * empty prefix.
     */
    public static ObjectImportRequestData getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ObjectImportRequestData restore(final PbStore store) throws PbRestorationException {
        // Propagates PbRestorationException, for instance when the objects sub-store is missing.
        return Builder.restore(store).build();
    }

    private ObjectImportRequestData(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // Copies references, so the instance and the Builder share the objects table until
        // setObjects assigns another one.
        this.objectImportMode = builder.objectImportMode;
        this.objects = builder.objects;
        this.clonePrefix = builder.clonePrefix;
    }

    /* --- accessors ----------------------------------------------------------------------------------------------- */

    public ObjectImportMode getObjectImportMode() {
        return objectImportMode;
    }

    public ConfigStatusObjectTable getObjects() {
        return objects;
    }

    public String getClonePrefix() {
        return clonePrefix;
    }

    /* --- operations ---------------------------------------------------------------------------------------------- */

    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // All three entries are written on every call, unlike the export request, which leaves out
        // an empty objects table.
        storeBuilder.setValue(Values.OBJECT_IMPORT_MODE.getAddress(), objectImportMode);

        // includeDefaults and includePrivateData reach only the objects table; the mode and prefix
        // are written regardless of them.
        storeBuilder.setStore(Stores.OBJECTS.getAddress(), objects.store(includeDefaults, includePrivateData));

        storeBuilder.setValue(Values.CLONE_PREFIX.getAddress(), clonePrefix);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /* --- unit ---------------------------------------------------------------------------------------------------- */

    /* object */

    @Override
    public int hashCode() {
        // Computed once and cached in hash, with 0 meaning not yet computed, so a field
        // combination that hashes to 0 is recomputed on each call. Example with a mode hash of 5,
        // a table hash of 7 and the empty prefix, whose String hash is 0: 31*1+5 = 36, 31*36+7 =
        // 1123, 31*1123+0 = 34813.
        int result = hash;
        if (result == 0) {
            final int prime = 31;

            result = 1;

            result = prime * result + objectImportMode.hashCode();
            result = prime * result + objects.hashCode();
            result = prime * result + clonePrefix.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObjectImportRequestData)) {
            return false;
        }

        final ObjectImportRequestData other = (ObjectImportRequestData) obj;
        // When both hashes are cached and differ, the objects cannot be equal; otherwise the field
        // comparisons decide.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // The fields are checked in the same order as in hashCode; the prefix comparison is by
        // content, so equal strings from different sources match.
        if (!objectImportMode.equals(other.objectImportMode)) {
            return false;
        }
        if (!objects.equals(other.objects)) {
            return false;
        }
        if (!clonePrefix.equals(other.clonePrefix)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text form is the store written with both flags false, so it always shows the mode,
        // the objects sub-store and the prefix.
        return store(false, false).toString();
    }

    /* --- private ------------------------------------------------------------------------------------------------- */

    private final ObjectImportMode objectImportMode;

    private final ConfigStatusObjectTable objects;

    private final String clonePrefix;

    /**
     * Lazy hash cache with 0 as the unset marker; it takes no part in equality, and the Builder's
     * copy constructor never copies it.
     */
    private int hash;

}

/*
 * Holds an immutable user record made of a name and a table of per-application records, together
 * with a builder that creates it, copies it or restores it. Data comes from a PbStore through
 * Builder.restore into build(), and goes back out through store() or toJsonObject(). Both of these
 * use the addresses from the two private enums, so the same keys are written and read. A name is
 * required on restore, while the application table falls back to its empty instance when its
 * sub-store is absent. The builder's hashCode, equals and toString each build a fresh record and
 * delegate to it.
 */
package de.galberex.xzwo.usrt;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;

public final class UsrtUserRecord {

    /**
     * Version tag written into every JSON object that toJsonObject produces; nothing in this class
     * reads it back.
     */
    public static final int JSON_VERSION = 0;

    //
    // static
    //

    public static UsrtUserRecord restore(PbStore store) throws PbRestorationException {
        // Throws when the store has no name value; the checks are made in Builder.restore.
        return Builder.restore(store).build();
    }

    //
    // private
    //

    private final String name;
    private final UsrtUserRecordApplicationTable applicationRecords;

    /**
     * The builder has already rejected a null name and a null table, so both fields are non-null
     * here; the table is shared by reference with the builder.
     */
    private UsrtUserRecord(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.applicationRecords = builder.applicationRecords;
    }

    //
    // public
    //

    public String getName() {
        return name;
    }

    public UsrtUserRecordApplicationTable getApplicationRecords() {
        return applicationRecords;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The name goes in as a plain value and the table as a nested store, which matches the
        // getValue and getStore lookups in Builder.restore, so store() followed by restore
        // round-trips.
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        storeBuilder.setStore(Stores.APPLICATION_RECORDS.getAddress(), applicationRecords.store());
        return storeBuilder.build();
    }

    public JsonObject toJsonObject() {
        final JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
        objectBuilder.setVersion(JSON_VERSION);

        // JSON keys are the store addresses turned into strings, so JSON and store output use the
        // same key names, "name" and "applicationRecords".
        objectBuilder.putString(Values.NAME.getAddress().toString(), name);
        objectBuilder.putObject(Stores.APPLICATION_RECORDS.getAddress().toString(), applicationRecords.toJsonObject());

        return objectBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached hash where 0 means "not computed yet", so a record whose real hash is 0
     * recomputes it on every call; caching is sound because both fields are final.
     */
    private int hash;

    @Override
    public int hashCode() {
        if (hash == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + name.hashCode();
            result = prime * result + applicationRecords.hashCode();
            hash = result;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof UsrtUserRecord == false) {
            return false;
        }
        final UsrtUserRecord other = (UsrtUserRecord) obj;
        // The cached hashes are compared only when both sides have already computed them;
        // otherwise the method falls through to comparing the fields.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            // if both calked hashCode() and hash values differ -> records are not equal
            return false;
        }
        if (name.equals(other.name) == false) {
            return false;
        }
        if (applicationRecords.equals(other.applicationRecords) == false) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the text of the store form, so records that store the same print the
        // same.
        return store().toString();
    }

    //
    // inner classes
    //

    public static final class Builder {

        //
        // static
        //

        public static Builder newInstance(String name) {
            return new Builder(name);
        }

        public static Builder copyOf(UsrtUserRecord source) {
            return new Builder(source);
        }

        /**
         * Rebuilds a builder from a store written by store(): the name is mandatory and the
         * application table is optional.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            // A missing name raises PbRestorationException carrying the missing address, instead
            // of leaving the builder without a name.
            if (name.isPresent() == false) {
                throw PbRestorationException.newMissingAddressInstance(Values.NAME.getAddress());
            }

            final Builder builder = newInstance(name.get());

            final PbOptional<PbStore> applicationRecordsStore = store.getStore(Stores.APPLICATION_RECORDS.getAddress());
            // An absent sub-store keeps the default empty table, so a store holding only a name
            // restores to a record with no application records.
            if (applicationRecordsStore.isPresent()) {
                builder.setApplicationRecords(UsrtUserRecordApplicationTable.restore(applicationRecordsStore.get()));
            }

            return builder;
        }

        //
        // private
        //

        private String name;
        /**
         * Starts as the shared empty table, so newInstance(name).build() works without a call to
         * setApplicationRecords.
         */
        private UsrtUserRecordApplicationTable applicationRecords = UsrtUserRecordApplicationTable.getEmptyInstance();

        private Builder(String name) {
            // Goes through setName, so newInstance(null) fails the null check.
            setName(name);
        }

        private Builder(UsrtUserRecord source) {
            PbArguments.checkNotNull(source, "source");
            this.name = source.name;
            // Copies the fields directly; both are already non-null because the source was built
            // from a checked builder.
            this.applicationRecords = source.applicationRecords;
        }

        //
        // public
        //

        public String getName() {
            return name;
        }

        public Builder setName(String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public UsrtUserRecordApplicationTable getApplicationRecords() {
            return applicationRecords;
        }

        public Builder setApplicationRecords(UsrtUserRecordApplicationTable applicationRecords) {
            PbArguments.checkNotNull(applicationRecords, "applicationRecords");
            this.applicationRecords = applicationRecords;
            return this;
        }

        public UsrtUserRecord build() {
            return new UsrtUserRecord(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Each call builds a new record, so the value follows the builder's current state; a
         * builder changed after being put into a hash-based collection hashes differently.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof Builder == false) {
                return false;
            }
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    //
    // private inner classes
    //

    private enum Values implements PbStoreField {
        /**
         * Plain string values in the store, read with getValue and written with setValue.
         */
        NAME("name");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {
        /**
         * Nested sub-stores, read with getStore and written with setStore.
         */
        APPLICATION_RECORDS("applicationRecords");

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

/*
 * Wraps an OdbcDriverNameList in an immutable value that writes it into a PbStore as a nested
 * store under one address. Instances come from a Builder, which starts from the shared empty list
 * or takes an existing instance's list reference, and build() hands that list to the private
 * constructor. store() lets OdbcDriverNameList.store() serialize the list and nests the result,
 * and toString prints that store. The Builder's hashCode, equals and toString each build a fresh
 * instance, so they follow the builder's current list.
 */
package de.galberex.db;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.db.OdbcDriverNameList;

/**
 * Holds the driver name list, stored under the "odbcDrivers" sub-store address.
 */
public class OdbcDrivers {
    /**
     * Default holds the shared empty driver list.
     */
    private static final OdbcDrivers DEFAULT_INSTANCE = new OdbcDrivers(Builder.newInstance());

    /**
     * The same instance is returned on every call; it holds OdbcDriverNameList.getEmptyInstance().
     */
    public static OdbcDrivers getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static OdbcDrivers restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final OdbcDriverNameList odbcDrivers;

    private OdbcDrivers(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        // The builder's list reference is taken as is; the builder's initializer and setter keep
        // it non-null.
        odbcDrivers = builder.odbcDrivers;
    }

    public OdbcDriverNameList getOdbcDrivers() {
        return odbcDrivers;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The list's array store is nested with setStore, so the result has a single entry at
        // odbcDrivers that holds the whole array.
        storeBuilder.setStore(Stores.ODBC_DRIVERS.getAddress(), odbcDrivers.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    private enum Stores implements PbStoreField {
        ODBC_DRIVERS("odbcDrivers");

        private final PbStoreAddress address;

        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Cached hash; 0 means not yet computed, as in OdbcDriverName.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Starting from 1 with prime 31, the result is 31 + odbcDrivers.hashCode(); e.g. a
            // list hash of 1 gives 32, which is then cached. A list hash of -31 gives 0, which is
            // never cached and is recomputed on each call.
            result = prime * result + odbcDrivers.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OdbcDrivers)) {
            return false;
        }
        final OdbcDrivers other = (OdbcDrivers) obj;
        // Cached hashes that differ prove inequality only when both have already been computed.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Equality depends only on the list, compared through OdbcDriverNameList.equals.
        if (!odbcDrivers.equals(other.odbcDrivers)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final OdbcDrivers source) {
            return new Builder(source);
        }

        /**
         * Returns a builder with the empty list; nothing is read from the store beyond the null
         * check.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            return Builder.newInstance();
        }

        /**
         * Starts as the shared empty list, so build() never sees a null list.
         */
        private OdbcDriverNameList odbcDrivers = OdbcDriverNameList.getEmptyInstance();

        private Builder() {
        }

        private Builder(final OdbcDrivers source) {
            PbArguments.checkNotNull(source, "source");
            // Takes the source's list reference, so a builder from newBuilder() starts out equal
            // to its source.
            odbcDrivers = source.odbcDrivers;
        }

        public OdbcDriverNameList getOdbcDrives() {
            return odbcDrivers;
        }

        public Builder setOdbcDrives(final OdbcDriverNameList odbcDrivers) {
            // Rejecting null keeps the list non-null, which hashCode, equals and store rely on.
            PbArguments.checkNotNull(odbcDrivers, "odbcDrivers");
            this.odbcDrivers = odbcDrivers;
            return this;
        }

        public OdbcDrivers build() {
            return new OdbcDrivers(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Each call builds a new instance whose hash field starts at 0, so the builder's hash
            // always follows its current list.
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
            // Two builders are equal exactly when the values they build have equal lists.
            return build().equals(other.build());

        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

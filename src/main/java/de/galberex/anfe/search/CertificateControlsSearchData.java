/*
 * Pairs the name of a configuration object with the list of certificate search entries found for
 * it, as one immutable row. A Builder creates rows from a name, from an existing row or from a
 * PbStore. store() and restore() map a row to and from a store, with the name under "object" and
 * the list as a nested store under "searchDataList". The hash is computed lazily and cached, and
 * equals uses cached hashes only as a quick rejection.
 */
package de.galberex.anfe.search;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class CertificateControlsSearchData {

    /**
     * Builder.newInstance does not check this for null, but setObject does.
     */
    private final CsObjectRecordName object;
    private final CertificateControlSearchDataList searchDataList;
    /**
     * Zero means "not yet computed", so a row whose real hash happens to be zero is recomputed on
     * each call.
     */
    private int hash;

    /**
     * Creates a new {@link CertificateControlsSearchData} instance from given {@link Store}.
     */
    public static CertificateControlsSearchData restore(final PbStore store) throws PbRestorationException {
        // This fails with PbRestorationException when the object name is missing or cannot be
        // parsed; a missing list is allowed.
        return CertificateControlsSearchData.Builder.restore(store).build();
    }

    // Constructors
    private CertificateControlsSearchData(final Builder builder) {
        // The constructor copies references only; the list is shared with the builder, not copied.
        PbArguments.checkNotNull(builder, "builder");

        object = builder.object;
        searchDataList = builder.searchDataList;
    }

    public CsObjectRecordName getObject() {
        return object;
    }

    public CertificateControlSearchDataList getSearchDataList() {
        return searchDataList;
    }


    /**
     * The name goes in as a plain value and the list as a nested store, matching the layout that
     * Builder.restore reads.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.OBJECT.getAddress(), object);
        storeBuilder.setStore(Stores.SEARCH_DATA_LIST.getAddress(), searchDataList.store());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash combines the object name hash with the list hash using the usual 31-multiplier
        // scheme, starting from 1.
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + object.hashCode();
            result = prime * result + searchDataList.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CertificateControlsSearchData)) {
            return false;
        }
        final CertificateControlsSearchData other = (CertificateControlsSearchData) obj;
        // Unequal hashes prove inequality only when both sides have already cached theirs;
        // otherwise the fields are compared directly.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!object.equals(other.object)) {
            return false;
        }
        if (!searchDataList.equals(other.searchDataList)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Use store's string representation.
        return store().toString();
    }

    /**
     * A Builder for the creation of new {@link CertificateControlsSearchData} instance.
     */
    public static final class Builder {

        private CsObjectRecordName object;
        private CertificateControlSearchDataList searchDataList;

        // Convenience methods
        /**
         * Creates a new {@link CertificateControlsSearchData.Builder} for the given object with an empty search data list.
         *
         * @return The new {@link CertificateControlsSearchData.Builder} instance.
         */
        public static Builder newInstance(final CsObjectRecordName object) {
            // The list starts as the empty instance until setSearchDataList replaces it.
            return new Builder(object);
        }

        public static Builder copyOf(final CertificateControlsSearchData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            // The stored value is parsed as a record name; an unparsable value is treated the same
            // as a missing address.
            PbOptional<CsObjectRecordName> objectOpt = CsObjectRecordName.fromString(store.getValue(Values.OBJECT.getAddress()));
            if (!objectOpt.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.OBJECT.getAddress());
            }

            Builder builder = newInstance(objectOpt.get());

            // A missing nested store leaves the empty list that newInstance set.
            PbOptional<PbStore> searchDataListStoreOpt = store.getStore(Stores.SEARCH_DATA_LIST.getAddress());
            if (searchDataListStoreOpt.isPresent()) {
                builder.setSearchDataList(CertificateControlSearchDataList.restore(searchDataListStoreOpt.get()));
            }

            return builder;
        }

        // Constructors
        private Builder(final CsObjectRecordName object) {
            this.object = object;
            this.searchDataList = CertificateControlSearchDataList.getEmptyInstance();
        }

        /**
         * The copy shares the source's name and list objects.
         */
        private Builder(final CertificateControlsSearchData source) {
            PbArguments.checkNotNull(source, "source");

            this.object = source.object;
            this.searchDataList = source.searchDataList;
        }

        // Properties
        public CsObjectRecordName getObject() {
            return object;
        }

        public Builder setObject(final CsObjectRecordName object) {
            PbArguments.checkNotNull(object, "object");
            this.object = object;

            return this;
        }

        public CertificateControlSearchDataList getSearchDataList() {
            return searchDataList;
        }

        public Builder setSearchDataList(final CertificateControlSearchDataList searchDataList) {
            PbArguments.checkNotNull(searchDataList, "searchDataList");
            this.searchDataList = searchDataList;

            return this;
        }

        // Creation methods
        public CertificateControlsSearchData build() {
            return new CertificateControlsSearchData(this);
        }

        // Convenience methods
        public PbStore store() {
            return build().store();
        }

        // Object methods
        @Override
        public int hashCode() {
            // Hashing, equality and toString on a builder each build a fresh instance, so they
            // reflect its current state but cost a build per call.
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Values implements PbStoreField {
        /**
         * The store address key used for the object name.
         */
        OBJECT("object");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private static enum Stores implements PbStoreField {
        /**
         * The store address key for the nested list store.
         */
        SEARCH_DATA_LIST("searchDataList");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

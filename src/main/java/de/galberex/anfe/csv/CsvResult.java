/*
 * Pairs an optional head record with a CsvRecordList, each immutable, and provides a Builder plus
 * PbStore conversion under the two addresses named in Stores. A new Builder starts with a present
 * default head from CsvRecord.getDefaultHeadDataInstance and the empty record list, so the default
 * instance has a head. store() skips the head entry when the head is absent. Hashing is cached
 * lazily, as in CsvRecordList.
 */
package de.galberex.anfe.csv;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsvResult {

    /**
     * Built from a fresh builder, so it has the present default head and no records.
     */
    private static final CsvResult DEFAULT_INSTANCE = new CsvResult(Builder.newInstance());

    public static CsvResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static CsvResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Never null: the builder's setter that takes an optional rejects null, and the builder's
     * constructors always assign a value.
     */
    private final PbOptional<CsvRecord> headData;
    private final CsvRecordList records;

    private CsvResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.headData = builder.headData;
        // Copies only references. The builder reassigns its fields rather than changing the
        // objects, so later builder edits never alter this result.
        this.records = builder.records;
    }

    public PbOptional<CsvRecord> getHeadData() {
        return headData;
    }

    public CsvRecordList getRecords() {
        return records;
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent head writes no entry at all. By contrast, getDefaultInstance().store() does
        // contain a headData entry, because its head is present.
        if (headData.isPresent()) {
            storeBuilder.setStore(Stores.HEAD_DATA.getAddress(), headData.get().store());
        }
        storeBuilder.setStore(Stores.RECORDS.getAddress(), records.store());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Standard 31-based combination: result = 31 * (31 * 1 + headHash) + recordsHash.
            result = (prime * result) + this.headData.hashCode();
            result = (prime * result) + this.records.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof CsvResult)) {
            return false;
        }

        final CsvResult other = (CsvResult) obj;

        // Cached hashes can only prove inequality. Equal or uncached hashes fall through to the
        // field comparisons.
        if ((this.hash != 0) && (other.hash != 0)) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.headData.equals(other.headData)) {
            return false;
        }
        if (!this.records.equals(other.records)) {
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

        public static Builder copyOf(final CsvResult source) {
            return new Builder(source);
        }

        /**
         * A missing records entry keeps the constructor default. A missing head entry restores as
         * an absent head, since store() writes the head only when present.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = new Builder();

            final PbOptional<PbStore> headDataStore = store.getStore(Stores.HEAD_DATA.getAddress());
            if (headDataStore.isPresent()) {
                builder.setHeadData(CsvRecord.restore(headDataStore.get()));
            } else {
                // Set explicitly because the builder's constructor defaults to a present head.
                // Without this step, a missing entry would come back as the default head.
                builder.setHeadData(PbOptional.<CsvRecord>empty());
            }

            final PbOptional<PbStore> recordsStore = store.getStore(Stores.RECORDS.getAddress());
            // When the records entry is missing, the builder keeps the shared empty list.
            if (recordsStore.isPresent()) {
                builder.setRecords(CsvRecordList.restore(recordsStore.get()));
            }

            return builder;
        }

        private PbOptional<CsvRecord> headData;
        private CsvRecordList records;

        private Builder() {
            // The head starts out present, so a result built without a call to setHeadData still
            // has the default head.
            this.headData = PbOptional.of(CsvRecord.getDefaultHeadDataInstance());
            this.records = CsvRecordList.getEmptyInstance();
        }

        private Builder(final CsvResult source) {
            PbArguments.checkNotNull(source, "source");

            this.headData = source.headData;
            // Shares the source's references. Neither field type exposes a mutator, so the source
            // stays as it was.
            this.records = source.records;
        }

        public PbOptional<CsvRecord> getHeadData() {
            return headData;
        }

        public Builder setHeadData(final PbOptional<CsvRecord> headData) {
            PbArguments.checkNotNull(headData, "headData");
            this.headData = headData;
            return this;
        }

        public Builder setHeadData(final CsvRecord headData) {
            // Always wraps the record as a present optional. Clearing the head needs the optional
            // overload.
            return setHeadData(PbOptional.of(headData));
        }

        public CsvRecordList getRecords() {
            return records;
        }

        public Builder setRecords(final CsvRecordList records) {
            PbArguments.checkNotNull(records, "records");
            this.records = records;
            return this;
        }

        public CsvResult build() {
            // Each build takes a snapshot of the current fields, and the builder stays usable
            // afterwards.
            return new CsvResult(this);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new result on every call, so the value follows the builder's current
            // fields.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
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

    /**
     * The address strings are the keys both store() and restore() use, so renaming one would stop
     * restore() from finding entries that were stored under the old name.
     */
    public static enum Stores implements PbStoreField {

        HEAD_DATA("headData"),

        RECORDS("records");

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

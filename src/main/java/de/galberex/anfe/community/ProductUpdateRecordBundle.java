/*
 * Holds a set of product update records together with summary fields derived from them: a map from
 * sub product string to version, a total size, a combined version and type, merged English and
 * German release notes, and a status. Only the record set is persisted under the "records" store
 * address. Restore reads it back and rebuilds every derived field through Builder.setRecords, so
 * the summary never has to be stored. Instances are created only through the Builder, and an empty
 * record set always builds the shared empty instance.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStoreField;

import java.util.HashSet;
import java.util.Map;

public final class ProductUpdateRecordBundle {

    /**
     * Store addresses used by store and restore; each constant checks its address string for null
     * and wraps it once, when the class is initialised.
     */
    private static enum Stores implements PbStoreField {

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

    /**
     * Shared result for an empty record set, built from a fresh Builder's defaults. setRecords
     * copies its derived fields when the records become empty, and build returns it instead of a
     * new object.
     */
    private static final ProductUpdateRecordBundle EMPTY_INSTANCE = new ProductUpdateRecordBundle(Builder.newInstance());

    public static ProductUpdateRecordBundle getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Rebuilds a bundle from the form written by store; the derived fields are recomputed from the
     * records rather than read.
     */
    public static ProductUpdateRecordBundle restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final ProductUpdateRecordSet records;

    /**
     * The fields below are derived from records by Builder.setRecords and are not written by
     * store, so they take no part in equals or hashCode.
     */
    private final ProductUpdateRecordSubProductStringToVersionMap bundleId;
    private final PbOptional<PbLongPositive> size;
    private final ProductUpdateVersion version;
    private final ProductUpdateRecordType type;
    private final ProductUpdateRecordVersionToStringListMap releaseNotesEn;
    private final ProductUpdateRecordVersionToStringListMap releaseNotesDe;
    private final ProductUpdateRecordStatus status;
    /**
     * Lazily cached hash code; 0 means not yet computed, so a real hash of 0 is recomputed on each
     * call.
     */
    private int hash;

    private ProductUpdateRecordBundle(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.records = builder.records;
        this.bundleId = builder.bundleId;
        this.size = builder.size;
        this.version = builder.version;
        this.type = builder.type;
        this.releaseNotesEn = builder.releaseNotesEn;
        this.releaseNotesDe = builder.releaseNotesDe;
        this.status = builder.status;
    }

    public ProductUpdateRecordSet getRecords() {
        return records;
    }

    public ProductUpdateRecordSubProductStringToVersionMap getBundleId() {
        return bundleId;
    }

    public PbOptional<PbLongPositive> getSize() {
        return size;
    }

    public ProductUpdateVersion getVersion() {
        return version;
    }

    public ProductUpdateRecordType getType() {
        return type;
    }

    public ProductUpdateRecordVersionToStringListMap getReleaseNotesEn() {
        return releaseNotesEn;
    }

    public ProductUpdateRecordVersionToStringListMap getReleaseNotesDe() {
        return releaseNotesDe;
    }

    public ProductUpdateRecordStatus getStatus() {
        return status;
    }

    /**
     * Writes only the records; the derived fields are left out because restore recomputes them.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setStore(Stores.RECORDS.getAddress(), records.store());
        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Only records feed the hash, matching equals, so two bundles with equal record sets hash
        // alike however they were built.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + records.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductUpdateRecordBundle)) {
            return false;
        }
        final ProductUpdateRecordBundle other = (ProductUpdateRecordBundle) obj;
        // Quick rejection: if both hashes are already cached and differ, the records cannot be
        // equal and the deeper comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!records.equals(other.records)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the stored form, which holds only the records and none of the derived fields.
        return store().toString();
    }

    /**
     * Mutable builder in which setting records is the only way to change the derived fields, which
     * setRecords recomputes in one pass over the records.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ProductUpdateRecordBundle source) {
            return new Builder(source);
        }

        /**
         * A missing records entry leaves the default empty set, so the result builds the empty
         * instance.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<PbStore> recordsStore = store.getStore(Stores.RECORDS.getAddress());
            if (recordsStore.isPresent()) {
                builder.setRecords(ProductUpdateRecordSet.restore(recordsStore.get()));
            }
            return builder;
        }

        private ProductUpdateRecordSet records;

        private ProductUpdateRecordSubProductStringToVersionMap bundleId;
        private PbOptional<PbLongPositive> size;
        private ProductUpdateVersion version;
        private ProductUpdateRecordType type;
        private ProductUpdateRecordVersionToStringListMap releaseNotesEn;
        private ProductUpdateRecordVersionToStringListMap releaseNotesDe;
        private ProductUpdateRecordStatus status;

        /**
         * Defaults match the empty bundle: no records, empty maps, no size, an empty version,
         * BUG_FIX and OK.
         */
        private Builder() {
            records = ProductUpdateRecordSet.getEmptyInstance();

            // update info related fields
            bundleId = ProductUpdateRecordSubProductStringToVersionMap.getEmptyInstance();
            size = PbOptional.empty();
            version = ProductUpdateVersion.getEmptyInstance();
            type = ProductUpdateRecordType.BUG_FIX;
            releaseNotesEn = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            releaseNotesDe = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            status = ProductUpdateRecordStatus.OK;
        }

        /**
         * Copies the source's field references, so the copy starts with records and derived fields
         * already consistent with each other.
         */
        private Builder(final ProductUpdateRecordBundle source) {
            PbArguments.checkNotNull(source, "source");
            records = source.records;

            // update info related fields
            bundleId = source.bundleId;
            size = source.size;
            version = source.version;
            type = source.type;
            releaseNotesEn = source.releaseNotesEn;
            releaseNotesDe = source.releaseNotesDe;
            status = source.status;
        }

        public ProductUpdateRecordSet getRecords() {
            return records;
        }

        public Builder setRecords(final ProductUpdateRecordSet records) {
            PbArguments.checkNotNull(records, "records");
            // Passing the same set object again skips the recomputation, since the derived fields
            // already match it.
            if (this.records == records) {
                return this;
            }
            this.records = records;
            // An empty set resets every derived field to the empty instance's values.
            if (records.isEmpty()) {
                // update info related fields
                bundleId = EMPTY_INSTANCE.bundleId;
                size = EMPTY_INSTANCE.size;
                version = EMPTY_INSTANCE.version;
                type = EMPTY_INSTANCE.type;
                releaseNotesEn = EMPTY_INSTANCE.releaseNotesEn;
                releaseNotesDe = EMPTY_INSTANCE.releaseNotesDe;
                status = EMPTY_INSTANCE.status;
            } else {
                // for combining the bundle parts of each record
                final ProductUpdateRecordSubProductStringToVersionMap.Builder bundleIdBuilder = ProductUpdateRecordSubProductStringToVersionMap.Builder.newInstance();
                // Running total of record sizes. -1 marks it as unknown, and because the guard
                // requires size >= 0 it stays -1 for the rest of the loop. For sizes 10 and 20 it
                // ends at 30; for 10 and an absent size it ends at -1.
                long size = 0;
                // null means no record has been seen yet, so the first record's version is taken
                // as it is and later ones are combined into it. Type and status likewise start
                // from BUG_FIX and OK and are folded with each record below.
                version = null;
                type = ProductUpdateRecordType.BUG_FIX;
                final ProductUpdateRecordVersionToStringListMap.Builder releaseNotesEnBuilder = ProductUpdateRecordVersionToStringListMap.Builder.newInstance();
                final ProductUpdateRecordVersionToStringListMap.Builder releaseNotesDeBuilder = ProductUpdateRecordVersionToStringListMap.Builder.newInstance();
                status = ProductUpdateRecordStatus.OK;

                // for preventing multiple records with same sub product / sub product string
                final HashSet<ProductUpdateRecordSubProduct> subProductsTemp = new HashSet<ProductUpdateRecordSubProduct>();
                final HashSet<String> subProductStringsTemp = new HashSet<String>();

                for (final ProductUpdateRecord record : records) {
                    // preventing multiple records with same sub product / sub product string
                    if (record.getSubProduct().isPresent()) {
                        if (subProductsTemp.contains(record.getSubProduct().get())) {
                            throw new IllegalArgumentException("Multiple records with same sub product \""
                                + record.getSubProduct().get() + "\".");
                        } else {
                            subProductsTemp.add(record.getSubProduct().get());
                        }
                    }
                    if (subProductStringsTemp.contains(record.getSubProductString())) {
                        throw new IllegalArgumentException("Multiple records with same sub product string \""
                            + record.getSubProductString() + "\".");
                    } else {
                        subProductStringsTemp.add(record.getSubProductString());
                    }

                    // combining the bundle parts of each record
                    bundleIdBuilder.put(record.getSubProductString(), record.getVersion());
                    // A record without a size, or a failed isAddOk check on the sum, turns the
                    // total into -1.
                    if (size >= 0 && record.getSize().isPresent()
                        && PbLongs.isAddOk(size, record.getSize().get().longValue())) {
                        size += record.getSize().get().longValue();
                    } else {
                        size = -1;
                    }
                    if (version == null) {
                        version = record.getVersion();
                    } else {
                        version = version.combine(record.getVersion());
                    }
                    type = type.combine(record.getType());
                    // Notes for the same version from several records are concatenated in record
                    // iteration order. For example, version V with [a] in one record and [b] in
                    // the next ends as [a, b].
                    for (final Map.Entry<ProductUpdateVersion, PbStringList> entry : record.getReleaseNotesEn().entrySet()) {
                        final PbOptional<PbStringList> oldList = releaseNotesEnBuilder.get(entry.getKey());
                        if (oldList.isPresent()) {
                            final PbStringList.Builder newListBuilder = oldList.get().newBuilder();
                            newListBuilder.addAll(entry.getValue());
                            releaseNotesEnBuilder.put(entry.getKey(), newListBuilder.build());
                        } else {
                            releaseNotesEnBuilder.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Same per-version merge as above, applied to the German notes.
                    for (final Map.Entry<ProductUpdateVersion, PbStringList> entry : record.getReleaseNotesDe().entrySet()) {
                        final PbOptional<PbStringList> oldList = releaseNotesDeBuilder.get(entry.getKey());
                        if (oldList.isPresent()) {
                            final PbStringList.Builder newListBuilder = oldList.get().newBuilder();
                            newListBuilder.addAll(entry.getValue());
                            releaseNotesDeBuilder.put(entry.getKey(), newListBuilder.build());
                        } else {
                            releaseNotesDeBuilder.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Status becomes SUS_INVALID if any record has it, and nothing in the loop
                    // sets it back to OK.
                    if (record.getStatus().equals(ProductUpdateRecordStatus.SUS_INVALID)) {
                        status = ProductUpdateRecordStatus.SUS_INVALID;
                    }
                }

                // update info related fields
                this.bundleId = bundleIdBuilder.build();
                // Converts the total, including the -1 unknown marker, into the optional size
                // field.
                this.size = PbLongPositive.fromLong(size);
                this.releaseNotesEn = releaseNotesEnBuilder.build();
                this.releaseNotesDe = releaseNotesDeBuilder.build();
            }
            return this;
        }

        public ProductUpdateRecordSubProductStringToVersionMap getBundleId() {
            return bundleId;
        }

        public PbOptional<PbLongPositive> getSize() {
            return size;
        }

        public ProductUpdateVersion getVersion() {
            return version;
        }

        public ProductUpdateRecordType getType() {
            return type;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesEn() {
            return releaseNotesEn;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesDe() {
            return releaseNotesDe;
        }

        public ProductUpdateRecordStatus getStatus() {
            return status;
        }

        /**
         * Empty records return the shared instance, so separate builders can yield the very same
         * object.
         */
        public ProductUpdateRecordBundle build() {
            if (records.isEmpty()) {
                return EMPTY_INSTANCE;
            }
            return new ProductUpdateRecordBundle(this);
        }


        public PbStore store() {
            return build().store();
        }

        /**
         * Builders hash and compare by the bundle they would build, so two builders with equal
         * records are equal.
         */
        @Override
        public int hashCode() {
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

}

/*
 * Holds the identifier of a request plus a positive count, 1000 unless set otherwise, and converts
 * both to and from a PbStore. The nested Builder creates, copies or restores instances: identifier
 * is mandatory, and count is optional in the store. store always writes both addresses, so a
 * restored object keeps its count when stored again. Equality and hashing use both fields, and the
 * hash is cached after its first computation. The Builder's store, hashCode, equals and toString
 * build a temporary object and delegate to it.
 */
package de.galberex.anynodemon.callhistory.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodemonCallHistoryExportProceedRequestData {

    /**
     * Each constant maps a field to a PbStoreAddress built once from its key, shared by store and
     * restore.
     */
    private enum Values implements PbStoreField {

        IDENTIFIER("identifier"),
        COUNT("count");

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

    /**
     * Builder.restore throws only when identifier is missing; an absent count leaves the Builder's
     * default in place.
     */
    public static AnynodemonCallHistoryExportProceedRequestData restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    // ---- identifier : <string>
    // ---- > count : <Increment>
    private final String identifier;
    private final PbIntPositive count;

    /**
     * Lazy hash cache, where 0 means not yet computed, so a hash of exactly 0 is recomputed on
     * each call.
     */
    private int hash;

    private AnynodemonCallHistoryExportProceedRequestData(final Builder builder) {

        // Both values come from the Builder's setters or its non-null default, so neither field is
        // null; hashCode and equals depend on that.
        PbArguments.checkNotNull(builder, "builder");

        // Initialization of fields
        this.identifier = builder.identifier;
        this.count = builder.count;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbIntPositive getCount() {
        return count;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        // Always written, even when it is still the default, so a restored copy gets the same
        // count explicitly.
        storeBuilder.setValueInt(Values.COUNT.getAddress(), count.intValue());

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        // Example: for identifier "a", the first step gives 31 * 1 + 97 = 128, and the result is
        // 31 * 128 + count.hashCode().
        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + identifier.hashCode();
            result = prime * result + count.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodemonCallHistoryExportProceedRequestData)) {
            return false;
        }

        final AnynodemonCallHistoryExportProceedRequestData other = (AnynodemonCallHistoryExportProceedRequestData) obj;

        // When both hashes are cached and differ, the fields cannot all be equal. An uncached hash
        // of 0 skips this shortcut.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Equality check of fields
        if (!identifier.equals(other.identifier)) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance(final String identifier) {
            return new Builder(identifier);
        }

        public static Builder copyOf(final AnynodemonCallHistoryExportProceedRequestData source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // Mandatory fields
            PbOptional<String> identifier = store.getValue(Values.IDENTIFIER.getAddress());
            if (!identifier.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.IDENTIFIER.getAddress());
            }

            final Builder builder = Builder.newInstance(identifier.get());

            // Optional fields
            PbOptional<PbIntPositive> count = PbIntPositive.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            // Overrides the default only when PbIntPositive.fromInt yields a value. For example, a
            // stored 250 gives a count of 250, while no stored count keeps 1000.
            if (count.isPresent()) {
                builder.setCount(count.get());
            }

            return builder;
        }

        // Mandatory fields

        private String identifier;

        // Optional fields

        private PbIntPositive count = PbIntPositive.valueOf(1000);

        /**
         * Only the identifier is required here; count starts at its field default of 1000.
         */
        private Builder(final String identifier) {
            // Setting of mandatory fields
            setIdentifier(identifier);
        }

        /**
         * Copies both fields as they are, because the source got them through checked setters or
         * the default.
         */
        private Builder(final AnynodemonCallHistoryExportProceedRequestData source) {

            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
            this.count = source.count;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        public PbIntPositive getCount() {
            return count;
        }

        /**
         * Refuses null, so count stays non-null for store, hashCode and equals.
         */
        public Builder setCount(final PbIntPositive count) {
            PbArguments.checkNotNull(count, "count");
            this.count = count;
            return this;
        }

        /**
         * Returns a new object on every call, so the Builder can still be changed without
         * affecting objects already built.
         */
        public AnynodemonCallHistoryExportProceedRequestData build() {
            return new AnynodemonCallHistoryExportProceedRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * The hash is not cached on the Builder; it is recomputed from a built object, so it
         * follows later changes to either field.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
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

            // Two Builders are equal when both their identifiers and their counts match, as
            // decided by the built objects.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}

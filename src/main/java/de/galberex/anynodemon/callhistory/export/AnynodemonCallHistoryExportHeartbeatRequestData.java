/*
 * Holds the identifier of a request whose stored form also carries a count that is always 0. The
 * nested Builder creates, copies or restores instances, and build produces the value. On restore,
 * the identifier must be present and count must yield a value of exactly 0; store writes
 * identifier and 0 again, so the two round-trip. Only the identifier takes part in equality and
 * hashing, and the hash is cached once computed. The Builder's store, hashCode, equals and
 * toString each build a temporary instance and delegate to it.
 */
package de.galberex.anynodemon.callhistory.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodemonCallHistoryExportHeartbeatRequestData {

    /**
     * Each constant maps a field to a PbStoreAddress built once from its key. store and restore
     * both use it so the keys stay consistent.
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
     * Delegates every check to Builder.restore. A missing identifier, a missing count, or a count
     * other than 0 throws PbRestorationException.
     */
    public static AnynodemonCallHistoryExportHeartbeatRequestData restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    // ---- identifier : <string>
    // ---- > count : <Count>
    private final String identifier;

    /**
     * Caches the hash lazily, with 0 meaning not yet computed, so a hash of exactly 0 is
     * recomputed on every call.
     */
    private int hash;

    private AnynodemonCallHistoryExportHeartbeatRequestData(final Builder builder) {

        // The identifier has already been null-checked by the Builder's setter, which hashCode and
        // equals depend on.
        PbArguments.checkNotNull(builder, "builder");

        // Initialization of fields
        this.identifier = builder.identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.IDENTIFIER.getAddress(), identifier);
        // Count is not kept in the object; 0 is always written, and restore accepts nothing else.
        storeBuilder.setValueInt(Values.COUNT.getAddress(), 0);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        // Example: for identifier "a", the result is 31 * 1 + 97 = 128, and that value is cached
        // in hash.
        if (result == 0) {

            final int prime = 31;
            result = 1;

            result = prime * result + identifier.hashCode();

            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AnynodemonCallHistoryExportHeartbeatRequestData)) {
            return false;
        }

        final AnynodemonCallHistoryExportHeartbeatRequestData other = (AnynodemonCallHistoryExportHeartbeatRequestData) obj;

        // When both hashes are cached and differ, the identifiers differ. A hash of 0 means it was
        // not computed, so that side falls through to the field check.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }

        // Equality check of fields
        if (!identifier.equals(other.identifier)) {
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

        public static Builder copyOf(final AnynodemonCallHistoryExportHeartbeatRequestData source) {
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

            // If PbIntUnsigned.fromInt yields no value, the request is treated as missing its
            // count address. A present value must then equal 0.
            PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (!count.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.COUNT.getAddress());
            }
            if (count.get().intValue() != 0) {
                throw PbRestorationException.newInstance("Field \"" + Values.COUNT.getAddress()
                        + "\" must be 0.");
            }

            // The returned Builder holds only the identifier, because count is not kept.
            return builder;
        }

        // Mandatory fields

        private String identifier;

        /**
         * Goes through setIdentifier so that a null identifier is rejected at creation.
         */
        private Builder(final String identifier) {
            // Setting of mandatory fields
            setIdentifier(identifier);
        }

        /**
         * Copies without checking again, because the source was built from an already checked
         * identifier.
         */
        private Builder(final AnynodemonCallHistoryExportHeartbeatRequestData source) {

            PbArguments.checkNotNull(source, "source");

            this.identifier = source.identifier;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Builder setIdentifier(final String identifier) {
            PbArguments.checkNotNull(identifier, "identifier");
            this.identifier = identifier;
            return this;
        }

        /**
         * Returns a new object on every call, so later changes to the Builder do not affect
         * objects already built.
         */
        public AnynodemonCallHistoryExportHeartbeatRequestData build() {
            return new AnynodemonCallHistoryExportHeartbeatRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * The hash is not cached on the Builder; it is recomputed from a built object, so it
         * follows later changes to identifier.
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

            // Equality is decided by the built objects, which compare only identifiers.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}

/*
 * Holds the identifier of a request whose stored form also carries a cancel flag that is always
 * true. Callers create it through the nested Builder, by new instance, by copy or by restore from
 * a PbStore, and then call build. restore requires both the identifier and a true cancel value,
 * and store writes both addresses again, so store and restore round-trip. Equality and hashing
 * consider only the identifier, and the hash is cached after its first computation. The Builder
 * forwards store, hashCode, equals and toString to a freshly built instance.
 */
package de.galberex.anynodemon.callhistory.export;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodemonCallHistoryExportCancelRequestData {

    /**
     * Each constant turns its key string into a PbStoreAddress once. store and restore both read
     * the addresses from here, so a key is defined in one place.
     */
    private enum Values implements PbStoreField {

        IDENTIFIER("identifier"),
        CANCEL("cancel");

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
     * All checks happen in Builder.restore, so a store without either address, or with cancel set
     * to false, throws instead of yielding an object.
     */
    public static AnynodemonCallHistoryExportCancelRequestData restore(final PbStore store)
            throws PbRestorationException {
        return Builder.restore(store).build();
    }

    // ---- identifier : <string>
    // ---- > cancel : <boolean>
    private final String identifier;

    /**
     * Caches the hash, with 0 meaning not yet computed. A hash that really works out to 0 is
     * therefore recomputed on each call.
     */
    private int hash;

    private AnynodemonCallHistoryExportCancelRequestData(final Builder builder) {

        // The Builder's setter has already refused a null identifier, so identifier is never null
        // here; hashCode and equals depend on that.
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
        // The cancel flag is not kept in the object; it is always written as true, and restore
        // accepts only that value.
        storeBuilder.setValueBool(Values.CANCEL.getAddress(), true);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = this.hash;

        // Example: for identifier "a", the result is 31 * 1 + 97 = 128, and that value is stored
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

        if (!(obj instanceof AnynodemonCallHistoryExportCancelRequestData)) {
            return false;
        }

        final AnynodemonCallHistoryExportCancelRequestData other = (AnynodemonCallHistoryExportCancelRequestData) obj;

        // When both hashes are cached and differ, the identifiers cannot be equal. An uncached
        // hash of 0 skips this shortcut.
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

        public static Builder copyOf(final AnynodemonCallHistoryExportCancelRequestData source) {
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

            // The flag must be present and true; otherwise restoring fails, so only a cancel
            // request can be restored.
            PbOptional<Boolean> cancel = store.getValueBool(Values.CANCEL.getAddress());
            if (!cancel.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.CANCEL.getAddress());
            }
            if (!cancel.get()) {
                throw PbRestorationException.newInstance("Field \"" + Values.CANCEL.getAddress()
                        + "\" is false.");
            }

            return builder;
        }

        // Mandatory fields

        private String identifier;

        /**
         * Uses setIdentifier so that the null check also applies when the Builder is first
         * created.
         */
        private Builder(final String identifier) {
            // Setting of mandatory fields
            setIdentifier(identifier);
        }

        /**
         * Copies the identifier directly, because the source's constructor already received a
         * checked value.
         */
        private Builder(final AnynodemonCallHistoryExportCancelRequestData source) {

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
         * Each call creates a new object, so the Builder can still be changed afterwards without
         * affecting objects already built.
         */
        public AnynodemonCallHistoryExportCancelRequestData build() {
            return new AnynodemonCallHistoryExportCancelRequestData(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Nothing is cached on the Builder: each call builds an object, so the result changes
         * after setIdentifier.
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

            // Two Builders are equal when they hold equal identifiers, which is decided by the
            // built objects.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }
}

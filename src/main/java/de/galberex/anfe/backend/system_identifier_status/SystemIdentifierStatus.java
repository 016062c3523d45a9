/*
 * Immutable value holding a system identifier, a flag for whether a duplicate was detected, and a
 * new system identifier. It converts to and from a PbStore keyed by the addresses of the private
 * Values enum. store writes the three fields, and restore reads the same addresses back, throwing
 * PbRestorationException if any read yields no value. Equality covers all three fields, and the
 * hash code is computed on first use and cached.
 */
package de.galberex.anfe.backend.system_identifier_status;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

/**
 * Status of the system identifier, telling whether a duplicate was detected and which new identifier applies.
 */
public final class SystemIdentifierStatus {

    /**
     * Creates {@code SystemIdentifierStatus}.
     *
     * @param systemIdentifier
     * @param duplicateDetected
     * @param newSystemIdentifier
     * @return created {@code SystemIdentifierStatus}
     */
    public static SystemIdentifierStatus newInstance(PbIdentifier systemIdentifier,
            boolean duplicateDetected,
            PbIdentifier newSystemIdentifier) {
        // Both identifiers must be non-null because the constructor rejects null. The flag is
        // primitive and needs no check.
        return new SystemIdentifierStatus(systemIdentifier, duplicateDetected, newSystemIdentifier);
    }

    /**
     * Restores {@code SystemIdentifierStatus} from {@code Store}.
     *
     * @param store
     * @return restored {@code SystemIdentifierStatus}
     * @throws PbRestorationException
     */
    public static SystemIdentifierStatus restore(PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        // An absent result from fromString is reported as a missing address for this field,
        // whatever made it absent.
        PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
        if (!systemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
        }

        PbOptional<Boolean> duplicateDetected = store.getValueBool(Values.DUPLICATE_DETECTED.getAddress());
        if (!duplicateDetected.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DUPLICATE_DETECTED.getAddress());
        }

        PbOptional<PbIdentifier> newSystemIdentifier = PbIdentifier.fromString(store.getValue(Values.NEW_SYSTEM_IDENTIFIER.getAddress()));
        if (!newSystemIdentifier.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.NEW_SYSTEM_IDENTIFIER.getAddress());
        }

        // Fields are checked in the order system identifier, duplicate flag, new identifier. A
        // store lacking several of them therefore reports only the first in that order.
        return SystemIdentifierStatus.newInstance(systemIdentifier.get(), duplicateDetected.get(), newSystemIdentifier.get());
    }

    private final PbIdentifier systemIdentifier;
    private final boolean duplicateDetected;
    private final PbIdentifier newSystemIdentifier;

    /**
     * Caches hashCode. Zero means not yet computed, so a hash that truly comes out as 0 is
     * recomputed on every call.
     */
    private int hash;

    private SystemIdentifierStatus(PbIdentifier systemIdentifier,
            boolean duplicateDetected,
            PbIdentifier newSystemIdentifier) {

        PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
        PbArguments.checkNotNull(newSystemIdentifier, "newSystemIdentifier");

        this.systemIdentifier = systemIdentifier;
        this.duplicateDetected = duplicateDetected;
        this.newSystemIdentifier = newSystemIdentifier;
    }

    /**
     * Returns system identifier.
     *
     * @return system identifier
     */
    public PbIdentifier getSystemIdentifier() {
        return systemIdentifier;
    }

    /**
     * Tells whether a duplicate of the system identifier was detected.
     *
     * @return value of duplicate detected flag
     */
    public boolean isDuplicateDetected() {
        return duplicateDetected;
    }

    /**
     * Returns new (renewed) system identifier.
     *
     * @return new system identifier
     */
    public PbIdentifier getNewSystemIdentifier() {
        return newSystemIdentifier;
    }

    /**
     * Stores fields of this {@code SystemIdentifierStatus}. Corresponding state can be restored by invoking {@code restore} with the returned store.
     *
     * @return stored fields
     */
    public PbStore store() {
        // The three addresses written here are the ones restore reads, so a field added to the
        // class must be written here and read there.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier);
        storeBuilder.setValueBool(Values.DUPLICATE_DETECTED.getAddress(), duplicateDetected);
        storeBuilder.setValue(Values.NEW_SYSTEM_IDENTIFIER.getAddress(), newSystemIdentifier);

        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        int result = hash;
        // With a and b the two identifier hashes and h the flag hash, the result is
        // 31*(31*(31+a)+h)+b, which equals 29791+961a+31h+b.
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result
                    + systemIdentifier.hashCode();
            result = prime * result
                    + Booleans.hashCode(duplicateDetected);
            result = prime * result
                    + newSystemIdentifier.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemIdentifierStatus)) {
            return false;
        }
        SystemIdentifierStatus other = (SystemIdentifierStatus) obj;
        // Different hashes can only rule out equality when both are already cached. Equal or
        // uncomputed hashes still fall through to the field comparison.
        if (0 != hash && 0 != other.hash && hash != other.hash) {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        // The flag is compared here just as the hash includes it, which keeps equals and hashCode
        // consistent.
        if (duplicateDetected != other.duplicateDetected) {
            return false;
        }
        if (!newSystemIdentifier.equals(other.newSystemIdentifier)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is built from a fresh store on each call, so it shows the same field names and
        // values that store writes.
        return store().toString();
    }

    /**
     * Values stored and restored from {@code SystemIdentifierStatus} instances.
     *
     */
    private enum Values implements PbStoreField {
        /**
         * These strings are the keys in every store. Renaming one means restore no longer finds
         * the value in stores written under the old name.
         */
        SYSTEM_IDENTIFIER("systemIdentifier"),
        DUPLICATE_DETECTED("duplicateDetected"),
        NEW_SYSTEM_IDENTIFIER("newSystemIdentifier");

        private final PbStoreAddress address;

        /**
         * Each address object is built once when the enum is initialized and then shared by every
         * store and restore call.
         */
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

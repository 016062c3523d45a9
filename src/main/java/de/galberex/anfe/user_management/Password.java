/*
 * An immutable password record holding a Base64 digest string, the PasswordAlgorithm that produced
 * it, and its salt. store() writes the three values into a PbStore under fixed addresses, and
 * restore() reads them back, failing if any one is absent. Equality and hashing cover all three
 * fields, with the hash computed lazily and cached.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class Password {

    /**
     * Fixed store addresses for the three fields; store() and restore() both go through these
     * constants, so renaming an address string changes the persisted format and breaks reading
     * previously stored data.
     */
    private enum Values implements PbStoreField {
        DIGEST_BASE_64("digestBase64"),
        ALGORITHM("algorithm"),
        SALT("salt");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static Password newInstance(final String digestBase64, final PasswordAlgorithm algorithm, final String salt) {
        return new Password(digestBase64, algorithm, salt);
    }

    /**
     * All three fields are mandatory: the first missing one stops restoration with an exception
     * that names its address, and the later fields are not read.
     */
    public static Password restore(final PbStore store) throws PbRestorationException {
        PbArguments.checkNotNull(store, "store");

        final PbOptional<String> digestBase64 = store.getValue(Values.DIGEST_BASE_64.getAddress());
        if (!digestBase64.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.DIGEST_BASE_64.getAddress());
        }

        // The raw optional value goes straight into fromString, so an empty result from it,
        // whatever the reason, is reported as a missing algorithm address.
        final PbOptional<PasswordAlgorithm> algorithm = PasswordAlgorithm.fromString(store.getValue(Values.ALGORITHM.getAddress()));
        if (!algorithm.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.ALGORITHM.getAddress());
        }

        final PbOptional<String> salt = store.getValue(Values.SALT.getAddress());
        if (!salt.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SALT.getAddress());
        }

        return Password.newInstance(digestBase64.get(), algorithm.get(), salt.get());
    }

    private final String digestBase64;

    private final PasswordAlgorithm algorithm;

    private final String salt;

    // Lazily computed hash code; 0 means not yet computed.
    private int hash;

    /**
     * Nulls are rejected here, so every instance has all three fields set, and equals and hashCode
     * can dereference them without checks.
     */
    private Password(final String digestBase64, final PasswordAlgorithm algorithm, final String salt) {
        PbArguments.checkNotNull(digestBase64, "digestBase64");
        PbArguments.checkNotNull(algorithm, "algorithm");
        PbArguments.checkNotNull(salt, "salt");

        this.digestBase64 = digestBase64;
        this.algorithm = algorithm;
        this.salt = salt;
    }

    public String getDigestBase64() {
        return this.digestBase64;
    }

    public PasswordAlgorithm getAlgorithm() {
        return this.algorithm;
    }

    public String getSalt() {
        return this.salt;
    }

    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setValue(Values.DIGEST_BASE_64.getAddress(), this.digestBase64);
        builder.setValue(Values.ALGORITHM.getAddress(), this.algorithm);
        builder.setValue(Values.SALT.getAddress(), this.salt);

        return builder.build();
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, cached after the first call; a result that happens
        // to be 0 is recomputed on each call.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.digestBase64.hashCode();
            result = prime * result + this.algorithm.hashCode();
            result = prime * result + this.salt.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Password)) {
            return false;
        }
        final Password other = (Password)obj;
        // Early exit only when both cached hashes exist and differ; matching hashes still require
        // the field comparisons below.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }
        if (!this.digestBase64.equals(other.digestBase64)) {
            return false;
        }
        if (!this.algorithm.equals(other.algorithm)) {
            return false;
        }
        if (!this.salt.equals(other.salt)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form, so the output includes the digest and salt values.
        return this.store().toString();
    }
}

/*
 * Holds a user, a location and a hash buffer as a delete request and converts it to and from a
 * PbStore keyed by the three Values addresses. The Builder's setters reject nulls, and build()
 * hands the checked fields to the private constructor, which copies them without checks. store()
 * writes user and location as values and the hash as Base16 text. Builder.restore reads the three
 * addresses back and decodes that text, and the static restore() builds from the result. hashCode
 * is cached in a mutable field, while toString and the Builder's equality and hashing all work
 * through built instances.
 */
package de.galberex.xzwo.ana_admin.misc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;

/**
 * Immutable request to delete the certificate identified by a hash from a user's store at a
 * location. All three fields are required and never null.
 */
public final class AnaAdminCertificateStoreDeleteRequestData {

    /**
     * Fails with a restoration exception if any of the three addresses is absent or the hash text
     * does not decode as Base16.
     */
    public static AnaAdminCertificateStoreDeleteRequestData restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    private final AnaAdminCertificateStoreUser user;

    private final AnaAdminCertificateStoreLocation location;

    /**
     * Named hash but unrelated to hashCode; the hashCode cache is cachedHash.
     */
    private final PbBuffer hash;

    /**
     * Zero means not yet computed; it is set on the first hashCode call, making it the only field
     * that changes after construction.
     */
    private int cachedHash;

    /**
     * Relies on the builder having null-checked each field, since only Builder.build calls this
     * constructor.
     */
    private AnaAdminCertificateStoreDeleteRequestData(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.user = builder.user;
        this.location = builder.location;
        this.hash = builder.hash;
    }

    public AnaAdminCertificateStoreUser getUser() {
        return this.user;
    }

    public AnaAdminCertificateStoreLocation getLocation() {
        return this.location;
    }

    public PbBuffer getHash() {
        return this.hash;
    }

    /**
     * The hash buffer is written as a Base16 string, for example bytes 0x0A 0xFF become a two-byte
     * Base16 text, and restore decodes the same encoding.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.USER.getAddress(), this.user);
        storeBuilder.setValue(Values.LOCATION.getAddress(), this.location);
        // Base16 keeps the binary hash as text; Builder.restore decodes with the same encoding,
        // and changing either side alone stops stored data from round-tripping.
        String hashBase16 = RfcBaseEncode.encodeToString(this.hash, RfcBaseEncoding.BASE16);
        storeBuilder.setValue(Values.HASH.getAddress(), hashBase16);
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's fields, so a caller can change one field
     * and build a modified copy while this object stays unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Lazily cached; a computed value of zero is recomputed each call.
     */
    @Override
    public int hashCode() {
        int result = this.cachedHash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Combines fields in the order user, location, hash with multiplier 31; if their
            // hashes are 1, 2 and 3, the result is 31*1+1=32, then 31*32+2=994, then
            // 31*994+3=30817.
            result = prime * result + this.user.hashCode();
            result = prime * result + this.location.hashCode();
            result = prime * result + this.hash.hashCode();
            this.cachedHash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        else if (!(obj instanceof AnaAdminCertificateStoreDeleteRequestData)) {
            return false;
        }
        AnaAdminCertificateStoreDeleteRequestData other = (AnaAdminCertificateStoreDeleteRequestData) obj;
        // Cached hashes are compared only when both sides have computed one; differing values
        // prove inequality.
        if ((this.cachedHash != 0) && (other.cachedHash != 0) && (this.cachedHash != other.cachedHash)) {
            return false;
        }
        // All three fields must match by their own equals; none can be null because the builder
        // rejects nulls.
        if (!this.user.equals(other.user)) {
            return false;
        }
        if (!this.location.equals(other.location)) {
            return false;
        }
        if (!this.hash.equals(other.hash)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Shows the stored form, so the hash appears as its Base16 text rather than as raw bytes.
        return this.store().toString();
    }

    public static final class Builder {

        /**
         * Each argument goes through its setter, so a null throws from PbArguments.checkNotNull
         * before any builder is returned.
         */
        public static Builder newInstance(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location,
                PbBuffer hash) {
            return new Builder(user, location, hash);
        }

        /**
         * Takes the source's field references directly through the private copy constructor.
         */
        public static Builder copyOf(AnaAdminCertificateStoreDeleteRequestData source) {
            return new Builder(source);
        }

        /**
         * All three values are required. A hash string that is not valid Base16 is rethrown as a
         * restoration failure for the hash address.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            // An empty result from fromString is reported the same way as an absent address. User
            // is checked first, then location, then hash, so only the first missing one is named.
            PbOptional<AnaAdminCertificateStoreUser> user = AnaAdminCertificateStoreUser.fromString(
                    store.getValue(Values.USER.getAddress()));
            if (!user.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.USER.getAddress());
            }
            PbOptional<AnaAdminCertificateStoreLocation> location = AnaAdminCertificateStoreLocation.fromString(
                    store.getValue(Values.LOCATION.getAddress()));
            if (!location.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.LOCATION.getAddress());
            }
            PbOptional<String> hashBase16 = store.getValue(Values.HASH.getAddress());
            if (!hashBase16.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Values.HASH.getAddress());
            }
            PbBuffer hash;
            try {
                // Only a PbParsingException is converted; it is kept as the cause of the
                // restoration failure reported for the hash address.
                hash = RfcBaseDecode.decodeString_(hashBase16.get(), RfcBaseEncoding.BASE16);
            }
            catch (PbParsingException e) {
                throw PbRestorationException.newRestorationFailedInstance(Values.HASH.getAddress(), e);
            }
            return newInstance(user.get(), location.get(), hash);
        }

        private AnaAdminCertificateStoreUser user;

        private AnaAdminCertificateStoreLocation location;

        private PbBuffer hash;

        /**
         * Routes every value through the setters, so the non-null rule is enforced in one place
         * for new builders.
         */
        private Builder(AnaAdminCertificateStoreUser user, AnaAdminCertificateStoreLocation location, PbBuffer hash) {
            this.setUser(user);
            this.setLocation(location);
            this.setHash(hash);
        }

        /**
         * Copies without null checks; the source was already validated when built.
         */
        private Builder(AnaAdminCertificateStoreDeleteRequestData source) {
            PbArguments.checkNotNull(source, "source");
            this.user = source.user;
            this.location = source.location;
            this.hash = source.hash;
        }

        public AnaAdminCertificateStoreUser getUser() {
            return this.user;
        }

        public Builder setUser(AnaAdminCertificateStoreUser user) {
            PbArguments.checkNotNull(user, "user");
            this.user = user;
            return this;
        }

        public AnaAdminCertificateStoreLocation getLocation() {
            return this.location;
        }

        public Builder setLocation(AnaAdminCertificateStoreLocation location) {
            PbArguments.checkNotNull(location, "location");
            this.location = location;
            return this;
        }

        public PbBuffer getHash() {
            return this.hash;
        }

        public Builder setHash(PbBuffer hash) {
            PbArguments.checkNotNull(hash, "hash");
            this.hash = hash;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so the builder can keep being
         * changed and rebuilt.
         */
        public AnaAdminCertificateStoreDeleteRequestData build() {
            return new AnaAdminCertificateStoreDeleteRequestData(this);
        }

        public PbStore store() {
            // Builds first, so the output always matches what build() would return at this moment.
            return this.build().store();
        }

        /**
         * Builds a new instance each time, so the result always follows the builder's current
         * fields.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Two builders are equal when their current fields would build equal requests; a later
            // setter call can change the answer.
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Store keys; renaming any of them breaks restoring previously stored data.
     */
    private static enum Values implements PbStoreField {

        /**
         * Each constant's string becomes the PbStoreAddress that both store() and Builder.restore
         * use.
         */
        USER("user"),

        LOCATION("location"),

        HASH("hash");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // Runs once per constant when the enum is initialised, so each address object is
            // shared by every store and restore call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

/*
 * Immutable record of one stored password: an optional creation time, an optional change, a Base64
 * digest string, an algorithm and a salt. Instances come only from the nested Builder, which
 * starts from defaults, from a copy of an instance, or from a PbStore. store() writes each field
 * as text under the address its Values constant supplies, and restore() reads those addresses back
 * through Builder.restore, so each field type must parse the text its own toString produces.
 * Equality and hashing cover all five fields, and the Builder's equals, hashCode and toString
 * build an instance and delegate to it.
 */
package de.galberex.usr.local;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.usr.UsrPasswordAlgorithm;
import de.galberex.usr.UsrPasswordChange;
import de.galberex.usr.UsrPasswordSalt;

public final class UsrLocalPassword {
    /**
     * Built from a fresh Builder, so it holds the builder defaults: both optionals empty, the
     * digest "", SHA_512_ROUNDS_10000 as algorithm, and a salt made from "".
     */
    private static final UsrLocalPassword DEFAULT_INSTANCE = new UsrLocalPassword(Builder.newInstance());

    public static UsrLocalPassword getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any field whose stored value is missing or parses to an empty optional keeps its builder
     * default in the result.
     */
    public static UsrLocalPassword restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final PbOptional<DateTime> creationTime;
    private final PbOptional<UsrPasswordChange> change;
    private final String digestBase64;
    private final UsrPasswordAlgorithm algorithm;
    private final UsrPasswordSalt salt;

    /**
     * The builder's setters reject null and its defaults are non-null, so every field here is
     * non-null. Setters reassign builder fields rather than change them in place, so later builder
     * calls do not reach this instance.
     */
    private UsrLocalPassword(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.creationTime = builder.creationTime;
        this.change = builder.change;
        this.digestBase64 = builder.digestBase64;
        this.algorithm = builder.algorithm;
        this.salt = builder.salt;
    }

    public PbOptional<DateTime> getCreationTime() {
        return this.creationTime;
    }

    public PbOptional<UsrPasswordChange> getChange() {
        return this.change;
    }

    public String getDigestBase64() {
        return this.digestBase64;
    }

    public UsrPasswordAlgorithm getAlgorithm() {
        return this.algorithm;
    }

    public UsrPasswordSalt getSalt() {
        return this.salt;
    }

    /**
     * The optional fields are written only when present, so an empty one leaves no entry and
     * restore() gives back an empty optional for it. The other three are always written, the
     * digest as-is and the rest through toString.
     */
    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        if (this.creationTime.isPresent()) {
            builder.setValue(Values.CREATION_TIME.getAddress(), this.creationTime.get().toString());
        }

        if (this.change.isPresent()) {
            builder.setValue(Values.CHANGE.getAddress(), this.change.get().toString());
        }

        builder.setValue(Values.DIGEST_BASE_64.getAddress(), this.digestBase64);
        builder.setValue(Values.ALGORITHM.getAddress(), this.algorithm.toString());
        builder.setValue(Values.SALT.getAddress(), this.salt.toString());

        return builder.build();
    }

    /**
     * The returned builder starts with this instance's field values, so build() on an untouched
     * copy gives an equal instance.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A hash of 0 means "not yet computed". If the combined value itself comes out as 0, it is
        // recomputed on every call, which still returns the same value. Each step multiplies by 31
        // and adds the next field's hash, so field order changes the result.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.creationTime.hashCode();
            result = prime * result + this.change.hashCode();
            result = prime * result + this.digestBase64.hashCode();
            result = prime * result + this.algorithm.hashCode();
            result = prime * result + this.salt.hashCode();
            this.hash = result;
        }
        return result;
    }

    // lazily computed hash code, 0 while not yet computed
    private int hash;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrLocalPassword)) {
            return false;
        }
        final UsrLocalPassword other = (UsrLocalPassword)obj;
        // This shortcut applies only when both hashes are already cached. Different cached hashes
        // prove inequality, while equal ones still need the field comparison below.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.creationTime.equals(other.creationTime)) {
            return false;
        }
        if (!this.change.equals(other.change)) {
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
        // The text is the PbStore rendering of store(), so it has the same entries store() writes,
        // and empty optionals do not appear.
        return store().toString();
    }

    /**
     * Mutable, with no locking, so one builder should not be shared across threads without outside
     * synchronisation.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrLocalPassword source) {
            return new Builder(source);
        }

        /**
         * Each block reads one address and sets the field only when a value comes back, so an
         * empty store yields the same fields as newInstance().
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();

            {
                final PbOptional<DateTime> creationTime =
                    DateTime.fromString(store.getValue(Values.CREATION_TIME.getAddress()));
                if (creationTime.isPresent()) {
                    builder.setCreationTime(creationTime);
                }
            }

            {
                final PbOptional<UsrPasswordChange> change =
                    UsrPasswordChange.fromString(store.getValue(Values.CHANGE.getAddress()));
                if (change.isPresent()) {
                    builder.setChange(change);
                }
            }

            {
                // The digest is the only field taken as raw text without a parse step.
                final PbOptional<String> digestBase64 =
                    store.getValue(Values.DIGEST_BASE_64.getAddress());
                if (digestBase64.isPresent()) {
                    builder.setDigestBase64(digestBase64.get());
                }
            }

            {
                final PbOptional<UsrPasswordAlgorithm> algorithm =
                    UsrPasswordAlgorithm.fromString(store.getValue(Values.ALGORITHM.getAddress()));
                if (algorithm.isPresent()) {
                    builder.setAlgorithm(algorithm.get());
                }
            }

            {
                final PbOptional<UsrPasswordSalt> salt =
                    UsrPasswordSalt.fromString(store.getValue(Values.SALT.getAddress()));
                if (salt.isPresent()) {
                    builder.setSalt(salt.get());
                }
            }

            return builder;
        }

        /**
         * These defaults apply to newInstance() and therefore to DEFAULT_INSTANCE, and to any
         * field restore() does not find.
         */
        private PbOptional<DateTime> creationTime = PbOptional.empty();
        private PbOptional<UsrPasswordChange> change = PbOptional.empty();
        private String digestBase64 = "";
        private UsrPasswordAlgorithm algorithm = UsrPasswordAlgorithm.SHA_512_ROUNDS_10000;
        private UsrPasswordSalt salt = UsrPasswordSalt.newInstance("");

        private Builder() {
        }

        private Builder(final UsrLocalPassword source) {
            PbArguments.checkNotNull(source, "source");
            this.creationTime = source.creationTime;
            this.change = source.change;
            this.digestBase64 = source.digestBase64;
            this.algorithm = source.algorithm;
            this.salt = source.salt;
        }

        public PbOptional<DateTime> getCreationTime() {
            return this.creationTime;
        }

        /**
         * The optional overload is the way to clear a field by passing PbOptional.empty(). The
         * plain overload below always wraps its value with PbOptional.of.
         */
        public Builder setCreationTime(final PbOptional<DateTime> creationTime) {
            PbArguments.checkNotNull(creationTime, "creationTime");
            this.creationTime = creationTime;
            return this;
        }

        public Builder setCreationTime(final DateTime creationTime) {
            return setCreationTime(PbOptional.of(creationTime));
        }

        public PbOptional<UsrPasswordChange> getChange() {
            return this.change;
        }

        public Builder setChange(final PbOptional<UsrPasswordChange> change) {
            PbArguments.checkNotNull(change, "change");
            this.change = change;
            return this;
        }

        public Builder setChange(final UsrPasswordChange change) {
            return setChange(PbOptional.of(change));
        }

        public String getDigestBase64() {
            return this.digestBase64;
        }

        public Builder setDigestBase64(final String digestBase64) {
            PbArguments.checkNotNull(digestBase64, "digestBase64");
            this.digestBase64 = digestBase64;
            return this;
        }

        public UsrPasswordAlgorithm getAlgorithm() {
            return this.algorithm;
        }

        public Builder setAlgorithm(final UsrPasswordAlgorithm algorithm) {
            PbArguments.checkNotNull(algorithm, "algorithm");
            this.algorithm = algorithm;
            return this;
        }

        public UsrPasswordSalt getSalt() {
            return this.salt;
        }

        public Builder setSalt(final UsrPasswordSalt salt) {
            PbArguments.checkNotNull(salt, "salt");
            this.salt = salt;
            return this;
        }

        public UsrLocalPassword build() {
            return new UsrLocalPassword(this);
        }

        /**
         * Builds a throwaway instance each call, so the output reflects the builder's fields at
         * that moment.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds a new instance on each call, so the hash follows the current field values. A
            // builder changed after being put in a hash-based collection can no longer be found
            // there.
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
            final Builder other = (Builder)obj;
            // Two builders are equal when they would build equal instances, whatever their
            // identity.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant supplies the store key for one field. Renaming a key string stops restore()
     * from finding values written under the old key.
     */
    private enum Values implements PbStoreField {
        CREATION_TIME("creationTime"),
        CHANGE("change"),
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
}

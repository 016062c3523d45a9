package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.user_management.jni.PasswordUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.crypt.Passwords;

/**
 * A record that stores the parameters that are passed to cryptographic
 * functions when hashing passwords.
 */
public final class PasswordRecord {

    /**
     * Returns the default instance of this class.
     */
    public static PasswordRecord getDefaultInstance() {
        // The shared instance has an empty digest, an empty salt, SHA_512_ROUNDS_10000 and no
        // creation time or change, so no non-empty password digest will match it.
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the password record from the given store
     * using the methods of this class.
     *
     * @param store the possibly empty store
     */
    public static PasswordRecord restore(PbStore store) {
        // Fields that are missing or cannot be parsed keep the builder defaults, so an empty store
        // gives a record equal to the default instance.
        return Builder.restore(store).build();
    }

    /**
     * Creates a password record with a random salt and a hashed password
     * using the given values and algorithm.
     *
     * @param password   a non-null string
     * @param algorithm  a non-null password algorithm
     * @param change     a non-null optional password change indicator
     */
    @GwtIncompatible
    public static PasswordRecord createWithRandomSalt(
            String password,
            PasswordAlgorithm algorithm,
            PbOptional<PasswordChange> change) {

        return Builder.createWithRandomSalt(password, algorithm, change)
                .build();
    }

    /**
     * Builds and returns a password record from the given legacy user.
     *
     * @param localV0User the non-null user
     */
    @GwtIncompatible
    public static PasswordRecord fromLocalV0(LocalV0User localV0User) {
        return Builder.fromLocalV0(localV0User).build();
    }

    private static final PasswordRecord DEFAULT_INSTANCE = new PasswordRecord(
            Builder.newInstance());

    private final PbOptional<DateTime> creationTime;
    private final PbOptional<PasswordChange> change;
    private final String digestBase64;
    private final PasswordAlgorithm algorithm;
    private final String salt;

    /**
     * This caches the hash code, and 0 means it has not been computed yet. A record whose real
     * hash is 0 recomputes it on every call, which gives the same result and costs only time.
     */
    private int hash;

    private PasswordRecord(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.creationTime = builder.creationTime;
        this.change = builder.change;
        this.digestBase64 = builder.digestBase64;
        this.algorithm = builder.algorithm;
        this.salt = builder.salt;
    }

    /**
     * Returns the optional creation time.
     */
    public PbOptional<DateTime> getCreationTime() {
        return this.creationTime;
    }

    /**
     * Returns the optional reason why the password was changed.
     */
    public PbOptional<PasswordChange> getChange() {
        return this.change;
    }

    /**
     * Returns the digest of the raw password
     * after hashing and Base-64 encoding it.
     */
    public String getDigestBase64() {
        return this.digestBase64;
    }

    /**
     * Returns the algorithm to use for hashing password before comparing
     * the result with the hashed password returned by {@link #getDigestBase64()}.
     */
    public PasswordAlgorithm getAlgorithm() {
        return this.algorithm;
    }

    /**
     * Returns the salt value to pass to the algorithm to get the same result as
     * the hashed password returned by {@link #getDigestBase64()}.
     */
    public String getSalt() {
        return this.salt;
    }

    /**
     * Indicates whether this object stores the given
     * digest, algorithm, and salt.
     *
     * @param digestBase64  the non-null digest returned by
     *                      the password algorithm
     * @param algorithm     the non-null password algorithm
     * @param salt          the non-null salt value
     * @return true if all arguments are equal to their
     *         respective value, false otherwise
     */
    public boolean isPassword(
            String digestBase64,
            PasswordAlgorithm algorithm,
            String salt) {

        PbArguments.checkNotNull(digestBase64, "digestBase64");
        PbArguments.checkNotNull(algorithm, "algorithm");
        PbArguments.checkNotNull(salt, "salt");

        // The algorithm is an enum value, so comparing by identity is enough. All three values
        // must match, and creation time and change are ignored.
        if (digestBase64.equals(this.digestBase64) &&
                algorithm == this.algorithm &&
                salt.equals(this.salt)) {
            return true;
        }

        return false;
    }

    /**
     * Indicates whether the given unhashed password represents the password whose
     * digest and password algorithm is stored in this object.
     *
     * @param password  the non-null unhashed password that possibly represents
     *                  the password stored in this object as a digest
     * @return true if the password represents the stored password, false otherwise
     */
    @GwtIncompatible
    public boolean verifyPassword(String password) {
        // The candidate is hashed with this record's own salt and algorithm, so the digests are
        // comparable only when both come from the same parameters.
        String passwordDigestBase64 = PasswordUtils.createHashAsBase64Str(
                password,
                this.salt,
                this.algorithm);

        // The digests are compared through Passwords.equal rather than String.equals.
        if (Passwords.equal(passwordDigestBase64, this.digestBase64)) {
            return true;
        }

        return false;
    }

    /**
     * Returns a new password record which contains the given password hashed with
     * {@link PasswordAlgorithm#SHA_512_ROUNDS_10000} and a new random salt if this
     * record uses {@link PasswordAlgorithm#MD_5_ACCOUNT_DATABASE_REALM}. Otherwise
     * an absent value is returned.
     *
     * @param password the non-null unencrypted password of this instance
     */
    @GwtIncompatible
    public PbOptional<PasswordRecord> upgradeLocalPassword(String password) {
        // Only records on the MD_5_ACCOUNT_DATABASE_REALM algorithm are upgraded. Records already
        // on any other algorithm give an empty result.
        if (this.algorithm.equals(PasswordAlgorithm.MD_5_ACCOUNT_DATABASE_REALM)) {
            // The builder starts as a copy of this record, so creation time and change carry over
            // unchanged.
            Builder builder = newBuilder();

            builder.setAlgorithm(PasswordAlgorithm.SHA_512_ROUNDS_10000);
            // A fresh salt sized for the new algorithm replaces the old one. The new algorithm
            // must be set before this line, because its byte count is read here.
            builder.setSalt(PasswordUtils.createRandomSalt(
                    builder.getAlgorithm().getRecommendedSaltByteCount().intValue()));
            builder.build();
            // The digest is computed last, after the new algorithm and salt are in place, so it is
            // consistent with both of them.
            builder.setDigestBase64(PasswordUtils.createHashAsBase64Str(
                    password,
                    builder.getSalt(),
                    builder.getAlgorithm()));

            return PbOptional.of(builder.build());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns a store that stores the cryptographic parameters of this object.
     */
    public PbStore store() {
        // Optional values are written only when present, so restore() sees them as absent and gets
        // back the same empty optionals.
        PbStore.Builder builder = PbStore.Builder.newInstance();

        if (this.creationTime.isPresent()) {
            builder.setValue(Values.CREATION_TIME.getAddress(), this.creationTime.get());
        }

        if (this.change.isPresent()) {
            builder.setValue(Values.CHANGE.getAddress(), this.change.get());
        }

        builder.setValue(Values.DIGEST_BASE_64.getAddress(), this.digestBase64);
        builder.setValue(Values.ALGORITHM.getAddress(), this.algorithm);
        builder.setValue(Values.SALT.getAddress(), this.salt);

        return builder.build();
    }

    /**
     * Returns a new instance of the builder initialized with the current
     * contents of this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = this.hash;

        // Each component is folded in with the usual factor of 31. With one fixed order of fields,
        // equal records always produce equal hashes.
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

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PasswordRecord)) {
            return false;
        }

        PasswordRecord other = (PasswordRecord) obj;

        // This is a shortcut that returns early only when both hashes are already cached and
        // differ. Otherwise every field is compared.
        if (this.hash != 0 && other.hash != 0 &&
                this.hash != other.hash) {
            return false;
        } else if (!this.creationTime.equals(other.creationTime)) {
            return false;
        } else if (!this.change.equals(other.change)) {
            return false;
        } else if (!this.digestBase64.equals(other.digestBase64)) {
            return false;
        } else if (!this.algorithm.equals(other.algorithm)) {
            return false;
        } else if (!this.salt.equals(other.salt)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // The text shows every stored field, including the digest and the salt.
        return store().toString();
    }

    /**
     * The address strings are the keys used in the store. Renaming one breaks restoring records
     * that were stored earlier.
     */
    private enum Values implements PbStoreField {
        CREATION_TIME("creationTime"),
        CHANGE("change"),
        DIGEST_BASE_64("digestBase64"),
        ALGORITHM("algorithm"),
        SALT("salt");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * A builder of password records.
     */
    public static final class Builder {

        /**
         * Returns a new instance of this class
         * with default values set.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Returns a new instance of this class
         * with the values from the given source.
         */
        public static Builder copyOf(PasswordRecord source) {
            return new Builder(source);
        }

        /**
         * Restores the builder from the given store
         * using the methods of this class.
         *
         * @param store the possibly empty store
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = Builder.newInstance();

            // This assumes DateTime.fromString takes the optional store value and returns an
            // optional that is empty when nothing can be parsed.
            PbOptional<DateTime> creationTime = DateTime.fromString(
                    store.getValue(Values.CREATION_TIME.getAddress()));

            if (creationTime.isPresent()) {
                builder.setCreationTime(creationTime);
            }

            PbOptional<PasswordChange> change = PasswordChange.fromString(
                    store.getValue(Values.CHANGE.getAddress()));

            if (change.isPresent()) {
                builder.setChange(change);
            }

            PbOptional<String> digestBase64 = store.getValue(
                    Values.DIGEST_BASE_64.getAddress());

            if (digestBase64.isPresent()) {
                builder.setDigestBase64(digestBase64.get());
            }

            PbOptional<PasswordAlgorithm> algorithm = PasswordAlgorithm.fromString(
                    store.getValue(Values.ALGORITHM.getAddress()));

            if (algorithm.isPresent()) {
                builder.setAlgorithm(algorithm.get());
            }

            PbOptional<String> salt = store.getValue(Values.SALT.getAddress());

            if (salt.isPresent()) {
                builder.setSalt(salt.get());
            }

            return builder;
        }

        /**
         * Returns a builder containing the given password,
         * algorithm, and a random salt.
         *
         * @param password   a non-null string
         * @param algorithm  a non-null password algorithm
         * @param change     a non-null optional password change indicator
         */
        @GwtIncompatible
        public static Builder createWithRandomSalt(
                String password,
                PasswordAlgorithm algorithm,
                PbOptional<PasswordChange> change) {

            PbArguments.checkNotNull(password, "password");
            PbArguments.checkNotNull(algorithm, "algorithm");

            Builder builder = Builder.newInstance();

            builder.setChange(change);
            builder.setCreationTime(DateTime.newInstanceNow());
            builder.setAlgorithm(algorithm);
            builder.setSalt(PasswordUtils.createRandomSalt(algorithm.getRecommendedSaltByteCount().intValue()));
            builder.setDigestBase64(PasswordUtils.createHashAsBase64Str(
                    password,
                    builder.getSalt(),
                    builder.getAlgorithm()));

            return builder;
        }

        /**
         * Initializes a new builder with the values from the given V0 user.
         *
         * @param localV0User a non-null local V0 user.
         */
        @GwtIncompatible
        public static Builder fromLocalV0(LocalV0User localV0User) {
            PbArguments.checkNotNull(localV0User, "localV0User");

            Builder builder = Builder.newInstance();

            builder.setAlgorithm(PasswordAlgorithm.MD_5_ACCOUNT_DATABASE_REALM);
            // Legacy users have no separate salt, so the user name serves as the salt. No creation
            // time or change is set.
            builder.setSalt(localV0User.getName());
            builder.setDigestBase64(localV0User.getPasswordDigestBase64());

            return builder;
        }

        private PbOptional<DateTime> creationTime;
        private PbOptional<PasswordChange> change;
        private String digestBase64;
        private PasswordAlgorithm algorithm;
        private String salt;

        /**
         * These defaults are also what the default instance and restore() fall back to for absent
         * fields: empty strings and SHA_512_ROUNDS_10000.
         */
        private Builder() {
            this.creationTime = PbOptional.empty();
            this.change = PbOptional.empty();
            this.digestBase64 = "";
            this.algorithm = PasswordAlgorithm.SHA_512_ROUNDS_10000;
            this.salt = "";
        }

        /**
         * The values are shared, not copied. The fields are immutable or optional values, so the
         * copy and the source stay independent when setters replace them.
         */
        private Builder(PasswordRecord source) {
            PbArguments.checkNotNull(source, "source");

            this.creationTime = source.creationTime;
            this.change = source.change;
            this.digestBase64 = source.digestBase64;
            this.algorithm = source.algorithm;
            this.salt = source.salt;
        }

        /**
         * Returns the optional creation time of the password.
         */
        public PbOptional<DateTime> getCreationTime() {
            return this.creationTime;
        }

        /**
         * Sets the optional creation time of the password.
         */
        public Builder setCreationTime(PbOptional<DateTime> creationTime) {
            PbArguments.checkNotNull(creationTime, "creationTime");
            this.creationTime = creationTime;
            return this;
        }

        /**
         * Sets the given creation time of the password.
         */
        public Builder setCreationTime(DateTime creationTime) {
            return setCreationTime(PbOptional.of(creationTime));
        }

        /**
         * Returns the optional reason why the password was changed.
         */
        public PbOptional<PasswordChange> getChange() {
            return this.change;
        }

        /**
         * Sets the optional reason why the password was changed.
         */
        public Builder setChange(PbOptional<PasswordChange> change) {
            PbArguments.checkNotNull(change, "change");
            this.change = change;
            return this;
        }

        /**
         * Sets the given reason why the password was changed.
         */
        public Builder setChange(PasswordChange change) {
            return setChange(PbOptional.of(change));
        }

        /**
         * Returns the digest of some password
         * after hashing and Base-64 encoding it.
         */
        public String getDigestBase64() {
            return this.digestBase64;
        }

        /**
         * Sets the digest of some password
         * after hashing and Base-64 encoding it.
         */
        public Builder setDigestBase64(String digestBase64) {
            PbArguments.checkNotNull(digestBase64, "digestBase64");
            this.digestBase64 = digestBase64;
            return this;
        }

        /**
         * Returns the password algorithm to use for hashing
         * raw passwords to get a digest result to compare a
         * digest result from another password.
         */
        public PasswordAlgorithm getAlgorithm() {
            return this.algorithm;
        }

        /**
         * Sets the password algorithm to use for hashing
         * raw passwords to get a digest result to compare a
         * digest result from another password.
         */
        public Builder setAlgorithm(PasswordAlgorithm algorithm) {
            PbArguments.checkNotNull(algorithm, "algorithm");
            this.algorithm = algorithm;
            return this;
        }

        /**
         * Returns the salt value to pass to the algorithm to get
         * the same result as some digested password.
         */
        public String getSalt() {
            return this.salt;
        }

        /**
         * Sets the salt value to pass to the algorithm to get
         * the same result as some digested password.
         */
        public Builder setSalt(String salt) {
            PbArguments.checkNotNull(salt, "salt");
            this.salt = salt;
            return this;
        }

        /**
         * Returns a new instance of {@link PasswordRecord}
         * initialized with the values from the current fields of this instance.
         */
        public PasswordRecord build() {
            // Every call creates a new record, and the builder stays usable afterwards.
            return new PasswordRecord(this);
        }

        /**
         * Returns a store that stores the cryptographic parameters of the built instance.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // A record is built on every call, so the cached hash is never reused here. The result
            // always equals that of the record the builder would build.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            // Two builders are equal exactly when the records they currently build are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

}

/*
 * Holds a login policy as an immutable set of optional fields that is built through the nested
 * Builder and converted to and from a PbStore keyed by the Values addresses. store writes only
 * present fields, and restore reads each address back and sets only what it finds, so a missing
 * entry stays empty on both sides of a round trip. attemptsUntilBlocked and passwordExpiration use
 * a nested optional: the outer level says whether the field was given, and the inner level says
 * whether it has a limit, with the inner empty case carried as 0. Equality and the cached hash
 * cover all eight fields, and newBuilder copies them into a Builder for modified copies.
 */
package de.galberex.anfe_ipcx.policies;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

/**
 * Login policy as exchanged over IPCX. An absent field means "not given" (a request leaves the
 * policy value unchanged). For attemptsUntilBlocked and passwordExpiration a present field may
 * hold an empty value, which means "never"; it is stored as 0, as the login policy itself does.
 */
public class AnfeIpcxLoginPolicy implements PbToStoreConvertible {

    /**
     * Maps each field to its store key. The strings are the names written to and read from the
     * store, so renaming one makes data that uses the old key restore as an empty field.
     */
    private static enum Values implements PbStoreField {
        MIN_LOGIN_DELAY("minLoginDelay"),
        MAX_LOGIN_DELAY("maxLoginDelay"),
        ATTEMPTS_UNTIL_BLOCKED("attemptsUntilBlocked"),
        SHOW_LOGIN_FAILURE_MESSAGE("showLoginFailureMessage"),
        PASSWORD_EXPIRATION("passwordExpiration"),
        PASSWORD_EXPIRATION_WARNING("passwordExpirationWarning"),
        MAX_OBSOLETE_PASSWORDS("maxObsoletePasswords"),
        PASSWORD_UNCHANGEABLE_MINUTES("passwordUnchangeableMinutes");

        private final PbStoreAddress address;

        /**
         * Runs once per constant when the enum loads, turning the key string into the
         * PbStoreAddress that both store and restore use.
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

    /**
     * Built from an untouched builder, so every field is empty.
     */
    private static final AnfeIpcxLoginPolicy DEFAULT_INSTANCE = new AnfeIpcxLoginPolicy(Builder.newInstance());

    /**
     * Returns the same shared instance on each call; it equals any policy built from a fresh
     * builder with no setter called.
     */
    public static AnfeIpcxLoginPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store leave the matching field empty.
     */
    public static AnfeIpcxLoginPolicy restore(PbStore store) {
        // Delegates the per-field reading to Builder.restore and builds the result at once.
        return Builder.restore(store).build();
    }

    /**
     * Lazily cached hash code; 0 means "not computed yet".
     */
    private int hash;

    /**
     * Each field is taken from the builder at construction and never reassigned; an empty optional
     * means the value was not given.
     */
    private final PbOptional<PbIntPositive> minLoginDelay;
    private final PbOptional<PbIntPositive> maxLoginDelay;
    /**
     * Outer empty means not given. Outer present with an empty inner value means never and is
     * stored as 0. Outer present with inner 5 is stored as 5.
     */
    private final PbOptional<PbOptional<PbIntPositive>> attemptsUntilBlocked;
    private final PbOptional<Boolean> showLoginFailureMessage;
    /**
     * Uses the same two-level layout as attemptsUntilBlocked: present with an empty inner value
     * means never and is stored as 0.
     */
    private final PbOptional<PbOptional<PbIntPositive>> passwordExpiration;
    private final PbOptional<PbIntUnsigned> passwordExpirationWarning;
    private final PbOptional<PbIntUnsigned> maxObsoletePasswords;
    /**
     * Held as a PbDuration but written to the store as its intValue and read back through
     * PbDuration.fromInt.
     */
    private final PbOptional<PbDuration> passwordUnchangeableMinutes;

    /**
     * Takes the builder's current field references. Setters reassign the builder's fields, so
     * later setter calls on the same builder do not reach this instance.
     */
    private AnfeIpcxLoginPolicy(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.minLoginDelay = builder.minLoginDelay;
        this.maxLoginDelay = builder.maxLoginDelay;
        this.attemptsUntilBlocked = builder.attemptsUntilBlocked;
        this.showLoginFailureMessage = builder.showLoginFailureMessage;
        this.passwordExpiration = builder.passwordExpiration;
        this.passwordExpirationWarning = builder.passwordExpirationWarning;
        this.maxObsoletePasswords = builder.maxObsoletePasswords;
        this.passwordUnchangeableMinutes = builder.passwordUnchangeableMinutes;
    }

    public PbOptional<PbIntPositive> getMinLoginDelay() {
        return minLoginDelay;
    }

    public PbOptional<PbIntPositive> getMaxLoginDelay() {
        return maxLoginDelay;
    }

    public PbOptional<PbOptional<PbIntPositive>> getAttemptsUntilBlocked() {
        return attemptsUntilBlocked;
    }

    public PbOptional<Boolean> getShowLoginFailureMessage() {
        return showLoginFailureMessage;
    }

    public PbOptional<PbOptional<PbIntPositive>> getPasswordExpiration() {
        return passwordExpiration;
    }

    public PbOptional<PbIntUnsigned> getPasswordExpirationWarning() {
        return passwordExpirationWarning;
    }

    public PbOptional<PbIntUnsigned> getMaxObsoletePasswords() {
        return maxObsoletePasswords;
    }

    public PbOptional<PbDuration> getPasswordUnchangeableMinutes() {
        return passwordUnchangeableMinutes;
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Fields are written one by one and only when present, so an all-empty policy such as the
        // default instance yields a store with no entries.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (minLoginDelay.isPresent()) {
            storeBuilder.setValueInt(Values.MIN_LOGIN_DELAY.getAddress(), minLoginDelay.get().intValue());
        }
        if (maxLoginDelay.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_LOGIN_DELAY.getAddress(), maxLoginDelay.get().intValue());
        }
        // The outer check decides whether the key appears at all: present with 5 writes 5, present
        // with an empty inner value writes 0, and absent writes nothing.
        if (attemptsUntilBlocked.isPresent()) {
            // An empty inner value ("never") is written as 0.
            storeBuilder.setValueInt(Values.ATTEMPTS_UNTIL_BLOCKED.getAddress(), attemptsUntilBlocked.get().isPresent() ? attemptsUntilBlocked.get().get().intValue() : 0);
        }
        if (showLoginFailureMessage.isPresent()) {
            storeBuilder.setValueBool(Values.SHOW_LOGIN_FAILURE_MESSAGE.getAddress(), showLoginFailureMessage.get());
        }
        if (passwordExpiration.isPresent()) {
            // An empty inner value ("never") is written as 0.
            storeBuilder.setValueInt(Values.PASSWORD_EXPIRATION.getAddress(), passwordExpiration.get().isPresent() ? passwordExpiration.get().get().intValue() : 0);
        }
        if (passwordExpirationWarning.isPresent()) {
            storeBuilder.setValueInt(Values.PASSWORD_EXPIRATION_WARNING.getAddress(), passwordExpirationWarning.get().intValue());
        }
        if (maxObsoletePasswords.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_OBSOLETE_PASSWORDS.getAddress(), maxObsoletePasswords.get().intValue());
        }
        if (passwordUnchangeableMinutes.isPresent()) {
            storeBuilder.setValueInt(Values.PASSWORD_UNCHANGEABLE_MINUTES.getAddress(), passwordUnchangeableMinutes.get().intValue());
        }
        return storeBuilder.build();
    }

    /**
     * Uses the serialization options; toString passes the to-string options instead.
     */
    public PbStore store() {
        return store(PbStoreOptions.SERIALIZATION_INSTANCE);
    }

    /**
     * Starts a builder from this policy's values, so changing one field and building gives a
     * modified copy while this instance stays as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reads the cache first. A hash that itself computes to 0 cannot be told apart from "not
        // computed", so it is recomputed on each call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Folds the eight fields with the multiplier 31 in declaration order. These are the
            // same fields equals compares, which keeps equal objects at equal hashes.
            result = prime * result + minLoginDelay.hashCode();
            result = prime * result + maxLoginDelay.hashCode();
            result = prime * result + attemptsUntilBlocked.hashCode();
            result = prime * result + showLoginFailureMessage.hashCode();
            result = prime * result + passwordExpiration.hashCode();
            result = prime * result + passwordExpirationWarning.hashCode();
            result = prime * result + maxObsoletePasswords.hashCode();
            result = prime * result + passwordUnchangeableMinutes.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here.
        if (!(obj instanceof AnfeIpcxLoginPolicy)) {
            return false;
        }
        final AnfeIpcxLoginPolicy other = (AnfeIpcxLoginPolicy) obj;
        // Different cached hashes prove inequality; equal ones prove nothing.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares fields in declaration order and returns false at the first mismatch. For the
        // two nested fields, the compared values are themselves optionals.
        if (!minLoginDelay.equals(other.minLoginDelay)) {
            return false;
        }
        if (!maxLoginDelay.equals(other.maxLoginDelay)) {
            return false;
        }
        if (!attemptsUntilBlocked.equals(other.attemptsUntilBlocked)) {
            return false;
        }
        if (!showLoginFailureMessage.equals(other.showLoginFailureMessage)) {
            return false;
        }
        if (!passwordExpiration.equals(other.passwordExpiration)) {
            return false;
        }
        if (!passwordExpirationWarning.equals(other.passwordExpirationWarning)) {
            return false;
        }
        if (!maxObsoletePasswords.equals(other.maxObsoletePasswords)) {
            return false;
        }
        if (!passwordUnchangeableMinutes.equals(other.passwordUnchangeableMinutes)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text is built from a store, so only present fields appear in it.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart that holds the same eight fields, all starting empty. Setters return the
     * builder for chaining, and each build call makes a new policy from the current fields.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxLoginPolicy source) {
            return new Builder(source);
        }

        /**
         * Reads every key independently, with each braced block scoping its own value. A missing
         * entry, or one the conversion turns into an empty optional, leaves the field at its empty
         * default.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            {
                final PbOptional<PbIntPositive> value = PbIntPositive.fromInt(store.getValueInt(Values.MIN_LOGIN_DELAY.getAddress()));
                if (value.isPresent()) {
                    builder.setMinLoginDelay(value.get());
                }
            }
            {
                final PbOptional<PbIntPositive> value = PbIntPositive.fromInt(store.getValueInt(Values.MAX_LOGIN_DELAY.getAddress()));
                if (value.isPresent()) {
                    builder.setMaxLoginDelay(value.get());
                }
            }
            {
                // Unlike the single-level fields, presence is taken from the raw entry, so a
                // stored 0 still sets the field. fromInt on the int yields the inner optional, and
                // setAttemptsUntilBlocked wraps it as present. For example, stored 3 becomes
                // present with 3, and no entry leaves the field absent.
                final PbOptional<Integer> value = store.getValueInt(Values.ATTEMPTS_UNTIL_BLOCKED.getAddress());
                // 0 (or any value below 1) stands for "never" and restores as an empty inner value.
                if (value.isPresent()) {
                    builder.setAttemptsUntilBlocked(PbIntPositive.fromInt(value.get().intValue()));
                }
            }
            {
                final PbOptional<Boolean> value = store.getValueBool(Values.SHOW_LOGIN_FAILURE_MESSAGE.getAddress());
                if (value.isPresent()) {
                    builder.setShowLoginFailureMessage(value.get());
                }
            }
            {
                // Uses the same two-step read as attemptsUntilBlocked, so a stored 0 restores as
                // present with an empty inner value.
                final PbOptional<Integer> value = store.getValueInt(Values.PASSWORD_EXPIRATION.getAddress());
                // 0 (or any value below 1) stands for "never" and restores as an empty inner value.
                if (value.isPresent()) {
                    builder.setPasswordExpiration(PbIntPositive.fromInt(value.get().intValue()));
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.PASSWORD_EXPIRATION_WARNING.getAddress()));
                if (value.isPresent()) {
                    builder.setPasswordExpirationWarning(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_OBSOLETE_PASSWORDS.getAddress()));
                if (value.isPresent()) {
                    builder.setMaxObsoletePasswords(value.get());
                }
            }
            {
                // The store holds a plain int, and PbDuration.fromInt turns it back into a
                // duration, mirroring the intValue that store writes.
                final PbOptional<PbDuration> value = PbDuration.fromInt(store.getValueInt(Values.PASSWORD_UNCHANGEABLE_MINUTES.getAddress()));
                if (value.isPresent()) {
                    builder.setPasswordUnchangeableMinutes(value.get());
                }
            }
            return builder;
        }

        /**
         * Every field starts empty, which is why an untouched builder yields the all-empty default
         * instance.
         */
        private PbOptional<PbIntPositive> minLoginDelay = PbOptional.empty();
        private PbOptional<PbIntPositive> maxLoginDelay = PbOptional.empty();
        private PbOptional<PbOptional<PbIntPositive>> attemptsUntilBlocked = PbOptional.empty();
        private PbOptional<Boolean> showLoginFailureMessage = PbOptional.empty();
        private PbOptional<PbOptional<PbIntPositive>> passwordExpiration = PbOptional.empty();
        private PbOptional<PbIntUnsigned> passwordExpirationWarning = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxObsoletePasswords = PbOptional.empty();
        private PbOptional<PbDuration> passwordUnchangeableMinutes = PbOptional.empty();

        private Builder() {
        }

        /**
         * Copies references only, so the builder and the source start out holding the same
         * optional objects.
         */
        private Builder(AnfeIpcxLoginPolicy source) {
            PbArguments.checkNotNull(source, "source");
            this.minLoginDelay = source.minLoginDelay;
            this.maxLoginDelay = source.maxLoginDelay;
            this.attemptsUntilBlocked = source.attemptsUntilBlocked;
            this.showLoginFailureMessage = source.showLoginFailureMessage;
            this.passwordExpiration = source.passwordExpiration;
            this.passwordExpirationWarning = source.passwordExpirationWarning;
            this.maxObsoletePasswords = source.maxObsoletePasswords;
            this.passwordUnchangeableMinutes = source.passwordUnchangeableMinutes;
        }

        public PbOptional<PbIntPositive> getMinLoginDelay() {
            return minLoginDelay;
        }

        /**
         * Passing an empty optional clears the field; the plain-value overload always makes it
         * present.
         */
        public Builder setMinLoginDelay(PbOptional<PbIntPositive> minLoginDelay) {
            PbArguments.checkNotNull(minLoginDelay, "minLoginDelay");
            this.minLoginDelay = minLoginDelay;
            return this;
        }

        public Builder setMinLoginDelay(PbIntPositive minLoginDelay) {
            return setMinLoginDelay(PbOptional.of(minLoginDelay));
        }

        public PbOptional<PbIntPositive> getMaxLoginDelay() {
            return maxLoginDelay;
        }

        public Builder setMaxLoginDelay(PbOptional<PbIntPositive> maxLoginDelay) {
            PbArguments.checkNotNull(maxLoginDelay, "maxLoginDelay");
            this.maxLoginDelay = maxLoginDelay;
            return this;
        }

        public Builder setMaxLoginDelay(PbIntPositive maxLoginDelay) {
            return setMaxLoginDelay(PbOptional.of(maxLoginDelay));
        }

        public PbOptional<PbOptional<PbIntPositive>> getAttemptsUntilBlocked() {
            return attemptsUntilBlocked;
        }

        /**
         * Sets the field; an empty argument means "never" and is still a present field value.
         */
        public Builder setAttemptsUntilBlocked(PbOptional<PbIntPositive> attemptsUntilBlocked) {
            PbArguments.checkNotNull(attemptsUntilBlocked, "attemptsUntilBlocked");
            // The argument becomes the inner level, so this setter can never make the outer level
            // empty; clearAttemptsUntilBlocked does that.
            this.attemptsUntilBlocked = PbOptional.of(attemptsUntilBlocked);
            return this;
        }

        /**
         * Returns the field to "not given", so store writes no key for it, whereas setting an
         * empty argument writes 0.
         */
        public Builder clearAttemptsUntilBlocked() {
            this.attemptsUntilBlocked = PbOptional.empty();
            return this;
        }

        public PbOptional<Boolean> getShowLoginFailureMessage() {
            return showLoginFailureMessage;
        }

        public Builder setShowLoginFailureMessage(PbOptional<Boolean> showLoginFailureMessage) {
            PbArguments.checkNotNull(showLoginFailureMessage, "showLoginFailureMessage");
            this.showLoginFailureMessage = showLoginFailureMessage;
            return this;
        }

        public Builder setShowLoginFailureMessage(Boolean showLoginFailureMessage) {
            return setShowLoginFailureMessage(PbOptional.of(showLoginFailureMessage));
        }

        public PbOptional<PbOptional<PbIntPositive>> getPasswordExpiration() {
            return passwordExpiration;
        }

        /**
         * Sets the field; an empty argument means "never" and is still a present field value.
         */
        public Builder setPasswordExpiration(PbOptional<PbIntPositive> passwordExpiration) {
            PbArguments.checkNotNull(passwordExpiration, "passwordExpiration");
            // As with attemptsUntilBlocked, the outer level is always present after this call; an
            // empty argument is stored as 0.
            this.passwordExpiration = PbOptional.of(passwordExpiration);
            return this;
        }

        /**
         * Makes the field absent, so store omits the passwordExpiration key entirely.
         */
        public Builder clearPasswordExpiration() {
            this.passwordExpiration = PbOptional.empty();
            return this;
        }

        public PbOptional<PbIntUnsigned> getPasswordExpirationWarning() {
            return passwordExpirationWarning;
        }

        public Builder setPasswordExpirationWarning(PbOptional<PbIntUnsigned> passwordExpirationWarning) {
            PbArguments.checkNotNull(passwordExpirationWarning, "passwordExpirationWarning");
            this.passwordExpirationWarning = passwordExpirationWarning;
            return this;
        }

        public Builder setPasswordExpirationWarning(PbIntUnsigned passwordExpirationWarning) {
            return setPasswordExpirationWarning(PbOptional.of(passwordExpirationWarning));
        }

        public PbOptional<PbIntUnsigned> getMaxObsoletePasswords() {
            return maxObsoletePasswords;
        }

        public Builder setMaxObsoletePasswords(PbOptional<PbIntUnsigned> maxObsoletePasswords) {
            PbArguments.checkNotNull(maxObsoletePasswords, "maxObsoletePasswords");
            this.maxObsoletePasswords = maxObsoletePasswords;
            return this;
        }

        public Builder setMaxObsoletePasswords(PbIntUnsigned maxObsoletePasswords) {
            return setMaxObsoletePasswords(PbOptional.of(maxObsoletePasswords));
        }

        public PbOptional<PbDuration> getPasswordUnchangeableMinutes() {
            return passwordUnchangeableMinutes;
        }

        public Builder setPasswordUnchangeableMinutes(PbOptional<PbDuration> passwordUnchangeableMinutes) {
            PbArguments.checkNotNull(passwordUnchangeableMinutes, "passwordUnchangeableMinutes");
            this.passwordUnchangeableMinutes = passwordUnchangeableMinutes;
            return this;
        }

        public Builder setPasswordUnchangeableMinutes(PbDuration passwordUnchangeableMinutes) {
            return setPasswordUnchangeableMinutes(PbOptional.of(passwordUnchangeableMinutes));
        }

        /**
         * Each call creates a new policy from the builder's fields at that moment; later setter
         * calls do not affect policies already built.
         */
        public AnfeIpcxLoginPolicy build() {
            return new AnfeIpcxLoginPolicy(this);
        }
    }
}

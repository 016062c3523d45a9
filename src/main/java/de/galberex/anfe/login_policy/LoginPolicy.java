/*
 * Models a login policy of eight settings, each held as a PbDefaultable that is either explicit or
 * default. A mutable Builder collects the settings from setters, from a copy of a policy or from
 * restore, and build turns it into an immutable LoginPolicy holding the builder's current values.
 * store writes the explicit values and, on request, the concrete defaults under the keys of
 * Values; restore reads them back with range checks. The per-setting default constants are what
 * store substitutes for a setting left default. Builder equality, hash and text all go through
 * build.
 */
package de.galberex.anfe.login_policy;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable login policy: login delays after failed logins, blocking, login failure messages and
 * the password lifetime rules. Each value is either explicit or "default", kept apart so
 * store(false) can omit defaults.
 */
public final class LoginPolicy {
    /**
     * Built from an empty builder, so every value is in the default state.
     */
    private static final LoginPolicy DEFAULT_INSTANCE = new LoginPolicy(Builder.newInstance());

    /**
     * restore of an empty Store skips every key, so its policy also has all eight settings in the
     * default state.
     */
    public static LoginPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /** Delay in seconds after the first failed login; it doubles with each further failure. */
    private static final PbIntPositive MIN_LOGIN_DELAY_DEFAULT = PbIntPositive.valueOf(1);

    /**
     * These default getters supply the values that store(true) writes in place of a setting left
     * default.
     */
    public static PbIntPositive getMinLoginDelayDefault() {
        return MIN_LOGIN_DELAY_DEFAULT;
    }

    /** Upper bound in seconds of the doubled login delay. */
    private static final PbIntPositive MAX_LOGIN_DELAY_DEFAULT = PbIntPositive.valueOf(30);

    public static PbIntPositive getMaxLoginDelayDefault() {
        return MAX_LOGIN_DELAY_DEFAULT;
    }

    /** Empty: an account is never blocked, only the login delays apply. */
    private static final PbOptional<PbIntPositive> ATTEMPTS_UNTIL_BLOCKED_DEFAULT = PbOptional.empty();

    /**
     * This default is empty rather than a number, and store writes it as 0.
     */
    public static PbOptional<PbIntPositive> getAttemptsUntilBlockedDefault() {
        return ATTEMPTS_UNTIL_BLOCKED_DEFAULT;
    }

    private static final boolean SHOW_LOGIN_FAILURE_MESSAGE_DEFAULT = false;

    public static boolean getShowLoginFailureMessageDefault() {
        return SHOW_LOGIN_FAILURE_MESSAGE_DEFAULT;
    }

    /** Empty: passwords never expire. A present value is the lifetime in days. */
    private static final PbOptional<PbIntPositive> PASSWORD_EXPIRATION_DEFAULT = PbOptional.empty();

    public static PbOptional<PbIntPositive> getPasswordExpirationDefault() {
        return PASSWORD_EXPIRATION_DEFAULT;
    }

    /** Days before the expiration from which the user is warned. */
    private static final PbIntUnsigned PASSWORD_EXPIRATION_WARNING_DEFAULT = PbIntUnsigned.valueOf(14);

    public static PbIntUnsigned getPasswordExpirationWarningDefault() {
        return PASSWORD_EXPIRATION_WARNING_DEFAULT;
    }

    /** Number of former passwords that may not be used again; zero keeps none. */
    private static final PbIntUnsigned MAX_OBSOLETE_PASSWORDS_DEFAULT = PbIntUnsigned.valueOf(0);

    public static PbIntUnsigned getMaxObsoletePasswordsDefault() {
        return MAX_OBSOLETE_PASSWORDS_DEFAULT;
    }

    /** Minutes after a password change during which the password cannot be changed again. */
    private static final PbDuration PASSWORD_UNCHANGEABLE_MINUTES_DEFAULT = PbDuration.valueOf(0);

    public static PbDuration getPasswordUnchangeableMinutesDefault() {
        return PASSWORD_UNCHANGEABLE_MINUTES_DEFAULT;
    }

    /**
     * Shortcut for Builder.restore followed by build, so the same range checks apply.
     */
    public static LoginPolicy restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Each field is either default or an explicit value. An explicit value equal to the default
     * constant is still explicit, and store(false) writes it.
     */
    private final PbDefaultable<PbIntPositive> minLoginDelay;
    private final PbDefaultable<PbIntPositive> maxLoginDelay;
    private final PbDefaultable<PbOptional<PbIntPositive>> attemptsUntilBlocked;
    private final PbDefaultable<Boolean> showLoginFailureMessage;
    private final PbDefaultable<PbOptional<PbIntPositive>> passwordExpiration;
    private final PbDefaultable<PbIntUnsigned> passwordExpirationWarning;
    private final PbDefaultable<PbIntUnsigned> maxObsoletePasswords;
    private final PbDefaultable<PbDuration> passwordUnchangeableMinutes;

    // cache
    private int hash;

    /**
     * Takes the builder's current references. Builder setters replace these references rather than
     * changing them, so setting the builder after build leaves the built policy unchanged.
     */
    private LoginPolicy(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        minLoginDelay = builder.minLoginDelay;
        maxLoginDelay = builder.maxLoginDelay;
        attemptsUntilBlocked = builder.attemptsUntilBlocked;
        showLoginFailureMessage = builder.showLoginFailureMessage;
        passwordExpiration = builder.passwordExpiration;
        passwordExpirationWarning = builder.passwordExpirationWarning;
        maxObsoletePasswords = builder.maxObsoletePasswords;
        passwordUnchangeableMinutes = builder.passwordUnchangeableMinutes;
    }

    public PbDefaultable<PbIntPositive> getMinLoginDelay() {
        return minLoginDelay;
    }

    public PbDefaultable<PbIntPositive> getMaxLoginDelay() {
        return maxLoginDelay;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getAttemptsUntilBlocked() {
        return attemptsUntilBlocked;
    }

    public PbDefaultable<Boolean> getShowLoginFailureMessage() {
        return showLoginFailureMessage;
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getPasswordExpiration() {
        return passwordExpiration;
    }

    public PbDefaultable<PbIntUnsigned> getPasswordExpirationWarning() {
        return passwordExpirationWarning;
    }

    public PbDefaultable<PbIntUnsigned> getMaxObsoletePasswords() {
        return maxObsoletePasswords;
    }

    public PbDefaultable<PbDuration> getPasswordUnchangeableMinutes() {
        return passwordUnchangeableMinutes;
    }

    /**
     * A default value is written only when includeDefaults is set, and then as the concrete
     * default. An empty optional ("never") is written as 0.
     */
    public PbStore store(final boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Example: a policy with only maxLoginDelay set to 60 writes just maxLoginDelay=60 with
        // store(false). store(true) writes all eight keys, filling in 1 for minLoginDelay, 0 for
        // attemptsUntilBlocked and passwordExpiration, false for showLoginFailureMessage, 14 for
        // the warning, and 0 for obsolete passwords and unchangeable minutes.
        if (!minLoginDelay.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MIN_LOGIN_DELAY.getAddress(), minLoginDelay.orDefault(getMinLoginDelayDefault()).intValue());
        }
        if (!maxLoginDelay.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_LOGIN_DELAY.getAddress(), maxLoginDelay.orDefault(getMaxLoginDelayDefault()).intValue());
        }
        if (!attemptsUntilBlocked.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.ATTEMPTS_UNTIL_BLOCKED.getAddress(), intValueOf(attemptsUntilBlocked.orDefault(getAttemptsUntilBlockedDefault())));
        }
        if (!showLoginFailureMessage.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.SHOW_LOGIN_FAILURE_MESSAGE.getAddress(), showLoginFailureMessage.orDefault(getShowLoginFailureMessageDefault()));
        }
        if (!passwordExpiration.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PASSWORD_EXPIRATION.getAddress(), intValueOf(passwordExpiration.orDefault(getPasswordExpirationDefault())));
        }
        if (!passwordExpirationWarning.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.PASSWORD_EXPIRATION_WARNING.getAddress(), passwordExpirationWarning.orDefault(getPasswordExpirationWarningDefault()).intValue());
        }
        if (!maxObsoletePasswords.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.MAX_OBSOLETE_PASSWORDS.getAddress(), maxObsoletePasswords.orDefault(getMaxObsoletePasswordsDefault()).intValue());
        }
        if (!passwordUnchangeableMinutes.isDefault() || includeDefaults) {
            // The duration goes into the store as its int value, and restore rebuilds it with
            // PbDuration.valueOf after PbDuration.isOk.
            storeBuilder.setValueInt(Values.PASSWORD_UNCHANGEABLE_MINUTES.getAddress(), passwordUnchangeableMinutes.orDefault(getPasswordUnchangeableMinutesDefault()).intValue());
        }

        return storeBuilder.build();
    }

    /**
     * Example: empty gives 0 and a present 5 gives 5. store uses this for the two optional
     * settings.
     */
    private static int intValueOf(final PbOptional<PbIntPositive> value) {
        return value.isPresent() ? value.get().intValue() : 0;
    }

    /**
     * The builder starts from this policy's settings, defaults included, so only the settings
     * changed afterwards differ in the result.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        // Computed over all eight settings once and cached. A result of 0 is recomputed on each
        // call.
        if (result == 0) {
            final int prime = 31;
            result = 1;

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
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof LoginPolicy)) {
            return false;
        }

        final LoginPolicy other = (LoginPolicy) obj;

        // Two cached, different hashes end the comparison early; otherwise every setting is
        // compared in declaration order.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        return minLoginDelay.equals(other.minLoginDelay)
            && maxLoginDelay.equals(other.maxLoginDelay)
            && attemptsUntilBlocked.equals(other.attemptsUntilBlocked)
            && showLoginFailureMessage.equals(other.showLoginFailureMessage)
            && passwordExpiration.equals(other.passwordExpiration)
            && passwordExpirationWarning.equals(other.passwordExpirationWarning)
            && maxObsoletePasswords.equals(other.maxObsoletePasswords)
            && passwordUnchangeableMinutes.equals(other.passwordUnchangeableMinutes);
    }

    @Override
    public String toString() {
        // Uses store(false), so only explicit settings appear and the default instance prints an
        // empty store.
        return store(false).toString();
    }

    /**
     * Mutable and not synchronized. Each setter replaces one setting and returns this for
     * chaining, and the getters return the PbDefaultable so callers can tell default from
     * explicit.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from the source's settings; the constructor rejects a null source.
         */
        public static Builder copyOf(final LoginPolicy source) {
            return new Builder(source);
        }

        /**
         * Keys absent from the store stay default. A stored 0 for the blocking attempts or the
         * password expiration means "never".
         */
        public static Builder restore(final PbStore store) {
            // Each present key that passes its check becomes an explicit setting, even if it
            // equals the default. Restoring the output of store(true) therefore makes every
            // accepted key explicit.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();
            PbOptional<Integer> value;

            value = store.getValueInt(Values.MIN_LOGIN_DELAY.getAddress());
            // A value that PbIntPositive.isOk rejects is skipped, and the setting stays default
            // instead of failing the restore.
            if (value.isPresent() && PbIntPositive.isOk(value.get())) {
                builder.setMinLoginDelay(PbIntPositive.valueOf(value.get()));
            }
            value = store.getValueInt(Values.MAX_LOGIN_DELAY.getAddress());
            if (value.isPresent() && PbIntPositive.isOk(value.get())) {
                builder.setMaxLoginDelay(PbIntPositive.valueOf(value.get()));
            }
            value = store.getValueInt(Values.ATTEMPTS_UNTIL_BLOCKED.getAddress());
            // There is no range check here. The raw int goes to PbIntPositive.fromInt, whose
            // optional result is set as the explicit value, and store writes an empty one as 0.
            if (value.isPresent()) {
                builder.setAttemptsUntilBlocked(PbIntPositive.fromInt(value.get().intValue()));
            }
            final PbOptional<Boolean> showLoginFailureMessage = store.getValueBool(Values.SHOW_LOGIN_FAILURE_MESSAGE.getAddress());
            // An absent key leaves the setting default.
            if (showLoginFailureMessage.isPresent()) {
                builder.setShowLoginFailureMessage(showLoginFailureMessage.get());
            }
            value = store.getValueInt(Values.PASSWORD_EXPIRATION.getAddress());
            if (value.isPresent()) {
                // Same handling as attemptsUntilBlocked: the int passes unchecked to fromInt.
                builder.setPasswordExpiration(PbIntPositive.fromInt(value.get().intValue()));
            }
            value = store.getValueInt(Values.PASSWORD_EXPIRATION_WARNING.getAddress());
            // Negative counts are skipped, so only values from 0 up reach PbIntUnsigned.valueOf.
            // For example, -3 leaves the warning at its default, while 0 makes it an explicit 0.
            if (value.isPresent() && value.get() >= 0) {
                builder.setPasswordExpirationWarning(PbIntUnsigned.valueOf(value.get()));
            }
            value = store.getValueInt(Values.MAX_OBSOLETE_PASSWORDS.getAddress());
            // Same non-negative check as the warning days.
            if (value.isPresent() && value.get() >= 0) {
                builder.setMaxObsoletePasswords(PbIntUnsigned.valueOf(value.get()));
            }
            value = store.getValueInt(Values.PASSWORD_UNCHANGEABLE_MINUTES.getAddress());
            // PbDuration.isOk guards valueOf, and a rejected value leaves the setting default.
            if (value.isPresent() && PbDuration.isOk(value.get())) {
                builder.setPasswordUnchangeableMinutes(PbDuration.valueOf(value.get()));
            }

            return builder;
        }

        /**
         * A fresh builder holds all eight settings in the default state, which is what
         * DEFAULT_INSTANCE is built from.
         */
        private PbDefaultable<PbIntPositive> minLoginDelay = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> maxLoginDelay = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> attemptsUntilBlocked = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> showLoginFailureMessage = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntPositive>> passwordExpiration = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> passwordExpirationWarning = PbDefaultable.getDefault();
        private PbDefaultable<PbIntUnsigned> maxObsoletePasswords = PbDefaultable.getDefault();
        private PbDefaultable<PbDuration> passwordUnchangeableMinutes = PbDefaultable.getDefault();

        private Builder() {
        }

        /**
         * Shares the source's PbDefaultable references. The builder later replaces them on set, so
         * the source policy is not changed.
         */
        private Builder(final LoginPolicy source) {
            PbArguments.checkNotNull(source, "source");

            minLoginDelay = source.minLoginDelay;
            maxLoginDelay = source.maxLoginDelay;
            attemptsUntilBlocked = source.attemptsUntilBlocked;
            showLoginFailureMessage = source.showLoginFailureMessage;
            passwordExpiration = source.passwordExpiration;
            passwordExpirationWarning = source.passwordExpirationWarning;
            maxObsoletePasswords = source.maxObsoletePasswords;
            passwordUnchangeableMinutes = source.passwordUnchangeableMinutes;
        }

        public PbDefaultable<PbIntPositive> getMinLoginDelay() {
            return minLoginDelay;
        }

        /**
         * Rejects null and marks the setting explicit. For example,
         * setMinLoginDelay(PbIntPositive.valueOf(1)) holds the default value, yet store(false)
         * still writes minLoginDelay=1.
         */
        public Builder setMinLoginDelay(final PbIntPositive minLoginDelay) {
            PbArguments.checkNotNull(minLoginDelay, "minLoginDelay");
            this.minLoginDelay = PbDefaultable.of(minLoginDelay);
            return this;
        }

        /**
         * Returns the setting to the default state, so store(false) leaves its key out again.
         */
        public Builder setMinLoginDelayDefault() {
            this.minLoginDelay = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbIntPositive> getMaxLoginDelay() {
            return maxLoginDelay;
        }

        public Builder setMaxLoginDelay(final PbIntPositive maxLoginDelay) {
            PbArguments.checkNotNull(maxLoginDelay, "maxLoginDelay");
            this.maxLoginDelay = PbDefaultable.of(maxLoginDelay);
            return this;
        }

        public Builder setMaxLoginDelayDefault() {
            this.maxLoginDelay = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getAttemptsUntilBlocked() {
            return attemptsUntilBlocked;
        }

        /**
         * An empty optional is an explicit "never", distinct from the default state even though
         * the default is empty as well. store(false) writes it as 0.
         */
        public Builder setAttemptsUntilBlocked(final PbOptional<PbIntPositive> attemptsUntilBlocked) {
            PbArguments.checkNotNull(attemptsUntilBlocked, "attemptsUntilBlocked");
            this.attemptsUntilBlocked = PbDefaultable.of(attemptsUntilBlocked);
            return this;
        }

        public Builder setAttemptsUntilBlockedDefault() {
            this.attemptsUntilBlocked = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<Boolean> getShowLoginFailureMessage() {
            return showLoginFailureMessage;
        }

        /**
         * The argument is a primitive boolean, so no null check is needed; it is boxed into the
         * PbDefaultable.
         */
        public Builder setShowLoginFailureMessage(final boolean showLoginFailureMessage) {
            this.showLoginFailureMessage = PbDefaultable.of(showLoginFailureMessage);
            return this;
        }

        public Builder setShowLoginFailureMessageDefault() {
            this.showLoginFailureMessage = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbOptional<PbIntPositive>> getPasswordExpiration() {
            return passwordExpiration;
        }

        /**
         * As with attemptsUntilBlocked, store(false) writes an explicit empty optional as 0.
         */
        public Builder setPasswordExpiration(final PbOptional<PbIntPositive> passwordExpiration) {
            PbArguments.checkNotNull(passwordExpiration, "passwordExpiration");
            this.passwordExpiration = PbDefaultable.of(passwordExpiration);
            return this;
        }

        public Builder setPasswordExpirationDefault() {
            this.passwordExpiration = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbIntUnsigned> getPasswordExpirationWarning() {
            return passwordExpirationWarning;
        }

        /**
         * Rejects null. restore only passes values of 0 or more here.
         */
        public Builder setPasswordExpirationWarning(final PbIntUnsigned passwordExpirationWarning) {
            PbArguments.checkNotNull(passwordExpirationWarning, "passwordExpirationWarning");
            this.passwordExpirationWarning = PbDefaultable.of(passwordExpirationWarning);
            return this;
        }

        public Builder setPasswordExpirationWarningDefault() {
            this.passwordExpirationWarning = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbIntUnsigned> getMaxObsoletePasswords() {
            return maxObsoletePasswords;
        }

        public Builder setMaxObsoletePasswords(final PbIntUnsigned maxObsoletePasswords) {
            PbArguments.checkNotNull(maxObsoletePasswords, "maxObsoletePasswords");
            this.maxObsoletePasswords = PbDefaultable.of(maxObsoletePasswords);
            return this;
        }

        public Builder setMaxObsoletePasswordsDefault() {
            this.maxObsoletePasswords = PbDefaultable.getDefault();
            return this;
        }

        public PbDefaultable<PbDuration> getPasswordUnchangeableMinutes() {
            return passwordUnchangeableMinutes;
        }

        /**
         * Rejects null. restore reaches this only after PbDuration.isOk.
         */
        public Builder setPasswordUnchangeableMinutes(final PbDuration passwordUnchangeableMinutes) {
            PbArguments.checkNotNull(passwordUnchangeableMinutes, "passwordUnchangeableMinutes");
            this.passwordUnchangeableMinutes = PbDefaultable.of(passwordUnchangeableMinutes);
            return this;
        }

        public Builder setPasswordUnchangeableMinutesDefault() {
            this.passwordUnchangeableMinutes = PbDefaultable.getDefault();
            return this;
        }

        /**
         * Creates a new policy from the current settings on each call, and the builder stays
         * usable afterwards.
         */
        public LoginPolicy build() {
            return new LoginPolicy(this);
        }

        /**
         * Builds a policy first, so the output matches build().store(includeDefaults).
         */
        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Override
        public int hashCode() {
            // Builds a policy on each call and uses its hash, so the value follows the current
            // settings and changes after any setter.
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

            // Two builders are equal when the policies they would build are equal, whatever their
            // identity.
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() {
            // Prints the stored form of the built policy, without defaults.
            return build().toString();
        }
    }

    /**
     * These are the store keys of the eight settings, used by both store and Builder.restore.
     * Renaming one makes values stored under the old name restore as default.
     */
    private enum Values implements PbStoreField {

        MIN_LOGIN_DELAY("minLoginDelay"),
        MAX_LOGIN_DELAY("maxLoginDelay"),
        ATTEMPTS_UNTIL_BLOCKED("attemptsUntilBlocked"),
        SHOW_LOGIN_FAILURE_MESSAGE("showLoginFailureMessage"),
        PASSWORD_EXPIRATION("passwordExpiration"),
        PASSWORD_EXPIRATION_WARNING("passwordExpirationWarning"),
        MAX_OBSOLETE_PASSWORDS("maxObsoletePasswords"),
        PASSWORD_UNCHANGEABLE_MINUTES("passwordUnchangeableMinutes");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

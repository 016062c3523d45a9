/*
 * Holds the super user's account data as an immutable value, with a mutable Builder for building,
 * copying and restoring it. It converts to and from a PbStore under the addresses of the Values
 * and Stores enums. Builder.restore starts from the default builder and overwrites only the fields
 * found in the store. store leaves out empty optionals, a zero failure count and an empty obsolete
 * list, so those defaults come back unchanged after a round trip. changePassword derives a new
 * account by hashing the new password and rotating the current record into the obsolete list.
 * hashCode caches its result in a non-final field, and equals uses the cached values to reject
 * unequal accounts early.
 */
package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable account data of the super user: whether it is enabled, its e-mail address, the login
 * history used for the login delays, its password record and its former passwords. Without a
 * password record the super user has not been set up yet.
 */
public final class SuperUserAccount {

    public static SuperUserAccount getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Built once from the default Builder: enabled, with no password, no e-mail address and an
     * empty login history. A single instance can be shared because the class is immutable.
     */
    private static final SuperUserAccount DEFAULT_INSTANCE = new SuperUserAccount(Builder.newInstance());

    /**
     * Declares no checked exception because every field has a default. Unlike LocalV0User, a store
     * missing any field still restores.
     */
    public static SuperUserAccount restore(PbStore store) { return Builder.restore(store).build(); }

    private SuperUserAccount(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        enabled = builder.enabled;
        emailAddress = builder.emailAddress;
        blockedUntil = builder.blockedUntil;
        lastLogin = builder.lastLogin;
        lastFailedLogin = builder.lastFailedLogin;
        failedLogins = builder.failedLogins;
        password = builder.password;
        obsoletePasswords = builder.obsoletePasswords;
    }

    public boolean isEnabled() { return enabled; }

    public PbOptional<PbEmailAddress> getEmailAddress() { return emailAddress; }

    public PbOptional<DateTime> getBlockedUntil() { return blockedUntil; }

    public PbOptional<DateTime> getLastLogin() { return lastLogin; }

    public PbOptional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

    public PbIntUnsigned getFailedLogins() { return failedLogins; }

    public PbOptional<PasswordRecord> getPassword() { return password; }

    public ObsoletePasswordList getObsoletePasswords() { return obsoletePasswords; }

    /**
     * Returns a copy of this account with the new password, hashed with a random salt. The current
     * password moves to the front of the former passwords, which keep at most maxObsoletePasswords
     * entries; with zero no former password is kept.
     */
    @GwtIncompatible // JNI
    public SuperUserAccount changePassword(String newPassword, PbOptional<PasswordChange> change, PbIntUnsigned maxObsoletePasswords)
    {
        PbArguments.checkNotNull(newPassword, "newPassword");
        PbArguments.checkNotNull(change, "change");
        PbArguments.checkNotNull(maxObsoletePasswords, "maxObsoletePasswords");
        // Starts from an empty list, so with a limit of zero the earlier former passwords are
        // dropped as well, not only the current one.
        ObsoletePasswordList newObsoletePasswords = ObsoletePasswordList.getEmptyInstance();
        if (maxObsoletePasswords.intValue() > 0) {
            final ObsoletePasswordList.Builder obsoletePasswordsBuilder = obsoletePasswords.newBuilder();
            // Without a current password nothing new is added, and the existing former list is
            // kept as it is.
            if (password.isPresent()) {
                // Removes entries from the end until one slot is free, so after the add the list
                // holds at most the limit. Example: with a limit of 3 and 4 stored entries, the
                // loop removes two entries (4 to 3 to 2). The current password is then added at
                // index 0, giving 3 entries with the newest first.
                while (obsoletePasswordsBuilder.size() >= maxObsoletePasswords.intValue())
                    obsoletePasswordsBuilder.remove(obsoletePasswordsBuilder.size() - 1);
                obsoletePasswordsBuilder.add(0, ObsoletePassword.ofPassword(password.get()));
            }
            newObsoletePasswords = obsoletePasswordsBuilder.build();
        }
        // The new record always uses PasswordAlgorithm.SHA_512_ROUNDS_10000, whatever algorithm
        // the old record used. The change argument is passed on to the record unchanged.
        final PasswordRecord newPasswordRecord = PasswordRecord.createWithRandomSalt(newPassword, PasswordAlgorithm.SHA_512_ROUNDS_10000, change);
        // Only the password and the former passwords are replaced. The enabled flag, e-mail
        // address and login history carry over from this account.
        return newBuilder()
                .setPassword(newPasswordRecord)
                .setObsoletePasswords(newObsoletePasswords)
                .build();
    }

    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Enabled is always written, even at its default of true, unlike every other field here.
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        if (emailAddress.isPresent())
            storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());
        if (blockedUntil.isPresent())
            storeBuilder.setValue(Values.BLOCKED_UNTIL.getAddress(), blockedUntil.get());
        if (lastLogin.isPresent())
            storeBuilder.setValue(Values.LAST_LOGIN.getAddress(), lastLogin.get());
        if (lastFailedLogin.isPresent())
            storeBuilder.setValue(Values.LAST_FAILED_LOGIN.getAddress(), lastFailedLogin.get());
        // A zero count is left out. Restore then keeps the builder's default of zero, so the value
        // survives the round trip.
        if (failedLogins.intValue() != 0)
            storeBuilder.setValueInt(Values.FAILED_LOGINS.getAddress(), failedLogins.intValue());
        if (password.isPresent())
            storeBuilder.setStore(Stores.PASSWORD.getAddress(), password.get().store());
        // An empty list is left out, and restore falls back to the builder's empty instance.
        if (!obsoletePasswords.isEmpty())
            storeBuilder.setStore(Stores.OBSOLETE_PASSWORDS.getAddress(), obsoletePasswords.store());
        return storeBuilder.build();
    }

    public Builder newBuilder() { return Builder.copyOf(this); }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(SuperUserAccount source) { return new Builder(source); }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            // Starting from the default builder means any field absent from the store keeps its
            // default, for example enabled stays true.
            final Builder builder = Builder.newInstance();
            {
                final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
                if (enabled.isPresent())
                    builder.setEnabled(enabled.get());
            }
            {
                // The optional stored string goes straight to the parser. When the parse yields no
                // value, the default empty address remains.
                final PbOptional<PbEmailAddress> emailAddress = PbEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));
                if (emailAddress.isPresent())
                    builder.setEmailAddress(emailAddress);
            }
            {
                final PbOptional<DateTime> blockedUntil = DateTime.fromString(store.getValue(Values.BLOCKED_UNTIL.getAddress()));
                if (blockedUntil.isPresent())
                    builder.setBlockedUntil(blockedUntil);
            }
            {
                final PbOptional<DateTime> lastLogin = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress()));
                if (lastLogin.isPresent())
                    builder.setLastLogin(lastLogin);
            }
            {
                final PbOptional<DateTime> lastFailedLogin = DateTime.fromString(store.getValue(Values.LAST_FAILED_LOGIN.getAddress()));
                if (lastFailedLogin.isPresent())
                    builder.setLastFailedLogin(lastFailedLogin);
            }
            {
                // The optional int from the store is converted by PbIntUnsigned.fromInt. If that
                // yields no value, the count stays at its default of zero.
                final PbOptional<PbIntUnsigned> failedLogins = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress()));
                if (failedLogins.isPresent())
                    builder.setFailedLogins(failedLogins.get());
            }
            {
                final PbOptional<PbStore> passwordStore = store.getStore(Stores.PASSWORD.getAddress());
                // The password record is a nested store and is restored by PasswordRecord itself.
                if (passwordStore.isPresent())
                    builder.setPassword(PasswordRecord.restore(passwordStore.get()));
            }
            {
                final PbOptional<PbStore> obsoletePasswordsStore = store.getStore(Stores.OBSOLETE_PASSWORDS.getAddress());
                if (obsoletePasswordsStore.isPresent())
                    builder.setObsoletePasswords(ObsoletePasswordList.restore(obsoletePasswordsStore.get()));
            }
            return builder;
        }

        private boolean enabled;
        private PbOptional<PbEmailAddress> emailAddress;
        private PbOptional<DateTime> blockedUntil;
        private PbOptional<DateTime> lastLogin;
        private PbOptional<DateTime> lastFailedLogin;
        private PbIntUnsigned failedLogins;
        private PbOptional<PasswordRecord> password;
        private ObsoletePasswordList obsoletePasswords;

        /**
         * The super user starts enabled and without a password, which marks it as not set up.
         */
        private Builder()
        {
            enabled = true;
            emailAddress = PbOptional.empty();
            blockedUntil = PbOptional.empty();
            lastLogin = PbOptional.empty();
            lastFailedLogin = PbOptional.empty();
            // Zero is also the value that store leaves out, so a fresh account writes no failure
            // count.
            failedLogins = PbIntUnsigned.valueOf(0);
            password = PbOptional.empty();
            obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
        }

        private Builder(SuperUserAccount source)
        {
            // Copies every field, so a builder from newBuilder builds an account equal to its
            // source until a setter is called.
            PbArguments.checkNotNull(source, "source");
            enabled = source.enabled;
            emailAddress = source.emailAddress;
            blockedUntil = source.blockedUntil;
            lastLogin = source.lastLogin;
            lastFailedLogin = source.lastFailedLogin;
            failedLogins = source.failedLogins;
            password = source.password;
            obsoletePasswords = source.obsoletePasswords;
        }

        public boolean isEnabled() { return enabled; }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public PbOptional<PbEmailAddress> getEmailAddress() { return emailAddress; }

        public Builder setEmailAddress(PbOptional<PbEmailAddress> emailAddress)
        {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setEmailAddress(PbEmailAddress emailAddress)
        {
            return setEmailAddress(PbOptional.of(emailAddress));
        }

        public PbOptional<DateTime> getBlockedUntil() { return blockedUntil; }

        public Builder setBlockedUntil(PbOptional<DateTime> blockedUntil)
        {
            PbArguments.checkNotNull(blockedUntil, "blockedUntil");
            this.blockedUntil = blockedUntil;
            return this;
        }

        public Builder setBlockedUntil(DateTime blockedUntil)
        {
            return setBlockedUntil(PbOptional.of(blockedUntil));
        }

        public PbOptional<DateTime> getLastLogin() { return lastLogin; }

        public Builder setLastLogin(PbOptional<DateTime> lastLogin)
        {
            PbArguments.checkNotNull(lastLogin, "lastLogin");
            this.lastLogin = lastLogin;
            return this;
        }

        public Builder setLastLogin(DateTime lastLogin)
        {
            return setLastLogin(PbOptional.of(lastLogin));
        }

        public PbOptional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

        public Builder setLastFailedLogin(PbOptional<DateTime> lastFailedLogin)
        {
            PbArguments.checkNotNull(lastFailedLogin, "lastFailedLogin");
            this.lastFailedLogin = lastFailedLogin;
            return this;
        }

        public Builder setLastFailedLogin(DateTime lastFailedLogin)
        {
            return setLastFailedLogin(PbOptional.of(lastFailedLogin));
        }

        public PbIntUnsigned getFailedLogins() { return failedLogins; }

        public Builder setFailedLogins(PbIntUnsigned failedLogins)
        {
            PbArguments.checkNotNull(failedLogins, "failedLogins");
            this.failedLogins = failedLogins;
            return this;
        }

        /**
         * Converts a plain int through PbIntUnsigned.valueOf, so that type's range rules apply
         * before the value is stored.
         */
        public Builder setFailedLogins(int failedLogins)
        {
            return setFailedLogins(PbIntUnsigned.valueOf(failedLogins));
        }

        public PbOptional<PasswordRecord> getPassword() { return password; }

        public Builder setPassword(PbOptional<PasswordRecord> password)
        {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(PasswordRecord password)
        {
            return setPassword(PbOptional.of(password));
        }

        public ObsoletePasswordList getObsoletePasswords() { return obsoletePasswords; }

        public Builder setObsoletePasswords(ObsoletePasswordList obsoletePasswords)
        {
            PbArguments.checkNotNull(obsoletePasswords, "obsoletePasswords");
            this.obsoletePasswords = obsoletePasswords;
            return this;
        }

        /**
         * Each call makes a new immutable snapshot, and later builder changes do not alter
         * accounts already built.
         */
        public SuperUserAccount build() { return new SuperUserAccount(this); }

        public PbStore store() { return build().store(); }

        // ---------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() { return build().hashCode(); }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            // Builders compare by the accounts they would build, so two separately filled builders
            // with the same values are equal.
            return build().equals(other.build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private final boolean enabled;
    private final PbOptional<PbEmailAddress> emailAddress;
    private final PbOptional<DateTime> blockedUntil;
    private final PbOptional<DateTime> lastLogin;
    private final PbOptional<DateTime> lastFailedLogin;
    private final PbIntUnsigned failedLogins;
    private final PbOptional<PasswordRecord> password;
    private final ObsoletePasswordList obsoletePasswords;
    /**
     * Caches hashCode, with zero meaning not yet computed. Every thread computes the hash from the
     * same final fields, so a race between threads at most repeats the computation.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        int result = hash;
        // A computed hash that happens to be zero is never cached, so that account recomputes its
        // hash on every call.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + emailAddress.hashCode();
            result = prime * result + blockedUntil.hashCode();
            result = prime * result + lastLogin.hashCode();
            result = prime * result + lastFailedLogin.hashCode();
            result = prime * result + failedLogins.hashCode();
            result = prime * result + password.hashCode();
            result = prime * result + obsoletePasswords.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SuperUserAccount))
            return false;
        final SuperUserAccount other = (SuperUserAccount) obj;
        // Uses the cached hashes only when both are already computed. Different hashes prove the
        // accounts differ, while equal hashes still need the field checks below.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        return enabled == other.enabled
                && emailAddress.equals(other.emailAddress)
                && blockedUntil.equals(other.blockedUntil)
                && lastLogin.equals(other.lastLogin)
                && lastFailedLogin.equals(other.lastFailedLogin)
                && failedLogins.equals(other.failedLogins)
                && password.equals(other.password)
                && obsoletePasswords.equals(other.obsoletePasswords);
    }

    @Override
    public String toString() { return store().toString(); }

    // =================================================================================================================

    private enum Values implements PbStoreField {
        /**
         * Each string is the store address of its field. Renaming one makes restore ignore values
         * saved under the old address and keep the default instead.
         */
        ENABLED("enabled"),
        EMAIL_ADDRESS("emailAddress"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins");

        private final PbStoreAddress address;

        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    private enum Stores implements PbStoreField {
        /**
         * Kept apart from Values because these fields are nested stores, written with setStore and
         * read with getStore rather than as plain values.
         */
        PASSWORD("password"),
        OBSOLETE_PASSWORDS("obsoletePasswords");

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }
}

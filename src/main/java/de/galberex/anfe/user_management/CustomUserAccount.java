/*
 * Holds one user account as an immutable value: an enabled flag, a display name, an optional
 * e-mail address and block/login timestamps, a failed-login count, and linked identities (an
 * optional AAD user, a list of LDAP users, and optional legacy V0 and current V1 local users).
 * Accounts are only made through the nested Builder, which starts from defaults or copies an
 * existing account, so every change, changePassword included, edits a copied builder and yields a
 * new account. store and Builder.restore convert to and from a PbStore keyed by the addresses in
 * the Values and Stores enums, so the two methods and both enums must stay in step.
 */
package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.user_management.aad.AadUser;
import de.galberex.anfe.user_management.jni.PasswordUtils;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CustomUserAccount {

    /**
     * Shared account with every field at its Builder default: disabled, empty display name, zero
     * failed logins, an empty LDAP list and every optional empty.
     */
    public static CustomUserAccount getDefaultInstance() { return DEFAULT_INSTANCE; }

    private static final CustomUserAccount DEFAULT_INSTANCE = new CustomUserAccount(Builder.newInstance());

    /**
     * Absent entries keep their Builder defaults, and AAD, V0 or V1 sub-stores that fail to
     * restore are dropped, so a partial store still yields an account.
     */
    public static CustomUserAccount restore(PbStore store) { return Builder.restore(store).build(); }

    /**
     * Takes the builder's current values; the builder can be changed or reused afterwards, and
     * each build call produces a separate account.
     */
    private CustomUserAccount(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        enabled = builder.enabled;
        displayName = builder.displayName;
        emailAddress = builder.emailAddress;
        blockedUntil = builder.blockedUntil;
        lastLogin = builder.lastLogin;
        lastFailedLogin = builder.lastFailedLogin;
        failedLogins = builder.failedLogins;
        aadUser = builder.aadUser;
        ldapUsers = builder.ldapUsers;
        localV0 = builder.localV0;
        local = builder.local;
    }

    public boolean isEnabled() { return enabled; }

    public String getDisplayName() { return displayName; }

    public PbOptional<PbEmailAddress> getEmailAddress() { return emailAddress; }

    public PbOptional<DateTime> getBlockedUntil() { return blockedUntil; }

    public PbOptional<DateTime> getLastLogin() { return lastLogin; }

    public PbOptional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

    public PbIntUnsigned getFailedLogins() { return failedLogins; }

    public PbOptional<AadUser> getAadUser() { return aadUser; }

    public LdapUserList getLdapUsers() { return ldapUsers; }

    public PbOptional<LocalV0User> getLocalV0() { return localV0; }

    public PbOptional<LocalUser> getLocal() { return local; }

    /**
     * The V1 local user's name wins when both local forms exist; the result is empty when the
     * account has neither a V1 nor a V0 local user.
     */
    public PbOptional<String> getLocalUserName()
    {
        if (local.isPresent())
            return PbOptional.of(local.get().getName().toString());
        if (localV0.isPresent())
            return PbOptional.of(localV0.get().getName());
        return PbOptional.empty();
    }

    /**
     * Returns a new account whose local password is newPassword, or empty when neither a V1 nor a
     * V0 local user exists; this account is never modified. The GwtIncompatible marker keeps the
     * method out of GWT-compiled client code.
     */
    @GwtIncompatible // JNI
    public PbOptional<CustomUserAccount> changePassword(String newPassword, PbOptional<PasswordChange> change, PbIntUnsigned maxObsoletePasswords)
    {
        PbArguments.checkNotNull(maxObsoletePasswords, "maxObsoletePasswords");
        final Builder builder = newBuilder();
        if (builder.getLocal().isPresent()) {
            // V1 user
            if (builder.getLocalV0().isPresent())
                // remove redundant V0 user
                builder.setLocalV0(PbOptional.empty());
            LocalUser local = builder.getLocal().get();
            // Starts from an empty history, so a limit of zero discards every obsolete password
            // the user had instead of keeping the old list.
            ObsoletePasswordList obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
            if (maxObsoletePasswords.intValue() > 0) {
                // Captures the password being replaced before the new record overwrites it below.
                final ObsoletePassword obsoletePassword = ObsoletePassword.ofPassword(local.getPassword());
                final ObsoletePasswordList.Builder obsoletePasswordsBuilder = local.getObsoletePasswords().newBuilder();
                // New entries go in at index 0, so trimming from the tail drops the oldest until
                // there is room for one more: with a limit of 3 and history [a, b, c], c is
                // removed and the current password is prepended, giving [current, a, b].
                while (obsoletePasswordsBuilder.size() >= maxObsoletePasswords.intValue())
                    obsoletePasswordsBuilder.remove(obsoletePasswordsBuilder.size() - 1);
                obsoletePasswordsBuilder.add(0, obsoletePassword);
                obsoletePasswords = obsoletePasswordsBuilder.build();
            }
            // Every change gets a fresh random salt and SHA_512_ROUNDS_10000, whichever algorithm
            // the old record used; the optional change info is passed on to the record.
            final PasswordRecord newPasswordRecord = PasswordRecord.createWithRandomSalt(newPassword, PasswordAlgorithm.SHA_512_ROUNDS_10000, change);
            // LocalUser is rebuilt rather than changed, and the result is put back into the copied
            // builder.
            local = local.newBuilder()
                    .setPassword(newPasswordRecord)
                    .setObsoletePasswords(obsoletePasswords)
                    .build();
            builder.setLocal(local);
        }
        else if (builder.getLocalV0().isPresent()) {
            // V0 user
            LocalV0User localV0 = builder.getLocalV0().get();
            // The V0 name decides the path: only a name LocalUserName accepts can become a V1
            // user; any other name leaves the account in V0 form.
            if (LocalUserName.isOk(localV0.getName())) {
                // upgrade complete V0 user to V1 user
                ObsoletePasswordList obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
                // The old V0 digest becomes the only obsolete entry, recorded with the
                // MD_5_ACCOUNT_DATABASE_REALM algorithm, the user name as salt and the current
                // time as its lapse time; with a limit of zero the new V1 user starts with no
                // history.
                if (maxObsoletePasswords.intValue() > 0) {
                    final ObsoletePassword obsoletePassword = ObsoletePassword.Builder.newInstance()
                            .setAlgorithm(PasswordAlgorithm.MD_5_ACCOUNT_DATABASE_REALM)
                            .setSalt(localV0.getName())
                            .setDigestBase64(localV0.getPasswordDigestBase64())
                            .setLapsed(DateTime.newInstanceNow())
                            .build();
                    final ObsoletePasswordList.Builder obsoletePasswordsBuilder = ObsoletePasswordList.Builder.newInstance(1);
                    obsoletePasswordsBuilder.add(0, obsoletePassword);
                    obsoletePasswords = obsoletePasswordsBuilder.build();
                }
                final PasswordRecord newPasswordRecord = PasswordRecord.createWithRandomSalt(newPassword, PasswordAlgorithm.SHA_512_ROUNDS_10000, change);
                final LocalUser local = LocalUser.Builder.newInstance(LocalUserName.newInstance(localV0.getName()))
                        .setPassword(newPasswordRecord)
                        .setObsoletePasswords(obsoletePasswords)
                        .build();
                // Setting local and clearing localV0 in one step keeps an upgraded account from
                // holding both local forms.
                builder.setLocal(local).setLocalV0(PbOptional.empty());
            }
            else {
                // update V0 user
                localV0 = localV0.newBuilder()
                        .setPasswordDigestBase64(PasswordUtils.createHashAsBase64Str(newPassword, localV0.getName(), PasswordAlgorithm.MD_5_ACCOUNT_DATABASE_REALM))
                        .build();
                builder.setLocalV0(localV0);
            }
        }
        else
            // no local user
            return PbOptional.empty();
        return PbOptional.of(builder.build());
    }

    /**
     * enabled and displayName are always written, even at their defaults; every other entry is
     * written only when it differs from the Builder default, so restore fills each omitted entry
     * with that same default.
     */
    public PbStore store()
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled);
        storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        if (emailAddress.isPresent())
            storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());
        if (blockedUntil.isPresent())
            storeBuilder.setValue(Values.BLOCKED_UNTIL.getAddress(), blockedUntil.get());
        if (lastLogin.isPresent())
            storeBuilder.setValue(Values.LAST_LOGIN.getAddress(), lastLogin.get());
        if (lastFailedLogin.isPresent())
            storeBuilder.setValue(Values.LAST_FAILED_LOGIN.getAddress(), lastFailedLogin.get());
        // A zero count is left out because restore's default is also zero.
        if (failedLogins.intValue() != 0)
            storeBuilder.setValueInt(Values.FAILED_LOGINS.getAddress(), failedLogins.intValue());
        if (aadUser.isPresent())
            storeBuilder.setStore(Stores.AAD_USER.getAddress(), aadUser.get().store());
        // An empty LDAP list is omitted; restore then keeps LdapUserList.getEmptyInstance().
        if (!ldapUsers.isEmpty())
            storeBuilder.setStore(Stores.LDAP_USERS.getAddress(), ldapUsers.store());
        if (localV0.isPresent())
            storeBuilder.setStore(Stores.LOCAL_V0.getAddress(), localV0.get().store());
        if (local.isPresent())
            storeBuilder.setStore(Stores.LOCAL.getAddress(), local.get().store());
        return storeBuilder.build();
    }

    /**
     * Starting point for every modification: the copy holds the current field values, and build on
     * it gives a new account while this one stays as it is.
     */
    public Builder newBuilder() { return Builder.copyOf(this); }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(CustomUserAccount source) { return new Builder(source); }

        /**
         * Each entry is read in its own block and independently of the others; an entry that is
         * missing or does not yield a present value leaves that field at the default from the
         * no-argument constructor.
         */
        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            {
                final PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
                if (enabled.isPresent())
                    builder.setEnabled(enabled.get());
            }
            {
                final PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (displayName.isPresent())
                    builder.setDisplayName(displayName.get());
            }
            {
                // fromString takes the optional raw string, so a missing entry and one that gives
                // no present address end the same way, with the default empty optional.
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
                // The count is read as an optional int and converted with PbIntUnsigned.fromInt;
                // only a present result replaces the zero default.
                final PbOptional<PbIntUnsigned> failedLogins = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress()));
                if (failedLogins.isPresent())
                    builder.setFailedLogins(failedLogins.get());
            }
            {
                final PbOptional<PbStore> aadUserStore = store.getStore(Stores.AAD_USER.getAddress());
                if (aadUserStore.isPresent()) {
                    // A sub-store that AadUser.restore rejects is dropped, leaving the account
                    // without an AAD user instead of failing the whole restore.
                    try {
                        builder.setAadUser(AadUser.restore(aadUserStore.get()));
                    }
                    catch (PbRestorationException ignore) {
                        // ignore
                    }
                }
            }
            {
                final PbOptional<PbStore> ldapUsersStore = store.getStore(Stores.LDAP_USERS.getAddress());
                // LdapUserList.restore is called outside any try block, so anything it throws
                // leaves this method.
                if (ldapUsersStore.isPresent())
                    builder.setLdapUsers(LdapUserList.restore(ldapUsersStore.get()));
            }
            {
                final PbOptional<PbStore> localV0Store = store.getStore(Stores.LOCAL_V0.getAddress());
                if (localV0Store.isPresent()) {
                    // A rejected V0 sub-store is dropped the same way; V0 and V1 are restored
                    // independently, so an account can come back with either, both or neither.
                    try {
                        builder.setLocalV0(LocalV0User.restore(localV0Store.get()));
                    }
                    catch (PbRestorationException ignore) {
                        // ignore
                    }
                }
            }
            {
                final PbOptional<PbStore> localStore = store.getStore(Stores.LOCAL.getAddress());
                if (localStore.isPresent()) {
                    // A rejected V1 sub-store is dropped; if a V0 sub-store restored,
                    // changePassword will then take its V0 path.
                    try {
                        builder.setLocal(LocalUser.restore(localStore.get()));
                    }
                    catch (PbRestorationException ignore) {
                        // ignore
                    }
                }
            }
            return builder;
        }

        private boolean enabled;
        private String displayName;
        private PbOptional<PbEmailAddress> emailAddress;
        private PbOptional<DateTime> blockedUntil;
        private PbOptional<DateTime> lastLogin;
        private PbOptional<DateTime> lastFailedLogin;
        private PbIntUnsigned failedLogins;
        private PbOptional<AadUser> aadUser;
        private LdapUserList ldapUsers;
        private PbOptional<LocalV0User> localV0;
        private PbOptional<LocalUser> local;

        /**
         * These values define getDefaultInstance and fill every entry restore does not find; since
         * store omits default-valued entries, changing a default here also changes how stores that
         * lack that entry read back.
         */
        private Builder()
        {
            enabled = false;
            displayName = "";
            emailAddress = PbOptional.empty();
            blockedUntil = PbOptional.empty();
            lastLogin = PbOptional.empty();
            lastFailedLogin = PbOptional.empty();
            failedLogins = PbIntUnsigned.valueOf(0);
            aadUser = PbOptional.empty();
            ldapUsers = LdapUserList.getEmptyInstance();
            localV0 = PbOptional.empty();
            local = PbOptional.empty();
        }

        /**
         * Takes over the source's field values; setters replace fields rather than changing the
         * objects they hold, so editing this builder leaves the source account as it was.
         */
        private Builder(CustomUserAccount source)
        {
            PbArguments.checkNotNull(source, "source");
            enabled = source.enabled;
            displayName = source.displayName;
            emailAddress = source.emailAddress;
            blockedUntil = source.blockedUntil;
            lastLogin = source.lastLogin;
            lastFailedLogin = source.lastFailedLogin;
            failedLogins = source.failedLogins;
            aadUser = source.aadUser;
            ldapUsers = source.ldapUsers;
            localV0 = source.localV0;
            local = source.local;
        }

        public boolean isEnabled() { return enabled; }

        public Builder setEnabled(boolean enabled)
        {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public String getDisplayName() { return displayName; }

        public Builder setDisplayName(String displayName)
        {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public PbOptional<PbEmailAddress> getEmailAddress() { return emailAddress; }

        public Builder setEmailAddress(PbOptional<PbEmailAddress> emailAddress)
        {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of; to clear the field, pass PbOptional.empty() to the
         * other overload. The other plain-value setters below follow the same pattern.
         */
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
         * Convenience for a plain int, converted with PbIntUnsigned.valueOf and then checked by
         * the other overload.
         */
        public Builder setFailedLogins(int failedLogins)
        {
            return setFailedLogins(PbIntUnsigned.valueOf(failedLogins));
        }

        public PbOptional<AadUser> getAadUser() { return aadUser; }

        public Builder setAadUser(PbOptional<AadUser> aadUser)
        {
            PbArguments.checkNotNull(aadUser, "aadUser");
            this.aadUser = aadUser;
            return this;
        }

        public Builder setAadUser(AadUser aadUser)
        {
            return setAadUser(PbOptional.of(aadUser));
        }

        public LdapUserList getLdapUsers() { return ldapUsers; }

        public Builder setLdapUsers(LdapUserList ldapUsers)
        {
            PbArguments.checkNotNull(ldapUsers, "ldapUsers");
            this.ldapUsers = ldapUsers;
            return this;
        }

        public PbOptional<LocalV0User> getLocalV0() { return localV0; }

        /**
         * Accepts empty to remove the legacy user; changePassword uses this to drop V0 once a V1
         * user exists.
         */
        public Builder setLocalV0(PbOptional<LocalV0User> localV0)
        {
            PbArguments.checkNotNull(localV0, "localV0");
            this.localV0 = localV0;
            return this;
        }

        public Builder setLocalV0(LocalV0User localV0)
        {
            return setLocalV0(PbOptional.of(localV0));
        }

        public PbOptional<LocalUser> getLocal() { return local; }

        public Builder setLocal(PbOptional<LocalUser> local)
        {
            PbArguments.checkNotNull(local, "local");
            this.local = local;
            return this;
        }

        public Builder setLocal(LocalUser local)
        {
            return setLocal(PbOptional.of(local));
        }

        /**
         * Each call creates a new account, so hashCode, equals and toString below build afresh
         * every time they run.
         */
        public CustomUserAccount build() { return new CustomUserAccount(this); }

        /**
         * Builds a throwaway account only to store it.
         */
        public PbStore store() { return build().store(); }

        // ---------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() { return build().hashCode(); }

        /**
         * Builders compare by the accounts they would build, matching hashCode, which also hashes
         * a fresh build; a Builder is never equal to a CustomUserAccount.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            final Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private final boolean enabled;
    private final String displayName;
    private final PbOptional<PbEmailAddress> emailAddress;
    private final PbOptional<DateTime> blockedUntil;
    private final PbOptional<DateTime> lastLogin;
    private final PbOptional<DateTime> lastFailedLogin;
    private final PbIntUnsigned failedLogins;
    private final PbOptional<AadUser> aadUser;
    private final LdapUserList ldapUsers;
    private final PbOptional<LocalV0User> localV0;
    private final PbOptional<LocalUser> local;
    /**
     * Lazily filled hash cache where 0 means not yet computed, so an account whose hash really is
     * 0 recomputes it on every call; threads racing here at worst compute it more than once.
     */
    private int hash;

    @Override
    public int hashCode()
    {
        // Combines all eleven fields in declaration order with the multiplier 31, starting from 1,
        // then caches the result in hash.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(enabled);
            result = prime * result + displayName.hashCode();
            result = prime * result + emailAddress.hashCode();
            result = prime * result + blockedUntil.hashCode();
            result = prime * result + lastLogin.hashCode();
            result = prime * result + lastFailedLogin.hashCode();
            result = prime * result + failedLogins.hashCode();
            result = prime * result + aadUser.hashCode();
            result = prime * result + ldapUsers.hashCode();
            result = prime * result + localV0.hashCode();
            result = prime * result + local.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Compares the same eleven fields that hashCode combines, in the same order.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof CustomUserAccount))
            return false;
        final CustomUserAccount other = (CustomUserAccount) obj;
        // hash check is safe if it exists and may speed up comparison
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (enabled != other.enabled)
            return false;
        if (!displayName.equals(other.displayName))
            return false;
        if (!emailAddress.equals(other.emailAddress))
            return false;
        if (!blockedUntil.equals(other.blockedUntil))
            return false;
        if (!lastLogin.equals(other.lastLogin))
            return false;
        if (!lastFailedLogin.equals(other.lastFailedLogin))
            return false;
        if (!failedLogins.equals(other.failedLogins))
            return false;
        if (!aadUser.equals(other.aadUser))
            return false;
        if (!ldapUsers.equals(other.ldapUsers))
            return false;
        if (!localV0.equals(other.localV0))
            return false;
        if (!local.equals(other.local))
            return false;
        return true;
    }

    /**
     * Text form of store(), so default-valued entries such as a zero failed-login count or an
     * empty LDAP list do not appear.
     */
    @Override
    public String toString() { return store().toString(); }

    // =================================================================================================================

    private enum Values implements PbStoreField
    {
        /**
         * These strings are the stored entry names for scalar values; renaming one makes stores
         * written earlier lose that entry on restore.
         */
        ENABLED("enabled"),
        DISPLAY_NAME("displayName"),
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

    private enum Stores implements PbStoreField
    {
        /**
         * Keys for the nested PbStores of the linked identities, kept apart from the scalar keys
         * in Values; renaming them has the same effect on earlier stores.
         */
        AAD_USER("aadUser"),
        LDAP_USERS("ldapUsers"),
        LOCAL_V0("localV0"),
        LOCAL("local");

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

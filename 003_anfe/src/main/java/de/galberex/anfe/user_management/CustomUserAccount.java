package de.galberex.anfe.user_management;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.anfe.user_management.aad.AadUser;
import de.galberex.anfe.user_management.jni.PasswordUtils;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
import de.galberex.base.Count;
import de.galberex.base.DateTime;
import de.galberex.base.EmailAddress;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class CustomUserAccount {

    public static CustomUserAccount getDefaultInstance() { return DEFAULT_INSTANCE; }

    private static final CustomUserAccount DEFAULT_INSTANCE = new CustomUserAccount(Builder.newInstance());

    public static CustomUserAccount restore(Store store) { return Builder.restore(store).build(); }

    private CustomUserAccount(Builder builder)
    {
        Arguments.checkNotNull(builder, "builder");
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

    public Optional<EmailAddress> getEmailAddress() { return emailAddress; }

    public Optional<DateTime> getBlockedUntil() { return blockedUntil; }

    public Optional<DateTime> getLastLogin() { return lastLogin; }

    public Optional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

    public Count getFailedLogins() { return failedLogins; }

    public Optional<AadUser> getAadUser() { return aadUser; }

    public LdapUserList getLdapUsers() { return ldapUsers; }

    public Optional<LocalV0User> getLocalV0() { return localV0; }

    public Optional<LocalUser> getLocal() { return local; }

    public Optional<String> getLocalUserName()
    {
        if (local.isPresent())
            return Optional.of(local.get().getName().toString());
        if (localV0.isPresent())
            return Optional.of(localV0.get().getName());
        return Optional.empty();
    }

    @GwtIncompatible // JNI
    public Optional<CustomUserAccount> changePassword(String newPassword, Optional<PasswordChange> change, Count maxObsoletePasswords)
    {
        Arguments.checkNotNull(maxObsoletePasswords, "maxObsoletePasswords");
        final Builder builder = newBuilder();
        if (builder.getLocal().isPresent()) {
            // V1 user
            if (builder.getLocalV0().isPresent())
                // remove redundant V0 user
                builder.setLocalV0(Optional.empty());
            LocalUser local = builder.getLocal().get();
            ObsoletePasswordList obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
            if (maxObsoletePasswords.intValue() > 0) {
                final ObsoletePassword obsoletePassword = ObsoletePassword.ofPassword(local.getPassword());
                final ObsoletePasswordList.Builder obsoletePasswordsBuilder = local.getObsoletePasswords().newBuilder();
                while (obsoletePasswordsBuilder.size() >= maxObsoletePasswords.intValue())
                    obsoletePasswordsBuilder.remove(obsoletePasswordsBuilder.size() - 1);
                obsoletePasswordsBuilder.add(0, obsoletePassword);
                obsoletePasswords = obsoletePasswordsBuilder.build();
            }
            final PasswordRecord newPasswordRecord = PasswordRecord.createWithRandomSalt(newPassword, PasswordAlgorithm.SHA_512_ROUNDS_10000, change);
            local = local.newBuilder()
                    .setPassword(newPasswordRecord)
                    .setObsoletePasswords(obsoletePasswords)
                    .build();
            builder.setLocal(local);
        }
        else if (builder.getLocalV0().isPresent()) {
            // V0 user
            LocalV0User localV0 = builder.getLocalV0().get();
            if (LocalUserName.isOk(localV0.getName())) {
                // upgrade complete V0 user to V1 user
                ObsoletePasswordList obsoletePasswords = ObsoletePasswordList.getEmptyInstance();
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
                builder.setLocal(local).setLocalV0(Optional.empty());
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
            return Optional.empty();
        return Optional.of(builder.build());
    }

    public Store store()
    {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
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
        if (failedLogins.intValue() != 0)
            storeBuilder.setValueInt(Values.FAILED_LOGINS.getAddress(), failedLogins.intValue());
        if (aadUser.isPresent())
            storeBuilder.setStore(Stores.AAD_USER.getAddress(), aadUser.get().store());
        if (!ldapUsers.isEmpty())
            storeBuilder.setStore(Stores.LDAP_USERS.getAddress(), ldapUsers.store());
        if (localV0.isPresent())
            storeBuilder.setStore(Stores.LOCAL_V0.getAddress(), localV0.get().store());
        if (local.isPresent())
            storeBuilder.setStore(Stores.LOCAL.getAddress(), local.get().store());
        return storeBuilder.build();
    }

    public Builder newBuilder() { return Builder.copyOf(this); }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(CustomUserAccount source) { return new Builder(source); }

        public static Builder restore(Store store)
        {
            Arguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            {
                final Optional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
                if (enabled.isPresent())
                    builder.setEnabled(enabled.get());
            }
            {
                final Optional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
                if (displayName.isPresent())
                    builder.setDisplayName(displayName.get());
            }
            {
                final Optional<EmailAddress> emailAddress = EmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress()));
                if (emailAddress.isPresent())
                    builder.setEmailAddress(emailAddress);
            }
            {
                final Optional<DateTime> blockedUntil = DateTime.fromString(store.getValue(Values.BLOCKED_UNTIL.getAddress()));
                if (blockedUntil.isPresent())
                    builder.setBlockedUntil(blockedUntil);
            }
            {
                final Optional<DateTime> lastLogin = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress()));
                if (lastLogin.isPresent())
                    builder.setLastLogin(lastLogin);
            }
            {
                final Optional<DateTime> lastFailedLogin = DateTime.fromString(store.getValue(Values.LAST_FAILED_LOGIN.getAddress()));
                if (lastFailedLogin.isPresent())
                    builder.setLastFailedLogin(lastFailedLogin);
            }
            {
                final Optional<Count> failedLogins = Count.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress()));
                if (failedLogins.isPresent())
                    builder.setFailedLogins(failedLogins.get());
            }
            {
                final Optional<Store> aadUserStore = store.getStore(Stores.AAD_USER.getAddress());
                if (aadUserStore.isPresent()) {
                    try {
                        builder.setAadUser(AadUser.restore(aadUserStore.get()));
                    }
                    catch (PbRestorationException ignore) {
                        // ignore
                    }
                }
            }
            {
                final Optional<Store> ldapUsersStore = store.getStore(Stores.LDAP_USERS.getAddress());
                if (ldapUsersStore.isPresent())
                    builder.setLdapUsers(LdapUserList.restore(ldapUsersStore.get()));
            }
            {
                final Optional<Store> localV0Store = store.getStore(Stores.LOCAL_V0.getAddress());
                if (localV0Store.isPresent()) {
                    try {
                        builder.setLocalV0(LocalV0User.restore(localV0Store.get()));
                    }
                    catch (PbRestorationException ignore) {
                        // ignore
                    }
                }
            }
            {
                final Optional<Store> localStore = store.getStore(Stores.LOCAL.getAddress());
                if (localStore.isPresent()) {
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
        private Optional<EmailAddress> emailAddress;
        private Optional<DateTime> blockedUntil;
        private Optional<DateTime> lastLogin;
        private Optional<DateTime> lastFailedLogin;
        private Count failedLogins;
        private Optional<AadUser> aadUser;
        private LdapUserList ldapUsers;
        private Optional<LocalV0User> localV0;
        private Optional<LocalUser> local;

        private Builder()
        {
            enabled = false;
            displayName = "";
            emailAddress = Optional.empty();
            blockedUntil = Optional.empty();
            lastLogin = Optional.empty();
            lastFailedLogin = Optional.empty();
            failedLogins = Count.valueOf(0);
            aadUser = Optional.empty();
            ldapUsers = LdapUserList.getEmptyInstance();
            localV0 = Optional.empty();
            local = Optional.empty();
        }

        private Builder(CustomUserAccount source)
        {
            Arguments.checkNotNull(source, "source");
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
            Arguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public String getDisplayName() { return displayName; }

        public Builder setDisplayName(String displayName)
        {
            Arguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Optional<EmailAddress> getEmailAddress() { return emailAddress; }

        public Builder setEmailAddress(Optional<EmailAddress> emailAddress)
        {
            Arguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        public Builder setEmailAddress(EmailAddress emailAddress)
        {
            return setEmailAddress(Optional.of(emailAddress));
        }

        public Optional<DateTime> getBlockedUntil() { return blockedUntil; }

        public Builder setBlockedUntil(Optional<DateTime> blockedUntil)
        {
            Arguments.checkNotNull(blockedUntil, "blockedUntil");
            this.blockedUntil = blockedUntil;
            return this;
        }

        public Builder setBlockedUntil(DateTime blockedUntil)
        {
            return setBlockedUntil(Optional.of(blockedUntil));
        }

        public Optional<DateTime> getLastLogin() { return lastLogin; }

        public Builder setLastLogin(Optional<DateTime> lastLogin)
        {
            Arguments.checkNotNull(lastLogin, "lastLogin");
            this.lastLogin = lastLogin;
            return this;
        }

        public Builder setLastLogin(DateTime lastLogin)
        {
            return setLastLogin(Optional.of(lastLogin));
        }

        public Optional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

        public Builder setLastFailedLogin(Optional<DateTime> lastFailedLogin)
        {
            Arguments.checkNotNull(lastFailedLogin, "lastFailedLogin");
            this.lastFailedLogin = lastFailedLogin;
            return this;
        }

        public Builder setLastFailedLogin(DateTime lastFailedLogin)
        {
            return setLastFailedLogin(Optional.of(lastFailedLogin));
        }

        public Count getFailedLogins() { return failedLogins; }

        public Builder setFailedLogins(Count failedLogins)
        {
            Arguments.checkNotNull(failedLogins, "failedLogins");
            this.failedLogins = failedLogins;
            return this;
        }

        public Builder setFailedLogins(int failedLogins)
        {
            return setFailedLogins(Count.valueOf(failedLogins));
        }

        public Optional<AadUser> getAadUser() { return aadUser; }

        public Builder setAadUser(Optional<AadUser> aadUser)
        {
            Arguments.checkNotNull(aadUser, "aadUser");
            this.aadUser = aadUser;
            return this;
        }

        public Builder setAadUser(AadUser aadUser)
        {
            return setAadUser(Optional.of(aadUser));
        }

        public LdapUserList getLdapUsers() { return ldapUsers; }

        public Builder setLdapUsers(LdapUserList ldapUsers)
        {
            Arguments.checkNotNull(ldapUsers, "ldapUsers");
            this.ldapUsers = ldapUsers;
            return this;
        }

        public Optional<LocalV0User> getLocalV0() { return localV0; }

        public Builder setLocalV0(Optional<LocalV0User> localV0)
        {
            Arguments.checkNotNull(localV0, "localV0");
            this.localV0 = localV0;
            return this;
        }

        public Builder setLocalV0(LocalV0User localV0)
        {
            return setLocalV0(Optional.of(localV0));
        }

        public Optional<LocalUser> getLocal() { return local; }

        public Builder setLocal(Optional<LocalUser> local)
        {
            Arguments.checkNotNull(local, "local");
            this.local = local;
            return this;
        }

        public Builder setLocal(LocalUser local)
        {
            return setLocal(Optional.of(local));
        }

        public CustomUserAccount build() { return new CustomUserAccount(this); }

        public Store store() { return build().store(); }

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
            return build().equals(other.build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private final boolean enabled;
    private final String displayName;
    private final Optional<EmailAddress> emailAddress;
    private final Optional<DateTime> blockedUntil;
    private final Optional<DateTime> lastLogin;
    private final Optional<DateTime> lastFailedLogin;
    private final Count failedLogins;
    private final Optional<AadUser> aadUser;
    private final LdapUserList ldapUsers;
    private final Optional<LocalV0User> localV0;
    private final Optional<LocalUser> local;
    private int hash;

    @Override
    public int hashCode()
    {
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

    @Override
    public String toString() { return store().toString(); }

    // =================================================================================================================

    private enum Values implements StoreField
    {
        ENABLED("enabled"),
        DISPLAY_NAME("displayName"),
        EMAIL_ADDRESS("emailAddress"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins");

        private final StoreAddress address;

        Values(String address)
        {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() { return address; }
    }

    private enum Stores implements StoreField
    {
        AAD_USER("aadUser"),
        LDAP_USERS("ldapUsers"),
        LOCAL_V0("localV0"),
        LOCAL("local");

        private final StoreAddress address;

        Stores(String address)
        {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() { return address; }
    }
}

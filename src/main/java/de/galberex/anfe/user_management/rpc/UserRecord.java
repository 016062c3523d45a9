/*
 * Holds one user's account data, ways to log in and roles as an immutable value, and converts it
 * to and from a PbStore keyed by the Values enum. Records are made through Builder: newInstance
 * starts from defaults, copyOf or newBuilder starts from an existing record, and restore fills a
 * builder from a store. Builder.build copies every field into a new UserRecord, so later setter
 * calls on the builder never reach a record already built. The store method writes optional fields
 * only when present, and restore leaves any field at the builder default when its key is missing
 * or converts to an absent optional. The local password is written out only when store is asked to
 * include private data.
 */
package de.galberex.anfe.user_management.rpc;

import de.galberex.anfe.user_management.CustomUserId;
import de.galberex.anfe.user_management.LocalUserName;
import de.galberex.anfe.user_management.PasswordChange;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.DateTime;

/**
 * Immutable record of one user as exchanged with the user management page: the super user or a
 * custom user with its account data, its ways to log in and its roles. The client sends the
 * records back with the changes; a new local password travels in the record and is private data.
 */
public final class UserRecord {

    /**
     * @throws PbRestorationException If the store holds no valid record type, or a custom record
     * holds no valid id.
     */
    public static UserRecord restore(PbStore store) throws PbRestorationException
    {
        // Shortcut for Builder.restore followed by build. Any missing or unconvertible field other
        // than the record type falls back to its builder default rather than failing.
        return Builder.restore(store).build();
    }

    /**
     * Called only from Builder.build. Each field takes the reference the builder holds at that
     * moment. Builder setters replace references rather than changing them, so a later setter call
     * on the same builder cannot alter this record.
     */
    private UserRecord(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        // The builder constructors reject a null record type and id, and every setter rejects
        // null, so every object field here is non-null. hashCode, equals and store rely on that
        // when they call methods on the fields without checks.
        recordType = builder.recordType;
        id = builder.id;
        displayName = builder.displayName;
        emailAddress = builder.emailAddress;
        userEnabled = builder.userEnabled;
        blockedUntil = builder.blockedUntil;
        lastLogin = builder.lastLogin;
        lastFailedLogin = builder.lastFailedLogin;
        failedLogins = builder.failedLogins;
        allowLocalAuthentication = builder.allowLocalAuthentication;
        allowAadAuthentication = builder.allowAadAuthentication;
        allowLdapAuthentication = builder.allowLdapAuthentication;
        ldapUsers = builder.ldapUsers;
        localUserName = builder.localUserName;
        localV0Username = builder.localV0Username;
        localUserPassword = builder.localUserPassword;
        passwordChange = builder.passwordChange;
        passwordChangeRequired = builder.passwordChangeRequired;
        aadUserPrincipalName = builder.aadUserPrincipalName;
        roles = builder.roles;
        ldapRoles = builder.ldapRoles;
        aadRoles = builder.aadRoles;
        roleBuiltIns = builder.roleBuiltIns;
        ldapRoleBuiltIns = builder.ldapRoleBuiltIns;
        aadRoleBuiltIns = builder.aadRoleBuiltIns;
    }

    public UserRecordType getRecordType() { return recordType; }

    public PbOptional<CustomUserId> getId() { return id; }

    public String getDisplayName() { return displayName; }

    public PbOptional<PbEmailAddress> getEmailAddress() { return emailAddress; }

    public boolean isUserEnabled() { return userEnabled; }

    public PbOptional<DateTime> getBlockedUntil() { return blockedUntil; }

    public PbOptional<DateTime> getLastLogin() { return lastLogin; }

    public PbOptional<DateTime> getLastFailedLogin() { return lastFailedLogin; }

    public PbIntUnsigned getFailedLogins() { return failedLogins; }

    public boolean isAllowLocalAuthentication() { return allowLocalAuthentication; }

    public boolean isAllowAadAuthentication() { return allowAadAuthentication; }

    public boolean isAllowLdapAuthentication() { return allowLdapAuthentication; }

    /**
     * Returns the list object itself; this record keeps the same reference that the builder held.
     */
    public LdapUserList getLdapUsers() { return ldapUsers; }

    public PbOptional<LocalUserName> getLocalUserName() { return localUserName; }

    public PbOptional<String> getLocalV0Username() { return localV0Username; }

    /**
     * Holds the password only when one was set on the builder, for example from a client store.
     * equals and hashCode include it, but toString leaves it out.
     */
    public PbOptional<String> getLocalUserPassword() { return localUserPassword; }

    public PbOptional<PasswordChange> getPasswordChange() { return passwordChange; }

    public boolean isPasswordChangeRequired() { return passwordChangeRequired; }

    public PbOptional<PbEmailAddress> getAadUserPrincipalName() { return aadUserPrincipalName; }

    public RoleIdSet getRoles() { return roles; }

    public RoleIdSet getLdapRoles() { return ldapRoles; }

    public RoleIdSet getAadRoles() { return aadRoles; }

    public RoleBuiltInSet getRoleBuiltIns() { return roleBuiltIns; }

    public RoleBuiltInSet getLdapRoleBuiltIns() { return ldapRoleBuiltIns; }

    public RoleBuiltInSet getAadRoleBuiltIns() { return aadRoleBuiltIns; }

    /**
     * Builds a fresh store on each call. The record type, display name, the four booleans, the
     * failed login count, the LDAP users and all six role sets are always written. Each optional
     * field gets a key only when present, so restore sees an absent field as a missing key and
     * keeps its default.
     */
    public PbStore store(boolean includePrivateData)
    {
        final PbStore.Builder sb = PbStore.Builder.newInstance();
        // The type is written as its toString text, and restore reads it back through
        // UserRecordType.fromString, so the two must stay inverses for the type to survive a round
        // trip.
        sb.setValue(Values.RECORD_TYPE.getAddress(), recordType.toString());
        // A missing id produces no key at all. Restore then also yields an absent id, which the
        // restore code treats as a new user.
        if (id.isPresent()) sb.setValue(Values.ID.getAddress(), id.get().toString());
        sb.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        if (emailAddress.isPresent()) sb.setValue(Values.EMAIL_ADDRESS.getAddress(), emailAddress.get());
        // Booleans are written even when false, because restore keeps the builder default of false
        // when the key is missing. Either way the value reads back the same.
        sb.setValueBool(Values.USER_ENABLED.getAddress(), userEnabled);
        if (blockedUntil.isPresent()) sb.setValue(Values.BLOCKED_UNTIL.getAddress(), blockedUntil.get());
        if (lastLogin.isPresent()) sb.setValue(Values.LAST_LOGIN.getAddress(), lastLogin.get());
        if (lastFailedLogin.isPresent()) sb.setValue(Values.LAST_FAILED_LOGIN.getAddress(), lastFailedLogin.get());
        // Written as a plain int and read back through PbIntUnsigned.fromInt. If that conversion
        // yields an absent optional, restore keeps the default of 0.
        sb.setValueInt(Values.FAILED_LOGINS.getAddress(), failedLogins.intValue());
        sb.setValueBool(Values.ALLOW_LOCAL_AUTHENTICATION.getAddress(), allowLocalAuthentication);
        sb.setValueBool(Values.ALLOW_AAD_AUTHENTICATION.getAddress(), allowAadAuthentication);
        sb.setValueBool(Values.ALLOW_LDAP_AUTHENTICATION.getAddress(), allowLdapAuthentication);
        // The LDAP user list goes in as a nested store under its own key. Restore hands that
        // nested store to LdapUserList.restore.
        sb.setStore(Values.LDAP_USERS.getAddress(), ldapUsers.store());
        if (localUserName.isPresent()) sb.setValue(Values.LOCAL_USER_NAME.getAddress(), localUserName.get().toString());
        if (localV0Username.isPresent()) sb.setValue(Values.LOCAL_V0_USERNAME.getAddress(), localV0Username.get());
        // The password is private data and is written only on request.
        if (includePrivateData && localUserPassword.isPresent()) sb.setValue(Values.LOCAL_USER_PASSWORD.getAddress(), localUserPassword.get());
        // Written as the toString text of the PasswordChange value and read back with
        // PasswordChange.fromString.
        if (passwordChange.isPresent()) sb.setValue(Values.PASSWORD_CHANGE.getAddress(), passwordChange.get().toString());
        sb.setValueBool(Values.PASSWORD_CHANGE_REQUIRED.getAddress(), passwordChangeRequired);
        if (aadUserPrincipalName.isPresent()) sb.setValue(Values.AAD_USER_PRINCIPAL_NAME.getAddress(), aadUserPrincipalName.get());
        // The three role id sets are nested stores, while the three built-in role sets below are
        // single text values. Each kind has its own way back in restore: RoleIdSet.restore for the
        // former and RoleBuiltInSet.fromString for the latter.
        sb.setStore(Values.ROLES.getAddress(), roles.store());
        sb.setStore(Values.LDAP_ROLES.getAddress(), ldapRoles.store());
        sb.setStore(Values.AAD_ROLES.getAddress(), aadRoles.store());
        sb.setValue(Values.ROLE_BUILT_INS.getAddress(), roleBuiltIns.toString());
        sb.setValue(Values.LDAP_ROLE_BUILT_INS.getAddress(), ldapRoleBuiltIns.toString());
        sb.setValue(Values.AAD_ROLE_BUILT_INS.getAddress(), aadRoleBuiltIns.toString());
        return sb.build();
    }

    /**
     * Gives a builder that starts from this record's values. Changing the builder and calling
     * build yields a new record, and this one stays as it is.
     */
    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        // The field hash is 0 until it is first computed. A record whose computed hash happens to
        // be 0 is therefore recomputed on every call, still giving the same value.
        int result = hash;
        // Each field is mixed in with the usual 31 times result plus field step. For example,
        // after the first field the result is 31 * 1 + recordType.hashCode(). Every field compared
        // in equals appears here, which keeps equal records at equal hashes.
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + recordType.hashCode();
            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + emailAddress.hashCode();
            result = prime * result + Boolean.hashCode(userEnabled);
            result = prime * result + blockedUntil.hashCode();
            result = prime * result + lastLogin.hashCode();
            result = prime * result + lastFailedLogin.hashCode();
            result = prime * result + failedLogins.hashCode();
            result = prime * result + Boolean.hashCode(allowLocalAuthentication);
            result = prime * result + Boolean.hashCode(allowAadAuthentication);
            result = prime * result + Boolean.hashCode(allowLdapAuthentication);
            result = prime * result + ldapUsers.hashCode();
            result = prime * result + localUserName.hashCode();
            result = prime * result + localV0Username.hashCode();
            result = prime * result + localUserPassword.hashCode();
            result = prime * result + passwordChange.hashCode();
            result = prime * result + Boolean.hashCode(passwordChangeRequired);
            result = prime * result + aadUserPrincipalName.hashCode();
            result = prime * result + roles.hashCode();
            result = prime * result + ldapRoles.hashCode();
            result = prime * result + aadRoles.hashCode();
            result = prime * result + roleBuiltIns.hashCode();
            result = prime * result + ldapRoleBuiltIns.hashCode();
            result = prime * result + aadRoleBuiltIns.hashCode();
            // The result is cached here. That is possible because every field is final and the
            // record never changes.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof UserRecord))
            return false;
        final UserRecord other = (UserRecord) obj;
        // This shortcut uses only cached hashes and applies only when both are computed and
        // non-zero. Equal records always have equal hashes, so differing hashes prove inequality.
        // Otherwise the full comparison below decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        // The record type is compared by reference, while every other object field uses equals and
        // booleans use ==. The password is part of the comparison, so two records whose toString
        // output matches can still be unequal.
        return recordType == other.recordType
                && id.equals(other.id)
                && displayName.equals(other.displayName)
                && emailAddress.equals(other.emailAddress)
                && userEnabled == other.userEnabled
                && blockedUntil.equals(other.blockedUntil)
                && lastLogin.equals(other.lastLogin)
                && lastFailedLogin.equals(other.lastFailedLogin)
                && failedLogins.equals(other.failedLogins)
                && allowLocalAuthentication == other.allowLocalAuthentication
                && allowAadAuthentication == other.allowAadAuthentication
                && allowLdapAuthentication == other.allowLdapAuthentication
                && ldapUsers.equals(other.ldapUsers)
                && localUserName.equals(other.localUserName)
                && localV0Username.equals(other.localV0Username)
                && localUserPassword.equals(other.localUserPassword)
                && passwordChange.equals(other.passwordChange)
                && passwordChangeRequired == other.passwordChangeRequired
                && aadUserPrincipalName.equals(other.aadUserPrincipalName)
                && roles.equals(other.roles)
                && ldapRoles.equals(other.ldapRoles)
                && aadRoles.equals(other.aadRoles)
                && roleBuiltIns.equals(other.roleBuiltIns)
                && ldapRoleBuiltIns.equals(other.ldapRoleBuiltIns)
                && aadRoleBuiltIns.equals(other.aadRoleBuiltIns);
    }

    /**
     * Leaves the private data out.
     */
    @Override
    public String toString() { return store(false).toString(); }

    // =================================================================================================================

    public static final class Builder {

        /**
         * Starts with the given type and id and default values for everything else: an empty
         * display name, absent optionals, false flags, zero failed logins and empty lists and
         * sets. The type and id are final in the builder and cannot be changed later.
         */
        public static Builder newInstance(UserRecordType recordType, PbOptional<CustomUserId> id) { return new Builder(recordType, id); }

        /**
         * Copies every field of the source, including the password, so the resulting builder
         * builds a record equal to the source until a setter is called.
         */
        public static Builder copyOf(UserRecord source) { return new Builder(source); }

        /**
         * Reads each field separately and calls the setter only when a value is present. A store
         * holding just a valid record type still restores, with every other field at its default.
         * Nested stores for LDAP users and role ids are restored by their own classes, which may
         * also fail.
         */
        public static Builder restore(PbStore store) throws PbRestorationException
        {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<String> recordTypeValue = store.getValue(Values.RECORD_TYPE.getAddress());
            // An absent key and a text that UserRecordType.fromString does not accept both lead to
            // the same absent optional. That absent optional makes the check below throw.
            final PbOptional<UserRecordType> recordType = recordTypeValue.isPresent() ? UserRecordType.fromString(recordTypeValue.get()) : PbOptional.<UserRecordType>empty();
            // This is the only check in this method that throws. It uses the missing address
            // exception for both an absent key and an unconvertible type text.
            if (!recordType.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.RECORD_TYPE.getAddress());
            // A custom user record without id is a new user (the RPC service creates it).
            final PbOptional<CustomUserId> id = CustomUserId.fromString(store.getValue(Values.ID.getAddress()));
            // The builder is created only after type and id are known, because both are final in
            // Builder and have no setters.
            final Builder builder = Builder.newInstance(recordType.get(), id);
            { PbOptional<String> v = store.getValue(Values.DISPLAY_NAME.getAddress()); if (v.isPresent()) builder.setDisplayName(v.get()); }
            { PbOptional<PbEmailAddress> v = PbEmailAddress.fromString(store.getValue(Values.EMAIL_ADDRESS.getAddress())); if (v.isPresent()) builder.setEmailAddress(v); }
            { PbOptional<Boolean> v = store.getValueBool(Values.USER_ENABLED.getAddress()); if (v.isPresent()) builder.setUserEnabled(v.get()); }
            { PbOptional<DateTime> v = DateTime.fromString(store.getValue(Values.BLOCKED_UNTIL.getAddress())); if (v.isPresent()) builder.setBlockedUntil(v); }
            { PbOptional<DateTime> v = DateTime.fromString(store.getValue(Values.LAST_LOGIN.getAddress())); if (v.isPresent()) builder.setLastLogin(v); }
            { PbOptional<DateTime> v = DateTime.fromString(store.getValue(Values.LAST_FAILED_LOGIN.getAddress())); if (v.isPresent()) builder.setLastFailedLogin(v); }
            { PbOptional<PbIntUnsigned> v = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_LOGINS.getAddress())); if (v.isPresent()) builder.setFailedLogins(v.get()); }
            { PbOptional<Boolean> v = store.getValueBool(Values.ALLOW_LOCAL_AUTHENTICATION.getAddress()); if (v.isPresent()) builder.setAllowLocalAuthentication(v.get()); }
            { PbOptional<Boolean> v = store.getValueBool(Values.ALLOW_AAD_AUTHENTICATION.getAddress()); if (v.isPresent()) builder.setAllowAadAuthentication(v.get()); }
            { PbOptional<Boolean> v = store.getValueBool(Values.ALLOW_LDAP_AUTHENTICATION.getAddress()); if (v.isPresent()) builder.setAllowLdapAuthentication(v.get()); }
            { PbOptional<PbStore> v = store.getStore(Values.LDAP_USERS.getAddress()); if (v.isPresent()) builder.setLdapUsers(LdapUserList.restore(v.get())); }
            { PbOptional<LocalUserName> v = LocalUserName.fromString(store.getValue(Values.LOCAL_USER_NAME.getAddress())); if (v.isPresent()) builder.setLocalUserName(v); }
            { PbOptional<String> v = store.getValue(Values.LOCAL_V0_USERNAME.getAddress()); if (v.isPresent()) builder.setLocalV0Username(v); }
            { PbOptional<String> v = store.getValue(Values.LOCAL_USER_PASSWORD.getAddress()); if (v.isPresent()) builder.setLocalUserPassword(v); }
            { PbOptional<PasswordChange> v = PasswordChange.fromString(store.getValue(Values.PASSWORD_CHANGE.getAddress())); if (v.isPresent()) builder.setPasswordChange(v); }
            { PbOptional<Boolean> v = store.getValueBool(Values.PASSWORD_CHANGE_REQUIRED.getAddress()); if (v.isPresent()) builder.setPasswordChangeRequired(v.get()); }
            { PbOptional<PbEmailAddress> v = PbEmailAddress.fromString(store.getValue(Values.AAD_USER_PRINCIPAL_NAME.getAddress())); if (v.isPresent()) builder.setAadUserPrincipalName(v); }
            { PbOptional<PbStore> v = store.getStore(Values.ROLES.getAddress()); if (v.isPresent()) builder.setRoles(RoleIdSet.restore(v.get())); }
            { PbOptional<PbStore> v = store.getStore(Values.LDAP_ROLES.getAddress()); if (v.isPresent()) builder.setLdapRoles(RoleIdSet.restore(v.get())); }
            { PbOptional<PbStore> v = store.getStore(Values.AAD_ROLES.getAddress()); if (v.isPresent()) builder.setAadRoles(RoleIdSet.restore(v.get())); }
            { PbOptional<RoleBuiltInSet> v = RoleBuiltInSet.fromString(store.getValue(Values.ROLE_BUILT_INS.getAddress())); if (v.isPresent()) builder.setRoleBuiltIns(v.get()); }
            { PbOptional<RoleBuiltInSet> v = RoleBuiltInSet.fromString(store.getValue(Values.LDAP_ROLE_BUILT_INS.getAddress())); if (v.isPresent()) builder.setLdapRoleBuiltIns(v.get()); }
            { PbOptional<RoleBuiltInSet> v = RoleBuiltInSet.fromString(store.getValue(Values.AAD_ROLE_BUILT_INS.getAddress())); if (v.isPresent()) builder.setAadRoleBuiltIns(v.get()); }
            // The builder is returned rather than a record, so a caller can adjust fields before
            // calling build.
            return builder;
        }

        /**
         * The record type and id are fixed when the builder is made. Every other field below has a
         * setter, and each setter returns this for chaining.
         */
        private final UserRecordType recordType;
        private final PbOptional<CustomUserId> id;
        /**
         * Starts as an empty string, not absent. A restored store with no display name key
         * therefore gives "" and store always writes this key.
         */
        private String displayName;
        private PbOptional<PbEmailAddress> emailAddress;
        private boolean userEnabled;
        private PbOptional<DateTime> blockedUntil;
        private PbOptional<DateTime> lastLogin;
        private PbOptional<DateTime> lastFailedLogin;
        private PbIntUnsigned failedLogins;
        private boolean allowLocalAuthentication;
        private boolean allowAadAuthentication;
        private boolean allowLdapAuthentication;
        private LdapUserList ldapUsers;
        private PbOptional<LocalUserName> localUserName;
        private PbOptional<String> localV0Username;
        private PbOptional<String> localUserPassword;
        private PbOptional<PasswordChange> passwordChange;
        private boolean passwordChangeRequired;
        private PbOptional<PbEmailAddress> aadUserPrincipalName;
        private RoleIdSet roles;
        private RoleIdSet ldapRoles;
        private RoleIdSet aadRoles;
        private RoleBuiltInSet roleBuiltIns;
        private RoleBuiltInSet ldapRoleBuiltIns;
        private RoleBuiltInSet aadRoleBuiltIns;

        /**
         * Used by newInstance, and through it by restore, to set the defaults. The record type and
         * id must be non-null; an absent id is passed as an empty optional.
         */
        private Builder(UserRecordType recordType, PbOptional<CustomUserId> id)
        {
            PbArguments.checkNotNull(recordType, "recordType");
            PbArguments.checkNotNull(id, "id");
            this.recordType = recordType;
            this.id = id;
            displayName = "";
            emailAddress = PbOptional.empty();
            // All flags start false, so a builder or restored record with missing keys is
            // disabled, allows none of the three authentication flags and requires no password
            // change.
            userEnabled = false;
            blockedUntil = PbOptional.empty();
            lastLogin = PbOptional.empty();
            lastFailedLogin = PbOptional.empty();
            // The failed login count starts at zero instead of being optional, so store always
            // writes it.
            failedLogins = PbIntUnsigned.valueOf(0);
            allowLocalAuthentication = false;
            allowAadAuthentication = false;
            allowLdapAuthentication = false;
            // The list and sets start as their shared empty instances from getEmptyInstance, never
            // null.
            ldapUsers = LdapUserList.getEmptyInstance();
            localUserName = PbOptional.empty();
            localV0Username = PbOptional.empty();
            localUserPassword = PbOptional.empty();
            passwordChange = PbOptional.empty();
            passwordChangeRequired = false;
            aadUserPrincipalName = PbOptional.empty();
            roles = RoleIdSet.getEmptyInstance();
            ldapRoles = RoleIdSet.getEmptyInstance();
            aadRoles = RoleIdSet.getEmptyInstance();
            roleBuiltIns = RoleBuiltInSet.getEmptyInstance();
            ldapRoleBuiltIns = RoleBuiltInSet.getEmptyInstance();
            aadRoleBuiltIns = RoleBuiltInSet.getEmptyInstance();
        }

        /**
         * Used by copyOf. Copies field references rather than deep copies, so the builder and the
         * source record share the same values until a setter replaces one.
         */
        private Builder(UserRecord source)
        {
            PbArguments.checkNotNull(source, "source");
            recordType = source.recordType;
            id = source.id;
            displayName = source.displayName;
            emailAddress = source.emailAddress;
            userEnabled = source.userEnabled;
            blockedUntil = source.blockedUntil;
            lastLogin = source.lastLogin;
            lastFailedLogin = source.lastFailedLogin;
            failedLogins = source.failedLogins;
            allowLocalAuthentication = source.allowLocalAuthentication;
            allowAadAuthentication = source.allowAadAuthentication;
            allowLdapAuthentication = source.allowLdapAuthentication;
            ldapUsers = source.ldapUsers;
            localUserName = source.localUserName;
            localV0Username = source.localV0Username;
            localUserPassword = source.localUserPassword;
            passwordChange = source.passwordChange;
            passwordChangeRequired = source.passwordChangeRequired;
            aadUserPrincipalName = source.aadUserPrincipalName;
            roles = source.roles;
            ldapRoles = source.ldapRoles;
            aadRoles = source.aadRoles;
            roleBuiltIns = source.roleBuiltIns;
            ldapRoleBuiltIns = source.ldapRoleBuiltIns;
            aadRoleBuiltIns = source.aadRoleBuiltIns;
        }

        public UserRecordType getRecordType() { return recordType; }

        public PbOptional<CustomUserId> getId() { return id; }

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
         * Convenience overload that wraps the value with PbOptional.of. To clear the address, pass
         * PbOptional.empty() to the other overload; the same pattern holds for every optional
         * field below.
         */
        public Builder setEmailAddress(PbEmailAddress emailAddress)
        {
            return setEmailAddress(PbOptional.of(emailAddress));
        }

        public boolean isUserEnabled() { return userEnabled; }

        public Builder setUserEnabled(boolean userEnabled)
        {
            this.userEnabled = userEnabled;
            return this;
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

        /**
         * Takes a PbIntUnsigned rather than an int. Only the null check happens here; any range
         * rule comes from the PbIntUnsigned value itself.
         */
        public Builder setFailedLogins(PbIntUnsigned failedLogins)
        {
            PbArguments.checkNotNull(failedLogins, "failedLogins");
            this.failedLogins = failedLogins;
            return this;
        }

        public boolean isAllowLocalAuthentication() { return allowLocalAuthentication; }

        public Builder setAllowLocalAuthentication(boolean allowLocalAuthentication)
        {
            this.allowLocalAuthentication = allowLocalAuthentication;
            return this;
        }

        public boolean isAllowAadAuthentication() { return allowAadAuthentication; }

        public Builder setAllowAadAuthentication(boolean allowAadAuthentication)
        {
            this.allowAadAuthentication = allowAadAuthentication;
            return this;
        }

        public boolean isAllowLdapAuthentication() { return allowLdapAuthentication; }

        public Builder setAllowLdapAuthentication(boolean allowLdapAuthentication)
        {
            this.allowLdapAuthentication = allowLdapAuthentication;
            return this;
        }

        public LdapUserList getLdapUsers() { return ldapUsers; }

        /**
         * Replaces the whole list. To add or remove one LDAP user, build a new list and pass it
         * here.
         */
        public Builder setLdapUsers(LdapUserList ldapUsers)
        {
            PbArguments.checkNotNull(ldapUsers, "ldapUsers");
            this.ldapUsers = ldapUsers;
            return this;
        }

        public PbOptional<LocalUserName> getLocalUserName() { return localUserName; }

        public Builder setLocalUserName(PbOptional<LocalUserName> localUserName)
        {
            PbArguments.checkNotNull(localUserName, "localUserName");
            this.localUserName = localUserName;
            return this;
        }

        public Builder setLocalUserName(LocalUserName localUserName)
        {
            return setLocalUserName(PbOptional.of(localUserName));
        }

        public PbOptional<String> getLocalV0Username() { return localV0Username; }

        public Builder setLocalV0Username(PbOptional<String> localV0Username)
        {
            PbArguments.checkNotNull(localV0Username, "localV0Username");
            this.localV0Username = localV0Username;
            return this;
        }

        public Builder setLocalV0Username(String localV0Username)
        {
            return setLocalV0Username(PbOptional.of(localV0Username));
        }

        public PbOptional<String> getLocalUserPassword() { return localUserPassword; }

        /**
         * Clearing the password with an empty optional makes store omit it even when private data
         * is requested.
         */
        public Builder setLocalUserPassword(PbOptional<String> localUserPassword)
        {
            PbArguments.checkNotNull(localUserPassword, "localUserPassword");
            this.localUserPassword = localUserPassword;
            return this;
        }

        /**
         * Stores the plain text as given; store writes it under its own key only when private data
         * is included.
         */
        public Builder setLocalUserPassword(String localUserPassword)
        {
            return setLocalUserPassword(PbOptional.of(localUserPassword));
        }

        public PbOptional<PasswordChange> getPasswordChange() { return passwordChange; }

        public Builder setPasswordChange(PbOptional<PasswordChange> passwordChange)
        {
            PbArguments.checkNotNull(passwordChange, "passwordChange");
            this.passwordChange = passwordChange;
            return this;
        }

        public Builder setPasswordChange(PasswordChange passwordChange)
        {
            return setPasswordChange(PbOptional.of(passwordChange));
        }

        public boolean isPasswordChangeRequired() { return passwordChangeRequired; }

        public Builder setPasswordChangeRequired(boolean passwordChangeRequired)
        {
            this.passwordChangeRequired = passwordChangeRequired;
            return this;
        }

        public PbOptional<PbEmailAddress> getAadUserPrincipalName() { return aadUserPrincipalName; }

        public Builder setAadUserPrincipalName(PbOptional<PbEmailAddress> aadUserPrincipalName)
        {
            PbArguments.checkNotNull(aadUserPrincipalName, "aadUserPrincipalName");
            this.aadUserPrincipalName = aadUserPrincipalName;
            return this;
        }

        public Builder setAadUserPrincipalName(PbEmailAddress aadUserPrincipalName)
        {
            return setAadUserPrincipalName(PbOptional.of(aadUserPrincipalName));
        }

        public RoleIdSet getRoles() { return roles; }

        public Builder setRoles(RoleIdSet roles)
        {
            PbArguments.checkNotNull(roles, "roles");
            this.roles = roles;
            return this;
        }

        public RoleIdSet getLdapRoles() { return ldapRoles; }

        public Builder setLdapRoles(RoleIdSet ldapRoles)
        {
            PbArguments.checkNotNull(ldapRoles, "ldapRoles");
            this.ldapRoles = ldapRoles;
            return this;
        }

        public RoleIdSet getAadRoles() { return aadRoles; }

        public Builder setAadRoles(RoleIdSet aadRoles)
        {
            PbArguments.checkNotNull(aadRoles, "aadRoles");
            this.aadRoles = aadRoles;
            return this;
        }

        public RoleBuiltInSet getRoleBuiltIns() { return roleBuiltIns; }

        public Builder setRoleBuiltIns(RoleBuiltInSet roleBuiltIns)
        {
            PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
            this.roleBuiltIns = roleBuiltIns;
            return this;
        }

        public RoleBuiltInSet getLdapRoleBuiltIns() { return ldapRoleBuiltIns; }

        public Builder setLdapRoleBuiltIns(RoleBuiltInSet ldapRoleBuiltIns)
        {
            PbArguments.checkNotNull(ldapRoleBuiltIns, "ldapRoleBuiltIns");
            this.ldapRoleBuiltIns = ldapRoleBuiltIns;
            return this;
        }

        public RoleBuiltInSet getAadRoleBuiltIns() { return aadRoleBuiltIns; }

        public Builder setAadRoleBuiltIns(RoleBuiltInSet aadRoleBuiltIns)
        {
            PbArguments.checkNotNull(aadRoleBuiltIns, "aadRoleBuiltIns");
            this.aadRoleBuiltIns = aadRoleBuiltIns;
            return this;
        }

        /**
         * Each call makes a new, independent record from the builder's current state. Calling it
         * again after more setter calls does not change records built earlier.
         */
        public UserRecord build() { return new UserRecord(this); }

        /**
         * Builds a throwaway record just to produce the store, so the result matches build().store
         * for the same flag.
         */
        public PbStore store(boolean includePrivateData) { return build().store(includePrivateData); }

        /**
         * Builds a new record on each call, so the cost is a full build plus a hash every time.
         * The value follows the builder's current state and changes after any setter call.
         */
        @Override
        public int hashCode() { return build().hashCode(); }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            // Two builders are equal when the records they would build now are equal. Comparing a
            // builder to a UserRecord returns false because of the type check above.
            return build().equals(((Builder) obj).build());
        }

        /**
         * Prints the built record, so the password is left out here as well.
         */
        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private enum Values implements PbStoreField {
        /**
         * Each constant's text is the key used in the store. Changing a text changes the store
         * format: stores written under the old key no longer restore that field, and restore
         * silently uses the default.
         */
        RECORD_TYPE("recordType"),
        ID("id"),
        DISPLAY_NAME("displayName"),
        EMAIL_ADDRESS("emailAddress"),
        USER_ENABLED("userEnabled"),
        BLOCKED_UNTIL("blockedUntil"),
        LAST_LOGIN("lastLogin"),
        LAST_FAILED_LOGIN("lastFailedLogin"),
        FAILED_LOGINS("failedLogins"),
        ALLOW_LOCAL_AUTHENTICATION("allowLocalAuthentication"),
        ALLOW_AAD_AUTHENTICATION("allowAadAuthentication"),
        ALLOW_LDAP_AUTHENTICATION("allowLdapAuthentication"),
        LDAP_USERS("ldapUsers"),
        LOCAL_USER_NAME("localUserName"),
        LOCAL_V0_USERNAME("localV0Username"),
        /**
         * The only key that store writes conditionally on its includePrivateData argument.
         */
        LOCAL_USER_PASSWORD("localUserPassword"),
        PASSWORD_CHANGE("passwordChange"),
        PASSWORD_CHANGE_REQUIRED("passwordChangeRequired"),
        AAD_USER_PRINCIPAL_NAME("aadUserPrincipalName"),
        ROLES("roles"),
        LDAP_ROLES("ldapRoles"),
        AAD_ROLES("aadRoles"),
        ROLE_BUILT_INS("roleBuiltIns"),
        LDAP_ROLE_BUILT_INS("ldapRoleBuiltIns"),
        AAD_ROLE_BUILT_INS("aadRoleBuiltIns");

        /**
         * Built once per constant when the enum is loaded, so store and restore reuse the same
         * address objects.
         */
        private final PbStoreAddress address;

        /**
         * Runs once per constant; a null text would fail here, at enum load, rather than later
         * during store or restore.
         */
        Values(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    /**
     * All fields are final and set once from a builder, which is what lets hashCode cache its
     * result.
     */
    private final UserRecordType recordType;
    private final PbOptional<CustomUserId> id;
    private final String displayName;
    private final PbOptional<PbEmailAddress> emailAddress;
    private final boolean userEnabled;
    private final PbOptional<DateTime> blockedUntil;
    private final PbOptional<DateTime> lastLogin;
    private final PbOptional<DateTime> lastFailedLogin;
    private final PbIntUnsigned failedLogins;
    private final boolean allowLocalAuthentication;
    private final boolean allowAadAuthentication;
    private final boolean allowLdapAuthentication;
    private final LdapUserList ldapUsers;
    private final PbOptional<LocalUserName> localUserName;
    private final PbOptional<String> localV0Username;
    private final PbOptional<String> localUserPassword;
    private final PbOptional<PasswordChange> passwordChange;
    private final boolean passwordChangeRequired;
    private final PbOptional<PbEmailAddress> aadUserPrincipalName;
    private final RoleIdSet roles;
    private final RoleIdSet ldapRoles;
    private final RoleIdSet aadRoles;
    private final RoleBuiltInSet roleBuiltIns;
    private final RoleBuiltInSet ldapRoleBuiltIns;
    private final RoleBuiltInSet aadRoleBuiltIns;
    /**
     * The cache for hashCode. It is not final because it is filled lazily, and 0 means not yet
     * computed.
     */
    private int hash;
}

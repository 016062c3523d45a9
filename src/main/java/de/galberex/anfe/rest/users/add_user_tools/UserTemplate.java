/*
 * Holds the prepared input for creating a user account, built through the nested Builder, written
 * to and read back from a key-value PbStore, and turned into a CustomUserAccount. The
 * PbDefaultable fields stay unset until a setter gives them an explicit value. store writes such a
 * field only when it is explicit or includeDefaults is true, and toCustomUserAccount resolves it
 * against the class constants. Builder.restore reads every address back and requires a non-blank
 * display name, plus a username and password when local login is on. The private Values and Stores
 * enums give the keys that both directions share, and instances are fixed after construction apart
 * from a lazily cached hash.
 */
package de.galberex.anfe.rest.users.add_user_tools;

import de.galberex.anfe.user_management.CustomUserAccount;
import de.galberex.anfe.user_management.LocalUser;
import de.galberex.anfe.user_management.LocalUserName;
import de.galberex.anfe.user_management.PasswordAlgorithm;
import de.galberex.anfe.user_management.PasswordRecord;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbEmailAddress;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import java.util.Objects;

/**
 * Prepared values from which a custom user account can be created.
 */
@SuppressWarnings("all")
public final class UserTemplate {
    /**
     * Returns the value that loginLocally falls back to when it was never set explicitly; store
     * and toCustomUserAccount pass it to orDefault.
     */
    public static boolean isLoginLocallyDefault() {
        return LOGIN_LOCALLY_DEFAULT;
    }

    public static boolean getLdapLoginDefault() {
        return LDAP_LOGIN_DEFAULT;
    }

    @SuppressWarnings("all")
    public static boolean isEnabledDefault() {
        return ENABLED_DEFAULT;
    }

    @SuppressWarnings("all")
    public static PasswordChange getPasswordChangeDefault() {
        return PASSWORD_CHANGE_DEFAULT;
    }

    /**
     * The shared default has no setter applied, so it carries an empty display name and password,
     * unset defaultables and a null local username.
     */
    public static UserTemplate getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Any PbRestorationException from Builder.restore propagates, so no template is built from a
     * store that lacks a required address.
     */
    public static UserTemplate restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    public enum PasswordChange {
        NOT_NECESSARY,
        RECOMMENDED,
        REQUIRED;
        /**
         * Matching is exact and case-sensitive, and any text other than the three constant names
         * gives an empty result rather than an exception, so "required" yields empty. restore
         * relies on this, leaving passwordChange unset for unknown text.
         */
        public static PbOptional<PasswordChange> fromString(PbOptional<String> name) {
            PbArguments.checkNotNull(name, "str");
            if (name.isPresent()) {
                final String str = name.get();
                switch (str) {
                    case "NOT_NECESSARY":
                        return PbOptional.of(NOT_NECESSARY);
                    case "RECOMMENDED":
                        return PbOptional.of(RECOMMENDED);
                    case "REQUIRED":
                        return PbOptional.of(REQUIRED);
                    default:
                        return PbOptional.empty();
                }
            } else {
                return PbOptional.empty();
            }
        }
        public static PbOptional<PasswordChange> fromString(String name) {
            return fromString(PbOptional.of(name));
        }
        @Override
        public String toString() {
            // Returns the same spelling that fromString accepts, so a value written by store reads
            // back as the same constant.
            switch (this) {
                case NOT_NECESSARY:
                    return "NOT_NECESSARY";
                case RECOMMENDED:
                    return "RECOMMENDED";
                case REQUIRED:
                    return "REQUIRED";
            }
            // Reached only for a constant that has no case above.
            return super.toString();
        }
    }

    /**
     * Built before the default constants below are declared, which is harmless because the
     * constructor only copies builder fields and never reads those constants.
     */
    private static final UserTemplate DEFAULT_INSTANCE
        = new UserTemplate(Builder.newInstance());

    private static final boolean LOGIN_LOCALLY_DEFAULT = true;
    private static final boolean LDAP_LOGIN_DEFAULT = false;
    private static final boolean ENABLED_DEFAULT = true;
    private static final PasswordChange PASSWORD_CHANGE_DEFAULT
        = PasswordChange.NOT_NECESSARY;

    /**
     * Kept as a PbDefaultable, and not as a plain boolean, so that store can tell an explicit
     * value from one never set and leave the latter out of the output.
     */
    private final PbDefaultable<Boolean> loginLocally;
    private final PbDefaultable<Boolean> ldapLogin;
    private final String displayName;
    /**
     * Kept as raw text here; it is parsed into an email address only in toCustomUserAccount.
     */
    private final PbOptional<String> emailAddress;
    private final PbDefaultable<Boolean> enabled;
    /**
     * May be null when the builder never received a username, which is why hashCode reads it
     * through Objects.hashCode.
     */
    private final LocalUserName localUsername;
    /**
     * Kept as given and turned into a salted hash only in toCustomUserAccount.
     */
    private final String localPassword;
    private final PbDefaultable<PasswordChange> passwordChange;
    private final LdapUserList ldapAuthentications;
    private final RoleIdSet roleIdSet;
    private final RoleBuiltInSet roleBuiltInSet;
    /**
     * Caches hashCode, where 0 means not yet computed; a template whose real hash is 0 recomputes
     * it on each call, and concurrent callers compute the same value.
     */
    private int hash;

    private UserTemplate(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        loginLocally = builder.loginLocally;
        ldapLogin = builder.ldapLogin;
        displayName = builder.displayName;
        emailAddress = builder.emailAddress;
        enabled = builder.enabled;
        localUsername = builder.localUsername;
        localPassword = builder.localPassword;
        passwordChange = builder.passwordChange;
        ldapAuthentications = builder.ldapAuthentications;
        roleIdSet = builder.roleIdSet;
        roleBuiltInSet = builder.roleBuiltInSet;
    }

    public PbDefaultable<Boolean> isLoginLocally() {
        return loginLocally;
    }

    public PbDefaultable<Boolean> isLdapLogin() {
        return ldapLogin;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PbOptional<String> getEmailAddress() {
        return emailAddress;
    }

    public PbDefaultable<Boolean> isEnabled() {
        return enabled;
    }

    public LocalUserName getLocalUsername() {
        return localUsername;
    }

    public String getLocalPassword() {
        return localPassword;
    }

    public PbDefaultable<PasswordChange> getPasswordChange() {
        return passwordChange;
    }

    public LdapUserList getLdapAuthentications() {
        return ldapAuthentications;
    }

    public RoleIdSet getRoleIdSet() {
        return roleIdSet;
    }

    public RoleBuiltInSet getRoleBuiltInSet() {
        return roleBuiltInSet;
    }

    /**
     * Each PbDefaultable is written only if it was set explicitly or includeDefaults is true. For
     * example, with loginLocally unset, store(false) omits that key, while store(true) writes true
     * from the default. Display name, username, password and the role and LDAP data are always
     * written.
     */
    public PbStore store(boolean includeDefaults) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (!loginLocally.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.LOGIN_LOCALLY.getAddress(),
                loginLocally.orDefault(isLoginLocallyDefault()));
        }
        if (!ldapLogin.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.LDAP_LOGIN.getAddress(),
                ldapLogin.orDefault(getLdapLoginDefault()));
        }
        // Always written, because Builder.restore throws when this address is missing or blank.
        storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName);
        // A missing email address leaves the key out, which restore reads back as an empty
        // optional.
        if (emailAddress.isPresent()) {
            storeBuilder.setValue(Values.EMAIL_ADDRESS.getAddress(),
                emailAddress.get());
        }
        if (!enabled.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.ENABLED.getAddress(),
                enabled.orDefault(isEnabledDefault()));
        }
        storeBuilder.setValue(Values.LOCAL_USERNAME.getAddress(),
            localUsername);
        // The password goes into the store as it was given, and because toString goes through
        // store(false), the same text shows up there too.
        storeBuilder.setValue(Values.LOCAL_PASSWORD.getAddress(),
            localPassword);
        if (!passwordChange.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.PASSWORD_CHANGE.getAddress(),
                passwordChange.orDefault(getPasswordChangeDefault()));
        }
        // The LDAP list and the role id set are written as nested stores under their own
        // addresses, and restore reads them back with getStore.
        storeBuilder.setStore(Stores.LDAP_AUTHENTICATIONS.getAddress(),
            ldapAuthentications.store());
        storeBuilder.setStore(Stores.ROLE_ID_SET.getAddress(),
            roleIdSet.store());
        // The built-in role set is kept as its string form and parsed back with
        // RoleBuiltInSet.fromString in restore.
        storeBuilder.setValue(Values.ROLE_BUILT_IN_SET.getAddress(),
            roleBuiltInSet.toString());
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Resolves every defaultable against the class constants and maps the local password-change
     * level onto the user-management type. It builds a local user only when local login is in
     * effect.
     */
    public CustomUserAccount toCustomUserAccount() {
        final CustomUserAccount.Builder builder
            = CustomUserAccount.Builder.newInstance();
        builder.setDisplayName(displayName);
        // Parses the optional raw text here, so an address is only interpreted at conversion time.
        builder.setEmailAddress(PbEmailAddress.fromString(emailAddress));
        builder.setEnabled(enabled.orDefault(isEnabledDefault()));
        builder.setLdapUsers(ldapAuthentications);
        final PbOptional<de.galberex.anfe.user_management.PasswordChange>
            userManagementPasswordChange;
        // NOT_NECESSARY maps to an empty optional, while the other two map to the user-management
        // constants of the same name; an unset value resolves to NOT_NECESSARY and so to empty.
        switch (passwordChange.orDefault(PASSWORD_CHANGE_DEFAULT)) {
            case NOT_NECESSARY:
                userManagementPasswordChange = PbOptional.empty();
                break;
            case RECOMMENDED:
                userManagementPasswordChange = PbOptional.of(
                    de.galberex.anfe.user_management.PasswordChange.
                    RECOMMENDED
                );
                break;
            case REQUIRED:
                userManagementPasswordChange = PbOptional.of(
                    de.galberex.anfe.user_management.PasswordChange.
                    REQUIRED
                );
                break;
            // Not reachable with the three current constants; it throws, rather than silently
            // picking a level, if a constant is added without a case.
            default:
                throw new UnimplementedEnumError(
                    passwordChange.orDefault(PASSWORD_CHANGE_DEFAULT)
                );
        }
        // loginLocally defaults to true, so the local user, and with it the username and password,
        // is used unless local login was explicitly turned off.
        if (loginLocally.orDefault(isLoginLocallyDefault())) {
            final LocalUser.Builder localBuilder
                = LocalUser.Builder.newInstance(localUsername);
            // A fresh random salt is drawn on each call, so converting the same template twice
            // gives two different password records for the same password.
            final PasswordRecord passwordWithRandomSalt
                = PasswordRecord.createWithRandomSalt(
                    localPassword,
                    PasswordAlgorithm.SHA_512_ROUNDS_10000,
                    userManagementPasswordChange
                );
            localBuilder.setPassword(passwordWithRandomSalt);
            builder.setLocal(localBuilder.build());
        }
        return builder.build();
    }

    /**
     * Combines the field hashes with the usual 31-multiplier scheme and stores the result in hash,
     * so later calls return at once.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + loginLocally.hashCode();
            result = prime * result + ldapLogin.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + emailAddress.hashCode();
            result = prime * result + enabled.hashCode();
            result = prime * result + Objects.hashCode(localUsername);
            result = prime * result + localPassword.hashCode();
            result = prime * result + passwordChange.hashCode();
            result = prime * result + ldapAuthentications.hashCode();
            result = prime * result + roleIdSet.hashCode();
            result = prime * result + roleBuiltInSet.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UserTemplate)) {
            return false;
        }
        final UserTemplate other = (UserTemplate) obj;
        // When both hashes are already cached, a mismatch proves the templates differ, so the
        // field-by-field comparison is skipped.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Compares the PbDefaultable wrappers themselves, so whether an explicit value that equals
        // the default counts as equal to an unset one depends on PbDefaultable.equals.
        if (!Objects.equals(loginLocally, other.loginLocally)) {
            return false;
        }
        if (!Objects.equals(ldapLogin, other.ldapLogin)) {
            return false;
        }
        if (!Objects.equals(displayName, other.displayName)) {
            return false;
        }
        if (!Objects.equals(emailAddress, other.emailAddress)) {
            return false;
        }
        if (!Objects.equals(enabled, other.enabled)) {
            return false;
        }
        if (!Objects.equals(localUsername, other.localUsername)) {
            return false;
        }
        if (!Objects.equals(localPassword, other.localPassword)) {
            return false;
        }
        if (!Objects.equals(passwordChange, other.passwordChange)) {
            return false;
        }
        if (!Objects.equals(ldapAuthentications, other.ldapAuthentications)) {
            return false;
        }
        if (!Objects.equals(roleIdSet, other.roleIdSet)) {
            return false;
        }
        if (!Objects.equals(roleBuiltInSet, other.roleBuiltInSet)) {
            return false;
        }
        return true;
    }

    /**
     * Uses store(false), so defaultable fields appear only when they were set explicitly.
     */
    @Override
    public String toString() {
        return store(false).toString();
    }

    /**
     * Mutable and chainable; every setter rejects null and returns this, and build can be called
     * any number of times.
     */
    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(UserTemplate source) {
            return new Builder(source);
        }

        /**
         * Entries that are absent leave the builder's starting values in place. Only a missing
         * display name, or a missing username or password while local login is in effect, raises a
         * PbRestorationException.
         */
        public static Builder restore(PbStore store)
            throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final PbOptional<Boolean> loginLocally
                = store.getValueBool(Values.LOGIN_LOCALLY.getAddress());
            if (loginLocally.isPresent()) {
                builder.setLoginLocally(loginLocally.get());
            }
            final PbOptional<Boolean> ldapLogin
                = store.getValueBool(Values.LDAP_LOGIN.getAddress());
            if (ldapLogin.isPresent()) {
                builder.setLdapLogin(ldapLogin.get());
            }
            final PbOptional<String> displayName
                = store.getValue(Values.DISPLAY_NAME.getAddress());
            // An empty display name counts as missing, also one of only blanks.
            if (displayName.isPresent() && !displayName.get().trim().isEmpty()) {
                // The stored name is trimmed before use, so "  Admin  " restores as "Admin", while
                // "   " counts as missing and throws.
                builder.setDisplayName(displayName.get().trim());
            } else {
                throw PbRestorationException.newMissingAddressInstance(
                    Values.DISPLAY_NAME.getAddress()
                );
            }
            final PbOptional<String> emailAddress
                = store.getValue(Values.EMAIL_ADDRESS.getAddress());
            if (emailAddress.isPresent()) {
                builder.setEmailAddress(emailAddress.get());
            }
            final PbOptional<Boolean> enabled
                = store.getValueBool(Values.ENABLED.getAddress());
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            final PbOptional<LocalUserName> localUsername
                = LocalUserName.fromString(
                    store.getValue(Values.LOCAL_USERNAME.getAddress())
                );
            // loginLocally was read from the store before this point, so the builder already holds
            // its stored value. A store with loginLocally false may omit the username, whereas an
            // absent or true value makes it required.
            if (localUsername.isPresent()) {
                builder.setLocalUsername(localUsername.get());
            } else if (builder.isLoginLocally()
                .orDefault(isLoginLocallyDefault())) {
                throw PbRestorationException.newMissingAddressInstance(
                   Values.LOCAL_USERNAME.getAddress()
                );
            }
            final PbOptional<String> localPassword
                = store.getValue(Values.LOCAL_PASSWORD.getAddress());
            // Follows the same rule as the username: a missing password is tolerated only when
            // local login resolves to false.
            if (localPassword.isPresent()) {
                builder.setLocalPassword(localPassword.get());
            } else if (builder.isLoginLocally()
                .orDefault(isLoginLocallyDefault())) {
                throw PbRestorationException.newMissingAddressInstance(
                   Values.LOCAL_PASSWORD.getAddress()
                );
            }
            final PbOptional<PasswordChange> passwordChange
                = PasswordChange.fromString(
                    store.getValue(Values.PASSWORD_CHANGE.getAddress())
                );
            // Text that fromString does not recognise leaves passwordChange unset, so it resolves
            // to NOT_NECESSARY later instead of failing the restore.
            if (passwordChange.isPresent()) {
                builder.setPasswordChange(passwordChange.get());
            }
            final PbOptional<PbStore> ldapAuthentications
                = store.getStore(Stores.LDAP_AUTHENTICATIONS.getAddress());
            // Without a nested LDAP store the empty list from the field initialiser stays in
            // place; nested restore errors propagate.
            if (ldapAuthentications.isPresent()) {
                builder.setLdapAuthentications(LdapUserList.restore(
                    ldapAuthentications.get()
                ));
            }
            final PbOptional<PbStore> roleIdSet
                = store.getStore(Stores.ROLE_ID_SET.getAddress());
            if (roleIdSet.isPresent()) {
                builder.setRoleIdSet(RoleIdSet.restore(roleIdSet.get()));
            }
            final PbOptional<RoleBuiltInSet> roleBuiltInSet
                = RoleBuiltInSet.fromString(
                    store.getValue(Values.ROLE_BUILT_IN_SET.getAddress()
                ));
            // A missing or unparsed built-in role set keeps the empty set.
            if (roleBuiltInSet.isPresent()) {
                builder.setRoleBuiltInSet(roleBuiltInSet.get());
            }
            return builder;
        }

        /**
         * Starting values for a new builder: defaultables unset, empty strings, an empty email
         * optional and empty role and LDAP collections.
         */
        private PbDefaultable<Boolean> loginLocally = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> ldapLogin = PbDefaultable.getDefault();
        private String displayName = "";
        private PbOptional<String> emailAddress = PbOptional.empty();
        private PbDefaultable<Boolean> enabled = PbDefaultable.getDefault();
        /**
         * Has no initial value, so it stays null until setLocalUsername is called; restore can
         * leave it null when local login is off.
         */
        private LocalUserName localUsername;
        private String localPassword = "";
        private PbDefaultable<PasswordChange> passwordChange
            = PbDefaultable.getDefault();
        private LdapUserList ldapAuthentications
            = LdapUserList.getEmptyInstance();
        private RoleIdSet roleIdSet = RoleIdSet.getEmptyInstance();
        private RoleBuiltInSet roleBuiltInSet
            = RoleBuiltInSet.getEmptyInstance();

        private Builder() {
            super();
        }

        /**
         * Copies each field reference of the source, so newBuilder starts from exactly the
         * template's values, including which defaultables are still unset.
         */
        private Builder(UserTemplate source) {
            PbArguments.checkNotNull(source, "source");
            loginLocally = source.loginLocally;
            ldapLogin = source.ldapLogin;
            displayName = source.displayName;
            emailAddress = source.emailAddress;
            enabled = source.enabled;
            localUsername = source.localUsername;
            localPassword = source.localPassword;
            passwordChange = source.passwordChange;
            ldapAuthentications = source.ldapAuthentications;
            roleIdSet = source.roleIdSet;
            roleBuiltInSet = source.roleBuiltInSet;
        }

        public PbDefaultable<Boolean> isLoginLocally() {
            return loginLocally;
        }

        public Builder setLoginLocally(PbDefaultable<Boolean> loginLocally) {
            PbArguments.checkNotNull(loginLocally, "loginLocally");
            this.loginLocally = loginLocally;
            return this;
        }

        /**
         * Wraps the value as explicit, so even passing the default value, such as true, marks the
         * field as set and store(false) then writes it.
         */
        public Builder setLoginLocally(boolean loginLocally) {
            return setLoginLocally(PbDefaultable.of(loginLocally));
        }

        public PbDefaultable<Boolean> isLdapLogin() {
            return ldapLogin;
        }

        public Builder setLdapLogin(PbDefaultable<Boolean> ldapLogin) {
            PbArguments.checkNotNull(ldapLogin, "ldapLogin");
            this.ldapLogin = ldapLogin;
            return this;
        }

        public Builder setLdapLogin(boolean ldapLogin) {
            return setLdapLogin(PbDefaultable.of(ldapLogin));
        }

        public String getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(String displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public PbOptional<String> getEmailAddress() {
            return emailAddress;
        }

        public Builder setEmailAddress(PbOptional<String> emailAddress) {
            PbArguments.checkNotNull(emailAddress, "emailAddress");
            this.emailAddress = emailAddress;
            return this;
        }

        /**
         * Wraps the text as a present optional; to clear the email address, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setEmailAddress(String emailAddress) {
            return setEmailAddress(PbOptional.of(emailAddress));
        }

        public PbDefaultable<Boolean> isEnabled() {
            return enabled;
        }

        public Builder setEnabled(PbDefaultable<Boolean> enabled) {
            PbArguments.checkNotNull(enabled, "enabled");
            this.enabled = enabled;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            return setEnabled(PbDefaultable.of(enabled));
        }

        public LocalUserName getLocalUsername() {
            return localUsername;
        }

        public Builder setLocalUsername(LocalUserName localUsername) {
            PbArguments.checkNotNull(localUsername, "localUsername");
            this.localUsername = localUsername;
            return this;
        }

        public String getLocalPassword() {
            return localPassword;
        }

        public Builder setLocalPassword(String localPassword) {
            PbArguments.checkNotNull(localPassword, "localPassword");
            this.localPassword = localPassword;
            return this;
        }

        public PbDefaultable<PasswordChange> getPasswordChange() {
            return passwordChange;
        }

        public Builder setPasswordChange(
                PbDefaultable<PasswordChange> passwordChange) {
            PbArguments.checkNotNull(passwordChange, "passwordChange");
            this.passwordChange = passwordChange;
            return this;
        }

        /**
         * Like the boolean setters, this marks the level as explicit even when it equals
         * NOT_NECESSARY.
         */
        public Builder setPasswordChange(PasswordChange passwordChange) {
            return setPasswordChange(PbDefaultable.of(passwordChange));
        }

        public LdapUserList getLdapAuthentications() {
            return ldapAuthentications;
        }

        public Builder setLdapAuthentications(
                LdapUserList ldapAuthentications) {
            PbArguments.checkNotNull(
                ldapAuthentications,
                "ldapAuthentications"
            );
            this.ldapAuthentications = ldapAuthentications;
            return this;
        }

        public RoleIdSet getRoleIdSet() {
            return roleIdSet;
        }

        public Builder setRoleIdSet(
                RoleIdSet roleIdSet) {
            PbArguments.checkNotNull(roleIdSet, "roleIdSet");
            this.roleIdSet = roleIdSet;
            return this;
        }

        public RoleBuiltInSet getRoleBuiltInSet() {
            return roleBuiltInSet;
        }

        public Builder setRoleBuiltInSet(
                RoleBuiltInSet roleBuiltInSet) {
            PbArguments.checkNotNull(roleBuiltInSet, "roleBuiltInSet");
            this.roleBuiltInSet = roleBuiltInSet;
            return this;
        }

        /**
         * Each call returns a new template with the builder's current values, and the builder
         * stays usable afterwards.
         */
        public UserTemplate build() {
            return new UserTemplate(this);
        }

        /**
         * Builds a throwaway template so that builder and template serialise identically.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a fresh template on each call, so the cached hash of an earlier build is not
         * reused.
         */
        @Override
        public int hashCode() {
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
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the templates they would build are equal, which
            // holds the equals and hashCode contract together.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Keys for the single-valued entries of the store; store writes them and Builder.restore reads
     * them, so both sides use the same names.
     */
    private enum Values {
        LOGIN_LOCALLY           ("loginLocally"),
        LDAP_LOGIN              ("ldapLogin"),
        DISPLAY_NAME            ("displayName"),
        EMAIL_ADDRESS           ("emailAddress"),
        ENABLED                 ("enabled"),
        LOCAL_USERNAME          ("localUsername"),
        LOCAL_PASSWORD          ("localPassword"),
        PASSWORD_CHANGE         ("passwordChange"),
        ROLE_BUILT_IN_SET       ("roleBuiltInSet");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // These strings are the keys in stored data, so renaming one makes existing stores
            // restore without that entry, or fail for a required one.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Keys for entries that hold a whole nested store rather than a single value, written with
     * setStore and read with getStore.
     */
    private enum Stores {
        LDAP_AUTHENTICATIONS    ("ldapAuthentications"),
        ROLE_ID_SET             ("roleIdSet");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

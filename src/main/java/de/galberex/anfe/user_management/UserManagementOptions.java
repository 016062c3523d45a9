/*
 * Holds the user-management configuration as an immutable value: super-user options, a custom user
 * table, a role table, AAD authority options, an LDAP authority options table and a flag for
 * ignoring users without an email address. Values are made through the nested Builder, which
 * starts from defaults, from a copy of an existing instance, or from a PbStore read by restore.
 * store writes each part under a fixed address from the private Stores and Values enums, and
 * restore reads the same addresses back, so the two must stay in step. equals and hashCode cover
 * all six fields, and toString prints the store form with both store flags off.
 */
package de.galberex.anfe.user_management;

import de.galberex.anfe.user_management.aad.AadAuthorityServiceOptions;
import de.galberex.anfe.user_management.ldap.LdapAuthorityOptionsTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class UserManagementOptions  {

    /**
     * Addresses of the nested stores, one per composite field; store writes and Builder.restore
     * reads under these same strings, so changing one means data written under the old name is no
     * longer found on restore.
     */
    private enum Stores implements PbStoreField {
        SUPER_USER("superUser"),
        USERS("users"),
        ROLES("roles"),
        AAD_AUTHORITY_OPTIONS("aadAuthorityOptions"),
        LDAP_AUTHORITY_OPTIONS("ldapAuthorityOptions");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of plain scalar values; as with Stores, each string is the key both when writing
     * and when restoring.
     */
    private enum Values implements PbStoreField {
        IGNORE_USERS_WITHOUT_EMAIL_ADDRESS("ignoreUsersWithoutEmailAddress");

        private final PbStoreAddress address;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh Builder, so it carries every builder default: the default super user,
     * empty user, role and LDAP tables, empty disabled AAD options and the flag false.
     */
    private static final UserManagementOptions DEFAULT_INSTANCE = new UserManagementOptions(Builder.newInstance());

    public static UserManagementOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries missing from the store fall back to the builder defaults, so restoring a store that
     * holds none of the addresses gives a value equal to the default instance.
     */
    public static UserManagementOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final SuperUserOptions superUser;
    private final CustomUserTable users;
    private final RoleTable roles;
    private final AadAuthorityServiceOptions aadAuthorityOptions;
    private final LdapAuthorityOptionsTable ldapAuthorityOptions;
    private final boolean ignoreUsersWithoutEmailAddress;
    /**
     * Lazily cached result of hashCode; 0 means not yet computed, so a hash that really works out
     * to 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Takes the builder's references as they are; the builder fills every field with a default and
     * its setters reject null, so no object field here is replaced by null.
     */
    private UserManagementOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.superUser = builder.superUser;
        this.users = builder.users;
        this.roles = builder.roles;
        this.aadAuthorityOptions = builder.aadAuthorityOptions;
        this.ldapAuthorityOptions = builder.ldapAuthorityOptions;
        this.ignoreUsersWithoutEmailAddress = builder.ignoreUsersWithoutEmailAddress;
    }

    public SuperUserOptions getSuperUser() {
        return superUser;
    }

    public CustomUserTable getUsers() {
        return users;
    }

    public RoleTable getRoles() {
        return roles;
    }

    public AadAuthorityServiceOptions getAadAuthorityOptions() {
        return aadAuthorityOptions;
    }

    public LdapAuthorityOptionsTable getLdapAuthorityOptions() {
        return ldapAuthorityOptions;
    }

    public boolean getIgnoreUsersWithoutEmailAddress() {
        return ignoreUsersWithoutEmailAddress;
    }

    /**
     * Assembles a fresh PbStore holding every part, each under its address from Stores or Values.
     * The two flags are passed on only to the parts that accept them, and each part decides what
     * they mean for its own output.
     */
    public PbStore store(final boolean includeDefaults,
            final boolean includePrivateData) {
        final PbStore.Builder builder = PbStore.Builder.newInstance();

        builder.setStore(Stores.SUPER_USER.getAddress(),
                superUser.store(includeDefaults));
        builder.setStore(Stores.USERS.getAddress(), users.store(includeDefaults));
        // RoleTable.store takes neither flag, so the roles are written the same way whatever flags
        // the caller passes.
        builder.setStore(Stores.ROLES.getAddress(), roles.store());
        // The AAD options take both flags, bundled into a PbStoreOptions object rather than passed
        // as separate arguments.
        builder.setStore(Stores.AAD_AUTHORITY_OPTIONS.getAddress(), aadAuthorityOptions.store(
                PbStoreOptions.Builder.newInstance()
                .setIncludeDefaults(includeDefaults)
                .setIncludePrivateData(includePrivateData)
                .build()));
        // The LDAP table receives only includePrivateData, whereas the super user and users above
        // receive only includeDefaults.
        builder.setStore(Stores.LDAP_AUTHORITY_OPTIONS.getAddress(),
                ldapAuthorityOptions.store(includePrivateData));

        // The flag is written regardless of includeDefaults, even when it holds its default false.
        builder.setValueBool(
                Values.IGNORE_USERS_WITHOUT_EMAIL_ADDRESS.getAddress(), ignoreUsersWithoutEmailAddress);

        return builder.build();
    }

    /**
     * The new builder shares this instance's field objects rather than copying them, so building
     * it unchanged yields a value equal to this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UserManagementOptions source) {
            return new Builder(source);
        }

        /**
         * Each entry is optional: the builder starts from defaults and overwrites only the fields
         * whose address is present. For example, a store holding only the roles entry restores a
         * role table and leaves the super user at its default, the other tables empty, the AAD
         * options empty and disabled, and the email flag false.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> superUserStore = store
                    .getStore(Stores.SUPER_USER.getAddress());
            if (superUserStore.isPresent()) {
                builder.setSuperUser(SuperUserOptions
                        .restore(superUserStore.get()));
            }

            final PbOptional<PbStore> usersStore = store
                    .getStore(Stores.USERS.getAddress());
            if (usersStore.isPresent()) {
                builder.setUsers(CustomUserTable.restore(usersStore.get()));
            }

            final PbOptional<PbStore> rolesStore = store
                    .getStore(Stores.ROLES.getAddress());
            if (rolesStore.isPresent()) {
                builder.setRoles(RoleTable.restore(rolesStore.get()));
            }

            final PbOptional<PbStore> aadAuthorityOptionsStore = store.getStore(Stores.AAD_AUTHORITY_OPTIONS.getAddress());
            if (aadAuthorityOptionsStore.isPresent()) {
                builder.setAadAuthorityOptions(AadAuthorityServiceOptions.restore(aadAuthorityOptionsStore.get()));
            }

            final PbOptional<PbStore> ldapAuthorityOptionsStore = store.getStore(Stores.LDAP_AUTHORITY_OPTIONS.getAddress());
            if (ldapAuthorityOptionsStore.isPresent()) {
                builder.setLdapAuthorityOptions(LdapAuthorityOptionsTable.restore(ldapAuthorityOptionsStore.get()));
            }

            final PbOptional<Boolean> ignoreUsersWithoutEmailAddress = store.getValueBool(Values.IGNORE_USERS_WITHOUT_EMAIL_ADDRESS.getAddress());
            if (ignoreUsersWithoutEmailAddress.isPresent()) {
                builder.setIgnoreUsersWithoutEmailAddress(ignoreUsersWithoutEmailAddress.get());
            }

            return builder;
        }

        private SuperUserOptions superUser;
        private CustomUserTable users;
        private RoleTable roles;
        private AadAuthorityServiceOptions aadAuthorityOptions;
        private LdapAuthorityOptionsTable ldapAuthorityOptions;
        private boolean ignoreUsersWithoutEmailAddress;

        /**
         * Defaults used by newInstance, by restore for absent entries, and therefore by
         * DEFAULT_INSTANCE.
         */
        private Builder() {
            this.superUser = SuperUserOptions.getDefaultInstance();
            this.users = CustomUserTable.getEmptyInstance();
            this.roles = RoleTable.getEmptyInstance();
            this.aadAuthorityOptions = AadAuthorityServiceOptions.getEmptyDisabledInstance();
            this.ldapAuthorityOptions = LdapAuthorityOptionsTable.getEmptyInstance();
            this.ignoreUsersWithoutEmailAddress = false;
        }

        /**
         * Used by copyOf and newBuilder; takes the source's field references directly.
         */
        private Builder(final UserManagementOptions source) {
            PbArguments.checkNotNull(source, "source");

            superUser = source.superUser;
            users = source.users;
            roles = source.roles;
            aadAuthorityOptions = source.aadAuthorityOptions;
            ldapAuthorityOptions = source.ldapAuthorityOptions;
            ignoreUsersWithoutEmailAddress = source.ignoreUsersWithoutEmailAddress;
        }

        public SuperUserOptions getSuperUser() {
            return superUser;
        }

        public Builder setSuperUser(final SuperUserOptions superUser) {
            PbArguments.checkNotNull(superUser, "superUser");
            this.superUser = superUser;
            return this;
        }

        public CustomUserTable getUsers() {
            return users;
        }

        public Builder setUsers(final CustomUserTable users) {
            PbArguments.checkNotNull(users, "users");
            this.users = users;
            return this;
        }

        public RoleTable getRoles() {
            return roles;
        }

        public Builder setRoles(final RoleTable roles) {
            PbArguments.checkNotNull(roles, "roles");
            this.roles = roles;
            return this;
        }

        public AadAuthorityServiceOptions getAadAuthorityOptions() {
            return aadAuthorityOptions;
        }

        public Builder setAadAuthorityOptions(final AadAuthorityServiceOptions aadAuthorityOptions) {
            PbArguments.checkNotNull(aadAuthorityOptions, "aadAuthorityOptions");
            this.aadAuthorityOptions = aadAuthorityOptions;
            return this;
        }

        public LdapAuthorityOptionsTable getLdapAuthorityOptions() {
            return ldapAuthorityOptions;
        }

        public Builder setLdapAuthorityOptions(final LdapAuthorityOptionsTable ldapAuthorityOptions) {
            PbArguments.checkNotNull(ldapAuthorityOptions, "ldapAuthorityOptions");
            this.ldapAuthorityOptions = ldapAuthorityOptions;
            return this;
        }

        public boolean getIgnoreUsersWithoutEmailAddress() {
            return ignoreUsersWithoutEmailAddress;
        }

        public Builder setIgnoreUsersWithoutEmailAddress(final boolean ignoreUsersWithoutEmailAddress) {
            PbArguments.checkNotNull(ignoreUsersWithoutEmailAddress, "ignoreUsersWithoutEmailAddress");
            this.ignoreUsersWithoutEmailAddress = ignoreUsersWithoutEmailAddress;
            return this;
        }

        /**
         * Each call creates a new instance from the current fields, so later setter calls do not
         * affect values built earlier.
         */
        public UserManagementOptions build() {
            return new UserManagementOptions(this);
        }

        /**
         * Builds a snapshot and stores it, so the builder's current state is written by exactly
         * the same rules as an instance.
         */
        public PbStore store(final boolean includeDefaults,
                final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        /**
         * Builds a snapshot on every call, so the result follows the current settings and changes
         * after any setter; a builder must not be changed while it sits in a hash-based
         * collection.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the instances they build are equal field by field; a fresh
         * instance is built on both sides for each comparison.
         */
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Combines the six field hashes with multiplier 31 in declaration order, starting from 1, and
     * caches the result in hash; the boolean goes through Booleans.hashCode.
     */
    @Override
    public int hashCode() {
        int h = hash;

        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + superUser.hashCode();
            h = prime * h + users.hashCode();
            h = prime * h + roles.hashCode();
            h = prime * h + aadAuthorityOptions.hashCode();
            h = prime * h + ldapAuthorityOptions.hashCode();
            h = prime * h + Booleans.hashCode(ignoreUsersWithoutEmailAddress);
            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserManagementOptions)) {
            return false;
        }

        final UserManagementOptions other = (UserManagementOptions) obj;

        // Only when both sides have already cached their hash can differing values prove
        // inequality cheaply; equal hashes, or an uncached side, still fall through to the
        // field-by-field comparison below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!superUser.equals(other.superUser)) {
            return false;
        }

        if (!users.equals(other.users)) {
            return false;
        }

        if (!roles.equals(other.roles)) {
            return false;
        }

        if (!aadAuthorityOptions.equals(other.aadAuthorityOptions)) {
            return false;
        }

        if (!ldapAuthorityOptions.equals(other.ldapAuthorityOptions)) {
            return false;
        }

        if (ignoreUsersWithoutEmailAddress != other.ignoreUsersWithoutEmailAddress) {
            return false;
        }

        return true;
    }

    /**
     * Passes false for both flags, so the text form leaves out defaults and private data as far as
     * each part applies those flags.
     */
    @Override
    public String toString() {
        return store(false, false).toString();
    }

}

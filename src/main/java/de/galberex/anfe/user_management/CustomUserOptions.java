/*
 * Holds one user's id together with the user's config, account, role id set and built-in role set,
 * and turns them into a PbStore and back. A Builder is the only way to create instances: it starts
 * from default or empty parts, which are replaced through setters or by restore, and build copies
 * its current fields into a new object. The store method writes each part under a fixed address
 * from the Stores or Values enum, and restore reads the same addresses. All fields are final apart
 * from a lazily cached hash.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CustomUserOptions {

    /**
     * Every part other than the id keeps the default or empty value set by the Builder
     * constructor.
     */
    public static CustomUserOptions newInstance(CustomUserId id) {
        return Builder.newInstance(id).build();
    }

    /**
     * The id is read from the store itself, so the store must have been written with includeId set
     * to true, or restoration throws.
     */
    public static CustomUserOptions restore(PbStore store)
        throws PbRestorationException {

        return Builder.restore(store).build();
    }

    /**
     * The caller supplies the id; any id held in the store is never read, which suits stores
     * written with includeId set to false.
     */
    public static CustomUserOptions restore(CustomUserId id, PbStore store) {
        return Builder.restore(id, store).build();
    }

    private final CustomUserId id;
    private final UserConfig config;
    private final CustomUserAccount account;
    private final RoleIdSet roles;
    private final RoleBuiltInSet roleBuiltIns;

    /**
     * Zero means the hash has not been computed yet. A combined hash that happens to be zero is
     * therefore recomputed on every call.
     */
    private int hash;

    /**
     * Field references are copied, so later setter calls on the same builder do not affect this
     * object.
     */
    private CustomUserOptions(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");

        this.id            = builder.id;
        this.config        = builder.config;
        this.account       = builder.account;
        this.roles         = builder.roles;
        this.roleBuiltIns  = builder.roleBuiltIns;
    }

    public CustomUserId getId() {
        return id;
    }

    public UserConfig getConfig() {
        return config;
    }

    public CustomUserAccount getAccount() {
        return account;
    }

    public RoleIdSet getRoles() {
        return roles;
    }

    public RoleBuiltInSet getRoleBuiltIns() {
        return roleBuiltIns;
    }

    /**
     * The includeDefaults flag reaches only the config store. The account and roles are stored as
     * nested stores, and the built-in roles are stored as a single string value.
     */
    public PbStore store(boolean includeId, boolean includeDefaults) {

        PbStore.Builder builder = PbStore.Builder.newInstance();

        if (includeId)
            builder.setValue(Values.ID.getAddress(), id);

        builder.setStore(Stores.CONFIG.getAddress(),
                         config.store(includeDefaults));

        builder.setStore(Stores.ACCOUNT.getAddress(),
                         account.store());

        builder.setStore(Stores.ROLES.getAddress(),
                         roles.store());

        // This string form is parsed back by RoleBuiltInSet.fromString during restore.
        builder.setValue(Values.ROLE_BUILT_INS.getAddress(),
                         roleBuiltIns.toString());

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {

        int result = hash;

        // The hash combines the five fields in the same order that equals compares them.
        if (result == 0) {

            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + config.hashCode();
            result = prime * result + account.hashCode();
            result = prime * result + roles.hashCode();
            result = prime * result + roleBuiltIns.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (!(obj instanceof CustomUserOptions))
            return false;

        CustomUserOptions other = (CustomUserOptions) obj;

        // When both hashes are already cached and differ, some field must differ, so the
        // field-by-field comparison is skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!id.equals(other.id))
            return false;

        if (!config.equals(other.config))
            return false;

        if (!account.equals(other.account))
            return false;

        if (!roles.equals(other.roles))
            return false;

        if (!roleBuiltIns.equals(other.roleBuiltIns))
            return false;

        return true;
    }

    @Override
    public String toString() {
        // The id is included while config defaults are left out, giving a shorter text.
        return store(true, false).toString();
    }

    public static final class Builder {

        public static Builder newInstance(CustomUserId id) {
            return new Builder(id);
        }

        public static Builder copyOf(CustomUserOptions source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
            throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            // A missing or unparseable id yields an empty optional, which leads to an exception
            // that names the id address.
            PbOptional<CustomUserId> id =
                CustomUserId.fromString(store.getValue(Values.ID.getAddress()));

            if (id.isPresent())
                return restore(id.get(), store);
            else
                throw PbRestorationException.newMissingAddressInstance(
                    Values.ID.getAddress());
        }

        /**
         * Each part is restored only when its nested store or value is present. Otherwise the
         * default from the Builder constructor remains; for example, a store holding only a roles
         * store yields the default config and account with the restored roles. An unparseable
         * built-in roles value also leaves the empty set in place.
         */
        public static Builder restore(CustomUserId id, PbStore store) {

            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance(id);

            PbOptional<PbStore> configStore =
                store.getStore(Stores.CONFIG.getAddress());

            if (configStore.isPresent())
                builder.setConfig(UserConfig.restore(configStore.get()));

            PbOptional<PbStore> accountStore =
                store.getStore(Stores.ACCOUNT.getAddress());

            if (accountStore.isPresent())
                builder.setAccount(CustomUserAccount.restore(accountStore.get()));

            PbOptional<PbStore> rolesStore =
                store.getStore(Stores.ROLES.getAddress());

            if (rolesStore.isPresent())
                builder.setRoles(RoleIdSet.restore(rolesStore.get()));

            PbOptional<RoleBuiltInSet> roleBuiltIns = RoleBuiltInSet.fromString(
                store.getValue(Values.ROLE_BUILT_INS.getAddress()));

            if (roleBuiltIns.isPresent())
                builder.setRoleBuiltIns(roleBuiltIns.get());

            return builder;
        }

        private CustomUserId id;
        private UserConfig config;
        private CustomUserAccount account;
        private RoleIdSet roles;
        private RoleBuiltInSet roleBuiltIns;

        /**
         * The parts start at their defaults before setId runs. setId rejects a null id with an
         * argument check.
         */
        private Builder(CustomUserId id) {

            this.config       = UserConfig.getDefaultInstance();
            this.account      = CustomUserAccount.getDefaultInstance();
            this.roles        = RoleIdSet.getEmptyInstance();
            this.roleBuiltIns = RoleBuiltInSet.getEmptyInstance();

            setId(id);
        }

        /**
         * The parts are shared with the source rather than copied, so a builder made by newBuilder
         * is equal to its source until a setter is called.
         */
        private Builder(CustomUserOptions source) {

            PbArguments.checkNotNull(source, "source");

            this.id           = source.id;
            this.config       = source.config;
            this.account      = source.account;
            this.roles        = source.roles;
            this.roleBuiltIns = source.roleBuiltIns;
        }

        public CustomUserId getId() {
            return id;
        }

        public Builder setId(CustomUserId id) {

            PbArguments.checkNotNull(id, "id");

            this.id = id;

            return this;
        }

        /**
         * The string is converted by CustomUserId.newInstance, and setId then applies the null
         * check to the result.
         */
        public Builder setId(String id) {
            return setId(CustomUserId.newInstance(id));
        }

        public UserConfig getConfig() {
            return config;
        }

        public Builder setConfig(UserConfig config) {

            PbArguments.checkNotNull(config, "config");

            this.config = config;

            return this;
        }

        public CustomUserAccount getAccount() {
            return account;
        }

        public Builder setAccount(CustomUserAccount account) {

            PbArguments.checkNotNull(account, "account");

            this.account = account;

            return this;
        }

        public RoleIdSet getRoles() {
            return roles;
        }

        public Builder setRoles(RoleIdSet roles) {

            PbArguments.checkNotNull(roles, "roles");

            this.roles = roles;

            return this;
        }

        public RoleBuiltInSet getRoleBuiltIns() {
            return roleBuiltIns;
        }

        public Builder setRoleBuiltIns(RoleBuiltInSet roleBuiltIns) {

            PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");

            this.roleBuiltIns = roleBuiltIns;

            return this;
        }

        public CustomUserOptions build() {
            return new CustomUserOptions(this);
        }

        /**
         * This method and the hashCode, equals and toString overrides below each build a fresh
         * instance first, so they reflect the builder's current state and never reuse a cached
         * hash.
         */
        public PbStore store(boolean includeId, boolean includeDefaults) {

            return build().store(includeId, includeDefaults);
        }

        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when the options they would build at this moment are equal, so
         * the result can change after a setter call.
         */
        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;

            if (!(obj instanceof Builder))
                return false;

            Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * These addresses hold nested stores, which are read with getStore and written with setStore.
     */
    private static enum Stores implements PbStoreField {

        CONFIG ("config"),
        ACCOUNT("account"),
        ROLES  ("roles");

        private final PbStoreAddress address;

        private Stores(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * These addresses hold single values, which are read with getValue and then parsed by
     * fromString.
     */
    private static enum Values implements PbStoreField {

        ID             ("id"),
        ROLE_BUILT_INS ("roleBuiltIns");

        private final PbStoreAddress address;

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

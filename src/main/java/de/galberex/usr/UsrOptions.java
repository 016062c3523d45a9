/*
 * Holds the user settings as an immutable value of four parts: a super-user options object and
 * maps of custom users, app users and roles. Instances are only made through the nested Builder,
 * which starts either from a default super user and three empty maps or from a copy of an existing
 * instance. store writes each part as a sub-store under a fixed address from the Stores enum, and
 * restore reads the same addresses back, keeping the builder default for any address that is
 * absent. Equality and hashing go through the four parts, and toString renders the store.
 */
package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.usr.app_user.UsrAppUserEntityOptionsMap;
import de.galberex.usr.custom_user.UsrCustomUserEntityOptionsMap;
import de.galberex.usr.super_user.UsrSuperUserEntityOptions;

public final class UsrOptions implements PbToStoreConvertible {

    /**
     * Shared instance built from a fresh builder, so it holds the default super user and three
     * empty maps; restoring a store with none of the four addresses yields an equal value.
     */
    private static final UsrOptions DEFAULT_INSTANCE = new UsrOptions(Builder.newInstance());

    public static UsrOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static UsrOptions restore(final PbStore store, final PbRestoreOptions options) {
        return Builder.restore(store, options).build();
    }

    /**
     * Copies the four references as they stand in the builder; later setter calls on the builder
     * replace the builder's own fields and so do not reach this instance.
     */
    private UsrOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.superUser = builder.superUser;
        this.customUsers = builder.customUsers;
        this.appUsers = builder.appUsers;
        this.roles = builder.roles;
    }

    private final UsrSuperUserEntityOptions superUser;
    private final UsrCustomUserEntityOptionsMap customUsers;
    private final UsrAppUserEntityOptionsMap appUsers;
    private final UsrRoleOptionsMap roles;

    public UsrSuperUserEntityOptions getSuperUser() {
        return this.superUser;
    }

    public UsrCustomUserEntityOptionsMap getCustomUsers() {
        return this.customUsers;
    }

    public UsrAppUserEntityOptionsMap getAppUsers() {
        return this.appUsers;
    }

    public UsrRoleOptionsMap getRoles() {
        return this.roles;
    }

    /**
     * Stores each part with the same options and nests the results under the Stores addresses;
     * these must be the addresses restore reads, or a round trip silently falls back to defaults
     * for that part.
     */
    @Override
    public PbStore store(final PbStoreOptions options) {
        PbArguments.checkNotNull(options, "options");

        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setStore(Stores.SUPER_USER.getAddress(), this.superUser.store(options));
        builder.setStore(Stores.CUSTOM_USERS.getAddress(), this.customUsers.store(options));
        builder.setStore(Stores.APP_USERS.getAddress(), this.appUsers.store(options));
        builder.setStore(Stores.ROLES.getAddress(), this.roles.store(options));
        return builder.build();
    }

    /**
     * Returns a builder preloaded with this instance's four parts, so setting one part and
     * building changes only that part.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash code where zero means not yet computed, so an instance whose combined hash truly
     * comes out as zero is recomputed on every call.
     */
    private int hash = 0;

    @Override
    public int hashCode() {
        int result = this.hash;
        if (0 == result) {
            // Combines the part hashes with the multiply-by-31 scheme starting from 1: part hashes
            // a, b, c, d give 31*(31*(31*(31+a)+b)+c)+d, with int overflow wrapping around.
            final int prime = 31;
            result = 1;
            result = prime * result + this.superUser.hashCode();
            result = prime * result + this.customUsers.hashCode();
            result = prime * result + this.appUsers.hashCode();
            result = prime * result + this.roles.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UsrOptions)) {
            return false;
        }
        final UsrOptions other = (UsrOptions) obj;
        // Short cut: two instances whose hashes are both already cached and differ cannot be
        // equal; if either hash is still zero the check is skipped and the parts are compared one
        // by one.
        if ((0 != this.hash) && (0 != other.hash) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.superUser.equals(other.superUser)) {
            return false;
        }
        if (!this.customUsers.equals(other.customUsers)) {
            return false;
        }
        if (!this.appUsers.equals(other.appUsers)) {
            return false;
        }
        if (!this.roles.equals(other.roles)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the store made with the to-string options, so the text has the same structure as
        // stored data.
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart that collects the four parts; its store, hashCode, equals and toString
     * each build a fresh UsrOptions on every call, so their results follow the builder's current
     * fields.
     */
    public static final class Builder implements PbToStoreConvertible {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UsrOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the newInstance defaults and overwrites only the parts whose sub-store is
         * present, restoring each through its own type with the same options; a store holding only
         * roles, for example, yields the default super user, two empty user maps and the restored
         * roles.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<PbStore> superUserStore = store.getStore(Stores.SUPER_USER.getAddress());
            if (superUserStore.isPresent()) {
                builder.setSuperUser(UsrSuperUserEntityOptions.restore(superUserStore.get(), options));
            }
            final PbOptional<PbStore> customUsersStore = store.getStore(Stores.CUSTOM_USERS.getAddress());
            if (customUsersStore.isPresent()) {
                builder.setCustomUsers(UsrCustomUserEntityOptionsMap.restore(customUsersStore.get(), options));
            }
            final PbOptional<PbStore> appUsersStore = store.getStore(Stores.APP_USERS.getAddress());
            if (appUsersStore.isPresent()) {
                builder.setAppUsers(UsrAppUserEntityOptionsMap.restore(appUsersStore.get(), options));
            }
            final PbOptional<PbStore> rolesStore = store.getStore(Stores.ROLES.getAddress());
            if (rolesStore.isPresent()) {
                builder.setRoles(UsrRoleOptionsMap.restore(rolesStore.get(), options));
            }
            return builder;
        }

        private UsrSuperUserEntityOptions superUser;
        private UsrCustomUserEntityOptionsMap customUsers;
        private UsrAppUserEntityOptionsMap appUsers;
        private UsrRoleOptionsMap roles;

        /**
         * Without any setter call, build gives a value equal to getDefaultInstance.
         */
        private Builder() {
            this.superUser = UsrSuperUserEntityOptions.getDefaultInstance();
            this.customUsers = UsrCustomUserEntityOptionsMap.getEmptyInstance();
            this.appUsers = UsrAppUserEntityOptionsMap.getEmptyInstance();
            this.roles = UsrRoleOptionsMap.getEmptyInstance();
        }

        /**
         * Shares the source's part references rather than copying their content.
         */
        private Builder(final UsrOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.superUser = source.superUser;
            this.customUsers = source.customUsers;
            this.appUsers = source.appUsers;
            this.roles = source.roles;
        }

        public UsrSuperUserEntityOptions getSuperUser() {
            return this.superUser;
        }

        /**
         * Each setter passes its argument through PbArguments.checkNotNull before storing it;
         * hashCode, equals and store call methods on all four parts without null checks of their
         * own.
         */
        public Builder setSuperUser(final UsrSuperUserEntityOptions superUser) {
            PbArguments.checkNotNull(superUser, "superUser");
            this.superUser = superUser;
            return this;
        }

        public UsrCustomUserEntityOptionsMap getCustomUsers() {
            return this.customUsers;
        }

        public Builder setCustomUsers(final UsrCustomUserEntityOptionsMap customUsers) {
            PbArguments.checkNotNull(customUsers, "customUsers");
            this.customUsers = customUsers;
            return this;
        }

        public UsrAppUserEntityOptionsMap getAppUsers() {
            return this.appUsers;
        }

        public Builder setAppUsers(final UsrAppUserEntityOptionsMap appUsers) {
            PbArguments.checkNotNull(appUsers, "appUsers");
            this.appUsers = appUsers;
            return this;
        }

        public UsrRoleOptionsMap getRoles() {
            return this.roles;
        }

        public Builder setRoles(final UsrRoleOptionsMap roles) {
            PbArguments.checkNotNull(roles, "roles");
            this.roles = roles;
            return this;
        }

        public UsrOptions build() {
            return new UsrOptions(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            return this.build().store(options);
        }

        /**
         * Nothing is cached here: a new instance is built per call, so the hash changes whenever a
         * part is set.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two distinct builders are equal when the values they would build are equal, and this
         * result changes with later setter calls.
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
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return this.build().toString();
        }
    }

    /**
     * Fixed sub-store addresses; the strings are the keys in stored data, so changing one makes
     * restore miss data written under the old key and use the default for that part.
     */
    private static enum Stores implements PbStoreField {
        SUPER_USER("superUser"),
        CUSTOM_USERS("customUsers"),
        APP_USERS("appUsers"),
        ROLES("roles")
        ;

        /**
         * Each address object is created once when the enum is initialized and then reused by
         * every store and restore call.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}

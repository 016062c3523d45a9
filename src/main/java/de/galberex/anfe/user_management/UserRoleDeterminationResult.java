/*
 * Holds the outcome of a role determination as an immutable value made of four sets: two role-id
 * sets and two built-in-role sets, one of each for roles and one of each for failed role checks.
 * Instances come from the nested Builder, which starts with four empty sets, copies an existing
 * result, or restores one from a PbStore. store writes the role-id sets as nested stores and the
 * built-in sets as plain values, and restore reads them back from the same addresses through
 * RoleIdSet.restore and RoleBuiltInSet.fromString. equals and hashCode cover all four sets.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class UserRoleDeterminationResult {

    /**
     * Addresses of the two role-id sets, which are written as nested stores; the same strings are
     * used when restoring.
     */
    private enum Stores implements PbStoreField {
        ROLES("roles"),
        FAILED_ROLE_CHECKS("failedRoleChecks");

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
     * Addresses of the two built-in sets, which are written as plain values rather than as nested
     * stores.
     */
    private enum Values implements PbStoreField {
        ROLE_BUILT_INS("roleBuiltIns"),
        FAILED_ROLE_BUILT_IN_CHECKS("failedRoleBuiltInChecks");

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
     * Built from a fresh Builder, so all four sets are the empty instances.
     */
    private static final UserRoleDeterminationResult DEFAULT_INSTANCE = new UserRoleDeterminationResult(
            Builder.newInstance());

    public static UserRoleDeterminationResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Entries that are absent, or built-in values for which fromString yields nothing, keep the
     * builder's empty defaults.
     */
    public static UserRoleDeterminationResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private final RoleIdSet roles;
    private final RoleBuiltInSet roleBuiltIns;
    private final RoleIdSet failedRoleChecks;
    private final RoleBuiltInSet failedRoleBuiltInChecks;
    /**
     * Lazily cached result of hashCode; 0 means not yet computed, so a hash that really works out
     * to 0 is recomputed on every call.
     */
    private int hash;

    private UserRoleDeterminationResult(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.roles = builder.roles;
        this.roleBuiltIns = builder.roleBuiltIns;
        this.failedRoleChecks = builder.failedRoleChecks;
        this.failedRoleBuiltInChecks = builder.failedRoleBuiltInChecks;
    }

    public RoleIdSet getRoles() {
        return roles;
    }

    public RoleBuiltInSet getRoleBuiltIns() {
        return roleBuiltIns;
    }

    public RoleIdSet getFailedRoleChecks() {
        return failedRoleChecks;
    }

    public RoleBuiltInSet getFailedRoleBuiltInChecks() {
        return failedRoleBuiltInChecks;
    }

    /**
     * Writes all four sets, empty ones included; there are no flags here, so the output depends
     * only on the sets.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setStore(Stores.ROLES.getAddress(), roles.store());
        // The value written here must be in a form RoleBuiltInSet.fromString accepts, because
        // Builder.restore reads it back only through that method.
        storeBuilder.setValue(Values.ROLE_BUILT_INS.getAddress(), roleBuiltIns);
        storeBuilder.setStore(Stores.FAILED_ROLE_CHECKS.getAddress(),
                failedRoleChecks.store());
        storeBuilder.setValue(Values.FAILED_ROLE_BUILT_IN_CHECKS.getAddress(),
                failedRoleBuiltInChecks);

        return storeBuilder.build();
    }

    /**
     * The new builder shares this result's set objects, so building it unchanged yields an equal
     * result.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final UserRoleDeterminationResult source) {
            return new Builder(source);
        }

        /**
         * Starts from four empty sets and replaces only those whose entry is present. For example,
         * a store holding only a failedRoleChecks store yields a result whose failedRoleChecks
         * comes from that store, while roles and both built-in sets stay empty.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<PbStore> rolesStore = store
                    .getStore(Stores.ROLES.getAddress());
            if (rolesStore.isPresent()) {
                builder.setRoles(RoleIdSet.restore(rolesStore.get()));
            }

            // The raw value from store.getValue is handed straight to fromString; a present result
            // replaces the empty default, an absent one leaves it in place.
            final PbOptional<RoleBuiltInSet> roleBuiltIns = RoleBuiltInSet.fromString(store.getValue(Values.ROLE_BUILT_INS.getAddress()));
            if (roleBuiltIns.isPresent()) {
                builder.setRoleBuiltIns(roleBuiltIns.get());
            }

            final PbOptional<PbStore> failedRoleChecksStore = store
                    .getStore(Stores.FAILED_ROLE_CHECKS.getAddress());
            if (failedRoleChecksStore.isPresent()) {
                builder.setFailedRoleChecks(RoleIdSet.restore(failedRoleChecksStore.get()));
            }

            final PbOptional<RoleBuiltInSet> failedRoleBuiltInChecks = RoleBuiltInSet.fromString(store.getValue(Values.FAILED_ROLE_BUILT_IN_CHECKS.getAddress()));
            if (failedRoleBuiltInChecks.isPresent()) {
                builder.setFailedRoleBuiltInChecks(failedRoleBuiltInChecks.get());
            }

            return builder;
        }

        private RoleIdSet roles;
        private RoleBuiltInSet roleBuiltIns;
        private RoleIdSet failedRoleChecks;
        private RoleBuiltInSet failedRoleBuiltInChecks;

        /**
         * All four sets start empty; these are the defaults for newInstance, for restore and thus
         * for DEFAULT_INSTANCE.
         */
        private Builder() {
            this.roles = RoleIdSet.getEmptyInstance();
            this.roleBuiltIns = RoleBuiltInSet.getEmptyInstance();
            this.failedRoleChecks = RoleIdSet.getEmptyInstance();
            this.failedRoleBuiltInChecks = RoleBuiltInSet.getEmptyInstance();
        }

        /**
         * Takes the source's references as they are, so the builder and the source share the same
         * set objects until a setter replaces one.
         */
        private Builder(final UserRoleDeterminationResult source) {
            PbArguments.checkNotNull(source, "source");

            roles = source.roles;
            roleBuiltIns = source.roleBuiltIns;
            failedRoleChecks = source.failedRoleChecks;
            failedRoleBuiltInChecks = source.failedRoleBuiltInChecks;
        }

        public RoleIdSet getRoles() {
            return roles;
        }

        public Builder setRoles(final RoleIdSet roles) {
            PbArguments.checkNotNull(roles, "roles");
            this.roles = roles;
            return this;
        }

        public RoleBuiltInSet getRoleBuiltIns() {
            return roleBuiltIns;
        }

        public Builder setRoleBuiltIns(final RoleBuiltInSet roleBuiltIns) {
            PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
            this.roleBuiltIns = roleBuiltIns;
            return this;
        }

        public RoleIdSet getFailedRoleChecks() {
            return failedRoleChecks;
        }

        public Builder setFailedRoleChecks(final RoleIdSet failedRoleChecks) {
            PbArguments.checkNotNull(failedRoleChecks, "failedRoleChecks");
            this.failedRoleChecks = failedRoleChecks;
            return this;
        }

        public RoleBuiltInSet getFailedRoleBuiltInChecks() {
            return failedRoleBuiltInChecks;
        }

        public Builder setFailedRoleBuiltInChecks(final RoleBuiltInSet failedRoleBuiltInChecks) {
            PbArguments.checkNotNull(failedRoleBuiltInChecks, "failedRoleBuiltInChecks");
            this.failedRoleBuiltInChecks = failedRoleBuiltInChecks;
            return this;
        }

        /**
         * Each call creates a new instance from the current sets, so later setter calls do not
         * change results built earlier.
         */
        public UserRoleDeterminationResult build() {
            return new UserRoleDeterminationResult(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * Builds a snapshot on every call, so the value changes after any setter; a builder must
         * not be changed while it sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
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

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Combines the four set hashes with multiplier 31 in declaration order, starting from 1, and
     * caches the result in hash.
     */
    @Override
    public int hashCode() {
        int h = hash;

        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + roles.hashCode();
            h = prime * h + roleBuiltIns.hashCode();
            h = prime * h + failedRoleChecks.hashCode();
            h = prime * h + failedRoleBuiltInChecks.hashCode();
            hash = h;
        }

        return h;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserRoleDeterminationResult)) {
            return false;
        }

        final UserRoleDeterminationResult other = (UserRoleDeterminationResult) obj;

        // Differing hashes prove inequality only when both sides have cached theirs; otherwise the
        // sets are compared one by one below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }

        if (!roles.equals(other.roles)) {
            return false;
        }

        if (!roleBuiltIns.equals(other.roleBuiltIns)) {
            return false;
        }

        if (!failedRoleChecks.equals(other.failedRoleChecks)) {
            return false;
        }

        if (!failedRoleBuiltInChecks.equals(other.failedRoleBuiltInChecks)) {
            return false;
        }

        return true;
    }

    /**
     * The text form is the store form, so it shows all four sets, empty ones included.
     */
    @Override
    public String toString() {
        return store().toString();
    }

}

/*
 * Pairs an LdapAuthenticationResult with a UserRoleDeterminationResult as an immutable value that
 * rejects null parts. store writes the two under fixed sub-store addresses taken from the Stores
 * enum, and restore reads them from the same addresses. When a sub-store is missing, restore
 * substitutes that type's default instance. hashCode is computed lazily and cached, and equals
 * uses the cached hashes to reject unequal pairs early.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.anfe.user_management.UserRoleDeterminationResult;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Result of testing an ldap authority: the authentication result and the determined user roles.
 *
 */
public final class LdapAuthorityTestResult {

    public static LdapAuthorityTestResult newInstance(final LdapAuthenticationResult authenticationResult, final UserRoleDeterminationResult rolesResult) {
        return new LdapAuthorityTestResult(authenticationResult, rolesResult);
    }

    /**
     * Each part is restored on its own: a store holding only rolesResult yields the default
     * authentication result paired with the restored roles.
     */
    public static LdapAuthorityTestResult restore(final PbStore store) {
        PbArguments.checkNotNull(store, "store");
        final PbOptional<PbStore> authenticationResultStore = store.getStore(Stores.AUTHENTICATION_RESULT.getAddress());
        final LdapAuthenticationResult authenticationResult;
        if (authenticationResultStore.isPresent()) {
            authenticationResult = LdapAuthenticationResult.restore(authenticationResultStore.get());
        } else {
            authenticationResult = LdapAuthenticationResult.getDefaultInstance();
        }
        final PbOptional<PbStore> rolesResultStore = store.getStore(Stores.ROLES_RESULT.getAddress());
        final UserRoleDeterminationResult rolesResult;
        if (rolesResultStore.isPresent()) {
            rolesResult = UserRoleDeterminationResult.restore(rolesResultStore.get());
        } else {
            rolesResult = UserRoleDeterminationResult.getDefaultInstance();
        }
        return new LdapAuthorityTestResult(authenticationResult, rolesResult);
    }

    private final LdapAuthenticationResult authenticationResult;
    private final UserRoleDeterminationResult rolesResult;
    /**
     * Cached hash code, where 0 means not yet computed; a result whose real hash is 0 is therefore
     * recomputed on every call.
     */
    private int hash;

    private LdapAuthorityTestResult(final LdapAuthenticationResult authenticationResult, final UserRoleDeterminationResult rolesResult) {
        super();
        PbArguments.checkNotNull(authenticationResult, "authenticationResult");
        PbArguments.checkNotNull(rolesResult, "rolesResult");
        this.authenticationResult = authenticationResult;
        this.rolesResult = rolesResult;
    }

    public LdapAuthenticationResult getAuthenticationResult() {
        return authenticationResult;
    }

    public UserRoleDeterminationResult getRolesResult() {
        return rolesResult;
    }

    public PbStore store() {
        final PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setStore(Stores.AUTHENTICATION_RESULT.getAddress(), authenticationResult.store());
        builder.setStore(Stores.ROLES_RESULT.getAddress(), rolesResult.store());
        return builder.build();
    }

    // overrides

    @Override
    public int hashCode() {
        // Standard 31-based combination: with part hashes a and r the result is 31*(31+a)+r, so
        // a=1 and r=2 give 31*32+2 = 994.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + authenticationResult.hashCode();
            result = prime * result + rolesResult.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LdapAuthorityTestResult)) {
            return false;
        }
        final LdapAuthorityTestResult other = (LdapAuthorityTestResult) obj;
        // The pair can be rejected without comparing parts only when both hashes are already
        // cached and differ, since equal objects must have equal hash codes.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }

        if (!authenticationResult.equals(other.authenticationResult)) {
            return false;
        }

        if (!rolesResult.equals(other.rolesResult)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    // private stuff

    private static enum Stores implements PbStoreField {

        /**
         * These strings are the persisted field names used by both store and restore. Renaming one
         * makes previously stored data restore with the default for that part.
         */
        AUTHENTICATION_RESULT("authenticationResult"),
        ROLES_RESULT("rolesResult");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");

            // The address is built once per constant, when the enum is initialized.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }


}

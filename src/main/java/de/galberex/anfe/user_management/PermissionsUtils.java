package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Static helpers for combining permissions. This class cannot be instantiated.
 */
public final class PermissionsUtils {

    /** Unions the permissions from {@code roleTable} referenced by {@code roleIdSet} and the permissions from {@code roleBuiltIns}.
     * 
     * <p>It returns a {@link Permissions Permissions} containing all permissions that are present in at least one of the referenced Roles from {@code roleTable} or in {@code roleBuiltIns}.
     * If a {@link RoleId Role} from {@code roleIdSet} isn't part of the {@code RoleTable}, it will be ignored.
     * 
     * @param roleTable the {@code RoleTable}, not null
     * @param roleIdSet the {@code RoleIdSet}, not null
     * @param roleBuiltIns the {@code RoleBuiltInSet}, not null
     * @return the sum of permission
     */
    public static Permissions unionPermissions(RoleTable roleTable, RoleIdSet roleIdSet, RoleBuiltInSet roleBuiltIns) {
        PbArguments.checkNotNull(roleTable, "roleTable");
        PbArguments.checkNotNull(roleIdSet, "roleIdSet");
        PbArguments.checkNotNull(roleBuiltIns, "roleBuiltIns");
        // Starts from the empty set, so empty roleIdSet and roleBuiltIns yield EMPTY_INSTANCE.
        // Because or() is a field-wise maximum, the order of roles does not change the result.
        Permissions permissions = Permissions.getEmptyInstance();
        for (RoleId roleId : roleIdSet) {
            // Role ids not found in roleTable add nothing.
            PbOptional<RoleOptions> roleOptions = roleTable.get(roleId);
            if (roleOptions.isPresent()) {
                permissions = permissions.or(roleOptions.get().getPermissions());
            }
        }
        for (RoleBuiltIn roleBuiltIn : roleBuiltIns) {
            permissions = permissions.or(roleBuiltIn.getPermissions());
        }
        return permissions;
    }
    
    private PermissionsUtils() {
    }
    
}

package de.galberex.anfe.rest.roles;

import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.roles.AnfeIpcxRoleOptionsList;

/**
 * A utility class to write set of built-in roles objects in JSON format.
 */
public final class RoleBuiltInSetRest {


    /**
     * Converts the given built-in role set object into JSON format.
     *
     * @param source source object, must not be {@code null}
     * @return generated JSON array, never {@code null}
     */
    public static JsonArray toJsonList(RoleBuiltInSet source) {
        // An empty set yields an empty array.
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // The array order follows toArray, with one object per built-in role.
        for (RoleBuiltIn item : source.toArray()) {
            builder.add(RoleBuiltInRest.toJson(item));
        }
        return builder.build();
    }


    // **********************************************************
    // Private
    // **********************************************************


    /**
     * Creates a built-in role set utility instance.
     */
    private RoleBuiltInSetRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxRoleOptionsList toIpcxStruct(RoleBuiltInSet source) {
        return AnfeIpcxRoleOptionsList.restore(RestIpcxStoreUtils.toStore(toJsonList(source)));
    }
}

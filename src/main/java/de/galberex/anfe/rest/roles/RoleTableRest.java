package de.galberex.anfe.rest.roles;

import de.galberex.anfe.user_management.RoleOptions;
import de.galberex.anfe.user_management.RoleTable;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.roles.AnfeIpcxRoleOptionsList;

/**
 * A utility class to read/write role table objects in JSON format.
 */
public final class RoleTableRest {


    /**
     * Converts the given table object into JSON format.
     *
     * @param source    source object, must not be {@code null}
     * @param includeId if true, will be enriched with the object's id
     * @return generated JSON array, never {@code null}
     */
    public static JsonArray toJsonList(RoleTable source, boolean includeId) {
        PbArguments.checkNotNull(source, "source");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // One array entry per role, in the table's iteration order.
        for (RoleOptions item : source) {
            builder.add(RoleOptionsRest.toJson(item, includeId));
        }
        return builder.build();
    }


    /**
     * Reads the given JSON array into a new role table object.
     *
     * @param objectList source array, must not be {@code null}
     * @return generated role table object, never {@code null}
     */
    public static RoleTable fromJson(JsonArray objectList) {
        // With an empty starting table, the result holds only the roles parsed successfully.
        return copyWithJson(RoleTable.getEmptyInstance(), objectList);
    }


    /**
     * Reads the given JSON array into a copy of the given role table object.
     * <p/>
     * Entries with errors are ignored.
     *
     * @param source     source object, must not be {@code null}
     * @param objectList JSON version to be copied, must not be {@code null}
     * @return generated role table object, never {@code null}
     */
    public static RoleTable copyWithJson(RoleTable source, JsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        // Parsed roles are added to a copy of the source; how duplicates of an existing id are
        // handled is up to the builder's add.
        RoleTable.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); i++) {
            // Elements that are not objects give an empty Optional and are skipped.
            PbOptional<JsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                RoleOptions item;
                try {
                    item = RoleOptionsRest.fromJson(object.get());
                } catch (PbRestorationException e) {
                    continue;
                }
                builder.add(item);
            }
        }
        return builder.build();
    }


    // **********************************************************
    // Private
    // **********************************************************


    /**
     * Creates a table utility instance.
     */
    private RoleTableRest() {
    }

    /**
     * The IPCX struct is the store form of the JSON form, with the role ids.
     */
    public static AnfeIpcxRoleOptionsList toIpcxStruct(RoleTable source) {
        return AnfeIpcxRoleOptionsList.restore(RestIpcxStoreUtils.toStore(toJsonList(source, true)));
    }
}

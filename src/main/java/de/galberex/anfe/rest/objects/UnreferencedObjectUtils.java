package de.galberex.anfe.rest.objects;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.ConfigStatusSortObjectTable;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObject;
import de.galberex.anfe_ipcx.AnfeIpcxSimpleObjectList;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;

public class UnreferencedObjectUtils {

    /**
     * Returns the records of the given sort that no other object in objectTable references; an
     * unknown sort gives an empty table.
     */
    public static ConfigStatusObjectTable extractUnreferencedObjects(final ConfigStatusObjectTable objectTable, PbSort sort) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();

        // Objects of the given sort
        final PbOptional<ConfigStatusSortObjectTable<?>> sortTable = objectTable.sortTable(sort);

        if (sortTable.isPresent()) {
            // For every object record, list the objects that make use of it
            for (ConfigStatusObjectRecord<?, ?> object : sortTable.get()) {
                // The lookup runs against the whole table, not only the sort table, so references
                // from objects of any sort keep a record out of the result.
                final ConfigStatusObjectTable referencingObjects = object.getReferencingObjects(objectTable);
                if (referencingObjects.isEmpty()) {
                    // If no objects reference the object record, report as unreferenced
                    builder.add(object);
                }
            }
        }

        return builder.build();
    }

    /**
     * Creates a list of simple JSON elements for every object in the given table
     *
     * @param objectTable the table to convert
     * @return a list with a simple representation of the objects
     */
    public static JsonArray objectsToJson(ConfigStatusObjectTable objectTable) {
        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        int index = 0;
        // The index grows by one per object, so the array is filled densely from 0 in the table's
        // iteration order.
        for (ConfigStatusObjectRecord<?, ?> object : objectTable) {
            JsonObject.Builder objectBuilder = JsonObject.Builder.newInstance();
            // The JSON key "name" carries the comment and "id" carries the name, matching the
            // display name and id used in the IPCX conversion below.
            objectBuilder.putString("name", object.getComment());
            objectBuilder.putString("id", object.getName().toString());
            builder.setObject(index++, objectBuilder.build());
        }

        return builder.build();
    }

    /**
     * Creates a list of simple AnfeIpcx elements for every object in the given table
     *
     * @param objectTable the table to convert
     * @return a list with a simple representation of the objects
     */
    public static AnfeIpcxSimpleObjectList objectsToIpcxStruct(ConfigStatusObjectTable objectTable) {
        AnfeIpcxSimpleObjectList.Builder builder = AnfeIpcxSimpleObjectList.Builder.newInstance();

        for (ConfigStatusObjectRecord<?, ?> object : objectTable) {
            AnfeIpcxSimpleObject.Builder objectBuilder = AnfeIpcxSimpleObject.Builder.newInstance();
            objectBuilder.setDisplayName(object.getComment());
            objectBuilder.setId(object.getName());
            objectBuilder.setSort(object.getSort());
            builder.add(objectBuilder.build());
        }

        return builder.build();
    }
}

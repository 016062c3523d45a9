/*
 * Builds a JSON array with one entry per hot standby in a HotStandbyTable, each produced by
 * HotStandbyOptionsRest.toJson from the entry's config, name and comment. It then wraps that array
 * as an IPCX struct by way of its store form.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.config_status.object.HotStandbyTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptionsList;

public class HotStandbyOptionsListRest {
    public static JsonArray tableToJson(HotStandbyTable hotStandbyTable) {
        PbArguments.checkNotNull(hotStandbyTable, "hotStandbyTable");
        JsonArray.Builder builder = JsonArray.Builder.newInstance();
        // The index grows by one per entry, so the array fills densely from position 0 in the
        // table's iteration order. An empty table gives an empty array.
        int index = 0;
        for(HotStandby object : hotStandbyTable) {
            builder.setObject(
                    index++,
                    HotStandbyOptionsRest.toJson(
                            object.getConfig(),
                            PbOptional.of(object.getName()),
                            PbOptional.of(object.getComment())
                    ));
        }
        return builder.build();
    }

    /**
     * The IPCX struct is the store form of the JSON form.
     */
    public static AnfeIpcxHotStandbyOptionsList toIpcxStruct(HotStandbyTable hotStandbyTable) {
        return AnfeIpcxHotStandbyOptionsList.restore(RestIpcxStoreUtils.toStore(tableToJson(hotStandbyTable)));
    }
}

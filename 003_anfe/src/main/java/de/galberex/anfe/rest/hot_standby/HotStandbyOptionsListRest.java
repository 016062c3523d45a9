/*
 * Builds the IPC options list from a hot standby table. Each table element is converted by
 * HotStandbyOptionsRest, in the table's iteration order, with its name and comment always passed
 * as present values.
 */
package de.galberex.anfe.rest.hot_standby;

import de.galberex.anfe.config.config_status.object.HotStandbyTable;
import de.galberex.anfe.config.hot_standby.HotStandby;
import de.galberex.anfe_ipcx.hot_standby.AnfeIpcxHotStandbyOptionsList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public class HotStandbyOptionsListRest
{

    public static AnfeIpcxHotStandbyOptionsList
    toIpcxStruct(HotStandbyTable hotStandbyTable) {
        PbArguments.checkNotNull(hotStandbyTable, "hotStandbyTable");

        final AnfeIpcxHotStandbyOptionsList.Builder builder =
                AnfeIpcxHotStandbyOptionsList.Builder.newInstance();


        // An empty table yields an empty list; a null table is rejected by the check above.
        for (HotStandby hotStandby : hotStandbyTable) {

            builder.add(HotStandbyOptionsRest.toIpcxStruct(
                    hotStandby.getConfig(), PbOptional.of(hotStandby.getName()),
                    PbOptional.of(hotStandby.getComment())));
        }

        return builder.build();
    }
}

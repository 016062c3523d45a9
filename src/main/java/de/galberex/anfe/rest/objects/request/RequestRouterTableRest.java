/*
 * Converts the whole request router table into list form, once as an IPCX options list and once as
 * a JSON array. Each entry is built by RequestRouterOptionsRest from one router's config and name.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.config_status.object.RequestRouterTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe_ipcx.request_router.AnfeIpcxRequestRouterOptionsList;
import de.galberex.pb.PbOptional;
import de.galberex.base.JsonArray;

/**
 * Encapsulates Request Router table to AnfeIpcxRequestRouterOptionsList conversion logic
 */
public class RequestRouterTableRest
{
    public static AnfeIpcxRequestRouterOptionsList toIpcxStruct(RequestRouterTable requestRouterTable)
    {
        final AnfeIpcxRequestRouterOptionsList.Builder builder = AnfeIpcxRequestRouterOptionsList.Builder.newInstance();
        for (RequestRouter requestRouter : requestRouterTable)
        {
            // Each router's name is wrapped in a present optional, so every exported entry carries
            // its id.
            builder.add(RequestRouterOptionsRest.toIpcxStruct(requestRouter.getConfig(), PbOptional.of(requestRouter.getName())));
        }

        return builder.build();
    }


    public static JsonArray toJson(RequestRouterTable table) {
        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // index rises by one per router, so routers land at positions 0, 1, 2 and so on, in the
        // table's iteration order.
        int index = 0;

        for (RequestRouter object : table) {
            builder.setObject(
                index++, RequestRouterOptionsRest.toJson(object.getConfig(), PbOptional.of(object.getName())));
        }

        return builder.build();
    }
}

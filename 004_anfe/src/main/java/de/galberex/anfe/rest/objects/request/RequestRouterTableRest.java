/*
 * Serializes a request-router table into a JSON array with one object per router. Objects sit at
 * consecutive indexes from 0 in the table's iteration order. Each object is built from the
 * router's config, with the router's name passed as the id.
 */
package de.galberex.anfe.rest.objects.request;

import de.galberex.anfe.config.config_status.object.RequestRouterTable;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.pb.PbOptional;
import de.galberex.pb.json.PbJsonArray;

public class RequestRouterTableRest {

    public static PbJsonArray toJson(RequestRouterTable table) {
        PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance();

        int index = 0;

        for (RequestRouter object : table) {
            builder.setObject(
                index++, RequestRouterOptionsRest.toJson(object.getConfig(), PbOptional.of(object.getName())));
        }

        return builder.build();
    }
}

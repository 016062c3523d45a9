/*
 * Static helper that takes a config-status record and an object table, rejects null for either,
 * and returns an immutable set typed as WebRTC server backend records.
 */
package de.galberex.anfe.config.webrtc_server_backend;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.config_status.object.ConfigStatusObjectRecord;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.pb.PbArguments;

public class WebrtcServerBackendUtils {

    public static ImmutableSet<? extends WebrtcServerBackend<?,?>> getDirectoriesFromObject(final ConfigStatusObjectRecord<?,?> object,
            final ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(objectTable, "objectTable");


        // The == test compares identity, so it matches only when the record's sort is the very
        // PbSort instance held in WebsocketStack.SORT.
        if (object.getSort() == WebsocketStack.SORT) {
            // TODO
        }

        return ImmutableSet.of();
    }

    private WebrtcServerBackendUtils() {
        // prevent instantiation
    }
}

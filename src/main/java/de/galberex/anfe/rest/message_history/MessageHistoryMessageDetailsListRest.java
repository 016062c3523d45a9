/*
 * Turns a message-history details list into a JSON array, one element per entry in iteration
 * order, by handing each entry to MessageHistoryMessageDetailsRest.toJson.
 */
package de.galberex.anfe.rest.message_history;

import de.galberex.anfe.monitor.message_history.MessageHistoryMessageDetails;
import de.galberex.anfe.monitor.message_history.MessageHistoryMessageDetailsList;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonArray;

public class MessageHistoryMessageDetailsListRest {

    public static JsonArray toJson(final MessageHistoryMessageDetailsList list) {
        PbArguments.checkNotNull(list, "list");

        final JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // An empty list skips the loop and yields an array with no elements.
        for(MessageHistoryMessageDetails object : list) {
            builder.add(MessageHistoryMessageDetailsRest.toJson(object));
        }

        return builder.build();
    }
}

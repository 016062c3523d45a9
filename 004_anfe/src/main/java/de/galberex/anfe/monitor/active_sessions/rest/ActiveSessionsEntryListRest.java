/*
 * Converts between lists of active-call entries and JSON arrays, passing each element to
 * ActiveSessionsEntryRest. Encoding keeps every entry in iteration order, while decoding is
 * lenient and appends only the elements that restore.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.json.PbJsonArray;
import de.galberex.pb.json.PbJsonObject;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntry;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;

public final class ActiveSessionsEntryListRest {

    /**
     * Builds one JSON object per entry in the list's iteration order; an empty list yields an
     * empty array.
     */
    public static PbJsonArray toJsonList(final ActiveCallsEntryList source) {
        PbArguments.checkNotNull(source, "source");
        final PbJsonArray.Builder builder = PbJsonArray.Builder.newInstance();
        for (final ActiveCallsEntry item : source) {
            final PbJsonObject object = ActiveSessionsEntryRest.toJson(item);
            builder.add(object);
        }
        return builder.build();
    }

    /**
     * Starts from the empty list, so the result holds only the entries decoded from objectList.
     */
    public static ActiveCallsEntryList fromJsonList(final PbJsonArray objectList) {
        return copyWithJsonList(ActiveCallsEntryList.getEmptyInstance(), objectList);
    }

    public static ActiveCallsEntryList copyWithJsonList(final ActiveCallsEntryList source, final PbJsonArray objectList) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(objectList, "objectList");
        final ActiveCallsEntryList.Builder builder = source.newBuilder();
        for (int i = 0; i < objectList.size(); ++i) {
            // Elements for which getObject yields nothing are skipped without any error. For
            // example [{"sessionId":"a"}, 5, {}] yields one entry: 5 is dropped here, and {} fails
            // restoration below.
            final PbOptional<PbJsonObject> object = objectList.getObject(i);
            if (object.isPresent()) {
                final ActiveCallsEntry item;
                try {
                    item = ActiveSessionsEntryRest.fromJson(object.get());
                } catch (final PbRestorationException e) {
                    continue;
                }
                builder.add(item);
            }
        }
        return builder.build();
    }

    private ActiveSessionsEntryListRest() {
        // empty constructor to disable instanciation
    }
}

/*
 * Converts monitor event-log entries into CSV rows or a JSON array, the two payloads an export
 * download sends. Both forms carry the same five fields in the same order: type, date, time, event
 * id and message. Date and time are two columns cut from one timestamp. The download connection
 * calls these helpers once per received frame and puts the CSV header only before the first frame.
 */
package de.galberex.anfe.event_log.export;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntry;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogEntryList;

public class EventLogDownloadUtils {

    /**
     * Column order matches the field order written by eventLogEntriesToCsvLines and the JSON keys
     * in Values. The trailing newline lets rows be appended directly after the header.
     */
    public static final String EVENT_LOG_ENTRIES_CSV_HEADER = "type,date,time,eventId,message\n";

    /**
     * Every field is wrapped in double quotes and each entry ends with "\n"; quotes inside a
     * message are doubled. An empty list gives an empty string.
     */
    public static String eventLogEntriesToCsvLines(AnmMonitorEventlogEntryList entries) {
        StringBuilder csvLineBuilder = new StringBuilder();

        for (AnmMonitorEventlogEntry entry : entries) {
            csvLineBuilder.append("\"");
            csvLineBuilder.append(entry.getType().toString());
            csvLineBuilder.append("\"").append(",\"");
            // Date and time come from the same getDateTime value and are split into two columns,
            // "yyyy-MM-dd" and "HH:mm:ss".
            csvLineBuilder.append(entry.getDateTime().format("yyyy-MM-dd"));
            csvLineBuilder.append("\"").append(",\"");
            csvLineBuilder.append(entry.getDateTime().format("HH:mm:ss"));
            csvLineBuilder.append("\"").append(",\"");
            csvLineBuilder.append(entry.getIdentifier());
            csvLineBuilder.append("\"").append(",\"");
            csvLineBuilder.append(entry.getMessage().replace("\"", "\"\""));
            csvLineBuilder.append("\"").append("\n");
        }
        return csvLineBuilder.toString();
    }

    /**
     * Produces one array element per entry, in the list's iteration order. An empty list gives an
     * array with no elements.
     */
    public static JsonArray eventLogEntriesToJson(AnmMonitorEventlogEntryList entries) {
        JsonArray.Builder jsonBuilder = JsonArray.Builder.newInstance();

        for (AnmMonitorEventlogEntry entry : entries) {
            jsonBuilder.add(eventLogEntryToJson(entry));
        }
        return jsonBuilder.build();
    }

    /**
     * Unlike the CSV form, where every field is a quoted string, eventId is stored here as a JSON
     * number through intValue.
     */
    public static JsonObject eventLogEntryToJson(AnmMonitorEventlogEntry entry) {
        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();
        jsonBuilder.putString(Values.TYPE.toString(), entry.getType().toString());
        jsonBuilder.putString(Values.DATE.toString(), entry.getDateTime().format("yyyy-MM-dd"));
        jsonBuilder.putString(Values.TIME.toString(), entry.getDateTime().format("HH:mm:ss"));
        jsonBuilder.putInt(Values.EVENT_ID.toString(), entry.getIdentifier().intValue());
        jsonBuilder.putString(Values.MESSAGE.toString(), entry.getMessage());
        return jsonBuilder.build();
    }

    /**
     * Supplies the JSON keys; toString returns the key text, for example EVENT_ID gives "eventId".
     */
    private enum Values {
        TYPE("type"),
        DATE("date"),
        TIME("time"),
        EVENT_ID("eventId"),
        MESSAGE("message");

        private final String name;

        Values(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Only static helpers exist, so instances are never needed.
     */
    private EventLogDownloadUtils() {
    }
}

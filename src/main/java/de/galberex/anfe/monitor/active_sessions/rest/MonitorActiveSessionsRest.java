/*
 * Converts a monitor snapshot of active sessions, made of a last-updated time and a list of
 * session entries, to JSON and back, and to the IPCX struct. The time is written as a string in a
 * chosen ISO format, and the entries go through ActiveSessionsEntryListRest. fromJson needs a
 * usable lastUpdated value and then overlays the entry list with copyWithJson.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessions;
import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionsEntryList;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntryList;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;

public final class MonitorActiveSessionsRest
{

    // Static Methods

    public static JsonObject toJson(MonitorActiveSessions source)
    {
        // Uses DateTimeIsoFormat.getDefault(), the same conversion the web service uses when no
        // format comes from the dateFormat parameter.
        return toJson(source, DateTimeIsoFormat.getDefault());
    }

    public static JsonObject toJson(MonitorActiveSessions source, DateTimeIsoFormat iso)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(iso, "iso");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final DateTime lastUpdated = source.getLastUpdated();
        builder.putString(Values.LAST_UPDATED.toString(), DateTimeIsoFormat.dateToString(lastUpdated, iso));
        final ActiveCallsEntryList activeSessions = source.getActiveSessions();
        builder.putArray(Stores.ACTIVE_SESSIONS.toString(), ActiveSessionsEntryListRest.toJsonList(activeSessions));
        return builder.build();
    }

    public static MonitorActiveSessions fromJson(JsonObject source) throws PbRestorationException
    {
        PbArguments.checkNotNull(source, "source");
        // The optional string from the key goes straight into the parser; if no date comes back,
        // restoration fails with the missing-address error.
        final PbOptional<DateTime> lastUpdated = DateTimeIsoFormat.dateFromString(source.getString(Values.LAST_UPDATED.toString()));

        if (!lastUpdated.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.LAST_UPDATED.toString());
        }
        return copyWithJson(MonitorActiveSessions.Builder.newInstance(lastUpdated.get()).build(), source);
    }

    public static MonitorActiveSessions copyWithJson(MonitorActiveSessions source, JsonObject object)
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final MonitorActiveSessions.Builder builder = source.newBuilder();

        // Unlike entry outgoings, a missing activeSessions array keeps the source's list instead
        // of clearing it; a present array replaces it with the restored entries, minus any that
        // fail.
        final PbOptional<JsonArray> activeSessionsStore = object.tryGetArray(Stores.ACTIVE_SESSIONS.toString());
        if (activeSessionsStore.isPresent())
        {
            builder.setActiveSessions(ActiveSessionsEntryListRest.fromJsonList(activeSessionsStore.get()));
        }
        return builder.build();
    }

    /**
     * The IPCX struct holds the same fields; the sessions go through their JSON form, whose keys
     * the IPCX entries share.
     */
    public static AnfeIpcxActiveSessions toIpcxStruct(MonitorActiveSessions source)
    {
        PbArguments.checkNotNull(source, "source");
        // The timestamp is passed as a DateTime, so no ISO format applies here; only the entries
        // take the JSON-to-store-to-IPCX path.
        return AnfeIpcxActiveSessions.Builder.newInstance()
                .setLastUpdated(source.getLastUpdated())
                .setActiveSessions(AnfeIpcxActiveSessionsEntryList.restore(
                        RestIpcxStoreUtils.toStore(ActiveSessionsEntryListRest.toJsonList(source.getActiveSessions()))))
                .build();
    }

    /**
     * Without monitor data yet, the empty snapshot is converted.
     */
    public static AnfeIpcxActiveSessions toIpcxStruct(PbOptional<MonitorActiveSessions> source)
    {
        // The optional itself must not be null; only its content may be absent.
        PbArguments.checkNotNull(source, "source");
        return toIpcxStruct(source.orElse(MonitorActiveSessions.getEmptyInstance()));
    }

    // Constructors

    private MonitorActiveSessionsRest()
    {
    }

    // Inner Structures

    private enum Values
    {
        /**
         * JSON key of the timestamp, which fromJson requires.
         */
        LAST_UPDATED("lastUpdated");

        // Fields

        private final String name;

        // Instance Methods

        @Override
        public String toString()
        {
            return name;
        }

        // Constructors

        private Values(String name)
        {
            // Check arguments
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

    }

    private enum Stores
    {
        /**
         * JSON key of the entry array, which copyWithJson reads only when present.
         */
        ACTIVE_SESSIONS("activeSessions");

        // Fields

        private final String name;

        // Instance Methods

        @Override
        public String toString()
        {
            return name;
        }

        // Constructors

        private Stores(String name)
        {
            // Check arguments
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

    }

}

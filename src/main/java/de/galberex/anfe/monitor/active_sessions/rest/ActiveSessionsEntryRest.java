/*
 * Converts a single active-call entry to and from JSON. Encoding writes the session id, the
 * significant incoming call and the outgoing calls, with a present slave taking the place of the
 * outgoing list. Decoding requires sessionId, then layers the optional master, slave, incoming and
 * outgoing fields onto an entry built from it, skipping sub-objects that fail to restore.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCall;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallList;
import de.galberex.xzwo.anm_monitor.active_calls.ActiveCallsEntry;

public final class ActiveSessionsEntryRest {

    public static JsonObject toJson(final ActiveCallsEntry source) {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        final String sessionId = source.getSessionId();
        builder.putString(Values.SESSION_ID.toString(), sessionId);
        // A field without a value is left out of the object rather than written as null.
        final PbOptional<ActiveCall> incoming = source.getSignificantIncoming();
        if (incoming.isPresent()) {
            builder.putObject(Stores.INCOMING.toString(), ActiveSessionsCallRest.toJson(incoming.get()));
        }
        // A present slave is written as a one-element outgoing array, and the outgoings list is
        // not written at all.
        final PbOptional<ActiveCall> slave = source.getSlave();
        if (slave.isPresent()) {
            final ActiveCallList.Builder singleInstanceListBuilder = ActiveCallList.Builder.newInstance();
            singleInstanceListBuilder.add(slave.get());
            builder.putArray(Stores.OUTGOING.toString(),
                    ActiveSessionsCallListRest.toJsonList(singleInstanceListBuilder.build()));
        } else {
            final ActiveCallList outgoings = source.getOutgoings();
            // An empty outgoings list leaves the outgoing key out of the object.
            if (!outgoings.isEmpty()) {
                builder.putArray(Stores.OUTGOING.toString(), ActiveSessionsCallListRest.toJsonList(outgoings));
            }
        }
        return builder.build();
    }

    public static ActiveCallsEntry fromJson(final JsonObject source) throws PbRestorationException {
        PbArguments.checkNotNull(source, "source");
        // sessionId is the only required field. Its absence raises a restoration exception naming
        // the key, and list decoding treats that exception as a reason to drop the entry.
        final PbOptional<String> sessionId = source.getString(Values.SESSION_ID.toString());
        if (!sessionId.isPresent()) {
            throw PbRestorationException.newMissingAddressInstance(Values.SESSION_ID.toString());
        }
        return copyWithJson(ActiveCallsEntry.Builder.newInstance(sessionId.get()).build(), source);
    }

    /**
     * Master, slave and incoming each overwrite the source's value only when present and
     * restorable; a malformed one is ignored and the source's value stays.
     */
    public static ActiveCallsEntry copyWithJson(final ActiveCallsEntry source, final JsonObject object) {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final ActiveCallsEntry.Builder builder = source.newBuilder();
        final PbOptional<JsonObject> master = object.getObject(Stores.MASTER.toString());
        if (master.isPresent()) {
            try {
                builder.setMaster(ActiveSessionsCallRest.fromJson(master.get()));
            } catch (PbRestorationException e) {
                // ignore
            }
        }
        final PbOptional<JsonObject> slave = object.getObject(Stores.SLAVE.toString());
        if (slave.isPresent()) {
            try {
                builder.setSlave(ActiveSessionsCallRest.fromJson(slave.get()));
            } catch (PbRestorationException e) {
                // ignore
            }
        }
        final PbOptional<JsonObject> incoming = object.getObject(Stores.INCOMING.toString());
        if (incoming.isPresent()) {
            try {
                builder.setIncoming(ActiveSessionsCallRest.fromJson(incoming.get()));
            } catch (PbRestorationException e) {
                // ignore
            }
        }
        // The outgoings are always replaced. With no outgoing array in object, the result gets an
        // empty list, so a source with two outgoings copied with {} ends up with none.
        ActiveCallList.Builder outgoingsListBuilder = ActiveCallList.Builder.newInstance();
        final PbOptional<JsonArray> outgoingsList = object.tryGetArray(Stores.OUTGOING.toString());
        if (outgoingsList.isPresent()) {
            outgoingsListBuilder = ActiveSessionsCallListRest.fromJsonList(outgoingsList.get()).newBuilder();
        }
        builder.setOutgoings(outgoingsListBuilder.build());
        return builder.build();
    }

    private ActiveSessionsEntryRest() {
        // empty constructor to disable instanciation
    }

    /**
     * Keys for plain values; Stores holds the keys for nested objects and arrays.
     */
    private static enum Values {
        SESSION_ID("sessionId");

        private final String name;

        private Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static enum Stores {
        MASTER("master"),
        SLAVE("slave"),
        INCOMING("incoming"),
        OUTGOING("outgoing");

        private final String name;

        private Stores(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}

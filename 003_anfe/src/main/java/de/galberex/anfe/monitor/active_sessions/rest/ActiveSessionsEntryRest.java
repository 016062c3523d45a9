/*
 * Converts one active-session entry between its domain object and a JSON object for the REST
 * layer. toJson writes the session id, the significant incoming call and an outgoing array. That
 * array holds just the slave call when one exists, and otherwise the outgoing list. fromJson
 * requires the session id, builds a bare entry from it and hands it to copyWithJson, which
 * overlays the master, slave, incoming and outgoing keys. Single calls and call lists are
 * converted by ActiveSessionsCallRest and ActiveSessionsCallListRest, and the key names come from
 * the two private enums.
 */
package de.galberex.anfe.monitor.active_sessions.rest;

import de.galberex.anynodemon.activecalls.ActiveSessionsCall;
import de.galberex.anynodemon.activecalls.ActiveSessionsCallList;
import de.galberex.anynodemon.activecalls.ActiveSessionsEntry;
import de.galberex.base.Arguments;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;

public final class ActiveSessionsEntryRest
{

    // Static Methods

    public static JsonObject toJson(ActiveSessionsEntry source)
    {
        Arguments.checkNotNull(source, "source");
        final JsonObject.Builder builder = JsonObject.Builder.newInstance();

        final String sessionId = source.getSessionId();
        builder.putString(Values.SESSION_ID.toString(), sessionId);

        // Only the significant incoming call is written, under the incoming key; when it is absent
        // the key is left out, not written as null.
        final Optional<ActiveSessionsCall> incoming = source.getSignificantIncoming();

        if (incoming.isPresent())
        {
            builder.putObject(Stores.INCOMING.toString(), ActiveSessionsCallRest.toJson(incoming.get()));
        }

        // A present slave takes precedence over the outgoing list: the array then holds exactly
        // one element, the slave, even when getOutgoings is non-empty.
        final Optional<ActiveSessionsCall> slave = source.getSlave();

        if (slave.isPresent())
        {
            final ActiveSessionsCallList.Builder singleInstanceListBuilder =
                    ActiveSessionsCallList.Builder.newInstance();

            singleInstanceListBuilder.add(slave.get());

            builder.putArray(Stores.OUTGOING.toString(),
                    ActiveSessionsCallListRest.toJsonList(singleInstanceListBuilder.build()));
        }
        else
        {
            final ActiveSessionsCallList outgoings = source.getOutgoings();

            // An empty outgoing list leaves the key out entirely, so readers must treat a missing
            // outgoing key as no outgoing calls.
            if (!outgoings.isEmpty())
            {
                builder.putArray(Stores.OUTGOING.toString(), ActiveSessionsCallListRest.toJsonList(outgoings));
            }
        }
        return builder.build();
    }

    public static ActiveSessionsEntry fromJson(JsonObject source) throws PbRestorationException
    {
        Arguments.checkNotNull(source, "source");
        final Optional<String> sessionId = source.getString(Values.SESSION_ID.toString());

        // The session id is the only mandatory key; without it the whole entry is rejected, and
        // ActiveSessionsEntryListRest then skips that entry.
        if (!sessionId.isPresent())
        {
            throw PbRestorationException.newMissingAddressInstance(Values.SESSION_ID.toString());
        }
        return copyWithJson(ActiveSessionsEntry.Builder.newInstance(sessionId.get()).build(), source);
    }

    public static ActiveSessionsEntry copyWithJson(ActiveSessionsEntry source, JsonObject object)
    {
        Arguments.checkNotNull(source, "source");
        Arguments.checkNotNull(object, "object");
        // Starting from the source's builder means every call key absent from the JSON, or failing
        // to restore, keeps the source's value; outgoings are the exception and are always
        // replaced below.
        final ActiveSessionsEntry.Builder builder = source.newBuilder();
        final Optional<JsonObject> master = object.getObject(Stores.MASTER.toString());

        if (master.isPresent())
        {
            try
            {
                builder.setMaster(ActiveSessionsCallRest.fromJson(master.get()));
            }
            catch (PbRestorationException e)
            {
                // Calls that cannot be restored are left unset
            }
        }
        final Optional<JsonObject> slave = object.getObject(Stores.SLAVE.toString());

        if (slave.isPresent())
        {
            try
            {
                builder.setSlave(ActiveSessionsCallRest.fromJson(slave.get()));
            }
            catch (PbRestorationException e)
            {
                // Calls that cannot be restored are left unset
            }
        }
        final Optional<JsonObject> incoming = object.getObject(Stores.INCOMING.toString());

        if (incoming.isPresent())
        {
            try
            {
                builder.setIncoming(ActiveSessionsCallRest.fromJson(incoming.get()));
            }
            catch (PbRestorationException e)
            {
                // Calls that cannot be restored are left unset
            }
        }
        // Outgoings are set unconditionally: with no outgoing array the result gets an empty list,
        // so copying JSON without that key onto an entry with two outgoing calls leaves zero.
        ActiveSessionsCallList.Builder outgoingsListBuilder = ActiveSessionsCallList.Builder.newInstance();
        Optional<JsonArray> outgoingsList = object.tryGetArray(Stores.OUTGOING.toString());

        if (outgoingsList.isPresent())
        {
            outgoingsListBuilder = ActiveSessionsCallListRest.fromJsonList(outgoingsList.get()).newBuilder();
        }
        builder.setOutgoings(outgoingsListBuilder.build());
        return builder.build();
    }

    // Constructors

    private ActiveSessionsEntryRest()
    {
    }

    // Inner Structures

    private enum Values
    {
        SESSION_ID("sessionId");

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
            Arguments.checkNotNull(name, "name");
            this.name = name;
        }

    }

    /**
     * Keys of the nested call objects and the call array; toJson writes only incoming and
     * outgoing, while copyWithJson reads all four.
     */
    private enum Stores
    {
        MASTER("master"),
        SLAVE("slave"),
        INCOMING("incoming"),
        OUTGOING("outgoing");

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
            Arguments.checkNotNull(name, "name");
            this.name = name;
        }

    }

}

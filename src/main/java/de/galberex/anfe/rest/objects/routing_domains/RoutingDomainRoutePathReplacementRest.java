/*
 * Maps a route's path replacement, made of a replace type and an optional accept-forwarder domain
 * name, to an IPCX struct and to a JSON object with the keys type and routingForwardProfileId, and
 * back from such an object. The JSON side names the ACCEPT type REPLACE, while the IPCX side uses
 * constants with the same names as the model. Restoring an unknown type string raises
 * PbRestorationException. RoutingDomainRouteRest passes it on, and the route list classes treat it
 * as a reason to drop the whole route.
 */
package de.galberex.anfe.rest.objects.routing_domains;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxRoutingDomainRoutePathReplacement;
import de.galberex.anfe_ipcx.routing_domain.AnfeIpcxTelrtRouteReplaceType;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.telrt.route.TelrtRouteReplace;
import de.galberex.xzwo.telrt.route.TelrtRouteReplaceType;

/**
 * This *REST-Data-Store* class converts a {@link de.galberex.xzwo.telrt.route.TelrtRouteReplace} to a {@link AnfeIpcxRoutingDomainRoutePathReplacement} or {@link PbJsonObject} and restores it from a {@link PbJsonObject}.
 *
 */
public final class RoutingDomainRoutePathReplacementRest
{
    public static AnfeIpcxRoutingDomainRoutePathReplacement toIpcxStruct(final TelrtRouteReplace source)
    {
        checkNotNull(source, "source");

        final AnfeIpcxRoutingDomainRoutePathReplacement.Builder builder = AnfeIpcxRoutingDomainRoutePathReplacement.Builder.newInstance();
        builder.setType(typeToIpcx(source.getType()));
        // The optional domain name is handed over as is, without a presence check.
        builder.setRoutingForwardProfileId(source.getAcceptForwarderDomainName());

        return builder.build();
    }

    public static JsonObject toJson(final TelrtRouteReplace source)
    {
        checkNotNull(source, "source");

        final JsonObject.Builder builder = JsonObject.Builder.newInstance();
        builder.putString(Values.TYPE.toString(), typeToString(source.getType()));
        // Without a domain name the key is left out entirely rather than written empty.
        if(source.getAcceptForwarderDomainName().isPresent())
        {
            builder.putString(Values.ROUTING_FORWARD_PROFILE.toString(), source.getAcceptForwarderDomainName().get().toString());
        }

        return builder.build();
    }

    public static TelrtRouteReplace fromJson(final JsonObject object) throws PbRestorationException
    {
        // Keys missing from the JSON keep the default instance's values.
        return copyWithJson(TelrtRouteReplace.getDefaultInstance(), object);
    }

    public static TelrtRouteReplace copyWithJson(final TelrtRouteReplace source, final JsonObject object) throws PbRestorationException
    {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        final TelrtRouteReplace.Builder builder = source.newBuilder();

        final PbOptional<String> typeStr = object.getString(Values.TYPE.toString());
        if(typeStr.isPresent())
        {
            builder.setType(stringToType(typeStr.get()));
        }

        // The optional lookup is passed straight to fromString, and only a name it yields updates
        // the builder, so a missing key never clears a name already in source.
        final PbOptional<CsObjectRecordName> forwarderDomainName = CsObjectRecordName.fromString(object.getString(Values.ROUTING_FORWARD_PROFILE.toString()));
        if(forwarderDomainName.isPresent())
        {
            builder.setAcceptForwarderDomainName(forwarderDomainName);
        }

        return builder.build();
    }

    private RoutingDomainRoutePathReplacementRest()
    {
    }


    private static enum Values
    {
        TYPE("type"),
        ROUTING_FORWARD_PROFILE("routingForwardProfileId");

        private final String name;

        private Values(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Writes ACCEPT as REPLACE and REJECT as REJECT; stringToType reverses this, so a JSON round
     * trip keeps the type. A constant the switch does not cover ends in UnimplementedEnumError.
     */
    private static String typeToString(final TelrtRouteReplaceType type)
    {
        switch(type)
        {
            case ACCEPT:
                return "REPLACE";
            case REJECT:
                return "REJECT";
        }
        throw new UnimplementedEnumError(type);
    }

    private static AnfeIpcxTelrtRouteReplaceType typeToIpcx(final TelrtRouteReplaceType type)
    {
        checkNotNull(type, "type");

        switch(type)
        {
            case ACCEPT:
                return AnfeIpcxTelrtRouteReplaceType.ACCEPT;
            case REJECT:
                return AnfeIpcxTelrtRouteReplaceType.REJECT;
        }
        throw new UnimplementedEnumError(type);
    }

    /**
     * Matches case-insensitively: replace or Replace gives ACCEPT and reject gives REJECT. ACCEPT
     * itself is refused with PbRestorationException, because the JSON name for that type is
     * REPLACE.
     */
    private static TelrtRouteReplaceType stringToType(final String str) throws PbRestorationException
    {
        if(str.equalsIgnoreCase("REPLACE"))
        {
            return TelrtRouteReplaceType.ACCEPT;
        }
        if(str.equalsIgnoreCase("REJECT"))
        {
            return TelrtRouteReplaceType.REJECT;
        }
        else
        {
            throw PbRestorationException.newInstance("Invalid value for \"type\".");
        }
    }
}

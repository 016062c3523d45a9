package de.galberex.anfe.rest.objects.transport_connections;

import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.siplb.SiplbFlag;
import de.galberex.xzwo.siplb.SiplbTargetList;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxSipLoadBalancingOptions;
import de.galberex.pb.PbStoreOptions;

/**
 * Contains static {@code fromJson} and {@code toJson} methods for {@link SipLoadBalancingOptions}
 * instances.
 *
 */
public final class SipLoadBalancingOptionsRest
{
    /**
     * The transport type for load balancing.
     */
    static final String TYPE = "LOAD_BALANCING";

    /**
     * Returns a JSON object equivalent to {@code source}.
     *
     * @param source the source configuration
     *
     * @return the resulting JSON object of the given source
     */
    public static JsonObject toJson(final SipLoadBalancingOptions source)
    {
        // Fields that still hold their default values are left out of the output.
        return toJson(source, false);
    }

    /**
     * Returns a JSON object equivalent to {@code source}.
     *
     * @param source          the source configuration
     * @param includeDefaults flag declaring whether to include defaults in results
     *
     * @return the resulting JSON object of the given source
     */
    public static JsonObject toJson(final SipLoadBalancingOptions source, final boolean includeDefaults)
    {
        PbArguments.checkNotNull(source, "source");
        final JsonObject.Builder result = JsonObject.Builder.newInstance();

        // The "type" key is always written so readers can tell which transport options the object
        // holds.
        result.putString(Values.TYPE.toString(), TYPE);
        final PbDefaultable<PbFlagSet<SiplbFlag>> flags = source.getFlags();
        // Flags are written when they are set explicitly or when defaults are requested. In the
        // second case the default flag set is written out in full.
        if (!flags.isDefault() || includeDefaults)
        {
            result.putArray(
                Stores.PROPERTIES.toString(),
                SiplbFlagUtils.propertiesToJson(
                    flags.orDefault(SipLoadBalancingOptions.getFlagsDefault())
                )
            );
        }

        final SiplbTargetList targets = source.getTargets();
        // An empty target list is never written, so a round trip gives an empty list rather than
        // an empty array.
        if (!targets.isEmpty())
        {
            result.putArray(
                Stores.TARGETS.toString(),
                SiplbTargetListRest.toJsonList(targets));
        }

        return result.build();
    }

    /**
     * Converts the JSON object {@code object} to SIP load balancing options.
     *
     * @param object the JSON object.
     *
     * @return an instance of the SIP load balancing options contained in the given JSON object.
     *
     * @throws PbRestorationException if restoration fails
     */
    public static SipLoadBalancingOptions fromJson(final JsonObject object) throws PbRestorationException
    {
        // Keys missing from the JSON keep the default values.
        return copyWithJson(SipLoadBalancingOptions.getDefaultInstance(), object);
    }

    /**
     * Returns a copy of {@code source} with the values from JSON object {@code object} set.
     *
     * @param source the source configuration
     * @param object the JSON object
     *
     * @return a copy of the given {@code source} SIP load balancing options with values from
     * the given JSON object set
     *
     * @throws PbRestorationException if restoration fails
     */
    public static SipLoadBalancingOptions copyWithJson(
        final SipLoadBalancingOptions source, final JsonObject object) throws PbRestorationException
    {
        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");
        final SipLoadBalancingOptions.Builder result = source.newBuilder();

        //SIP load balancing options have flags.
        final PbOptional<JsonArray> flagsArray = object.getArray(Stores.PROPERTIES.toString());
        // An empty "properties" array still sets the flags explicitly, so they no longer count as
        // default.
        if (flagsArray.isPresent())
        {
            result.setFlags(SiplbFlagUtils.propertiesFromJson(flagsArray.get()));
        }
        // This uses tryGetArray while the flags use getArray. Any exception from the target list
        // conversion is passed on to the caller.
        final PbOptional<JsonArray> targetsJson = object.tryGetArray(Stores.TARGETS.toString());
        if (targetsJson.isPresent())
        {
            result.setTargets(SiplbTargetListRest.fromJson(targetsJson.get()));
        }
        return result.build();
    }

    private enum Values
    {
        TYPE("type");

        private final String name;

        Values(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Keys for arrays in the JSON object. PROPERTIES and TARGETS must match what toJson writes, or
     * a round trip loses data.
     */
    private enum Stores
    {
        PROPERTIES("properties"),
        TARGETS("targets");

        private final String name;

        Stores(final String name)
        {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    private SipLoadBalancingOptionsRest()
    {
    }

    /**
     * Reads the IPCX struct as the JSON form it is the store of.
     */
    public static SipLoadBalancingOptions fromIpcxStruct(final AnfeIpcxSipLoadBalancingOptions source) throws PbRestorationException {
        return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
    }
}

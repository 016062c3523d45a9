/*
 * Converts TelfwFlowOptions to and from one flat JSON object. toJson takes the object that
 * DefaultableTelfwAspectSetRest produces for the aspects and adds a "profile" string for the flow
 * defaults and a "notifySipInfoFilters" array built by TelfwNotifySipInfoFilterListRest.
 * copyWithJson does the reverse onto a builder copied from an existing options object, so keys
 * missing from the JSON keep that object's values. fromJson runs the same merge on the default
 * instance. The flow-defaults name travels in JSON without its shared prefix, which is cut off on
 * output and put back before parsing.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telfw.DefaultableTelfwAspectSet;
import de.galberex.xzwo.telfw.TelfwFlowDefaults;
import de.galberex.xzwo.telfw.TelfwFlowOptions;
import de.galberex.xzwo.telfw.TelfwNotifySipInfoFilterList;

public final class TelfwFlowOptionsRest
{
    /**
     * This prefix is 20 characters long. flowDefaultsToString drops that many leading characters,
     * and flowDefaultsFromString prepends the prefix again.
     */
    private static final String FLOW_DEFAULTS_PREFIX = "TELFW_FLOW_DEFAULTS_";

    public static JsonElement toJson(final TelfwFlowOptions source)
    {
        checkNotNull(source, "source");

        final DefaultableTelfwAspectSet aspects = source.getAspects();

        // The aspect fields sit at the top level of the result, not in a nested object. The two
        // extra keys are therefore added to a builder of the aspect JSON itself.
        final JsonObject.Builder builder = DefaultableTelfwAspectSetRest.toJson(aspects).newBuilder();

        final TelfwFlowDefaults defaults = source.getDefaults();

        // The key written is "profile", taken from Values.DEFAULTS.
        builder.putString(Values.DEFAULTS.toString(), flowDefaultsToString(defaults));

        final TelfwNotifySipInfoFilterList notifySipInfoFilters = source.getNotifySipInfoFilters();

        builder.putArray(Stores.NOTIFY_SIP_INFO_FILTERS.toString(),
                TelfwNotifySipInfoFilterListRest.toJsonList(notifySipInfoFilters));

        return (builder.build());
    }

    public static TelfwFlowOptions fromJson(final JsonObject object)
    {
        // Keys absent from the JSON leave the default instance's values in place.
        return (copyWithJson(TelfwFlowOptions.getDefaultInstance(), object));
    }

    public static TelfwFlowOptions copyWithJson(final TelfwFlowOptions source, final JsonObject object)
    {
        checkNotNull(source, "source");
        checkNotNull(object, "object");

        final TelfwFlowOptions.Builder builder = source.newBuilder();

        // Aspects are read from the same top-level object and merged over the builder's current
        // aspects, mirroring how toJson flattens them.
        final DefaultableTelfwAspectSet aspects = DefaultableTelfwAspectSetRest.copyWithJson(builder.getAspects(),
                object);

        builder.setAspects(aspects);

        // This is empty when "profile" is missing or the prefixed name matches no
        // TelfwFlowDefaults. In that case the source's defaults stay.
        final PbOptional<TelfwFlowDefaults> defaults = flowDefaultsFromString(
                object.getString(Values.DEFAULTS.toString()));

        if (defaults.isPresent())
        {
            builder.setDefaults(defaults.get());
        }

        // When the array is present, it replaces the whole filter list rather than adding to it,
        // because TelfwNotifySipInfoFilterListRest.fromJson starts from an empty list.
        final PbOptional<JsonArray> notifySipInfoFilters = object
                .tryGetArray(Stores.NOTIFY_SIP_INFO_FILTERS.toString());

        if (notifySipInfoFilters.isPresent())
        {
            builder.setNotifySipInfoFiltersList(
                    TelfwNotifySipInfoFilterListRest.fromJson(notifySipInfoFilters.get()));
        }

        return (builder.build());
    }

    private static String flowDefaultsToString(final TelfwFlowDefaults defaults)
    {
        checkNotNull(defaults, "defaults");

        // Example: a defaults value whose string form is "TELFW_FLOW_DEFAULTS_X" is written as
        // "X".
        return (defaults.toString().substring(FLOW_DEFAULTS_PREFIX.length()));
    }

    private static PbOptional<TelfwFlowDefaults> flowDefaultsFromString(final PbOptional<String> defaults)
    {
        checkNotNull(defaults, "defaults");

        if (!defaults.isPresent())
        {
            return (PbOptional.empty());
        }

        // The prefix is restored so that "X" from JSON is looked up as "TELFW_FLOW_DEFAULTS_X",
        // the inverse of flowDefaultsToString.
        return (TelfwFlowDefaults.fromString(FLOW_DEFAULTS_PREFIX + defaults.get()));
    }

    private TelfwFlowOptionsRest()
    {
        super();
    }

    /**
     * These are keys for single string values. Stores holds the key for the array value.
     */
    private enum Values
    {
        DEFAULTS("profile");

        public String toString()
        {
            return (name);
        }

        private final String name;

        private Values(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }
    };

    private enum Stores
    {
        NOTIFY_SIP_INFO_FILTERS("notifySipInfoFilters");

        public String toString()
        {
            return (name);
        }

        private final String name;

        private Stores(final String name)
        {
            checkNotNull(name, "name");

            this.name = name;
        }
    };
}

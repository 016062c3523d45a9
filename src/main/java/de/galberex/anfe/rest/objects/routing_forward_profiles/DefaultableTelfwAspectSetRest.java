/*
 * Maps a DefaultableTelfwAspectSet to a flat JSON object of booleans keyed by short aspect names,
 * and back again. On output each aspect name loses one of three known prefixes, and aspects still
 * at their default are skipped. On input each key is turned back into an aspect by trying the
 * prefixes in a fixed order, and only keys that resolve to an aspect and carry a boolean are
 * applied over the source set.
 */
package de.galberex.anfe.rest.objects.routing_forward_profiles;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.telfw.DefaultableTelfwAspectSet;
import de.galberex.xzwo.telfw.TelfwAspect;

public final class DefaultableTelfwAspectSetRest {
    /**
     * The state and side prefixes both begin with the general prefix, so they have to be tested
     * first; otherwise "TELFW_ASPECT_SESSION_STATE_X" would be shortened to "SESSION_STATE_X"
     * instead of "X".
     */
    private static final String TELFW_ASPECT_STATE_PREFIX = "TELFW_ASPECT_SESSION_STATE_";
    private static final String TELFW_ASPECT_SIDE_PREFIX = "TELFW_ASPECT_SESSION_SIDE_";
    private static final String TELFW_ASPECT_PREFIX = "TELFW_ASPECT_";

    public static JsonObject toJson(DefaultableTelfwAspectSet source) {
        PbArguments.checkNotNull(source, "source");

        JsonObject.Builder jsonBuilder = JsonObject.Builder.newInstance();

        // Only aspects listed in getKnownAspects are considered.
        for (TelfwAspect aspect : source.getKnownAspects().keySet()) {
            PbDefaultable<Boolean> value = source.getKnownAspect(aspect);

            /* Skip undefined/default values */
            if (value.isDefault()) {
                continue;
            }

            // value.get() is reached only for an aspect that is not at its default.
            jsonBuilder.putBool(telfwAspectToString(aspect), value.get());
        }

        return jsonBuilder.build();
    }

    public static DefaultableTelfwAspectSet fromJson(JsonObject object) {

        return copyWithJson(DefaultableTelfwAspectSet.getDefaultInstance(), object);
    }

    public static DefaultableTelfwAspectSet copyWithJson(
            DefaultableTelfwAspectSet source,
            JsonObject object) {

        PbArguments.checkNotNull(source, "source");
        PbArguments.checkNotNull(object, "object");

        DefaultableTelfwAspectSet.Builder builder = source.newBuilder();

        // Keys that match no aspect, and values that are not booleans, are skipped. Aspects
        // missing from the JSON keep the source's setting, so this method never resets an aspect
        // to its default.
        for (String name : object.keySet()) {
            PbOptional<TelfwAspect> aspect = telfwAspectFromString(name);
            PbOptional<Boolean> value = object.getBool(name);

            if (aspect.isPresent() && value.isPresent()) {
                builder.setKnownAspect(aspect.get(), value.get());
            }
        }

        return builder.build();
    }

    private static String telfwAspectToString(TelfwAspect aspect) {
        PbArguments.checkNotNull(aspect, "defaults");

        String value = aspect.toString();

        if (value.startsWith(TELFW_ASPECT_STATE_PREFIX)) {
            value = value.substring(TELFW_ASPECT_STATE_PREFIX.length());
        } else if (value.startsWith(TELFW_ASPECT_SIDE_PREFIX)) {
            value = value.substring(TELFW_ASPECT_SIDE_PREFIX.length());
        } else {
            value = value.substring(TELFW_ASPECT_PREFIX.length());
        }

        return value;
    }

    private static PbOptional<TelfwAspect> telfwAspectFromString(String value) {
        PbArguments.checkNotNull(value, "defaults");

        PbOptional<TelfwAspect> aspect = PbOptional.empty();

        // The lookups run in the order state, side, then general, and the first match wins, so a
        // short name that is valid under more than one prefix resolves to the state aspect.
        aspect = TelfwAspect.fromString(TELFW_ASPECT_STATE_PREFIX + value);
        if (aspect.isPresent()) {
            return aspect;
        }

        aspect = TelfwAspect.fromString(TELFW_ASPECT_SIDE_PREFIX + value);
        if (aspect.isPresent()) {
            return aspect;
        }

        aspect = TelfwAspect.fromString(TELFW_ASPECT_PREFIX + value);

        return aspect;
    }

    private DefaultableTelfwAspectSetRest() {
    }
}

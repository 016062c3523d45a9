/*
 * Turns one number-validation route status into a flat JSON object for the monitor REST output.
 * toJson always writes displayName and state, adds httpStatus only when a last response code
 * exists, and derives profile and uri together from the optional profile and the base URI.
 * stateToString and profileToString supply the fixed texts. The list class calls toJson per
 * element and also passes that JSON through RestIpcxStoreUtils.toStore to build the IPCX list, so
 * the key strings here shape that form too.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNumvalrtStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.numvalrt.NumvalrtProfile;

/**
 * Static class for conversion of {@link MonitorNumvalrtStatus}
 * to json.
 */
public final class MonitorNumvalrtStatusRest {

    /**
     * Holds the JSON keys. toString returns the key text, so renaming a constant leaves the output
     * alone, while changing a string changes it.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        URI("uri"),
        PROFILE("profile"),
        HTTP_STATUS("httpStatus");

        private final String name;

        Values(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Convert to json object.
     * @param source source object
     */
    public static JsonObject toJson(
            final MonitorNumvalrtStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        builder.putString(Values.DISPLAY_NAME.toString(),
                source.getComment());

        builder.putString(Values.STATE.toString(), stateToString(source));

        // A missing response code leaves the key out instead of writing a placeholder number.
        if(source.getLastQueryResponseCode().isPresent()) {
            builder.putInt(Values.HTTP_STATUS.toString(),
                    source.getLastQueryResponseCode().get().intValue());
        }

        // With a profile, uri is always written and falls back to the profile's default request
        // URI when the base URI is empty. Without a profile there is no default, so uri appears
        // only for a non-empty base URI. Example: RPV_SCRUB with an empty base gives "rpvScrub"
        // plus that profile's default URI.
        if(source.getProfile().isPresent()) {
            builder.putString(Values.PROFILE.toString(),
                    profileToString(source.getProfile().get()));
            builder.putString(Values.URI.toString(),
                    source.getBaseUri().isEmpty()
                            ? NumvalrtOptions.getRequestUriDefault(
                                    source.getProfile().get())
                            : source.getBaseUri());
        } else if(source.getBaseUri().isEmpty() == false) {
            builder.putString(Values.URI.toString(),
                    source.getBaseUri());
        }

        return builder.build();
    }

    private MonitorNumvalrtStatusRest() {}

    /**
     * Priority runs as follows: a known HTTP state first, then "waiting" when a validation
     * interval above zero is set, otherwise "noRequestMade".
     */
    private static String stateToString(final MonitorNumvalrtStatus source) {
        PbArguments.checkNotNull(source, "source");
        String state;
        if(source.getHttpInState().isPresent()) {
            switch(source.getHttpInState().get()) {
            case AVAILABLE:
                state = "available";
                break;
            case DNS_FAILED:
                state = "dnsFailed";
                break;
            case TCP_CHANNEL_FAILED:
                state = "tcpError";
                break;
            case TLS_CHANNEL_FAILED:
                state = "tlsError";
                break;
            default:
                throw new UnimplementedEnumError(source.getHttpInState().get());
            }
        } else if(source.getValidationInterval().isPresent() &&
                source.getValidationInterval().get().intValue() > 0) {
            state = "waiting";
        } else {
            state = "noRequestMade";
        }
        // This runs last, so a down network overrides every other result; an AVAILABLE HTTP state
        // still reports "networkDown".
        if(source.isNetworkUp() == false) {
            state = "networkDown";
        }
        return state;
    }

    private static String profileToString(
            final NumvalrtProfile profile) {
        PbArguments.checkNotNull(profile, "profile");
        // A profile constant with no case here throws UnimplementedEnumError during conversion.
        switch(profile) {
        case NUM_VERIFY:
            return "numverify";
        case RPV_ACTIVE:
            return "rpvActive";
        case RPV_DNC_LOOKUP:
            return "rpvDncLookup";
        case RPV_DNC_PLUS:
            return "rpvDncPlus";
        case RPV_PREMIUM:
            return "rpvPremium";
        case RPV_SCRUB:
            return "rpvScrub";
        case RPV_TURBO:
            return "rpvTurbo";
        case RPV_WIRELESS_ID:
            return "rpvWirelessId";
        default:
            throw new UnimplementedEnumError(profile);
        }
    }
}

/*
 * Turns one REST route status into a flat JSON object for the monitor output. displayName and
 * state are always written, while httpStatus and mechanism appear only when their optional values
 * are present. The list class also passes this JSON through RestIpcxStoreUtils.toStore to build
 * the IPCX list, so the key strings here shape that form too.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorRestrtStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;
import de.galberex.base.UnimplementedEnumError;

/**
 * Static class for conversion of {@link MonitorRestrtStatus}
 * to json.
 */
public final class MonitorRestrtStatusRest {

    /**
     * Holds the JSON keys; toString returns the key text written to the output.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        URI("uri"),
        MEACHNISM("mechanism"),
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
            final MonitorRestrtStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        builder.putString(Values.DISPLAY_NAME.toString(),
                source.getComment());

        builder.putString(Values.STATE.toString(), stateToString(source));

        if(source.getLastQueryResponseCode().isPresent()) {
            builder.putInt(Values.HTTP_STATUS.toString(),
                    source.getLastQueryResponseCode().get().intValue());
        }

        // The mechanism text is the routing type's own toString, so it follows that type rather
        // than a mapping here.
        if(source.getRoutingType().isPresent()){
            builder.putString(Values.MEACHNISM.toString(),
                    source.getRoutingType().get().toString());
        }
        return builder.build();
    }

    private MonitorRestrtStatusRest() {}

    /**
     * The same priority holds here: an HTTP state, then "waiting" for an interval above zero, then
     * "noRequestMade". A down network then overrides any of them, e.g. AVAILABLE becomes
     * "networkDown". A new HTTP state constant with no case throws UnimplementedEnumError.
     */
    private static String stateToString(final MonitorRestrtStatus source) {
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
        if(source.isNetworkUp() == false) {
            state = "networkDown";
        }
        return state;
    }
}

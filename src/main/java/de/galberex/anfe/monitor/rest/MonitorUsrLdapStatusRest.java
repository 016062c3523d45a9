/*
 * Turns one LDAP directory status into a flat JSON object for the monitor output. State comes only
 * from the connection flag. The search counters and lastSearch are always written, and the
 * connection name only when it is non-empty. The list class reuses this JSON to build the IPCX
 * list, so the keys here shape that form too.
 */
package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorUsrldapStatus;
import de.galberex.pb.PbArguments;
import de.galberex.base.JsonObject;

/**
 * Static class for conversion of {@link MonitorUsrldapStatus}
 * to json.
 */
public final class MonitorUsrLdapStatusRest {

    /**
     * Holds the JSON keys; toString returns the key text written to the output.
     */
    private enum Values {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        LDAP_CONNECTION("ldapConnection"),
        SUCCESSFULL_SEARCHES("successfullSearches"),
        FAILED_SEARCHES("failedSearches"),
        LAST_SEARCH("lastSearch");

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
            final MonitorUsrldapStatus source) {
        PbArguments.checkNotNull(source, "source");

        final JsonObject.Builder builder =
                JsonObject.Builder.newInstance();

        builder.putString(Values.DISPLAY_NAME.toString(),
                source.getComment());

        builder.putString(Values.STATE.toString(), stateToString(source));

        // An empty connection name leaves the key out rather than writing "".
        if (source.getConnectionName().isEmpty() == false) {
            builder.putString(Values.LDAP_CONNECTION.toString(),
                    source.getConnectionName());
        }

        // Both counters are written even when zero, so clients always find them.
        builder.putInt(Values.SUCCESSFULL_SEARCHES.toString(),
                source.getSearchSuccessCount().intValue());
        builder.putInt(Values.FAILED_SEARCHES.toString(),
                source.getSearchErrorCount().intValue());

        // lastSearch is never missing: any false failure flag is written as "success".
        if(source.isLastSearchFailed()){
            builder.putString(Values.LAST_SEARCH.toString(), "failed");
        } else {
            builder.putString(Values.LAST_SEARCH.toString(), "success");
        }

        return builder.build();
    }

    private MonitorUsrLdapStatusRest() {}

    /**
     * Only two states exist; the connection flag alone decides.
     */
    private static String stateToString(final MonitorUsrldapStatus source) {
        PbArguments.checkNotNull(source, "source");
        if(source.isLdapConnectionUp()){
            return "connectionUp";
        } else {
            return "connectionDown";
        }
    }
}

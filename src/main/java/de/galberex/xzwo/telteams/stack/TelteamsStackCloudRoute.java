/*
 * Lists the ways a stack can route calls to the cloud, each constant carrying a prefixed text name
 * that toString and getName return. fromString turns such text back into a constant through
 * Enums.fromString and yields a PbOptional; one overload also accepts optional input.
 */
package de.galberex.xzwo.telteams.stack;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum TelteamsStackCloudRoute {

    DISABLED("TELTEAMS_STACK_CLOUD_ROUTE_DISABLED"),
    AUTOMATIC("TELTEAMS_STACK_CLOUD_ROUTE_AUTOMATIC"),
    EXPLICIT("TELTEAMS_STACK_CLOUD_ROUTE_EXPLICIT"),
    TELSIP("TELTEAMS_STACK_CLOUD_ROUTE_TELSIP");

    /**
     * The prefixed text differs from the constant's own name(), so code writing or parsing this
     * value must use getName or toString.
     */
    private final String name;

    private TelteamsStackCloudRoute(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<TelteamsStackCloudRoute> fromString(final String value) {
        return Enums.fromString(value, TelteamsStackCloudRoute.values());
    }

    public static PbOptional<TelteamsStackCloudRoute> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, TelteamsStackCloudRoute.values());
    }
}

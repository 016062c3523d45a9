/*
 * Maps each reason a call can fail to a fixed lower-camel-case name, which is used both for text
 * output and for parsing. toString and getName both return that name rather than the constant
 * name, so NO_LICENSE prints as "noLicense". Both fromString overloads hand the value and every
 * constant to Enums.fromString. They return a PbOptional that callers must check before use.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum ActiveCallFailedReason {

    ERROR_UNSPECIFIED("errorUnspecified"),

    NO_LICENSE("noLicense"),

    NO_ROUTE("noRoute"),

    INVALID_DIAL("invalidDial"),

    NO_PERMISSION("noPermission"),

    NO_RESOURCE("noResource"),

    NO_DEVICE("noDevice"),

    BUSY("busy"),

    NO_ANSWER("noAnswer"),

    REJECT("reject"),

    MEDIA_ERROR("mediaError"),

    CANCELLED("cancelled"),

    TLS_INCOMPATIBLE("tlsIncompatible"),

    PEER_CERTIFICATE_INVALID("peerCertificateInvalid"),

    SESSION_MAXIMUM_EXCEEDED("sessionMaximumExceeded"),

    MAINTENANCE_MODE("maintenanceMode"),

    DNS_ERROR("dnsError"),

    IN_FILTER_ERROR("inFilterError"),

    LOST_ANYNODE("lostAnynode"),

    REDIRECT("redirect"),

    NO_CONDITION_MATCH("noConditionMatch"),

    RECORDING_ERROR("recordingError"),

    ROUTE_SUPERVISOR_NO_SERVER("routeSupervisorNoServer"),

    ROUTE_SUPERVISOR_ABORT("routeSupervisorAbort"),

    ROUTE_SUPERVISOR_IGNORE("routeSupervisorIgnore"),

    LICENSE_REMOVED_BY_PRIORITY("licenseRemovedByPriority");

    /**
     * Name given in each constant's declaration; it differs from the built-in name(), which would
     * give "NO_LICENSE".
     */
    private final String name;

    private ActiveCallFailedReason(final String name) {
        this.name = name;
    }

    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public static PbOptional<ActiveCallFailedReason> fromString(final String value) {
        return Enums.fromString(value, ActiveCallFailedReason.values());
    }

    /**
     * Overload for input that may itself be absent, so an optional value read from a store can be
     * parsed without unwrapping it first.
     */
    public static PbOptional<ActiveCallFailedReason> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, ActiveCallFailedReason.values());
    }
}

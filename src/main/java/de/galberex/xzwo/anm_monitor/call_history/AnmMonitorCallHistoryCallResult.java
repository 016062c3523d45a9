/*
 * Lists the outcomes a call in the call history can have; each constant carries the text that
 * toString and getName return and that fromString matches against.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Result of a call recorded in the call history; the camel-case names are the stored text form.
 */
public enum AnmMonitorCallHistoryCallResult {
    /**
     * Declaration order is the iteration order of enum sets, so AnmMonitorCallHistoryCallResultSet
     * writes its comma list in this order; moving a constant changes that text but not what it
     * parses to.
     */
    SUCCESS("success"),
    ERROR("error"),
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
    TRANSFERRED("transferred"),
    REPLACED("replaced"),
    NOT_SELECTED("notSelected"),
    TLS_INCOMPATIBLE("tlsIncompatible"),
    PEER_CERTIFICATE_INVALID("peerCertificateInvalid"),
    SUCCESS_TERM_BY_ADMIN("successTermByAdmin"),
    CONNECTING_TERM_BY_ADMIN("connectingTermByAdmin"),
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
    LICENSE_REMOVED_BY_PRIORITY("licenseRemovedByPriority"),
    AUTHENTICATION_REQUIRED("authenticationRequired"),
    REGISTRAR_ERROR("registrarError"),
    REGISTRATION_ABORTED("registrationAborted"),
    AUTHENTICATION_REJECTED("authenticationRejected"),
    NO_REGISTRATION("noRegistration"),
    NOTIFICATION_EXPIRED("notificationExpired"),
    NOTIFICATION_FAILED("notificationFailed"),
    ROUTE_IGNORE_CALL("routeIgnoreCall"),
    SESSION_INTERVAL("sessionInterval");

    /**
     * The stored text; fromString compares input with it, so changing it stops older stored values
     * from parsing.
     */
    private final String name;

    AnmMonitorCallHistoryCallResult(final String name) {
        this.name = name;
    }

    /**
     * Returns the stored text, which string concatenation and the result set's toString rely on.
     */
    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<AnmMonitorCallHistoryCallResult> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorCallHistoryCallResult.values());
    }

    /**
     * The overload for an optional text, such as a value read from a store.
     */
    public static PbOptional<AnmMonitorCallHistoryCallResult> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorCallHistoryCallResult.values());
    }
}

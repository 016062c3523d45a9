/*
 * Defines the fixed list of call history results, each tied to a short camel-case text that
 * toString and getName return and that both fromString methods look up through Enums.fromString.
 * Conversion to and from the monitor's call result enum goes through two switches that pair
 * constants by identical name. Each switch covers all 41 constants declared here, so toXzwo
 * followed by fromXzwo gives back the starting constant. In the other direction, a monitor value
 * with no matching case makes fromXzwo throw UnimplementedEnumError instead of returning.
 */
package de.galberex.anfe_ipcx.call_history;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResult;

/**
 * Call results, each carrying the text form used by toString and fromString; every constant also
 * maps one-to-one onto the monitor's call result enum through fromXzwo and toXzwo.
 */
public enum AnfeIpcxCallHistoryCallResult {

    /**
     * Declaration order sets each constant's ordinal and the order of values(), which both
     * fromString methods hand to Enums.fromString. The switches below list their cases
     * alphabetically instead, which does not matter because each case returns at once. All 41 text
     * forms differ from one another, so each text written by toString belongs to exactly one
     * constant.
     */
    SUCCESS("success")
    , ERROR("error")
    , NO_LICENSE("noLicense")
    , NO_ROUTE("noRoute")
    , INVALID_DIAL("invalidDial")
    , NO_PERMISSION("noPermission")
    , NO_RESOURCE("noResource")
    , NO_DEVICE("noDevice")
    , BUSY("busy")
    , NO_ANSWER("noAnswer")
    , REJECT("reject")
    , MEDIA_ERROR("mediaError")
    , CANCELLED("cancelled")
    , TRANSFERRED("transferred")
    , REPLACED("replaced")
    , NOT_SELECTED("notSelected")
    , TLS_INCOMPATIBLE("tlsIncompatible")
    , PEER_CERTIFICATE_INVALID("peerCertificateInvalid")
    , SUCCESS_TERM_BY_ADMIN("successTermByAdmin")
    , CONNECTING_TERM_BY_ADMIN("connectingTermByAdmin")
    , SESSION_MAXIMUM_EXCEEDED("sessionMaximumExceeded")
    , MAINTENANCE_MODE("maintenanceMode")
    , DNS_ERROR("dnsError")
    , IN_FILTER_ERROR("inFilterError")
    , LOST_ANYNODE("lostAnynode")
    , REDIRECT("redirect")
    , NO_CONDITION_MATCH("noConditionMatch")
    , RECORDING_ERROR("recordingError")
    , ROUTE_SUPERVISOR_NO_SERVER("routeSupervisorNoServer")
    , ROUTE_SUPERVISOR_ABORT("routeSupervisorAbort")
    , ROUTE_SUPERVISOR_IGNORE("routeSupervisorIgnore")
    , LICENSE_REMOVED_BY_PRIORITY("licenseRemovedByPriority")
    , AUTHENTICATION_REQUIRED("authenticationRequired")
    , REGISTRAR_ERROR("registrarError")
    , REGISTRATION_ABORTED("registrationAborted")
    , AUTHENTICATION_REJECTED("authenticationRejected")
    , NO_REGISTRATION("noRegistration")
    , NOTIFICATION_EXPIRED("notificationExpired")
    , NOTIFICATION_FAILED("notificationFailed")
    , ROUTE_IGNORE_CALL("routeIgnoreCall")
    , SESSION_INTERVAL("sessionInterval");

    /**
     * This private field does not replace Enum's own name(), so NO_LICENSE still reports
     * "NO_LICENSE" from name() while toString and getName give "noLicense".
     */
    private final String name;

    /**
     * The stored name, not the constant name, is the external text form, e.g. NO_LICENSE reads and
     * writes as "noLicense".
     */
    AnfeIpcxCallHistoryCallResult(String name) {
        // Enum constructors run once per constant while the class initializes, so each text is
        // fixed for the life of the program.
        this.name = name;
    }

    /**
     * Overriding toString replaces the default constant name, so string concatenation and logging
     * show "noLicense" rather than "NO_LICENSE".
     */
    @Override
    public String toString() {
        // Every constant passes a string literal to the constructor, so this never returns null or
        // differs between calls.
        return name;
    }

    public String getName(){
        return name;
    }

    /**
     * Looks the text up among all constants and returns absent when none matches instead of
     * throwing.
     */
    public static PbOptional<AnfeIpcxCallHistoryCallResult> fromString(String value/* PbNonnull */)/* PbUnchecked */{
        // values() builds a fresh array on each call, so every lookup pays for one small array
        // copy of all 41 constants.
        return Enums.fromString(value, values());
    }

    /**
     * Same lookup for an optional input; absent input gives an absent result.
     */
    public static PbOptional<AnfeIpcxCallHistoryCallResult> fromString(PbOptional<String> value/* PbNonnull */)/* PbUnchecked */{
        // Unlike the priority set's fromString overloads, this method makes no checkNotNull call
        // of its own before delegating.
        return Enums.fromString(value, values());
    }

    /**
     * Absent input gives an absent result. Each present value maps to the constant of the same
     * name; a value with no case here throws PbUnimplementedEnumError, so a constant added to the
     * monitor enum must also get a case here.
     */
    public static PbOptional<AnfeIpcxCallHistoryCallResult> fromXzwo(PbOptional<AnmMonitorCallHistoryCallResult> result/* PbNonnull */)/* PbUnchecked */ {
        // Tested first so that result.get(), both in the switch and in the default branch, runs
        // only on a present value.
        if (!result.isPresent()) {
            // An absent monitor result stays absent rather than being mapped to ERROR or any other
            // fallback constant.
            return PbOptional.empty();
        }

        // Each case returns the constant with the same name. For example, a present monitor
        // NO_LICENSE yields PbOptional.of(NO_LICENSE), whose text is "noLicense". The labels name
        // monitor constants because the switch is on result.get().
        switch (result.get()) {
            case AUTHENTICATION_REJECTED:
                return PbOptional.of(AUTHENTICATION_REJECTED);
            case AUTHENTICATION_REQUIRED:
                return PbOptional.of(AUTHENTICATION_REQUIRED);
            case BUSY:
                return PbOptional.of(BUSY);
            case CANCELLED:
                return PbOptional.of(CANCELLED);
            case CONNECTING_TERM_BY_ADMIN:
                return PbOptional.of(CONNECTING_TERM_BY_ADMIN);
            case DNS_ERROR:
                return PbOptional.of(DNS_ERROR);
            case ERROR:
                return PbOptional.of(ERROR);
            case INVALID_DIAL:
                return PbOptional.of(INVALID_DIAL);
            case IN_FILTER_ERROR:
                return PbOptional.of(IN_FILTER_ERROR);
            case LICENSE_REMOVED_BY_PRIORITY:
                return PbOptional.of(LICENSE_REMOVED_BY_PRIORITY);
            case LOST_ANYNODE:
                return PbOptional.of(LOST_ANYNODE);
            case MAINTENANCE_MODE:
                return PbOptional.of(MAINTENANCE_MODE);
            case MEDIA_ERROR:
                return PbOptional.of(MEDIA_ERROR);
            case NOTIFICATION_EXPIRED:
                return PbOptional.of(NOTIFICATION_EXPIRED);
            case NOTIFICATION_FAILED:
                return PbOptional.of(NOTIFICATION_FAILED);
            case NOT_SELECTED:
                return PbOptional.of(NOT_SELECTED);
            case NO_ANSWER:
                return PbOptional.of(NO_ANSWER);
            case NO_CONDITION_MATCH:
                return PbOptional.of(NO_CONDITION_MATCH);
            case NO_DEVICE:
                return PbOptional.of(NO_DEVICE);
            case NO_LICENSE:
                return PbOptional.of(NO_LICENSE);
            case NO_PERMISSION:
                return PbOptional.of(NO_PERMISSION);
            case NO_REGISTRATION:
                return PbOptional.of(NO_REGISTRATION);
            case NO_RESOURCE:
                return PbOptional.of(NO_RESOURCE);
            case NO_ROUTE:
                return PbOptional.of(NO_ROUTE);
            case PEER_CERTIFICATE_INVALID:
                return PbOptional.of(PEER_CERTIFICATE_INVALID);
            case RECORDING_ERROR:
                return PbOptional.of(RECORDING_ERROR);
            case REDIRECT:
                return PbOptional.of(REDIRECT);
            case REGISTRAR_ERROR:
                return PbOptional.of(REGISTRAR_ERROR);
            case REGISTRATION_ABORTED:
                return PbOptional.of(REGISTRATION_ABORTED);
            case REJECT:
                return PbOptional.of(REJECT);
            case REPLACED:
                return PbOptional.of(REPLACED);
            case ROUTE_IGNORE_CALL:
                return PbOptional.of(ROUTE_IGNORE_CALL);
            case ROUTE_SUPERVISOR_ABORT:
                return PbOptional.of(ROUTE_SUPERVISOR_ABORT);
            case ROUTE_SUPERVISOR_IGNORE:
                return PbOptional.of(ROUTE_SUPERVISOR_IGNORE);
            case ROUTE_SUPERVISOR_NO_SERVER:
                return PbOptional.of(ROUTE_SUPERVISOR_NO_SERVER);
            case SESSION_INTERVAL:
                return PbOptional.of(SESSION_INTERVAL);
            case SESSION_MAXIMUM_EXCEEDED:
                return PbOptional.of(SESSION_MAXIMUM_EXCEEDED);
            case SUCCESS:
                return PbOptional.of(SUCCESS);
            case SUCCESS_TERM_BY_ADMIN:
                return PbOptional.of(SUCCESS_TERM_BY_ADMIN);
            case TLS_INCOMPATIBLE:
                return PbOptional.of(TLS_INCOMPATIBLE);
            case TRANSFERRED:
                return PbOptional.of(TRANSFERRED);
            // Reached only by a monitor value that has no case above; it is raised as an error
            // rather than mapped to a fallback result.
            default:
                // result.get() is read again so the error carries the monitor value that had no
                // case.
                throw new UnimplementedEnumError(result.get());
        }
    }

    /**
     * Maps each constant to the monitor constant of the same name; adding a constant here without
     * a case makes this throw at run time rather than fail to compile.
     */
    public AnmMonitorCallHistoryCallResult toXzwo()/* PbNonnull */ {
        // All 41 constants of this enum have a case, and each names a different monitor constant,
        // so the switch returns for every current value. fromXzwo maps each result back, e.g.
        // TRANSFERRED goes to the monitor's TRANSFERRED and returns as TRANSFERRED.
        switch (this) {
            case AUTHENTICATION_REJECTED:
                return AnmMonitorCallHistoryCallResult.AUTHENTICATION_REJECTED;
            case AUTHENTICATION_REQUIRED:
                return AnmMonitorCallHistoryCallResult.AUTHENTICATION_REQUIRED;
            case BUSY:
                return AnmMonitorCallHistoryCallResult.BUSY;
            case CANCELLED:
                return AnmMonitorCallHistoryCallResult.CANCELLED;
            case CONNECTING_TERM_BY_ADMIN:
                return AnmMonitorCallHistoryCallResult.CONNECTING_TERM_BY_ADMIN;
            case DNS_ERROR:
                return AnmMonitorCallHistoryCallResult.DNS_ERROR;
            case ERROR:
                return AnmMonitorCallHistoryCallResult.ERROR;
            case INVALID_DIAL:
                return AnmMonitorCallHistoryCallResult.INVALID_DIAL;
            case IN_FILTER_ERROR:
                return AnmMonitorCallHistoryCallResult.IN_FILTER_ERROR;
            case LICENSE_REMOVED_BY_PRIORITY:
                return AnmMonitorCallHistoryCallResult.LICENSE_REMOVED_BY_PRIORITY;
            case LOST_ANYNODE:
                return AnmMonitorCallHistoryCallResult.LOST_ANYNODE;
            case MAINTENANCE_MODE:
                return AnmMonitorCallHistoryCallResult.MAINTENANCE_MODE;
            case MEDIA_ERROR:
                return AnmMonitorCallHistoryCallResult.MEDIA_ERROR;
            case NOTIFICATION_EXPIRED:
                return AnmMonitorCallHistoryCallResult.NOTIFICATION_EXPIRED;
            case NOTIFICATION_FAILED:
                return AnmMonitorCallHistoryCallResult.NOTIFICATION_FAILED;
            case NOT_SELECTED:
                return AnmMonitorCallHistoryCallResult.NOT_SELECTED;
            case NO_ANSWER:
                return AnmMonitorCallHistoryCallResult.NO_ANSWER;
            case NO_CONDITION_MATCH:
                return AnmMonitorCallHistoryCallResult.NO_CONDITION_MATCH;
            case NO_DEVICE:
                return AnmMonitorCallHistoryCallResult.NO_DEVICE;
            case NO_LICENSE:
                return AnmMonitorCallHistoryCallResult.NO_LICENSE;
            case NO_PERMISSION:
                return AnmMonitorCallHistoryCallResult.NO_PERMISSION;
            case NO_REGISTRATION:
                return AnmMonitorCallHistoryCallResult.NO_REGISTRATION;
            case NO_RESOURCE:
                return AnmMonitorCallHistoryCallResult.NO_RESOURCE;
            case NO_ROUTE:
                return AnmMonitorCallHistoryCallResult.NO_ROUTE;
            case PEER_CERTIFICATE_INVALID:
                return AnmMonitorCallHistoryCallResult.PEER_CERTIFICATE_INVALID;
            case RECORDING_ERROR:
                return AnmMonitorCallHistoryCallResult.RECORDING_ERROR;
            case REDIRECT:
                return AnmMonitorCallHistoryCallResult.REDIRECT;
            case REGISTRAR_ERROR:
                return AnmMonitorCallHistoryCallResult.REGISTRAR_ERROR;
            case REGISTRATION_ABORTED:
                return AnmMonitorCallHistoryCallResult.REGISTRATION_ABORTED;
            case REJECT:
                return AnmMonitorCallHistoryCallResult.REJECT;
            case REPLACED:
                return AnmMonitorCallHistoryCallResult.REPLACED;
            case ROUTE_IGNORE_CALL:
                return AnmMonitorCallHistoryCallResult.ROUTE_IGNORE_CALL;
            case ROUTE_SUPERVISOR_ABORT:
                return AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_ABORT;
            case ROUTE_SUPERVISOR_IGNORE:
                return AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_IGNORE;
            case ROUTE_SUPERVISOR_NO_SERVER:
                return AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_NO_SERVER;
            case SESSION_INTERVAL:
                return AnmMonitorCallHistoryCallResult.SESSION_INTERVAL;
            case SESSION_MAXIMUM_EXCEEDED:
                return AnmMonitorCallHistoryCallResult.SESSION_MAXIMUM_EXCEEDED;
            case SUCCESS:
                return AnmMonitorCallHistoryCallResult.SUCCESS;
            case SUCCESS_TERM_BY_ADMIN:
                return AnmMonitorCallHistoryCallResult.SUCCESS_TERM_BY_ADMIN;
            case TLS_INCOMPATIBLE:
                return AnmMonitorCallHistoryCallResult.TLS_INCOMPATIBLE;
            case TRANSFERRED:
                return AnmMonitorCallHistoryCallResult.TRANSFERRED;
        }

        // Reached only by a constant with no case in the switch; the switch has no default, so
        // this statement also satisfies the compiler's need for a return on every path.
        throw new UnimplementedEnumError(this);
    }
}

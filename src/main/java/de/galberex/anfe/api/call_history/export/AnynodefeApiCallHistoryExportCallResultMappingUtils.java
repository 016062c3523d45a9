/*
 * Translates call results in both directions between the export API enum and the monitor
 * call-history enum, holding no state and offering only static methods. `to` maps each export
 * value to its monitor counterpart, or to empty for UNKNOWN. `from(PbOptional)` turns empty into
 * UNKNOWN and otherwise delegates to `from(value)`, which does the reverse switch. For every
 * export value shown, the two directions invert each other; for example, BLOCKED_BY_WHITELIST goes
 * to IN_FILTER_ERROR and back to BLOCKED_BY_WHITELIST, and UNKNOWN goes to empty and back to
 * UNKNOWN. Both switches throw UnimplementedEnumError for a value they have no case for.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResult;

/**
 * Call result mapping utilities for the Anfe API call history export.
 *
 */
public final class AnynodefeApiCallHistoryExportCallResultMappingUtils {

    /**
     * Converts a call result to an Anynode call history call result.
     *
     * @param result
     *            the call result. Must not be <code>null</code>.
     * @return the Anynode call history call result, or empty if the call result maps to "unknown". Never
     *         <code>null</code>.
     */
    public static PbOptional<AnmMonitorCallHistoryCallResult> to(
            final AnynodefeApiCallHistoryExportCallResult result) {
        // A null argument is rejected here before the switch, so the caller gets the
        // named-argument error rather than a failure inside the switch.
        checkNotNull(result, "result");

        // Each case returns directly, so there is no fall-through. When a constant is added to
        // either enum, the matching case must be added both here and in the reverse switch, or the
        // round trip breaks for that value.
        switch (result) {
            case SUCCESS:
                // Most pairs share the same constant name. The cases where the names differ are
                // marked below so that a rename on either side is not mistaken for a plain copy.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.SUCCESS);
            case ERROR:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.ERROR);
            case NO_LICENSE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_LICENSE);
            case NO_ROUTE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_ROUTE);
            case INVALID_DIAL:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.INVALID_DIAL);
            case NO_PERMISSION:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_PERMISSION);
            case NO_RESOURCE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_RESOURCE);
            case NO_DEVICE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_DEVICE);
            case BUSY:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.BUSY);
            case NO_ANSWER:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_ANSWER);
            case REJECT:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.REJECT);
            case MEDIA_ERROR:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.MEDIA_ERROR);
            case CANCELLED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.CANCELLED);
            case TRANSFERRED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.TRANSFERRED);
            case REPLACED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.REPLACED);
            case NOT_SELECTED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NOT_SELECTED);
            case TLS_INCOMPATIBLE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.TLS_INCOMPATIBLE);
            case INVALID_PEER_CERTIFICATE:
                // The names differ here: the export name puts INVALID first, while the monitor
                // name puts it last. The reverse switch maps PEER_CERTIFICATE_INVALID back to
                // INVALID_PEER_CERTIFICATE.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.PEER_CERTIFICATE_INVALID);
            case SESSION_TERMINATED_BY_ADMIN:
                // SESSION_TERMINATED_BY_ADMIN corresponds to the monitor's SUCCESS_TERM_BY_ADMIN,
                // not to SUCCESS. This keeps admin-terminated sessions distinct from a plain
                // SUCCESS in both directions.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.SUCCESS_TERM_BY_ADMIN);
            case CONNECTING_TERMINATED_BY_ADMIN:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.CONNECTING_TERM_BY_ADMIN);
            case SESSION_MAXIMUM_EXCEEDED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.SESSION_MAXIMUM_EXCEEDED);
            case MAINTENANCE_MODE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.MAINTENANCE_MODE);
            case DNS_ERROR:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.DNS_ERROR);
            case BLOCKED_BY_WHITELIST:
                // The export name BLOCKED_BY_WHITELIST and the monitor name IN_FILTER_ERROR differ
                // completely. A search by name alone will not find the pair.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.IN_FILTER_ERROR);
            case ANYNODE_CONNECTION_LOST:
                // ANYNODE_CONNECTION_LOST pairs with LOST_ANYNODE, and the reverse case in `from`
                // restores the export name.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.LOST_ANYNODE);
            case REDIRECTED:
                // The export side uses the past tense REDIRECTED, while the monitor side uses
                // REDIRECT.
                return PbOptional.of(AnmMonitorCallHistoryCallResult.REDIRECT);
            case NO_CONDITION_MATCH:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_CONDITION_MATCH);
            case RECORDING_ERROR:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.RECORDING_ERROR);
            case ROUTE_SUPERVISOR_NO_SERVER:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_NO_SERVER);
            case ROUTE_SUPERVISOR_ABORT:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_ABORT);
            case ROUTE_SUPERVISOR_IGNORE:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.ROUTE_SUPERVISOR_IGNORE);
            case LICENSE_REMOVED_BY_PRIORITY:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.LICENSE_REMOVED_BY_PRIORITY);
            case AUTHENTICATION_REQUIRED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.AUTHENTICATION_REQUIRED);
            case REGISTRAR_ERROR:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.REGISTRAR_ERROR);
            case REGISTRATION_ABORTED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.REGISTRATION_ABORTED);
            case AUTHENTICATION_REJECTED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.AUTHENTICATION_REJECTED);
            case NO_REGISTRATION:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NO_REGISTRATION);
            case NOTIFICATION_EXPIRED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NOTIFICATION_EXPIRED);
            case NOTIFICATION_FAILED:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.NOTIFICATION_FAILED);
            case ROUTE_IGNORE_CALL:
                return PbOptional.of(AnmMonitorCallHistoryCallResult.ROUTE_IGNORE_CALL);
            // UNKNOWN has no monitor constant and is expressed as an empty optional instead.
            // `from(PbOptional)` turns that empty back into UNKNOWN, so UNKNOWN survives a round
            // trip.
            case UNKNOWN:
                return PbOptional.empty();

            // Every export constant has a case above, so this branch runs only if a constant is
            // added to the export enum without a case here. The error then surfaces at runtime
            // rather than at compile time.
            default:
                throw new UnimplementedEnumError(result);
        }
    }

    /**
     * Converts an Anynode call history call result to Anfe API call result.
     *
     * @param result
     *            the Anynode call history call result, or empty if unknown. Must not be
     *            <code>null</code>.
     * @return the call result.
     */
    public static AnynodefeApiCallHistoryExportCallResult from(
            final PbOptional<AnmMonitorCallHistoryCallResult> result) {
        // A null optional is rejected here. An empty optional is valid input and stands for an
        // unknown result.
        checkNotNull(result, "result");

        // A present value goes to the single-value overload, so both overloads share one mapping
        // table. An empty value short-circuits to UNKNOWN without consulting the switch.
        if (result.isPresent()) {
            return from(result.get());
        } else {
            // This is the only path that yields UNKNOWN. The single-value overload never returns
            // it, because the monitor enum has no unknown constant to map from.
            return AnynodefeApiCallHistoryExportCallResult.UNKNOWN;
        }
    }

    /**
     * Converts an Anynode call history call result to Anfe API call result.
     *
     * @param result
     *            the Anynode call history call result. Must not be <code>null</code>.
     * @return the call result.
     */
    public static AnynodefeApiCallHistoryExportCallResult from(
            final AnmMonitorCallHistoryCallResult result) {
        // The overload resolution matters here. Passing a bare monitor value selects this method,
        // while passing a PbOptional selects the one above. The two overloads differ only in how
        // they treat the absent case.
        checkNotNull(result, "result");

        // This switch must remain the exact inverse of the one in `to`. If a pair is changed on
        // only one side, a value converted out and back in comes back as a different constant.
        switch (result) {
            case SUCCESS:
                return AnynodefeApiCallHistoryExportCallResult.SUCCESS;
            case ERROR:
                return AnynodefeApiCallHistoryExportCallResult.ERROR;
            case NO_LICENSE:
                return AnynodefeApiCallHistoryExportCallResult.NO_LICENSE;
            case NO_ROUTE:
                return AnynodefeApiCallHistoryExportCallResult.NO_ROUTE;
            case INVALID_DIAL:
                return AnynodefeApiCallHistoryExportCallResult.INVALID_DIAL;
            case NO_PERMISSION:
                return AnynodefeApiCallHistoryExportCallResult.NO_PERMISSION;
            case NO_RESOURCE:
                return AnynodefeApiCallHistoryExportCallResult.NO_RESOURCE;
            case NO_DEVICE:
                return AnynodefeApiCallHistoryExportCallResult.NO_DEVICE;
            case BUSY:
                return AnynodefeApiCallHistoryExportCallResult.BUSY;
            case NO_ANSWER:
                return AnynodefeApiCallHistoryExportCallResult.NO_ANSWER;
            case REJECT:
                return AnynodefeApiCallHistoryExportCallResult.REJECT;
            case MEDIA_ERROR:
                return AnynodefeApiCallHistoryExportCallResult.MEDIA_ERROR;
            case CANCELLED:
                return AnynodefeApiCallHistoryExportCallResult.CANCELLED;
            case TRANSFERRED:
                return AnynodefeApiCallHistoryExportCallResult.TRANSFERRED;
            case REPLACED:
                return AnynodefeApiCallHistoryExportCallResult.REPLACED;
            case NOT_SELECTED:
                return AnynodefeApiCallHistoryExportCallResult.NOT_SELECTED;
            case TLS_INCOMPATIBLE:
                return AnynodefeApiCallHistoryExportCallResult.TLS_INCOMPATIBLE;
            // This is the reverse of the INVALID_PEER_CERTIFICATE mapping in `to`, and the word
            // order flips back to the export form.
            case PEER_CERTIFICATE_INVALID:
                return AnynodefeApiCallHistoryExportCallResult.INVALID_PEER_CERTIFICATE;
            // SUCCESS_TERM_BY_ADMIN maps to SESSION_TERMINATED_BY_ADMIN, not to SUCCESS, mirroring
            // the forward case.
            case SUCCESS_TERM_BY_ADMIN:
                return AnynodefeApiCallHistoryExportCallResult.SESSION_TERMINATED_BY_ADMIN;
            case CONNECTING_TERM_BY_ADMIN:
                return AnynodefeApiCallHistoryExportCallResult.CONNECTING_TERMINATED_BY_ADMIN;
            case SESSION_MAXIMUM_EXCEEDED:
                return AnynodefeApiCallHistoryExportCallResult.SESSION_MAXIMUM_EXCEEDED;
            case MAINTENANCE_MODE:
                return AnynodefeApiCallHistoryExportCallResult.MAINTENANCE_MODE;

            // DNS_ERROR keeps the same name on both sides.
            case DNS_ERROR:
                return AnynodefeApiCallHistoryExportCallResult.DNS_ERROR;
            // IN_FILTER_ERROR comes back as BLOCKED_BY_WHITELIST, mirroring the forward case.
            case IN_FILTER_ERROR:
                return AnynodefeApiCallHistoryExportCallResult.BLOCKED_BY_WHITELIST;
            // LOST_ANYNODE comes back as ANYNODE_CONNECTION_LOST, mirroring the forward case.
            case LOST_ANYNODE:
                return AnynodefeApiCallHistoryExportCallResult.ANYNODE_CONNECTION_LOST;
            // REDIRECT comes back as REDIRECTED, mirroring the forward case.
            case REDIRECT:
                return AnynodefeApiCallHistoryExportCallResult.REDIRECTED;
            case NO_CONDITION_MATCH:
                return AnynodefeApiCallHistoryExportCallResult.NO_CONDITION_MATCH;
            case RECORDING_ERROR:
                return AnynodefeApiCallHistoryExportCallResult.RECORDING_ERROR;
            case ROUTE_SUPERVISOR_NO_SERVER:
                return AnynodefeApiCallHistoryExportCallResult.ROUTE_SUPERVISOR_NO_SERVER;
            case ROUTE_SUPERVISOR_ABORT:
                return AnynodefeApiCallHistoryExportCallResult.ROUTE_SUPERVISOR_ABORT;
            case ROUTE_SUPERVISOR_IGNORE:
                return AnynodefeApiCallHistoryExportCallResult.ROUTE_SUPERVISOR_IGNORE;
            case LICENSE_REMOVED_BY_PRIORITY:
                return AnynodefeApiCallHistoryExportCallResult.LICENSE_REMOVED_BY_PRIORITY;
            case AUTHENTICATION_REQUIRED:
                return AnynodefeApiCallHistoryExportCallResult.AUTHENTICATION_REQUIRED;
            case REGISTRAR_ERROR:
                return AnynodefeApiCallHistoryExportCallResult.REGISTRAR_ERROR;
            case REGISTRATION_ABORTED:
                return AnynodefeApiCallHistoryExportCallResult.REGISTRATION_ABORTED;
            case AUTHENTICATION_REJECTED:
                return AnynodefeApiCallHistoryExportCallResult.AUTHENTICATION_REJECTED;
            case NO_REGISTRATION:
                return AnynodefeApiCallHistoryExportCallResult.NO_REGISTRATION;
            case NOTIFICATION_EXPIRED:
                return AnynodefeApiCallHistoryExportCallResult.NOTIFICATION_EXPIRED;
            case NOTIFICATION_FAILED:
                return AnynodefeApiCallHistoryExportCallResult.NOTIFICATION_FAILED;
            case ROUTE_IGNORE_CALL:
                return AnynodefeApiCallHistoryExportCallResult.ROUTE_IGNORE_CALL;

            // Any monitor constant without a case above lands here and throws rather than falling
            // back to UNKNOWN. Callers that need to tolerate such values must catch
            // UnimplementedEnumError themselves.
            default:
                throw new UnimplementedEnumError(result);
        }
    }

    /**
     * Private constructor for utility class.
     */
    private AnynodefeApiCallHistoryExportCallResultMappingUtils() {
        // Intentionally left blank
    }

}

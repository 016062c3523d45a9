package de.galberex.anfe.api.call_history.export;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Call result of an entry in the Anfe call history API export.
 *
 */
public enum AnynodefeApiCallHistoryExportCallResult {

    /**
     * These constant names are the external strings read by fromString, so renaming one changes
     * the accepted input.
     */
    SUCCESS,

    ERROR,

    NO_LICENSE,

    NO_ROUTE,

    INVALID_DIAL,

    NO_PERMISSION,

    NO_RESOURCE,

    NO_DEVICE,

    BUSY,

    NO_ANSWER,

    REJECT,

    MEDIA_ERROR,

    CANCELLED,

    TRANSFERRED,

    REPLACED,

    NOT_SELECTED,

    TLS_INCOMPATIBLE,

    INVALID_PEER_CERTIFICATE,

    SESSION_TERMINATED_BY_ADMIN,

    CONNECTING_TERMINATED_BY_ADMIN,

    SESSION_MAXIMUM_EXCEEDED,

    MAINTENANCE_MODE,

    DNS_ERROR,

    BLOCKED_BY_WHITELIST,

    ANYNODE_CONNECTION_LOST,

    REDIRECTED,

    NO_CONDITION_MATCH,

    RECORDING_ERROR,

    ROUTE_SUPERVISOR_NO_SERVER,

    ROUTE_SUPERVISOR_ABORT,

    ROUTE_SUPERVISOR_IGNORE,

    LICENSE_REMOVED_BY_PRIORITY,

    AUTHENTICATION_REQUIRED,

    REGISTRAR_ERROR,

    REGISTRATION_ABORTED,

    AUTHENTICATION_REJECTED,

    NO_REGISTRATION,

    NOTIFICATION_EXPIRED,

    NOTIFICATION_FAILED,

    /**
     * Every constant added here also needs a case in both directions of
     * AnynodefeApiCallHistoryExportCallResultMappingUtils; otherwise the mapping throws
     * UnimplementedEnumError.
     */
    ROUTE_IGNORE_CALL,

    /**
     * Unknown.
     */
    UNKNOWN;

    /**
     * Returns the value for a string.
     *
     * @param value
     *            the string.
     * @return the value, or empty if not found. Never <code>null</code>.
     */
    public static PbOptional<AnynodefeApiCallHistoryExportCallResult> fromString(final String value) {
        // Matching is done against the constant names; a string that matches no name gives an
        // empty result.
        return Enums.fromString(value, AnynodefeApiCallHistoryExportCallResult.values());
    }

    /**
     * Returns the value for a string.
     *
     * @param value
     *            the string holder.
     * @return the value, or empty if not found. Never <code>null</code>.
     */
    public static PbOptional<AnynodefeApiCallHistoryExportCallResult> fromString(
            final PbOptional<String> value) {
        // An empty holder gives an empty result.
        return Enums.fromString(value, AnynodefeApiCallHistoryExportCallResult.values());
    }

}

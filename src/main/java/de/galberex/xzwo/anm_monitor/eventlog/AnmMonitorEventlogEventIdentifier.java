/*
 * Lists the kinds of event the monitor event log records; each constant carries the text that
 * toString and getName return and that fromString matches, so that text, not the constant name, is
 * what stored values hold.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Identifies the kind of an event written to the monitor event log; the camel-case names are the stored text form.
 */
public enum AnmMonitorEventlogEventIdentifier {
    /**
     * A new kind of event needs its own constant and text here before fromString can parse it;
     * unknown texts give an empty result.
     */
    CONFIGURATION_BACKUP_CREATED("configurationBackupCreated"),
    CONFIGURATION_BACKUP_IMPORT_ERROR("configurationBackupImportError"),
    CONFIGURATION_BACKUP_IMPORT_FINISHED("configurationBackupImportFinished"),
    CONFIGURATION_BACKUP_IMPORT_STARTED("configurationBackupImportStarted"),
    CONFIG_COMMITTED("configCommitted"),
    CONFIG_REPLICATION_ENDED("configReplicationEnded"),
    CONFIG_REPLICATION_FAILED("configReplicationFailed"),
    CONFIG_REPLICATION_STARTED("configReplicationStarted"),
    FRONTEND_CONNECTED("frontendConnected"),
    FRONTEND_LDAP_NO_SERVICE("frontendLdapNoService"),
    FRONTEND_LDAP_TIMED_OUT("frontendLdapTimedOut"),
    FRONTEND_LDAP_UNKNOWN_ID("frontendLdapUnknownId"),
    LICENSE_ADDED("licenseAdded"),
    LICENSE_AUTO_UPDATE_FAILED("licenseAutoUpdateFailed"),
    LICENSE_REMOVED("licenseRemoved"),
    PRODUCT_UPDATE_AVAILABLE("productUpdateAvailable"),
    PRODUCT_UPDATE_FAILED("productUpdateFailed"),
    PRODUCT_UPDATE_STARTED("productUpdateStarted"),
    PRODUCT_UPDATE_SUCCESS("productUpdateSuccess"),
    REBOOT_INITIATED("rebootInitiated"),
    RETRIEVE_ACME_CERTIFICATE_FAILED("retrieveAcmeCertificateFailed"),
    RETRIEVE_ACME_CERTIFICATE_STARTED("retrieveAcmeCertificateStarted"),
    RETRIEVE_ACME_CERTIFICATE_SUCCESS("retrieveAcmeCertificateSuccess"),
    SHUTDOWN_INITIATED("shutdownInitiated"),
    STANDBY_MANUAL_HANDOVER("standbyManualHandover"),
    TRACE_STARTED("traceStarted"),
    TRACE_STOPPED("traceStopped"),
    USER_ADDED("userAdded"),
    USER_DELETED("userDeleted"),
    USER_LOGIN_ADMIN_DISABLED("userLoginAdminDisabled"),
    USER_LOGIN_INSUFFICIENT_PERMISSIONS("userLoginInsufficientPermissions"),
    USER_LOGIN_INVALID_PASSWORD("userLoginInvalidPassword"),
    USER_LOGIN_SUCCESS("userLoginSuccess"),
    USER_LOGIN_UNKNOWN_USER("userLoginUnknownUser"),
    USER_LOGIN_USER_LOCKED("userLoginUserLocked"),
    USER_LOGOUT("userLogout"),
    USER_LOGOUT_IMPLICIT("userLogoutImplicit"),
    USER_PASSWORD_CHANGED("userPasswordChanged"),
    WEB_CONNECTOR_ADDED("webConnectorAdded"),
    WEB_CONNECTOR_REMOVED("webConnectorRemoved"),
    WEB_SERVER_AUTHENTICATION("webServerAuthentication");

    /**
     * Set once by the constructor; changing a text here stops values stored under the old text
     * from parsing.
     */
    private final String name;

    AnmMonitorEventlogEventIdentifier(final String name) {
        this.name = name;
    }

    /**
     * Returns the stored text rather than the constant name, so printing a constant gives, for
     * example, userLoginSuccess.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Same text as toString, for callers that want it without relying on toString.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Parses the stored name, not the constant name; returns empty when nothing matches.
     */
    public static PbOptional<AnmMonitorEventlogEventIdentifier> fromString(final String value) {
        return Enums.fromString(value, AnmMonitorEventlogEventIdentifier.values());
    }

    /**
     * Overload for an optional text, so a value read from a store can be passed straight in.
     */
    public static PbOptional<AnmMonitorEventlogEventIdentifier> fromString(final PbOptional<String> value) {
        return Enums.fromString(value, AnmMonitorEventlogEventIdentifier.values());
    }
}

package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

/**
 * Exception that is raised by a bad outcome of the refresh service.
 *
 */
public final class LdapRefreshRolesNoConnectionToServiceException extends LdapRefreshRolesFailedException {

    /**
     * Constructor
     * @deprecated Use full-blown constructor {@link #newInstance(Optional, Optional)}.
     * @return A newly created LdapRefreshRolesNoConnectionToServiceException.
     */
    @Deprecated
    public static LdapRefreshRolesNoConnectionToServiceException newInstance() {
        // Both details are empty here, so callers of the getters must cope with empty values.
        return new LdapRefreshRolesNoConnectionToServiceException(PbOptional.empty(), PbOptional.empty());
    }

    /**
     * Constructor
     *
     * @param errorMessage
     *            This message describes the error.
     * @param errorCode
     *            This code indicates the error type.
     * @return A newly created LdapRefreshRolesNoConnectionToServiceException.
     */
    public static LdapRefreshRolesNoConnectionToServiceException newInstance(final PbOptional<String> errorMessage,
            final PbOptional<String> errorCode) {
        return new LdapRefreshRolesNoConnectionToServiceException(errorMessage, errorCode);
    }

    /**
     * Constructor
     *
     * @param errorMessage
     *            This message describes the error.
     * @param errorCode
     *            This code indicates the error type.
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesNoConnectionToServiceException.
     */
    public static LdapRefreshRolesNoConnectionToServiceException newInstance(final PbOptional<String> errorMessage,
            final PbOptional<String> errorCode, final String message, final Throwable cause) {
        return new LdapRefreshRolesNoConnectionToServiceException(
                errorMessage, errorCode, message, cause);
    }

    /**
     * Constructor
     *
     * @param errorMessage
     *            This message describes the error.
     * @param errorCode
     *            This code indicates the error type.
     * @param message
     *            The exception message.
     * @return A newly created LdapRefreshRolesNoConnectionToServiceException.
     */
    public static LdapRefreshRolesNoConnectionToServiceException newInstance(final PbOptional<String> errorMessage,
            final PbOptional<String> errorCode, final String message) {
        return new LdapRefreshRolesNoConnectionToServiceException(
                errorMessage, errorCode, message);
    }

    /**
     * Constructor
     *
     * @param errorMessage
     *            This message describes the error.
     * @param errorCode
     *            This code indicates the error type.
     * @param cause
     *            The cause of the exception.
     * @return A newly created LdapRefreshRolesNoConnectionToServiceException.
     */
    public static LdapRefreshRolesNoConnectionToServiceException newInstance(final PbOptional<String> errorMessage,
            final PbOptional<String> errorCode, final Throwable cause) {
        return new LdapRefreshRolesNoConnectionToServiceException(
                errorMessage, errorCode, cause);
    }

    /** Description of connection error. */
    private final PbOptional<String> errorMessage;

    /** Code of error. */
    private final PbOptional<String> errorCode;

    /**
     * Private constructor.
     *
     * @param errorMessage
     *              This message describes the error.
     * @param errorCode
     *              This code indicates the error type.
     */
    private LdapRefreshRolesNoConnectionToServiceException(
            final PbOptional<String> errorMessage, final PbOptional<String> errorCode) {
        // This constructor calls the no-argument superclass constructor, so the exception has no
        // message and no cause.
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");
        // Null detail values are rejected in every constructor; a detail that is not known must be
        // passed as an empty Optional, never as null.
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Private constructor.
     *
     * @param errorMessage
     *              This message describes the error.
     * @param errorCode
     *              This code indicates the error type.
     * @param message
     *            The exception message.
     * @param cause
     *            The cause of the exception.
     */
    private LdapRefreshRolesNoConnectionToServiceException(
            final PbOptional<String> errorMessage, final PbOptional<String> errorCode,
            final String message, final Throwable cause) {
        super(message, cause);
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Private constructor.
     *
     * @param errorMessage
     *              This message describes the error.
     * @param errorCode
     *              This code indicates the error type.
     * @param message
     *          The exception message.
     */
    private LdapRefreshRolesNoConnectionToServiceException(
            final PbOptional<String> errorMessage, final PbOptional<String> errorCode, final String message) {
        super(message);
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Private constructor.
     *
     * @param errorMessage
     *              This message describes the error.
     * @param errorCode
     *              This code indicates the error type.
     * @param cause
     *          The cause of the exception.
     */
    private LdapRefreshRolesNoConnectionToServiceException(
            final PbOptional<String> errorMessage, final PbOptional<String> errorCode, final Throwable cause) {
        super(cause);
        PbArguments.checkNotNull(errorMessage, "errorMessage");
        PbArguments.checkNotNull(errorCode, "errorCode");
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Getter
     *
     * @return Returns the error code generated by the refresh Roles service.
     */
    public PbOptional<String> getErrorCode() {
        return errorCode;
    }

    /**
     * Getter
     *
     * @return Returns the error message describing detailed reasons of the no connection.
     */
    public PbOptional<String> getErrorMessage() {
        return errorMessage;
    }

}

package de.galberex.anfe.user_management.aad;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * Authority error code.
 * <p>
 * An instance of this class represents an authority error code which describes an error state of the AAD Authority.
 * </p>
 */
public enum AadAuthorityErrorCode {
    // Authentication error codes
    INVALID_REDIRECT_DIRECTORY_ID("aadInvalidRedirectDirectoryId"),

    INVALID_STATE("aadInvalidState"),

    INVALID_AUTHENTICATION_RESPONSE_URI("aadInvalidAuthenticationResponseUri"),

    INVALID_AUTHENTICATION_RESPONSE("aadInvalidAuthenticationResponse"),

    AUTHENTICATION_FAILED("aadAuthenticationFailed"),

    INVALID_AUTHENTICATION_RESPONSE_NO_CODE("aadInvalidAuthenticationResponseNoCode"),

    INVALID_AUTHENTICATION_RESPONSE_ARTIFACTS("aadInvalidAuthenticationResponseArtifacts"),

    INVALID_AUTHORIZATION_DIRECTORY_ID("aadInvalidAuthorizationDirectoryId"),

    INVALID_CONFIGURATION_PARAMETERS("aadInvalidConfigurationParameters"),

    TOKEN_ACQUISITION_FAILED("aadTokenAcquisitionFailed"),

    INVALID_NONCE("aadInvalidNonce"),

    // authorization errors for the user
    REQUESTING_ROLES_FAILED("aadRequestingRolesFailed"),

    SETTING_ROLES_FAILED("aadSettingRolesFailed"),

    SUCCESSFUL_USER_UNKNOWN("aadSuccessfulUserUnknown"),

    SUCCESSFUL_USER_DISABLED("aadSuccessfulUserDisabled"),

    SUCCESSFUL_USER_BLOCKED("aadSuccessfulUserBlocked"),

    SUCCESSFUL_USER_PERMISSIONS_UNSUFFICIENT("aadSuccessfulUserPermissionsUnsufficient"),

    // other errors
    SUCCESSFUL_UNKNOWN_ERROR("aadSuccessfulUnknownError");


    private final String name;

    /**
     * This string, not the constant name, is what toString returns.
     */
    private AadAuthorityErrorCode(final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the string key, such as "aadInvalidState" for INVALID_STATE, not the Java
        // constant name.
        return this.name;
    }

    /**
     * Translates a string to the corresponding aad authority error code
     *
     * @param value the given string
     * @return an optional aad authority error code
     */
    public static PbOptional<AadAuthorityErrorCode> fromString(final String value) {
        // Both overloads reject a null argument. An absent value is expressed by the Optional
        // overload, not by null.
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }

    /**
     * Translates a string to the corresponding aad authority error code
     *
     * @param value the optional string
     * @return an optional aad authority error code
     */
    public static PbOptional<AadAuthorityErrorCode> fromString(final PbOptional<String> value) {
        PbArguments.checkNotNull(value, "value");
        return Enums.fromString(value, values());
    }
}

package de.galberex.cert_enrollment_win;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;

public class CertEnrollmentLdapException extends CertEnrollmentServiceException
{
    private final Optional<String> resultCode;
    private final Optional<String> errorMessage;


    /**
     * Both Optionals must be non-null; absence is expressed with an empty Optional.
     */
    public static CertEnrollmentLdapException newInstance(Optional<String> resultCode, Optional<String> errorMessage)
    {
        Arguments.checkNotNull(resultCode, "resultCode");
        Arguments.checkNotNull(errorMessage, "errorMessage");

        return new CertEnrollmentLdapException(resultCode, errorMessage);
    }


    private CertEnrollmentLdapException(Optional<String> resultCode, Optional<String> errorMessage)
    {
        // An absent result code prints as "none", while the error message is concatenated as the
        // Optional itself, so its text depends on that type's toString.
        super("resultCode: " + resultCode.orElse("none") + ", errorMessage: " + errorMessage);

        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }


    public Optional<String> getResultCode()
    {
        return resultCode;
    }


    public Optional<String> getErrorMessage()
    {
        return errorMessage;
    }
}

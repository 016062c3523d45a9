/*
 * Models an LDAP failure whose result code and error message may each be absent. Both are held as
 * PbOptional values that the factory requires to be non-null themselves, and the getters return
 * them as stored.
 */
package de.galberex.cert_enrollment_win;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public class CertEnrollmentLdapException extends CertEnrollmentServiceException
{
    private final PbOptional<String> resultCode;
    private final PbOptional<String> errorMessage;


    public static CertEnrollmentLdapException newInstance(PbOptional<String> resultCode, PbOptional<String> errorMessage)
    {
        PbArguments.checkNotNull(resultCode, "resultCode");
        PbArguments.checkNotNull(errorMessage, "errorMessage");

        return new CertEnrollmentLdapException(resultCode, errorMessage);
    }


    private CertEnrollmentLdapException(PbOptional<String> resultCode, PbOptional<String> errorMessage)
    {
        // A missing result code appears as "none". The error message is concatenated as the
        // PbOptional object itself rather than unwrapped.
        super("resultCode: " + resultCode.orElse("none") + ", errorMessage: " + errorMessage);

        this.resultCode = resultCode;
        this.errorMessage = errorMessage;
    }


    public PbOptional<String> getResultCode()
    {
        return resultCode;
    }


    public PbOptional<String> getErrorMessage()
    {
        return errorMessage;
    }
}

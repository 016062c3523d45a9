/*
 * Models a failed certificate request as an error text plus a possibly empty reason. Instances
 * come only from the factory, which null-checks both values before the private constructor runs.
 */
package de.galberex.cert_enrollment_win;

import de.galberex.pb.PbArguments;

public class CertEnrollmentCertificateRequestException extends CertEnrollmentServiceException
{
    private final String error;
    private final String reason;


    public static CertEnrollmentCertificateRequestException newInstance(String error, String reason)
    {
        PbArguments.checkNotNull(error, "error");
        PbArguments.checkNotNull(reason, "reason");

        return new CertEnrollmentCertificateRequestException(error, reason);
    }


    private CertEnrollmentCertificateRequestException(String error, String reason)
    {
        // An empty reason is left out of the message. For example, error "Denied" with reason
        // "Policy" gives "Denied (Reason: Policy)", and with reason "" gives just "Denied".
        super(error + (reason.isEmpty() ? "" : " (Reason: " + reason + ")"));

        this.error = error;
        this.reason = reason;
    }


    public String getError()
    {
        return error;
    }


    public String getReason()
    {
        return reason;
    }
}

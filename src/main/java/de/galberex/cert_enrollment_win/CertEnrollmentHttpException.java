/*
 * Models an HTTP failure as a status code and a possibly empty reason text. The factory
 * null-checks its arguments before the private constructor builds the message.
 */
package de.galberex.cert_enrollment_win;

import de.galberex.pb.PbArguments;

public class CertEnrollmentHttpException extends CertEnrollmentServiceException
{
    private final int statusCode;
    private final String reason;


    public static CertEnrollmentHttpException newInstance(int statusCode, String reason)
    {
        PbArguments.checkNotNull(statusCode, "statusCode");
        PbArguments.checkNotNull(reason, "reason");

        return new CertEnrollmentHttpException(statusCode, reason);
    }


    private CertEnrollmentHttpException(int statusCode, String reason)
    {
        // The int is joined to the string part, so 404 with reason "Not Found" yields "404
        // (Reason: Not Found)", and an empty reason yields just "404".
        super(statusCode + (reason.isEmpty() ? "" : " (Reason: " + reason + ")"));

        this.statusCode = statusCode;
        this.reason = reason;
    }


    public int getStatusCode()
    {
        return statusCode;
    }


    public String getReason()
    {
        return reason;
    }
}

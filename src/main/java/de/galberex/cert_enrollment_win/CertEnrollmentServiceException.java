/*
 * Checked base exception for the enrollment service failures, offering the four standard Exception
 * constructors for a message, a cause, both, or neither.
 */
package de.galberex.cert_enrollment_win;

public class CertEnrollmentServiceException extends Exception
{
    public CertEnrollmentServiceException()
    {
        super();
    }


    public CertEnrollmentServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }


    public CertEnrollmentServiceException(String message)
    {
        super(message);
    }


    public CertEnrollmentServiceException(Throwable cause)
    {
        super(cause);
    }
}

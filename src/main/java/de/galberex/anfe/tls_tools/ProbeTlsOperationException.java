/*
 * Checked exception that ProbeTlsOperation's result future fails with. All four constructors are
 * private, so instances come only from the matching static newInstance factories.
 */
package de.galberex.anfe.tls_tools;

/**
 * The probe uses the message form for halts and the cause form to wrap connection and handshake
 * failures.
 */
public final class ProbeTlsOperationException
  extends Exception
{
  public static ProbeTlsOperationException newInstance()
  {
    return new ProbeTlsOperationException();
  }

  public static ProbeTlsOperationException newInstance(String message, Throwable cause)
  {
    return new ProbeTlsOperationException(message, cause);
  }

  public static ProbeTlsOperationException newInstance(String message)
  {
    return new ProbeTlsOperationException(message);
  }

  public static ProbeTlsOperationException newInstance(Throwable cause)
  {
    return new ProbeTlsOperationException(cause);
  }

  private ProbeTlsOperationException()
  {
  }


  private ProbeTlsOperationException(String message, Throwable cause)
  {
    super(message, cause);
  }

  private ProbeTlsOperationException(String message)
  {
    super(message);
  }

  private ProbeTlsOperationException(Throwable cause)
  {
    super(cause);
  }
}

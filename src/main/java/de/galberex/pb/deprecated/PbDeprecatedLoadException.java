package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * The exception class for load errors.
 *
 * @see Exception
 */
@SuppressWarnings("serial")
public class PbDeprecatedLoadException extends Exception
{
	@SuppressWarnings("javadoc")
	public PbDeprecatedLoadException()
	{
		super();
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedLoadException(final String message, final Throwable cause)
	{
		// Keeps both the message and the cause, so the underlying failure stays in the stack
		// trace.
		super(message, cause);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedLoadException(final String message)
	{
		super(message);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedLoadException(final Throwable cause)
	{
		super(cause);
	}
}

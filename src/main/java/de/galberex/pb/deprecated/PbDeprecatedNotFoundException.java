package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * The exception class for not found errors.
 *
 * @see Exception
 */
@SuppressWarnings("serial")
public class PbDeprecatedNotFoundException extends Exception
{
	@SuppressWarnings("javadoc")
	public PbDeprecatedNotFoundException()
	{
		super();
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNotFoundException(final String message)
	{
		super(message);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNotFoundException(final Throwable cause)
	{
		super(cause);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNotFoundException(final String message, final Throwable cause)
	{
		// Checked exception. The constructor order differs from the sibling classes, but the
		// behaviour is the same.
		super(message, cause);
	}
}

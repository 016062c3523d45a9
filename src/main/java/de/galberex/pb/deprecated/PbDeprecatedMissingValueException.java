package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * The exception class for missing value errors.
 *
 * @see Exception
 */
@SuppressWarnings("serial")
public class PbDeprecatedMissingValueException extends Exception
{
	@SuppressWarnings("javadoc")
	public PbDeprecatedMissingValueException()
	{
		super();
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedMissingValueException(final String message, final Throwable cause)
	{
		// Checked exception: callers must catch it or declare it. Message and cause are both kept.
		super(message, cause);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedMissingValueException(final String message)
	{
		super(message);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedMissingValueException(final Throwable cause)
	{
		super(cause);
	}
}

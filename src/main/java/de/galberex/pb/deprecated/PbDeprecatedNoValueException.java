package de.galberex.pb.deprecated;

/**
 * <b>DO NOT USE! DEPRECATED!</b><br>
 * <br>
 * The exception class for no value errors.
 *
 * @see RuntimeException
 */
@SuppressWarnings("serial")
public class PbDeprecatedNoValueException extends RuntimeException
{
	@SuppressWarnings("javadoc")
	public PbDeprecatedNoValueException()
	{
		super();
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNoValueException(final String message, final Throwable cause)
	{
		// Unchecked, unlike the other exceptions here, so callers need not declare it.
		super(message, cause);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNoValueException(final String message)
	{
		super(message);
	}

	@SuppressWarnings("javadoc")
	public PbDeprecatedNoValueException(final Throwable cause)
	{
		super(cause);
	}
}

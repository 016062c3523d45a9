/*
 * Each static factory passes its arguments unchanged to the matching protected constructor, which
 * hands them on to PbException, so both ways of creating the exception give the same result.
 */
package de.galberex.anfe.backend.anynodead;

import de.galberex.pb.PbException;

/**
 * Checked exception for this backend. Instances come from the static factories; the constructors
 * are protected so that subclasses can use them.
 */
public class AnynodeadBackendException
		extends
			PbException
{
	public static AnynodeadBackendException newInstance()
	{
		return new AnynodeadBackendException();
	}

	public static AnynodeadBackendException newInstance(
		final String message,
		final Throwable cause)
	{
		return new AnynodeadBackendException(
			message,
			cause);
	}

	public static AnynodeadBackendException newInstance(
		final String message)
	{
		return new AnynodeadBackendException(
			message);
	}

	/**
	 * With only a cause given, the message is left to PbException's cause-taking constructor.
	 */
	public static AnynodeadBackendException newInstance(
		final Throwable cause)
	{
		return new AnynodeadBackendException(
			cause);
	}

	/**
	 * Unlike the other constructors, this one supplies its own message argument to PbException.
	 */
	protected AnynodeadBackendException()
	{
		super("");
	}

	protected AnynodeadBackendException(
		final String message,
		final Throwable cause)
	{
		super(message, cause);
	}

	protected AnynodeadBackendException(
		final String message)
	{
		super(message);
	}

	protected AnynodeadBackendException(
		final Throwable cause)
	{
		super(cause);
	}
}

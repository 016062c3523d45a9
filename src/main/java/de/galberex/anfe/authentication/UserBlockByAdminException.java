/*
 * Checked exception for a user blocked by an administrator; the static newInstance methods mirror
 * the four standard Exception constructors, which are protected, so callers go through the
 * factories while subclasses can still extend the class.
 */
package de.galberex.anfe.authentication;

public class UserBlockByAdminException extends Exception
{
	public static UserBlockByAdminException newInstance()
	{
		return new UserBlockByAdminException();
	}

	public static UserBlockByAdminException newInstance(String inMessage, Throwable inCause)
	{
		return new UserBlockByAdminException(inMessage, inCause);
	}

	public static UserBlockByAdminException newInstance(String inMessage)
	{
		return new UserBlockByAdminException(inMessage);
	}

	public static UserBlockByAdminException newInstance(Throwable inCause)
	{
		return new UserBlockByAdminException(inCause);
	}

	protected UserBlockByAdminException()
	{
	}

	protected UserBlockByAdminException(String inMessage, Throwable inCause)
	{
		super(inMessage, inCause);
	}

	protected UserBlockByAdminException(String inMessage)
	{
		super(inMessage);
	}

	protected UserBlockByAdminException(Throwable inCause)
	{
		super(inCause);
	}
}

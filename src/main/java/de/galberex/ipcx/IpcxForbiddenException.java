/*
 * IpcxException subtype that callers can find anywhere in a cause chain through extract.
 * newInstanceFmt builds the message with PbStrings.format; the other factories mirror the
 * protected constructors.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class IpcxForbiddenException
		extends
		IpcxException
		{



	public static IpcxForbiddenException newInstance(final String message, final Throwable cause)
	{
		return new IpcxForbiddenException(message, cause);
	}



	public static IpcxForbiddenException newInstance(final String message)
	{
		return new IpcxForbiddenException(message);
	}



	public static IpcxForbiddenException newInstance(final Throwable cause)
	{
		return new IpcxForbiddenException(cause);
	}



	public static IpcxForbiddenException newInstanceFmt(final String messageFmt, final Object... args)
	{
		return new IpcxForbiddenException(PbStrings.format(messageFmt, args));
	}



	/**
	 * Checks the throwable itself first, then each getCause() in turn, and returns the first
	 * match, or empty once a cause is null. For example, a RuntimeException wrapping an
	 * IpcxForbiddenException yields that inner exception.
	 */
	public static PbOptional<IpcxForbiddenException> extract(final Throwable throwable)
	{
		PbArguments.checkNotNull(throwable, "throwable");
		Throwable exception = throwable;
		do
		{
			if (exception instanceof IpcxForbiddenException)
			{
				return PbOptional.of((IpcxForbiddenException) exception);
			}
			exception = exception.getCause();
		}
		while (exception != null);
		return PbOptional.empty();
	}



	protected IpcxForbiddenException(final String message, final Throwable cause)
	{
		super(message, cause);
	}



	protected IpcxForbiddenException(final String message)
	{
		super(message);
	}



	protected IpcxForbiddenException(final Throwable cause)
	{
		super(cause);
	}
}

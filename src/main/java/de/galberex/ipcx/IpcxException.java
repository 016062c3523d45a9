/*
 * Exception type of this package, extending PbException, with public newInstance factories that
 * mirror the three protected constructors (message with cause, message only, cause only); the
 * protected constructors let subclasses such as IpcxForbiddenException extend it.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbException;

public class IpcxException
		extends
		PbException
		{



	public static IpcxException newInstance(final String message, final Throwable cause)
	{
		return new IpcxException(message, cause);
	}



	public static IpcxException newInstance(final String message)
	{
		return new IpcxException(message);
	}



	public static IpcxException newInstance(final Throwable cause)
	{
		return new IpcxException(cause);
	}



	protected IpcxException(final String message, final Throwable cause)
	{
		super(message, cause);
	}



	protected IpcxException(final String message)
	{
		super(message);
	}



	protected IpcxException(final Throwable cause)
	{
		super(cause);
	}
}

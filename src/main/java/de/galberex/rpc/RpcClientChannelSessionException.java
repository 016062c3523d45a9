/*
 * A checked exception for operations that a channel session could not perform. Each public static
 * newInstance overload forwards its arguments to the protected constructor with the same
 * parameters. The extract method hands Exceptions.extract a matcher for this type.
 */
package de.galberex.rpc;

import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;

/**
 * An {@link RpcChannelSession} was not able to perform an operation.
 */
public class RpcClientChannelSessionException extends Exception
	{
	public static RpcClientChannelSessionException newInstance()
		{
		return new RpcClientChannelSessionException();
		}

	public static RpcClientChannelSessionException newInstance(final String message, final Throwable cause)
		{
		return new RpcClientChannelSessionException(message, cause);
		}

	public static RpcClientChannelSessionException newInstance(final String message)
		{
		return new RpcClientChannelSessionException(message);
		}

	public static RpcClientChannelSessionException newInstance(final Throwable cause)
		{
		return new RpcClientChannelSessionException(cause);
		}

	/**
	 * The extractor's test uses instanceof, so subclasses of this exception also match. Transform
	 * only casts the throwable it is given.
	 */
	public static PbOptional<? extends RpcClientChannelSessionException> extract(final Throwable throwable)
		{
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientChannelSessionException>()
			{
			public boolean test(final Throwable instance)
				{
				return instance instanceof RpcClientChannelSessionException;
				}

			@Override
			public RpcClientChannelSessionException transform(final Throwable instance)
				{
				return (RpcClientChannelSessionException)instance;
				}
			});
		}

	/**
	 * The constructors are protected, so subclasses can still call them while other code creates
	 * instances through the newInstance factories.
	 */
	protected RpcClientChannelSessionException()
		{
		super();
		}

	protected RpcClientChannelSessionException(final String message, final Throwable cause)
		{
		super(message, cause);
		}

	protected RpcClientChannelSessionException(final String message)
		{
		super(message);
		}

	protected RpcClientChannelSessionException(final Throwable cause)
		{
		super(cause);
		}
	}

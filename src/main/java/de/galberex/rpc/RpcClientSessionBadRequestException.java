package de.galberex.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * A {@link WebServerRequest} couldn't be understood by the {@link WebServer}.
 */
public class RpcClientSessionBadRequestException extends RpcClientSessionException
	{
	/**
	 * Registers and deregisters the restoration function of {@link RpcClientSessionBadRequestException}.
	 */
	public static interface Friend
		{
		/**
		 * To be called for initializing the restoration function once.
		 */
		public static void startup()
			{
			// Once registered, UnexpectedException can rebuild this exception type from a Store
			// through RESTORE_FACTORY. Deregister it with shutdown.
			PbException.registerRestoreFactory(RpcClientSessionBadRequestException.class, RESTORE_FACTORY);
			}
		
		/**
		 * To be called to reset the initialization of the restoration function - or during shutdowns.
		 */
		public static void shutdown()
			{
			// Removes the registration keyed by this class, so a later startup can register again.
			PbException.deregisterRestoreFactory(RpcClientSessionBadRequestException.class);
			}
		}

	/**
	 * @see RestoreThrowableFactory
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionBadRequestException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RpcClientSessionBadRequestException newInstance(final String message, final Throwable cause)
		{
		return new RpcClientSessionBadRequestException(message, cause);
		}

	public static RpcClientSessionBadRequestException newInstance(final String message)
		{
		return new RpcClientSessionBadRequestException(message);
		}

	public static RpcClientSessionBadRequestException newInstance(final Throwable cause)
		{
		return new RpcClientSessionBadRequestException(cause);
		}

	public static RpcClientSessionBadRequestException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException
		{
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		// Restores the message, the cause and the original stack trace from the Store, instead of
		// taking the stack trace of this construction site.
		return new RpcClientSessionBadRequestException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
		}

	/**
	 * @param throwable throwable to check.
	 * @return optional to be filled with the extracted instance if possible.
	 * @see Exceptions#extract(Throwable, Extractor)
	 */
	public static PbOptional<? extends RpcClientSessionBadRequestException> extract(final Throwable throwable)
		{
		// Matches this class and its subclasses, as found by Exceptions.extract.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionBadRequestException>()
			{
			public boolean test(final Throwable instance)
				{
				return instance instanceof RpcClientSessionBadRequestException;
				}

			@Override
			public RpcClientSessionBadRequestException transform(final Throwable instance)
				{
				return (RpcClientSessionBadRequestException)instance;
				}
			});
		}

	protected RpcClientSessionBadRequestException(final String message, final Throwable cause)
		{
		super(message, cause);
		}

	protected RpcClientSessionBadRequestException(final String message)
		{
		super(message);
		}

	protected RpcClientSessionBadRequestException(final Throwable cause)
		{
		super(cause);
		}

	/**
	 * The cause is an optional UnexpectedException rather than a Throwable, because the restore
	 * path rebuilds it in that form.
	 */
	protected RpcClientSessionBadRequestException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace)
		{
		super(message, cause, stackTrace);
		}
	}

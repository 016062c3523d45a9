/*
 * Timeout exception of the PbException family, created through static factories or rebuilt from a
 * PbStore. RESTORE_FACTORY forwards to restore, which rebuilds the message, cause and stack trace
 * with inherited helpers and passes them to the matching constructor. Friend.startup registers
 * that factory with PbException under this class, and Friend.shutdown removes it, so restoring by
 * class works only between those two calls.
 */
package de.galberex.pb;

import static de.galberex.pb.PbArguments.checkNotNull;

public class PbTimeoutException extends PbException
{

	public static final PbRestoreThrowableFactory<PbTimeoutException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static PbTimeoutException newInstance(String message, Throwable cause)
	{
		return new PbTimeoutException(message, cause);
	}

	public static PbTimeoutException newInstance(String message)
	{
		return new PbTimeoutException(message);
	}

	public static PbTimeoutException newInstance(Throwable cause)
	{
		return new PbTimeoutException(cause);
	}

	public static PbTimeoutException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		checkNotNull(store, "store");
		// Both arguments are required even though they are only passed on to the inherited restore
		// helpers.
		checkNotNull(options, "options");

		return new PbTimeoutException( //
				restoreMessageImpl(store, options), //
				restoreCauseImpl(store, options), //
				restoreStackTraceImpl(store, options));
	}

	protected PbTimeoutException(String message, Throwable cause)
	{
		super(message, cause);
	}

	protected PbTimeoutException(String message)
	{
		super(message);
	}

	protected PbTimeoutException(Throwable cause)
	{
		super(cause);
	}

	protected PbTimeoutException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
	{
		super(message, cause, stackTrace);
	}

	// Friends only

	public static interface Friend
	{

		public static void startup()
		{
			PbException.registerRestoreFactory(PbTimeoutException.class, RESTORE_FACTORY);
		}

		public static void shutdown()
		{
			PbException.deregisterRestoreFactory(PbTimeoutException.class);
		}

	}

}

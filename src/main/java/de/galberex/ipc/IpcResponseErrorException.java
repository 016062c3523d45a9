/*
 * Builds the exception for an error response, either with a given message or a fixed default one,
 * or through restore, which reads the message, cause and stack trace back from a PbStore. The
 * Friend methods add and remove RESTORE_FACTORY in PbException's registry, so restoring by this
 * class works only between Friend.startup and Friend.shutdown.
 */
package de.galberex.ipc;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

/**
 * The server answered an IPC request with an error response instead of a payload. It can be
 * restored from a PbStore through RESTORE_FACTORY.
 */
public class IpcResponseErrorException extends PbException
{

	public static final PbRestoreThrowableFactory<IpcResponseErrorException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static IpcResponseErrorException newInstance()
	{
		return new IpcResponseErrorException("Error response received.");
	}

	public static IpcResponseErrorException newInstance(String message)
	{
		return new IpcResponseErrorException(message);
	}

	public static IpcResponseErrorException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException
	{
		checkNotNull(store, "store");
		checkNotNull(options, "options");

		// The inherited helpers read the message, the cause and the stack trace, and the stored
		// stack trace goes to the superclass constructor together with the other two.
		return new IpcResponseErrorException( //
				restoreMessageImpl(store, options), //
				restoreCauseImpl(store, options), //
				restoreStackTraceImpl(store, options));
	}

	protected IpcResponseErrorException(String message)
	{
		super(message);
	}

	protected IpcResponseErrorException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
	{
		super(message, cause, stackTrace);
	}

	// Friends only

	public static interface Friend
	{

		public static void startup()
		{
			PbException.registerRestoreFactory(IpcResponseErrorException.class, RESTORE_FACTORY);
		}

		public static void shutdown()
		{
			PbException.deregisterRestoreFactory(IpcResponseErrorException.class);
		}

	}

}

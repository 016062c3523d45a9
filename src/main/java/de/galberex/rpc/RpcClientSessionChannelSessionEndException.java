/*
 * Defines the session exception for an inconsistent state of the session's underlying channel. It
 * can be created directly through the newInstance factories or rebuilt from a PbStore by restore.
 * restore reads the message, cause and stack trace through the inherited restore helpers and
 * passes them to the restoration constructor. Friend.startup registers RESTORE_FACTORY with
 * PbException under this class, and Friend.shutdown removes that entry by the same class key.
 */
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
 * The exception thrown if a rpc client session does not create a session because of an inconsistent state of the session's underlying channel.
 */
public class RpcClientSessionChannelSessionEndException extends RpcClientSessionException {

	/**
	 * Lambda that forwards to restore; this is the object Friend.startup hands to PbException.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionChannelSessionEndException> RESTORE_FACTORY =
			(store, options) -> restore(store, options);

	public static RpcClientSessionChannelSessionEndException newInstance(String message, Throwable cause) {
		return new RpcClientSessionChannelSessionEndException(message, cause);
	}

	public static RpcClientSessionChannelSessionEndException newInstance(String message) {
		return new RpcClientSessionChannelSessionEndException(message);
	}

	public static RpcClientSessionChannelSessionEndException newInstance(Throwable cause) {
		return new RpcClientSessionChannelSessionEndException(cause);
	}

	public static RpcClientSessionChannelSessionEndException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// Both arguments are checked before any restore helper reads from the store, so a null
		// fails here rather than inside a helper.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionChannelSessionEndException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionChannelSessionEndException> extract(Throwable throwable) {
		// Hands Exceptions.extract an extractor whose test accepts instances of this class and any
		// subclass and whose transform only casts; the result for a non-matching throwable is
		// whatever Exceptions.extract returns.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionChannelSessionEndException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionChannelSessionEndException;
			}

			@Override
			public RpcClientSessionChannelSessionEndException transform(Throwable instance) {
				return (RpcClientSessionChannelSessionEndException) instance;
			}
		});
	}

	protected RpcClientSessionChannelSessionEndException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionChannelSessionEndException(String message) {
		super(message);
	}

	protected RpcClientSessionChannelSessionEndException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionChannelSessionEndException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			// Pairs with shutdown below, which deregisters by the same class object.
			PbException.registerRestoreFactory(RpcClientSessionChannelSessionEndException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionChannelSessionEndException.class);
		}
	}
}

/*
 * Defines the session exception for a session creation that failed because of an internal server
 * error. The newInstance factories build it from a message, a cause or both. restore rebuilds it
 * from a PbStore by reading message, cause and stack trace through the inherited helpers.
 * Friend.startup registers RESTORE_FACTORY with PbException for this class, and Friend.shutdown
 * deregisters it by the same class.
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
 * The exception thrown if a rpc client session failed to create a session because of an internal server error.
 */
public class RpcClientSessionInternalServerException extends RpcClientSessionException {

	/**
	 * Delegates to restore; Friend.startup registers this instance.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionInternalServerException> RESTORE_FACTORY =
			(store, options) -> restore(store, options);

	public static RpcClientSessionInternalServerException newInstance(String message, Throwable cause) {
		return new RpcClientSessionInternalServerException(message, cause);
	}

	public static RpcClientSessionInternalServerException newInstance(String message) {
		return new RpcClientSessionInternalServerException(message);
	}

	public static RpcClientSessionInternalServerException newInstance(Throwable cause) {
		return new RpcClientSessionInternalServerException(cause);
	}

	public static RpcClientSessionInternalServerException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// The null checks run before any helper touches the store.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionInternalServerException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionInternalServerException> extract(Throwable throwable) {
		// The test matches this class and any subclass by instanceof; the transform only casts
		// what the test let through.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionInternalServerException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionInternalServerException;
			}

			@Override
			public RpcClientSessionInternalServerException transform(Throwable instance) {
				return (RpcClientSessionInternalServerException) instance;
			}
		});
	}

	protected RpcClientSessionInternalServerException(String message, Throwable cause) {
		// The protected constructors leave creation to the newInstance factories and to
		// subclasses.
		super(message, cause);
	}

	protected RpcClientSessionInternalServerException(String message) {
		super(message);
	}

	protected RpcClientSessionInternalServerException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionInternalServerException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(RpcClientSessionInternalServerException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			// Removes the entry that startup registered under the same class object.
			PbException.deregisterRestoreFactory(RpcClientSessionInternalServerException.class);
		}
	}
}

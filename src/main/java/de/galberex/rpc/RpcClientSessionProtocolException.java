/*
 * Defines the session exception for a session that can't be created because of an invalid
 * protocol. The newInstance factories build it from a message, a cause or both. restore rebuilds
 * it from a PbStore by reading message, cause and stack trace through the inherited helpers.
 * Friend.startup registers RESTORE_FACTORY with PbException for this class, and Friend.shutdown
 * removes it.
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
 * The exception thrown if a rpc client session can't create a session because of a invalid protocol.
 */
public class RpcClientSessionProtocolException extends RpcClientSessionException {

	/**
	 * Delegates to restore; this is the factory Friend.startup registers.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionProtocolException> RESTORE_FACTORY =
			(store, options) -> restore(store, options);

	public static RpcClientSessionProtocolException newInstance(String message, Throwable cause) {
		return new RpcClientSessionProtocolException(message, cause);
	}

	public static RpcClientSessionProtocolException newInstance(String message) {
		return new RpcClientSessionProtocolException(message);
	}

	public static RpcClientSessionProtocolException newInstance(Throwable cause) {
		return new RpcClientSessionProtocolException(cause);
	}

	public static RpcClientSessionProtocolException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// The null checks come first, so no helper reads a store with a null argument.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionProtocolException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionProtocolException> extract(Throwable throwable) {
		// The instanceof test accepts this class and any subclass; the transform is only a cast of
		// what the test accepted.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionProtocolException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionProtocolException;
			}

			@Override
			public RpcClientSessionProtocolException transform(Throwable instance) {
				return (RpcClientSessionProtocolException) instance;
			}
		});
	}

	protected RpcClientSessionProtocolException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionProtocolException(String message) {
		super(message);
	}

	protected RpcClientSessionProtocolException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionProtocolException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		// The optional cause and stack trace from the restore path are handed to the superclass
		// unchanged.
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			// Registered under the class object that shutdown uses to remove it.
			PbException.registerRestoreFactory(RpcClientSessionProtocolException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionProtocolException.class);
		}
	}
}

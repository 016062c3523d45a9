/*
 * Defines the session exception for a failed session creation caused by a conflict. Instances come
 * either from the newInstance factories or from restore, which rebuilds message, cause and stack
 * trace from a PbStore through the inherited helpers. Friend.startup makes RESTORE_FACTORY known
 * to PbException for this class, and Friend.shutdown removes it again by the same class key.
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
 * The exception thrown if the rpc client session failed to create a session because of a conflict.
 */
public class RpcClientSessionConflictException extends RpcClientSessionException {

	/**
	 * Forwards to restore; this is the factory registered by Friend.startup.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionConflictException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RpcClientSessionConflictException newInstance(String message, Throwable cause) {
		return new RpcClientSessionConflictException(message, cause);
	}

	public static RpcClientSessionConflictException newInstance(String message) {
		return new RpcClientSessionConflictException(message);
	}

	public static RpcClientSessionConflictException newInstance(Throwable cause) {
		return new RpcClientSessionConflictException(cause);
	}

	public static RpcClientSessionConflictException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// Null store or options are rejected before the message, cause and stack trace are read.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionConflictException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionConflictException> extract(Throwable throwable) {
		// The test accepts this class and any subclass; the transform is a plain cast that only
		// runs on what test accepted.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionConflictException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionConflictException;
			}

			@Override
			public RpcClientSessionConflictException transform(Throwable instance) {
				return (RpcClientSessionConflictException) instance;
			}
		});
	}

	protected RpcClientSessionConflictException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionConflictException(String message) {
		super(message);
	}

	protected RpcClientSessionConflictException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionConflictException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			// Registration is keyed by the class object, which shutdown uses again to remove it.
			PbException.registerRestoreFactory(RpcClientSessionConflictException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionConflictException.class);
		}
	}
}

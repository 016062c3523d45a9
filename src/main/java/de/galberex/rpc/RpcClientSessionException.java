/*
 * Base exception of the rpc client session family, built directly on PbException. The other
 * session exceptions in this package derive from it and reuse its three-part restoration
 * constructor and the inherited restore helpers. restore rebuilds an instance from a PbStore, and
 * Friend.startup and Friend.shutdown add and remove this class's restore factory in PbException's
 * registry.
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
 * {@link RpcClientSessionException} represents the base exception thrown by a rpc client session.
 */
public class RpcClientSessionException extends PbException {

	/**
	 * Forwards to restore and is what Friend.startup registers for this class.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RpcClientSessionException newInstance(String message, Throwable cause) {
		return new RpcClientSessionException(message, cause);
	}

	public static RpcClientSessionException newInstance(String message) {
		return new RpcClientSessionException(message);
	}

	public static RpcClientSessionException newInstance(Throwable cause) {
		return new RpcClientSessionException(cause);
	}

	/**
	 * @throws PbRestorationException  if the <code>store</code> contains illegal values.
	 */
	public static RpcClientSessionException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// Both arguments are checked first, so the store is never read with a null argument.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionException> extract(Throwable throwable) {
		// Because the test uses instanceof, this extractor also accepts every subclass, so
		// extracting the base type matches any of the session exceptions derived from it.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionException;
			}

			@Override
			public RpcClientSessionException transform(Throwable instance) {
				return (RpcClientSessionException) instance;
			}
		});
	}

	protected RpcClientSessionException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionException(String message) {
		super(message);
	}

	protected RpcClientSessionException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		// The restoration constructor passes the optional cause and the stack trace on unchanged;
		// the subclasses call it from their own restore paths.
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			// Removed again by shutdown through the same class key.
			PbException.registerRestoreFactory(RpcClientSessionException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionException.class);
		}
	}
}

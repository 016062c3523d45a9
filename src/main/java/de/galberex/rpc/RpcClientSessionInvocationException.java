/*
 * Defines the session exception for a request that failed to execute; the status-code exception in
 * this package extends it. The newInstance factories create it directly, and restore rebuilds it
 * from a PbStore through the inherited message, cause and stack-trace helpers. Friend.startup
 * registers RESTORE_FACTORY with PbException under this class, and Friend.shutdown removes that
 * entry.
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
 * The exception thrown if a rpc client session request failed to execute.
 */
public class RpcClientSessionInvocationException extends RpcClientSessionException {

	/**
	 * Forwards to restore; this is the factory Friend.startup registers.
	 */
	public static final PbRestoreThrowableFactory<RpcClientSessionInvocationException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RpcClientSessionInvocationException newInstance(String message, Throwable cause) {
		return new RpcClientSessionInvocationException(message, cause);
	}

	public static RpcClientSessionInvocationException newInstance(String message) {
		return new RpcClientSessionInvocationException(message);
	}

	public static RpcClientSessionInvocationException newInstance(Throwable cause) {
		return new RpcClientSessionInvocationException(cause);
	}

	public static RpcClientSessionInvocationException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		// Store and options are checked before the three restore helpers run.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new RpcClientSessionInvocationException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	public static PbOptional<? extends RpcClientSessionInvocationException> extract(Throwable throwable) {
		// The instanceof test also matches RpcClientSessionInvocationStatusCodeException, so
		// extracting this type accepts status-code failures as well.
		return Exceptions.extract(throwable, new Exceptions.Extractor<RpcClientSessionInvocationException>() {

			public boolean test(Throwable instance) {
				return instance instanceof RpcClientSessionInvocationException;
			}

			@Override
			public RpcClientSessionInvocationException transform(Throwable instance) {
				return (RpcClientSessionInvocationException) instance;
			}
		});
	}

	/**
	 * The protected constructors keep creation with the factories and subclasses such as the
	 * status-code exception.
	 */
	protected RpcClientSessionInvocationException(String message, Throwable cause) {
		super(message, cause);
	}

	protected RpcClientSessionInvocationException(String message) {
		super(message);
	}

	protected RpcClientSessionInvocationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @see UnexpectedException#restore(Store, RestoreOptions)
	 */
	protected RpcClientSessionInvocationException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		static void startup() {
			// Shutdown undoes this by deregistering the same class.
			PbException.registerRestoreFactory(RpcClientSessionInvocationException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RpcClientSessionInvocationException.class);
		}
	}
}

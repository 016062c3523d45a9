package de.galberex.rpc;

import de.galberex.base.Arguments;
import de.galberex.base.Exceptions;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.RestoreOptions;
import de.galberex.base.RestoreThrowableFactory;
import de.galberex.base.Store;
import de.galberex.base.UnexpectedException;

/**
 * The exception thrown if a rpc client session request failed to execute.
 */
public class RpcClientSessionInvocationException extends RpcClientSessionException {

	/**
	 * Restore factory for invocation failures; subclasses such as the status code exception
	 * register their own.
	 */
	public static final RestoreThrowableFactory<RpcClientSessionInvocationException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RpcClientSessionInvocationException newInstance(String message, Throwable cause) {
		return new RpcClientSessionInvocationException(message, cause);
	}

	public static RpcClientSessionInvocationException newInstance(String message) {
		return new RpcClientSessionInvocationException(message);
	}

	public static RpcClientSessionInvocationException newInstance(Throwable cause) {
		return new RpcClientSessionInvocationException(cause);
	}

	/**
	 * Restores only the common fields; subclasses with extra state override restore and read those
	 * fields as well.
	 */
	public static RpcClientSessionInvocationException restore(Store store, RestoreOptions options) throws PbRestorationException {
		Arguments.checkNotNull(store, "store");
		Arguments.checkNotNull(options, "options");

		return new RpcClientSessionInvocationException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	/**
	 * This also extracts RpcClientSessionInvocationStatusCodeException, since it is a subclass.
	 */
	public static Optional<? extends RpcClientSessionInvocationException> extract(Throwable throwable) {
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
	protected RpcClientSessionInvocationException(String message, Optional<UnexpectedException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public static interface Friend {

		/**
		 * Without this registration, restoring a stored invocation exception cannot find this
		 * factory.
		 */
		static void startup() {
			UnexpectedException.registerRestoreFactory(RpcClientSessionInvocationException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			UnexpectedException.deregisterRestoreFactory(RpcClientSessionInvocationException.class);
		}
	}
}

/*
 * Defines the exception raised when a remote authorization's status has become INVALID, and lets
 * it be rebuilt from a PbStore. newInstance gives it a fixed message. restore rebuilds the
 * message, cause and stack trace from a store. Friend.startup registers RESTORE_FACTORY with
 * PbException, keyed by this class, and Friend.shutdown removes that entry again. Restoring this
 * type through that registry therefore needs startup to have run first.
 */
package de.galberex.acme.authorization;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class AcmeAuthorizationRemoteStateInvalidException extends PbException {

	/**
	 * Adapts restore to the factory shape that PbException's registry expects, so generic
	 * restoration code can rebuild this exact type.
	 */
	public static final PbRestoreThrowableFactory<AcmeAuthorizationRemoteStateInvalidException> RESTORE_FACTORY = (store, options) -> AcmeAuthorizationRemoteStateInvalidException
			.restore(store, options);

	public static AcmeAuthorizationRemoteStateInvalidException newInstance() {
		return new AcmeAuthorizationRemoteStateInvalidException("The remote authorization status changed to INVALID.");
	}

	/**
	 * Both arguments are null-checked before anything is read. The three inherited restore*Impl
	 * helpers each read one part of the same store.
	 */
	public static AcmeAuthorizationRemoteStateInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new AcmeAuthorizationRemoteStateInvalidException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options)
		);
	}

	protected AcmeAuthorizationRemoteStateInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	protected AcmeAuthorizationRemoteStateInvalidException(String message) {
		super(message);
	}

	protected AcmeAuthorizationRemoteStateInvalidException(Throwable cause) {
		super(cause);
	}

	/**
	 * Used by restore; the cause is a PbOptional because a stored exception may have had none.
	 */
	protected AcmeAuthorizationRemoteStateInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	/**
	 * startup and shutdown must come in pairs, because the registry holds one factory per class.
	 */
	public interface Friend {
		static void startup() {
			PbException.registerRestoreFactory(AcmeAuthorizationRemoteStateInvalidException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(AcmeAuthorizationRemoteStateInvalidException.class);
		}
	}
}

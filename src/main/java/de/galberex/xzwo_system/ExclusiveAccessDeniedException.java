package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

/**
 * Exclusive Access could not be acquired.
 */
public class ExclusiveAccessDeniedException extends PbException {
	/**
	 *
	 * @deprecated This constructor should not be called directly.
	 */
	@Deprecated
	public static ExclusiveAccessDeniedException newInstance() {
		// Creates the exception with an empty message.
		return new ExclusiveAccessDeniedException("");
	}

	public static ExclusiveAccessDeniedException newInstance(String message, Throwable cause) {
		return new ExclusiveAccessDeniedException(message, cause);
	}

	public static ExclusiveAccessDeniedException newInstance(String message) {
		return new ExclusiveAccessDeniedException(message);
	}

	public static ExclusiveAccessDeniedException newInstance(Throwable cause) {
		return new ExclusiveAccessDeniedException(cause);
	}

	/**
	 * Registers and deregisters the restore factory of this exception.
	 */
	public interface Friend {
		/**
		 * Registers the restore factory so a stored ExclusiveAccessDeniedException is restored as
		 * this type; call before restoring one.
		 */
		static void startup() {
			PbException.registerRestoreFactory(ExclusiveAccessDeniedException.class, RESTORE_FACTORY);
		}

		/**
		 * After deregistration stored instances of this type can no longer be restored through
		 * this factory.
		 */
		static void shutdown() {
			PbException.deregisterRestoreFactory(ExclusiveAccessDeniedException.class);
		}
	}

	/**
	 * Delegates to restore, which checks both arguments for null.
	 */
	public static final PbRestoreThrowableFactory<ExclusiveAccessDeniedException> RESTORE_FACTORY = (store,
			options) -> restore(store, options);

	/**
	 * Restores a ExclusiveAccessDeniedException from the store.
	 *
	 * @param store
	 * @param options
	 * @return A new ExclusiveAccessDeniedException.
	 * @throws PbRestorationException
	 */
	public static ExclusiveAccessDeniedException restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		// Must be in sync with protected constructor order and signature.
		return new ExclusiveAccessDeniedException(restoreMessageImpl(store, options),
				restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
	}

	protected ExclusiveAccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	protected ExclusiveAccessDeniedException(String message) {
		super(message);
	}

	protected ExclusiveAccessDeniedException(Throwable cause) {
		super(cause);
	}

	/**
	 * Restores a ExclusiveAccessDeniedException.
	 * 
	 * @param message    The message.
	 * @param cause      The previous cause(s) of this exception.
	 * @param stackTrace The stack trace.
	 */
	protected ExclusiveAccessDeniedException(String message, PbOptional<PbException> cause,
			StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}
}

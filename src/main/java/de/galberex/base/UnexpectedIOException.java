/*
 * PbException subtype that can be saved and rebuilt. The newInstance factories wrap the protected
 * constructors, and restore reads the message, cause and stack trace back from a PbStore.
 * Friend.startup and Friend.shutdown add and remove RESTORE_FACTORY in PbException's registry,
 * keyed by this class.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

public class UnexpectedIOException extends PbException {

	/**
	 * Lambda over restore, so the registry can rebuild this type without naming the class.
	 */
	public static final PbRestoreThrowableFactory<UnexpectedIOException> RESTORE_FACTORY = (store, options) -> restore(store,
			options);

	public static UnexpectedIOException newInstance(String message, Throwable cause) {
		return new UnexpectedIOException(message, cause);
	}

	public static UnexpectedIOException newInstance(String message) {
		return new UnexpectedIOException(message);
	}

	public static UnexpectedIOException newInstance(Throwable cause) {
		return new UnexpectedIOException(cause);
	}

	/**
	 * Both arguments are null-checked first. The three restore helpers are inherited from
	 * PbException, and any PbRestorationException they throw escapes unchanged.
	 */
	public static UnexpectedIOException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new UnexpectedIOException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	protected UnexpectedIOException(String message, Throwable cause) {
		super(message, cause);
	}

	protected UnexpectedIOException(String message) {
		super(message);
	}

	protected UnexpectedIOException(Throwable cause) {
		super(cause);
	}

	protected UnexpectedIOException(
			String message,
			PbOptional<PbException> cause,
			StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	public interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(UnexpectedIOException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(UnexpectedIOException.class);
		}

	}

}

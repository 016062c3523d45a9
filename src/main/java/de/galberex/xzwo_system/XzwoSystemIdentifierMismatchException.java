/*
 * An exception that can be rebuilt from a PbStore. Friend.startup registers RESTORE_FACTORY with
 * PbException for this class, and Friend.shutdown removes it; XzwoSystemModule calls both. The
 * factory forwards to restore, which reads the message, cause and stack trace back from the store
 * and passes them to the protected three-argument constructor. The public newInstance methods wrap
 * the ordinary message and cause constructors.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class XzwoSystemIdentifierMismatchException
	extends PbException {

	public interface Friend {

		/**
		 * Called from XzwoSystemModule.startupImpl, so stored instances of this class can be
		 * restored only while the module is started.
		 */
		static void startup() {
			PbException.registerRestoreFactory(XzwoSystemIdentifierMismatchException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(XzwoSystemIdentifierMismatchException.class);
		}

	}

	/**
	 * Adapts restore to the PbRestoreThrowableFactory shape so PbException can look it up by
	 * class.
	 */
	public static final PbRestoreThrowableFactory<XzwoSystemIdentifierMismatchException> RESTORE_FACTORY =
		(s, o) -> restore(s, o);

	/**
	 * Creates the exception with an empty message and no cause.
	 */
	@Deprecated
	public static XzwoSystemIdentifierMismatchException newInstance() {
		return new XzwoSystemIdentifierMismatchException("");
	}

	public static XzwoSystemIdentifierMismatchException newInstance(String message, Throwable cause) {
		return new XzwoSystemIdentifierMismatchException(message, cause);
	}

	public static XzwoSystemIdentifierMismatchException newInstance(String message) {
		return new XzwoSystemIdentifierMismatchException(message);
	}

	public static XzwoSystemIdentifierMismatchException newInstance(Throwable cause) {
		return new XzwoSystemIdentifierMismatchException(cause);
	}

	public static XzwoSystemIdentifierMismatchException restore(PbStore store, PbRestoreOptions options)
		throws PbRestorationException {
		// Both arguments are checked before the store is read.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new XzwoSystemIdentifierMismatchException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	protected XzwoSystemIdentifierMismatchException(String message, Throwable cause) {
		super(message, cause);
	}

	protected XzwoSystemIdentifierMismatchException(String message) {
		super(message);
	}

	protected XzwoSystemIdentifierMismatchException(Throwable cause) {
		super(cause);
	}

	/**
	 * Receives the pieces read back by restore, so a restored exception keeps its original
	 * message, cause and stack trace.
	 */
	protected XzwoSystemIdentifierMismatchException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

}

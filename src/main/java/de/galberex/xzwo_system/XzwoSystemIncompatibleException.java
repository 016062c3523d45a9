/*
 * An exception that can be rebuilt from a PbStore and picked out of a Throwable. Friend.startup
 * registers RESTORE_FACTORY with PbException and Friend.shutdown deregisters it; XzwoSystemModule
 * calls both. restore rebuilds the message, cause and stack trace through the protected
 * three-argument constructor. extract hands Exceptions.extract a test-and-cast pair for this type
 * and returns its PbOptional result.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.base.Exceptions;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class XzwoSystemIncompatibleException
	extends PbException {

	public interface Friend {

		/**
		 * Invoked from XzwoSystemModule.startupImpl; without it, stored instances of this class
		 * cannot be matched to restore.
		 */
		static void startup() {
			PbException.registerRestoreFactory(XzwoSystemIncompatibleException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(XzwoSystemIncompatibleException.class);
		}

	}

	public static final PbRestoreThrowableFactory<XzwoSystemIncompatibleException> RESTORE_FACTORY =
		(s, o) -> restore(s, o);

	public static XzwoSystemIncompatibleException newInstance(String message, Throwable cause) {
		return new XzwoSystemIncompatibleException(message, cause);
	}

	public static XzwoSystemIncompatibleException newInstance(String message) {
		return new XzwoSystemIncompatibleException(message);
	}

	public static XzwoSystemIncompatibleException newInstance(Throwable cause) {
		return new XzwoSystemIncompatibleException(cause);
	}

	public static XzwoSystemIncompatibleException restore(PbStore store, PbRestoreOptions options)
		throws PbRestorationException {
		// Both arguments are checked before any value is read from the store.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new XzwoSystemIncompatibleException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	/**
	 * The Extractor accepts this class and its subclasses through instanceof, then casts them. Any
	 * such match can be returned under the declared wildcard type.
	 */
	public static PbOptional<? extends XzwoSystemIncompatibleException> extract(Throwable throwable) {
		return Exceptions.extract(
			throwable,
			new Exceptions.Extractor<XzwoSystemIncompatibleException>() {

				public boolean test(Throwable instance) {
					return instance instanceof XzwoSystemIncompatibleException;
				}

				@Override
				public XzwoSystemIncompatibleException transform(Throwable instance) {
					return (XzwoSystemIncompatibleException) instance;
				}

			});
	}

	protected XzwoSystemIncompatibleException(String message, Throwable cause) {
		super(message, cause);
	}

	protected XzwoSystemIncompatibleException(String message) {
		super(message);
	}

	protected XzwoSystemIncompatibleException(Throwable cause) {
		super(cause);
	}

	/**
	 * Target of restore; the cause is a PbOptional because a stored exception may have none.
	 */
	protected XzwoSystemIncompatibleException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

}

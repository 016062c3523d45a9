/*
 * Conversion exception raised when text is not a valid IPCX version, carrying the offending value
 * in its message. It can also be rebuilt from a PbStore through restore. PbException uses that
 * path once _startup has registered RESTORE_FACTORY for this class, and _shutdown removes the
 * registration.
 */
package de.galberex.ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

/**
 * IPCX version is invalid.
 */
public final class IpcxVersionInvalidException extends PbConversionException {

	public static final PbRestoreThrowableFactory<IpcxVersionInvalidException> RESTORE_FACTORY;
	static {
		RESTORE_FACTORY = (store, options) -> {
			return restore(store, options);
		};
	}

	public static void _startup() {
		PbException.registerRestoreFactory(IpcxVersionInvalidException.class, RESTORE_FACTORY);
	}

	public static void _shutdown() {
		PbException.deregisterRestoreFactory(IpcxVersionInvalidException.class);
	}

	public static IpcxVersionInvalidException newInstance(String value) {
		return new IpcxVersionInvalidException(value);
	}

	public static IpcxVersionInvalidException restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store"); //$NON-NLS-1$
		PbArguments.checkNotNull(options, "options"); //$NON-NLS-1$
		// Message, cause and stack trace come from the store via the inherited restore helpers,
		// bypassing generateMessage so the stored message is kept as is.
		return new IpcxVersionInvalidException(restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	private static String generateMessage(String value) {
		PbArguments.checkNotNull(value, "value"); //$NON-NLS-1$
		// For input "1.x" the message reads "The IPCX version is invalid. Value: 1.x".
		return PbStrings.format("The IPCX version is invalid. Value: %s", value); //$NON-NLS-1$
	}

	protected IpcxVersionInvalidException(String value) {
		super(generateMessage(value));
	}

	protected IpcxVersionInvalidException(String message, PbOptional<PbException> cause,
			StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}
}

/*
 * Signals a directory component string that failed the unrestricted check, keeping the rejected
 * value in its message. It can also be rebuilt from a PbStore through restore, which needs
 * _startup to register RESTORE_FACTORY with PbException first; _shutdown removes that registration
 * again.
 */
package de.galberex.xzwo.build;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

@SuppressWarnings("serial")
public final class BuildDirectoryComponentUnrestrictedInvalidException
		extends PbConversionException {

	/**
	 * Delegates to restore, so the registered factory and direct calls rebuild instances the same
	 * way.
	 */
	public final static PbRestoreThrowableFactory<BuildDirectoryComponentUnrestrictedInvalidException> RESTORE_FACTORY = //
			(store, options) -> restore(store, options);

	public static void _startup() {
		PbException.registerRestoreFactory(BuildDirectoryComponentUnrestrictedInvalidException.class, RESTORE_FACTORY);
	}

	public static void _shutdown() {
		PbException.deregisterRestoreFactory(BuildDirectoryComponentUnrestrictedInvalidException.class);
	}

	public static BuildDirectoryComponentUnrestrictedInvalidException newInstance(String value) {
		return new BuildDirectoryComponentUnrestrictedInvalidException(value);
	}

	public static BuildDirectoryComponentUnrestrictedInvalidException restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		// Message, cause and stack trace are all read back from the store, so a restored exception
		// does not regenerate its message from a value.
		return new BuildDirectoryComponentUnrestrictedInvalidException(restoreMessageImpl(store, options),
				restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
	}

	private static String generateMessage(String value) {
		PbArguments.checkNotNull(value, "value");

		return PbStrings.format("The build directory unrestricted component is invalid. Value: %s", value);
	}

	/**
	 * Used for new failures; the message is built from the rejected value, so a value x gives a
	 * message ending in "Value: x".
	 */
	protected BuildDirectoryComponentUnrestrictedInvalidException(String value) {
		super(generateMessage(value));
	}

	protected BuildDirectoryComponentUnrestrictedInvalidException(String message, PbOptional<PbException> cause,
			StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}
}

/*
 * Exception for a revision that differs from the expected one, which can be rebuilt from a PbStore
 * through a restore factory registered with PbException.
 */
package de.galberex.base;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbException;

public final class RevisionMismatchException extends PbException {

	/**
	 * startup registers RESTORE_FACTORY with PbException for this class and shutdown deregisters
	 * it, so the two calls pair up around the time restoration is needed.
	 */
	public interface Friend {

		static void startup() {
			PbException.registerRestoreFactory(RevisionMismatchException.class, RESTORE_FACTORY);
		}

		static void shutdown() {
			PbException.deregisterRestoreFactory(RevisionMismatchException.class);
		}
	}

	public static final PbRestoreThrowableFactory<RevisionMismatchException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	public static RevisionMismatchException newInstance(final Revision revision, final Revision expectedRevision) {
		return new RevisionMismatchException(revision, expectedRevision);
	}

	/**
	 * Rebuilds the exception from the stored message, cause and stack trace, so the revisions
	 * survive only as text inside the message.
	 */
	public static RevisionMismatchException restore(final PbStore store, final PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		return new RevisionMismatchException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options));
	}

	/**
	 * Formats both counts into the message, e.g. revisions 3 and 5 give "... Revision: 3, Expected
	 * revision: 5", and keeps no revision fields.
	 */
	protected RevisionMismatchException(final Revision revision, final Revision expectedRevision) {
		super(PbStrings.format("The revision number does not match the expected revision number. Revision: %d, Expected revision: %d",
				Integer.valueOf(revision.intValue()), Integer.valueOf(expectedRevision.intValue())));
	}

	protected RevisionMismatchException(final String message, final PbOptional<PbException> cause, final StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

}

package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbException;

/**
 * Signals that an error occured during a request to the community. 
 */
public class CommunityRequestServiceException extends PbException {

	/**
	 * The factory for restoring a {@link CommunityRequestServiceException}.
	 */
	public static final PbRestoreThrowableFactory<CommunityRequestServiceException> RESTORE_FACTORY = (data, options) -> {
		// Delegates to restore so that the registered factory and a direct call always build the
		// instance the same way.
		return restore(data, options);
	};

	/**
	 * Returns an instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @param description a description of the exception condition
	 * @param cause the cause of the exception condition, or {@code null}
	 * @return An instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @see #newInstance(String)
	 * @see #newInstance(Throwable)
	 */
	public static CommunityRequestServiceException newInstance(final String description, final Throwable cause) {
		// The factories are the public way in; the constructors are protected so subclasses can
		// extend this type.
		return new CommunityRequestServiceException(description, cause);
	}

	/**
	 * Returns an instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @param description A description of the exception condition.
	 * @return An instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @see #newInstance(String, Throwable)
	 * @see #newInstance(Throwable)
	 */
	public static CommunityRequestServiceException newInstance(final String description) {
		return new CommunityRequestServiceException(description);
	}

	/**
	 * Returns an instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @param cause The cause of the exception condition.
	 * @return An instance of a {@link CommunityRequestServiceException}
	 * representing the occurrence of an unexpected exception condition.
	 * @see #newInstance(String, Throwable)
	 * @see #newInstance(String)
	 */
	public static CommunityRequestServiceException newInstance(final Throwable cause) {
		return new CommunityRequestServiceException(cause);
	}

	/**
	 * Restores a previously stored {@link CommunityRequestServiceException}.
	 * @param data the {@link Store} with the previously stored {@link CommunityRequestServiceException}
	 * @param options the {@link RestoreOptions} to be used.
	 * @return a restored {@link CommunityRequestServiceException} with all stored transient properties.
	 * @throws PbRestorationException to indicate, that the store does not contain a valid restore state.
	 */
	public static CommunityRequestServiceException restore(PbStore data, PbRestoreOptions options) throws PbRestorationException {

		// Both arguments are checked before anything is read from the store, so a null fails here
		// rather than inside the restore helpers.
		PbArguments.checkNotNull(data, "store");
		PbArguments.checkNotNull(options, "options");

		// Message, cause and stack trace are restored in this order from the same store; the
		// protected three-argument constructor applies them without capturing a new stack trace
		// from this call site.
		return new CommunityRequestServiceException(
				PbException.restoreMessageImpl(data, options),
				PbException.restoreCauseImpl(data, options),
				PbException.restoreStackTraceImpl(data, options));
	}

	/**
	 * Constructs a {@link CommunityRequestServiceException} with the specified detail message
	 * and cause.
	 * @param message The detail message (which is saved for later retrieval
	 * by the {@link Throwable#getMessage()} method).
	 * @param cause The cause (which is saved for later retrieval by the
	 * {@link Throwable#getCause()} method).  (A <tt>null</tt> value is
	 * permitted, and indicates that the cause is nonexistent or
	 * unknown.)
	 */
	protected CommunityRequestServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a {@link CommunityRequestServiceException} with the specified detail message.
	 * @param message The detail message (which is saved for later retrieval
	 * by the {@link Throwable#getMessage()} method).
	 */
	protected CommunityRequestServiceException(final String message) {
		super(message);
	}

	/**
	 * Constructs a {@link CommunityRequestServiceException} with the specified cause.
	 * @param cause The cause (which is saved for later retrieval by the
	 * {@link Throwable#getCause()} method).  (A <tt>null</tt> value is
	 * permitted, and indicates that the cause is nonexistent or
	 * unknown.)
	 */
	protected CommunityRequestServiceException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new {@link CommunityRequestServiceException} with the specified detail
	 * message, cause and stack trace.
	 * @param message the detail message
	 * @param cause the cause
	 * @param stackTrace the stack trace
	 */
	protected CommunityRequestServiceException(
			final String message,
			final PbOptional<PbException> cause,
			final StackTraceElement[] stackTrace) {

		// The cause is an Optional of UnexpectedException here, so a restored cause is always of
		// that family, unlike the Throwable cause the public factories accept.
		super(message, cause, stackTrace);
	}

	/**
	 * The friend interface of a {@link CommunityRequestServiceException}.
	 */
	public interface Friend {

		/**
		 * Registers the restore factory of a {@link CommunityRequestServiceException}.
		 */
		public static void startup() {
			// Until startup runs, a stored instance of this class has no factory registered for
			// its type and cannot be restored as this type.
			PbException.registerRestoreFactory(CommunityRequestServiceException.class, RESTORE_FACTORY);
		}

		/**
		 * Deregisters the restore factory of a {@link CommunityRequestServiceException}.
		 */
		public static void shutdown() {
			// Deregistration is by class, so it removes whatever factory is registered for this
			// type, not just RESTORE_FACTORY.
			PbException.deregisterRestoreFactory(CommunityRequestServiceException.class);
		}
	}
}

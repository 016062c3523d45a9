/*
 * Defines a TLS channel failure that can be rebuilt from a PbStore. restore reads the message,
 * cause and stack trace through inherited helpers and feeds them to the protected three-argument
 * constructor. Friend.startup registers RESTORE_FACTORY with PbException under this class, and
 * Friend.shutdown removes that registration again.
 */
package de.galberex.ins.tls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public final class TlsChannelException extends PbException {

	/**
	 * Method reference to restore, kept as a constant so that startup registers this exact factory
	 * value.
	 */
	public static final PbRestoreThrowableFactory<TlsChannelException> RESTORE_FACTORY = TlsChannelException::restore;

	public static TlsChannelException newInstance(String message, Throwable cause) {
		return new TlsChannelException(message, cause);
	}

	public static TlsChannelException newInstance(String message) {
		return new TlsChannelException(message);
	}

	public static TlsChannelException newInstance(Throwable cause)  {
		return new TlsChannelException(cause);
	}

	public static TlsChannelException restore(
		PbStore store,
		PbRestoreOptions options) throws PbRestorationException {

		// Both arguments are checked before anything is read from the store.
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new TlsChannelException(
			restoreMessageImpl(store, options),
			restoreCauseImpl(store, options),
			restoreStackTraceImpl(store, options));
	}

	protected TlsChannelException(String message, Throwable cause) {
		super(message, cause);
	}

	protected TlsChannelException(String message) {
		super(message);
	}

	protected TlsChannelException(Throwable cause) {
		super(cause);
	}

	/**
	 * Restoring form: the cause arrives as an optional PbException rather than a plain Throwable,
	 * and the stored stack trace is passed along with it.
	 */
	protected TlsChannelException(
		String message,
		PbOptional<PbException> cause,
		StackTraceElement[] stackTrace) {

		super(message, cause, stackTrace);
	}

	//-> public interfaces

	public interface Friend {

		public static void startup() {
			PbException.registerRestoreFactory(TlsChannelException.class, TlsChannelException.RESTORE_FACTORY);
		}

		public static void shutdown() {
			PbException.deregisterRestoreFactory(TlsChannelException.class);
		}
	}
	//<- public interfaces
}

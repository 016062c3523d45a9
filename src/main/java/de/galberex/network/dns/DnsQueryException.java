/*
 * Defines the exception that DNS lookups report through their future results, with factories
 * taking a message, a cause or both. It can also be rebuilt from a PbStore through restore.
 * Friend.startup registers RESTORE_FACTORY with PbException under this class, and Friend.shutdown
 * removes that registration.
 */
package de.galberex.network.dns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;

public class DnsQueryException extends PbException {

	/**
	 * Delegates to restore, giving PbException a factory it can call for this class.
	 */
	public static final PbRestoreThrowableFactory<DnsQueryException> RESTORE_FACTORY = (store, options) -> restore(store, options);

	/**
	 * Factory methods
	 *
	 */

	public static DnsQueryException newInstance(String message, Throwable cause) {
		return new DnsQueryException(message, cause);
	}

	public static DnsQueryException newInstance(String message) {
		return new DnsQueryException(message);
	}

	public static DnsQueryException newInstance(Throwable cause) {
		return new DnsQueryException(cause);
	}

	/**
	 * Rejects null arguments first, then reads the message, cause and stack trace from the store
	 * and passes them to the four-argument constructor.
	 */
	public static DnsQueryException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");

		return new DnsQueryException(
				restoreMessageImpl(store, options),
				restoreCauseImpl(store, options),
				restoreStackTraceImpl(store, options)
		);
	}

	/**
	 * Constructors
	 *
	 */

	protected DnsQueryException(String message, Throwable cause) {
		super(message, cause);
	}

	protected DnsQueryException(String message) {
		super(message);
	}

	protected DnsQueryException(Throwable cause) {
		super(cause);
	}

	/**
	 * Used by restore; here the cause is an optional PbException rather than any Throwable.
	 */
	protected DnsQueryException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}

	/**
	 * Friend
	 *
	 */

	public interface Friend {
		public static void startup() {
			PbException.registerRestoreFactory(DnsQueryException.class, DnsQueryException.RESTORE_FACTORY);
		}

		public static void shutdown() {
			PbException.deregisterRestoreFactory(DnsQueryException.class);
		}
	}

}

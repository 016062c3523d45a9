/*
 * Reports text that failed authority validation, with a message that quotes the rejected value,
 * and lets PbException rebuild stored instances. Friend.startup registers RESTORE_FACTORY for this
 * class, and shutdown removes it again. restore recreates the exception from a PbStore using the
 * inherited helpers for message, cause and stack trace.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStrings;

public final class IriAuthorityInvalidException extends PbConversionException {
	public static IriAuthorityInvalidException newInstance(String value) {
		return new IriAuthorityInvalidException(value);
	}
	
	private static String generateMessage(String value) {
		PbArguments.checkNotNull(value, "value");
		return PbStrings.format("The authority part of the IRI is invalid. Value: %s", value);
	}
	
	protected IriAuthorityInvalidException(String value) {
		super(generateMessage(value));
	}
	
	/**
	 * On the restore path the stored message is taken as is, so generateMessage is not applied a
	 * second time.
	 */
	protected IriAuthorityInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace) {
		super(message, cause, stackTrace);
	}
	
	public interface Friend {
		public static void startup() {
			PbException.registerRestoreFactory(IriAuthorityInvalidException.class, RESTORE_FACTORY);
		}
		
		public static void shutdown() {
			PbException.deregisterRestoreFactory(IriAuthorityInvalidException.class);
		}
	}
	
	/**
	 * A lambda that adapts restore to the factory interface. It is the object Friend.startup
	 * registers with PbException.
	 */
	public static final PbRestoreThrowableFactory<IriAuthorityInvalidException> RESTORE_FACTORY = (store, options) -> restore(store, options);
	
	/**
	 * Both arguments are null-checked first. Message, cause and stack trace are then read from the
	 * store and passed to the restoring constructor.
	 */
	public static IriAuthorityInvalidException restore(PbStore store, PbRestoreOptions options) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbArguments.checkNotNull(options, "options");
		
		return new IriAuthorityInvalidException(restoreMessageImpl(store, options), restoreCauseImpl(store, options), restoreStackTraceImpl(store, options));
	}
}

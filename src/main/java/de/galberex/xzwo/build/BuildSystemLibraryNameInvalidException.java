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

/**
 * <p>The {@link BuildSystemLibraryNameInvalidException} class describes the failure
 * to convert a {@link String} to a {@link BuildSystemLibraryName}.</p>
 *
 * @see #newInstance(String)
 * @see BuildSystemLibraryName
 */
public final class BuildSystemLibraryNameInvalidException
		extends PbConversionException
{
	/*
	 * static
	 */

	/**
	 * <p>Predefined restore factory.</p>
	 *
	 * @see PbRestoreThrowableFactory
	 */
	public static final PbRestoreThrowableFactory<BuildSystemLibraryNameInvalidException> RESTORE_FACTORY = (store, options) -> BuildSystemLibraryNameInvalidException.restore(store, options);

	/**
	 * <p>Members statically initialization.</p>
	 */
	public static
	void _startup()
	{
		// register the restore factory
		PbException.registerRestoreFactory(BuildSystemLibraryNameInvalidException.class, RESTORE_FACTORY);
	}

	/**
	 * <p>Members statically cleanup.</p>
	 */
	public static
	void _shutdown()
	{
		// deregister the restore factory
		PbException.deregisterRestoreFactory(BuildSystemLibraryNameInvalidException.class);
	}

	/**
	 * <p>Creates a new {@link BuildSystemLibraryNameInvalidException}
	 * instance for the specified invalid value.</p>
	 *
	 * @param value invalid {@link String}
	 * @return new {@link BuildSystemLibraryNameInvalidException}
	 * @throws InvalidArgumentException for invalid <code>value</code>
	 */
	public static BuildSystemLibraryNameInvalidException newInstance(String value)
	{
		// The value is checked for null while the message is built, so a null value fails here
		// rather than producing an exception with a null text.
		return new BuildSystemLibraryNameInvalidException(value);
	}

	/**
	 * <p>Creates a restored {@link BuildSystemLibraryNameInvalidException}
	 * from the specified store data.</p>
	 *
	 * @param store restoration data
	 * @param options restoration options specifying existing classes
	 * @return new {@link BuildSystemLibraryNameInvalidException} restored
	 * @throws InvalidArgumentException
	 * 		for invalid <code>store</code>
	 * 		or/and for invalid <code>options</code>
	 * @throws PbRestorationException
	 * 		for invalid <code>store</code> format
	 * 		or/and missing restored inner instances
	 */
	public static BuildSystemLibraryNameInvalidException restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException
	{
		// check the arguments
		PbArguments.checkNotNull(store, "store");
		// Both arguments are checked before any restore call reads the store, so a null fails
		// before partial restoration starts.
		PbArguments.checkNotNull(options, "options");

		// recreate the instance from the restored message, cause and stack trace
		return new BuildSystemLibraryNameInvalidException(
				PbConversionException.restoreMessageImpl(store, options),
				PbConversionException.restoreCauseImpl(store, options),
				PbConversionException.restoreStackTraceImpl(store, options));
	}

	/**
	 * <p>Predefined message generator for invalid values.</p>
	 *
	 * @param value invalid {@link String}
	 * @return generated message
	 * @throws InvalidArgumentException for invalid <code>value</code>
	 */
	private static String generateMessage(String value)
	{
		// The message always embeds the rejected value, so the caller can see which input failed
		// the conversion.
		PbArguments.checkNotNull(value, "value");

		// For the value "A" the message reads "The build system library name is invalid. Value:
		// A".
		return PbStrings.format("The build system library name is invalid. Value: %s", value);
	}

	/*
	 * protected
	 */

	/**
	 * <p>Creates the exception with a message generated for the invalid value.</p>
	 *
	 * @param value invalid {@link String}
	 * @throws InvalidArgumentException for invalid <code>value</code>
	 */
	protected
	BuildSystemLibraryNameInvalidException(String value)
	{
		// The message is computed before the superclass constructor runs, which is why generation
		// is a static helper.
		super(generateMessage(value));
	}

	/**
	 * <p>Special constructor for the external restoring.</p>
	 *
	 * @param message custom the {@link #getMessage()}
	 * @param cause custom the {@link #getCause()}
	 * @param stackTrace custom the {@link #getStackTrace()}
	 * @throws InvalidArgumentException
	 * 		for invalid <code>message</code>
	 * 		or/and for invalid <code>cause</code>
	 * 		or/and for invalid <code>stackTrace</code>
	 */
	protected
	BuildSystemLibraryNameInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
	{
		// Message, cause and stack trace are taken as restored, with no regeneration from a value,
		// so a restored exception keeps the text it was stored with.
		super(message, cause, stackTrace);
	}
}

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
 * <p>The {@link BuildProductNameInvalidException} class describes the failure
 * to convert a {@link String} to a {@link BuildProductName}.</p>
 *
 * @see #newInstance(String)
 * @see BuildProductName
 */
public final class BuildProductNameInvalidException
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
	public static final PbRestoreThrowableFactory<BuildProductNameInvalidException> RESTORE_FACTORY = (store, options) -> BuildProductNameInvalidException.restore(store, options);

	/**
	 * <p>Members statically initialization.</p>
	 */
	public static
	void _startup()
	{
		// register the restore factory
		PbException.registerRestoreFactory(BuildProductNameInvalidException.class, RESTORE_FACTORY);
	}

	/**
	 * <p>Members statically cleanup.</p>
	 */
	public static
	void _shutdown()
	{
		// deregister the restore factory
		PbException.deregisterRestoreFactory(BuildProductNameInvalidException.class);
	}

	/**
	 * <p>Creates a new {@link BuildProductNameInvalidException}
	 * instance for the specified invalid value.</p>
	 *
	 * @param value invalid {@link String}
	 * @return new {@link BuildProductNameInvalidException}
	 * @throws InvalidArgumentException for invalid <code>value</code>
	 */
	public static BuildProductNameInvalidException newInstance(String value)
	{
		// The value is checked for null while the message is built, so a null value fails here
		// rather than producing an exception with a null text.
		return new BuildProductNameInvalidException(value);
	}

	/**
	 * <p>Creates a restored {@link BuildProductNameInvalidException}
	 * from the specified store data.</p>
	 *
	 * @param store restoration data
	 * @param options restoration options specifying existing classes
	 * @return new {@link BuildProductNameInvalidException} restored
	 * @throws InvalidArgumentException
	 * 		for invalid <code>store</code>
	 * 		or/and for invalid <code>options</code>
	 * @throws PbRestorationException
	 * 		for invalid <code>store</code> format
	 * 		or/and missing restored inner instances
	 */
	public static BuildProductNameInvalidException restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException
	{
		// check the arguments
		PbArguments.checkNotNull(store, "store");
		// Both arguments are checked before any restore call reads the store, so a null fails
		// before partial restoration starts.
		PbArguments.checkNotNull(options, "options");

		// recreate the instance from the restored message, cause and stack trace
		return new BuildProductNameInvalidException(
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

		// For the value "x y" the message reads "The build product name is invalid. Value: x y".
		return PbStrings.format("The build product name is invalid. Value: %s", value);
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
	BuildProductNameInvalidException(String value)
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
	BuildProductNameInvalidException(String message, PbOptional<PbException> cause, StackTraceElement[] stackTrace)
	{
		// Message, cause and stack trace are taken as restored, with no regeneration from a value,
		// so a restored exception keeps the text it was stored with.
		super(message, cause, stackTrace);
	}
}

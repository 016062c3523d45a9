package de.galberex.pb.json;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * Base class for all JSON elements.
 * </p>
 * <p>
 * This is an abstract base class. Use a factory method for a specific derived class to construct
 * an instance.
 * </p>
 */
public abstract class PbJsonElement {
	/**
	 * <p>
	 * Parses a JSON string and returns a new instance that represents that JSON string or an empty
	 * optional if the passed string is not a valid JSON string.
	 * </p>
	 * <p>
	 * This method never throws an exception. It only returns an empty optional if the passed string
	 * is not a valid JSON string.
	 * </p>
	 *
	 * @param jsonString
	 *            String that shall contain a valid JSON string
	 *
	 * @return The parsed JSON string or an empty optional
	 *
	 * @see #parse(String)
	 */
	public static PbOptional<? extends PbJsonElement> fromString(final String jsonString) {
		// Only PbParsingException is turned into an empty optional; a null string still fails the
		// argument check inside parse, so this method is not fully exception-free.
		try {
			return PbOptional.of(parse(jsonString));
		} catch (final PbParsingException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * <p>
	 * Parses a JSON string and returns a new instance that represents that JSON string.
	 * </p>
	 *
	 * <p>
	 * If the passed string is not a valid json string, an exception is thrown.
	 * </p>
	 *
	 * @param jsonString
	 *            String that shall contain a valid json string
	 *
	 * @return The parsed json string
	 *
	 * @throws PbParsingException
	 *             If the string cannot be parsed
	 *
	 * @see #fromString(String)
	 */
	public static PbJsonElement parse(final String jsonString) throws PbParsingException {
		// Null is rejected before any parse attempt, so a null input is never reported as a
		// parsing failure.
		PbArguments.checkNotNull(jsonString, "jsonString");

		// An object is tried first; the failure is swallowed so that an array can still be
		// accepted.
		try {
			return PbJsonObject.parse(jsonString);
		} catch (final PbParsingException e) {
			// Ignore and try next supported type
		}

		// Arrays are the second and last candidate; a bare scalar or JSON null at top level is
		// therefore rejected.
		try {
			return PbJsonArray.parse(jsonString);
		} catch (final PbParsingException e) {
			// Ignore
		}

		// Both attempts failed; the message carries the whole input, so very large inputs give
		// very large messages.
		throw PbParsingException.newInstance(PbStrings.format("Could not parse JSON. JSON: %s", jsonString));
	}

	/**
	 * <p>
	 * Parses a JSON string that is stored in a buffer and returns a new instance that represents
	 * that JSON string.
	 * </p>
	 *
	 * <p>
	 * If the passed string is not a valid json string, an exception is thrown.
	 * </p>
	 *
	 * @param jsonBuffer
	 *            Buffer that contains the string that shall contain a valid json string
	 * @param charset
	 *            The character set that specifies how to interpret the bytes in the buffer
	 *
	 * @return The parsed json string
	 *
	 * @throws PbParsingException
	 *             If the string cannot be parsed
	 */
	public static PbJsonElement parse(final PbBuffer jsonBuffer, final Charset charset) throws PbParsingException {
		// The buffer is read in full with the given charset before parsing, so a wrong charset
		// shows up as a parsing failure, not a decoding error.
		return parse(jsonBuffer.readString(charset));
	}

	/**
	 * <p>
	 * Parses a JSON string that is stored in a buffer and returns a new instance that represents
	 * that JSON string.
	 * </p>
	 * <p>
	 * This is shortcut for {@code parse(json, utf8)}.
	 * </p>
	 * <p>
	 * If the passed string is not a valid json string, an exception is thrown.
	 * </p>
	 *
	 * @param jsonBuffer
	 *            Buffer that contains the string that shall contain a valid json string
	 *
	 * @return The parsed json string
	 *
	 * @throws PbParsingException
	 *             If the string cannot be parsed
	 */
	public static PbJsonElement parseUtf8(final PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
	}

	/**
	 * <p>
	 * Parses a JSON string that is stored in a buffer and returns a new instance that represents
	 * that JSON string.
	 * </p>
	 * <p>
	 * This is shortcut for {@code parse(json, ascii)}.
	 * </p>
	 * <p>
	 * If the passed string is not a valid json string, an exception is thrown.
	 * </p>
	 *
	 * @param jsonBuffer
	 *            Buffer that contains the string that shall contain a valid json string
	 *
	 * @return The parsed json string
	 *
	 * @throws PbParsingException
	 *             If the string cannot be parsed
	 */
	@GwtIncompatible
	public static PbJsonElement parseAscii(final PbBuffer jsonBuffer) throws PbParsingException {
		// Kept out of GWT builds by the annotation; parseUtf8 is the variant that stays available
		// there.
		return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
	}

	/**
	 * <p>
	 * Checks if the passed {@code type} is equal to {@code expectedType} and throws an appropriate
	 * exception if not.
	 * </p>
	 *
	 * @param fieldName
	 *            The field name for which the type is checked
	 * @param type
	 *            The type to use for the check
	 * @param expectedType
	 *            The expected type
	 */
	protected static void checkType(final String fieldName, final PbJsonType type, final PbJsonType expectedType)
			throws PbJsonUnexpectedTypeException {
		// Compared with equals, so a null type fails here with a NullPointerException instead of
		// the typed exception.
		if (!type.equals(expectedType)) {
			throw new PbJsonUnexpectedTypeException(fieldName, type, expectedType);
		}
	}

	/** Constructor */
	PbJsonElement() {
		// Nothing to do
	}

	/**
	 * <p>
	 * Casts {@code this} to the specified {@link PbJsonObject}.
	 * </p>
	 *
	 * @return The cast {@link PbJsonObject} or an empty {@link PbOptional} if {@code this} is not
	 *         actually a {@link PbJsonObject}.
	 */
	public PbOptional<PbJsonObject> asObject() {
		// Only a real PbJsonObject is returned; no conversion is tried for other element kinds.
		if (this instanceof PbJsonObject) {
			return PbOptional.of((PbJsonObject) this);
		}

		return PbOptional.empty();
	}

	/**
	 * <p>
	 * Casts or converts {@code this} to a {@link PbJsonArray}.
	 * </p>
	 *
	 * @return The cast or converted {@link PbJsonArray}. If {@code this} is not actually a
	 *         {@link PbJsonArray}, a {@link PbJsonArray} that contains {@code this} only is
	 *         returned.
	 */
	public PbJsonArray asArray() {
		if (this instanceof PbJsonArray) {
			return (PbJsonArray) this;
		}

		// Non-arrays are wrapped in a new one-element array, so callers can treat a single value
		// and a list the same way.
		return PbJsonArray.Builder.newInstance().add(this).build();
	}

	/**
	 * <p>
	 * Converts this object into a JSON string and converts that string into a buffer.
	 * </p>
	 *
	 * @param charset
	 *            The character set to use for the JSON string. This determines how the characters
	 *            of the JSON string are converted into bytes.
	 *
	 * @return The JSON string for this instance as a buffer
	 */
	public abstract PbBuffer toBuffer(final Charset charset);

}

package de.galberex.pb.json;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class PbJsonElement {
	/**
	 * Parses a JSON string. Returns {@link PbOptional#empty()} if parsing fails.
	 */
	public static PbOptional<? extends PbJsonElement> fromString(String jsonString) {
		try {
			return PbOptional.of(parse(jsonString));
		} catch (PbParsingException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * Parses a JSON string as a JSON object, or else as a JSON array.
	 *
	 * @throws PbParsingException if the string is neither
	 */

	public static PbJsonElement parse(String jsonString)
			throws PbParsingException {
		// Null is rejected up front, so it never reaches the object and array parsers.
		PbArguments.checkNotNull(jsonString, "jsonString");
		// An object is tried first; its parse error is dropped so the array parser can try next.
		try {
			return PbJsonObject.parse(jsonString);
		} catch (PbParsingException e) {
		}

		try {
			return PbJsonArray.parse(jsonString);
		} catch (PbParsingException e) {
		}

		// Only reached when both parsers failed; the message carries the whole input.
		throw PbParsingException.newInstance(PbStrings.format("Could not parse JSON. JSON: %s", jsonString));
	}

	/**
	 * Parses the buffer content decoded with the given charset.
	 *
	 * @throws PbParsingException 
	 * @see PbJsonElement#parse(String)
	 */
	public static PbJsonElement parse(PbBuffer jsonBuffer, Charset charset) throws PbParsingException {
		// The buffer content is decoded with the given charset before parsing.
		return parse(jsonBuffer.readString(charset));
	}

	/**
	 * Parses the buffer content decoded as UTF-8.
	 *
	 * @throws PbParsingException 
	 * @see PbJsonElement#parse(String)
	 */
	public static PbJsonElement parseUtf8(PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
	}

	/**
	 * Parses the buffer content decoded as US-ASCII.
	 *
	 * @throws PbParsingException 
	 * @see PbJsonElement#parse(String)
	 */
	@GwtIncompatible
	public static PbJsonElement parseAscii(PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
	}

	/**
	 * Uses equals, so a null expected type gives an exception rather than a match.
	 */
	protected static void checkType(String fieldName, PbJsonType type, PbJsonType expectedType)
			throws PbJsonUnexpectedTypeException {
		if (!type.equals(expectedType)) {
			throw new PbJsonUnexpectedTypeException(fieldName, type, expectedType);
		}
	}

	/**
	 * Internal constructor.
	 */
	PbJsonElement() {
	}

	/**
	 * Returns this JSON object. If this {@link PbJsonElement} is not a
	 * JSON object, {@link PbOptional#empty()} is returned.
	 */
	public PbOptional<PbJsonObject> asObject() {
		// Only a real object is returned; an array or other element gives empty, never a wrapper.
		if (this instanceof PbJsonObject) {
			return PbOptional.of((PbJsonObject) this);
		}
		return PbOptional.empty();
	}

	/**
	 * Returns this JSON array. If this {@link PbJsonElement} is not a JSON
	 * array, a new array with a single entry is created.
	 */
	public PbJsonArray asArray() {
		if (this instanceof PbJsonArray) {
			return (PbJsonArray) this;
		}
		// A non-array element is wrapped as a fresh one-element array, so callers can always
		// iterate.
		return PbJsonArray.Builder.newInstance().add(this).build();
	}

	public abstract PbBuffer toBuffer(Charset charset);
}

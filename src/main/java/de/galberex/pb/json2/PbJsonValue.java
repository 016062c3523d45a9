package de.galberex.pb.json2;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStrings;
import de.galberex.pb.io.PbLocation;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A JSON value.
 */
public abstract class PbJsonValue {
	/**
	 * Parses a JSON.
	 *
	 * @param jsonString
	 *            The JSON, not {@code null}.
	 * @return An object, empty otherwise.
	 */
	public static PbOptional<? extends PbJsonValue> fromString(String jsonString) {
		// Only parse errors become empty; a null input still throws NullPointerException.
		try {
			return PbOptional.of(parse(jsonString));
		} catch (PbParsingException cause) {
			return PbOptional.empty();
		}
	}

	/**
	 * Parses a JSON.
	 *
	 * @param jsonString
	 *            The JSON, not {@code null}.
	 * @return An object, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code jsonString} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code jsonString} could not converted to an instance.
	 */
	public static PbJsonValue parse(String jsonString) throws PbParsingException {
		PbArguments.checkNotNull(jsonString, "jsonString");
		// Every non-null input is rejected here, so every parse overload currently ends in
		// PbParsingException.
		throw PbParsingException.newInstance(PbStrings.format("Could not parse JSON. JSON: %s", jsonString));
	}

	/**
	 * Parses a JSON.
	 *
	 * @param jsonBuffer
	 *            The JSON, not {@code null}.
	 * @param encoding
	 *            The encoding to use.
	 * @return An object, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code jsonBuffer} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code jsonBuffer} could not converted to an instance.
	 */
	public static PbJsonValue parse(PbBuffer jsonBuffer, Charset encoding) throws PbParsingException {
		// The whole buffer is decoded with the given charset before parsing.
		return parse(jsonBuffer.readString(encoding));
	}

	/**
	 * Parses a JSON.
	 *
	 * @param jsonBuffer
	 *            The JSON, not {@code null}.
	 * @return An object, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code jsonBuffer} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code jsonBuffer} could not converted to an instance.
	 */
	public static PbJsonValue parseUtf8(PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.UTF_8));
	}

	/**
	 * Parses a JSON.
	 *
	 * @param jsonBuffer
	 *            The JSON, not {@code null}.
	 * @return An object, not {@code null}.
	 * @throws NullPointerException
	 *             If {@code jsonBuffer} is {@code null}.
	 * @throws PbParsingException
	 *             If {@code jsonBuffer} could not converted to an instance.
	 */
	@GwtIncompatible
	public static PbJsonValue parseAscii(PbBuffer jsonBuffer) throws PbParsingException {
		return parse(jsonBuffer.readString(StandardCharsets.US_ASCII));
	}

	/**
	 * Location is part of equality and hashing, so equal values from different positions are not
	 * equal.
	 */
	protected final PbOptional<PbLocation> location;

	protected PbJsonValue(PbOptional<PbLocation> location) {
		this.location = location;
	}

	/**
	 * Returns the type of this JSON value.
	 *
	 * @return The type, not {@code null}.
	 */
	public abstract PbJsonType getType();

	/**
	 * Returns the location of this JSON value.
	 *
	 * @return The location, not {@code null}.
	 */
	public final PbOptional<PbLocation> getLocation() {
		return location;
	}

	@Override
	public abstract int hashCode();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract String toString();

	/**
	 * Computes a hash code for this instance. The internal fields (
	 * {@link #getType() type} and {@link #getLocation() location} ) are
	 * incorporated into the hash code.
	 *
	 * @param prime
	 *            A prime, not {@code 0}.
	 * @param result
	 *            The partial hash code to be extended.
	 * @return The hash code.
	 */
	protected int hashCodeImpl(int prime, int result) {
		// Subclasses pass their partial hash here so type and location are mixed in the same way
		// as equalsImpl compares them.
		result = prime * result + getType().hashCode();
		result = prime * result + location.hashCode();
		return result;
	}

	/**
	 * Does a basic comparison of two JSON values without comparing the values.
	 * <p>
	 * The current implementation compares the fields {@link #getType()
	 * type} and {@link #getLocation() location}.
	 *
	 * @param other
	 *            The other JSON value, not {@code null}.
	 * @return {@code true} if this instance is equal to {@code other}, or
	 *         {@code false} otherwise.
	 * @throws NullPointerException
	 *             If {@code other} is {@code null}.
	 */
	protected boolean equalsImpl(PbJsonValue other) {
		// Compares only type and location; subclasses must compare their own content as well.
		PbArguments.checkNotNull(other, "other");
		if (!getType().equals(other.getType())) {
			return false;
		}
		if (!location.equals(other.location)) {
			return false;
		}
		return true;
	}
}

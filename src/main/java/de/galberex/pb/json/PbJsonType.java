package de.galberex.pb.json;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * <p>
 * This enum defines the types that a value can have in a JSON object.
 * </p>
 */
public enum PbJsonType {
	/** JSON string */
	STRING("STRING", "string"), //

	/** JSON number */
	NUMBER("NUMBER", "number"), //

	/** JSON boolean */
	BOOLEAN("BOOLEAN", "boolean"), //

	/** JSON object */
	OBJECT("OBJECT", "object"), //

	/** JSON array */
	ARRAY("ARRAY", "array"), //

	/** JSON null */
	NULL("NULL", "null");

	/** Name of the enum value */
	private final String name;

	/** Name that can be used in displays */
	private final String displayName;

	/** Constructor */
	private PbJsonType(final String name, final String displayName) {
		// name must equal the constant's own identifier, because toString returns it and
		// fromString looks values up by string.
		this.name = name;
		this.displayName = displayName;
	}

	/**
	 * <p>
	 * Returns a name for the type that can be use in a user interface and end-user documentation.
	 * </p>
	 *
	 * @return The display name of the type
	 */
	public String asDisplayName() {
		// The display name is lower case, e.g. "number" for NUMBER, while toString gives "NUMBER".
		return this.displayName;
	}

	/**
	 * Returns the name of the enum value.
	 */
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * <p>
	 * Returns the enum value that corresponds to the passed name of an enum value.
	 * </p>
	 *
	 * @param value
	 *            The name of an enum value as string
	 *
	 * @return The enum value or an absent {@link PbOptional} if the passed string cannot be mapped
	 *         to an enum value.
	 */
	public static PbOptional<PbJsonType> fromString(final String value) {
		// The lookup covers every constant in values(), so a new constant is found without changes
		// here.
		return Enums.fromString(value, values());
	}

	/**
	 * <p>
	 * Returns the enum value that corresponds to the passed name of an enum value.
	 * </p>
	 * <p>
	 * This is the same as {@link #fromString(String)}, but takes an optional instead of a
	 * {@link String}.
	 * </p>
	 *
	 * @param value
	 *            The name of an enum value as optional string
	 *
	 * @return The enum value or an absent {@link PbOptional} if the passed string cannot be mapped
	 *         to an enum value.
	 */
	public static PbOptional<PbJsonType> fromString(final PbOptional<String> value) {
		// An absent optional input gives an absent result.
		return Enums.fromString(value, values());
	}
}

package de.galberex.pb.json2;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * JSON types.
 */
public enum PbJsonType implements PbIdEnum {
	/**
	 * The ids are fixed and used as identifiers alongside the names, so existing constants must
	 * keep their id when the enum changes.
	 */
	NULL("PB_JSON_TYPE_NULL", 0L), //
	FALSE("PB_JSON_TYPE_FALSE", 1L), //
	TRUE("PB_JSON_TYPE_TRUE", 2L), //
	NUMBER("PB_JSON_TYPE_NUMBER", 3L), //
	STRING("PB_JSON_TYPE_STRING", 4L), //
	OBJECT("PB_JSON_TYPE_OBJECT", 5L), //
	ARRAY("PB_JSON_TYPE_ARRAY", 6L);

	/**
	 * Converts the string returned by {@link #toString()} to the corresponding
	 * enumeration value.
	 *
	 * @param name
	 *            The name.
	 * @return The enumeration value, or empty if it could not be found.
	 */
	public static PbOptional<PbJsonType> fromString(String name) {
		// Looks up by the name returned by toString, not by the Java constant name.
		return PbIdEnums.fromString(name, values());
	}

	/**
	 * Converts the string returned by {@link #toString()} to the corresponding
	 * enumeration value.
	 *
	 * @param name
	 *            The optional name.
	 * @return The enumeration value.
	 */
	public static PbOptional<PbJsonType> fromString(PbOptional<String> name) {
		return PbIdEnums.fromString(name, values());
	}

	private final String name;
	private final long id;

	private PbJsonType(String name, long id) {
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public long id() {
		return id;
	}
}

package de.galberex.pb.json2;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Ids run from 0 to 7 in declaration order; each name is the string that fromString matches.
 */
public enum PbJsonDecodeErrorCode implements PbIdEnum {

	/** The input contained an invalid charset encoding. */
	CHARSET("PB_JSON_DECODE_ERROR_CODE_CHARSET", 0l),
	/** Content followed the JSON data. */
	TRAILING("PB_JSON_DECODE_ERROR_CODE_TRAILING", 1l),
	/** The end of the input was reached prematurely. */
	END("PB_JSON_DECODE_ERROR_CODE_END", 2l),
	/** An invalid JSON token was encountered. */
	TOKEN("PB_JSON_DECODE_ERROR_CODE_TOKEN", 3l),
	/** An unexpected JSON token was encountered. */
	UNEXPECTED("PB_JSON_DECODE_ERROR_CODE_UNEXPECTED", 4l),
	/**
	 * A duplicate member name appeared in a JSON object.
	 */
	DUPLICATE("PB_JSON_DECODE_ERROR_CODE_DUPLICATE", 5l),
	/** An invalid escape sequence in a JSON string was encountered. */
	ESCAPE("PB_JSON_DECODE_ERROR_CODE_ESCAPE", 6l),
	/** The maximum nesting depth was exceeded. */
	DEPTH("PB_JSON_DECODE_ERROR_CODE_DEPTH", 7l),;

	private final String name;
	private final long id;

	/**
	 * Constructor.
	 */
	private PbJsonDecodeErrorCode(String name, long id) {
		this.name = name;
		this.id = id;
	}

	/**
	 * Returns the name of the enum constant.
	 */
	@Override
	public String toString() {
		// Returns the prefixed constant name, not the Java enum name, so fromString needs that
		// form.
		return name;
	}

	/**
	 * Returns the numeric id of this enum constant.
	 */
	@Override
	public long id() {
		return id;
	}

	/**
	 * Returns the enum constant with the given name, if any.
	 */
	public static PbOptional<PbJsonDecodeErrorCode> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Returns the enum constant with the given name, if any.
	 */
	public static PbOptional<PbJsonDecodeErrorCode> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}

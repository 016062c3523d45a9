/*
 * Lists the kinds of store decoding errors, each with a constant string name and a numeric id. The
 * ids run from 0 to 14 in declaration order. toString returns the string name rather than the Java
 * constant name, and both fromString overloads look values up by that string through PbIdEnums
 * over all constants.
 */
package de.galberex.pb;

public enum PbStoreDecodeErrorCode implements PbIdEnum {

	HEADER("PB_STORE_DECODE_ERROR_CODE_HEADER", 0),
	ENCODING("PB_STORE_DECODE_ERROR_CODE_ENCODING", 1),
	CHARSET("PB_STORE_DECODE_ERROR_CODE_CHARSET", 2),
	TRAILING("PB_STORE_DECODE_ERROR_CODE_TRAILING", 3),
	END("PB_STORE_DECODE_ERROR_CODE_END", 4),
	TOKEN("PB_STORE_DECODE_ERROR_CODE_TOKEN", 5),
	UNEXPECTED("PB_STORE_DECODE_ERROR_CODE_UNEXPECTED", 6),
	NLF("PB_STORE_DECODE_ERROR_CODE_NLF", 7),
	ADDRESS("PB_STORE_DECODE_ERROR_CODE_ADDRESS", 8),
	DUPLICATE("PB_STORE_DECODE_ERROR_CODE_DUPLICATE", 9),
	ESCAPE("PB_STORE_DECODE_ERROR_CODE_ESCAPE", 10),
	DEPTH("PB_STORE_DECODE_ERROR_CODE_DEPTH", 11),
	JSON_ENCODING("PB_STORE_DECODE_ERROR_CODE_JSON_ENCODING", 12),
	JSON_VALUE("PB_STORE_DECODE_ERROR_CODE_JSON_VALUE", 13),
	LEGACY_BINARY_ENCODING("PB_STORE_DECODE_ERROR_CODE_LEGACY_BINARY_ENCODING", 14);

	private final String string;

	/**
	 * The numeric id is part of the value's identity for PbIdEnum users, so reordering or
	 * renumbering constants changes what existing ids mean.
	 */
	private final long id;

	private PbStoreDecodeErrorCode(String string, long id) {
		this.string = string;
		this.id = id;
	}

	@Override
	public String toString() {
		return this.string;
	}

	@Override
	public long id() {
		return id;
	}

	public static PbOptional<PbStoreDecodeErrorCode> fromString(String value) {
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<PbStoreDecodeErrorCode> fromString(PbOptional<String> value) {
		return PbIdEnums.fromString(value, values());
	}
}

/*
 * Pairs each radix constant with its integer base and resolves a constant from text, handing the
 * result back as an optional.
 */
package de.galberex.base;

import de.galberex.pb.PbOptional;

/**
 * Number bases 2, 8, 10 and 16. Look-up by name goes through Enums.fromString.
 */
public enum Radix {

	BINARY(2),

	OCTAL(8),

	DECIMAL(10),

	HEXADECIMAL(16);

	private final int base;

	private Radix(final int base) {
		this.base = base;
	}

	public int getBase() {
		return base;
	}

	public static PbOptional<Radix> fromString(final String value) {
		return Enums.fromString(value, values());
	}

	/**
	 * Takes the text already wrapped in an optional.
	 */
	public static PbOptional<Radix> fromString(final PbOptional<String> value) {
		return Enums.fromString(value, values());
	}

}

/*
 * Lists the four number bases 2, 8, 10 and 16; fromString looks up a constant by its text through
 * PbEnums and answers with a PbOptional.
 */
package de.galberex.pb;

public enum PbRadix {
	BINARY(2),
	OCTAL(8),
	DECIMAL(10),
	HEXADECIMAL(16);
	
	private final int base;
	
	private PbRadix(final int base) {
		this.base = base;
	}
	
	public int getBase() {
		return base;
	}
	
	public static PbOptional<PbRadix> fromString(final String value) {
		return PbEnums.fromString(value, values());
	}
	
	public static PbOptional<PbRadix> fromString(final PbOptional<String> value) {
		return PbEnums.fromString(value, values());
	}
	
}

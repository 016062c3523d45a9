/*
 * Assertion-style error for an enum constant that has no handling; the constant goes into the
 * message and is kept for getEnum.
 */
package de.galberex.base;

public class UnimplementedEnumError extends UnimplementedException {

	private final Enum<?> e;

	public UnimplementedEnumError(Enum<?> e) {
		super("Unimplemented enum: " + e);

		this.e = e;
	}

	public Enum<?> getEnum() {
		return e;
	}
}

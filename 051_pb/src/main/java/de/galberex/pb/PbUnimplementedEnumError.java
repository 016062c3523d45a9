/*
 * Assertion error reporting an enum constant without handling; getEnum returns that constant.
 */
package de.galberex.pb;

public class PbUnimplementedEnumError extends PbUnimplementedException {
	
	private final Enum<?> e;
	
	public PbUnimplementedEnumError(final Enum<?> e) {
		super("Unimplemented enum: "+e);
		this.e = e;
	}
	
	public Enum<?> getEnum() {
		return this.e;
	}
	
}

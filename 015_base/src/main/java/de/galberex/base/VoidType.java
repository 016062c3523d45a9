/*
 * Stateless singleton: getInstance returns the one instance the private constructor allows.
 */
package de.galberex.base;

public final class VoidType {

	private static final VoidType INSTANCE = new VoidType();

	public static final VoidType getInstance() {
		return INSTANCE;
	}

	private VoidType() {
		// Nothing to do here.
	}
}

/*
 * Immutable holder for a decoded ASN.1 BOOLEAN. The identifier class and the constructed flag go
 * to the superclass, and the single truth value is kept here. The constructor is private, so
 * instances are made only through newInstance.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;

/**
 * ASN.1: "BOOLEAN".
 */
public final class Asn1Boolean extends Asn1Object {
	
	// ------------------------------------------------------------------------
	// FIELDS
	
	private final boolean value;
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public static Asn1Boolean newInstance(Asn1Class classType, boolean constructed, boolean value) {
		return new Asn1Boolean(classType, constructed, value);
	}
	
	private Asn1Boolean(Asn1Class classType, boolean constructed, boolean value) {
		super(classType, constructed);
		
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}
	
	// ------------------------------------------------------------------------
	// METHODS

	public boolean getValue() {
		return value;
	}

}

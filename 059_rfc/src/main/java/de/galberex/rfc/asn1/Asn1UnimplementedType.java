/*
 * Immutable holder for an ASN.1 value whose tag has no dedicated type. The class and the
 * constructed flag go to the superclass, and the content octets are kept here as an undecoded
 * PbBuffer.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;

/**
 * Unimplemented ASN.1 types.
 */
public final class Asn1UnimplementedType extends Asn1Object {
	
	// ------------------------------------------------------------------------
	// FIELDS
	
	private final PbBuffer value;
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public static Asn1UnimplementedType newInstance(Asn1Class classType, boolean constructed, PbBuffer value) {
		return new Asn1UnimplementedType(classType, constructed, value);
	}
	
	private Asn1UnimplementedType(Asn1Class classType, boolean constructed, PbBuffer value) {
		super(classType, constructed);
		
		// A null buffer is rejected here, after the superclass has already checked the class.
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}
	
	// ------------------------------------------------------------------------
	// METHODS
	
	/**
	 * Get raw buffer (not decoded) of unimplemented ASN.1 type.
	 */
	public PbBuffer getValue() {
		return value;
	}
	
}

/*
 * Immutable holder for a decoded ASN.1 OCTET STRING. The content octets are kept as a PbBuffer
 * without interpretation, and the class and the constructed flag go to the imported Asn1Object
 * superclass.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.coding.asn1.Asn1Object;

/**
 * ASN.1: "OCTET STRING".
 */
public final class Asn1OctetString extends Asn1Object {
	
	// ------------------------------------------------------------------------
	// FIELDS
	
	private final PbBuffer value;
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public static Asn1OctetString newInstance(Asn1Class classType, boolean constructed, PbBuffer value) {
		return new Asn1OctetString(classType, constructed, value);
	}
	
	private Asn1OctetString(Asn1Class classType, boolean constructed, PbBuffer value) {
		super(classType, constructed);
		
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}
	
	// ------------------------------------------------------------------------
	// METHODS

	public PbBuffer getValue() {
		// DerDecoder takes this buffer as a sub-buffer of its input, sized by the encoded length.
		return value;
	}
	
}

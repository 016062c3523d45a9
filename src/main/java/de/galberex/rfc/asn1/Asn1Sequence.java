/*
 * Immutable holder for a decoded ASN.1 SEQUENCE that keeps its content octets undecoded in a
 * PbBuffer. The class and the constructed flag go to the imported Asn1Object superclass.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.coding.asn1.Asn1Object;

/**
 * ASN.1: "SEQUENCE".
 */
public final class Asn1Sequence extends Asn1Object {
	
	// ------------------------------------------------------------------------
	// FIELD
	
	private final PbBuffer value;
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public static Asn1Sequence newInstance(Asn1Class classType, boolean constructed, PbBuffer value) {
		return new Asn1Sequence(classType, constructed, value);
	}
	
	private Asn1Sequence(Asn1Class classType, boolean constructed, PbBuffer value) {
		super(classType, constructed);
		
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}
	
	// ------------------------------------------------------------------------
	// METHODS

	public PbBuffer getValue() {
		// The elements are not split out here; the buffer holds their encodings back to back.
		return value;
	}
}

/*
 * Immutable holder for a decoded ASN.1 INTEGER. The value is kept as a BigInteger so content of
 * any length fits, and the class and the constructed flag are passed to the imported Asn1Object
 * superclass.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;

import java.math.BigInteger;
import de.galberex.coding.asn1.Asn1Object;

/**
 * ASN.1: "INTEGER".
 */
public final class Asn1Integer extends Asn1Object {
	
	// ------------------------------------------------------------------------
	// FIELDS
	
	private final BigInteger value;
	
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public static Asn1Integer newInstance(Asn1Class classType, boolean constructed, BigInteger value) {
		return new Asn1Integer(classType, constructed, value);
	}
	
	private Asn1Integer(Asn1Class classType, boolean constructed, BigInteger value) {
		super(classType, constructed);
		
		PbArguments.checkNotNull(value, "value");
		this.value = value;
	}
	
	// ------------------------------------------------------------------------
	// METHODS

	public BigInteger getValue() {
		// DerDecoder fills this value from the content octets, read as big-endian two's
		// complement.
		return value;
	}

}

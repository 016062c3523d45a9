/*
 * Base for decoded ASN.1 values. It keeps the identifier class, which must not be null, and the
 * constructed-form flag, both set once through a package-private constructor.
 */
package de.galberex.rfc.asn1;

import de.galberex.pb.PbArguments;

/**
 * ASN.1 data type.
 */
public class Asn1Object {

	private final Asn1Class classType;
	private final boolean constructed;

	Asn1Object(Asn1Class classType, boolean constructed) {
		PbArguments.checkNotNull(classType, "classType");
		this.classType = classType;
		this.constructed = constructed;
	}

	public Asn1Class getClassType() {
		return classType;
	}

	public boolean isConstructed() {
		return constructed;
	}

}

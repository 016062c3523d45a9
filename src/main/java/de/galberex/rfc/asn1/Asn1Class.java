package de.galberex.rfc.asn1;

/**
 * ASN.1: Identifier class.
 */
public enum Asn1Class {

	/**
	 * Order matches the two high identifier bits, 00 through 11, as mapped in
	 * DerDecoder.decodeObject.
	 */
	UNIVERSAL,
	APPLICATION,
	CONTEXT_SPECIFIC,
	PRIVATE;

}

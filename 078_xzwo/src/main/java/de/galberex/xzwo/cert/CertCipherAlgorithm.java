/*
 * Cipher algorithm enum with a text name returned by toString, an id, and text parsing delegated
 * to PbIdEnums over all values.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCipherAlgorithm
		implements PbIdEnum {
	
	
	/**
	 * UNKNOWN, with id 0, is the only constant, so the values() handed to the parser holds this
	 * one entry.
	 */
	UNKNOWN( "CERT_CIPHER_ALGORITHM_UNKNOWN", 0 );

	
	private final String name;
	private final long id;
	
	
	private CertCipherAlgorithm( final String name, final long id ) {
		this.name = name;
		this.id = id;
	}

	
	@Override
	public String toString() {
		return this.name;
	}
	
	
	public long id() {
		return this.id;
	}
	
	
	public static PbOptional< CertCipherAlgorithm > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertCipherAlgorithm > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	
}

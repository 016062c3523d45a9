/*
 * Lists digest algorithms, each with a text name returned by toString and an id, and parses text
 * into an algorithm through PbIdEnums over all values.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertDigestAlgorithm
	implements PbIdEnum {
	
	
	/**
	 * Ids run 0 to 8 in declaration order, one per algorithm rather than bit flags. SHA and SHA1
	 * are separate entries with ids 2 and 3.
	 */
	MD4( "CERT_DIGEST_ALGORITHM_MD4", 0 ),
	MD5( "CERT_DIGEST_ALGORITHM_MD5", 1 ),
	SHA( "CERT_DIGEST_ALGORITHM_SHA", 2 ),
	SHA1( "CERT_DIGEST_ALGORITHM_SHA1", 3 ),
	SHA224( "CERT_DIGEST_ALGORITHM_SHA224", 4 ),
	SHA256( "CERT_DIGEST_ALGORITHM_SHA256", 5 ),
	SHA384( "CERT_DIGEST_ALGORITHM_SHA384", 6 ),
	SHA512( "CERT_DIGEST_ALGORITHM_SHA512", 7 ),
	RIPEMD160( "CERT_DIGEST_ALGORITHM_RIPEMD160", 8 );

	
	private final String name;
	private final long id;
	
	
	private CertDigestAlgorithm( final String name, final long id ) {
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
	
	
	public static PbOptional< CertDigestAlgorithm > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertDigestAlgorithm > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
}

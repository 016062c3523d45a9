/*
 * Lists key usage flags, each with a text name returned by toString and an id. Text parsing
 * delegates to PbIdEnums over all values, and normalize turns any iterable of flags into an
 * immutable enum set.
 */
package de.galberex.xzwo.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateUsageFlag
		implements PbIdEnum {
	
	
	/**
	 * The nine ids are distinct powers of two from 1 to 256, so any set of flags fits in nine
	 * bits. All flags together give 511, and DIGITAL_SIGNATURE with KEY_ENCIPHERMENT gives 1 | 4 =
	 * 5.
	 */
	DIGITAL_SIGNATURE( "CERT_CERTIFICATE_USAGE_FLAG_DIGITAL_SIGNATURE", 1 ),
	CONTENT_COMMITMENT( "CERT_CERTIFICATE_USAGE_FLAG_CONTENT_COMMITMENT", 2 ),
	KEY_ENCIPHERMENT( "CERT_CERTIFICATE_USAGE_FLAG_KEY_ENCIPHERMENT", 4 ),
	DATA_ENCIPHERMENT( "CERT_CERTIFICATE_USAGE_FLAG_DATA_ENCIPHERMENT", 8 ),
	KEY_AGREEMENT( "CERT_CERTIFICATE_USAGE_FLAG_KEY_AGREEMENT", 16 ),
	KEY_CERT_SIGN( "CERT_CERTIFICATE_USAGE_FLAG_KEY_CERT_SIGN", 32 ),
	CRL_SIGN( "CERT_CERTIFICATE_USAGE_FLAG_CRL_SIGN", 64 ),
	ENCIPHER_ONLY( "CERT_CERTIFICATE_USAGE_FLAG_ENCIPHER_ONLY", 128 ),
	DECIPHER_ONLY( "CERT_CERTIFICATE_USAGE_FLAG_DECIPHER_ONLY", 256 );
	
	
	private final String name;
	private final long id;
	
	
	private CertCertificateUsageFlag( final String name, final long id ) {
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
	
	
	public static PbOptional< CertCertificateUsageFlag > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertCertificateUsageFlag > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	/**
	 * Repeated flags collapse into one and order follows declaration, so [CRL_SIGN,
	 * DIGITAL_SIGNATURE] iterates as DIGITAL_SIGNATURE, CRL_SIGN.
	 */
	public static ImmutableSet< CertCertificateUsageFlag > normalize( final Iterable< CertCertificateUsageFlag > values ) {
		PbArguments.checkNotNull( values, "values" );
		
		return Sets.immutableEnumSet( values );
	}
	
	
	
}

/*
 * Lists extended usage flags, each with a text name returned by toString and an id. Parsing from
 * text delegates to PbIdEnums over all values, and normalize turns any iterable of flags into an
 * immutable enum set.
 */
package de.galberex.xzwo.cert;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateExtendedUsageFlag
		implements PbIdEnum {
	
	
	/**
	 * Each id is a distinct power of two, so ids can be combined as bits; for example SERVER_AUTH
	 * and CODE_SIGNING give 1 | 4 = 5.
	 */
	SERVER_AUTH( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_SERVER_AUTH", 1 ),
	CLIENT_AUTH( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_CLIENT_AUTH", 2 ),
	CODE_SIGNING( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_CODE_SIGNING", 4 ),
	EMAIL_PROTECTION( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_EMAIL_PROTECTION", 8 ),
	TIME_STAMPING( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_TIME_STAMPING", 16 ),
	OCSP_SIGNING( "CERT_CERTIFICATE_EXTENDED_USAGE_FLAG_OCSP_SIGNING", 32 );
	
	
	private final String name;
	private final long id;
	
	
	private CertCertificateExtendedUsageFlag( final String name, final long id ) {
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
	
	
	public static PbOptional< CertCertificateExtendedUsageFlag > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertCertificateExtendedUsageFlag > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	/**
	 * Duplicates collapse and iteration follows declaration order, so [OCSP_SIGNING, SERVER_AUTH,
	 * OCSP_SIGNING] becomes {SERVER_AUTH, OCSP_SIGNING}.
	 */
	public static ImmutableSet< CertCertificateExtendedUsageFlag > normalize( final Iterable< CertCertificateExtendedUsageFlag > values ) {
		PbArguments.checkNotNull( values, "values" );
		
		return Sets.immutableEnumSet( values );
	}
	
	
	
}

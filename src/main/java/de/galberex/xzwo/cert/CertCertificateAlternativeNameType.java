/*
 * Lists the kinds of certificate alternative name, each with a short text name returned by
 * toString and an id, and parses text through PbIdEnums over all values.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateAlternativeNameType
	implements PbIdEnum {
	
	
	/**
	 * toString gives these short names, which form the part that
	 * CertCertificateAlternativeName.toString writes before the colon.
	 */
	DNS( "DNS", 0 ),
	IPV4( "IPV4", 1 ),
	IPV6( "IPV6", 2 ),
	EMAIL( "EMAIL", 3 );
	
	
	private final String name;
	private final long id;
	
	
	private CertCertificateAlternativeNameType( final String name, final long id ) {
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
	
	
	public static PbOptional< CertCertificateAlternativeNameType > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertCertificateAlternativeNameType > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
}

/*
 * Lists certificate versions, each with a text name returned by toString and an id, and parses
 * text into a version through PbIdEnums over all values.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum CertCertificateVersion
		implements PbIdEnum {
	
	
	/**
	 * Ids start at 0, one below the version number, so VERSION_3 has id 2.
	 */
	VERSION_1( "CERT_CERTIFICATE_VERSION_1", 0 ),
	VERSION_2( "CERT_CERTIFICATE_VERSION_2", 1 ),
	VERSION_3( "CERT_CERTIFICATE_VERSION_3", 2 );


	private final String name;
	private final long id;
	
	
	private CertCertificateVersion( final String name, final long id ) {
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
	
	
	public static PbOptional< CertCertificateVersion > fromString( final String value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	
	public static PbOptional< CertCertificateVersion > fromString( final PbOptional< String > value ) {
		return PbIdEnums.fromString( value, values() );
	}
	
	

	
}

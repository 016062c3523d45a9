/*
 * Holds one certificate alternative name as a type plus a name string, with the text form
 * "TYPE:name". fromString splits that text at the first colon and resolves the type through
 * CertCertificateAlternativeNameType, returning empty instead of throwing on malformed text.
 * toString joins the type's text, a colon and the name. Both fields are non-null and final, and
 * equals and hashCode compare both.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class CertCertificateAlternativeName {
	
	
	public static CertCertificateAlternativeName newInstance(final CertCertificateAlternativeNameType type, final String name ) {
		return new CertCertificateAlternativeName( type, name );
	}
	
	
	/**
	 * Only the first colon splits, so "X:a:b" gives type text "X" and name "a:b", and "X:" gives
	 * an empty name. Text with no colon, or with a type text the enum does not recognise, yields
	 * empty.
	 */
	public static PbOptional< CertCertificateAlternativeName > fromString( final String alternativeName ) {
		PbArguments.checkNotNull( alternativeName, "alternativeName" );
		
		final int pos = alternativeName.indexOf( ":" );
		if( pos < 0 ) {
			return PbOptional.empty();
		}
		
		final String typeStr = alternativeName.substring( 0, pos );
		final String name = alternativeName.substring( pos + 1 );

		final PbOptional< CertCertificateAlternativeNameType > type = CertCertificateAlternativeNameType.fromString( typeStr );

		if( !type.isPresent() ) {
			return PbOptional.empty();
		}
		
		return PbOptional.of( newInstance( type.get(), name ) );
	}
	
	
	/**
	 * An empty optional passes through as empty without any parsing.
	 */
	public static PbOptional< CertCertificateAlternativeName > fromString( final PbOptional< String > alternativeName ) {
		PbArguments.checkNotNull( alternativeName, "alternativeName" );
		
		if( alternativeName.isPresent() ) {
			return fromString( alternativeName.get() );
		}
		
		return PbOptional.empty();
	}
	
	
	
	
	
	private final CertCertificateAlternativeNameType type;
	private final String name;
	
	
	private CertCertificateAlternativeName( final CertCertificateAlternativeNameType type, final String name ) {
		PbArguments.checkNotNull( type, "type" );
		PbArguments.checkNotNull( name, "name" );
		
		this.type = type;
		this.name = name;
	}
	
	
	public CertCertificateAlternativeNameType getType() {
		return this.type;
	}
	
	
	public String getName() {
		return this.name;
	}
	
	
	
	/**
	 * Combines the same two fields that equals compares, so equal names hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.type.hashCode();
		result = prime * result + this.name.hashCode();
		return result;
	}
	
	
	
	@Override
	public boolean equals( final Object obj ) {
		if( this == obj ) {
			return true;
		}
		
		if ( !( obj instanceof CertCertificateAlternativeName ) )
		{
			return false;
		}
		
		final CertCertificateAlternativeName other = ( CertCertificateAlternativeName ) obj;
		
		if( !this.type.equals( other.type ) ) {
			return false;
		}
		
		if( !this.name.equals( other.name ) ) {
			return false;
		}
		
		
		return true;
	}
	
	
	
	@Override
	public String toString() {
		return this.type.toString() + ":" + this.name;
	}
	
	
}

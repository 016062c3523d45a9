/*
 * Immutable list of alternative names built on PbBaseArrayList, paired with a mutable Builder.
 * store writes each name into a PbStore under an address made from its position and the list size.
 * restore reads every stored value back through CertCertificateAlternativeName.fromString and
 * keeps only the values that parse. copyOf, and the builder's conversion to a list, return one
 * shared instance for empty input. The protected copy*Impl overrides are the hooks through which
 * the base classes create concrete lists and builders.
 */
package de.galberex.xzwo.cert;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.cert.CertCertificateAlternativeName;

public final class CertCertificateAlternativeNameList
		extends PbBaseArrayList< CertCertificateAlternativeName, CertCertificateAlternativeNameList.Builder, CertCertificateAlternativeNameList > {
	
	/**
	 * Shared empty list, returned by getEmptyInstance and by copyOf for empty input.
	 */
	private static final CertCertificateAlternativeNameList EMPTY_INSTANCE = new CertCertificateAlternativeNameList( ImmutableList.< CertCertificateAlternativeName >of() ); //NOPMD

	
	public static CertCertificateAlternativeNameList getEmptyInstance() {
			return EMPTY_INSTANCE;
	}
	
	
	/**
	 * Non-empty input is copied, so later changes to the caller's list do not show here.
	 * ImmutableList.copyOf throws on null elements.
	 */
	public static CertCertificateAlternativeNameList copyOf( final List< CertCertificateAlternativeName > collection ) {
		PbArguments.checkNotNull( collection, "collection" );
		
		if( collection.isEmpty() ) {
			return getEmptyInstance();
		}
		
		return new CertCertificateAlternativeNameList( ImmutableList.copyOf( collection ) );
	}
	
	
	public static CertCertificateAlternativeNameList restore( final PbStore store ) {		
		return CertCertificateAlternativeNameList.Builder.restore( store ).build();
	}
	
	
	
	
	
	private CertCertificateAlternativeNameList( final ImmutableList< CertCertificateAlternativeName > list ) {
		super( list );
	}
	
	
	/**
	 * Addresses come from a running index and the total size; for example, three names get indexes
	 * 0, 1 and 2, each with size 3.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		for( final CertCertificateAlternativeName name : this.list ) {
			storeBuilder.setValue( PbStoreAddress.fromIndex( index++, size() ), name );
		}
		
		return storeBuilder.build();
	}
	
	
	@Override
	public CertCertificateAlternativeName[] toArray() {
		return this.list.toArray( new CertCertificateAlternativeName[ size() ] );
	}
	
	
	/**
	 * The text form is the store's text, so it reflects exactly what store writes.
	 */
	@Override
	public String toString() {
		return store().toString();
	}
	
	
	
	
	/**
	 * Unlike copyOf, this always makes a new instance, even for an empty list.
	 */
	@Override
	protected CertCertificateAlternativeNameList copyOfImpl( final List< CertCertificateAlternativeName > list ) {
		return new CertCertificateAlternativeNameList( ImmutableList.copyOf( list ) );
	}
	
	

	@Override
	protected Builder copyToBuilderImpl( final ImmutableList< CertCertificateAlternativeName > list ) {
		return new Builder( list );
	}

	
	
	
	public final static class Builder
			extends PbBaseArrayList.Builder< CertCertificateAlternativeName, CertCertificateAlternativeNameList, CertCertificateAlternativeNameList.Builder > {
		
			
		public static CertCertificateAlternativeNameList.Builder newInstance() {
			return new CertCertificateAlternativeNameList.Builder();
		}
		
		
		public static CertCertificateAlternativeNameList.Builder newInstance( final int initialCapacity ) {
			return new CertCertificateAlternativeNameList.Builder( initialCapacity );
		}
		
		
		public static CertCertificateAlternativeNameList.Builder copyOf( final Collection< CertCertificateAlternativeName > collection ) {
			return new CertCertificateAlternativeNameList.Builder( collection );
		}
		
		
		public static CertCertificateAlternativeNameList.Builder copyOf( final CertCertificateAlternativeNameList source ) {
			return new CertCertificateAlternativeNameList.Builder( source );
		}
		
		
		/**
		 * Only the capacity is sized from store.stores(); the names themselves come from
		 * store.values(). Values without a colon or with an unknown type are skipped silently, so
		 * the restored list can be shorter than the stored one.
		 */
		public static CertCertificateAlternativeNameList.Builder restore( final PbStore store ) {
			PbArguments.checkNotNull( store, "store" );
			
			final CertCertificateAlternativeNameList.Builder builder = newInstance( store.stores().size() );
			
			for( final String value : store.values() ) {
				final PbOptional< CertCertificateAlternativeName > name = CertCertificateAlternativeName.fromString( value );
				if( name.isPresent() ) {
					builder.add( name.get() );
				}
			}
			
			return builder;
		}
		
		
		
		
		private Builder() { //NOPMD
			super();
		}
		

		private Builder( final int initialCapacity ) {
			super( initialCapacity );
		}
		
		
		private Builder( final Collection< CertCertificateAlternativeName > collection ) {
			super( collection );
		}
		
		
		private Builder( final CertCertificateAlternativeNameList source ) {
			super( source );
		}
		
		
		
		@Override
		public CertCertificateAlternativeName[] toArray() {
			return this.list.toArray( new CertCertificateAlternativeName[ size() ] );
		}
		
		
		
		
		

		@Override
		protected CertCertificateAlternativeNameList.Builder copyOfImpl( final List< CertCertificateAlternativeName > list ) {
			return CertCertificateAlternativeNameList.Builder.copyOf( list );
		}
		
		
		/**
		 * Routing through copyOf means an empty builder yields the shared empty instance.
		 */
		@Override
		protected CertCertificateAlternativeNameList copyToListImpl( final ArrayList< CertCertificateAlternativeName > list ) {
			return CertCertificateAlternativeNameList.copyOf( list );
		}
		
		
	}
	
	
}

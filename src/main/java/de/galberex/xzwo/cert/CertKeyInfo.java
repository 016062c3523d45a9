/*
 * Describes a key by three optional parts: a key type, a named elliptic curve and a positive bit
 * count. Builder collects the parts, build copies them into a new immutable CertKeyInfo, and
 * newBuilder goes back the other way. store writes only the parts that are present, under
 * addresses from the Values enum, and restore reads each part back independently. hashCode is
 * computed once and cached, and equals uses the cached hashes as a fast mismatch test.
 */
package de.galberex.xzwo.cert;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.cry.pkey.CryPkeyEcNamedCurve;
import de.galberex.cry.pkey.CryPkeyType;

public final class CertKeyInfo {
	
	
	/**
	 * Built from a fresh Builder, so all three parts are empty and store writes no values.
	 */
	private static final CertKeyInfo DEFAULT_INSTANCE = new CertKeyInfo( Builder.newInstance() );

	
	public static CertKeyInfo getDefaultInstance() {
		return DEFAULT_INSTANCE; 
	}
	
	
	public static CertKeyInfo restore( final PbStore store ) {
		return Builder.restore( store ).build();
	}
	
	
	
	private final PbOptional< CryPkeyType > keyType;
	private final PbOptional< CryPkeyEcNamedCurve > ecType;
	private final PbOptional< PbIntPositive > bits;
	
	
	// cached hash code, 0 while not yet computed
	private int hash;
	
	
	/**
	 * Copies the builder's current optionals; the builder's setters replace its references rather
	 * than changing this instance, so later builder calls do not affect it.
	 */
	private CertKeyInfo( final Builder builder ) {
		super();
		PbArguments.checkNotNull( builder, "builder" );
		
		this.keyType = builder.keyType;
		this.ecType = builder.ecType;
		this.bits = builder.bits;
	}
	
	
	public PbOptional< CryPkeyType > getKeyType() {
		return this.keyType;
	}
	

	public PbOptional< CryPkeyEcNamedCurve > getEcType() {
		return this.ecType;
	}


	public PbOptional< PbIntPositive > getBits() {
		return this.bits;
	}



	/**
	 * Absent parts are left out entirely rather than written as empty values; bits is written as a
	 * plain int.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		if( this.keyType.isPresent() ) {
			storeBuilder.setValue( Values.KEY_TYPE.getAddress(), this.keyType.get() );
		}
		
		if( this.ecType.isPresent() ) {
			storeBuilder.setValue( Values.EC_TYPE.getAddress(), this.ecType.get() );
		}
		
		if( this.bits.isPresent() ) {
			storeBuilder.setValueInt( Values.BITS.getAddress(), this.bits.get().intValue() );
		}
		
		return storeBuilder.build();
	}
	
	
	public CertKeyInfo.Builder newBuilder() {
		return CertKeyInfo.Builder.copyOf( this );
	}
	
	
	/**
	 * A computed result of exactly 0 cannot be told apart from "not yet computed", so such an
	 * instance recomputes on every call.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		
		if( result == 0 ) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.keyType.hashCode();
			result = prime * result + this.ecType.hashCode();
			result = prime * result + this.bits.hashCode();
			
			this.hash = result;
		}
		
		return result;
	}
	
	
	@Override
	public boolean equals( final Object obj ) {
		if( this == obj ) {
			return true;
		}

		if ( !( obj instanceof CertKeyInfo ) )
		{
			return false;
		}

		final CertKeyInfo other = ( CertKeyInfo ) obj;
		
		// Differing hashes prove the objects unequal without comparing fields, but only when both
		// hashes are already cached.
		if( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
			return false;
		}
		
		if( !this.keyType.equals( other.keyType ) ) {
			return false;
		}
		
		if( !this.ecType.equals( other.ecType ) ) {
			return false;
		}
		
		if( !this.bits.equals( other.bits ) ) {
			return false;
		}
		
		return true;
	}
	
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	


	
	public final static class Builder {

		
		public static Builder newInstance() {
			return new Builder();
		}
		
		
		public static Builder copyOf( final CertKeyInfo source ) {
			return new Builder( source );
		}
		
		
		/**
		 * A part that is missing or does not parse leaves that builder field empty instead of
		 * failing, so a partial store restores to a partial key info.
		 */
		public static Builder restore( final PbStore store ) {
			PbArguments.checkNotNull( store, "store" );
			
			final Builder builder = newInstance();
			
			PbOptional< CryPkeyType > keyType;
			keyType = CryPkeyType.fromString( store.getValue( Values.KEY_TYPE.getAddress() ) );
			if( keyType.isPresent() ) {
				builder.setKeyType( keyType );
			}
			
			PbOptional< CryPkeyEcNamedCurve > ecType;
			ecType = CryPkeyEcNamedCurve.fromString( store.getValue( Values.EC_TYPE.getAddress() ) );
			if( ecType.isPresent() ) {
				builder.setEcType( ecType );
			}

			PbOptional< PbIntPositive > bits;
			bits = PbIntPositive.fromInt( store.getValueInt( Values.BITS.getAddress() ) );
			if( bits.isPresent() ) {
				builder.setBits( bits );
			}
			
			return builder;
		}
		
		
		
		/**
		 * All parts start empty, so a builder with no setter calls builds a value equal to the
		 * default instance.
		 */
		private PbOptional< CryPkeyType > keyType = PbOptional.empty();
		private PbOptional< CryPkeyEcNamedCurve > ecType = PbOptional.empty();
		private PbOptional< PbIntPositive > bits = PbOptional.empty();
		
		
		private Builder() {
			super();
		}
		
		
		private Builder( final CertKeyInfo source ) {
			super();
			PbArguments.checkNotNull( source, "source" );
			
			this.keyType = source.keyType;
			this.ecType = source.ecType;
			this.bits = source.bits;
		}
		
		
		public PbOptional< CryPkeyType > getKeyType() {
			return this.keyType;
		}
		
		
		public Builder setKeyType( final PbOptional< CryPkeyType > keyType ) { 
			PbArguments.checkNotNull( keyType, "keyType" );
			
			this.keyType = keyType;
			return this;
		}
		
		
		public Builder setKeyType( final CryPkeyType keyType ) {
			return setKeyType( PbOptional.of( keyType ) );
		}


		public PbOptional< CryPkeyEcNamedCurve > getEcType() {
			return this.ecType;
		}
		
		
		public Builder setEcType( final PbOptional< CryPkeyEcNamedCurve > ecType ) { 
			PbArguments.checkNotNull( ecType, "ecType" );
			
			this.ecType = ecType;
			return this;
		}
		
		
		public Builder setEcType( final CryPkeyEcNamedCurve ecType ) {
			return setEcType( PbOptional.of( ecType ) );
		}
		
		
		public PbOptional< PbIntPositive > getBits() {
			return this.bits;
		}
		
		
		public Builder setBits( final PbOptional< PbIntPositive > bits ) { 
			PbArguments.checkNotNull( bits, "bits" );
			
			this.bits = bits;
			return this;
		}
		
		
		public Builder setBits( final PbIntPositive bits ) {
			return setBits( PbOptional.of( bits ) );
		}
		
		
		/**
		 * The int goes straight to PbIntPositive.valueOf; this method adds no range check of its
		 * own.
		 */
		public Builder setBits( final int bits ) {
			return setBits( PbIntPositive.valueOf( bits ) );
		}
		
		
		public CertKeyInfo build() {
			return new CertKeyInfo( this );
		}
		
		
		/**
		 * store, hashCode, equals and toString each build a new CertKeyInfo on every call, so two
		 * builders are equal exactly when they would build equal values.
		 */
		public PbStore store() {
			return build().store();
		}
		
		
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		
		@Override
		public boolean equals( final Object obj ) {

			if( this == obj ) {
				return true;
			}

			if ( !( obj instanceof Builder ) ) {
				return false;
			}

			final Builder other = ( Builder ) obj;

			return build().equals( other.build() );
		}
		
		
		@Override
		public String toString() {
			return build().toString();
		}

		
	};
	
	
	
	
	/**
	 * Field names used as store addresses. Renaming one changes the store layout, so stores
	 * written under the old name no longer restore that part.
	 */
	private static enum Values implements PbStoreField {
		KEY_TYPE( "keyType" ),
		EC_TYPE( "ecType" ),
		BITS( "bits" );


		private final PbStoreAddress address;


		private Values( final String address ) {
			PbArguments.checkNotNull( address, "address" );
			this.address = PbStoreAddress.newInstance( address );
		}


		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	
}

/*
 * Immutable pair of an enabled flag and a certificate-store user, with a builder and conversion to
 * and from a PbStore. The defaults come from the builder: enabled, and the local-machine store.
 * store always writes the user and writes the flag only when it is false. restore starts from the
 * defaults and overrides only the fields found in the store, so a round trip keeps both values.
 * Builders compare, hash and print by building a snapshot instance.
 */
package de.galberex.anfe.experimental;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.ana_admin.misc.AnaAdminCertificateStoreUser;

public final class ExperimentalMicrosoftTeamsSbaOptions
{
	/**
	 * Shared default instance, built once from a fresh builder.
	 */
	private static final ExperimentalMicrosoftTeamsSbaOptions DEFAULT_INSTANCE =
			new ExperimentalMicrosoftTeamsSbaOptions( Builder.newInstance() );
	
	public static ExperimentalMicrosoftTeamsSbaOptions getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
		
	public static ExperimentalMicrosoftTeamsSbaOptions restore( PbStore store )
	{
		return Builder.restore( store ).build();
	}
	
	private final boolean enabled;
	private final AnaAdminCertificateStoreUser user;
	
	/**
	 * Lazily cached hash, where 0 means not yet computed; an object whose real hash is 0
	 * recomputes it on every call.
	 */
	private int hash;
	
	private ExperimentalMicrosoftTeamsSbaOptions( Builder builder )
	{
		PbArguments.checkNotNull( builder, "builder" );

		enabled = builder.enabled;
		user = builder.user;
	}
		
	public boolean isEnabled()
	{
		return enabled;
	}
	
	public AnaAdminCertificateStoreUser getUser()
	{
		return user;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Only the non-default value is stored; restore falls back to enabled
		if ( !enabled )
		{
			storeBuilder.setValueBool( Values.ENABLED.getAddress(), enabled );
		}
		
		storeBuilder.setValue( Values.USER.getAddress(), user );
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder()
	{
		return Builder.copyOf( this );
	}

	@Override
	public int hashCode()
	{
		int result = hash;
		if ( result == 0 )
		{
			final int prime = 31;
			result = 1;
			result = prime * result + Booleans.hashCode( enabled );
			// user is never null: the builder's default is a constant and setUser rejects null, so
			// this call cannot fail.
			result = prime * result + user.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		if ( !( obj instanceof ExperimentalMicrosoftTeamsSbaOptions ) )
		{
			return false;
		}
		ExperimentalMicrosoftTeamsSbaOptions other = (ExperimentalMicrosoftTeamsSbaOptions) obj;
		// Two cached hashes that differ prove the objects unequal without comparing fields; if
		// either hash is still 0, the shortcut is skipped.
		if ( hash != 0 && other.hash != 0 &&
				hash != other.hash )
		{
			return false;
		}
		if ( enabled != other.enabled )
		{
			return false;
		}
		if ( !user.equals( other.user ) )
		{
			return false;
		}
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf( ExperimentalMicrosoftTeamsSbaOptions source )
		{
			return new Builder( source );
		}
		
		public static Builder restore( PbStore store )
		{
			PbArguments.checkNotNull( store, "store" );

			Builder builder = newInstance();
			
			// Example: a store holding only user leaves enabled at its default of true, while a
			// store holding enabled=false sets it to false.
			PbOptional<Boolean> enabled = store.getValueBool( Values.ENABLED.getAddress() );
			if ( enabled.isPresent() )
			{
				builder.setEnabled( enabled.get() );
			}
			
			PbOptional<AnaAdminCertificateStoreUser> user =
					AnaAdminCertificateStoreUser.fromString( store.getValue( Values.USER.getAddress() ) );
			// If fromString yields no user, the builder keeps the local-machine default.
			if ( user.isPresent() )
			{
				builder.setUser( user.get() );
			}
			
			return builder;
		}

		private boolean enabled;
		private AnaAdminCertificateStoreUser user;

		private Builder()
		{
			// These defaults are what restore falls back to for any field the store lacks.
			enabled = true;
			user = AnaAdminCertificateStoreUser.LOCAL_MACHINE;
		}
		
		private Builder( ExperimentalMicrosoftTeamsSbaOptions source )
		{
			PbArguments.checkNotNull( source, "source" );

			enabled = source.enabled;
			user = source.user;
		}
		
		public boolean isEnabled()
		{
			return enabled;
		}
		
		public Builder setEnabled( boolean enabled )
		{
			this.enabled = enabled;
			return this;
		}
		
		public AnaAdminCertificateStoreUser getUser()
		{
			return user;
		}
		
		public Builder setUser( AnaAdminCertificateStoreUser user )
		{
			PbArguments.checkNotNull( user, "user" );

			this.user = user;
			return this;
		}
		
		public ExperimentalMicrosoftTeamsSbaOptions build()
		{
			return new ExperimentalMicrosoftTeamsSbaOptions( this );
		}
		
		public PbStore store()
		{
			return build().store();
		}

		@Override
		public int hashCode()
		{
			// Builder hash and equality follow the current field values, so a builder used as a
			// map key must not be changed afterwards.
			return build().hashCode();
		}

		@Override
		public boolean equals( Object obj )
		{
			if ( this == obj )
			{
				return true;
			}
			if ( !( obj instanceof Builder ) )
			{
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals( other.build() );
		}
		
		@Override
		public String toString()
		{
			return build().toString();
		}
	}
	
	private static enum Values
			implements
			PbStoreField
	{
		ENABLED( "enabled" ),
		USER( "user" ),
		;
		
		private final PbStoreAddress address;

		/**
		 * Each constant turns its string into the address under which store writes the field and
		 * restore reads it.
		 */
		private Values( String address )
		{
			PbArguments.checkNotNull( address, "address" );

			this.address = PbStoreAddress.newInstance( address );
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
}

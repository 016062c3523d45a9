/*
 * Holds an immutable set of detail levels for a load-balancing transport connection, one per
 * aspect (general, object, settings, replication), and converts it to and from a PbStore.
 * Instances come only from the nested Builder, which starts every level at LOW; restore parses
 * each stored key into the builder, and store writes each field back under the same keys in
 * Values. Because Builder.setGeneral overwrites all other levels, restore applies general before
 * the specific keys so that stored specific values win.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class LoadBalancingTransportConnectionDetailLevels
{
	/**
	 * Built from an untouched builder, so every level is LOW; isDefault compares against this
	 * instance.
	 */
	private static final LoadBalancingTransportConnectionDetailLevels DEFAULT_INSTANCE = new LoadBalancingTransportConnectionDetailLevels( Builder.newInstance( ) );
	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel replication;

	public static LoadBalancingTransportConnectionDetailLevels getDefaultInstance( )
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Missing or unparsable keys keep the builder default, so an empty store yields an instance
	 * equal to the default.
	 */
	public static LoadBalancingTransportConnectionDetailLevels restore( final PbStore store )
	{
		return Builder.restore( store ).build( );
	}

	private LoadBalancingTransportConnectionDetailLevels( final Builder builder )
	{
		PbArguments.checkNotNull( builder, "builder" );

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		replication = builder.replication;
	}

	public DetailLevel getGeneral( )
	{
		return general;
	}

	public DetailLevel getObject( )
	{
		return object;
	}

	public DetailLevel getSettings( )
	{
		return settings;
	}

	public DetailLevel getReplication( )
	{
		return replication;
	}

	public boolean isDefault( )
	{
		return equals( DEFAULT_INSTANCE );
	}

	/**
	 * Writes all four levels, including ones still at LOW, so a restore of the result rebuilds an
	 * equal instance.
	 */
	public PbStore store( )
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance( );

		storeBuilder.setValue( Values.GENERAL.getAddress( ), general );
		storeBuilder.setValue( Values.OBJECT.getAddress( ), object );
		storeBuilder.setValue( Values.SETTINGS.getAddress( ), settings );
		storeBuilder.setValue( Values.REPLICATION.getAddress( ), replication );

		return storeBuilder.build( );
	}

	public Builder newBuilder( )
	{
		return Builder.copyOf( this );
	}

	/**
	 * Lazily cached hash; 0 means "not computed yet". If the computed hash is itself 0, it is
	 * recomputed on every call.
	 */
	private int hash;

	@Override
	public int hashCode( )
	{
		int result = hash;
		if( result == 0 )
		{
			final int prime = 31;
			result = 1;
			// Fold order matters for the value: hash = 31*(31*(31*(31+g)+o)+s)+r with g, o, s, r
			// the field hashes.
			result = prime * result + general.hashCode( );
			result = prime * result + object.hashCode( );
			result = prime * result + settings.hashCode( );
			result = prime * result + replication.hashCode( );
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals( final Object obj )
	{
		if( this == obj )
		{
			return true;
		}

		if( !(obj instanceof LoadBalancingTransportConnectionDetailLevels) )
		{
			return false;
		}

		final LoadBalancingTransportConnectionDetailLevels other = (LoadBalancingTransportConnectionDetailLevels) obj;
		// Quick reject: when both hashes are already cached and differ, the field checks are
		// skipped. This relies on equal instances producing equal hashes.
		if( ( hash != 0 ) && ( other.hash != 0 ) && ( hash != other.hash ) )
		{
			return false;
		}

		if( !general.equals( other.general ) )
		{
			return false;
		}

		if( !object.equals( other.object ) )
		{
			return false;
		}

		if( !settings.equals( other.settings ) )
		{
			return false;
		}

		if( !replication.equals( other.replication ) )
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString( )
	{
		// Textual form is the stored key/value form, so it shows all four levels.
		return store( ).toString( );
	}

	public static final class Builder
	{
		public static Builder newInstance( )
		{
			return new Builder( );
		}

		public static Builder copyOf( final LoadBalancingTransportConnectionDetailLevels source )
		{
			return new Builder( source );
		}

		/**
		 * Order matters. setGeneral copies its level into object, settings and replication, so it
		 * must run first. Example: a store with general=L and settings=M but no object key gives
		 * general=L, object=L, settings=M, replication=L.
		 */
		public static Builder restore( final PbStore store )
		{
			PbArguments.checkNotNull( store, "store" );

			final Builder builder = Builder.newInstance( );

			final PbOptional< DetailLevel > general = DetailLevel.fromString( store.getValue( Values.GENERAL.getAddress( ) ) );
			if( general.isPresent( ) )
			{
				builder.setGeneral( general.get( ) );
			}

			final PbOptional< DetailLevel > object = DetailLevel.fromString( store.getValue( Values.OBJECT.getAddress( ) ) );
			if( object.isPresent( ) )
			{
				builder.setObject( object.get( ) );
			}

			final PbOptional< DetailLevel > settings = DetailLevel.fromString( store.getValue( Values.SETTINGS.getAddress( ) ) );
			if( settings.isPresent( ) )
			{
				builder.setSettings( settings.get( ) );
			}
			final PbOptional< DetailLevel > replication = DetailLevel.fromString( store.getValue( Values.REPLICATION.getAddress( ) ) );
			if( replication.isPresent( ) )
			{
				builder.setReplication( replication.get( ) );
			}

			return builder;
		}

		/**
		 * Defaults used by newInstance and by any key restore cannot read.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder( )
		{
		}

		private Builder( final LoadBalancingTransportConnectionDetailLevels source )
		{
			PbArguments.checkNotNull( source, "source" );

			general = source.general;
			object = source.object;
			settings = source.settings;
			replication = source.replication;
		}

		public DetailLevel getGeneral( )
		{
			return general;
		}

		/**
		 * Cascades: overwrites all four levels, discarding earlier setObject, setSettings or
		 * setReplication calls. Set specific levels after this.
		 */
		public Builder setGeneral( final DetailLevel general )
		{
			PbArguments.checkNotNull( general, "general" );

			this.general = general;
			object = general;
			settings = general;
			replication = general;
			return this;
		}

		public DetailLevel getObject( )
		{
			return object;
		}

		public Builder setObject( final DetailLevel object )
		{
			PbArguments.checkNotNull( object, "object" );

			this.object = object;
			return this;
		}

		public DetailLevel getSettings( )
		{
			return settings;
		}

		public Builder setSettings( final DetailLevel settings )
		{
			PbArguments.checkNotNull( settings, "settings" );

			this.settings = settings;
			return this;
		}

		public DetailLevel getReplication( )
		{
			return replication;
		}

		public Builder setReplication( final DetailLevel replication )
		{
			PbArguments.checkNotNull( replication, "replication" );

			this.replication = replication;
			return this;
		}

		public LoadBalancingTransportConnectionDetailLevels build( )
		{
			return new LoadBalancingTransportConnectionDetailLevels( this );
		}

		/**
		 * Each of these builds a fresh snapshot, so the result follows later setter calls. A
		 * builder's hash changes as it is modified, which matters if it is used as a map key.
		 */
		public PbStore store( )
		{
			return build( ).store( );
		}

		@Override
		public int hashCode( )
		{
			return build( ).hashCode( );
		}

		@Override
		public boolean equals( final Object obj )
		{
			if( this == obj )
			{
				return true;
			}
			if( !(obj instanceof Builder) )
			{
				return false;
			}

			final Builder other = (Builder) obj;
			// Compares the built snapshots; a builder never equals a built instance, since only
			// Builder passes the type check.
			return build( ).equals( other.build( ) );
		}

		@Override
		public String toString( )
		{
			return build( ).toString( );
		}
	}

	/**
	 * Store keys for each field; the address is built once per constant and shared by store and
	 * restore.
	 */
	private static enum Values implements PbStoreField
	{
		GENERAL( "general" ), OBJECT( "object" ), SETTINGS( "settings" ), REPLICATION( "replication" );

		private final PbStoreAddress address;

		private Values( final String address )
		{
			PbArguments.checkNotNull( address, "address" );

			this.address = PbStoreAddress.newInstance( address );
		}

		@Override
		public PbStoreAddress getAddress( )
		{
			return address;
		}
	}
}

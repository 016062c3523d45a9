/*
 * Holds one immutable detail level for each of six aspects of media negotiation (general, object,
 * settings, transportImnOptionsSection, iceProtocol, replication) and persists them as PbStore
 * key/value pairs. Values lists the keys, store writes all six, and restore reads them back
 * through the mutable Builder, where every level starts at LOW. Builder.setGeneral copies its
 * argument into the other five levels, so restore applies general before the specific keys.
 * equals, hashCode and the builder's own equals, hashCode and toString all compare or render the
 * six fields.
 */
package de.galberex.anfe.user_management.detail_level;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class MediaNegotiationDetailLevels
{
	/**
	 * Every level LOW, since the builder is built without changes; isDefault tests equality with
	 * this.
	 */
	private static final MediaNegotiationDetailLevels DEFAULT_INSTANCE = new MediaNegotiationDetailLevels( Builder.newInstance( ) );
	private final DetailLevel general;
	private final DetailLevel object;
	private final DetailLevel settings;
	private final DetailLevel transportImnOptionsSection;
	private final DetailLevel iceProtocol;
	private final DetailLevel replication;

	public static MediaNegotiationDetailLevels getDefaultInstance( )
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * A store lacking some keys still restores: each missing or unparsable key keeps LOW, or the
	 * general level if general was present.
	 */
	public static MediaNegotiationDetailLevels restore( final PbStore store )
	{
		return Builder.restore( store ).build( );
	}

	private MediaNegotiationDetailLevels( final Builder builder )
	{
		PbArguments.checkNotNull( builder, "builder" );

		general = builder.general;
		object = builder.object;
		settings = builder.settings;
		transportImnOptionsSection = builder.transportImnOptionsSection;
		iceProtocol = builder.iceProtocol;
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

	public DetailLevel getTransportImnOptionsSection( )
	{
		return transportImnOptionsSection;
	}

	public DetailLevel getIceProtocol( )
	{
		return iceProtocol;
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
	 * All six fields are written even at their default, so restore of this output reproduces an
	 * equal instance.
	 */
	public PbStore store( )
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance( );

		storeBuilder.setValue( Values.GENERAL.getAddress( ), general );
		storeBuilder.setValue( Values.OBJECT.getAddress( ), object );
		storeBuilder.setValue( Values.SETTINGS.getAddress( ), settings );
		// The key for this field comes from the constant
		// RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER, whose address string is
		// "transportImnOptionsSection". The constant name and the key differ, so a rename must
		// change both places consistently.
		storeBuilder.setValue( Values.RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER.getAddress( ), transportImnOptionsSection );
		storeBuilder.setValue( Values.ICE_PROTOCOL.getAddress( ), iceProtocol );
		storeBuilder.setValue( Values.REPLICATION.getAddress( ), replication );

		return storeBuilder.build( );
	}

	public Builder newBuilder( )
	{
		return Builder.copyOf( this );
	}

	/**
	 * Memoized hash; 0 marks it as not computed, so a hash that is genuinely 0 is computed again
	 * on every call.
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
			// Six-step fold with multiplier 31 over the fields in declaration order. A seventh
			// field must be added here, in equals, in store, in restore and in the Builder copy
			// constructor.
			result = prime * result + general.hashCode( );
			result = prime * result + object.hashCode( );
			result = prime * result + settings.hashCode( );
			result = prime * result + transportImnOptionsSection.hashCode( );
			result = prime * result + iceProtocol.hashCode( );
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

		if( !(obj instanceof MediaNegotiationDetailLevels) )
		{
			return false;
		}

		final MediaNegotiationDetailLevels other = (MediaNegotiationDetailLevels) obj;
		// Early exit when both cached hashes exist and differ. Equal instances always produce
		// equal hashes, so this never rejects an equal pair.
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

		if( !transportImnOptionsSection.equals( other.transportImnOptionsSection ) )
		{
			return false;
		}

		if( !iceProtocol.equals( other.iceProtocol ) )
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
		// Uses the stored form, so the text lists all six keys and their levels.
		return store( ).toString( );
	}

	public static final class Builder
	{
		public static Builder newInstance( )
		{
			return new Builder( );
		}

		public static Builder copyOf( final MediaNegotiationDetailLevels source )
		{
			return new Builder( source );
		}

		/**
		 * The first step must be general, because setGeneral overwrites the five other levels.
		 * Example: a store with general=L, iceProtocol=M and nothing else yields iceProtocol=M and
		 * L for the other five.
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
			// Read from the key "transportImnOptionsSection" through the constant with the longer
			// name, the same key store writes.
			final PbOptional< DetailLevel > transportImnOptionsSection = DetailLevel.fromString( store.getValue( Values.RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER.getAddress( ) ) );
			if( transportImnOptionsSection.isPresent( ) )
			{
				builder.setTransportImnOptionsSection( transportImnOptionsSection.get( ) );
			}

			final PbOptional< DetailLevel > iceProtocol = DetailLevel.fromString( store.getValue( Values.ICE_PROTOCOL.getAddress( ) ) );
			if( iceProtocol.isPresent( ) )
			{
				builder.setIceProtocol( iceProtocol.get( ) );
			}
			final PbOptional< DetailLevel > replication = DetailLevel.fromString( store.getValue( Values.REPLICATION.getAddress( ) ) );
			if( replication.isPresent( ) )
			{
				builder.setReplication( replication.get( ) );
			}

			return builder;
		}

		/**
		 * Defaults for newInstance and for every key restore does not find.
		 */
		private DetailLevel general = DetailLevel.LOW;
		private DetailLevel object = DetailLevel.LOW;
		private DetailLevel settings = DetailLevel.LOW;
		private DetailLevel transportImnOptionsSection = DetailLevel.LOW;
		private DetailLevel iceProtocol = DetailLevel.LOW;
		private DetailLevel replication = DetailLevel.LOW;

		private Builder( )
		{
		}

		/**
		 * Copies all six levels, so the new builder starts equal to source and changes to it do
		 * not affect the source.
		 */
		private Builder( final MediaNegotiationDetailLevels source )
		{
			PbArguments.checkNotNull( source, "source" );

			general = source.general;
			object = source.object;
			settings = source.settings;
			transportImnOptionsSection = source.transportImnOptionsSection;
			iceProtocol = source.iceProtocol;
			replication = source.replication;
		}

		public DetailLevel getGeneral( )
		{
			return general;
		}

		/**
		 * Resets all six levels to the argument, discarding any specific level set earlier on this
		 * builder.
		 */
		public Builder setGeneral( final DetailLevel general )
		{
			PbArguments.checkNotNull( general, "general" );

			this.general = general;
			object = general;
			settings = general;
			transportImnOptionsSection = general;
			iceProtocol = general;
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

		public DetailLevel getTransportImnOptionsSection( )
		{
			return transportImnOptionsSection;
		}

		/**
		 * Changes only this level, unlike setGeneral; null is rejected by
		 * PbArguments.checkNotNull.
		 */
		public Builder setTransportImnOptionsSection( final DetailLevel transportImnOptionsSection )
		{
			PbArguments.checkNotNull( transportImnOptionsSection, "transportImnOptionsSection" );

			this.transportImnOptionsSection = transportImnOptionsSection;
			return this;
		}

		public DetailLevel getIceProtocol( )
		{
			return iceProtocol;
		}

		public Builder setIceProtocol( final DetailLevel iceProtocol )
		{
			PbArguments.checkNotNull( iceProtocol, "iceProtocol" );

			this.iceProtocol = iceProtocol;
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

		public MediaNegotiationDetailLevels build( )
		{
			return new MediaNegotiationDetailLevels( this );
		}

		/**
		 * Delegates to a freshly built snapshot each time. hashCode and toString below do the
		 * same, so a builder's hash follows its current state.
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
			// Equality of builders is equality of their current six levels, checked on two
			// temporary snapshots.
			return build( ).equals( other.build( ) );
		}

		@Override
		public String toString( )
		{
			return build( ).toString( );
		}
	}

	/**
	 * Store keys for the six fields. Each address is created once in the constructor and shared by
	 * store and restore.
	 */
	private static enum Values implements PbStoreField
	{
		GENERAL( "general" ), OBJECT( "object" ), SETTINGS( "settings" ), RTP_RTCP_INCLUDING_NEGOTIATION_T38_UDP_TRANSPORT_LAYER( "transportImnOptionsSection" ), ICE_PROTOCOL( "iceProtocol" ), REPLICATION( "replication" );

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

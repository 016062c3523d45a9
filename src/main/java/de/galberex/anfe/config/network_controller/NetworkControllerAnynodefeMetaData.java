/*
 * Holds the meta data for a network controller record, which adds no fields to what
 * ConfigStatusAnynodefeMetaData already carries. Version and compatibility are both fixed at 0,
 * and the record and its Builder report the same values. Storing writes nothing extra, equality
 * adds nothing extra, and the extra hash is a fixed value. The Builder passes the inherited note,
 * node wizard, generatedBy and object information id setters through with the narrower return
 * type. Values and Stores are declared as PbStoreField enums, but neither has any constants.
 */
package de.galberex.anfe.config.network_controller;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * <i>[Immutable]</i>
 */
public final class NetworkControllerAnynodefeMetaData
	extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Reported by getVersion on both the record and its builder.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf( 0 );

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf( 0 );

	/**
	 * Declared after VERSION and COMPATIBILITY, so both are already set when this instance is
	 * built during class loading. Every getDefaultInstance call returns this one object.
	 */
	private static final NetworkControllerAnynodefeMetaData DEFAULT_INSTANCE = new NetworkControllerAnynodefeMetaData( Builder.newInstance() );


	
	public static NetworkControllerAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static NetworkControllerAnynodefeMetaData newInstance()
	{
		// Builds a new object on each call, unlike getDefaultInstance.
		return Builder.newInstance().build();
	}

	public static NetworkControllerAnynodefeMetaData restore( final PbStore store )
	{
		// Restores the inherited fields from the store through Builder(store).
		return Builder.restore( store ).build();
	}



	/////////////////
	// Constructor //
	/////////////////

	private NetworkControllerAnynodefeMetaData( final Builder builder )
	{
		super( builder );
	}



	////////////
	// Access //
	////////////

	/////////////////////////////
	// Access - MetaDataObject //
	/////////////////////////////

	@Override
	public PbIntUnsigned getVersion()
	{
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility()
	{
		// Has the same value as the builder's getCompatibility.
		return COMPATIBILITY;
	}



	/////////////
	// Builder //
	/////////////

	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf( this );
	}



	///////////
	// Store //
	///////////

	/////////////////////////////
	// Store - MetaDataObject  //
	/////////////////////////////

	@Override
	protected void storeObjectSpecific( final PbStore.Builder storeBuilder,
	                                    final boolean includeDefaults,
	                                    final boolean includePrivateData )
	{
		// Still rejects a null builder even though nothing is written here.
		PbArguments.checkNotNull( storeBuilder, "storeBuilder" );

		// Nothing to do.
	}



	////////////
	// Equals //
	////////////

	/////////////////////////////
	// Equals  - MetaDataObject //
	/////////////////////////////

	@Override
	protected boolean equalsObjectSpecific( final ConfigStatusAnynodefeMetaData otherMetaData )
	{
		PbArguments.checkNotNull( otherMetaData, "otherMetaData" );

		// The cast throws ClassCastException if meta data of another type is passed in.
		final NetworkControllerAnynodefeMetaData other = (NetworkControllerAnynodefeMetaData) otherMetaData;

		// Nothing more to compare.
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		// Always returns 1, which fits equalsObjectSpecific always returning true: equal objects
		// then hash the same here.
		int result = 1;

		// Nothing more to hash.

		return result;
	}



	/////////////
	// Builder //
	/////////////

	public static final class Builder
		extends ConfigStatusAnynodefeMetaData.Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf( final NetworkControllerAnynodefeMetaData source )
		{
			// Starts from the source's inherited values; building again gives an equal, separate
			// object.
			return new Builder( source );
		}

		public static Builder restore( final PbStore store )
		{
			return new Builder( store );
		}

		/////////////////
		// Constructor //
		/////////////////

		private Builder()
		{
		}

		private Builder( final NetworkControllerAnynodefeMetaData source )
		{
			super( source );
		}

		private Builder( final PbStore store )
		{
			// Reads only the inherited fields, because this type stores nothing of its own.
			super( store );
		}



		////////////
		// Access //
		////////////

		/////////////////////////////
		// Access - MetaDataObject //
		/////////////////////////////

		@Override
		public PbIntUnsigned getVersion()
		{
			// Matches the record's getVersion, so a builder and the record it builds report the
			// same version.
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility()
		{
			return COMPATIBILITY;
		}



		//////////////
		// Creators //
		//////////////

		/////////////////////////////
		// Creators - MetaDataObject  //
		/////////////////////////////

		@Override
		public NetworkControllerAnynodefeMetaData build()
		{
			// The new object takes its inherited values from this builder through the base
			// constructor.
			return new NetworkControllerAnynodefeMetaData( this );
		}



		//////////////////
		// Setter Chain //
		//////////////////

		@Override
		public Builder setNote( final String notes )
		{
			// Each setter narrows the return type to this Builder and relies on the base setter
			// returning the same builder.
			return (Builder) super.setNote( notes );
		}

		@Override
		public Builder setNodeWizard( final PbOptional< NodeWizardMetaData > nodeWizard )
		{
			// The optional form can carry an empty value, while the overload below takes a plain
			// NodeWizardMetaData.
			return (Builder) super.setNodeWizard( nodeWizard );
		}

		@Override
		public Builder setNodeWizard( final NodeWizardMetaData nodeWizard )
		{
			return (Builder) super.setNodeWizard( nodeWizard );
		}

		@Override
		public Builder setGeneratedBy( final String generatedBy )
		{
			return (Builder) super.setGeneratedBy( generatedBy );
		}

		@Override
		public Builder setObjectInformationId( final PbOptional<PbIdentifier> objectInformationId )
		{
			// Optional and plain overloads follow the same pattern as setNodeWizard.
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId( final PbIdentifier objectInformationId )
		{
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

	}




	////////////
	// Values //
	////////////

	@SuppressWarnings( "unused" )
	public static enum Values
		implements PbStoreField
	{
		// No constants; the semicolon is required before the members.
		;

		//////////
		// Data //
		//////////

		private final PbStoreAddress address;

		/////////////////
		// Constructor //
		/////////////////

		Values( final String address )
		{
			PbArguments.checkNotNull( address, "address" );
			// Each constant would wrap its address string once, when the enum loads; a null string
			// is rejected first.
			this.address = PbStoreAddress.newInstance( address );
		}



		////////////
		// Access //
		////////////

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}



	//////////
	// Keys //
	//////////

	@SuppressWarnings( "unused" )
	public static enum Stores
		implements PbStoreField
	{
		// No constants; the semicolon is required before the members.
		;

		//////////
		// Data //
		//////////

		private final PbStoreAddress address;

		/////////////////
		// Constructor //
		/////////////////

		Stores( final String address )
		{
			PbArguments.checkNotNull( address, "address" );
			// Same rule as in Values: the address must not be null and is wrapped once per
			// constant.
			this.address = PbStoreAddress.newInstance( address );
		}



		////////////
		// Access //
		////////////

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}

	}

}

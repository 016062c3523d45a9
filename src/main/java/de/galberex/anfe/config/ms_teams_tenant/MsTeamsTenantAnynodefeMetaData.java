/*
 * Holds the editor-side metadata for an MS Teams tenant record and adds no data beyond what
 * ConfigStatusAnynodefeMetaData holds. Its Values and Stores enums have no constants,
 * storeObjectSpecific writes nothing, and the object-specific equality and hash parts are
 * constant. Both the instance and its Builder report version 0 and compatibility 0.
 */
package de.galberex.anfe.config.ms_teams_tenant;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MsTeamsTenantAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Returned by getVersion on both the instance and the Builder, so the two always report the
	 * same version.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	
	/**
	 * Built once from an empty builder. getDefaultInstance returns this same object on every call,
	 * while newInstance builds a fresh one each time.
	 */
	private static final MsTeamsTenantAnynodefeMetaData DEFAULT_INSTANCE = new MsTeamsTenantAnynodefeMetaData(Builder.newInstance());
	
	public static MsTeamsTenantAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	public static MsTeamsTenantAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}
	
	public static MsTeamsTenantAnynodefeMetaData restore( PbStore store )
	{
		return Builder.restore( store ).build();
	}

	/**
	 * Declares no constants, so this metadata has no value fields of its own.
	 */
	public static enum Values implements PbStoreField
	{
		;
		private final PbStoreAddress address;
		private Values( String address )
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Declares no constants, so there are no nested stores specific to this type.
	 */
	public static enum Stores implements PbStoreField
	{
		;
		private final PbStoreAddress address;
		private Stores( String address )
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	private MsTeamsTenantAnynodefeMetaData( Builder builder )
	{
		super( builder );
	}

	@Override
	public PbIntUnsigned getVersion()
	{
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility()
	{
		return COMPATIBILITY;
	}

	@Override
	public MsTeamsTenantAnynodefeMetaData.Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Only checks storeBuilder for null and writes no entries.
	 */
	@Override
	protected void storeObjectSpecific( PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData )
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * A cast that throws ClassCastException if otherMetaData is another metadata subclass. Any two
	 * instances of this class compare equal as far as this part is concerned.
	 */
	@Override
	protected boolean equalsObjectSpecific( ConfigStatusAnynodefeMetaData otherMetaData )
	{
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		final MsTeamsTenantAnynodefeMetaData other = (MsTeamsTenantAnynodefeMetaData)otherMetaData;
		return true;
	}
	
	/**
	 * Always returns 1, which matches equalsObjectSpecific always returning true.
	 */
	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * Mutable counterpart of this metadata. Its setters call the base setters and cast the result
	 * back, so chained calls stay on this Builder type.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
	{
		public static MsTeamsTenantAnynodefeMetaData.Builder newInstance()
		{
			return new MsTeamsTenantAnynodefeMetaData.Builder();
		}
		
		public static MsTeamsTenantAnynodefeMetaData.Builder copyOf( MsTeamsTenantAnynodefeMetaData source )
		{
			return new MsTeamsTenantAnynodefeMetaData.Builder(source);
		}
		
		public static MsTeamsTenantAnynodefeMetaData.Builder restore( PbStore store )
		{
			return new MsTeamsTenantAnynodefeMetaData.Builder( store );
		}

		private Builder()
		{
			super();
		}

		private Builder( MsTeamsTenantAnynodefeMetaData source )
		{
			super( source );
		}

		/**
		 * Rebuilds the builder from a stored form. Reading the store is left entirely to the base
		 * builder constructor.
		 */
		private Builder( PbStore store )
		{
			super( store );
		}

		/**
		 * Mirrors the instance's getVersion so a builder reports the same version before it is
		 * built.
		 */
		@Override
		public PbIntUnsigned getVersion()
		{
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility()
		{
			return COMPATIBILITY;
		}
	
		@Override
		public MsTeamsTenantAnynodefeMetaData build()
		{
			return new MsTeamsTenantAnynodefeMetaData(this);
		}

		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setNote( String notes )
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setNote(notes);
		}

		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
		}

		/**
		 * Plain-value variant of the optional setter above; both go to the base builder.
		 */
		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard)
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setNodeWizard(nodeWizard);
		}
		
		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setGeneratedBy( String generatedBy )
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setGeneratedBy(generatedBy);
		}

		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setObjectInformationId( PbOptional<PbIdentifier> objectInformationId )
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
		}

		/**
		 * Plain-identifier variant of the optional setter above, also cast back to this Builder.
		 */
		@Override
		public MsTeamsTenantAnynodefeMetaData.Builder setObjectInformationId( PbIdentifier objectInformationId )
		{
			return (MsTeamsTenantAnynodefeMetaData.Builder)super.setObjectInformationId(objectInformationId);
		}

	}
}

/*
 * Holds the QoS profile's front-end metadata, which adds nothing beyond the base
 * ConfigStatusAnynodefeMetaData. Storing writes no extra entries, the type-specific equality check
 * is always true and its hash part is always 1. The Values and Stores enums declare no constants,
 * so no store addresses exist for this type. Version and compatibility are both 0, and a shared
 * default instance built from an empty builder is created in the static block.
 */
package de.galberex.anfe.config.qos_profile;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class QosProfileAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{

	/**
	 * Shared by the record and its builder, so both report the same version and compatibility.
	 */
	private static final PbIntUnsigned VERSION;
	private static final PbIntUnsigned COMPATIBILITY;

	private static final QosProfileAnynodefeMetaData DEFAULT_INSTANCE;


	public static QosProfileAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static QosProfileAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	public static QosProfileAnynodefeMetaData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}


	private QosProfileAnynodefeMetaData(QosProfileAnynodefeMetaData.Builder builder)
	{
		super(builder);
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
	public QosProfileAnynodefeMetaData.Builder newBuilder()
	{
		return QosProfileAnynodefeMetaData.Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
	{
		// Only validates the argument; this type adds no entries to the store.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");

		// nothing to do
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
	{
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast throws ClassCastException for metadata of another type; otherwise equality is
		// decided by the base fields alone.
		final QosProfileAnynodefeMetaData other = (QosProfileAnynodefeMetaData) otherMetaData;

		return true;
	}

	@Override
	protected int hashCodeObjectSpecific()
	{
		// Stays 1 for every instance, matching equalsObjectSpecific, which treats all instances of
		// this type as equal.
		final int prime = 31;
		int result = 1;

		return result;
	}

	/**
	 * Setters cast the base result for chaining; getVersion and getCompatibility return the same
	 * constants as the built object.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final QosProfileAnynodefeMetaData source)
		{
			return new Builder(source);
		}

		public static Builder restore(PbStore store)
		{
			return new Builder(store);
		}


		private Builder()
		{
			super();
		}

		private Builder(final QosProfileAnynodefeMetaData source)
		{
			super(source);
		}

		private Builder(PbStore store)
		{
			super(store);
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
		public QosProfileAnynodefeMetaData build()
		{
			return new QosProfileAnynodefeMetaData(this);
		}

		@Override
		public Builder setNote(String notes)
		{
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
		{
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard)
		{
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(String generatedBy)
		{
			return (Builder) super.setGeneratedBy(generatedBy);
		}
		@Override
		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId)
		{
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
		@Override
		public Builder setObjectInformationId(PbIdentifier objectInformationId)
		{
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

	}

	/**
	 * Has no constants; the constructor would check the path and turn it into a PbStoreAddress for
	 * any constant declared here.
	 */
	public enum Values implements PbStoreField
	{
		;

		private final PbStoreAddress address;


		Values(String path)
		{
			PbArguments.checkNotNull(path, "address");
			this.address = PbStoreAddress.newInstance(path);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	public enum Stores implements PbStoreField
	{
		;

		private final PbStoreAddress address;


		Stores(String path)
		{
			PbArguments.checkNotNull(path, "address");
			this.address = PbStoreAddress.newInstance(path);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * The two constants are assigned before DEFAULT_INSTANCE is constructed, so any use of them
	 * during that construction sees their set values.
	 */
	static
	{
		VERSION = PbIntUnsigned.valueOf(0);
		COMPATIBILITY = PbIntUnsigned.valueOf(0);

		DEFAULT_INSTANCE = new QosProfileAnynodefeMetaData(QosProfileAnynodefeMetaData.Builder.newInstance());
	}

}

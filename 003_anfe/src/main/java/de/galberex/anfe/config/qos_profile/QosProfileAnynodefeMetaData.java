package de.galberex.anfe.config.qos_profile;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

public final class QosProfileAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{

	private static final Count VERSION;
	private static final Count COMPATIBILITY;

	private static final QosProfileAnynodefeMetaData DEFAULT_INSTANCE;


	public static QosProfileAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static QosProfileAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	public static QosProfileAnynodefeMetaData restore(Store store)
	{
		return Builder.restore(store).build();
	}


	private QosProfileAnynodefeMetaData(QosProfileAnynodefeMetaData.Builder builder)
	{
		super(builder);
	}

	@Override
	public Count getVersion()
	{
		return VERSION;
	}

	@Override
	public Count getCompatibility()
	{
		return COMPATIBILITY;
	}

	@Override
	public QosProfileAnynodefeMetaData.Builder newBuilder()
	{
		return QosProfileAnynodefeMetaData.Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
	{
		// The store builder is checked but left untouched, since this class has no fields beyond
		// those of the superclass.
		Arguments.checkNotNull(storeBuilder, "storeBuilder");

		// nothing to do
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
	{
		Arguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast fails with ClassCastException if metadata of another class is passed in; the
		// result is otherwise unused because there are no fields to compare.
		final QosProfileAnynodefeMetaData other = (QosProfileAnynodefeMetaData) otherMetaData;

		// This metadata adds no fields of its own, so any two instances are equal as far as this
		// class is concerned and the superclass comparison decides.
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		int result = 1;

		// With no class-specific fields the contribution is always 1, which keeps equal objects
		// equal in hash as equalsObjectSpecific requires.
		return result;
	}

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

		public static Builder restore(Store store)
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

		private Builder(Store store)
		{
			super(store);
		}

		@Override
		public Count getVersion()
		{
			return VERSION;
		}

		@Override
		public Count getCompatibility()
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
		public Builder setNodeWizard(Optional<NodeWizardMetaData> nodeWizard)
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

	}

	public enum Values implements StoreField
	{
		/**
		 * Both enums are empty, so this class defines no store addresses of its own; a constant
		 * added later must pass a non-null path.
		 */
		;

		private final StoreAddress address;


		Values(String path)
		{
			Arguments.checkNotNull(path, "address");
			this.address = StoreAddress.newInstance(path);
		}

		@Override
		public StoreAddress getAddress()
		{
			return address;
		}
	}

	public enum Stores implements StoreField
	{
		;

		private final StoreAddress address;


		Stores(String path)
		{
			Arguments.checkNotNull(path, "address");
			this.address = StoreAddress.newInstance(path);
		}

		@Override
		public StoreAddress getAddress()
		{
			return address;
		}
	}

	static
	{
		// Version and compatibility are both 0 for this metadata format; the instance and its
		// Builder return the same values so they always agree.
		VERSION = Count.valueOf(0);
		COMPATIBILITY = Count.valueOf(0);

		// The default instance is built after VERSION and COMPATIBILITY are set so that any use of
		// them during construction does not see null.
		DEFAULT_INSTANCE = new QosProfileAnynodefeMetaData(QosProfileAnynodefeMetaData.Builder.newInstance());
	}

}

package de.galberex.anfe.config.capi_client_node;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Node metadata that adds no fields of its own. Version and compatibility are both fixed at 0.
 */
public final class CapiClientNodeAnynodefeMetaData
	extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Returned from both the instance and the builder, so a built object always reports the same
	 * version as its builder.
	 */
	private static final Count VERSION = Count.valueOf(0);

	private static final Count COMPATIBILITY = Count.valueOf(0);

	public static CapiClientNodeAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static CapiClientNodeAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	public static CapiClientNodeAnynodefeMetaData restore(final Store store)
	{
		return Builder.restore(store).build();
	}

	private CapiClientNodeAnynodefeMetaData(final Builder builder)
	{
		super((ConfigStatusAnynodefeMetaData.Builder) builder);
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
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Nothing object-specific to store; only the null precondition is kept.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void storeObjectSpecific(final Store.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
	{
		Arguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * The cast fails with ClassCastException when otherMetaData is another metadata type.
	 * Otherwise there are no fields, so any two instances compare equal here.
	 */
	@SuppressWarnings("unused")
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
	{
		Arguments.checkNotNull(otherMetaData, "otherMetaData");

		final CapiClientNodeAnynodefeMetaData other = (CapiClientNodeAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Always 1, since there are no fields. This agrees with equalsObjectSpecific always returning
	 * true.
	 */
	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		int result = 1;

		return result;
	}

	/**
	 * Has no constants. It exists so this class has the same Values and Stores layout as other
	 * metadata types.
	 */
	public static enum Values implements StoreField
	{
		;

		private StoreAddress address;

		private Values(final String address)
		{
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress()
		{
			return this.address;
		}
	}

	public static enum Stores implements StoreField
	{
		;

		private StoreAddress address;

		private Stores(final String address)
		{
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * Built only after VERSION and COMPATIBILITY, which come earlier in textual order, so it never
	 * sees them unset.
	 */
	private static final CapiClientNodeAnynodefeMetaData DEFAULT_INSTANCE = new CapiClientNodeAnynodefeMetaData(Builder.newInstance());

	public static final class Builder
		extends ConfigStatusAnynodefeMetaData.Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final CapiClientNodeAnynodefeMetaData source)
		{
			return new Builder(source);
		}

		public static Builder restore(final Store store)
		{
			return new Builder(store);
		}

		/**
		 * Relies on the superclass no-arg constructor for defaults.
		 */
		private Builder()
		{
		}

		private Builder(final CapiClientNodeAnynodefeMetaData source)
		{
			super(source);
		}

		@SuppressWarnings("unused")
		private Builder(final Store store)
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
		public CapiClientNodeAnynodefeMetaData build()
		{
			return new CapiClientNodeAnynodefeMetaData(this);
		}

		@Override
		public Builder setNote(final String notes)
		{
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(final Optional<NodeWizardMetaData> nodeWizard)
		{
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
		{
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(final String generatedBy)
		{
			return (Builder) super.setGeneratedBy(generatedBy);
		}
	}
}

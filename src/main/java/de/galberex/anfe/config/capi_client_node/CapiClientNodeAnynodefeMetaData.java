/*
 * Supplies the anynodefe metadata of a CAPI client node on top of ConfigStatusAnynodefeMetaData,
 * with version and compatibility both fixed at zero. It adds no fields of its own: both address
 * enums are empty, the object-specific store hook writes nothing, the equality hook always returns
 * true, and the hash hook returns a constant. So instances differ only in the data kept by the
 * base class. The Builder narrows the inherited setter return types for chaining and offers
 * creation from scratch, from a copy or from a store.
 */
package de.galberex.anfe.config.capi_client_node;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CapiClientNodeAnynodefeMetaData
	extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Both getVersion overrides, the instance one and the builder one, report this constant.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	public static CapiClientNodeAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static CapiClientNodeAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	public static CapiClientNodeAnynodefeMetaData restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private CapiClientNodeAnynodefeMetaData(final Builder builder)
	{
		// The base class is built from this builder's state; nothing type-specific is added.
		super((ConfigStatusAnynodefeMetaData.Builder) builder);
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
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	/**
	 * Only null-checks the store builder. No entries are added, because there are no
	 * object-specific fields.
	 */
	@SuppressWarnings("unused")
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@SuppressWarnings("unused")
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
	{
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");

		// The cast throws ClassCastException if the other metadata is of another type. Otherwise
		// the result is always true, so equality rests on the base-class comparison.
		final CapiClientNodeAnynodefeMetaData other = (CapiClientNodeAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Always returns 1, so this hook adds the same amount to every instance's hash.
	 */
	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		int result = 1;

		return result;
	}

	/**
	 * Has no constants, so no object-specific value addresses exist.
	 */
	public static enum Values implements PbStoreField
	{
		;

		private PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	public static enum Stores implements PbStoreField
	{
		;

		private PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}

	/**
	 * Declared after VERSION and COMPATIBILITY, so those constants are already set when the
	 * default instance is built.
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

		public static Builder restore(final PbStore store)
		{
			return new Builder(store);
		}

		private Builder()
		{
		}

		private Builder(final CapiClientNodeAnynodefeMetaData source)
		{
			super(source);
		}

		/**
		 * All reading of the store is left to the base-class constructor.
		 */
		@SuppressWarnings("unused")
		private Builder(final PbStore store)
		{
			super(store);
		}

		/**
		 * Reports the same fixed version as built instances, even before build is called.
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
		public CapiClientNodeAnynodefeMetaData build()
		{
			return new CapiClientNodeAnynodefeMetaData(this);
		}

		/**
		 * This override and the ones below only cast the result of super to this Builder, so calls
		 * can be chained.
		 */
		@Override
		public Builder setNote(final String notes)
		{
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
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

		@Override
		public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
		{
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(final PbIdentifier objectInformationId)
		{
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}

/*
 * Holds the stack-specific metadata for a TelephonyViaSipStack record: beyond what
 * ConfigStatusAnynodefeMetaData carries, a single boolean flag, ignoreMigration20220629. Objects
 * are created through the Builder, either empty, as a copy, or restored from a PbStore. The flag
 * is written to the store only when true and reads back as false when absent, so a default object
 * stores no extra field. The flag takes part in equality and hash code through the base class's
 * object-specific hooks.
 */
package de.galberex.anfe.config.telephony_via_sip;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyViaSipStackAnynodefeMetaData
	extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Both are 0 and are reported alike by the object and by its Builder.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Store addresses of the scalar fields; the one entry is read in Builder(PbStore) and written
	 * in storeObjectSpecific.
	 */
	public enum Values implements PbStoreField
	{
		IGNORE_MIGRATION_20220629("ignoreMigration20220629");

		private final PbStoreAddress address;

		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/** Store fields that capture child-records of this one **/
	public enum Stores implements PbStoreField
	{
		/**
		 * No entries, so this metadata writes no child stores.
		 */
		;
		private final PbStoreAddress address;

		private Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Built from an empty Builder, so its flag is false; newInstance below creates a new object on
	 * each call instead.
	 */
	private static final TelephonyViaSipStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyViaSipStackAnynodefeMetaData(Builder.newInstance());

	public static TelephonyViaSipStackAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static TelephonyViaSipStackAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	public static TelephonyViaSipStackAnynodefeMetaData restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private boolean ignoreMigration20220629;

	private TelephonyViaSipStackAnynodefeMetaData(final Builder builder)
	{
		super(builder);
		ignoreMigration20220629 = builder.ignoreMigration20220629;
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

	public boolean isIgnoreMigration20220629()
	{
		return ignoreMigration20220629;
	}

	@Override
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(
		final PbStore.Builder storeBuilder,
		final boolean includeDefaults,
		final boolean includePrivateData)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// Only true is written: false is the Builder's starting value, so an absent field restores
		// to the same state, for example false stored as nothing and read back as false.
		if (ignoreMigration20220629)
			storeBuilder.setValueBool(Values.IGNORE_MIGRATION_20220629.getAddress(), ignoreMigration20220629);
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData)
	{
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast requires otherMetaData to be this type; any other type makes it throw
		// ClassCastException.
		final TelephonyViaSipStackAnynodefeMetaData other = (TelephonyViaSipStackAnynodefeMetaData)otherMetaData;		
		if (this.ignoreMigration20220629 != other.ignoreMigration20220629) return false;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific()
	{
		// With prime 31 and start 1 the result is 31 + Booleans.hashCode(flag), the same pattern
		// used for more fields.
		final int prime = 31;
		int result = 1;
		result = prime * result + Booleans.hashCode(ignoreMigration20220629);
		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
	{
		private boolean ignoreMigration20220629;

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final TelephonyViaSipStackAnynodefeMetaData source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			return new Builder(store);
		}

		/**
		 * Leaves the flag at its Java default of false.
		 */
		private Builder()
		{
		}

		private Builder(final TelephonyViaSipStackAnynodefeMetaData source)
		{
			super(source);
			ignoreMigration20220629 = source.ignoreMigration20220629;
		}

		private Builder(final PbStore store)
		{
			super(store);

			// The field is overwritten only when the store holds it; otherwise the flag stays
			// false.
			PbOptional<Boolean> ignoreMigration20220629 = store.getValueBool(Values.IGNORE_MIGRATION_20220629.getAddress());
			if (ignoreMigration20220629.isPresent())
			{
				this.ignoreMigration20220629 = ignoreMigration20220629.get();
			}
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

		public boolean isIgnoreMigration20220629()
		{
			return ignoreMigration20220629;
		}
		
		/**
		 * Returns this so calls can be chained before build.
		 */
		public Builder setIgnoreMigration20220629(final boolean ignoreMigration20220629)
		{
			this.ignoreMigration20220629 = ignoreMigration20220629;
			return this;
		}		

		@Override
		public TelephonyViaSipStackAnynodefeMetaData build()
		{
			return new TelephonyViaSipStackAnynodefeMetaData(this);
		}

		/**
		 * Base setter overrides that only narrow the return type to this Builder.
		 */
		@Override
		public Builder setNote(final String notes)
		{
			return (Builder)super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard)
		{
			return (Builder)super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(final NodeWizardMetaData nodeWizard)
		{
			return (Builder)super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(final String generatedBy)
		{
			return (Builder)super.setGeneratedBy(generatedBy);
		}

		@Override
		public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId)
		{
			return (Builder)super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(final PbIdentifier objectInformationId)
		{
			return (Builder)super.setObjectInformationId(objectInformationId);
		}
	}
}

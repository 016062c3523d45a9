/*
 * Front-end metadata for the Teams extension record that has no fields of its own. Its Values and
 * Stores enums are empty, storeObjectSpecific writes nothing, equality always holds and the hash
 * is always 1, so only the fields kept by ConfigStatusAnynodefeMetaData tell two instances apart.
 * The instance and its Builder both report version and compatibility 0. Instances come from a
 * fresh Builder, a copy of an existing instance, or a PbStore, and getDefaultInstance shares a
 * single prebuilt instance.
 */
package de.galberex.anfe.config.media_negotiation_ms_teams_ext;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaNegotiationMsTeamsExtAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{

	/**
	 * Version and compatibility markers, both 0, returned both by instances and by the Builder.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Declared after VERSION and COMPATIBILITY on purpose. Static fields are initialized in
	 * textual order, so placing this line above them would run the construction while those fields
	 * are still null.
	 */
	private static final MediaNegotiationMsTeamsExtAnynodefeMetaData DEFAULT_INSTANCE =
			new MediaNegotiationMsTeamsExtAnynodefeMetaData(Builder.newInstance());

	/**
	 * The lone semicolon makes an empty constant list; a field of this type would add a constant
	 * here, giving the string of its store address.
	 */
	public static enum Values implements PbStoreField
	{
		;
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

	/**
	 * Also empty; a nested store of this type would add its address constant here.
	 */
	public static enum Stores implements PbStoreField
	{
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

	public static MediaNegotiationMsTeamsExtAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	public static MediaNegotiationMsTeamsExtAnynodefeMetaData newInstance()
	{
		return Builder.newInstance().build();
	}

	/**
	 * Unlike the record's restore, this one declares no PbRestorationException.
	 */
	public static MediaNegotiationMsTeamsExtAnynodefeMetaData restore(final PbStore store)
	{
		return Builder.restore(store).build();
	}

	private MediaNegotiationMsTeamsExtAnynodefeMetaData(final Builder builder)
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
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData)
	{
		// Checks only the argument, because this type has no fields of its own to write.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast throws ClassCastException when another metadata subtype is passed in, and its
		// result goes unused because there are no fields to compare.
		final MediaNegotiationMsTeamsExtAnynodefeMetaData other = (MediaNegotiationMsTeamsExtAnynodefeMetaData) otherMetaData;

        // Always true, so equality depends only on whatever the base class compares.
        return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;

        // Stays at 1, which keeps the hash consistent with equalsObjectSpecific always returning
        // true.
        return result;
	}


	public final static class Builder extends ConfigStatusAnynodefeMetaData.Builder
	{

		public static Builder newInstance()
		{
			return new Builder();
		}

		public static Builder copyOf(final MediaNegotiationMsTeamsExtAnynodefeMetaData source)
		{
			return new Builder(source);
		}

		public static Builder restore(final PbStore store)
		{
			return new Builder(store);
		}

		private Builder()
		{
			super();
		}

		private Builder(final MediaNegotiationMsTeamsExtAnynodefeMetaData source)
		{
			super(source);
		}

		private Builder(final PbStore store)
		{
			super(store);
		}

		/**
		 * Matches the version the built instance reports, so the Builder and the instance agree on
		 * one version.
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
		public MediaNegotiationMsTeamsExtAnynodefeMetaData build()
		{
			return new MediaNegotiationMsTeamsExtAnynodefeMetaData(this);
		}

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
		public Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(final String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}

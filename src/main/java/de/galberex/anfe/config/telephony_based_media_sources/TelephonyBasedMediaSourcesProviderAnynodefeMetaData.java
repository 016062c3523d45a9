/*
 * Metadata attached to each telephony-based media sources provider record, with version and
 * compatibility both 0. It adds no stored fields of its own: the store, equality and hash hooks
 * contribute nothing beyond what the base class handles, and the Values and Stores enums declare
 * no constants. Instances come from the nested Builder (new, copied or restored from a PbStore). A
 * shared default instance serves as the provider's metadata default.
 */
package de.galberex.anfe.config.telephony_based_media_sources;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyBasedMediaSourcesProviderAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Both the record and its builder report these same constants, so a restored and a freshly
	 * built instance agree on version.
	 */
	private final static PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private final static PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Declared after VERSION and COMPATIBILITY because Java initialises static fields in textual
	 * order; placed above them, this build would see them as null if it reads them.
	 */
	private final static TelephonyBasedMediaSourcesProviderAnynodefeMetaData DEFAULT_INSTANCE =
			new TelephonyBasedMediaSourcesProviderAnynodefeMetaData(Builder.newInstance());

	public static TelephonyBasedMediaSourcesProviderAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyBasedMediaSourcesProviderAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Unlike the provider's restore, this declares no checked exception.
	 */
	public static TelephonyBasedMediaSourcesProviderAnynodefeMetaData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private TelephonyBasedMediaSourcesProviderAnynodefeMetaData(final Builder builder) {
		super(builder);
	}

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Only checks the argument; nothing object-specific is written, matching the empty Values and
	 * Stores enums.
	 */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder,
			final boolean includeDefaults, final boolean includePrivateData) {

		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * No constants are declared, so no field addresses exist. A constant added here would wrap its
	 * string in a PbStoreAddress, and a null string fails the constructor check.
	 */
	public static enum Values implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static enum Stores implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * The cast throws ClassCastException if given metadata of another type. Otherwise it returns
	 * true, so equality of two instances rests entirely on the base class comparison.
	 */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		final TelephonyBasedMediaSourcesProviderAnynodefeMetaData other =
				(TelephonyBasedMediaSourcesProviderAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Always 1, consistent with equalsObjectSpecific treating every pair as equal, so equal
	 * objects keep equal hashes.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		return result;
	}


	/**
	 * Each setter override only narrows the return type for chaining; the casts rely on the base
	 * setters returning this builder.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final TelephonyBasedMediaSourcesProviderAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore source) {
			return new Builder(source);
		}

		private Builder() {
			super();
		}

		private Builder(final TelephonyBasedMediaSourcesProviderAnynodefeMetaData source) {
			super(source);
		}

		private Builder(final PbStore source) {
			super(source);
		}

		/**
		 * Mirrors the record's constants so the base builder sees the same version while building
		 * or restoring.
		 */
		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		@Override
		public Builder setNote(final String notes) {
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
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

		@Override
		public TelephonyBasedMediaSourcesProviderAnynodefeMetaData build() {
			return new TelephonyBasedMediaSourcesProviderAnynodefeMetaData(this);
		}
	}
}

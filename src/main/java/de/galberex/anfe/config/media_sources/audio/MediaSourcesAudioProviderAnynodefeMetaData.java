package de.galberex.anfe.config.media_sources.audio;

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
 * Represents the Anynode FE meta data for MediaSources audio providers.
 * 
 */
public final class MediaSourcesAudioProviderAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Version and compatibility both start at 0. Raise VERSION when the stored layout gains
	 * fields, and COMPATIBILITY when older readers can no longer read it.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Shared default built once at class load; it is returned as-is by getDefaultInstance, which
	 * is sound only because instances are immutable.
	 */
	private static final MediaSourcesAudioProviderAnynodefeMetaData DEFAULT_INSTANCE = new MediaSourcesAudioProviderAnynodefeMetaData(Builder.newInstance());


	public static MediaSourcesAudioProviderAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static MediaSourcesAudioProviderAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	public static MediaSourcesAudioProviderAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}


	private MediaSourcesAudioProviderAnynodefeMetaData(Builder builder) {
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
	 * Implementation specific storing of the meta data.
	 * 
	 * @param storeBuilder Store builder to set the meta data in
	 * @param includeDefaults Also store values that are set by default
	 * @param includePrivateData Include potentially private data in the stored data
	 */
	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		// There are no type-specific fields yet, so nothing is written; the null check still
		// enforces the contract for callers.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * Implementation specific comparison of meta data objects.
	 * 
	 * @param otherMetaData the other meta data to compare with
	 * 
	 * @return 'true' if they are equal, otherwise 'false'
	 */
	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		@SuppressWarnings("unused")
		MediaSourcesAudioProviderAnynodefeMetaData other = (MediaSourcesAudioProviderAnynodefeMetaData) otherMetaData;
		// With no own fields, any two instances of this type are equal here; the common fields are
		// compared by the superclass.
		return true;
	}

	/**
	 * Implementation specific hash code.
	 * 
	 * @return the hash code
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		// Constant result that stays consistent with equalsObjectSpecific returning true; once
		// fields are added, mix them in as result = prime * result + field.hashCode().
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * Builder for a {@link MediaSourcesAudioProviderAnynodefeMetaData}.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(MediaSourcesAudioProviderAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}


		/**
		 * Leaves every common field at the superclass defaults, which is what DEFAULT_INSTANCE
		 * captures.
		 */
		private Builder() {
			// Nothing to do
		}

		private Builder(MediaSourcesAudioProviderAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}


		// GETTER

		@Override
		public PbIntUnsigned getVersion() {
			// The builder reports the same version as the built object, so a store written from
			// either carries matching header values.
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}


		// BUILD

		/**
		 * Creates a {@link MediaSourcesAudioProviderAnynodefeMetaData} object with the
		 * configuration of this builder.
		 *
		 * @return A {@link MediaSourcesAudioProviderAnynodefeMetaData} object with the
		 *         configuration of this builder.
		 */
		@Override
		public MediaSourcesAudioProviderAnynodefeMetaData build() {
			return new MediaSourcesAudioProviderAnynodefeMetaData(this);
		}


		// SETTER

		@Override
		public Builder setNote(String notes) {
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(String generatedBy) {
			return (Builder) super.setGeneratedBy(generatedBy);
		}
		@Override
		public Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
		@Override
		public Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}

	/**
	 * Store fields of the values of this meta data (none so far).
	 */
	public enum Values implements PbStoreField {
		/**
		 * The empty constant list keeps the enum present as the place for future store fields
		 * while the type still declares none.
		 */
		;

		private final PbStoreAddress address;

		Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Store fields of the sub stores of this meta data (none so far).
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

/*
 * Holds the anynodefe meta data of a forwarder domain and adds no fields beyond
 * ConfigStatusAnynodefeMetaData. Both field enums are empty, the store hook writes nothing, the
 * equality hook compares nothing, and the hash hook returns a constant. The record and its Builder
 * both report version 0 and compatibility 0, so built and stored data agree. Instances come from
 * the shared default, a fresh builder, a restored store or a copy, and the setters only narrow the
 * return type for chaining.
 */
package de.galberex.anfe.config.media_negotiation_forwarder;

import static de.galberex.pb.PbArguments.checkNotNull;
import de.galberex.pb.PbIdentifier;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MediaNegotiationForwarderDomainAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Has no constants, so the constructor is never reached. Any field added later would turn its
	 * address string into a PbStoreAddress here.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(final String address) {

			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return this.address;
		}
	}

	/**
	 * Same pattern as Values, for nested stores; it is also empty.
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {

			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {

			return this.address;
		}
	}

	/**
	 * Both the record and its Builder return these same constants, so the two always report
	 * identical version numbers.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Declared after VERSION and COMPATIBILITY, so both are already set if they are read while
	 * this instance is being built during class initialisation.
	 */
	private static final MediaNegotiationForwarderDomainAnynodefeMetaData DEFAULT_INSTANCE = new MediaNegotiationForwarderDomainAnynodefeMetaData(Builder.newInstance());

	public static MediaNegotiationForwarderDomainAnynodefeMetaData getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	public static MediaNegotiationForwarderDomainAnynodefeMetaData newInstance() {

		return Builder.newInstance()
				.build();
	}

	/**
	 * All reading happens in the superclass builder constructor, since this class defines no
	 * fields to restore.
	 */
	public static MediaNegotiationForwarderDomainAnynodefeMetaData restore(final PbStore store) {

		return Builder.restore(store)
				.build();
	}

	private MediaNegotiationForwarderDomainAnynodefeMetaData(final Builder builder) {

		super(builder);
	}

	@Override
	public final PbIntUnsigned getVersion() {

		return VERSION;
	}

	@Override
	public final PbIntUnsigned getCompatibility() {

		return MediaNegotiationForwarderDomainAnynodefeMetaData.COMPATIBILITY;
	}

	@Override
	public final Builder newBuilder() {

		return Builder.copyOf(this);
	}

	/**
	 * Only the null check runs; there is nothing of this kind's own to add to the store.
	 */
	@Override
	protected final void storeObjectSpecific(final PbStore.Builder storeBuilder,
			final boolean forDump,
			final boolean privateConfig) {

		checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * The cast throws ClassCastException for meta data of another kind; otherwise the result is
	 * always true because there are no own fields to compare.
	 */
	@Override
	protected final boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {

		checkNotNull(otherMetaData, "otherMetaData");

		@SuppressWarnings("unused")
		final MediaNegotiationForwarderDomainAnynodefeMetaData other = (MediaNegotiationForwarderDomainAnynodefeMetaData) otherMetaData;

		return true;
	}

	/**
	 * Returns 1 for every instance, which matches equalsObjectSpecific treating all instances of
	 * this kind as equal.
	 */
	@Override
	protected final int hashCodeObjectSpecific() {

		final int prime = 31;
		int result = 1;
		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(final MediaNegotiationForwarderDomainAnynodefeMetaData source) {

			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {

			return new Builder(store);
		}

		/**
		 * Leaves every field at the superclass builder's defaults; DEFAULT_INSTANCE and
		 * newInstance() both start from here.
		 */
		private Builder() {
		}

		private Builder(final MediaNegotiationForwarderDomainAnynodefeMetaData source) {

			super(source);
		}

		private Builder(final PbStore store) {

			super(store);
		}

		@Override
		public PbIntUnsigned getVersion() {

			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {

			return MediaNegotiationForwarderDomainAnynodefeMetaData.COMPATIBILITY;
		}

		@Override
		public MediaNegotiationForwarderDomainAnynodefeMetaData build() {

			return new MediaNegotiationForwarderDomainAnynodefeMetaData(this);
		}

		/**
		 * Like the other setters, this one only casts the superclass result back to this Builder
		 * so a chain can end in build().
		 */
		@Override
		public Builder setNote(
				final String notes) {

			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(
				final PbOptional<NodeWizardMetaData> nodeWizard) {

			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setNodeWizard(
				final NodeWizardMetaData nodeWizard) {

			return (Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public Builder setGeneratedBy(
				final String generatedBy) {

			return (Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public Builder setObjectInformationId(
				final PbOptional<PbIdentifier> objectInformationId) {

			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(
				final PbIdentifier objectInformationId) {

			return (Builder) super.setObjectInformationId(objectInformationId);
		}
	}
}

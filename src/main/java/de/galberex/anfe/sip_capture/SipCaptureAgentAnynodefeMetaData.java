/*
 * Defines the metadata attached to each SIP capture agent: a subtype of
 * ConfigStatusAnynodefeMetaData that adds no fields of its own. Instances come only from the
 * nested Builder, which can start empty, copy an existing instance or restore from a PbStore, and
 * each path hands off to the matching base constructor. The object and its builder both report
 * version 0 and compatibility 0. The object-specific store, equality and hash hooks add nothing,
 * so whatever differs between instances is held by the base type.
 */
package de.galberex.anfe.sip_capture;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipCaptureAgentAnynodefeMetaData
		extends ConfigStatusAnynodefeMetaData {

	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built once from an empty builder and shared by every caller; newInstance instead builds a
	 * new object on each call.
	 */
	private static final SipCaptureAgentAnynodefeMetaData DEFAULT_INSTANCE =
			new SipCaptureAgentAnynodefeMetaData(
					Builder.newInstance());

	public static SipCaptureAgentAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SipCaptureAgentAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	public static SipCaptureAgentAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private SipCaptureAgentAnynodefeMetaData(Builder builder) {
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
	 * There are no own fields to write, so after the null check the store builder is left
	 * unchanged.
	 */
	@Override
	protected void storeObjectSpecific(
			PbStore.Builder storeBuilder,
			boolean includeDefaults,
			boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * Returns true for any argument that passes the null check and the cast, since this type has
	 * no own fields to compare.
	 */
	@Override
	protected boolean equalsObjectSpecific(
			ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		SipCaptureAgentAnynodefeMetaData other =
				(SipCaptureAgentAnynodefeMetaData) otherMetaData;
		return true;
	}

	/**
	 * Always yields the constant 1, which fits equalsObjectSpecific treating all instances of this
	 * type as equal at this level.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		return result;
	}

	public static final class Builder
			extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SipCaptureAgentAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			super();
		}

		private Builder(SipCaptureAgentAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * Mirrors the outer constants, so a builder reports the same version and compatibility as
		 * the object it builds.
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
		public SipCaptureAgentAnynodefeMetaData build() {
			return new SipCaptureAgentAnynodefeMetaData(this);
		}

		/**
		 * Each override here only delegates and casts the base builder's return value back to this
		 * Builder, so a call chain keeps the subtype and can end in build returning
		 * SipCaptureAgentAnynodefeMetaData.
		 */
		@Override
		public Builder setNote(String notes) {
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(
				PbOptional<NodeWizardMetaData> nodeWizard) {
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
		public Builder setObjectInformationId(
				PbOptional<PbIdentifier> objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public Builder setObjectInformationId(
				PbIdentifier objectInformationId) {
			return (Builder) super.setObjectInformationId(objectInformationId);
		}

	}

	/**
	 * Declares no constants, so this constructor is never invoked; it has the same shape as the
	 * Values and Stores enums in SipCaptureAgentTableSystemData.
	 */
	public static enum Values implements PbStoreField {

		/* empty */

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

	public static enum Stores implements PbStoreField {

		/* empty */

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

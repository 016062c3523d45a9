/*
 * Metadata for a telephony stack configuration object that adds no fields of its own to the
 * inherited metadata. Instances come only from the nested Builder: newInstance builds from
 * defaults, restore reads a PbStore through the inherited builder constructor, and newBuilder
 * seeds a builder from an existing instance. The object-specific store, equals and hash hooks add
 * nothing beyond the inherited ones. Version and compatibility are fixed constants that the
 * instance and the builder both report.
 */
package de.galberex.anfe.config.telephony;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * The instance and the builder both return these two constants, so the reported version and
	 * compatibility never depend on stored data.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Declared after VERSION and COMPATIBILITY, so static initialization in text order has set
	 * both before this default is built.
	 */
	private static final TelephonyStackAnynodefeMetaData DEFAULT_INSTANCE = newInstance();

	public static TelephonyStackAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyStackAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Reading the inherited fields happens in the inherited builder constructor that
	 * Builder.restore passes the store to.
	 */
	public static TelephonyStackAnynodefeMetaData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private TelephonyStackAnynodefeMetaData(Builder builder) {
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

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		TelephonyStackAnynodefeMetaData other = (TelephonyStackAnynodefeMetaData) otherMetaData;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		return result;
	}

	/**
	 * No constants are declared here or in Stores, so values() yields an empty array for both.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	/**
	 * Each setter override casts the result of the inherited setter, so a call chain keeps this
	 * Builder type and can end in this class's build().
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelephonyStackAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
			// Default Constructor
		}

		private Builder(TelephonyStackAnynodefeMetaData source) {
			super(source);
			// Copy Constructor
		}

		private Builder(PbStore store) {
			super(store);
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
		public TelephonyStackAnynodefeMetaData build() {
			return new TelephonyStackAnynodefeMetaData(this);
		}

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

}

/*
 * Front-end metadata attached to a telephony router stack. It adds no fields beyond those handled
 * by the superclass builder (note, node wizard, generated-by), so its specific store, equality and
 * hash parts contribute nothing. Version and compatibility are fixed at 0 on both the instance and
 * its builder. getDefaultInstance returns one shared instance built from an empty builder.
 */
package de.galberex.anfe.config.telephony_router;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class TelephonyRouterStackAnynodefeMetaData
	extends
		ConfigStatusAnynodefeMetaData {

	/**
	 * Both values are reported by the instance and by its builder, so the two always agree.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);
	
	/**
	 * Declared after VERSION and COMPATIBILITY, so those constants are already set when this
	 * instance is constructed during class initialization.
	 */
	private final static TelephonyRouterStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRouterStackAnynodefeMetaData(Builder.newInstance());

	public static TelephonyRouterStackAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyRouterStackAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	public static TelephonyRouterStackAnynodefeMetaData restore(PbStore store) {
		// Any data the superclass reads from the store is restored there; this class reads nothing
		// extra.
		return Builder.restore(store).build();
	}

	private TelephonyRouterStackAnynodefeMetaData(Builder builder) {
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
		// Writes nothing, since the empty Values and Stores enums define no type-specific fields
		// to store.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// Throws ClassCastException if metadata of a different subclass is passed.
		TelephonyRouterStackAnynodefeMetaData other = (TelephonyRouterStackAnynodefeMetaData) otherMetaData;
		// With no type-specific fields, every pair of instances matches in this part; the outcome
		// rests on the superclass comparison.
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		// A constant 1 keeps the hash consistent with equalsObjectSpecific always returning true.
		return result;
	}

	public static final class Builder
		extends
			ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(TelephonyRouterStackAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		/**
		 * Starts from whatever defaults the superclass builder sets.
		 */
		private Builder() {
		}

		private Builder(TelephonyRouterStackAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		@Override
		public PbIntUnsigned getVersion() {
			// Must match the instance's getVersion so builder and built object report the same
			// format.
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		@Override
		public TelephonyRouterStackAnynodefeMetaData build() {
			return new TelephonyRouterStackAnynodefeMetaData(this);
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
	}

	public enum Values
		implements
			PbStoreField {
		/**
		 * No constants, so the private constructor is never called and no value addresses exist.
		 */
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}	
	}

	public enum Stores
		implements
			PbStoreField {
		/**
		 * Empty like Values, so no nested store addresses are defined.
		 */
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

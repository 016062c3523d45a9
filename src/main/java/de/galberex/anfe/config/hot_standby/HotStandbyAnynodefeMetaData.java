/*
 * Supplies the hot-standby record's front-end metadata, which adds nothing beyond what
 * ConfigStatusAnynodefeMetaData already holds. Both field enums are empty and nothing
 * object-specific is stored. The object-specific equality check always returns true and the
 * object-specific hash is a constant, so two instances can differ only in the base class's fields.
 * A shared default instance, built from an empty builder, serves as the record builder's metadata
 * default.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HotStandbyAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	
	/**
	 * Declares no constants, so no value addresses exist. An added constant would pass its address
	 * string to the constructor, which rejects null and wraps it in a PbStoreAddress.
	 */
	public static enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Empty counterpart of Values for nested store fields, using the same constructor pattern.
	 */
	public static enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
	
	/**
	 * Version and compatibility values, both 0. The instance and its builder return the same
	 * constants.
	 */
	private static final PbIntUnsigned VERSION;
	private static final PbIntUnsigned COMPATIBILITY;
	private static final HotStandbyAnynodefeMetaData DEFAULT_INSTANCE;
	
	static {
		VERSION = PbIntUnsigned.valueOf(0);
		COMPATIBILITY = PbIntUnsigned.valueOf(0);
		// Created after VERSION and COMPATIBILITY in the same static block, so both are set before
		// this instance exists.
		DEFAULT_INSTANCE = new HotStandbyAnynodefeMetaData(HotStandbyAnynodefeMetaData.Builder.newInstance());
	}
		
	public static HotStandbyAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Unlike getDefaultInstance, this returns a new object on each call.
	 */
	public static HotStandbyAnynodefeMetaData newInstance() {
		return HotStandbyAnynodefeMetaData.Builder.newInstance().build();
	}
	
	/**
	 * Only the base class reads from the store, because this class declares no fields of its own.
	 */
	public static HotStandbyAnynodefeMetaData restore(final PbStore store) {
		return HotStandbyAnynodefeMetaData.Builder.restore(store).build();
	}
	
	private HotStandbyAnynodefeMetaData(final HotStandbyAnynodefeMetaData.Builder builder) {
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
	public HotStandbyAnynodefeMetaData.Builder newBuilder() {
		return HotStandbyAnynodefeMetaData.Builder.copyOf(this);
	}

	/**
	 * Receives the store builder but writes nothing to it, so the stored form is exactly what the
	 * base class writes.
	 */
	@Override
	protected void storeObjectSpecific(final PbStore.Builder storeBuilder, final boolean includeDefaults, final boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// nothing to store
	}

	/**
	 * The cast throws ClassCastException when otherMetaData is another metadata type. Any two
	 * instances of this type compare equal in their specific part.
	 */
	@Override
	protected boolean equalsObjectSpecific(final ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		final HotStandbyAnynodefeMetaData other = (HotStandbyAnynodefeMetaData) otherMetaData;
		return true;
	}

	/**
	 * Returns the fixed value 1, which matches equalsObjectSpecific treating all instances as
	 * equal in this part.
	 */
	@Override
	protected int hashCodeObjectSpecific() {	
		final int prime = 31;
		int result = 1;
		
		return result;
	}
	
	/**
	 * Setter overrides narrow return types by casting, which holds only while the base setters
	 * return this builder.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static HotStandbyAnynodefeMetaData.Builder newInstance() {
			return new HotStandbyAnynodefeMetaData.Builder();
		}

		public static HotStandbyAnynodefeMetaData.Builder copyOf(final HotStandbyAnynodefeMetaData source) {
			return new HotStandbyAnynodefeMetaData.Builder(source);
		}

		public static HotStandbyAnynodefeMetaData.Builder restore(final PbStore store) {
			return new HotStandbyAnynodefeMetaData.Builder(store);
		}

		/**
		 * Starts from the base builder's no-argument constructor state, with nothing
		 * object-specific to set.
		 */
		private Builder() {}

		private Builder(final HotStandbyAnynodefeMetaData source) {
			super(source);
		}

		private Builder(final PbStore store) {
			super(store);
		}

		/**
		 * Reports the same VERSION and COMPATIBILITY as the built instance, so a builder and its
		 * product agree.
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
		public HotStandbyAnynodefeMetaData build() {
			return new HotStandbyAnynodefeMetaData(this);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setNote(final String notes) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setNote(notes);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setNodeWizard(final PbOptional<NodeWizardMetaData> nodeWizard) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setNodeWizard(final NodeWizardMetaData nodeWizard) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setGeneratedBy(final String generatedBy) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setObjectInformationId(final PbOptional<PbIdentifier> objectInformationId) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public HotStandbyAnynodefeMetaData.Builder setObjectInformationId(final PbIdentifier objectInformationId) {
			return (HotStandbyAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}
		
	}
	
}

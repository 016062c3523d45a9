package de.galberex.anfe.config.telephony_router;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.base.Arguments;
import de.galberex.base.Count;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

/**
 * Front-end metadata for a telephony router stack. It adds no fields of its own, so it holds only
 * what the base metadata class stores.
 */
public final class TelephonyRouterStackAnynodefeMetaData
	extends
		ConfigStatusAnynodefeMetaData {

	/**
	 * Version and compatibility are both 0. They are reported by the instance and by the builder
	 * alike, and the two must stay the same.
	 */
	private static final Count VERSION = Count.valueOf(0);
	private static final Count COMPATIBILITY = Count.valueOf(0);
	
	/**
	 * Shared default built once from an empty builder. Safe to share because instances are
	 * immutable.
	 */
	private final static TelephonyRouterStackAnynodefeMetaData DEFAULT_INSTANCE = new TelephonyRouterStackAnynodefeMetaData(Builder.newInstance());

	public static TelephonyRouterStackAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static TelephonyRouterStackAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	public static TelephonyRouterStackAnynodefeMetaData restore(Store store) {
		return Builder.restore(store).build();
	}

	private TelephonyRouterStackAnynodefeMetaData(Builder builder) {
		super(builder);
	}

	@Override
	public Count getVersion() {
		return VERSION;
	}

	@Override
	public Count getCompatibility() {
		return COMPATIBILITY;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	/**
	 * No object-specific fields exist, so nothing is written beyond what the base class stores.
	 */
	@Override
	protected void storeObjectSpecific(Store.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		Arguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	/**
	 * With no own fields, any two instances of this type count as equal here. The cast fails if
	 * metadata of another type is passed in.
	 */
	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		Arguments.checkNotNull(otherMetaData, "otherMetaData");
		TelephonyRouterStackAnynodefeMetaData other = (TelephonyRouterStackAnynodefeMetaData) otherMetaData;
		return true;
	}

	/**
	 * Always returns 1, in line with equalsObjectSpecific treating all instances as equal.
	 */
	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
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

		public static Builder restore(Store store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(TelephonyRouterStackAnynodefeMetaData source) {
			super(source);
		}

		private Builder(Store store) {
			super(store);
		}

		@Override
		public Count getVersion() {
			return VERSION;
		}

		@Override
		public Count getCompatibility() {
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
		public Builder setNodeWizard(Optional<NodeWizardMetaData> nodeWizard) {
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

	/**
	 * No constants are defined, so no store addresses exist yet for this metadata. Keys added
	 * later would go here.
	 */
	public enum Values
		implements
			StoreField {
		;

		private final StoreAddress address;

		private Values(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}	
	}

	public enum Stores
		implements
			StoreField {
		;

		private final StoreAddress address;

		private Stores(String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}

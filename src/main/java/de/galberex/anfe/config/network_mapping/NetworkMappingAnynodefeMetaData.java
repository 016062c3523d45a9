/*
 * Front-end metadata attached to a network-mapping record, carrying only what
 * ConfigStatusAnynodefeMetaData offers, such as the note, node wizard and generated-by values set
 * through the Builder. It adds no fields of its own: storing writes nothing extra, the
 * object-specific equality check returns true for any instance of this type, and the
 * object-specific hash is the constant 1. VERSION and COMPATIBILITY are both 0 and are reported by
 * the record and its Builder alike. The Values and Stores enums declare no constants.
 */
package de.galberex.anfe.config.network_mapping;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkMappingAnynodefeMetaData
		extends
		ConfigStatusAnynodefeMetaData {
	/**
	 * Shared instance built from an empty Builder; getDefaultInstance returns this one object each
	 * time, while newInstance builds a new object on every call.
	 */
	private static final NetworkMappingAnynodefeMetaData DEFAULT_INSTANCE = new NetworkMappingAnynodefeMetaData(
			Builder.newInstance());

	public static NetworkMappingAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	public static NetworkMappingAnynodefeMetaData newInstance() {
		return Builder.newInstance()
			.build();
	}

	public static NetworkMappingAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store)
			.build();
	}

	private NetworkMappingAnynodefeMetaData(Builder builder) {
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
	protected void storeObjectSpecific(PbStore.Builder storeBuilder,
			boolean includeDefaults, boolean includePrivateData) {
		// The null check still runs even though nothing is written to storeBuilder.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder"); //$NON-NLS-1$

		// no object-specific fields to store
	}

	@Override
	protected boolean equalsObjectSpecific(
			ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData"); //$NON-NLS-1$

		// The cast throws ClassCastException for metadata of another type; for two instances of
		// this type the check returns true because there are no specific fields to compare.
		NetworkMappingAnynodefeMetaData other = (NetworkMappingAnynodefeMetaData) otherMetaData;
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// The result stays 1 for every instance, which matches equalsObjectSpecific treating all
		// instances of this type as equal.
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

		public static Builder copyOf(NetworkMappingAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {}

		private Builder(NetworkMappingAnynodefeMetaData source) {
			super(source);
		}

		private Builder(PbStore store) {
			super(store);
		}

		/**
		 * The Builder reports the same version and compatibility values as built instances, 0 for
		 * each.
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
		public NetworkMappingAnynodefeMetaData build() {
			return new NetworkMappingAnynodefeMetaData(this);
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

	/**
	 * Declares no constants, so no value addresses exist; a constant added later would have its
	 * address string wrapped in a PbStoreAddress by the constructor.
	 */
	public enum Values implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Declares no constants either, so no nested store addresses exist; the constructor wraps an
	 * address string in a PbStoreAddress the same way as Values.
	 */
	public enum Stores implements PbStoreField {
		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address"); //$NON-NLS-1$

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

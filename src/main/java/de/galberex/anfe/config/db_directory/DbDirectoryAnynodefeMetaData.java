/*
 * Holds the frontend metadata of a user database directory and adds nothing to what the base class
 * keeps. Both instances and the builder report version and compatibility zero. The object-specific
 * store step writes nothing, and the object-specific equality and hash treat all instances alike.
 * Instances come from a fresh builder, from a copy of another instance, or from a PbStore through
 * the base builder's restore constructor. The shared default is built once from a fresh builder.
 */
package de.galberex.anfe.config.db_directory;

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
 * Frontend metadata for a user database directory; it adds no fields of its own beyond the base
 * metadata.
 */
public final class DbDirectoryAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Version and compatibility both start at zero; the builder returns the same constants, so
	 * restored and built objects agree on them.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built from a fresh builder, so the default carries only the base class defaults.
	 */
	private static final DbDirectoryAnynodefeMetaData DEFAULT_INSTANCE = new DbDirectoryAnynodefeMetaData(Builder.newInstance());

	/**
	 * Returns the same object on every call, unlike newInstance, which builds a new one each time.
	 */
	public static DbDirectoryAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static DbDirectoryAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * The store is read only by the base Builder constructor that takes it; this class adds no
	 * restore step of its own.
	 */
	public static DbDirectoryAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private DbDirectoryAnynodefeMetaData(Builder builder) {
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
		// Only the null check runs here; nothing object-specific is added to the store builder.
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");

		// The cast requires a DbDirectoryAnynodefeMetaData, so any other subclass passed in ends
		// in ClassCastException. With no fields of its own, any two instances are equal in this
		// part.
		DbDirectoryAnynodefeMetaData other = (DbDirectoryAnynodefeMetaData) otherMetaData;

		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// The result is always 1, so this part never tells two instances apart, which agrees with
		// equalsObjectSpecific returning true.
		final int prime = 31;
		int result = 1;

		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(DbDirectoryAnynodefeMetaData metaData) {
			return new Builder(metaData);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(DbDirectoryAnynodefeMetaData metaData) {
			super(metaData);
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
		public DbDirectoryAnynodefeMetaData build() {
			return new DbDirectoryAnynodefeMetaData(this);
		}

		@Override
		public Builder setNote(String notes) {
			// The setters override only to narrow the return type, so chained calls stay on this
			// Builder without casts.
			return (Builder) super.setNote(notes);
		}

		@Override
		public Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizardMetaData) {
			return (Builder) super.setNodeWizard(nodeWizardMetaData);
		}

		@Override
		public Builder setNodeWizard(NodeWizardMetaData nodeWizardMetaData) {
			return (Builder) super.setNodeWizard(nodeWizardMetaData);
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
	 * Values stored at top level of the store
	 */
	public enum Values implements PbStoreField
	{
		/**
		 * No constants are declared, so this constructor never runs; if it did, it would turn the
		 * text into a store address and reject null.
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
	 * Values stored in sub-stores.
	 */
	public enum Stores implements PbStoreField {

		/**
		 * As in Values, no constants exist, so no sub-store addresses are defined.
		 */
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

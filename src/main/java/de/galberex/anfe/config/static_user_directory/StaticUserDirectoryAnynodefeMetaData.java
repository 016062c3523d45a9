/*
 * Metadata for a static user directory that reports a fixed version and compatibility of 0 and
 * adds no fields of its own. All stored content, equality and hashing therefore come from
 * ConfigStatusAnynodefeMetaData, and the object-specific hooks here contribute nothing. Instances
 * are made only through Builder, which can be empty, copied from an instance, or read from a
 * PbStore.
 */
package de.galberex.anfe.config.static_user_directory;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class StaticUserDirectoryAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Both the instance and its Builder return this one constant, so their versions cannot differ.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built from an empty Builder, so it holds only the base-class defaults; getDefaultInstance
	 * returns this same object on every call.
	 */
	private static final StaticUserDirectoryAnynodefeMetaData DEFAULT_INSTANCE = new StaticUserDirectoryAnynodefeMetaData(Builder.newInstance());

	public static StaticUserDirectoryAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns a new object on each call, unlike getDefaultInstance.
	 */
	public static StaticUserDirectoryAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * The base Builder constructor does all the reading from the store, because this class has no
	 * fields of its own to restore.
	 */
	public static StaticUserDirectoryAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private StaticUserDirectoryAnynodefeMetaData(Builder builder) {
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
		// Goes through Builder.copyOf so the result is this subclass's Builder, whose setters
		// chain without casts.
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");

	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast throws ClassCastException if otherMetaData is a different subclass, so callers
		// must compare objects of the same type.
		StaticUserDirectoryAnynodefeMetaData other = (StaticUserDirectoryAnynodefeMetaData) otherMetaData;

		// There are no own fields to compare, so equality rests entirely on the base-class
		// comparison.
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {

		int prime = 31;
		int result = 1;

		// Always 1, because there are no own fields to mix into the hash.
		return result;

	}

	/**
	 * The setters are overridden only to narrow their return type. For example,
	 * setNote(...).setGeneratedBy(...).build() then yields a StaticUserDirectoryAnynodefeMetaData
	 * directly.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(StaticUserDirectoryAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private Builder() {
		}

		private Builder(StaticUserDirectoryAnynodefeMetaData source) {
			super(source);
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
			// Must match the instance's getCompatibility; both read COMPATIBILITY.
			return COMPATIBILITY;
		}

		@Override
		public StaticUserDirectoryAnynodefeMetaData build() {
			return new StaticUserDirectoryAnynodefeMetaData(this);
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

	/**
	 * Declares no constants, so this type lists no value addresses of its own.
	 */
	public static enum Values implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

	public static enum Stores implements PbStoreField {

		;

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

	}

}

/*
 * Holds front-end metadata for a SIP UA stack; on top of the base metadata it keeps one flag,
 * ignoreMigration20220629, stored under its Values address. Instances come from a Builder that
 * starts empty, copies an instance, or restores from a PbStore, and the built instance takes the
 * builder's flag. Storing writes the flag only when it is true, and restoring leaves it false when
 * the key is absent, so false and missing read back as the same value. The object-specific equals
 * and hash parts look only at this flag.
 */
package de.galberex.anfe.config.sip_user_agent;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.pb.PbIdentifier;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SipUserAgentStackAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {

	/**
	 * Version and compatibility are both 0, and the instance and its Builder report the same
	 * values.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);

	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Shared default built from an empty Builder, so its flag is false.
	 */
	private static final SipUserAgentStackAnynodefeMetaData DEFAULT_INSTANCE
			= new SipUserAgentStackAnynodefeMetaData(Builder.newInstance());

	public static SipUserAgentStackAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SipUserAgentStackAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	public static SipUserAgentStackAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Addresses of stored scalar values; each constant turns its address string into a
	 * PbStoreAddress once, when the enum is created.
	 */
	public enum Values implements PbStoreField {

		IGNORE_MIGRATION_20220629("ignoreMigration20220629");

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

	/**
	 * Has no constants, so this type defines no nested store addresses.
	 */
	public enum Stores
			implements PbStoreField {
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

	private boolean ignoreMigration20220629;

	private SipUserAgentStackAnynodefeMetaData(Builder builder) {
		super(builder);
		ignoreMigration20220629 = builder.ignoreMigration20220629;
	}

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	public boolean isIgnoreMigration20220629() {
		return ignoreMigration20220629;
	}

	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder,
			boolean includeDefaults, boolean includePrivateData) {
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");
		// Writing only true keeps the key out of the store in the default case, and a later
		// restore yields false again; includeDefaults is not consulted, so false is omitted even
		// when defaults are requested.
		if (ignoreMigration20220629) {
			storeBuilder.setValueBool(
					Values.IGNORE_MIGRATION_20220629.getAddress(), ignoreMigration20220629);
		}
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");
		// The cast expects metadata of this same type; metadata of any other subclass raises
		// ClassCastException.
		SipUserAgentStackAnynodefeMetaData other = (SipUserAgentStackAnynodefeMetaData) otherMetaData;

		if (ignoreMigration20220629 != other.ignoreMigration20220629) {
			return false;
		}
		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		final int prime = 31;
		int result = 1;
		// With prime 31 and result 1, the hash is 31 + Booleans.hashCode(flag), so only the flag
		// affects this part.
		result = prime * result + Booleans.hashCode(ignoreMigration20220629);
		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SipUserAgentStackAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private boolean ignoreMigration20220629;

		/**
		 * The flag starts false, the Java default for a boolean field.
		 */
		private Builder() {
		}

		private Builder(SipUserAgentStackAnynodefeMetaData source) {
			super(source);
			ignoreMigration20220629 = source.ignoreMigration20220629;
		}

		private Builder(PbStore store) {
			super(store);
			// A missing key leaves the flag false, which matches storeObjectSpecific writing it
			// only when true.
			PbOptional<Boolean> ignoreMigration20220629 = store
					.getValueBool(Values.IGNORE_MIGRATION_20220629.getAddress());
			if (ignoreMigration20220629.isPresent()) {
				this.ignoreMigration20220629 = ignoreMigration20220629.get();
			}
		}

		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		public boolean isIgnoreMigration20220629() {
			return ignoreMigration20220629;
		}

		/**
		 * Returns this builder so calls can be chained.
		 */
		public Builder setIgnoreMigration20220629(boolean ignoreMigration20220629) {
			this.ignoreMigration20220629 = ignoreMigration20220629;

			return this;
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData build() {
			return new SipUserAgentStackAnynodefeMetaData(this);
		}

		@Override
		public Builder setNote(String notes) {
			return (Builder) super.setNote(notes);
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard) {
			return (SipUserAgentStackAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard) {
			return (SipUserAgentStackAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData.Builder setGeneratedBy(String generatedBy) {
			return (SipUserAgentStackAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (SipUserAgentStackAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public SipUserAgentStackAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (SipUserAgentStackAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

	}

}

/*
 * Holds the metadata kept with a network security profile: two ignore-migration flags, a
 * certificate update service processing state and an optional certificate update service version,
 * on top of the fields handled by ConfigStatusAnynodefeMetaData. Instances are immutable and made
 * only through the nested Builder, which starts from defaults, copies an existing instance or
 * restores from a PbStore. storeObjectSpecific writes the same four fields that the store-reading
 * Builder constructor reads, under the addresses in the Values enum. Equality and hashing cover
 * all four fields.
 */
package de.galberex.anfe.config.network_security_profile;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.object_information.ObjectInformationProcessingState;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Metadata kept with a network security profile: two flags, each recording that one migration is
 * to be skipped for this object.
 */
public final class NetworkSecurityProfileAnynodefeMetaData extends ConfigStatusAnynodefeMetaData {
	/**
	 * Version and compatibility are both 0, so this format has had no revisions yet.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Shared default with both flags false; restore() of a store with neither value gives an equal
	 * object.
	 */
	private static final NetworkSecurityProfileAnynodefeMetaData DEFAULT_INSTANCE = new NetworkSecurityProfileAnynodefeMetaData(Builder.newInstance());

	/**
	 * The same shared instance is returned on every call; its processing state is ACTIVE and its
	 * version is empty.
	 */
	public static NetworkSecurityProfileAnynodefeMetaData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkSecurityProfileAnynodefeMetaData newInstance() {
		return Builder.newInstance().build();
	}

	/**
	 * Any field missing from the store keeps its Builder default, so an empty store gives an
	 * object equal to the default instance.
	 */
	public static NetworkSecurityProfileAnynodefeMetaData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private boolean ignoreMigration20220419;
	private boolean ignoreMigration20220907;
	/**
	 * Never null: the Builder starts it at ACTIVE and its setter rejects null, which
	 * equalsObjectSpecific and hashCodeObjectSpecific depend on when they call methods on it.
	 */
	private final ObjectInformationProcessingState certificateUpdateServiceProcessingState;
	/**
	 * Empty means no version has been recorded; the value is written to the store only when
	 * present.
	 */
	private final PbOptional<PbIntUnsigned> certificateUpdateServiceVersion;

	/**
	 * Builder values are copied here, so later changes to the builder do not reach an object that
	 * is already built.
	 */
	private NetworkSecurityProfileAnynodefeMetaData(Builder builder) {
		super(builder);

		ignoreMigration20220419 = builder.ignoreMigration20220419;
		ignoreMigration20220907 = builder.ignoreMigration20220907;
		certificateUpdateServiceProcessingState = builder.certificateUpdateServiceProcessingState;
		certificateUpdateServiceVersion = builder.certificateUpdateServiceVersion;
	}

	@Override
	public PbIntUnsigned getVersion() {
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility() {
		return COMPATIBILITY;
	}

	public boolean isIgnoreMigration20220419() {
		return ignoreMigration20220419;
	}

	public boolean isIgnoreMigration20220907() {
		return ignoreMigration20220907;
	}

	public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState() {
		return certificateUpdateServiceProcessingState;
	}

	public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion() {
		return certificateUpdateServiceVersion;
	}

	/**
	 * The copy lets a caller change values and build a new object while this instance stays
	 * unchanged.
	 */
	@Override
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData) {
		checkNotNull(storeBuilder, "storeBuilder");

		// Only true flags are written, so a false flag and an absent value stay the same. Storing
		// with includeDefaults set does not add them either.
		if (ignoreMigration20220419) {
			storeBuilder.setValueBool(Values.IGNORE_MIGRATION_20220419.getAddress(), ignoreMigration20220419);
		}

		if (ignoreMigration20220907) {
			storeBuilder.setValueBool(Values.IGNORE_MIGRATION_20220907.getAddress(), ignoreMigration20220907);
		}
		// Unlike the flags, the processing state is written on every store, including when it is
		// the ACTIVE default.
		storeBuilder.setValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress(), certificateUpdateServiceProcessingState);
		// Only a present version is written, as an int taken from PbIntUnsigned.intValue;
		// restoring reads it back through PbIntUnsigned.fromInt.
		if (certificateUpdateServiceVersion.isPresent()) {
			storeBuilder.setValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress(), certificateUpdateServiceVersion.get().intValue());
		}
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData) {
		checkNotNull(otherMetaData, "otherMetaData");

		// The cast assumes the superclass passes only metadata of this same type; any other type
		// would throw ClassCastException.
		NetworkSecurityProfileAnynodefeMetaData other = (NetworkSecurityProfileAnynodefeMetaData) otherMetaData;

		if (ignoreMigration20220419 != other.ignoreMigration20220419) {
			return false;
		}

		if (ignoreMigration20220907 != other.ignoreMigration20220907) {
			return false;
		}
		// The processing state and version are compared as well as the flags, so two objects with
		// equal flags but different states are not equal.
		if (!certificateUpdateServiceProcessingState.equals(other.certificateUpdateServiceProcessingState)) {
			return false;
		}
		if (!certificateUpdateServiceVersion.equals(other.certificateUpdateServiceVersion)) {
			return false;
		}

		return true;
	}

	@Override
	protected int hashCodeObjectSpecific() {
		// The two flags are combined in a fixed order, 31 * (31 + h1) + h2, so the hash agrees
		// with equalsObjectSpecific, which compares the same two fields.
		final int prime = 31;
		int result = 1;

		result = prime * result + Booleans.hashCode(ignoreMigration20220419);
		result = prime * result + Booleans.hashCode(ignoreMigration20220907);
		// All four fields go into the hash in the order that equalsObjectSpecific compares them,
		// giving 31 * (31 * (31 * (31 + h1) + h2) + h3) + h4 for field hashes h1 to h4.
		result = prime * result + certificateUpdateServiceProcessingState.hashCode();
		result = prime * result + certificateUpdateServiceVersion.hashCode();

		return result;
	}

	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(NetworkSecurityProfileAnynodefeMetaData source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			return new Builder(store);
		}

		private boolean ignoreMigration20220419;
		private boolean ignoreMigration20220907;
		/**
		 * Defaults used by newInstance and for any value missing from a restored store: processing
		 * state ACTIVE, version empty.
		 */
		private ObjectInformationProcessingState certificateUpdateServiceProcessingState = ObjectInformationProcessingState.ACTIVE;
		private PbOptional<PbIntUnsigned> certificateUpdateServiceVersion = PbOptional.empty();

		private Builder() {}

		/**
		 * Each field is copied from source, so the new builder starts equal to it.
		 */
		private Builder(NetworkSecurityProfileAnynodefeMetaData source) {
			super(source);

			ignoreMigration20220419 = source.ignoreMigration20220419;
			ignoreMigration20220907 = source.ignoreMigration20220907;
			certificateUpdateServiceProcessingState = source.certificateUpdateServiceProcessingState;
			certificateUpdateServiceVersion = source.certificateUpdateServiceVersion;
		}

		/**
		 * The superclass reads its own fields from the store first; each field below then
		 * overrides its default only when the store supplies a usable value.
		 */
		private Builder(PbStore store) {
			super(store);

			// An absent value leaves the flag at its default of false, matching
			// storeObjectSpecific, which writes only true flags.
			PbOptional<Boolean> ignoreMigration20220419 = store.getValueBool(Values.IGNORE_MIGRATION_20220419.getAddress());
			if (ignoreMigration20220419.isPresent()) {
				this.ignoreMigration20220419 = ignoreMigration20220419.get();
			}

			PbOptional<Boolean> ignoreMigration20220907 = store.getValueBool(Values.IGNORE_MIGRATION_20220907.getAddress());
			if (ignoreMigration20220907.isPresent()) {
				this.ignoreMigration20220907 = ignoreMigration20220907.get();
			}

			// The stored text is parsed with fromString; when that yields empty, for example for a
			// missing value, the ACTIVE default is kept.
			PbOptional<ObjectInformationProcessingState> certificateUpdateServiceProcessingState = ObjectInformationProcessingState.fromString(store.getValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress()));
			if (certificateUpdateServiceProcessingState.isPresent()) {
				this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState.get();
			}

			// Assigned with no presence check, so whatever fromInt returns for the stored int,
			// present or not, becomes the version.
			this.certificateUpdateServiceVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress()));
		}

		@Override
		public PbIntUnsigned getVersion() {
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility() {
			return COMPATIBILITY;
		}

		public boolean isIgnoreMigration20220419() {
			return ignoreMigration20220419;
		}

		/**
		 * Booleans need no null check; the value is stored only when true.
		 */
		public Builder setIgnoreMigration20220419(boolean ignoreMigration20220419) {
			this.ignoreMigration20220419 = ignoreMigration20220419;
			return this;
		}

		public boolean isIgnoreMigration20220907() {
			return ignoreMigration20220907;
		}

		public Builder setIgnoreMigration20220907(boolean ignoreMigration20220907) {
			this.ignoreMigration20220907 = ignoreMigration20220907;
			return this;
		}

		public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState() {
			return certificateUpdateServiceProcessingState;
		}

		/**
		 * Null is rejected here so that the built object always has a state to store, compare and
		 * hash.
		 */
		public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceProcessingState(ObjectInformationProcessingState certificateUpdateServiceProcessingState) {
			PbArguments.checkNotNull(certificateUpdateServiceProcessingState, "certificateUpdateServiceProcessingState");
			this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState;
			return this;
		}

		public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion() {
			return certificateUpdateServiceVersion;
		}

		/**
		 * To clear the version pass an empty PbOptional; null is rejected.
		 */
		public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbOptional<PbIntUnsigned> certificateUpdateServiceVersion) {
			PbArguments.checkNotNull(certificateUpdateServiceVersion, "certificateUpdateServiceVersion");
			this.certificateUpdateServiceVersion = certificateUpdateServiceVersion;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of before passing it to the optional overload, so the
		 * null check there applies as well.
		 */
		public NetworkSecurityProfileAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbIntUnsigned certificateUpdateServiceVersion) {
			return setCertificateUpdateServiceVersion(PbOptional.of(certificateUpdateServiceVersion));
		}

		/**
		 * These overrides only narrow the return type to this Builder so that calls can be
		 * chained; the superclass stores the value.
		 */
		@Override
		public NetworkSecurityProfileAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public NetworkSecurityProfileAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (NetworkSecurityProfileAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public NetworkSecurityProfileAnynodefeMetaData build() {
			return new NetworkSecurityProfileAnynodefeMetaData(this);
		}

		/**
		 * As above, each override returns this Builder type so that chained calls keep the
		 * subclass setters available.
		 */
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
	 * Each constant turns its key string into a PbStoreAddress once, when the enum is initialized,
	 * and both storing and restoring look fields up through these addresses.
	 */
	public enum Values implements PbStoreField {
		/**
		 * These strings are the store keys. Renaming one breaks reading of metadata already stored
		 * under the old key.
		 */
		IGNORE_MIGRATION_20220419("ignoreMigration20220419"),
		IGNORE_MIGRATION_20220907("ignoreMigration20220907"),
		CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE("certificateUpdateServiceProcessingState"),
		CERTIFICATE_UPDATE_SERVICE_VERSION("certificateUpdateServiceVersion");

		private final PbStoreAddress address;

		/**
		 * A null key fails here, during enum initialization, rather than later when the address is
		 * used.
		 */
		Values(String address) {
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Has no constants; no nested stores are defined for this metadata.
	 */
	public enum Stores implements PbStoreField {
		/**
		 * The lone semicolon ends an empty constant list, so the constructor below is never
		 * called.
		 */
		;

		private final PbStoreAddress address;

		Stores(String address) {
			checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

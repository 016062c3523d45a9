/*
 * Holds the frontend metadata for one digital identity record: two migration flags, a certificate
 * update service processing state and an optional certificate update service version. Objects are
 * built only through the nested Builder, which starts from defaults, copies an existing object or
 * reads a PbStore. storeObjectSpecific writes the fields under the addresses in Values, and the
 * store-reading Builder constructor reads them back from the same addresses, so the two must
 * change together when a field is added. equalsObjectSpecific and hashCodeObjectSpecific cover all
 * four fields and leave the rest to the base class.
 */
package de.galberex.anfe.config.digital_identity_and_trust;

import de.galberex.anfe.config.config_status.object.ConfigStatusAnynodefeMetaData;
import de.galberex.anfe.config.config_status.object.NodeWizardMetaData;
import de.galberex.anfe.object_information.ObjectInformationProcessingState;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Frontend metadata for DigitalIdentityAndTrust records. It holds two flags that both default to
 * false.
 */
public final class DigitalIdentityAndTrustAnynodefeMetaData extends ConfigStatusAnynodefeMetaData
{
	/**
	 * Version and compatibility are both 0. Both are returned by the record and by its builder, so
	 * they must change together.
	 */
	private static final PbIntUnsigned VERSION = PbIntUnsigned.valueOf(0);
	private static final PbIntUnsigned COMPATIBILITY = PbIntUnsigned.valueOf(0);

	/**
	 * Built from an empty builder, so both flags are false.
	 */
	private static final DigitalIdentityAndTrustAnynodefeMetaData DEFAULT_INSTANCE =
		new DigitalIdentityAndTrustAnynodefeMetaData(DigitalIdentityAndTrustAnynodefeMetaData.Builder.newInstance());

	/**
	 * Returns the one shared default. Its processing state is ACTIVE and its version is empty, as
	 * set by the Builder field initialisers.
	 */
	public static DigitalIdentityAndTrustAnynodefeMetaData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}

	/**
	 * Unlike getDefaultInstance, this builds a new object on each call, with the same default
	 * field values.
	 */
	public static DigitalIdentityAndTrustAnynodefeMetaData newInstance()
	{
		return DigitalIdentityAndTrustAnynodefeMetaData.Builder.newInstance().build();
	}

	/**
	 * Each field whose entry is absent or unreadable in the store keeps its Builder default; see
	 * the store-reading Builder constructor.
	 */
	public static DigitalIdentityAndTrustAnynodefeMetaData restore(PbStore store)
	{
		return DigitalIdentityAndTrustAnynodefeMetaData.Builder.restore(store).build();
	}

	/**
	 * These flags are set only in the constructor, from the builder. No method of this class
	 * changes them after build.
	 */
	private boolean ignoreMigration20220419;
	private boolean ignoreMigration20220907;
	/**
	 * Never null: the Builder starts it at ACTIVE and its setter rejects null, so equals and
	 * hashCode call methods on it without a null check.
	 */
	private final ObjectInformationProcessingState certificateUpdateServiceProcessingState;
	/**
	 * Never null either. A missing version is an empty PbOptional, which storeObjectSpecific then
	 * leaves out of the store.
	 */
	private final PbOptional<PbIntUnsigned> certificateUpdateServiceVersion;

	private DigitalIdentityAndTrustAnynodefeMetaData(DigitalIdentityAndTrustAnynodefeMetaData.Builder builder)
	{
		super(builder);

		this.ignoreMigration20220419 = builder.ignoreMigration20220419;
		this.ignoreMigration20220907 = builder.ignoreMigration20220907;
		this.certificateUpdateServiceProcessingState = builder.certificateUpdateServiceProcessingState;
		this.certificateUpdateServiceVersion = builder.certificateUpdateServiceVersion;
	}

	@Override
	public PbIntUnsigned getVersion()
	{
		return VERSION;
	}

	@Override
	public PbIntUnsigned getCompatibility()
	{
		return COMPATIBILITY;
	}

	public boolean isIgnoreMigration20220419()
	{
		return ignoreMigration20220419;
	}

	public boolean isIgnoreMigration20220907()
	{
		return ignoreMigration20220907;
	}

	public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState() {
		return certificateUpdateServiceProcessingState;
	}

	public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion() {
		return certificateUpdateServiceVersion;
	}

	@Override
	public DigitalIdentityAndTrustAnynodefeMetaData.Builder newBuilder()
	{
		return DigitalIdentityAndTrustAnynodefeMetaData.Builder.copyOf(this);
	}

	/**
	 * Only true flags are written. Because an absent value restores as false, a false flag and a
	 * missing entry round-trip to the same state, and stores stay minimal.
	 */
	@Override
	protected void storeObjectSpecific(PbStore.Builder storeBuilder, boolean includeDefaults, boolean includePrivateData)
	{
		PbArguments.checkNotNull(storeBuilder, "storeBuilder");

		// With includeDefaults set, false flags are still left out.
		if (ignoreMigration20220419)
		{
			storeBuilder.setValueBool(Values.IGNORE_MIGRATION_20220419.getAddress(), ignoreMigration20220419);
		}

		if (ignoreMigration20220907)
		{
			storeBuilder.setValueBool(Values.IGNORE_MIGRATION_20220907.getAddress(), ignoreMigration20220907);
		}
		// Unlike the flags, the processing state is written on every call, even when it still
		// holds its ACTIVE default.
		storeBuilder.setValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress(), certificateUpdateServiceProcessingState);
		// The unsigned version is written as a plain int through intValue and read back with
		// getValueInt in the store-reading Builder constructor.
		if (certificateUpdateServiceVersion.isPresent()) {
			storeBuilder.setValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress(), certificateUpdateServiceVersion.get().intValue());
		}
	}

	@Override
	protected boolean equalsObjectSpecific(ConfigStatusAnynodefeMetaData otherMetaData)
	{
		PbArguments.checkNotNull(otherMetaData, "otherMetaData");

		// The cast assumes the base class only compares metadata of the same concrete type.
		final DigitalIdentityAndTrustAnynodefeMetaData other = (DigitalIdentityAndTrustAnynodefeMetaData) otherMetaData;

		// Flags are compared first, then the state, then the version, and the first difference
		// ends the check.
		if (this.ignoreMigration20220419 != other.ignoreMigration20220419)
		{
			return false;
		}

		if (this.ignoreMigration20220907 != other.ignoreMigration20220907)
		{
			return false;
		}
		// Plain equals works here because the Builder never lets either field be null.
		if (!certificateUpdateServiceProcessingState.equals(other.certificateUpdateServiceProcessingState)) {
			return false;
		}
		if (!certificateUpdateServiceVersion.equals(other.certificateUpdateServiceVersion)) {
			return false;
		}

		// Reaching this point means all four fields match. Base-class fields are not compared in
		// this method.
		return true;
	}

	/**
	 * result = 31 * (31 * 1 + h(first)) + h(second). It uses the same two fields as
	 * equalsObjectSpecific, so equal objects hash equally.
	 */
	@Override
	protected int hashCodeObjectSpecific()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + Booleans.hashCode(this.ignoreMigration20220419);
		result = prime * result + Booleans.hashCode(this.ignoreMigration20220907);
		// Each step multiplies the running result by 31 before adding the next hash. Field order
		// therefore matters: swapping the two flag values changes the result.
		result = prime * result + certificateUpdateServiceProcessingState.hashCode();
		result = prime * result + certificateUpdateServiceVersion.hashCode();
		return result;
	}

	/**
	 * The key strings are the persisted store addresses. Renaming them would stop existing stores
	 * from restoring these flags.
	 */
	public enum Values implements PbStoreField
	{
		IGNORE_MIGRATION_20220419("ignoreMigration20220419"),
		IGNORE_MIGRATION_20220907("ignoreMigration20220907"),
		/**
		 * The state is written through setValue and read back through
		 * ObjectInformationProcessingState.fromString, so the stored text must be one that
		 * fromString accepts.
		 */
		CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE("certificateUpdateServiceProcessingState"),
		CERTIFICATE_UPDATE_SERVICE_VERSION("certificateUpdateServiceVersion");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			// Each address string is checked and wrapped once, when the enum is initialised.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * This enum has no constants; this metadata has no nested stores.
	 */
	public enum Stores implements PbStoreField
	{
		;

		private final PbStoreAddress address;

		private Stores(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * The mutable counterpart of the metadata. build copies the current fields into a new object,
	 * so the builder can be changed and built again without affecting objects already built.
	 */
	public static final class Builder extends ConfigStatusAnynodefeMetaData.Builder
	{
		public static DigitalIdentityAndTrustAnynodefeMetaData.Builder newInstance()
		{
			return new DigitalIdentityAndTrustAnynodefeMetaData.Builder();
		}

		public static DigitalIdentityAndTrustAnynodefeMetaData.Builder copyOf(
			DigitalIdentityAndTrustAnynodefeMetaData source)
		{
			return new DigitalIdentityAndTrustAnynodefeMetaData.Builder(source);
		}

		public static DigitalIdentityAndTrustAnynodefeMetaData.Builder restore(PbStore store)
		{
			return new DigitalIdentityAndTrustAnynodefeMetaData.Builder(store);
		}

		private boolean ignoreMigration20220419;
		private boolean ignoreMigration20220907;
		/**
		 * These initialisers are the defaults for newInstance and for the store-reading
		 * constructor. That constructor replaces the state only when the store holds a value
		 * fromString recognises.
		 */
		private ObjectInformationProcessingState certificateUpdateServiceProcessingState = ObjectInformationProcessingState.ACTIVE;
		/**
		 * Empty means no version has been set, and storeObjectSpecific then writes no entry for
		 * it.
		 */
		private PbOptional<PbIntUnsigned> certificateUpdateServiceVersion = PbOptional.empty();

		private Builder()
		{
			super();
		}

		/**
		 * Both flags are copied so that a copy-and-build keeps the source's state.
		 */
		private Builder(DigitalIdentityAndTrustAnynodefeMetaData source)
		{
			super(source);

			this.ignoreMigration20220419 = source.ignoreMigration20220419;
			this.ignoreMigration20220907 = source.ignoreMigration20220907;
			certificateUpdateServiceProcessingState = source.certificateUpdateServiceProcessingState;
			// The state and the version are copied by reference, so the source and the copy share
			// the same version PbOptional object.
			certificateUpdateServiceVersion = source.certificateUpdateServiceVersion;
		}

		/**
		 * A missing or non-boolean value leaves the field at its default of false. It matches what
		 * storeObjectSpecific omits.
		 */
		private Builder(PbStore store)
		{
			super(store);

			PbOptional<Boolean> ignoreMigration20220419 = store.getValueBool(Values.IGNORE_MIGRATION_20220419.getAddress());
			if (ignoreMigration20220419.isPresent())
			{
				this.ignoreMigration20220419 = ignoreMigration20220419.get();
			}

			PbOptional<Boolean> ignoreMigration20220907 = store.getValueBool(Values.IGNORE_MIGRATION_20220907.getAddress());
			if (ignoreMigration20220907.isPresent())
			{
				this.ignoreMigration20220907 = ignoreMigration20220907.get();
			}

			// If the entry is missing or fromString does not recognise it, the ACTIVE default from
			// the field initialiser stays.
			PbOptional<ObjectInformationProcessingState> certificateUpdateServiceProcessingState = ObjectInformationProcessingState.fromString(store.getValue(Values.CERTIFICATE_UPDATE_SERVICE_PROCESSING_STATE.getAddress()));
			if (certificateUpdateServiceProcessingState.isPresent()) {
				this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState.get();
			}

			// Unlike the other fields, the version is assigned unconditionally. Whatever
			// PbIntUnsigned.fromInt yields for this entry replaces the empty default.
			this.certificateUpdateServiceVersion = PbIntUnsigned.fromInt(store.getValueInt(Values.CERTIFICATE_UPDATE_SERVICE_VERSION.getAddress()));
		}

		@Override
		public PbIntUnsigned getVersion()
		{
			return VERSION;
		}

		@Override
		public PbIntUnsigned getCompatibility()
		{
			return COMPATIBILITY;
		}

		public boolean isIgnoreMigration20220419()
		{
			return ignoreMigration20220419;
		}

		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setIgnoreMigration20220419(boolean ignoreMigration20220419)
		{
			this.ignoreMigration20220419 = ignoreMigration20220419;
			return this;
		}

		public boolean isIgnoreMigration20220907()
		{
			return ignoreMigration20220907;
		}

		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setIgnoreMigration20220907(boolean ignoreMigration20220907)
		{
			this.ignoreMigration20220907 = ignoreMigration20220907;
			return this;
		}

		public ObjectInformationProcessingState getCertificateUpdateServiceProcessingState() {
			return certificateUpdateServiceProcessingState;
		}

		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setCertificateUpdateServiceProcessingState(ObjectInformationProcessingState certificateUpdateServiceProcessingState) {
			// Rejecting null here keeps the non-null rule that equalsObjectSpecific and
			// hashCodeObjectSpecific rely on.
			PbArguments.checkNotNull(certificateUpdateServiceProcessingState, "certificateUpdateServiceProcessingState");
			this.certificateUpdateServiceProcessingState = certificateUpdateServiceProcessingState;
			return this;
		}

		public PbOptional<PbIntUnsigned> getCertificateUpdateServiceVersion() {
			return certificateUpdateServiceVersion;
		}

		/**
		 * Passing an empty PbOptional clears the version. A null PbOptional is rejected.
		 */
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbOptional<PbIntUnsigned> certificateUpdateServiceVersion) {
			PbArguments.checkNotNull(certificateUpdateServiceVersion, "certificateUpdateServiceVersion");
			this.certificateUpdateServiceVersion = certificateUpdateServiceVersion;
			return this;
		}

		/**
		 * A convenience overload that wraps the given version as present. To clear the version,
		 * use the PbOptional overload with an empty value.
		 */
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setCertificateUpdateServiceVersion(PbIntUnsigned certificateUpdateServiceVersion) {
			return setCertificateUpdateServiceVersion(PbOptional.of(certificateUpdateServiceVersion));
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setObjectInformationId(PbOptional<PbIdentifier> objectInformationId) {
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setObjectInformationId(PbIdentifier objectInformationId) {
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setObjectInformationId(objectInformationId);
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData build()
		{
			return new DigitalIdentityAndTrustAnynodefeMetaData(this);
		}

		/**
		 * These overrides only narrow the return type for chaining.
		 */
		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setNote(String notes)
		{
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setNote(notes);
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setNodeWizard(PbOptional<NodeWizardMetaData> nodeWizard)
		{
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setNodeWizard(NodeWizardMetaData nodeWizard)
		{
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setNodeWizard(nodeWizard);
		}

		@Override
		public DigitalIdentityAndTrustAnynodefeMetaData.Builder setGeneratedBy(String generatedBy)
		{
			return (DigitalIdentityAndTrustAnynodefeMetaData.Builder) super.setGeneratedBy(generatedBy);
		}
	}
}

/*
 * Holds one registered endpoint's status as an immutable value of two URI strings and six optional
 * attributes, and converts it to and from a PbStore. Values are assembled in the nested Builder,
 * and build() hands them to the private constructor. store() writes each field under the address
 * of its Values constant, and restore() reads the same addresses back into a fresh Builder, so
 * both directions share one key set. Instances cache their hash code lazily in a mutable field,
 * and equals uses that cache only as an early exit.
 */
package de.galberex.anynodemon.status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable apart from the cached hash, whose lazy filling yields the same number whenever it runs
 * because every field it reads is final.
 */
public final class NodeDetailStatusRegisteredSfBEndpoint {

	/**
	 * Returns the default instance of the class.
	 * 
	 * The default instance has only the builder's default values set.
	 * 
	 * @return default instance
	 */
	public static NodeDetailStatusRegisteredSfBEndpoint getDefaultInstance() {
		// The shared default has both URIs set to the empty string and all six optionals empty,
		// because that is the state of a Builder on which no setter was called.
		return DEFAULT_INSTANCE;
	}

	/**
	 * Returns a instance that is restored from a {@link Store}.
	 * <p>
	 * Only known values are restored.
	 * 
	 * @param store
	 *            to restore.
	 * @return instance that corresponds to the given store.
	 */
	public static NodeDetailStatusRegisteredSfBEndpoint restore(final PbStore store) {
		// Keys missing from the store leave the Builder defaults in place, so an empty store
		// yields an instance equal to the default instance.
		return Builder.restore(store).build();
	}

	/**
	 * Private constructor.
	 */
	private NodeDetailStatusRegisteredSfBEndpoint(final Builder builder) {

		// Validate parameter
		PbArguments.checkNotNull(builder, "builder");

		// Prepare members
		this.ucmaEndpointSipUri = builder.ucmaEndpointSipUri;
		// References are copied, so setter calls on the builder afterwards replace only its own
		// fields; one builder can therefore build several independent instances.
		this.ucmaEndpointLineUri = builder.ucmaEndpointLineUri;
		this.ucmaEndpointUserName = builder.ucmaEndpointUserName;
		this.ucmaEndpointOrganizationalUnit = builder.ucmaEndpointOrganizationalUnit;
		this.ucmaEndpointCommonAreaPhone = builder.ucmaEndpointCommonAreaPhone;
		this.ucmaEndpointRegisterState = builder.ucmaEndpointRegisterState;
		this.ucmaEndpointFailedReason = builder.ucmaEndpointFailedReason;
		this.ucmaEndpointTerminatedReason = builder.ucmaEndpointTerminatedReason;
	}

	/**
	 * Never null: the builder starts at the empty string and its setter rejects null, so an unset
	 * URI reads as "".
	 */
	public String getUcmaEndpointSipUri() {
		return this.ucmaEndpointSipUri;
	}

	public String getUcmaEndpointLineUri() {
		return this.ucmaEndpointLineUri;
	}

	/**
	 * Absence is an empty PbOptional, never null, for this getter and the five optional getters
	 * below.
	 */
	public PbOptional<String> getUcmaEndpointUserName() {
		return this.ucmaEndpointUserName;
	}

	public PbOptional<String> getUcmaEndpointOrganizationalUnit() {
		return this.ucmaEndpointOrganizationalUnit;
	}

	public PbOptional<Boolean> getUcmaEndpointCommonAreaPhone() {
		return this.ucmaEndpointCommonAreaPhone;
	}

	public PbOptional<UcmaEndpointRegisterState> getUcmaEndpointRegisterState() {
		return this.ucmaEndpointRegisterState;
	}

	public PbOptional<UcmaEndpointFailedReason> getUcmaEndpointFailedReason() {
		return this.ucmaEndpointFailedReason;
	}

	public PbOptional<UcmaEndpointTerminatedReason> getUcmaEndpointTerminatedReason() {
		return this.ucmaEndpointTerminatedReason;
	}

	/**
	 * Stores this instance to a {@link Store}.
	 * 
	 * @return store that corresponds to this instance.
	 */
	public PbStore store() {

		final PbStore.Builder builder = PbStore.Builder.newInstance();

		// Both URIs are written even when empty, so a store of the default instance still carries
		// these two keys with "" as their value.
		builder.setValue(Values.UCMA_ENDPOINT_SIP_URI.getAddress(), this.ucmaEndpointSipUri);
		builder.setValue(Values.UCMA_ENDPOINT_LINE_URI.getAddress(), this.ucmaEndpointLineUri);

		// Absent optionals write no key at all; restore then finds nothing and leaves the
		// builder's empty default, so an absent value survives a round trip as absent.
		if (this.ucmaEndpointUserName.isPresent()) {
			builder.setValue(Values.UCMA_ENDPOINT_USER_NAME.getAddress(), this.ucmaEndpointUserName.get());
		}
		if (this.ucmaEndpointOrganizationalUnit.isPresent()) {
			builder.setValue(Values.UCMA_ENDPOINT_ORGANIZATIONAL_UNIT.getAddress(), this.ucmaEndpointOrganizationalUnit.get());
		}

		if (this.ucmaEndpointCommonAreaPhone.isPresent()) {
			// Written with setValueBool because restore reads this key with getValueBool; changing
			// one side alone would break the round trip.
			builder.setValueBool(Values.UCMA_ENDPOINT_COMMON_AREA_PHONE.getAddress(), this.ucmaEndpointCommonAreaPhone.get());
		}

		if (this.ucmaEndpointRegisterState.isPresent()) {
			// Enum values are written with setValue, and restore parses the stored text with the
			// enum's fromString, so the two must agree on the text form of each constant.
			builder.setValue(Values.UCMA_ENDPOINT_REGISTER_STATE.getAddress(), this.ucmaEndpointRegisterState.get());
		}
		if (this.ucmaEndpointFailedReason.isPresent()) {
			builder.setValue(Values.UCMA_ENDPOINT_FAILED_REASON.getAddress(), this.ucmaEndpointFailedReason.get());
		}
		if (this.ucmaEndpointTerminatedReason.isPresent()) {
			builder.setValue(Values.UCMA_ENDPOINT_TERMINATED_REASON.getAddress(), this.ucmaEndpointTerminatedReason.get());
		}

		return builder.build();
	}

	/**
	 * Creates a new builder and initializes its attributes with the values that
	 * are currently present in this instance.
	 * 
	 * @return initialized builder.
	 */
	public Builder newBuilder() {
		// Starts from the current values, so calling build() with no setter calls yields an
		// instance equal to this one.
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {

		// Zero means not yet computed; a result that is truly 0 is stored as 0 and is therefore
		// recomputed on every call, which costs time but gives the same number.
		int hash = this.hash;
		if (hash == 0) {
			final int prime = 31;
			hash = 1;
			// Mixes all eight fields in a fixed order with the usual 31 multiplier; equals
			// compares the same eight fields, so a new field must be added to both.
			hash = prime * hash + this.ucmaEndpointSipUri.hashCode();
			hash = prime * hash + this.ucmaEndpointLineUri.hashCode();
			hash = prime * hash + this.ucmaEndpointUserName.hashCode();
			hash = prime * hash + this.ucmaEndpointOrganizationalUnit.hashCode();
			hash = prime * hash + this.ucmaEndpointCommonAreaPhone.hashCode();
			hash = prime * hash + this.ucmaEndpointRegisterState.hashCode();
			hash = prime * hash + this.ucmaEndpointFailedReason.hashCode();
			hash = prime * hash + this.ucmaEndpointTerminatedReason.hashCode();
			this.hash = hash;
		}

		return hash;
	}

	@Override
	public boolean equals(final Object obj) {

		// Identity
		if (this == obj) {
			return true;
		}

		// Type
		if (!(obj instanceof NodeDetailStatusRegisteredSfBEndpoint)) {
			return false;
		}

		final NodeDetailStatusRegisteredSfBEndpoint other = (NodeDetailStatusRegisteredSfBEndpoint) obj;

		// Cheap attribute check
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		// Children
		if (!this.ucmaEndpointSipUri.equals(other.ucmaEndpointSipUri))
			return false;
		if (!this.ucmaEndpointLineUri.equals(other.ucmaEndpointLineUri))
			return false;
		if (!this.ucmaEndpointUserName.equals(other.ucmaEndpointUserName))
			return false;
		if (!this.ucmaEndpointOrganizationalUnit.equals(other.ucmaEndpointOrganizationalUnit))
			return false;
		if (!this.ucmaEndpointCommonAreaPhone.equals(other.ucmaEndpointCommonAreaPhone))
			return false;
		if (!this.ucmaEndpointRegisterState.equals(other.ucmaEndpointRegisterState))
			return false;
		if (!this.ucmaEndpointFailedReason.equals(other.ucmaEndpointFailedReason))
			return false;
		if (!this.ucmaEndpointTerminatedReason.equals(other.ucmaEndpointTerminatedReason))
			return false;

		// Reached only when every field is equal, including optionals that are empty on both
		// sides.
		return true;
	}

	@Override
	public String toString() {
		// Builds a complete store on each call, so the text follows the store's own format and key
		// names.
		return store().toString();
	}

	/**
	 * The default instance of {@link NodeDetailStatusRegisteredSfBEndpoint}.
	 */
	private static final NodeDetailStatusRegisteredSfBEndpoint DEFAULT_INSTANCE =
			new NodeDetailStatusRegisteredSfBEndpoint(Builder.newInstance());

	/**
	 * Non-null for the life of the instance, because each comes from a builder field that is
	 * initialised non-null and guarded against null by its setter.
	 */
	private final String ucmaEndpointSipUri;
	private final String ucmaEndpointLineUri;
	private final PbOptional<String> ucmaEndpointUserName;
	private final PbOptional<String> ucmaEndpointOrganizationalUnit;
	private final PbOptional<Boolean> ucmaEndpointCommonAreaPhone;
	private final PbOptional<UcmaEndpointRegisterState> ucmaEndpointRegisterState;
	private final PbOptional<UcmaEndpointFailedReason> ucmaEndpointFailedReason;
	/**
	 * The PbOptional fields are compared and hashed as whole optionals, so empty and present
	 * values are told apart by the optional's own equals.
	 */
	private final PbOptional<UcmaEndpointTerminatedReason> ucmaEndpointTerminatedReason;

	/**
	 * The hash-code of the instance.
	 * <p>
	 * This value first has to be calculated.
	 */
	private int hash;

	/**
	 * Mutable and not thread-safe; each setter returns this for chaining, and only build() freezes
	 * the current values into an instance.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * Copies references from source; fields not changed afterwards are shared with the source
		 * instance.
		 */
		public static Builder copyOf(final NodeDetailStatusRegisteredSfBEndpoint source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {

			// validate parameter
			PbArguments.checkNotNull(store, "store");

			// initialize builder
			final Builder builder = Builder.newInstance();

			// A missing key leaves the empty-string default, so a store without either URI still
			// restores to a valid instance.
			final PbOptional<String> ucmaEndpointSipUri = store.getValue(Values.UCMA_ENDPOINT_SIP_URI.getAddress());
			if (ucmaEndpointSipUri.isPresent()) {
				builder.setUcmaEndpointSipUri(ucmaEndpointSipUri.get());
			}

			final PbOptional<String> ucmaEndpointLineUri = store.getValue(Values.UCMA_ENDPOINT_LINE_URI.getAddress());
			if (ucmaEndpointLineUri.isPresent()) {
				builder.setUcmaEndpointLineUri(ucmaEndpointLineUri.get());
			}

			final PbOptional<String> ucmaEndpointUserName = store.getValue(Values.UCMA_ENDPOINT_USER_NAME.getAddress());
			if (ucmaEndpointUserName.isPresent()) {
				// The optional itself is passed, which picks the PbOptional overload of the setter
				// rather than the plain-value one.
				builder.setUcmaEndpointUserName(ucmaEndpointUserName);
			}

			final PbOptional<String> ucmaEndpointOrganizationalUnit = store.getValue(Values.UCMA_ENDPOINT_ORGANIZATIONAL_UNIT.getAddress());
			if (ucmaEndpointOrganizationalUnit.isPresent()) {
				builder.setUcmaEndpointOrganizationalUnit(ucmaEndpointOrganizationalUnit);
			}

			final PbOptional<Boolean> ucmaEndpointCommonAreaPhone = store.getValueBool(Values.UCMA_ENDPOINT_COMMON_AREA_PHONE.getAddress());
			if (ucmaEndpointCommonAreaPhone.isPresent()) {
				builder.setUcmaEndpointCommonAreaPhone(ucmaEndpointCommonAreaPhone);
			}

			// fromString receives the raw optional text; its result is applied only when present,
			// otherwise the field stays empty.
			final PbOptional<UcmaEndpointRegisterState> ucmaEndpointRegisterState = UcmaEndpointRegisterState.fromString(
					store.getValue(Values.UCMA_ENDPOINT_REGISTER_STATE.getAddress()));
			if (ucmaEndpointRegisterState.isPresent()) {
				builder.setUcmaEndpointRegisterState(ucmaEndpointRegisterState);
			}

			final PbOptional<UcmaEndpointFailedReason> ucmaEndpointFailedReason = UcmaEndpointFailedReason.fromString(
					store.getValue(Values.UCMA_ENDPOINT_FAILED_REASON.getAddress()));
			if (ucmaEndpointFailedReason.isPresent()) {
				builder.setUcmaEndpointFailedReason(ucmaEndpointFailedReason);
			}

			final PbOptional<UcmaEndpointTerminatedReason> ucmaEndpointTerminatedReason = UcmaEndpointTerminatedReason.fromString(
					store.getValue(Values.UCMA_ENDPOINT_TERMINATED_REASON.getAddress()));
			if (ucmaEndpointTerminatedReason.isPresent()) {
				builder.setUcmaEndpointTerminatedReason(ucmaEndpointTerminatedReason);
			}

			// Returned unbuilt so a caller can adjust fields before calling build().
			return builder;
		}

		private Builder() {

		}

		private Builder(final NodeDetailStatusRegisteredSfBEndpoint source) {

			// The instance initializer below has already set the defaults; each of them is
			// overwritten here with the source's value.
			PbArguments.checkNotNull(source, "source");

			this.ucmaEndpointSipUri = source.ucmaEndpointSipUri;
			this.ucmaEndpointLineUri = source.ucmaEndpointLineUri;
			this.ucmaEndpointUserName = source.ucmaEndpointUserName;
			this.ucmaEndpointOrganizationalUnit = source.ucmaEndpointOrganizationalUnit;
			this.ucmaEndpointCommonAreaPhone = source.ucmaEndpointCommonAreaPhone;
			this.ucmaEndpointRegisterState = source.ucmaEndpointRegisterState;
			this.ucmaEndpointFailedReason = source.ucmaEndpointFailedReason;
			this.ucmaEndpointTerminatedReason = source.ucmaEndpointTerminatedReason;
		}

		public String getUcmaEndpointSipUri() {
			return this.ucmaEndpointSipUri;
		}

		/**
		 * The required URIs have no optional wrapper, so null is rejected and the empty string
		 * stands for unset.
		 */
		public Builder setUcmaEndpointSipUri(final String ucmaEndpointSipUri) {
			PbArguments.checkNotNull(ucmaEndpointSipUri, "ucmaEndpointSipUri");
			this.ucmaEndpointSipUri = ucmaEndpointSipUri;
			return this;
		}

		public String getUcmaEndpointLineUri() {
			return this.ucmaEndpointLineUri;
		}

		public Builder setUcmaEndpointLineUri(final String ucmaEndpointLineUri) {
			PbArguments.checkNotNull(ucmaEndpointLineUri, "ucmaEndpointLineUri");
			this.ucmaEndpointLineUri = ucmaEndpointLineUri;
			return this;
		}

		public PbOptional<String> getUcmaEndpointUserName() {
			return this.ucmaEndpointUserName;
		}

		public Builder setUcmaEndpointUserName(final PbOptional<String> ucmaEndpointUserName) {
			PbArguments.checkNotNull(ucmaEndpointUserName, "ucmaEndpointUserName");
			this.ucmaEndpointUserName = ucmaEndpointUserName;
			return this;
		}

		public Builder setUcmaEndpointUserName(final String ucmaEndpointUserName) {
			// Wraps the plain value in PbOptional.of; to clear the field, pass PbOptional.empty()
			// to the overload above instead.
			return setUcmaEndpointUserName(PbOptional.of(ucmaEndpointUserName));
		}

		public PbOptional<String> getUcmaEndpointOrganizationalUnit() {
			return this.ucmaEndpointOrganizationalUnit;
		}

		public Builder setUcmaEndpointOrganizationalUnit(final PbOptional<String> ucmaEndpointOrganizationalUnit) {
			PbArguments.checkNotNull(ucmaEndpointOrganizationalUnit, "ucmaEndpointOrganizationalUnit");
			this.ucmaEndpointOrganizationalUnit = ucmaEndpointOrganizationalUnit;
			return this;
		}

		public Builder setUcmaEndpointOrganizationalUnit(final String ucmaEndpointOrganizationalUnit) {
			return setUcmaEndpointOrganizationalUnit(PbOptional.of(ucmaEndpointOrganizationalUnit));
		}

		public PbOptional<Boolean> getUcmaEndpointCommonAreaPhone() {
			return this.ucmaEndpointCommonAreaPhone;
		}

		public Builder setUcmaEndpointCommonAreaPhone(final PbOptional<Boolean> ucmaEndpointCommonAreaPhone) {
			PbArguments.checkNotNull(ucmaEndpointCommonAreaPhone, "ucmaEndpointCommonAreaPhone");
			this.ucmaEndpointCommonAreaPhone = ucmaEndpointCommonAreaPhone;
			return this;
		}

		public Builder setUcmaEndpointCommonAreaPhone(final Boolean ucmaEndpointCommonAreaPhone) {
			return setUcmaEndpointCommonAreaPhone(PbOptional.of(ucmaEndpointCommonAreaPhone));
		}

		/**
		 * Boxes the primitive first, so both true and false arrive as a present optional.
		 */
		public Builder setUcmaEndpointCommonAreaPhone(final boolean ucmaEndpointCommonAreaPhone) {
			return setUcmaEndpointCommonAreaPhone(PbOptional.of(Boolean.valueOf(ucmaEndpointCommonAreaPhone)));
		}

		public PbOptional<UcmaEndpointRegisterState> getUcmaEndpointRegisterState() {
			return this.ucmaEndpointRegisterState;
		}

		public Builder setUcmaEndpointRegisterState(final PbOptional<UcmaEndpointRegisterState> ucmaEndpointRegisterState) {
			PbArguments.checkNotNull(ucmaEndpointRegisterState, "ucmaEndpointRegisterState");
			this.ucmaEndpointRegisterState = ucmaEndpointRegisterState;
			return this;
		}

		public Builder setUcmaEndpointRegisterState(final UcmaEndpointRegisterState ucmaEndpointRegisterState) {
			return setUcmaEndpointRegisterState(PbOptional.of(ucmaEndpointRegisterState));
		}

		public PbOptional<UcmaEndpointFailedReason> getUcmaEndpointFailedReason() {
			return this.ucmaEndpointFailedReason;
		}

		public Builder setUcmaEndpointFailedReason(final PbOptional<UcmaEndpointFailedReason> ucmaEndpointFailedReason) {
			PbArguments.checkNotNull(ucmaEndpointFailedReason, "ucmaEndpointFailedReason");
			this.ucmaEndpointFailedReason = ucmaEndpointFailedReason;
			return this;
		}

		public Builder setUcmaEndpointFailedReason(final UcmaEndpointFailedReason ucmaEndpointFailedReason) {
			return setUcmaEndpointFailedReason(PbOptional.of(ucmaEndpointFailedReason));
		}

		public PbOptional<UcmaEndpointTerminatedReason> getUcmaEndpointTerminatedReason() {
			return this.ucmaEndpointTerminatedReason;
		}

		public Builder setUcmaEndpointTerminatedReason(final PbOptional<UcmaEndpointTerminatedReason> ucmaEndpointTerminatedReason) {
			PbArguments.checkNotNull(ucmaEndpointTerminatedReason, "ucmaEndpointTerminatedReason");
			this.ucmaEndpointTerminatedReason = ucmaEndpointTerminatedReason;
			return this;
		}

		public Builder setUcmaEndpointTerminatedReason(final UcmaEndpointTerminatedReason ucmaEndpointTerminatedReason) {
			return setUcmaEndpointTerminatedReason(PbOptional.of(ucmaEndpointTerminatedReason));
		}

		/**
		 * Each call makes a new instance with a hash cache of 0, so builder methods that call
		 * build() pay for a full object every time.
		 */
		public NodeDetailStatusRegisteredSfBEndpoint build() {
			return new NodeDetailStatusRegisteredSfBEndpoint(this);
		}

		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			// Rebuilds from the current fields, so the result changes after any setter call; a
			// builder mutated while kept in a hash-based collection will be looked up under the
			// wrong hash.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Builders are equal when the instances they would build are equal, so two separately
			// filled builders with the same values compare equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

		private String ucmaEndpointSipUri;
		private String ucmaEndpointLineUri;
		private PbOptional<String> ucmaEndpointUserName;
		private PbOptional<String> ucmaEndpointOrganizationalUnit;
		private PbOptional<Boolean> ucmaEndpointCommonAreaPhone;
		private PbOptional<UcmaEndpointRegisterState> ucmaEndpointRegisterState;
		private PbOptional<UcmaEndpointFailedReason> ucmaEndpointFailedReason;
		private PbOptional<UcmaEndpointTerminatedReason> ucmaEndpointTerminatedReason;

		{
			// Runs before the body of either constructor, giving every field a non-null start
			// value that later checks and getters rely on.
			this.ucmaEndpointSipUri = "";
			this.ucmaEndpointLineUri = "";
			this.ucmaEndpointUserName = PbOptional.empty();
			this.ucmaEndpointOrganizationalUnit = PbOptional.empty();
			this.ucmaEndpointCommonAreaPhone = PbOptional.empty();
			this.ucmaEndpointRegisterState = PbOptional.empty();
			this.ucmaEndpointFailedReason = PbOptional.empty();
			this.ucmaEndpointTerminatedReason = PbOptional.empty();
		}
	}

	/**
	 * Each constant's string is the key used both by store() and by restore(); renaming one
	 * changes the stored format, and data written under the old key is then not restored.
	 */
	private enum Values implements PbStoreField {
		UCMA_ENDPOINT_SIP_URI("ucmaEndpointSipUri"),
		UCMA_ENDPOINT_LINE_URI("ucmaEndpointLineUri"),
		UCMA_ENDPOINT_USER_NAME("ucmaEndpointUserName"),
		UCMA_ENDPOINT_ORGANIZATIONAL_UNIT("ucmaEndpointOrganizationalUnit"),
		UCMA_ENDPOINT_COMMON_AREA_PHONE("ucmaEndpointCommonAreaPhone"),
		UCMA_ENDPOINT_REGISTER_STATE("ucmaEndpointRegisterState"),
		UCMA_ENDPOINT_FAILED_REASON("ucmaEndpointFailedReason"),
		UCMA_ENDPOINT_TERMINATED_REASON("ucmaEndpointTerminatedReason");

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			// Each address is created once when the enum loads and is then shared by every store
			// and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}

		private final PbStoreAddress address;
	}
}

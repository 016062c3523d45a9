package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value holding the capability flags; each instance is built through Builder and can
 * round-trip through a PbStore.
 */
public final class AnaAdminCapabilitiesResponseData {
	/**
	 * Built from an empty builder, so the default instance carries an empty flag set.
	 */
	private static final AnaAdminCapabilitiesResponseData DEFAULT_INSTANCE = new AnaAdminCapabilitiesResponseData(
			Builder.newInstance());

	/**
	 * @return the default instance of this class.
	 */
	public static AnaAdminCapabilitiesResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * @param store the {@link PbStore} to restore the values from.
	 * @return parses the given {@link PbStore} and returns the parsed {@link AnaAdminCapabilitiesResponseData}.
	 */
	public static AnaAdminCapabilitiesResponseData restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbFlagSet<AnaAdminCapability> capabilities;

	/**
	 * Cached hash code, filled lazily; the race is benign because every thread computes the same
	 * value from final fields.
	 */
	private int hash;

	private AnaAdminCapabilitiesResponseData(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		capabilities = builder.capabilities;
	}

	/**
	 * @return the {@link AnaAdminCapability}s, anyNodeAdmin has.
	 */
	public PbFlagSet<AnaAdminCapability> getCapabilities() {
		return capabilities;
	}

	/**
	 * @return the corresponding {@link PbStore}.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The flag set is always written, even when empty, so a restored store never lacks the
		// field.
		storeBuilder.setValue(Values.CAPABILITIES.getAddress(), capabilities);

		return storeBuilder.build();
	}

	/**
	 * @return a {@link Builder} with the values as the current instance.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		// A real hash of 0 is recomputed on every call but stays correct.
		if (result == 0) { // 0 means not calculated, although this may happen...
			final int prime = 31;

			result = 1;
			result = prime * result + capabilities.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnaAdminCapabilitiesResponseData)) {
			return false;
		}
		AnaAdminCapabilitiesResponseData other = (AnaAdminCapabilitiesResponseData) obj;
		// Hashes are compared only when both are cached; a differing cached pair proves inequality
		// without comparing fields.
		if ((hash != 0) && (other.hash != 0) && hash != other.hash) { // Attempt further optimization, if hash codes are
																		// already calculated and different...
			return false;
		}
		if (!capabilities.equals(other.capabilities)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	/**
	 * Builder class for easy modification of this class.
	 */
	public static final class Builder {
		/**
		 * @return a new {@link Builder} with default values.
		 */
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * @return a new {@link Builder} using the values from the given instance.
		 */
		public static Builder copyOf(AnaAdminCapabilitiesResponseData source) {
			return new Builder(source);
		}

		/**
		 * @return a new {@link Builder} initialized from the given {@link PbStore}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// Names not among AnaAdminCapability.values() are handled by PbFlagSet.parseOptional;
			// a missing field leaves the builder's empty default.
			PbOptional<PbFlagSet<AnaAdminCapability>> capabilities = PbFlagSet.parseOptional(
					store.getValue(Values.CAPABILITIES.getAddress()), AnaAdminCapability.values(),
					AnaAdminCapability.class);

			if (capabilities.isPresent()) {
				builder.setCapabilities(capabilities.get());
			}

			return builder;
		}

		/**
		 * Empty by default, so build() never sees a null flag set.
		 */
		private PbFlagSet<AnaAdminCapability> capabilities = PbFlagSet.getEmptyInstance();

		private Builder() { // Only accessible by static method newInstance().
		}

		private Builder(AnaAdminCapabilitiesResponseData source) { // Only accessible by static method copyOf().
			PbArguments.checkNotNull(source, "source");

			capabilities = source.capabilities;
		}

		/**
		 * @return the currently set {@link AnaAdminCapability}s.
		 */
		public PbFlagSet<AnaAdminCapability> getCapabilities() {
			return capabilities;
		}

		/**
		 * <p>
		 * Sets the used {@link AnaAdminCapability}s.
		 * </p>
		 *
		 * <p>
		 * Modifies the values of this builder.
		 * </p>
		 *
		 * <p>
		 * By default this is set to an empty {@link PbFlagSet}.
		 * </p>
		 *
		 * @param capabilities the {@link AnaAdminCapability}s used by anyNodeAdmin.
		 * @return this builder instance
		 */
		public Builder setCapabilities(PbFlagSet<AnaAdminCapability> capabilities) {
			PbArguments.checkNotNull(capabilities, "capabilities");

			this.capabilities = capabilities;

			return this;
		}

		/**
		 * @return a newly created {@link AnaAdminCapabilitiesResponseData} with the values of this builder.
		 */
		public AnaAdminCapabilitiesResponseData build() {
			return new AnaAdminCapabilitiesResponseData(this);
		}

		/**
		 * The same as calling build().store().
		 *
		 * @return the corresponding {@link PbStore}.
		 */
		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a throwaway instance, so a builder hashes and compares by its current values and
		 * its hash changes after each setter.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store keys; renaming one changes the stored format and breaks restoring older stores.
	 */
	private enum Values implements PbStoreField {
		CAPABILITIES("capabilities");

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
}

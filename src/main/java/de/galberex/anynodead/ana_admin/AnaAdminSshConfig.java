package de.galberex.anynodead.ana_admin;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable SSH configuration wrapping an address list; the list is stored as a nested sub-store.
 */
public final class AnaAdminSshConfig {
	private static final AnaAdminSshConfig DEFAULT_INSTANCE = new AnaAdminSshConfig(Builder.newInstance());

	/**
	 * @return the default instance of this class.
	 */
	public static AnaAdminSshConfig getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * @param store the {@link PbStore} to restore the values from.
	 * @return parses the given {@link PbStore} and returns the parsed {@link AnaAdminSshConfig}.
	 */
	public static AnaAdminSshConfig restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final AnaAdminSshAddressList addresses;

	private int hash;

	private AnaAdminSshConfig(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		addresses = builder.addresses;
	}

	/**
	 * @return the SSH addresses.
	 */
	public AnaAdminSshAddressList getAddresses() {
		return addresses;
	}

	/**
	 * @return the corresponding {@link PbStore}.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An empty list is not written at all, so an empty config stores as an empty store;
		// restore then falls back to the empty list.
		if (!addresses.isEmpty()) {
			storeBuilder.setStore(Stores.ADDRESSES.getAddress(), addresses.store());
		}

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
		// A real hash of 0 is just recomputed on later calls.
		if (result == 0) { // 0 means not calculated, although this may happen...
			final int prime = 31;

			result = 1;
			result = prime * result + addresses.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AnaAdminSshConfig)) {
			return false;
		}
		AnaAdminSshConfig other = (AnaAdminSshConfig) obj;
		// Unequal cached hashes are enough to answer false without comparing the lists.
		if ((hash != 0) && (other.hash != 0) && hash != other.hash) { // Attempt further optimization, if hash codes are
																		// already calculated and different...
			return false;
		}
		if (!addresses.equals(other.addresses)) {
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
		public static Builder copyOf(AnaAdminSshConfig source) {
			return new Builder(source);
		}

		/**
		 * @return a new {@link Builder} initialized from the given {@link PbStore}.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// A missing sub-store leaves the default empty list, which matches how store() writes
			// an empty one.
			PbOptional<PbStore> addresses = store.getStore(Stores.ADDRESSES.getAddress());

			if (addresses.isPresent()) {
				builder.setAddresses(AnaAdminSshAddressList.restore(addresses.get()));
			}

			return builder;
		}

		/**
		 * Starts as the shared empty list, never null.
		 */
		private AnaAdminSshAddressList addresses = AnaAdminSshAddressList.getEmptyInstance();

		private Builder() { // Only accessible by static method newInstance().
		}

		private Builder(AnaAdminSshConfig source) { // Only accessible by static method copyOf().
			PbArguments.checkNotNull(source, "source");

			addresses = source.addresses;
		}

		/**
		 * @return the currently set SSH addresses.
		 */
		public AnaAdminSshAddressList getAddresses() {
			return addresses;
		}

		/**
		 * <p>
		 * Sets the SSH addresses.
		 * </p>
		 *
		 * <p>
		 * Modifies the values of this builder.
		 * </p>
		 *
		 * <p>
		 * By default this is set to an empty {@link AnaAdminSshAddressList}.
		 * </p>
		 *
		 * @param addresses the SSH addresses.
		 * @return this builder instance
		 */
		public Builder setAddresses(AnaAdminSshAddressList addresses) {
			PbArguments.checkNotNull(addresses, "addresses");

			this.addresses = addresses;

			return this;
		}

		/**
		 * @return a newly created {@link AnaAdminSshConfig} with the values of this builder.
		 */
		public AnaAdminSshConfig build() {
			return new AnaAdminSshConfig(this);
		}

		/**
		 * The same as calling build().store().
		 *
		 * @return the corresponding {@link PbStore}.
		 */
		public PbStore store() {
			return build().store();
		}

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
	 * Key of the nested store; changing it breaks restoring stores saved earlier.
	 */
	private enum Stores implements PbStoreField {
		ADDRESSES("addresses");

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

/*
 * Holds the network interface table sent back for a get-interfaces request and converts it to and
 * from a PbStore under the "networkInterfaces" address. The Builder starts from the empty table,
 * restore replaces it only when the store has that entry, and build wraps the builder's current
 * table in an immutable instance. store writes the table on every call, including when it is
 * empty. The Builder's hash, equality and text all go through a freshly built instance.
 */
package de.galberex.anfe.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.network.NetworkInterfaceTable;

public final class GetNetworkInterfacesResponseData {
	/**
	 * Built through the Builder, so the default instance holds the empty table.
	 */
	private static final GetNetworkInterfacesResponseData DEFAULT_INSTANCE = new GetNetworkInterfacesResponseData(Builder.newInstance());

	public static GetNetworkInterfacesResponseData getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static GetNetworkInterfacesResponseData restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final NetworkInterfaceTable networkInterfaces;

	/**
	 * Copies the builder's table reference at build time; a later setNetworkInterfaces on the same
	 * builder does not change this instance.
	 */
	private GetNetworkInterfacesResponseData(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.networkInterfaces = builder.networkInterfaces;
	}

	public NetworkInterfaceTable getNetworkInterfaces() {
		return networkInterfaces;
	}

	/**
	 * includeDefaults is ignored: the table is always written, even when empty.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setStore(Stores.NETWORK_INTERFACES.getAddress(), networkInterfaces.store());
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Not cached, so every call hashes the whole interface table again.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With a table hash of h the result is 31 * 1 + h, so a table hashing to 0 gives 31.
		result = prime * result + networkInterfaces.hashCode();
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof GetNetworkInterfacesResponseData)) {
			return false;
		}
		final GetNetworkInterfacesResponseData other = (GetNetworkInterfacesResponseData) obj;
		// There is no cached hash, so equality always compares the two tables directly.
		if (!networkInterfaces.equals(other.networkInterfaces)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Shows the stored form, which is the same content the client receives.
		return store(false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final GetNetworkInterfacesResponseData source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = Builder.newInstance();
			// A missing "networkInterfaces" entry yields the empty table, never null.
			final PbOptional<PbStore> networkInterfacesStore = store.getStore(Stores.NETWORK_INTERFACES.getAddress());
			if (networkInterfacesStore.isPresent()) {
				builder.setNetworkInterfaces(NetworkInterfaceTable.restore(networkInterfacesStore.get()));
			}

			return builder;
		}

		private NetworkInterfaceTable networkInterfaces;

		private Builder() {
			super();
			// Starting from the empty table keeps the field non-null for store and hashCode, even
			// if no setter is called.
			this.networkInterfaces = NetworkInterfaceTable.getEmptyInstance();
		}

		private Builder(final GetNetworkInterfacesResponseData source) {
			PbArguments.checkNotNull(source, "source");
			// Shares the source table rather than copying it.
			this.networkInterfaces = source.networkInterfaces;
		}

		public NetworkInterfaceTable getNetworkInterfaces() {
			return this.networkInterfaces;
		}

		public Builder setNetworkInterfaces(final NetworkInterfaceTable networkInterfaces) {
			// Rejecting null keeps the builder's field non-null, which build, store and hashCode
			// depend on.
			PbArguments.checkNotNull(networkInterfaces, "networkInterfaces");
			this.networkInterfaces = networkInterfaces;
			return this;
		}

		public GetNetworkInterfacesResponseData build() {
			return new GetNetworkInterfacesResponseData(this);
		}

		public final PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builds a new instance on every call, so hash and equality follow the current builder
		 * contents.
		 */
		@SuppressWarnings("javadoc")
		@Override
		public final int hashCode() {
			return build().hashCode();
		}

		@SuppressWarnings("javadoc")
		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder)obj;
			return this.build().equals(other.build());
		}

		@SuppressWarnings("javadoc")
		@Override
		public final String toString() {
			return build().toString();
		}
	}

	private enum Stores implements PbStoreField {
		/**
		 * The string is the key in the stored data; if it changed, restore would no longer find
		 * stores written with the old key and would fall back to the empty table.
		 */
		NETWORK_INTERFACES("networkInterfaces");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}

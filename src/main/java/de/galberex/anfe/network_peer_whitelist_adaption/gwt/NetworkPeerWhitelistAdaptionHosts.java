/*
 * Holds an optional old host and an optional new host for a whitelist adaption, each an
 * InFilterEntryHost wrapped in a PbOptional. Instances come only from the nested Builder, through
 * newInstance, copyOf or restore, and newBuilder starts a Builder from an existing value. store
 * writes the present hosts under the keys oldHost and newHost, and toString prints that store.
 * equals, hashCode and compareTo all use both fields, with oldHost checked first.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkPeerWhitelistAdaptionHosts implements Comparable<NetworkPeerWhitelistAdaptionHosts> {
	// Leaking ok because immutable
	private static final NetworkPeerWhitelistAdaptionHosts DEFAULT_INSTANCE =
			new NetworkPeerWhitelistAdaptionHosts(Builder.newInstance());

	public static NetworkPeerWhitelistAdaptionHosts newInstance(
			PbOptional<InFilterEntryHost> oldHost, PbOptional<InFilterEntryHost> newHost) {
		return Builder.newInstance().setOldHost(oldHost).setNewHost(newHost).build();
	}

	public static NetworkPeerWhitelistAdaptionHosts getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkPeerWhitelistAdaptionHosts restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<InFilterEntryHost> oldHost;
	private final PbOptional<InFilterEntryHost> newHost;
	/**
	 * Filled lazily by hashCode; 0 means not yet computed, so a hash that works out to 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private NetworkPeerWhitelistAdaptionHosts(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		oldHost = builder.oldHost;
		newHost = builder.newHost;
	}

	public PbOptional<InFilterEntryHost> getOldHost() {
		return oldHost;
	}

	public PbOptional<InFilterEntryHost> getNewHost() {
		return newHost;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// An absent host gets no entry, so a value with both hosts empty yields an empty store.
		if (oldHost.isPresent()) {
			storeBuilder.setValue(Values.OLD_HOST.getAddress(), oldHost.get());
		}
		if (newHost.isPresent()) {
			storeBuilder.setValue(Values.NEW_HOST.getAddress(), newHost.get());
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// The usual 31-based mix: with hash codes h1 for oldHost and h2 for newHost the result is
		// 31*(31+h1)+h2, e.g. h1=1 and h2=2 give 31*32+2 = 994.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + oldHost.hashCode();
			result = prime * result + newHost.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetworkPeerWhitelistAdaptionHosts)) {
			return false;
		}
		NetworkPeerWhitelistAdaptionHosts other = (NetworkPeerWhitelistAdaptionHosts) obj;
		// Quick rejection that applies only when both hashes are already cached and they differ;
		// otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!oldHost.equals(other.oldHost)) {
			return false;
		}
		if (!newHost.equals(other.newHost)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(NetworkPeerWhitelistAdaptionHosts source) {
			return new Builder(source);
		}

		/**
		 * Rejects a null store; the returned builder starts with both hosts empty.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			return builder;
		}

		/**
		 * Both hosts default to empty and never become null, because the optional setters reject
		 * null.
		 */
		private PbOptional<InFilterEntryHost> oldHost = PbOptional.empty();
		private PbOptional<InFilterEntryHost> newHost = PbOptional.empty();

		private Builder() {
		}

		private Builder(NetworkPeerWhitelistAdaptionHosts source) {
			PbArguments.checkNotNull(source, "source");
			oldHost = source.oldHost;
			newHost = source.newHost;
		}

		public PbOptional<InFilterEntryHost> getOldHost() {
			return oldHost;
		}

		public Builder setOldHost(PbOptional<InFilterEntryHost> oldHost) {
			PbArguments.checkNotNull(oldHost, "oldHost");
			this.oldHost = oldHost;
			return this;
		}

		/**
		 * Wraps a plain host with PbOptional.of and then goes through the optional setter and its
		 * null check.
		 */
		public Builder setOldHost(InFilterEntryHost oldHost) {
			return setOldHost(PbOptional.of(oldHost));
		}

		public PbOptional<InFilterEntryHost> getNewHost() {
			return newHost;
		}

		public Builder setNewHost(PbOptional<InFilterEntryHost> newHost) {
			PbArguments.checkNotNull(newHost, "newHost");
			this.newHost = newHost;
			return this;
		}

		public Builder setNewHost(InFilterEntryHost newHost) {
			return setNewHost(PbOptional.of(newHost));
		}

		public NetworkPeerWhitelistAdaptionHosts build() {
			return new NetworkPeerWhitelistAdaptionHosts(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh instance on each call, so two builders holding the same hosts hash alike
		 * and compare equal.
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
	 * Store keys used by store, one per host field.
	 */
	private enum Values implements PbStoreField {
		OLD_HOST("oldHost"), NEW_HOST("newHost");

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

	@Override
	public int compareTo(NetworkPeerWhitelistAdaptionHosts other) {
		// Orders by oldHost, and newHost only breaks ties: two values with equal old hosts are
		// ordered by their new hosts.
		int result = 0;

		result = PbOptional.compare(oldHost, other.oldHost);
		if (result != 0) {
			return result;
		}

		result = PbOptional.compare(newHost, other.newHost);
		return result;
	}
}

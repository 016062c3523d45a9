/*
 * An immutable value that holds a static network mapping: an optional host, lists of TCP and UDP
 * port mappings, and a store of entries this class does not recognize. Instances come only from
 * the Builder, which starts from empty defaults, copies an existing instance, restores from a
 * PbStore or takes its parts from an InMapStaticOptions. store() writes the value back, and
 * toXzwo() converts it the other way. Restore moves every unrecognized entry into unknownOptions,
 * and store() merges them back, so those entries survive a restore/store round trip. The hash is
 * computed on first use and then cached.
 */
package de.galberex.anfe.config.network_static_mapping;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.map.static_.InMapStaticOptions;
import de.galberex.xzwo.in.map.static_.InMapStaticOptionsHost;
import de.galberex.xzwo.in.map.static_.InMapStaticTcpPortMappingList;
import de.galberex.xzwo.in.map.static_.InMapStaticUdpPortMappingList;

public final class NetworkStaticMappingOptions {

	/**
	 * Built from a fresh Builder, so it has no host, empty TCP and UDP lists and an empty
	 * unknown-options store.
	 */
	private static final NetworkStaticMappingOptions DEFAULT_INSTANCE = new NetworkStaticMappingOptions(
			Builder.newInstance());

	public static NetworkStaticMappingOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkStaticMappingOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	public static NetworkStaticMappingOptions fromXzwo(final InMapStaticOptions xzwoOptions) {
		// A null argument is rejected before any of its parts are read.
		PbArguments.checkNotNull(xzwoOptions, "xzwoOptions");
		return Builder.newInstance().setHost(xzwoOptions.getHost()).setTcpPortMappings(xzwoOptions.getTcpPortMappings())
				.setUdpPortMappings(xzwoOptions.getUdpPortMappings()).setUnknownOptions(xzwoOptions.getUnknownOptions())
				.build();
	}

	/**
	 * Plain-value addresses this class understands. Restore deletes each of them from the copy
	 * that becomes unknownOptions.
	 */
	private static enum Values implements PbStoreField {

		HOST("host");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Nested-store addresses, kept apart from Values because restore removes them with delStore
	 * rather than delValue.
	 */
	private static enum Stores implements PbStoreField {

		TCP_PORT_MAPPINGS("tcpPortMappings"), UDP_PORT_MAPPINGS("udpPortMappings");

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

	private final PbOptional<InMapStaticOptionsHost> host;
	private final InMapStaticTcpPortMappingList tcpPortMappings;
	private final InMapStaticUdpPortMappingList udpPortMappings;
	private final PbStore unknownOptions;
	/**
	 * Cached hash, where 0 means it has not been computed yet. It is not final because hashCode
	 * fills it in lazily. A hash that really comes out as 0 is recomputed on every call.
	 */
	private int hash;

	private NetworkStaticMappingOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.host = builder.host;
		this.tcpPortMappings = builder.tcpPortMappings;
		this.udpPortMappings = builder.udpPortMappings;
		this.unknownOptions = builder.unknownOptions;
	}

	public PbOptional<InMapStaticOptionsHost> getHost() {
		return this.host;
	}

	public InMapStaticTcpPortMappingList getTcpPortMappings() {
		return this.tcpPortMappings;
	}

	public InMapStaticUdpPortMappingList getUdpPortMappings() {
		return this.udpPortMappings;
	}

	public PbStore getUnknownOptions() {
		return this.unknownOptions;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The host is written only when present. Both port lists are always written, even when
		// empty.
		if (this.host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), this.host.get());
		}
		storeBuilder.setStore(Stores.TCP_PORT_MAPPINGS.getAddress(), this.tcpPortMappings.store());
		storeBuilder.setStore(Stores.UDP_PORT_MAPPINGS.getAddress(), this.udpPortMappings.store());

		// Merged after the known fields are set, so entries kept aside by restore go back into the
		// output.
		storeBuilder.merge(this.unknownOptions, true);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		// The first call combines all four fields with the usual 31-multiplier scheme and caches
		// the result.
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.host.hashCode();
			result = prime * result + this.tcpPortMappings.hashCode();
			result = prime * result + this.udpPortMappings.hashCode();
			result = prime * result + this.unknownOptions.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof NetworkStaticMappingOptions))
			return false;
		final NetworkStaticMappingOptions other = (NetworkStaticMappingOptions) obj;
		// Shortcut: when both hashes are already cached and differ, the objects cannot be equal.
		// If either side is still 0, the check is skipped and the fields are compared.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		if (!this.host.equals(other.host))
			return false;
		if (!this.tcpPortMappings.equals(other.tcpPortMappings))
			return false;
		if (!this.udpPortMappings.equals(other.udpPortMappings))
			return false;
		if (!this.unknownOptions.equals(other.unknownOptions))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Rendered through store(), so the text also shows the unknown options.
		return store().toString();
	}

	public InMapStaticOptions toXzwo() {
		return InMapStaticOptions.Builder.newInstance().setHost(this.host).setTcpPortMappings(this.tcpPortMappings)
				.setUdpPortMappings(this.udpPortMappings).setUnknownOptions(this.unknownOptions).build();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final NetworkStaticMappingOptions source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// A copy of the whole input. The known addresses are deleted from it below, leaving
			// only the entries this class does not interpret.
			final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

			for (final PbStoreField field : Values.values()) {
				unknownOptionsBuilder.delValue(field.getAddress());
			}

			for (final PbStoreField field : Stores.values()) {
				unknownOptionsBuilder.delStore(field.getAddress());
			}

			{
				final PbOptional<InMapStaticOptionsHost> host = InMapStaticOptionsHost
						.fromString(store.getValue(Values.HOST.getAddress()));
				// The host is set only when parsing yields a value; otherwise the builder keeps
				// its empty default.
				if (host.isPresent()) {
					builder.setHost(host);
				}
			}

			{
				final PbOptional<PbStore> tcpPortMappingsStore = store.getStore(Stores.TCP_PORT_MAPPINGS.getAddress());
				// When the nested store is absent, the builder keeps its empty default list. The
				// same holds for UDP below.
				if (tcpPortMappingsStore.isPresent()) {
					builder.setTcpPortMappings(InMapStaticTcpPortMappingList.restore(tcpPortMappingsStore.get()));
				}
			}

			{
				final PbOptional<PbStore> udpPortMappingsStore = store.getStore(Stores.UDP_PORT_MAPPINGS.getAddress());
				if (udpPortMappingsStore.isPresent()) {
					builder.setUdpPortMappings(InMapStaticUdpPortMappingList.restore(udpPortMappingsStore.get()));
				}
			}

			// Set last, after the deletions above, so the store holds exactly the leftover
			// entries.
			builder.setUnknownOptions(unknownOptionsBuilder.build());

			return builder;
		}

		private PbOptional<InMapStaticOptionsHost> host;
		private InMapStaticTcpPortMappingList tcpPortMappings;
		private InMapStaticUdpPortMappingList udpPortMappings;
		private PbStore unknownOptions;

		/**
		 * The defaults are never null, which keeps store(), hashCode() and equals() free of null
		 * checks.
		 */
		private Builder() {
			this.host = PbOptional.empty();
			this.tcpPortMappings = InMapStaticTcpPortMappingList.getEmptyInstance();
			this.udpPortMappings = InMapStaticUdpPortMappingList.getEmptyInstance();
			this.unknownOptions = PbStore.getEmptyInstance();
		}

		/**
		 * Copies the references, so the new builder starts out sharing the source's lists and
		 * store.
		 */
		private Builder(final NetworkStaticMappingOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.host = source.host;
			this.tcpPortMappings = source.tcpPortMappings;
			this.udpPortMappings = source.udpPortMappings;
			this.unknownOptions = source.unknownOptions;
		}

		public PbOptional<InMapStaticOptionsHost> getHost() {
			return this.host;
		}

		public Builder setHost(final PbOptional<InMapStaticOptionsHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		/**
		 * These overloads funnel into the PbOptional setter. A String is first turned into an
		 * InMapStaticOptionsHost.
		 */
		public Builder setHost(final InMapStaticOptionsHost host) {
			return setHost(PbOptional.of(host));
		}

		public Builder setHost(final String host) {
			return setHost(InMapStaticOptionsHost.newInstance(host));
		}

		public InMapStaticTcpPortMappingList getTcpPortMappings() {
			return this.tcpPortMappings;
		}

		public Builder setTcpPortMappings(final InMapStaticTcpPortMappingList tcpPortMappings) {
			PbArguments.checkNotNull(tcpPortMappings, "tcpPortMappings");
			this.tcpPortMappings = tcpPortMappings;
			return this;
		}

		public InMapStaticUdpPortMappingList getUdpPortMappings() {
			return this.udpPortMappings;
		}

		public Builder setUdpPortMappings(final InMapStaticUdpPortMappingList udpPortMappings) {
			PbArguments.checkNotNull(udpPortMappings, "udpPortMappings");
			this.udpPortMappings = udpPortMappings;
			return this;
		}

		public PbStore getUnknownOptions() {
			return this.unknownOptions;
		}

		public Builder setUnknownOptions(final PbStore unknownOptions) {
			PbArguments.checkNotNull(unknownOptions, "unknownOptions");
			this.unknownOptions = unknownOptions;
			return this;
		}

		public NetworkStaticMappingOptions build() {
			return new NetworkStaticMappingOptions(this);
		}

		/**
		 * store, hashCode, equals and toString all build a fresh instance first. A builder is
		 * therefore compared by the value it would produce right now, and its hash changes
		 * whenever a setter is called.
		 */
		public PbStore store() {
			return build().store();
		}

		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}

package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Represents a {@link PortsPageOptions} object.
 */
public final class PortsPageOptions {
	/**
	 * Built once when the class loads, from a fresh builder. Its transport ports are therefore in
	 * the default state, the plain ranges are empty, and both new-instance ranges are 10000 to
	 * 13000.
	 */
	private static final PortsPageOptions DEFAULT_INSTANCE = new PortsPageOptions(Builder.newInstance());
	
	/**
	 * @return A default instance of {@link PortsPageOptions} for comparison.
	 */
	public static PortsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * Restores a {@link PortsPageOptions} object from a {@link Store}.
	 * @param store A restoration store.
	 * @return A new {@link PortsPageOptions} object.
	 */
	public static PortsPageOptions restore(final Store store) {
		// A key that is missing or fails to restore leaves the builder's starting value in place.
		// The two new-instance ranges are the exception: a missing key for either one clears it to
		// empty.
		return Builder.restore(store).build();
	}
	
	/**
	 * @return The default transport port to be used when auto-adjustment of the ports has been
	 * turned on by setting it back to default.
	 */
	public static SipsnPort getTransportPortAutoAdjustmentInitializationDefault() {
		// This gives the same value as getTransportPortDefault(). It is kept as its own entry
		// point so callers can tell which of the two meanings they depend on.
		return SipTransportLayerOptions.getPortDefault();
	}
	
	/**
	 * @return The default transport tls port to be used when auto-adjustment of the ports has been
	 * turned on by setting it back to default.
	 */
	public static SipsnPort getTransportTlsPortAutoAdjustmentInitializationDefault() {
		// This gives the same value as getTransportTlsPortDefault(), under a separate name for the
		// auto-adjustment case.
		return SipTransportLayerOptions.getTlsPortDefault();
	}
	
	/**
	 * @return The default transport port.
	 */
	public static SipsnPort getTransportPortDefault() {
		return SipTransportLayerOptions.getPortDefault();
	}
	
	/**
	 * @return The default transport tls port.
	 */
	public static SipsnPort getTransportTlsPortDefault() {
		return SipTransportLayerOptions.getTlsPortDefault();
	}
	
	/**
	 * A default-state port is not stored as a number. It resolves to getTransportPortDefault()
	 * only when a value is written or read out, so a change to that default also changes what
	 * unset ports mean.
	 */
	private final Defaultable<SipsnPort> transportPort;
	private final Defaultable<SipsnPort> transportTlsPort;
	private final Optional<InUdpPortRange> udpPortRange;
	/**
	 * On a fresh builder this holds 10000 to 13000. It is empty only when set that way explicitly,
	 * or when restore finds no key for it.
	 */
	private final Optional<InUdpPortRange> newInstanceUdpPortRange;
	private final Optional<InTcpPortRange> tcpPortRange;
	private final Optional<InTcpPortRange> newInstanceTcpPortRange;
	/**
	 * Caches the hash code, with 0 meaning not yet computed. The fields are final and immutable,
	 * so a race between threads at worst computes the same value twice. A real hash of 0 is simply
	 * recomputed on each call.
	 */
	private int hash; /* Zero by default. */
	
	/**
	 * Constructor.
	 * @param builder The builder to use for constructing the {@link PortsPageOptions}.
	 */
	private PortsPageOptions(final Builder builder) {
		// A null builder fails here. The fields are taken over by reference, because the builder
		// setters already reject null for every field.
		Arguments.checkNotNull(builder, "builder");
		this.transportPort = builder.transportPort;
		this.transportTlsPort = builder.transportTlsPort;
		this.udpPortRange = builder.udpPortRange;
		this.newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
		this.tcpPortRange = builder.tcpPortRange;
		this.newInstanceTcpPortRange = builder.newInstanceTcpPortRange;
	}
	
	/**
	 * @return The transport port.
	 */
	public Defaultable<SipsnPort> getTransportPort() {
		return this.transportPort;
	}
	
	/**
	 * @return The transport tls port.
	 */
	public Defaultable<SipsnPort> getTransportTlsPort() {
		return this.transportTlsPort;
	}
	
	/**
	 * @return The UDP port range to use the base port value for all options when doing an overall setup.
	 */
	public Optional<InUdpPortRange> getUdpPortRange() {
		return this.udpPortRange;
	}
	
	/**
	 * @return The UDP port range to be used in overall setups for new node instances.
	 */
	public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
		return this.newInstanceUdpPortRange;
	}
	
	/**
	 * @return The TCP port range to use the base port value for all options when doing an overall setup.
	 */
	public Optional<InTcpPortRange> getTcpPortRange() {
		return this.tcpPortRange;
	}
	
	/**
	 * @return The TCP port range to be used in overall setups for new node instances.
	 */
	public Optional<InTcpPortRange> getNewInstanceTcpPortRange() {
		return this.newInstanceTcpPortRange;
	}
	
	/**
	 * Returns a store that can later be used to restore the {@link PortsPageOptions}.
	 * @param fullStore Determines whether a full or filtered store should be returned.
	 * A filtered store will not contain values that match the default value, while a full
	 * store will.
	 * @return The store into which the {@link PortsPageOptions} was saved.
	 * @warning The store will be empty if all values equal the default values and defaults were requested to
	 * be filtered out.
	 */
	public Store store(final boolean fullStore) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();
		
		// A default-state port is written only for a full store. When written, it holds the
		// current default number, so a restore reads it back as an explicit port and no longer in
		// the default state.
		if (!this.transportPort.isDefault() || fullStore) {
			// orDefault only takes effect in the full-store case, where the port may still be in
			// the default state.
			storeBuilder.setValueInt(Values.TRANSPORT_PORT.getAddress(), this.transportPort.orDefault(getTransportPortDefault()).intValue());
		}
		if (!this.transportTlsPort.isDefault() || fullStore) {
			storeBuilder.setValueInt(Values.TRANSPORT_TLS_PORT.getAddress(), this.transportTlsPort.orDefault(getTransportTlsPortDefault()).intValue());
		}
		
		// The ranges ignore fullStore. A present range is always written, and an empty one never
		// is.
		if (this.udpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), this.udpPortRange.get().store());
		}
		// Because a fresh builder already holds 10000 to 13000 here, even a filtered store of the
		// default instance contains this key. That means the store is not empty for the defaults.
		if (this.newInstanceUdpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress(), this.newInstanceUdpPortRange.get().store());
		}
		
		if (this.tcpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), this.tcpPortRange.get().store());
		}
		if (this.newInstanceTcpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress(), this.newInstanceTcpPortRange.get().store());
		}
		
		// With fullStore false and both ports in the default state, only the present ranges appear
		// in the result.
		return storeBuilder.build();
	}
	
	/**
	 * @return A new builder instance containing a copy of this {@link PortsPageOptions}.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Copy to a local first, so a concurrent write of the hash field cannot be seen half-way
		// through this call.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// The fields are combined in a fixed order. Reordering these lines changes every hash
			// value, but equality is not affected.
			result = prime * result + this.transportPort.hashCode();
			result = prime * result + this.transportTlsPort.hashCode();
			result = prime * result + this.udpPortRange.hashCode();
			result = prime * result + this.newInstanceUdpPortRange.hashCode();
			result = prime * result + this.tcpPortRange.hashCode();
			result = prime * result + this.newInstanceTcpPortRange.hashCode();
			this.hash = result;
		}
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof PortsPageOptions)) {
			return false;
		}
		
		final PortsPageOptions other = (PortsPageOptions)obj;
		
		// This is a shortcut that only applies when both hashes are already cached. Unequal cached
		// hashes mean the objects cannot be equal, and 0 means the hash has not been computed yet.
		if (this.hash != 0 && other.hash != 0
				&& this.hash != other.hash) {
			return false;
		}
		
		// All six fields must match, so a port in the default state never equals the same number
		// set explicitly.
		if (!this.transportPort.equals(other.transportPort)) {
			return false;
		}
		
		if (!this.transportTlsPort.equals(other.transportTlsPort)) {
			return false;
		}
		
		if (!this.udpPortRange.equals(other.udpPortRange)) {
			return false;
		}
		
		if (!this.newInstanceUdpPortRange.equals(other.newInstanceUdpPortRange)) {
			return false;
		}
		
		if (!this.tcpPortRange.equals(other.tcpPortRange)) {
			return false;
		}
		
		if (!this.newInstanceTcpPortRange.equals(other.newInstanceTcpPortRange)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// This uses the filtered store, so ports in the default state and empty ranges do not
		// appear in the text.
		return store(false).toString();
	}
	
	/**
	 * Represents a builder of {@link PortsPageOptions}.
	 */
	public static final class Builder {
		/**
		 * @return A new {@link Builder} instance.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Copies a {@link PortsPageOptions} object into a builder.
		 * @param source The source {@link PortsPageOptions} object.
		 * @return A new {@link Builder} instance initialized with the value of the given object. 
		 */
		public static Builder copyOf(final PortsPageOptions source) {
			return new Builder(source);
		}
		
		/**
		 * Restores a {@link PortsPageOptions.Builder} object from a {@link Store}.
		 * @param store The store to restore the builder from.
		 * @return A new {@link PortsPageOptions.Builder} object.
		 */
		@SuppressWarnings("deprecation")
		public static Builder restore(final Store store) {
			// A null store fails here before anything is read.
			Arguments.checkNotNull(store, "store");
			
			final Builder builder = Builder.newInstance();
			
			// A port is set only when fromInt yields a value, so an invalid or missing entry
			// leaves the port in the default state.
			final Optional<SipsnPort> transportPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_PORT.getAddress()));
			if (transportPort.isPresent()) {
				// Restored ports are always set explicitly. A value written by a full store comes
				// back as an explicit port and no longer equals the default state.
				builder.setTransportPort(transportPort.get());
			}
			
			final Optional<SipsnPort> transportTlsPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_TLS_PORT.getAddress()));
			if (transportTlsPort.isPresent()) {
				builder.setTransportTlsPort(transportTlsPort.get());
			}
			
			final Optional<Store> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
			if (udpPortRangeStore.isPresent()) {
				try {
					// A stored range that throws PbRestorationException is skipped. Only this one
					// field is affected, and the rest of the store is still read.
					builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
				} catch (final PbRestorationException ex) {
					/* An invalid stored range is ignored; the builder default stays. */
				}
			}
			
			final Optional<Store> newInstanceUdpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress());
			if (newInstanceUdpPortRangeStore.isPresent()) {
				try {
					builder.setNewInstanceUdpPortRange(InUdpPortRange.restore(newInstanceUdpPortRangeStore.get()));
				} catch (final PbRestorationException ex) {
					/* An invalid stored range is ignored; the builder default stays. */
				}
			} else {
				// No key means empty, not 10000 to 13000. That is why a store that omits the key
				// round-trips to an empty range, while a fresh builder does not.
				builder.setNewInstanceUdpPortRange(Optional.empty());
			}
			
			final Optional<Store> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
			if (tcpPortRangeStore.isPresent()) {
				try {
					builder.setTcpPortRange(InTcpPortRange.restore(tcpPortRangeStore.get()));
				} catch (final PbRestorationException ex) {
					/* An invalid stored range is ignored; the builder default stays. */
				}
			}
			
			final Optional<Store> newInstanceTcpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress());
			if (newInstanceTcpPortRangeStore.isPresent()) {
				try {
					builder.setNewInstanceTcpPortRange(InTcpPortRange.restore(newInstanceTcpPortRangeStore.get()));
				} catch (final PbRestorationException ex) {
					/* An invalid stored range is ignored; the builder default stays. */
				}
			} else {
				// Mirrors the UDP case above: a missing key clears the TCP new-instance range to
				// empty.
				builder.setNewInstanceTcpPortRange(Optional.empty());
			}
			
			return builder;
		}
		
		private Defaultable<SipsnPort> transportPort;
		private Defaultable<SipsnPort> transportTlsPort;
		private Optional<InUdpPortRange> udpPortRange;
		private Optional<InUdpPortRange> newInstanceUdpPortRange;
		private Optional<InTcpPortRange> tcpPortRange;
		private Optional<InTcpPortRange> newInstanceTcpPortRange;
		
		/**
		 * Constructor.
		 */
		private Builder() {
			this.transportPort = Defaultable.getDefault();
			this.transportTlsPort = Defaultable.getDefault();
			this.udpPortRange = Optional.empty();
			// Both new-instance ranges start out present, covering 10000 to 13000 for UDP and for
			// TCP.
			this.newInstanceUdpPortRange = Optional.of(InUdpPortRange.newInstance(UdpPort.newInstance(10_000), UdpPort.newInstance(13_000)));
			this.tcpPortRange = Optional.empty();
			this.newInstanceTcpPortRange = Optional.of(InTcpPortRange.newInstance(TcpPort.newInstance(10_000), TcpPort.newInstance(13_000)));
		}
		
		/**
		 * Constructor.
		 * @param source The {@link PortsPageOptions} to base this builder on.
		 */
		private Builder(final PortsPageOptions source) {
			Arguments.checkNotNull(source, "source");
			// The values are shared by reference with the source. This depends on the held values
			// not being changed after construction.
			this.transportPort = source.transportPort;
			this.transportTlsPort = source.transportTlsPort;
			this.udpPortRange = source.udpPortRange;
			this.newInstanceUdpPortRange = source.newInstanceUdpPortRange;
			this.tcpPortRange = source.tcpPortRange;
			this.newInstanceTcpPortRange = source.newInstanceTcpPortRange;
		}
		
		/**
		 * @return The transport port.
		 */
		public Defaultable<SipsnPort> getTransportPort() {
			return this.transportPort;
		}
		
		/**
		 * Sets the transport port.
		 * @param transportPort The transport port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportPort(final Defaultable<SipsnPort> transportPort) {
			Arguments.checkNotNull(transportPort, "transportPort");
			this.transportPort = transportPort;
			return this;
		}
		
		/**
		 * Sets the transport port.
		 * @param transportPort The transport port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportPort(final SipsnPort transportPort) {
			// Wraps the port as an explicit value. A later getTransportPort() reports it as not
			// default, even if the number equals the default port.
			return setTransportPort(Defaultable.of(transportPort));
		}
		
		/**
		 * Sets the transport port.
		 * @param transportPort The transport port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportPort(final int transportPort) {
			// The int is turned into a port by SipsnPort.newInstance, so any range checking
			// happens there.
			return setTransportPort(SipsnPort.newInstance(transportPort));
		}
		
		/**
		 * @return The transport tls port.
		 */
		public Defaultable<SipsnPort> getTransportTlsPort() {
			return this.transportTlsPort;
		}
		
		/**
		 * Sets the transport tls port.
		 * @param transportTlsPort The transport tls port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportTlsPort(final Defaultable<SipsnPort> transportTlsPort) {
			Arguments.checkNotNull(transportTlsPort, "transportTlsPort");
			this.transportTlsPort = transportTlsPort;
			return this;
		}
		
		/**
		 * Sets the transport tls port.
		 * @param transportTlsPort The transport tls port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportTlsPort(final SipsnPort transportTlsPort) {
			return setTransportTlsPort(Defaultable.of(transportTlsPort));
		}
		
		/**
		 * Sets the transport tls port.
		 * @param transportTlsPort The transport tls port.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTransportTlsPort(final int transportTlsPort) {
			return setTransportTlsPort(SipsnPort.newInstance(transportTlsPort));
		}
		
		/**
		 * @return The UDP port range to use the base port value for all options when doing an overall setup.
		 */
		public Optional<InUdpPortRange> getUdpPortRange() {
			return this.udpPortRange;
		}
		
		/**
		 * Sets the UDP port range to use the base port value for all options when doing an overall setup.
		 * @param udpPortRange The UDP port range to use.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setUdpPortRange(final Optional<InUdpPortRange> udpPortRange) {
			Arguments.checkNotNull(udpPortRange, "udpPortRange");
			this.udpPortRange = udpPortRange;
			return this;
		}
		
		/**
		 * Sets the UDP port range to use the base port value for all options when doing an overall setup.
		 * @param udpPortRange The UDP port range to use.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
			// Wraps the range as present. To clear it, pass Optional.empty() to the other
			// overload.
			return setUdpPortRange(Optional.of(udpPortRange));
		}
		
		/**
		 * @return The UDP port range to be used in overall setups for new node instances.
		 */
		public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
			return this.newInstanceUdpPortRange;
		}
		
		/**
		 * Sets the UDP port range to be used in overall setups for new node instances.
		 * @param newInstanceUdpPortRange The UDP port range to use in overall setups for new node instances.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setNewInstanceUdpPortRange(final Optional<InUdpPortRange> newInstanceUdpPortRange) {
			Arguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");
			this.newInstanceUdpPortRange = newInstanceUdpPortRange;
			return this;
		}
		
		/**
		 * Sets the UDP port range to be used in overall setups for new node instances.
		 * @param newInstanceUdpPortRange The UDP port range to use in overall setups for new node instances.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange) {
			// Wraps the range as present. To clear it, including the 10000 to 13000 start value,
			// pass Optional.empty() to the other overload.
			return setNewInstanceUdpPortRange(Optional.of(newInstanceUdpPortRange));
		}
		
		/**
		 * @return The TCP port range to use the base port value for all options when doing an overall setup.
		 */
		public Optional<InTcpPortRange> getTcpPortRange() {
			return this.tcpPortRange;
		}
		
		/**
		 * Sets the TCP port range to use the base port value for all options when doing an overall setup.
		 * @param tcpPortRange The TCP port range to use.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTcpPortRange(final Optional<InTcpPortRange> tcpPortRange) {
			Arguments.checkNotNull(tcpPortRange, "tcpPortRange");
			this.tcpPortRange = tcpPortRange;
			return this;
		}
		
		/**
		 * Sets the TCP port range to use the base port value for all options when doing an overall setup.
		 * @param tcpPortRange The TCP port range to use.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setTcpPortRange(final InTcpPortRange tcpPortRange) {
			return setTcpPortRange(Optional.of(tcpPortRange));
		}
		
		/**
		 * @return The TCP port range to be used in overall setups for new node instances.
		 */
		public Optional<InTcpPortRange> getNewInstanceTcpPortRange() {
			return this.newInstanceTcpPortRange;
		}
		
		/**
		 * Sets the TCP port range to be used in overall setups for new node instances.
		 * @param newInstanceTcpPortRange The TCP port range to use in overall setups for new node instances.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setNewInstanceTcpPortRange(final Optional<InTcpPortRange> newInstanceTcpPortRange) {
			Arguments.checkNotNull(newInstanceTcpPortRange, "newInstanceTcpPortRange");
			this.newInstanceTcpPortRange = newInstanceTcpPortRange;
			return this;
		}
		
		/**
		 * Sets the TCP port range to be used in overall setups for new node instances.
		 * @param newInstanceTcpPortRange The TCP port range to use in overall setups for new node instances.
		 * @return The {@link Builder} object to allow chained calls.
		 */
		public Builder setNewInstanceTcpPortRange(final InTcpPortRange newInstanceTcpPortRange) {
			// Wraps the range as present. To clear it, pass Optional.empty() to the other
			// overload.
			return setNewInstanceTcpPortRange(Optional.of(newInstanceTcpPortRange));
		}
		
		/**
		 * @return A new {@link PortsPageOptions} object that was built from this builder.
		 */
		public PortsPageOptions build() {
			// Each call makes a new immutable object. Changes made to the builder later do not
			// affect objects already built.
			return new PortsPageOptions(this);
		}
		
		/**
		 * Returns a store that can later be used to restore the {@link PortsPageOptions}.
		 * This is equivalent to calling {@link PortsPageOptions.store(boolean)} on the {@link PortsPageOptions}
		 * object returned by a call to {@link Builder.build()}.
		 * @param fullStore Determines whether a full or filtered store should be returned.
		 * A filtered store will not contain values that match the default value, while a full
		 * store will.
		 * @return The store into which the {@link PortsPageOptions} was saved.
		 * @warning The store will be empty if all values equal the default values and defaults were requested to
		 * be filtered out.
		 */
		public Store store(final boolean fullStore) {
			return build().store(fullStore);
		}
		
		@Override
		public int hashCode() {
			// This builds a new object on every call, so no hash is cached. The result follows the
			// builder's current contents and changes when a setter is called, so a builder should
			// not be kept as a key in a hashed collection while it is being changed.
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			
			// A builder is only ever equal to another builder, never to a built PortsPageOptions
			// with the same contents.
			if (!(obj instanceof PortsPageOptions.Builder)) {
				return false;
			}
			
			final Builder other = (Builder)obj;
			
			/* TODO Won't be performant as long as the hash doesn't get buffered. */
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
	/**
	 * Defines values that can be used in a store.
	 */
	private enum Values implements StoreField {
		/**
		 * These key names are the persisted format. Renaming one makes older stores restore that
		 * field to its default.
		 */
		TRANSPORT_PORT("transportPort"),
		TRANSPORT_TLS_PORT("transportTlsPort");
		
		/* Object. */
		
		private final StoreAddress address;
		
		/**
		 * Constructor.
		 * @param address The key of the address.
		 */
		private Values(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
	
	/**
	 * Defines store values that can be used in other stores .
	 */
	private enum Stores implements StoreField {
		/**
		 * These keys name nested stores, one for each range. Renaming one makes older stores lose
		 * that range when restored.
		 */
		UDP_PORT_RANGE("udpPortRange"),
		NEW_INSTANCE_UDP_PORT_RANGE("newInstanceUdpPortRange"),
		TCP_PORT_RANGE("tcpPortRange"),
		NEW_INSTANCE_TCP_PORT_RANGE("newInstanceTcpPortRange");
		
		/* Object. */
		
		private final StoreAddress address;
		
		/**
		 * Constructor.
		 * @param address The key of the address.
		 */
		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		@Override
		public StoreAddress getAddress() {
			return this.address;
		}
	}
}

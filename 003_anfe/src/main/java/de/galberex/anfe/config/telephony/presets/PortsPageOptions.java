package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.base.Arguments;
import de.galberex.base.Booleans;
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

public final class PortsPageOptions {
	/**
	 * Created through a fresh builder, so it holds exactly the builder field defaults. It is built
	 * during class initialization, so the static members it needs must not depend on instance
	 * state.
	 */
	private static final PortsPageOptions DEFAULT_INSTANCE = new PortsPageOptions(Builder.newInstance());

	public static PortsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PortsPageOptions restore(final Store store) {
		return Builder.restore(store).build();
	}

	/**
	 * The auto-adjustment initialization defaults resolve to the same values as the transport port
	 * defaults. Both come from SipTransportLayerOptions, so changing them there changes what
	 * store() writes under includeDefaults.
	 */
	public static SipsnPort getTransportPortAutoAdjustmentInitializationDefault() {
		return SipTransportLayerOptions.getPortDefault();
	}

	public static SipsnPort getTransportTlsPortAutoAdjustmentInitializationDefault() {
		return SipTransportLayerOptions.getTlsPortDefault();
	}

	public static SipsnPort getTransportPortDefault() {
		return SipTransportLayerOptions.getPortDefault();
	}

	public static SipsnPort getTransportTlsPortDefault() {
		return SipTransportLayerOptions.getTlsPortDefault();
	}

	private final boolean visible;
	private final boolean transportPortVisible;
	private final boolean transportTlsPortVisible;
	private final boolean udpPortRangeVisible;
	private final boolean tcpPortRangeVisible;
	private final PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment;
	private final Defaultable<SipsnPort> transportPortAutoAdjustmentInitialization;
	private final Defaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization;
	private final Defaultable<SipsnPort> transportPort;
	private final Defaultable<SipsnPort> transportTlsPort;
	private final Optional<InUdpPortRange> udpPortRange;
	private final Optional<InUdpPortRange> newInstanceUdpPortRange;
	private final Optional<InTcpPortRange> tcpPortRange;
	private final Optional<InTcpPortRange> newInstanceTcpPortRange;

	/**
	 * Fields are copied from the builder, so later changes to the builder do not affect this
	 * instance. The Defaultable and Optional values themselves are shared, not copied.
	 */
	private PortsPageOptions(final Builder builder) {
		Arguments.checkNotNull(builder, "builder");

		visible = builder.visible;
		transportPortVisible = builder.transportPortVisible;
		transportTlsPortVisible = builder.transportTlsPortVisible;
		udpPortRangeVisible = builder.udpPortRangeVisible;
		tcpPortRangeVisible = builder.tcpPortRangeVisible;
		transportPortsAutoAdjustment = builder.transportPortsAutoAdjustment;
		transportPortAutoAdjustmentInitialization = builder.transportPortAutoAdjustmentInitialization;
		transportTlsPortAutoAdjustmentInitialization = builder.transportTlsPortAutoAdjustmentInitialization;
		transportPort = builder.transportPort;
		transportTlsPort = builder.transportTlsPort;
		udpPortRange = builder.udpPortRange;
		newInstanceUdpPortRange = builder.newInstanceUdpPortRange;
		tcpPortRange = builder.tcpPortRange;
		newInstanceTcpPortRange = builder.newInstanceTcpPortRange;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isTransportPortVisible() {
		return transportPortVisible;
	}

	public boolean isTransportTlsPortVisible() {
		return transportTlsPortVisible;
	}

	public boolean isUdpPortRangeVisible() {
		return udpPortRangeVisible;
	}

	public boolean isTcpPortRangeVisible() {
		return tcpPortRangeVisible;
	}

	public PortsTransportPortsAutoAdjustment getTransportPortsAutoAdjustment() {
		return transportPortsAutoAdjustment;
	}

	public Defaultable<SipsnPort> getTransportPortAutoAdjustmentInitialization() {
		return transportPortAutoAdjustmentInitialization;
	}

	public Defaultable<SipsnPort> getTransportTlsPortAutoAdjustmentInitialization() {
		return transportTlsPortAutoAdjustmentInitialization;
	}

	public Defaultable<SipsnPort> getTransportPort() {
		return transportPort;
	}

	public Defaultable<SipsnPort> getTransportTlsPort() {
		return transportTlsPort;
	}

	public Optional<InUdpPortRange> getUdpPortRange() {
		return udpPortRange;
	}

	public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
		return newInstanceUdpPortRange;
	}

	public Optional<InTcpPortRange> getTcpPortRange() {
		return tcpPortRange;
	}

	public Optional<InTcpPortRange> getNewInstanceTcpPortRange() {
		return newInstanceTcpPortRange;
	}

	public Store store(final boolean includeDefaults) {
		final Store.Builder storeBuilder = Store.Builder.newInstance();

		// Visibility flags and the auto-adjustment mode are always written, whatever
		// includeDefaults says.
		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValueBool(Values.TRANSPORT_PORT_VISIBLE.getAddress(), transportPortVisible);
		storeBuilder.setValueBool(Values.TRANSPORT_TLS_PORT_VISIBLE.getAddress(), transportTlsPortVisible);
		storeBuilder.setValueBool(Values.UDP_PORT_RANGE_VISIBLE.getAddress(), udpPortRangeVisible);
		storeBuilder.setValueBool(Values.TCP_PORT_RANGE_VISIBLE.getAddress(), tcpPortRangeVisible);
		storeBuilder.setValue(Values.TRANSPORT_PORTS_AUTO_ADJUSTMENT.getAddress(), transportPortsAutoAdjustment);

		// Each Defaultable port is written only when it was set explicitly, unless includeDefaults
		// is true. In that case the resolved default is written as a plain int. Restoring that
		// store yields Defaultable.of(value), not the default state, so the round trip is not
		// equal to the original even though the effective port is the same.
		if (!transportPortAutoAdjustmentInitialization.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TRANSPORT_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress(),
					transportPortAutoAdjustmentInitialization
							.orDefault(getTransportPortAutoAdjustmentInitializationDefault()).intValue());
		}

		if (!transportTlsPortAutoAdjustmentInitialization.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TRANSPORT_TLS_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress(),
					transportTlsPortAutoAdjustmentInitialization
							.orDefault(getTransportTlsPortAutoAdjustmentInitializationDefault()).intValue());
		}

		if (!transportPort.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TRANSPORT_PORT.getAddress(),
					transportPort.orDefault(getTransportPortDefault()).intValue());
		}

		if (!transportTlsPort.isDefault() || includeDefaults) {
			storeBuilder.setValueInt(Values.TRANSPORT_TLS_PORT.getAddress(),
					transportTlsPort.orDefault(getTransportTlsPortDefault()).intValue());
		}

		// Ranges are written only when present, and includeDefaults has no effect on them. The
		// builder's field defaults are what fill them back in on restore.
		if (udpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.UDP_PORT_RANGE.getAddress(), udpPortRange.get().store());
		}

		if (newInstanceUdpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress(), newInstanceUdpPortRange.get().store());
		}

		if (tcpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.TCP_PORT_RANGE.getAddress(), tcpPortRange.get().store());
		}

		if (newInstanceTcpPortRange.isPresent()) {
			storeBuilder.setStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress(), newInstanceTcpPortRange.get().store());
		}

		return storeBuilder.build();
	}

	/**
	 * Only the port values and ranges are carried over. The visibility flags and the
	 * auto-adjustment settings do not reach the node wizard options.
	 */
	public de.galberex.anfe.node_wizard.pages.PortsPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.node_wizard.pages.PortsPageOptions.Builder.newInstance()
				.setTransportPort(transportPort)
				.setTransportTlsPort(transportTlsPort)
				.setUdpPortRange(udpPortRange)
				.setNewInstanceUdpPortRange(newInstanceUdpPortRange)
				.setTcpPortRange(tcpPortRange)
				.setNewInstanceTcpPortRange(newInstanceTcpPortRange)
				.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	private int hash;

	@Override
	public int hashCode() {
		// The hash is cached lazily, and 0 means "not yet computed". A real hash of 0 is
		// recomputed on every call, which is only a cost. Unsynchronized access is acceptable
		// because every field is final, so racing threads compute the same value.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + Booleans.hashCode(visible);
			result = prime * result + Booleans.hashCode(transportPortVisible);
			result = prime * result + Booleans.hashCode(transportTlsPortVisible);
			result = prime * result + Booleans.hashCode(udpPortRangeVisible);
			result = prime * result + Booleans.hashCode(tcpPortRangeVisible);
			result = prime * result + transportPortsAutoAdjustment.hashCode();
			result = prime * result + transportPortAutoAdjustmentInitialization.hashCode();
			result = prime * result + transportTlsPortAutoAdjustmentInitialization.hashCode();
			result = prime * result + transportPort.hashCode();
			result = prime * result + transportTlsPort.hashCode();
			result = prime * result + udpPortRange.hashCode();
			result = prime * result + newInstanceUdpPortRange.hashCode();
			result = prime * result + tcpPortRange.hashCode();
			result = prime * result + newInstanceTcpPortRange.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof PortsPageOptions)) {
			return false;
		}

		final PortsPageOptions other = (PortsPageOptions) obj;

		// Cached hashes are compared only when both sides have computed one, since 0 means
		// "unknown". When both are known and differ, the objects cannot be equal, which skips the
		// field-by-field comparison.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		// Every field that hashCode uses is compared here, in the same order. Any field added to
		// the class must go into both methods and into store, restore and copyOf.
		if (visible != other.visible) {
			return false;
		} else if (transportPortVisible != other.transportPortVisible) {
			return false;
		} else if (transportTlsPortVisible != other.transportTlsPortVisible) {
			return false;
		} else if (udpPortRangeVisible != other.udpPortRangeVisible) {
			return false;
		} else if (tcpPortRangeVisible != other.tcpPortRangeVisible) {
			return false;
		} else if (!transportPortsAutoAdjustment.equals(other.transportPortsAutoAdjustment)) {
			return false;
		} else if (!transportPortAutoAdjustmentInitialization.equals(other.transportPortAutoAdjustmentInitialization)) {
			return false;
		} else if (!transportTlsPortAutoAdjustmentInitialization.equals(other.transportTlsPortAutoAdjustmentInitialization)) {
			return false;
		} else if (!transportPort.equals(other.transportPort)) {
			return false;
		} else if (!transportTlsPort.equals(other.transportTlsPort)) {
			return false;
		} else if (!udpPortRange.equals(other.udpPortRange)) {
			return false;
		} else if (!newInstanceUdpPortRange.equals(other.newInstanceUdpPortRange)) {
			return false;
		} else if (!tcpPortRange.equals(other.tcpPortRange)) {
			return false;
		} else if (!newInstanceTcpPortRange.equals(other.newInstanceTcpPortRange)) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public String toString() {
		// Uses store(false), so Defaultable values still in their default state do not appear in
		// the text.
		return store(false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PortsPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Reading is lenient: a missing or unreadable entry leaves the builder's default for that
		 * field, so a partial or older store still restores. The two new-instance ranges are the
		 * exception; see below.
		 */
		public static Builder restore(final Store store) {
			Arguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			Optional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			Optional<Boolean> transportPortVisible = store.getValueBool(Values.TRANSPORT_PORT_VISIBLE.getAddress());
			if (transportPortVisible.isPresent()) {
				builder.setTransportPortVisible(transportPortVisible.get());
			}

			Optional<Boolean> transportTlsPortVisible = store.getValueBool(Values.TRANSPORT_TLS_PORT_VISIBLE.getAddress());
			if (transportTlsPortVisible.isPresent()) {
				builder.setTransportTlsPortVisible(transportTlsPortVisible.get());
			}

			Optional<Boolean> udpPortRangeVisible = store.getValueBool(Values.UDP_PORT_RANGE_VISIBLE.getAddress());
			if (udpPortRangeVisible.isPresent()) {
				builder.setUdpPortRangeVisible(udpPortRangeVisible.get());
			}

			Optional<Boolean> tcpPortRangeVisible = store.getValueBool(Values.TCP_PORT_RANGE_VISIBLE.getAddress());
			if (tcpPortRangeVisible.isPresent()) {
				builder.setTcpPortRangeVisible(tcpPortRangeVisible.get());
			}

			// An unknown or missing mode string leaves SET_UNASSIGNED_PORTS in place.
			Optional<PortsTransportPortsAutoAdjustment> transportPortsAutoAdjustment = PortsTransportPortsAutoAdjustment.fromString(
					store.getValue(Values.TRANSPORT_PORTS_AUTO_ADJUSTMENT.getAddress()));
			if (transportPortsAutoAdjustment.isPresent()) {
				builder.setTransportPortsAutoAdjustment(transportPortsAutoAdjustment.get());
			}

			// fromInt yields empty when the value is missing or rejected, in which case the
			// Defaultable stays in its default state.
			Optional<SipsnPort> transportPortAutoAdjustmentInitialization = SipsnPort.fromInt(
					store.getValueInt(Values.TRANSPORT_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress()));
			if (transportPortAutoAdjustmentInitialization.isPresent()) {
				builder.setTransportPortAutoAdjustmentInitialization(transportPortAutoAdjustmentInitialization.get());
			}

			Optional<SipsnPort> transportTlsPortAutoAdjustmentInitialization = SipsnPort.fromInt(
					store.getValueInt(Values.TRANSPORT_TLS_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress()));
			if (transportTlsPortAutoAdjustmentInitialization.isPresent()) {
				builder.setTransportTlsPortAutoAdjustmentInitialization(transportTlsPortAutoAdjustmentInitialization.get());
			}

			Optional<SipsnPort> transportPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_PORT.getAddress()));
			if (transportPort.isPresent()) {
				builder.setTransportPort(transportPort.get());
			}

			Optional<SipsnPort> transportTlsPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_TLS_PORT.getAddress()));
			if (transportTlsPort.isPresent()) {
				builder.setTransportTlsPort(transportTlsPort.get());
			}

			Optional<Store> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
			if (udpPortRangeStore.isPresent()) {
				// If the entry cannot be restored, the range stays empty, which is also what a
				// missing entry gives.
				try {
					builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the udpPortRange
				}
			}

			Optional<Store> newInstanceUdpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress());
			if (newInstanceUdpPortRangeStore.isPresent()) {
				// If this entry is present but cannot be restored, the builder default of
				// 10000–13000 stays rather than an empty range. A missing entry gives empty, so
				// the two cases end differently.
				try {
					builder.setNewInstanceUdpPortRange(InUdpPortRange.restore(newInstanceUdpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the newInstanceUdpPortRange
				}
			} else {
				// store() writes a new-instance range only when it is present, so a missing entry
				// means it was empty when saved. It is cleared explicitly here because otherwise
				// the builder default of 10000–13000 would come back in its place.
				builder.setNewInstanceUdpPortRange(Optional.<InUdpPortRange> empty());
			}

			Optional<Store> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
			if (tcpPortRangeStore.isPresent()) {
				try {
					builder.setTcpPortRange(InTcpPortRange.restore(tcpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the tcpPortRange
				}
			}

			Optional<Store> newInstanceTcpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress());
			if (newInstanceTcpPortRangeStore.isPresent()) {
				try {
					builder.setNewInstanceTcpPortRange(InTcpPortRange.restore(newInstanceTcpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the newInstanceTcpPortRange
				}
			} else {
				// Same rule as the UDP new-instance range: a missing entry means it was saved as
				// empty, and clearing it here keeps the builder default from coming back.
				builder.setNewInstanceTcpPortRange(Optional.<InTcpPortRange> empty());
			}

			return builder;
		}

		/**
		 * These initializers are the defaults for newInstance() and for every field that restore
		 * cannot read: every section is visible, the mode is SET_UNASSIGNED_PORTS, the ports are
		 * in the default state, the current ranges are empty, and the new-instance ranges run from
		 * 10000 to 13000.
		 */
		private boolean visible = true;
		private boolean transportPortVisible = true;
		private boolean transportTlsPortVisible = true;
		private boolean udpPortRangeVisible = true;
		private boolean tcpPortRangeVisible = true;
		private PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment = PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS;
		private Defaultable<SipsnPort> transportPortAutoAdjustmentInitialization = Defaultable.getDefault();
		private Defaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization = Defaultable.getDefault();
		private Defaultable<SipsnPort> transportPort = Defaultable.getDefault();
		private Defaultable<SipsnPort> transportTlsPort = Defaultable.getDefault();
		private Optional<InUdpPortRange> udpPortRange = Optional.empty();
		private Optional<InUdpPortRange> newInstanceUdpPortRange = Optional.of(
				InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000)));
		private Optional<InTcpPortRange> tcpPortRange = Optional.empty();
		private Optional<InTcpPortRange> newInstanceTcpPortRange = Optional.of(
				InTcpPortRange.newInstance(TcpPort.newInstance(10000), TcpPort.newInstance(13000)));

		private Builder() {
		}

		/**
		 * This is a shallow copy, so the Defaultable and Optional values are shared with the
		 * source.
		 */
		private Builder(final PortsPageOptions source) {
			Arguments.checkNotNull(source, "source");

			visible = source.visible;
			transportPortVisible = source.transportPortVisible;
			transportTlsPortVisible = source.transportTlsPortVisible;
			udpPortRangeVisible = source.udpPortRangeVisible;
			tcpPortRangeVisible = source.tcpPortRangeVisible;
			transportPortsAutoAdjustment = source.transportPortsAutoAdjustment;
			transportPortAutoAdjustmentInitialization = source.transportPortAutoAdjustmentInitialization;
			transportTlsPortAutoAdjustmentInitialization = source.transportTlsPortAutoAdjustmentInitialization;
			transportPort = source.transportPort;
			transportTlsPort = source.transportTlsPort;
			udpPortRange = source.udpPortRange;
			newInstanceUdpPortRange = source.newInstanceUdpPortRange;
			tcpPortRange = source.tcpPortRange;
			newInstanceTcpPortRange = source.newInstanceTcpPortRange;
		}

		public boolean isVisible() {
			return visible;
		}

		public Builder setVisible(final boolean visible) {
			this.visible = visible;

			return this;
		}

		public boolean isTransportPortVisible() {
			return transportPortVisible;
		}

		public Builder setTransportPortVisible(final boolean transportPortVisible) {
			this.transportPortVisible = transportPortVisible;

			return this;
		}

		public boolean isTransportTlsPortVisible() {
			return transportTlsPortVisible;
		}

		public Builder setTransportTlsPortVisible(final boolean transportTlsPortVisible) {
			this.transportTlsPortVisible = transportTlsPortVisible;

			return this;
		}

		public boolean isUdpPortRangeVisible() {
			return udpPortRangeVisible;
		}

		public Builder setUdpPortRangeVisible(final boolean udpPortRangeVisible) {
			this.udpPortRangeVisible = udpPortRangeVisible;

			return this;
		}

		public boolean isTcpPortRangeVisible() {
			return tcpPortRangeVisible;
		}

		public Builder setTcpPortRangeVisible(final boolean tcpPortRangeVisible) {
			this.tcpPortRangeVisible = tcpPortRangeVisible;

			return this;
		}

		public PortsTransportPortsAutoAdjustment getTransportPortsAutoAdjustment() {
			return transportPortsAutoAdjustment;
		}

		public Builder setTransportPortsAutoAdjustment(final PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment) {
			Arguments.checkNotNull(transportPortsAutoAdjustment, "transportPortsAutoAdjustment");

			this.transportPortsAutoAdjustment = transportPortsAutoAdjustment;

			return this;
		}

		public Defaultable<SipsnPort> getTransportPortAutoAdjustmentInitialization() {
			return transportPortAutoAdjustmentInitialization;
		}

		public Builder setTransportPortAutoAdjustmentInitialization(
				final Defaultable<SipsnPort> transportPortAutoAdjustmentInitialization) {
			Arguments.checkNotNull(transportPortAutoAdjustmentInitialization, "transportPortAutoAdjustmentInitialization");

			this.transportPortAutoAdjustmentInitialization = transportPortAutoAdjustmentInitialization;

			return this;
		}

		public Builder setTransportPortAutoAdjustmentInitialization(final SipsnPort transportPortAutoAdjustmentInitialization) {
			return setTransportPortAutoAdjustmentInitialization(Defaultable.of(transportPortAutoAdjustmentInitialization));
		}

		/**
		 * An int is turned into a SipsnPort via SipsnPort.newInstance, so any range check is done
		 * by SipsnPort, not by this builder.
		 */
		public Builder setTransportPortAutoAdjustmentInitialization(final int transportPortAutoAdjustmentInitialization) {
			return setTransportPortAutoAdjustmentInitialization(SipsnPort.newInstance(transportPortAutoAdjustmentInitialization));
		}

		public Defaultable<SipsnPort> getTransportTlsPortAutoAdjustmentInitialization() {
			return transportTlsPortAutoAdjustmentInitialization;
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(
				final Defaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization) {
			Arguments.checkNotNull(transportTlsPortAutoAdjustmentInitialization, "transportTlsPortAutoAdjustmentInitialization");

			this.transportTlsPortAutoAdjustmentInitialization = transportTlsPortAutoAdjustmentInitialization;

			return this;
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(
				final SipsnPort transportTlsPortAutoAdjustmentInitialization) {
			return setTransportTlsPortAutoAdjustmentInitialization(Defaultable.of(transportTlsPortAutoAdjustmentInitialization));
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(final int transportTlsPortAutoAdjustmentInitialization) {
			return setTransportTlsPortAutoAdjustmentInitialization(SipsnPort.newInstance(transportTlsPortAutoAdjustmentInitialization));
		}

		public Defaultable<SipsnPort> getTransportPort() {
			return transportPort;
		}

		public Builder setTransportPort(final Defaultable<SipsnPort> transportPort) {
			Arguments.checkNotNull(transportPort, "transportPort");

			this.transportPort = transportPort;

			return this;
		}

		public Builder setTransportPort(final SipsnPort transportPort) {
			return setTransportPort(Defaultable.of(transportPort));
		}

		public Builder setTransportPort(final int transportPort) {
			return setTransportPort(SipsnPort.newInstance(transportPort));
		}

		public Defaultable<SipsnPort> getTransportTlsPort() {
			return transportTlsPort;
		}

		public Builder setTransportTlsPort(final Defaultable<SipsnPort> transportTlsPort) {
			Arguments.checkNotNull(transportTlsPort, "transportTlsPort");

			this.transportTlsPort = transportTlsPort;

			return this;
		}

		public Builder setTransportTlsPort(final SipsnPort transportTlsPort) {
			return setTransportTlsPort(Defaultable.of(transportTlsPort));
		}

		public Builder setTransportTlsPort(final int transportTlsPort) {
			return setTransportTlsPort(SipsnPort.newInstance(transportTlsPort));
		}

		public Optional<InUdpPortRange> getUdpPortRange() {
			return udpPortRange;
		}

		public Builder setUdpPortRange(final Optional<InUdpPortRange> udpPortRange) {
			Arguments.checkNotNull(udpPortRange, "udpPortRange");

			this.udpPortRange = udpPortRange;

			return this;
		}

		public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
			return setUdpPortRange(Optional.of(udpPortRange));
		}

		public Optional<InUdpPortRange> getNewInstanceUdpPortRange() {
			return newInstanceUdpPortRange;
		}

		public Builder setNewInstanceUdpPortRange(final Optional<InUdpPortRange> newInstanceUdpPortRange) {
			Arguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");

			this.newInstanceUdpPortRange = newInstanceUdpPortRange;

			return this;
		}

		public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange) {
			return setNewInstanceUdpPortRange(Optional.of(newInstanceUdpPortRange));
		}

		public Optional<InTcpPortRange> getTcpPortRange() {
			return tcpPortRange;
		}

		public Builder setTcpPortRange(final Optional<InTcpPortRange> tcpPortRange) {
			Arguments.checkNotNull(tcpPortRange, "tcpPortRange");

			this.tcpPortRange = tcpPortRange;

			return this;
		}

		public Builder setTcpPortRange(final InTcpPortRange tcpPortRange) {
			return setTcpPortRange(Optional.of(tcpPortRange));
		}

		public Optional<InTcpPortRange> getNewInstanceTcpPortRange() {
			return newInstanceTcpPortRange;
		}

		public Builder setNewInstanceTcpPortRange(final Optional<InTcpPortRange> newInstanceTcpPortRange) {
			Arguments.checkNotNull(newInstanceTcpPortRange, "newInstanceTcpPortRange");

			this.newInstanceTcpPortRange = newInstanceTcpPortRange;

			return this;
		}

		public Builder setNewInstanceTcpPortRange(final InTcpPortRange newInstanceTcpPortRange) {
			return setNewInstanceTcpPortRange(Optional.of(newInstanceTcpPortRange));
		}

		public PortsPageOptions build() {
			return new PortsPageOptions(this);
		}

		public Store store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Builder hashCode and equals build a snapshot of the current state, so they change
		 * whenever a setter is called. Do not keep a builder in a hash-based collection while it
		 * is still being modified.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			} else if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * These strings are the keys of the persisted store. Renaming one makes earlier stored values
	 * unreadable, and restore then silently falls back to the defaults.
	 */
	private enum Values implements StoreField {
		VISIBLE("visible"),
		TRANSPORT_PORT_VISIBLE("transportPortVisible"),
		TRANSPORT_TLS_PORT_VISIBLE("transportTlsPortVisible"),
		UDP_PORT_RANGE_VISIBLE("udpPortRangeVisible"),
		TCP_PORT_RANGE_VISIBLE("tcpPortRangeVisible"),
		TRANSPORT_PORTS_AUTO_ADJUSTMENT("transportPortsAutoAdjustment"),
		TRANSPORT_PORT_AUTO_ADJUSTMENT_INITIALIZATION("transportPortAutoAdjustmentInitialization"),
		TRANSPORT_TLS_PORT_AUTO_ADJUSTMENT_INITIALIZATION("transportTlsPortAutoAdjustmentInitialization"),
		TRANSPORT_PORT("transportPort"),
		TRANSPORT_TLS_PORT("transportTlsPort");

		private final StoreAddress address;

		private Values(final String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * These are keys of the nested range stores, with the same persistence rule as Values.
	 */
	private enum Stores implements StoreField {
		UDP_PORT_RANGE("udpPortRange"),
		NEW_INSTANCE_UDP_PORT_RANGE("newInstanceUdpPortRange"),
		TCP_PORT_RANGE("tcpPortRange"),
		NEW_INSTANCE_TCP_PORT_RANGE("newInstanceTcpPortRange");

		private final StoreAddress address;

		private Stores(final String address) {
			Arguments.checkNotNull(address, "address");

			this.address = StoreAddress.newInstance(address);
		}

		@Override
		public StoreAddress getAddress() {
			return address;
		}
	}
}

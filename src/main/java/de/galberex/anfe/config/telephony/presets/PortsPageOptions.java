/*
 * Holds an immutable set of options for a ports page: five visibility flags, a transport-port
 * auto-adjustment mode, four SIP port values that may fall back to SipTransportLayerOptions
 * defaults, and four optional UDP/TCP port ranges. Instances come only from the nested Builder,
 * which can start from scratch, copy an instance, or restore from a PbStore; build() hands the
 * builder's current values to the private constructor. store writes the fields to a PbStore under
 * the keys of the Values and Stores enums, and restore reads the same keys, so the two must stay
 * in step. equals, hashCode and toString all derive from the field values, and the builder's
 * versions build an instance first.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnPort;

public final class PortsPageOptions {
	/**
	 * Built from a fresh Builder, so it carries every builder default: all five flags true,
	 * SET_UNASSIGNED_PORTS, the four ports left at default, no plain UDP/TCP range, and
	 * new-instance ranges from 10000 to 13000.
	 */
	private static final PortsPageOptions DEFAULT_INSTANCE = new PortsPageOptions(Builder.newInstance());

	public static PortsPageOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Shortcut for Builder.restore followed by build. Keys that are missing from the store, or
	 * that cannot be read, keep the builder defaults, as Builder.restore shows.
	 */
	public static PortsPageOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Resolves to the same value as getTransportPortDefault, because both delegate to
	 * SipTransportLayerOptions.getPortDefault. store writes it when the initialization value is
	 * default and includeDefaults is true.
	 */
	public static SipsnPort getTransportPortAutoAdjustmentInitializationDefault() {
		return SipTransportLayerOptions.getPortDefault();
	}

	/**
	 * Same value as getTransportTlsPortDefault; both come from
	 * SipTransportLayerOptions.getTlsPortDefault.
	 */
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
	/**
	 * Never null: the builder starts at SET_UNASSIGNED_PORTS and its setter rejects null. hashCode
	 * and equals call methods on it without checking.
	 */
	private final PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment;
	/**
	 * Each PbDefaultable field holds either an explicit port or a marker meaning "use the
	 * default". The default value itself is not kept here; store resolves it from the static
	 * getters when it needs a number.
	 */
	private final PbDefaultable<SipsnPort> transportPortAutoAdjustmentInitialization;
	private final PbDefaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization;
	private final PbDefaultable<SipsnPort> transportPort;
	private final PbDefaultable<SipsnPort> transportTlsPort;
	/**
	 * Empty means no range is set. Builder setters reject null, so store, hashCode and equals can
	 * call isPresent and equals on these fields directly.
	 */
	private final PbOptional<InUdpPortRange> udpPortRange;
	/**
	 * The builder gives this a 10000 to 13000 range by default. restore, however, sets it empty
	 * when its key is absent, unlike udpPortRange.
	 */
	private final PbOptional<InUdpPortRange> newInstanceUdpPortRange;
	private final PbOptional<InTcpPortRange> tcpPortRange;
	private final PbOptional<InTcpPortRange> newInstanceTcpPortRange;

	/**
	 * Copies the builder's field references one by one. Later setter calls on the same builder
	 * reassign the builder's own fields and do not reach an instance that was already built.
	 */
	private PortsPageOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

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

	public PbDefaultable<SipsnPort> getTransportPortAutoAdjustmentInitialization() {
		return transportPortAutoAdjustmentInitialization;
	}

	public PbDefaultable<SipsnPort> getTransportTlsPortAutoAdjustmentInitialization() {
		return transportTlsPortAutoAdjustmentInitialization;
	}

	public PbDefaultable<SipsnPort> getTransportPort() {
		return transportPort;
	}

	public PbDefaultable<SipsnPort> getTransportTlsPort() {
		return transportTlsPort;
	}

	public PbOptional<InUdpPortRange> getUdpPortRange() {
		return udpPortRange;
	}

	public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
		return newInstanceUdpPortRange;
	}

	public PbOptional<InTcpPortRange> getTcpPortRange() {
		return tcpPortRange;
	}

	public PbOptional<InTcpPortRange> getNewInstanceTcpPortRange() {
		return newInstanceTcpPortRange;
	}

	/**
	 * Booleans and the auto-adjustment mode are always written. Each PbDefaultable port is written
	 * only when it holds an explicit value or includeDefaults is true; in the second case a
	 * default is resolved through orDefault to the SipTransportLayerOptions value. Ranges are
	 * written as nested stores only when present. Example: a fresh instance stored with false
	 * yields the five booleans, the mode, and the two new-instance ranges, which are present by
	 * default.
	 */
	public PbStore store(final boolean includeDefaults) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValueBool(Values.VISIBLE.getAddress(), visible);
		storeBuilder.setValueBool(Values.TRANSPORT_PORT_VISIBLE.getAddress(), transportPortVisible);
		storeBuilder.setValueBool(Values.TRANSPORT_TLS_PORT_VISIBLE.getAddress(), transportTlsPortVisible);
		storeBuilder.setValueBool(Values.UDP_PORT_RANGE_VISIBLE.getAddress(), udpPortRangeVisible);
		storeBuilder.setValueBool(Values.TCP_PORT_RANGE_VISIBLE.getAddress(), tcpPortRangeVisible);
		storeBuilder.setValue(Values.TRANSPORT_PORTS_AUTO_ADJUSTMENT.getAddress(), transportPortsAutoAdjustment);

		// When includeDefaults writes the resolved default here, restoring that store sets an
		// explicit port. After such a round trip, isDefault is false for this field.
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

		// An empty range writes nothing. For the plain ranges restore treats a missing key as
		// empty, and for the new-instance ranges it clears them explicitly, so emptiness survives
		// the round trip.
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
	 * Builds a fresh instance that copies only the transport port, the TLS port and the four
	 * ranges from this one. The visibility flags, the auto-adjustment mode and both initialization
	 * values take builder defaults instead.
	 */
	public de.galberex.anfe.config.telephony.presets.PortsPageOptions toNodeWizardOptions() {
		return de.galberex.anfe.config.telephony.presets.PortsPageOptions.Builder.newInstance()
				.setTransportPort(transportPort)
				.setTransportTlsPort(transportTlsPort)
				.setUdpPortRange(udpPortRange)
				.setNewInstanceUdpPortRange(newInstanceUdpPortRange)
				.setTcpPortRange(tcpPortRange)
				.setNewInstanceTcpPortRange(newInstanceTcpPortRange)
				.build();
	}

	/**
	 * The returned builder starts from this instance's values; changing it leaves this instance
	 * unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cache for hashCode, where 0 means not yet computed. It is not compared in equals.
	 */
	private int hash;

	@Override
	public int hashCode() {
		// If the combined hash happens to be 0, it never sticks in the cache and is recomputed on
		// every call; the returned value is the same each time.
		int result = hash;

		if (result == 0) {
			final int prime = 31;

			result = 1;

			// Combines all fourteen fields in declaration order with the multiplier 31. Every
			// field that equals compares must appear here, or equal objects could hash
			// differently.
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

		// Quick rejection that applies only when both sides have a cached hash, since two
		// different cached hashes prove inequality. A zero on either side means not computed, so
		// the check is skipped.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		// Compares the same fourteen fields that hashCode combines. Adding a field means updating
		// both methods, store, restore, toNodeWizardOptions if needed, and the builder copy
		// constructor.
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
		// Uses store(false), so a port still at its default marker is left out of the text while
		// an explicit port is shown, even if it equals the default.
		return store(false).toString();
	}

	/**
	 * Mutable holder for the same fourteen fields, with defaults set by its field initializers.
	 * Each setter returns the builder so calls chain, and build can be called repeatedly to get
	 * separate instances.
	 */
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PortsPageOptions source) {
			return new Builder(source);
		}

		/**
		 * Starts from newInstance and applies each key found in the store. A missing key, a value
		 * whose conversion comes back empty, or a nested range whose restore throws
		 * PbRestorationException leaves that field at its builder default instead of failing the
		 * whole restore. The new-instance ranges behave differently: a missing key clears them to
		 * empty, while a failing nested restore keeps the 10000 to 13000 default.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();
			PbOptional<Boolean> visible = store.getValueBool(Values.VISIBLE.getAddress());
			if (visible.isPresent()) {
				builder.setVisible(visible.get());
			}

			PbOptional<Boolean> transportPortVisible = store.getValueBool(Values.TRANSPORT_PORT_VISIBLE.getAddress());
			if (transportPortVisible.isPresent()) {
				builder.setTransportPortVisible(transportPortVisible.get());
			}

			PbOptional<Boolean> transportTlsPortVisible = store.getValueBool(Values.TRANSPORT_TLS_PORT_VISIBLE.getAddress());
			if (transportTlsPortVisible.isPresent()) {
				builder.setTransportTlsPortVisible(transportTlsPortVisible.get());
			}

			PbOptional<Boolean> udpPortRangeVisible = store.getValueBool(Values.UDP_PORT_RANGE_VISIBLE.getAddress());
			if (udpPortRangeVisible.isPresent()) {
				builder.setUdpPortRangeVisible(udpPortRangeVisible.get());
			}

			PbOptional<Boolean> tcpPortRangeVisible = store.getValueBool(Values.TCP_PORT_RANGE_VISIBLE.getAddress());
			if (tcpPortRangeVisible.isPresent()) {
				builder.setTcpPortRangeVisible(tcpPortRangeVisible.get());
			}

			// When fromString returns empty, the mode stays SET_UNASSIGNED_PORTS.
			PbOptional<PortsTransportPortsAutoAdjustment> transportPortsAutoAdjustment = PortsTransportPortsAutoAdjustment.fromString(
					store.getValue(Values.TRANSPORT_PORTS_AUTO_ADJUSTMENT.getAddress()));
			if (transportPortsAutoAdjustment.isPresent()) {
				builder.setTransportPortsAutoAdjustment(transportPortsAutoAdjustment.get());
			}

			// A port found here is set through the SipsnPort overload, so it becomes an explicit
			// PbDefaultable value even when it equals the default.
			PbOptional<SipsnPort> transportPortAutoAdjustmentInitialization = SipsnPort.fromInt(
					store.getValueInt(Values.TRANSPORT_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress()));
			if (transportPortAutoAdjustmentInitialization.isPresent()) {
				builder.setTransportPortAutoAdjustmentInitialization(transportPortAutoAdjustmentInitialization.get());
			}

			PbOptional<SipsnPort> transportTlsPortAutoAdjustmentInitialization = SipsnPort.fromInt(
					store.getValueInt(Values.TRANSPORT_TLS_PORT_AUTO_ADJUSTMENT_INITIALIZATION.getAddress()));
			if (transportTlsPortAutoAdjustmentInitialization.isPresent()) {
				builder.setTransportTlsPortAutoAdjustmentInitialization(transportTlsPortAutoAdjustmentInitialization.get());
			}

			PbOptional<SipsnPort> transportPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_PORT.getAddress()));
			if (transportPort.isPresent()) {
				builder.setTransportPort(transportPort.get());
			}

			PbOptional<SipsnPort> transportTlsPort = SipsnPort.fromInt(store.getValueInt(Values.TRANSPORT_TLS_PORT.getAddress()));
			if (transportTlsPort.isPresent()) {
				builder.setTransportTlsPort(transportTlsPort.get());
			}

			PbOptional<PbStore> udpPortRangeStore = store.getStore(Stores.UDP_PORT_RANGE.getAddress());
			if (udpPortRangeStore.isPresent()) {
				// A range store that fails to restore is skipped without error, leaving
				// udpPortRange empty as the builder began.
				try {
					builder.setUdpPortRange(InUdpPortRange.restore(udpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the udpPortRange
				}
			}

			PbOptional<PbStore> newInstanceUdpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_UDP_PORT_RANGE.getAddress());
			if (newInstanceUdpPortRangeStore.isPresent()) {
				// If this nested restore fails, the field keeps the builder's 10000 to 13000
				// range, not empty.
				try {
					builder.setNewInstanceUdpPortRange(InUdpPortRange.restore(newInstanceUdpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the newInstanceUdpPortRange
				}
			} else {
				// Needed because store omits empty ranges. Without clearing here, a range stored
				// as empty would come back as the 10000 to 13000 builder default.
				builder.setNewInstanceUdpPortRange(PbOptional.<InUdpPortRange> empty());
			}

			PbOptional<PbStore> tcpPortRangeStore = store.getStore(Stores.TCP_PORT_RANGE.getAddress());
			if (tcpPortRangeStore.isPresent()) {
				try {
					builder.setTcpPortRange(InTcpPortRange.restore(tcpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the tcpPortRange
				}
			}

			PbOptional<PbStore> newInstanceTcpPortRangeStore = store.getStore(Stores.NEW_INSTANCE_TCP_PORT_RANGE.getAddress());
			if (newInstanceTcpPortRangeStore.isPresent()) {
				try {
					builder.setNewInstanceTcpPortRange(InTcpPortRange.restore(newInstanceTcpPortRangeStore.get()));
				} catch (PbRestorationException e) {
					// Don't restore the newInstanceTcpPortRange
				}
			} else {
				builder.setNewInstanceTcpPortRange(PbOptional.<InTcpPortRange> empty());
			}

			return builder;
		}

		/**
		 * These initializers are the defaults for newInstance, for DEFAULT_INSTANCE, and for every
		 * key restore does not find.
		 */
		private boolean visible = true;
		private boolean transportPortVisible = true;
		private boolean transportTlsPortVisible = true;
		private boolean udpPortRangeVisible = true;
		private boolean tcpPortRangeVisible = true;
		private PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment = PortsTransportPortsAutoAdjustment.SET_UNASSIGNED_PORTS;
		private PbDefaultable<SipsnPort> transportPortAutoAdjustmentInitialization = PbDefaultable.getDefault();
		private PbDefaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization = PbDefaultable.getDefault();
		private PbDefaultable<SipsnPort> transportPort = PbDefaultable.getDefault();
		private PbDefaultable<SipsnPort> transportTlsPort = PbDefaultable.getDefault();
		private PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
		/**
		 * The default new-instance UDP range runs from port 10000 to 13000; the TCP default below
		 * uses the same bounds.
		 */
		private PbOptional<InUdpPortRange> newInstanceUdpPortRange = PbOptional.of(
				InUdpPortRange.newInstance(UdpPort.newInstance(10000), UdpPort.newInstance(13000)));
		private PbOptional<InTcpPortRange> tcpPortRange = PbOptional.empty();
		private PbOptional<InTcpPortRange> newInstanceTcpPortRange = PbOptional.of(
				InTcpPortRange.newInstance(TcpPort.newInstance(10000), TcpPort.newInstance(13000)));

		private Builder() {
		}

		/**
		 * Copies references from source. Every field must be listed here, or copyOf would quietly
		 * reset a missed field to its default.
		 */
		private Builder(final PortsPageOptions source) {
			PbArguments.checkNotNull(source, "source");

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

		/**
		 * Null is rejected because the outer class calls hashCode and equals on this field
		 * unconditionally.
		 */
		public Builder setTransportPortsAutoAdjustment(final PortsTransportPortsAutoAdjustment transportPortsAutoAdjustment) {
			PbArguments.checkNotNull(transportPortsAutoAdjustment, "transportPortsAutoAdjustment");

			this.transportPortsAutoAdjustment = transportPortsAutoAdjustment;

			return this;
		}

		public PbDefaultable<SipsnPort> getTransportPortAutoAdjustmentInitialization() {
			return transportPortAutoAdjustmentInitialization;
		}

		/**
		 * Pass PbDefaultable.getDefault() to return to the SipTransportLayerOptions default. The
		 * two overloads below always produce an explicit value.
		 */
		public Builder setTransportPortAutoAdjustmentInitialization(
				final PbDefaultable<SipsnPort> transportPortAutoAdjustmentInitialization) {
			PbArguments.checkNotNull(transportPortAutoAdjustmentInitialization, "transportPortAutoAdjustmentInitialization");

			this.transportPortAutoAdjustmentInitialization = transportPortAutoAdjustmentInitialization;

			return this;
		}

		public Builder setTransportPortAutoAdjustmentInitialization(final SipsnPort transportPortAutoAdjustmentInitialization) {
			return setTransportPortAutoAdjustmentInitialization(PbDefaultable.of(transportPortAutoAdjustmentInitialization));
		}

		/**
		 * The int goes through SipsnPort.newInstance and then PbDefaultable.of before reaching the
		 * PbDefaultable setter.
		 */
		public Builder setTransportPortAutoAdjustmentInitialization(final int transportPortAutoAdjustmentInitialization) {
			return setTransportPortAutoAdjustmentInitialization(SipsnPort.newInstance(transportPortAutoAdjustmentInitialization));
		}

		public PbDefaultable<SipsnPort> getTransportTlsPortAutoAdjustmentInitialization() {
			return transportTlsPortAutoAdjustmentInitialization;
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(
				final PbDefaultable<SipsnPort> transportTlsPortAutoAdjustmentInitialization) {
			PbArguments.checkNotNull(transportTlsPortAutoAdjustmentInitialization, "transportTlsPortAutoAdjustmentInitialization");

			this.transportTlsPortAutoAdjustmentInitialization = transportTlsPortAutoAdjustmentInitialization;

			return this;
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(
				final SipsnPort transportTlsPortAutoAdjustmentInitialization) {
			return setTransportTlsPortAutoAdjustmentInitialization(PbDefaultable.of(transportTlsPortAutoAdjustmentInitialization));
		}

		public Builder setTransportTlsPortAutoAdjustmentInitialization(final int transportTlsPortAutoAdjustmentInitialization) {
			return setTransportTlsPortAutoAdjustmentInitialization(SipsnPort.newInstance(transportTlsPortAutoAdjustmentInitialization));
		}

		public PbDefaultable<SipsnPort> getTransportPort() {
			return transportPort;
		}

		public Builder setTransportPort(final PbDefaultable<SipsnPort> transportPort) {
			PbArguments.checkNotNull(transportPort, "transportPort");

			this.transportPort = transportPort;

			return this;
		}

		public Builder setTransportPort(final SipsnPort transportPort) {
			return setTransportPort(PbDefaultable.of(transportPort));
		}

		public Builder setTransportPort(final int transportPort) {
			return setTransportPort(SipsnPort.newInstance(transportPort));
		}

		public PbDefaultable<SipsnPort> getTransportTlsPort() {
			return transportTlsPort;
		}

		public Builder setTransportTlsPort(final PbDefaultable<SipsnPort> transportTlsPort) {
			PbArguments.checkNotNull(transportTlsPort, "transportTlsPort");

			this.transportTlsPort = transportTlsPort;

			return this;
		}

		public Builder setTransportTlsPort(final SipsnPort transportTlsPort) {
			return setTransportTlsPort(PbDefaultable.of(transportTlsPort));
		}

		public Builder setTransportTlsPort(final int transportTlsPort) {
			return setTransportTlsPort(SipsnPort.newInstance(transportTlsPort));
		}

		public PbOptional<InUdpPortRange> getUdpPortRange() {
			return udpPortRange;
		}

		/**
		 * To clear a range, pass PbOptional.empty(); null is rejected by the check below.
		 */
		public Builder setUdpPortRange(final PbOptional<InUdpPortRange> udpPortRange) {
			PbArguments.checkNotNull(udpPortRange, "udpPortRange");

			this.udpPortRange = udpPortRange;

			return this;
		}

		/**
		 * Wraps the range with PbOptional.of, so this overload always makes the range present.
		 */
		public Builder setUdpPortRange(final InUdpPortRange udpPortRange) {
			return setUdpPortRange(PbOptional.of(udpPortRange));
		}

		public PbOptional<InUdpPortRange> getNewInstanceUdpPortRange() {
			return newInstanceUdpPortRange;
		}

		public Builder setNewInstanceUdpPortRange(final PbOptional<InUdpPortRange> newInstanceUdpPortRange) {
			PbArguments.checkNotNull(newInstanceUdpPortRange, "newInstanceUdpPortRange");

			this.newInstanceUdpPortRange = newInstanceUdpPortRange;

			return this;
		}

		public Builder setNewInstanceUdpPortRange(final InUdpPortRange newInstanceUdpPortRange) {
			return setNewInstanceUdpPortRange(PbOptional.of(newInstanceUdpPortRange));
		}

		public PbOptional<InTcpPortRange> getTcpPortRange() {
			return tcpPortRange;
		}

		public Builder setTcpPortRange(final PbOptional<InTcpPortRange> tcpPortRange) {
			PbArguments.checkNotNull(tcpPortRange, "tcpPortRange");

			this.tcpPortRange = tcpPortRange;

			return this;
		}

		public Builder setTcpPortRange(final InTcpPortRange tcpPortRange) {
			return setTcpPortRange(PbOptional.of(tcpPortRange));
		}

		public PbOptional<InTcpPortRange> getNewInstanceTcpPortRange() {
			return newInstanceTcpPortRange;
		}

		public Builder setNewInstanceTcpPortRange(final PbOptional<InTcpPortRange> newInstanceTcpPortRange) {
			PbArguments.checkNotNull(newInstanceTcpPortRange, "newInstanceTcpPortRange");

			this.newInstanceTcpPortRange = newInstanceTcpPortRange;

			return this;
		}

		public Builder setNewInstanceTcpPortRange(final InTcpPortRange newInstanceTcpPortRange) {
			return setNewInstanceTcpPortRange(PbOptional.of(newInstanceTcpPortRange));
		}

		/**
		 * Each call makes a new instance from the current values, so the builder can be changed
		 * and built again.
		 */
		public PortsPageOptions build() {
			return new PortsPageOptions(this);
		}

		/**
		 * Builds a temporary instance and delegates to it, so a builder and the instance it would
		 * build produce identical stores.
		 */
		public PbStore store(final boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Computed from a newly built instance on every call, so it follows the builder's current
		 * values and changes after any setter call. A builder used as a hash key would no longer
		 * be found after such a change.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		/**
		 * Two builders are equal when the instances they would build are equal.
		 */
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
	 * Keys for the scalar values written with setValue, setValueBool and setValueInt and read back
	 * by restore. The strings are the keys in the store, so changing one means stores written
	 * earlier no longer supply that field.
	 */
	private enum Values implements PbStoreField {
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

		private final PbStoreAddress address;

		/**
		 * The name is converted once to a PbStoreAddress when the constant is created, so
		 * getAddress returns the same object each time.
		 */
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys for the nested PbStores of the four port ranges, which are written with setStore and
	 * read with getStore rather than through the scalar methods.
	 */
	private enum Stores implements PbStoreField {
		UDP_PORT_RANGE("udpPortRange"),
		NEW_INSTANCE_UDP_PORT_RANGE("newInstanceUdpPortRange"),
		TCP_PORT_RANGE("tcpPortRange"),
		NEW_INSTANCE_TCP_PORT_RANGE("newInstanceTcpPortRange");

		private final PbStoreAddress address;

		private Stores(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

/*
 * Holds immutable settings for sending SIP capture over HEP: an optional network controller and
 * security profile, each given by name and by full options, plus host, transport protocol, port
 * and capture id. Instances come only from the Builder, which starts empty, copies an instance,
 * restores from a PbStore, or extracts from a SipcapHepOptions plus an object table. store and
 * Builder.restore map each field to a fixed address from the Values or Stores enums. toXzwo passes
 * back only the names and scalar fields, not the embedded options. equals, hashCode and toString
 * all work from the same eight fields.
 */
package de.galberex.anfe.sip_capture;

import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.cry.x509.CryX509Stack;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.ins.stack.InsStack;
import de.galberex.xzwo.sipcap.SipcapHepOptions;
import de.galberex.xzwo.sipcap.SipcapTransportProtocol;

public class SipCaptureHepOptions implements PbToStoreConvertible {
	/**
	 * Built from a fresh builder, so every optional field is empty and protocol and port hold no
	 * explicit value. It is created before PORT_DEFAULT is assigned, which works because the
	 * constructor only copies builder fields and never reads PORT_DEFAULT.
	 */
	private static final SipCaptureHepOptions DEFAULT_INSTANCE = new SipCaptureHepOptions(Builder.newInstance());
	/**
	 * Port used by store when the port field holds no explicit value.
	 */
	private static final TcpPort PORT_DEFAULT = TcpPort.newInstance(9000);

	/**
	 * Used by store through orDefault, so an instance whose protocol was never set still writes
	 * this value when defaults are requested.
	 */
	public static SipcapTransportProtocol getTransportProtocolDefault() {
		return SipcapTransportProtocol.UDP;
	}

	public static TcpPort getPortDefault() {
		return PORT_DEFAULT;
	}

	public static SipCaptureHepOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Changes the given object table: entries absorbed into this instance are removed from it, as
	 * done in Builder.extractFromXzwo.
	 */
	public static SipCaptureHepOptions extractFromXzwo(final SipcapHepOptions options,
			final CsObjectTable.Builder objectTable) {
		return Builder.extractFromXzwo(options, objectTable).build();
	}

	public static SipCaptureHepOptions restore(final PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<CsObjectRecordName> networkControllerName;
	private final PbOptional<NetworkControllerOptions> networkControllerOptions;
	private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
	private final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
	private final PbOptional<InAddressOrDomainNameHost> host;
	/**
	 * PbDefaultable rather than PbOptional: an unset value still resolves to the static default,
	 * and store can tell an explicit value from the default.
	 */
	private final PbDefaultable<SipcapTransportProtocol> transportProtocol;
	private final PbDefaultable<TcpPort> port;
	private final PbOptional<PbLongUnsigned> captureId;
	/**
	 * Lazily cached result of hashCode; zero means not yet computed, so a hash that really
	 * computes to zero is recomputed on every call.
	 */
	private int hash;

	private SipCaptureHepOptions(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.networkControllerName = builder.networkControllerName;
		this.networkControllerOptions = builder.networkControllerOptions;
		this.networkSecurityProfileName = builder.networkSecurityProfileName;
		this.networkSecurityProfileOptions = builder.networkSecurityProfileOptions;
		this.host = builder.host;
		this.transportProtocol = builder.transportProtocol;
		this.port = builder.port;
		this.captureId = builder.captureId;
	}

	public PbOptional<CsObjectRecordName> getNetworkControllerName() {
		return this.networkControllerName;
	}

	public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
		return this.networkControllerOptions;
	}

	public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
		return this.networkSecurityProfileName;
	}

	public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
		return this.networkSecurityProfileOptions;
	}

	public PbOptional<InAddressOrDomainNameHost> getHost() {
		return this.host;
	}

	public PbDefaultable<SipcapTransportProtocol> getTransportProtocol() {
		return this.transportProtocol;
	}

	public PbDefaultable<TcpPort> getPort() {
		return this.port;
	}

	public PbOptional<PbLongUnsigned> getCaptureId() {
		return this.captureId;
	}

	@Override
	public PbStore store(final PbStoreOptions storeOptions) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (this.networkControllerName.isPresent()) {
			storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(),
					this.networkControllerName.get().toString());
		}
		if (this.networkControllerOptions.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress(),
					this.networkControllerOptions.get().store(storeOptions.isIncludeDefaults()));
		}
		if (this.networkSecurityProfileName.isPresent()) {
			storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(),
					this.networkSecurityProfileName.get().toString());
		}
		if (this.networkSecurityProfileOptions.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress(),
					this.networkSecurityProfileOptions.get().store(storeOptions.isIncludeDefaults(), storeOptions.isIncludePrivateData()));
		}
		if (this.host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), this.host.get().toString());
		}
		// Written when the value was set explicitly or when defaults are requested; in the second
		// case orDefault supplies the default protocol, so the key is never missing from a store
		// made with defaults included.
		if (!this.transportProtocol.isDefault() || storeOptions.isIncludeDefaults()) {
			storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(),
					this.transportProtocol.orDefault(getTransportProtocolDefault()).toString());
		}
		if (!this.port.isDefault() || storeOptions.isIncludeDefaults()) {
			// Same rule as the protocol: an unset port with defaults included is written as the
			// int 9000.
			storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.orDefault(getPortDefault()).intValue());
		}
		if (this.captureId.isPresent()) {
			storeBuilder.setValueLong(Values.CAPTURE_ID.getAddress(), this.captureId.get().longValue());
		}
		return storeBuilder.build();
	}

	/**
	 * Passes the controller and security profile by name only; their embedded options are not
	 * carried into the result.
	 */
	public SipcapHepOptions toXzwo() {
		final SipcapHepOptions.Builder builder = SipcapHepOptions.Builder.newInstance();
		builder//
				.setInStackName(this.networkControllerName) //
				.setInsStackName(this.networkSecurityProfileName) //
				.setHost(this.host) //
				.setTransportProtocol(this.transportProtocol) //
				.setPort(this.port) //
				.setCaptureId(this.captureId) //
		;
		return builder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Standard 31-based combination over the same fields equals compares, keeping the two
			// consistent.
			result = prime * result + this.networkControllerName.hashCode();
			result = prime * result + this.networkControllerOptions.hashCode();
			result = prime * result + this.networkSecurityProfileName.hashCode();
			result = prime * result + this.networkSecurityProfileOptions.hashCode();
			result = prime * result + this.host.hashCode();
			result = prime * result + this.transportProtocol.hashCode();
			result = prime * result + this.port.hashCode();
			result = prime * result + this.captureId.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipCaptureHepOptions)) {
			return false;
		}
		SipCaptureHepOptions other = (SipCaptureHepOptions) obj;
		// Shortcut: when both cached hashes are computed and differ, the objects cannot be equal,
		// so the field comparisons are skipped.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}
		if (!this.networkControllerName.equals(other.networkControllerName)) {
			return false;
		}
		if (!this.networkControllerOptions.equals(other.networkControllerOptions)) {
			return false;
		}
		if (!this.networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
			return false;
		}
		if (!this.networkSecurityProfileOptions.equals(other.networkSecurityProfileOptions)) {
			return false;
		}
		if (!this.host.equals(other.host)) {
			return false;
		}
		if (!this.transportProtocol.equals(other.transportProtocol)) {
			return false;
		}
		if (!this.port.equals(other.port)) {
			return false;
		}
		if (!this.captureId.equals(other.captureId)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Reuses the store format, so the text shows the same keys a stored configuration would
		// use.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * Mutable counterpart of the outer class; setters check for null and return this so calls can
	 * be chained.
	 */
	public final static class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		/**
		 * First copies names, host, protocol, port and capture id, then looks up the named network
		 * stack and security stack in the table. Each one found is converted to options on the
		 * builder and removed from the table, so afterwards the table holds only records this call
		 * did not absorb.
		 */
		public static Builder extractFromXzwo(final SipcapHepOptions options,
				final CsObjectTable.Builder objectTable) {
			PbArguments.checkNotNull(options, "options");
			PbArguments.checkNotNull(objectTable, "objectTable");
			final Builder builder = newInstance();
			builder//
					.setNetworkControllerName(options.getInStackName()) //
					.setNetworkSecurityProfileName(options.getInsStackName()) //
					.setHost(options.getHost()) //
					.setTransportProtocol(options.getTransportProtocol()) //
					.setPort(options.getPort()) //
					.setCaptureId(options.getCaptureId()) //
			;
			// Both lookups are made before any removal, so neither depends on the other's side
			// effect.
			final PbOptional<InStack> inStack = objectTable.inStacks().get(options.getInStackName());
			final PbOptional<InsStack> insStack = objectTable.insStacks().get(options.getInsStackName());

			if (inStack.isPresent()) {
				final NetworkControllerOptions networkControllerOptions = NetworkControllerOptions
						.fromXzwo(inStack.get().getConfig());
				builder.setNetworkControllerOptions(networkControllerOptions);
				objectTable.inStacks().remove(inStack.get().getName());
			}
			if (insStack.isPresent()) {
				// The X.509 stack is found through the name held in the security profile's config,
				// not through the HEP options.
				final PbOptional<CryX509Stack> cryX509Stack = objectTable.cryX509Stacks()
						.get(insStack.get().getConfig().getCryX509StackName());
				final NetworkSecurityProfileOptions networkSecurityProfileOptions = NetworkSecurityProfileOptions
						.fromXzwoOptions(insStack.get().getConfig(), cryX509Stack);
				builder.setNetworkSecurityProfileOptions(networkSecurityProfileOptions);
				objectTable.insStacks().remove(insStack.get().getName());
				// The X.509 stack is removed only when it was found, and only as part of a matched
				// security profile.
				if (cryX509Stack.isPresent()) {
					objectTable.cryX509Stacks().remove(cryX509Stack.get().getName());
				}
			}

			return builder;
		}

		public static Builder copyOf(final SipCaptureHepOptions source) {
			return new Builder(source);
		}

		/**
		 * Reads each field at its address. A field whose converter yields an empty value keeps the
		 * fresh builder's state: empty for optionals, unset for protocol and port.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName
					.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
			if (networkControllerName.isPresent()) {
				builder.setNetworkControllerName(networkControllerName);
			}
			final PbOptional<PbStore> networkControllerOptionsStore = store
					.getStore(Stores.NETWORK_CONTROLLER_OPTIONS.getAddress());
			if (networkControllerOptionsStore.isPresent()) {
				builder.setNetworkControllerOptions(NetworkControllerOptions.restore(networkControllerOptionsStore.get()));
			}
			final PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName
					.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
			if (networkSecurityProfileName.isPresent()) {
				builder.setNetworkSecurityProfileName(networkSecurityProfileName);
			}
			final PbOptional<PbStore> networkSecurityProfileOptionsStore = store
					.getStore(Stores.NETWORK_SECURITY_PROFILE_OPTIONS.getAddress());
			if (networkSecurityProfileOptionsStore.isPresent()) {
				builder.setNetworkSecurityProfileOptions(
						NetworkSecurityProfileOptions.restore(networkSecurityProfileOptionsStore.get()));
			}
			final PbOptional<InAddressOrDomainNameHost> host = InAddressOrDomainNameHost
					.fromString(store.getValue(Values.HOST.getAddress()));
			if (host.isPresent()) {
				builder.setHost(host);
			}
			// A port that is present in the store becomes an explicit value, so one written only
			// because defaults were included comes back as an explicit 9000, not as the default.
			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}
			final PbOptional<SipcapTransportProtocol> transportProtocol = SipcapTransportProtocol
					.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
			if (transportProtocol.isPresent()) {
				builder.setTransportProtocol(transportProtocol.get());
			}
			final PbOptional<PbLongUnsigned> captureId = PbLongUnsigned
					.fromLong(store.getValueLong(Values.CAPTURE_ID.getAddress()));
			if (captureId.isPresent()) {
				builder.setCaptureId(captureId);
			}
			return builder;
		}

		private PbOptional<CsObjectRecordName> networkControllerName;
		private PbOptional<NetworkControllerOptions> networkControllerOptions;
		private PbOptional<CsObjectRecordName> networkSecurityProfileName;
		private PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions;
		private PbOptional<InAddressOrDomainNameHost> host;
		private PbDefaultable<SipcapTransportProtocol> transportProtocol;
		private PbDefaultable<TcpPort> port;
		private PbOptional<PbLongUnsigned> captureId;

		/**
		 * Starting state matching getDefaultInstance: all optionals empty, protocol and port
		 * unset.
		 */
		private Builder() {
			this.networkControllerName = PbOptional.empty();
			this.networkControllerOptions = PbOptional.empty();
			this.networkSecurityProfileName = PbOptional.empty();
			this.networkSecurityProfileOptions = PbOptional.empty();
			this.host = PbOptional.empty();
			this.transportProtocol = PbDefaultable.getDefault();
			this.port = PbDefaultable.getDefault();
			this.captureId = PbOptional.empty();
		}

		/**
		 * Copies field references from the immutable instance; setters replace them rather than
		 * changing them, so the source is left as it was.
		 */
		private Builder(final SipCaptureHepOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.networkControllerName = source.networkControllerName;
			this.networkControllerOptions = source.networkControllerOptions;
			this.networkSecurityProfileName = source.networkSecurityProfileName;
			this.networkSecurityProfileOptions = source.networkSecurityProfileOptions;
			this.host = source.host;
			this.transportProtocol = source.transportProtocol;
			this.port = source.port;
			this.captureId = source.captureId;
		}

		public PbOptional<CsObjectRecordName> getNetworkControllerName() {
			return this.networkControllerName;
		}

		public Builder setNetworkControllerName(final PbOptional<CsObjectRecordName> networkControllerName) {
			PbArguments.checkNotNull(networkControllerName, "networkControllerName");
			this.networkControllerName = networkControllerName;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of; use the PbOptional overload to clear the field.
		 */
		public Builder setNetworkControllerName(final CsObjectRecordName networkControllerName) {
			return this.setNetworkControllerName(PbOptional.of(networkControllerName));
		}

		public PbOptional<NetworkControllerOptions> getNetworkControllerOptions() {
			return this.networkControllerOptions;
		}

		public Builder setNetworkControllerOptions(
				final PbOptional<NetworkControllerOptions> networkControllerOptions) {
			PbArguments.checkNotNull(networkControllerOptions, "networkControllerOptions");
			this.networkControllerOptions = networkControllerOptions;
			return this;
		}

		public Builder setNetworkControllerOptions(final NetworkControllerOptions networkControllerOptions) {
			// Convenience overload; the wrapped options object is stored as given.
			return this.setNetworkControllerOptions(PbOptional.of(networkControllerOptions));
		}

		public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
			return this.networkSecurityProfileName;
		}

		public Builder setNetworkSecurityProfileName(
				final PbOptional<CsObjectRecordName> networkSecurityProfileName) {
			PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
			this.networkSecurityProfileName = networkSecurityProfileName;
			return this;
		}

		public Builder setNetworkSecurityProfileName(final CsObjectRecordName networkSecurityProfileName) {
			// Convenience overload wrapping the name as present.
			return this.setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
		}

		public PbOptional<NetworkSecurityProfileOptions> getNetworkSecurityProfileOptions() {
			return this.networkSecurityProfileOptions;
		}

		public Builder setNetworkSecurityProfileOptions(
				final PbOptional<NetworkSecurityProfileOptions> networkSecurityProfileOptions) {
			PbArguments.checkNotNull(networkSecurityProfileOptions, "networkSecurityProfileOptions");
			this.networkSecurityProfileOptions = networkSecurityProfileOptions;
			return this;
		}

		public Builder setNetworkSecurityProfileOptions(
				final NetworkSecurityProfileOptions networkSecurityProfileOptions) {
			return this.setNetworkSecurityProfileOptions(PbOptional.of(networkSecurityProfileOptions));
		}

		public PbOptional<InAddressOrDomainNameHost> getHost() {
			return this.host;
		}

		public Builder setHost(final PbOptional<InAddressOrDomainNameHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public Builder setHost(final InAddressOrDomainNameHost host) {
			// Convenience overload wrapping the host as present.
			return this.setHost(PbOptional.of(host));
		}

		/**
		 * Returns the raw PbDefaultable; callers needing a concrete value must apply the default
		 * themselves.
		 */
		public PbDefaultable<SipcapTransportProtocol> getTransportProtocol() {
			return this.transportProtocol;
		}

		public Builder setTransportProtocol(final PbDefaultable<SipcapTransportProtocol> transportProtocol) {
			PbArguments.checkNotNull(transportProtocol, "transportProtocol");
			this.transportProtocol = transportProtocol;
			return this;
		}

		/**
		 * Marks the value explicit, so store writes it even when it equals the default protocol;
		 * pass PbDefaultable.getDefault() to the other overload to return to the unset state.
		 */
		public Builder setTransportProtocol(final SipcapTransportProtocol transportProtocol) {
			return this.setTransportProtocol(PbDefaultable.of(transportProtocol));
		}

		public PbDefaultable<TcpPort> getPort() {
			return this.port;
		}

		public Builder setPort(final PbDefaultable<TcpPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(final TcpPort port) {
			// Same as the protocol overload: an explicit 9000 is written by store even without
			// defaults.
			return this.setPort(PbDefaultable.of(port));
		}

		public PbOptional<PbLongUnsigned> getCaptureId() {
			return this.captureId;
		}

		/**
		 * Unlike the other fields, there is no overload taking a plain value; callers wrap it
		 * themselves.
		 */
		public Builder setCaptureId(final PbOptional<PbLongUnsigned> captureId) {
			PbArguments.checkNotNull(captureId, "captureId");
			this.captureId = captureId;
			return this;
		}

		/**
		 * Each call creates a new instance from the builder's current fields, so later setter
		 * calls do not affect instances already built.
		 */
		public SipCaptureHepOptions build() {
			return new SipCaptureHepOptions(this);
		}

		/**
		 * Builds a snapshot first, so the output matches what build().store would give at this
		 * moment.
		 */
		public PbStore store(final PbStoreOptions storeOptions) {
			return this.build().store(storeOptions);
		}

		@Override
		public int hashCode() {
			// Builds a new instance on every call, so the result follows the builder's current
			// fields and changes whenever a setter is called.
			return this.build().hashCode();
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
			// Two builders are equal when the instances built from their current fields are equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Store addresses for the scalar fields; these strings are the keys in stored data, so
	 * changing one makes restore miss values written under the old key.
	 */
	private static enum Values implements PbStoreField {
		NETWORK_CONTROLLER_NAME("networkControllerName"), //
		NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"), //
		TRANSPORT_PROTOCOL("transportProtocol"), //
		HOST("host"), //
		PORT("port"), //
		CAPTURE_ID("captureId"), //
		;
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
	 * Store addresses for the nested option stores, kept apart from Values because they are
	 * written with setStore and read with getStore.
	 */
	private static enum Stores implements PbStoreField {
		NETWORK_CONTROLLER_OPTIONS("networkControllerOptions"), //
		NETWORK_SECURITY_PROFILE_OPTIONS("networkSecurityProfileOptions"), //
		;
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

/*
 * Describes a SIP domain in one of two forms chosen by type: a whole SIP IRI, or a host with
 * optional port and optional transport. Both forms are kept side by side. The Builder's setters
 * that take an adjust flag keep the two forms in step by deriving one from the other. toIri and
 * toSipsnIri read the form selected by type and return an IRI, or empty when that form has nothing
 * to build from, such as a missing host. store and restore move the values to and from a PbStore,
 * writing only the optionals that are present.
 */
package de.galberex.anfe.config.telephony.presets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

public final class SipDomainOptions {
	public static SipDomainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}
	public static SipDomainOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}
	/**
	 * Each transport supplies its own default port; this method only delegates and uses no
	 * instance state.
	 */
	public static SipsnPort getPortDefault(SipbnTransport transport) {
		PbArguments.checkNotNull(transport, "transport");
		return transport.getPortDefault();
	}
	public static SipbnTransport getTransportDefault() {
		return SipbnSipIri.getTransportParameterDefault();
	}
	private SipDomainOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		type = builder.type;
		iri = builder.iri;
		host = builder.host;
		port = builder.port;
		transport = builder.transport;
	}
	public SipDomainType getType() {
		return type;
	}
	public PbOptional<SipsnIri> getIri() {
		return iri;
	}
	public PbOptional<SipsnHost> getHost() {
		return host;
	}
	public PbOptional<SipsnPort> getPort() {
		return port;
	}
	public PbOptional<SipbnTransport> getTransport() {
		return transport;
	}
	/**
	 * type is always written, but each optional is written only when present. An empty optional
	 * leaves its key out, and restore then keeps the empty default for it.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.TYPE.getAddress(), type);
		if (iri.isPresent()) {
			storeBuilder.setValue(Values.IRI.getAddress(), iri.get());
		}
		if (host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get());
		}
		if (port.isPresent()) {
			// The port goes into the store as a plain int, and restore reads it back with
			// getValueInt and SipsnPort.fromInt.
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
		}
		if (transport.isPresent()) {
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.get());
		}
		return storeBuilder.build();
	}
	/**
	 * For type IRI the stored IRI is converted to a SipbnSipIri. For HOST_PORT_TRANSPORT, a
	 * sip-scheme IRI is built from host, adding port and transport only when present. Example:
	 * host present, port 5060 and no transport gives an IRI with host and port but no transport
	 * parameter.
	 */
	public PbOptional<SipbnSipIri> toIri() {
		switch (type) {
		case IRI: return SipbnSipIri.fromSipsnIri(iri);
		case HOST_PORT_TRANSPORT: {
			if (!host.isPresent()) {
				return PbOptional.empty();
			}
			SipbnSipIri.Builder iriBuilder = SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get());
			if (port.isPresent()) {
				iriBuilder.setPort(port.get());
			}
			if (transport.isPresent()) {
				iriBuilder.setTransportParameter(transport.get());
			}
			return PbOptional.of(iriBuilder.build());
		}
		}
		// Reached only for a type constant that neither case handles, since both cases return.
		throw new UnimplementedEnumError(type);
	}
	public PbOptional<SipsnIri> toSipsnIri() {
		switch (type) {
		// Returned as stored, without passing through toIri's conversion.
		case IRI: return iri;
		case HOST_PORT_TRANSPORT: {
			// Builds the IRI via toIri, then encodes it to a SipsnIri; no host means empty here
			// too.
			PbOptional<SipbnSipIri> sipbnIri = toIri();
			if (!sipbnIri.isPresent()) {
				return PbOptional.empty();
			}
			return PbOptional.of(sipbnIri.get().encodeToSipsnIri());
		}
		}
		throw new UnimplementedEnumError(type);
	}
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	@Override
	public int hashCode() {
		// Lazily cached like the other value classes; a computed hash of 0 is recomputed on each
		// call.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + type.hashCode();
			result = prime * result + iri.hashCode();
			result = prime * result + host.hashCode();
			result = prime * result + port.hashCode();
			result = prime * result + transport.hashCode();
			hash = result;
		}
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof SipDomainOptions)) {
			return false;
		}
		SipDomainOptions other = (SipDomainOptions)obj;
		// Cached hashes can rule out equality only when both sides have already computed one.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		if (!type.equals(other.type)) {
			return false;
		}
		if (!iri.equals(other.iri)) {
			return false;
		}
		if (!host.equals(other.host)) {
			return false;
		}
		if (!port.equals(other.port)) {
			return false;
		}
		if (!transport.equals(other.transport)) {
			return false;
		}
		return true;
	}
	@Override
	public String toString() {
		return store().toString();
	}
	/**
	 * Defaults are type IRI with all four optionals empty, so toSipsnIri returns empty for this
	 * instance.
	 */
	private static final SipDomainOptions DEFAULT_INSTANCE = new SipDomainOptions(Builder.newInstance());
	private final SipDomainType type;
	private final PbOptional<SipsnIri> iri;
	private final PbOptional<SipsnHost> host;
	private final PbOptional<SipsnPort> port;
	private final PbOptional<SipbnTransport> transport;
	/**
	 * Filled lazily by hashCode and 0 until then.
	 */
	private int hash;
	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}
		public static Builder copyOf(SipDomainOptions source) {
			return new Builder(source);
		}
		/**
		 * Each value is parsed with its type's fromString or fromInt, and only a present result is
		 * applied. Restoring never runs the adjust steps, so iri, host, port and transport are
		 * taken as stored even if they disagree with each other.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();
			PbOptional<SipDomainType> type = SipDomainType.fromString(store.getValue(Values.TYPE.getAddress()));
			if (type.isPresent()) {
				builder.setType(type.get());
			}
			PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
			if (iri.isPresent()) {
				builder.setIri(iri);
			}
			PbOptional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
			if (host.isPresent()) {
				builder.setHost(host);
			}
			PbOptional<SipsnPort> port = SipsnPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (port.isPresent()) {
				builder.setPort(port.get());
			}
			PbOptional<SipbnTransport> transport = SipbnTransport.fromString(store.getValue(Values.TRANSPORT.getAddress()));
			if (transport.isPresent()) {
				builder.setTransport(transport.get());
			}
			return builder;
		}
		private SipDomainType type = SipDomainType.IRI;
		private PbOptional<SipsnIri> iri = PbOptional.empty();
		private PbOptional<SipsnHost> host = PbOptional.empty();
		private PbOptional<SipsnPort> port = PbOptional.empty();
		private PbOptional<SipbnTransport> transport = PbOptional.empty();
		private Builder() {
		}
		private Builder(SipDomainOptions source) {
			PbArguments.checkNotNull(source, "source");
			type = source.type;
			iri = source.iri;
			host = source.host;
			port = source.port;
			transport = source.transport;
		}
		public SipDomainType getType() {
			return type;
		}
		public Builder setType(SipDomainType type) {
			PbArguments.checkNotNull(type, "type");
			this.type = type;
			return this;
		}
		public PbOptional<SipsnIri> getIri() {
			return iri;
		}
		public Builder setIri(PbOptional<SipsnIri> iri) {
			PbArguments.checkNotNull(iri, "iri");
			this.iri = iri;
			return this;
		}
		public Builder setIri(SipsnIri iri) {
			return setIri(PbOptional.of(iri));
		}
		public Builder setIri(String iri) {
			return setIri(SipsnIri.newInstance(iri));
		}
		/**
		 * With the flag set, host, port and transport are overwritten from the new IRI. The IRI is
		 * assigned first, so the derivation sees the new value.
		 */
		public Builder setIri(PbOptional<SipsnIri> iri, boolean adjustHostPortTransportValues) {
			PbArguments.checkNotNull(iri, "iri");
			this.iri = iri;
			if (adjustHostPortTransportValues) {
				adjustHostPortTransportValues();
			}
			return this;
		}
		public Builder setIri(SipsnIri iri, boolean adjustHostPortTransportValues) {
			return setIri(PbOptional.of(iri), adjustHostPortTransportValues);
		}
		public Builder setIri(String iri, boolean adjustHostPortTransportValues) {
			return setIri(SipsnIri.newInstance(iri), adjustHostPortTransportValues);
		}
		public PbOptional<SipsnHost> getHost() {
			return host;
		}
		public Builder setHost(PbOptional<SipsnHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}
		public Builder setHost(SipsnHost host) {
			return setHost(PbOptional.of(host));
		}
		public Builder setHost(String host) {
			return setHost(SipsnHost.newInstance(host));
		}
		/**
		 * With the flag set, the IRI is rebuilt from the new host and from the port and transport
		 * currently in the builder. In a series of flagged calls, the last one therefore decides
		 * the IRI.
		 */
		public Builder setHost(PbOptional<SipsnHost> host, boolean adjustIri) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			if (adjustIri) {
				adjustIri();
			}
			return this;
		}
		public Builder setHost(SipsnHost host, boolean adjustIri) {
			return setHost(PbOptional.of(host), adjustIri);
		}
		public Builder setHost(String host, boolean adjustIri) {
			return setHost(SipsnHost.newInstance(host), adjustIri);
		}
		public PbOptional<SipsnPort> getPort() {
			return port;
		}
		public Builder setPort(PbOptional<SipsnPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}
		public Builder setPort(SipsnPort port) {
			return setPort(PbOptional.of(port));
		}
		public Builder setPort(int port) {
			return setPort(SipsnPort.newInstance(port));
		}
		public Builder setPort(PbOptional<SipsnPort> port, boolean adjustIri) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			if (adjustIri) {
				adjustIri();
			}
			return this;
		}
		public Builder setPort(SipsnPort port, boolean adjustIri) {
			return setPort(PbOptional.of(port), adjustIri);
		}
		public Builder setPort(int port, boolean adjustIri) {
			return setPort(SipsnPort.newInstance(port), adjustIri);
		}
		public PbOptional<SipbnTransport> getTransport() {
			return transport;
		}
		public Builder setTransport(PbOptional<SipbnTransport> transport) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}
		public Builder setTransport(SipbnTransport transport) {
			return setTransport(PbOptional.of(transport));
		}
		public Builder setTransport(PbOptional<SipbnTransport> transport, boolean adjustIri) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			if (adjustIri) {
				adjustIri();
			}
			return this;
		}
		public Builder setTransport(SipbnTransport transport, boolean adjustIri) {
			return setTransport(PbOptional.of(transport), adjustIri);
		}
		/**
		 * Each build snapshots the current fields; later setter calls do not affect instances
		 * already built.
		 */
		public SipDomainOptions build() {
			return new SipDomainOptions(this);
		}
		public PbStore store() {
			return build().store();
		}
		/**
		 * Hash and equality build a new instance on each call, so they reflect the builder's
		 * current settings and change after any setter call.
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
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}
		@Override
		public String toString() {
			return build().toString();
		}
		/**
		 * Parses the current iri and stores host, transport and port through the plain setters,
		 * which do not adjust back, so no loop arises. If no SipbnSipIri results, all three are
		 * cleared, so the two forms never keep values from an earlier IRI.
		 */
		private void adjustHostPortTransportValues() {
			PbOptional<SipbnSipIri> bnIri = SipbnSipIri.fromSipsnIri(iri);
			if (bnIri.isPresent()) {
				setHost(bnIri.get().getHost());
				setTransport(bnIri.get().getTransportParameter());
				setPort(bnIri.get().getPort());
			} else {
				setHost(PbOptional.empty());
				setTransport(PbOptional.empty());
				setPort(PbOptional.empty());
			}
		}
		/**
		 * Without a host no IRI can be built, so the IRI is cleared. Otherwise a sip-scheme IRI is
		 * built from the host plus the current port and transport optionals, then encoded to a
		 * SipsnIri. Like the reverse adjustment, it uses the plain setter, so the two methods
		 * never call each other.
		 */
		private void adjustIri() {
			if (host.isPresent()) {
				setIri(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).setPort(port).setTransportParameter(transport).build().encodeToSipsnIri());
			} else {
				setIri(PbOptional.empty());
			}
		}
	}
	/**
	 * Store keys for every field. Changing a key string changes where the value is written and
	 * read, so a store written earlier would restore that field to its default.
	 */
	private static enum Values implements PbStoreField {
		TYPE("type"),
		IRI("iri"),
		HOST("host"),
		PORT("port"),
		TRANSPORT("transport"),
		;
		private final PbStoreAddress address;
		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}

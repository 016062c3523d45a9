/*
 * Carries four optional values (IRI, host, transport, port) in final fields and converts them to
 * and from a PbStore. The nested Builder collects values, and build() copies them into a new
 * instance; newBuilder() and Builder.copyOf lead back for edits. store() writes only the values
 * that are present, under the Values keys, with the port written as an int. Builder.restore parses
 * the same keys back. Hash and equality cover all four values, with the hash cached after first
 * use.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.xzwo.AnfeIpcxSipbnTransport;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

public class AnfeIpcxAddNodeSipDomainOptions implements PbToStoreConvertible {

	/**
	 * Shared instance with all four values empty.
	 */
	private static final AnfeIpcxAddNodeSipDomainOptions DEFAULT_INSTANCE = new AnfeIpcxAddNodeSipDomainOptions(
			Builder.newInstance());

	public static AnfeIpcxAddNodeSipDomainOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Equivalent to Builder.restore(store).build().
	 */
	public static AnfeIpcxAddNodeSipDomainOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<SipsnIri> iri;
	private final PbOptional<SipsnHost> host;
	private final PbOptional<AnfeIpcxSipbnTransport> transport;
	private final PbOptional<SipsnPort> port;

	/**
	 * Lazily cached hash; 0 stands for not yet computed.
	 */
	private int hash;

	/**
	 * Copies the builder's current values into final fields, so later changes to that builder do
	 * not affect this instance.
	 */
	public AnfeIpcxAddNodeSipDomainOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.iri = builder.iri;
		this.host = builder.host;
		this.transport = builder.transport;
		this.port = builder.port;
	}

	public PbOptional<SipsnIri> getIri() {
		return iri;
	}

	public PbOptional<SipsnHost> getHost() {
		return host;
	}

	public PbOptional<AnfeIpcxSipbnTransport> getTransport() {
		return transport;
	}

	public PbOptional<SipsnPort> getPort() {
		return port;
	}

	/**
	 * Each present value is written under its Values key as text, except the port, which is
	 * written as an int; absent values leave no key.
	 */
	@Override
	public PbStore store(PbStoreOptions options) {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if(iri.isPresent()) {
			storeBuilder.setValue(Values.IRI.getAddress(), iri.get().toString());
		}
		if(host.isPresent()) {
			storeBuilder.setValue(Values.HOST.getAddress(), host.get().toString());
		}
		if(transport.isPresent()) {
			storeBuilder.setValue(Values.TRANSPORT.getAddress(), transport.get().toString());
		}
		if(port.isPresent()) {
			storeBuilder.setValueInt(Values.PORT.getAddress(), port.get().intValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// A hash that computes to 0 is never effectively cached and is recomputed on each call.
		// Otherwise the result is a 31-based combination of the four fields in declaration order.
		int result = hash;
		if(result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + iri.hashCode();
			result = prime * result + host.hashCode();
			result = prime * result + transport.hashCode();
			result = prime * result + port.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!(obj instanceof AnfeIpcxAddNodeSipDomainOptions)) {
			return false;
		}
		final AnfeIpcxAddNodeSipDomainOptions other = (AnfeIpcxAddNodeSipDomainOptions) obj;
		// Differing cached hashes prove inequality without comparing fields; the check applies
		// only when both hashes have already been computed.
		if(hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if(!iri.equals(other.iri)) {
			return false;
		}
		if(!host.equals(other.host)) {
			return false;
		}
		if(!transport.equals(other.transport)) {
			return false;
		}
		if(!port.equals(other.port)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Renders the store form with the to-string options, so only present values appear.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(AnfeIpcxAddNodeSipDomainOptions source) {
			return new Builder(source);
		}

		/**
		 * Each key is handed to the matching type's fromString or fromInt, which receives the
		 * possibly empty raw value. A value is set only when that conversion produces one;
		 * otherwise it keeps the empty default.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			final PbOptional<SipsnIri> iri = SipsnIri.fromString(store.getValue(Values.IRI.getAddress()));
			if(iri.isPresent()) {
				builder.setIri(iri.get());
			}
			final PbOptional<SipsnHost> host = SipsnHost.fromString(store.getValue(Values.HOST.getAddress()));
			if(host.isPresent()) {
				builder.setHost(host.get());
			}
			final PbOptional<AnfeIpcxSipbnTransport> transport = AnfeIpcxSipbnTransport
					.fromString(store.getValue(Values.TRANSPORT.getAddress()));
			if(transport.isPresent()) {
				builder.setTransport(transport.get());
			}
			// Port is read from the int slot, mirroring store(), which writes it with setValueInt.
			final PbOptional<SipsnPort> port = SipsnPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if(port.isPresent()) {
				builder.setPort(port.get());
			}
			return builder;
		}

		/**
		 * All four start empty, matching the default instance.
		 */
		private PbOptional<SipsnIri> iri = PbOptional.empty();
		private PbOptional<SipsnHost> host = PbOptional.empty();
		private PbOptional<AnfeIpcxSipbnTransport> transport = PbOptional.empty();
		private PbOptional<SipsnPort> port = PbOptional.empty();

		private Builder() {
			super();
		}

		/**
		 * Copies field references from the source. Setters reassign fields rather than modify
		 * them, so edits on this builder never alter the source.
		 */
		private Builder(AnfeIpcxAddNodeSipDomainOptions source) {
			super();
			PbArguments.checkNotNull(source, "source");
			iri = source.iri;
			host = source.host;
			transport = source.transport;
			port = source.port;
		}

		public PbOptional<SipsnIri> getIri() {
			return iri;
		}

		/**
		 * Accepts an empty optional to clear the IRI; null is rejected. The host, transport and
		 * port setters behave the same way.
		 */
		public Builder setIri(PbOptional<SipsnIri> iri) {
			PbArguments.checkNotNull(iri, "iri");
			this.iri = iri;
			return this;
		}

		/**
		 * Wraps the value with PbOptional.of before delegating.
		 */
		public Builder setIri(SipsnIri value) {
			return setIri(PbOptional.of(value));
		}

		public PbOptional<SipsnHost> getHost() {
			return host;
		}

		public Builder setHost(PbOptional<SipsnHost> host) {
			PbArguments.checkNotNull(host, "host");
			this.host = host;
			return this;
		}

		public Builder setHost(SipsnHost value) {
			return setHost(PbOptional.of(value));
		}

		public PbOptional<AnfeIpcxSipbnTransport> getTransport() {
			return transport;
		}

		public Builder setTransport(PbOptional<AnfeIpcxSipbnTransport> transport) {
			PbArguments.checkNotNull(transport, "transport");
			this.transport = transport;
			return this;
		}

		public Builder setTransport(AnfeIpcxSipbnTransport value) {
			return setTransport(PbOptional.of(value));
		}

		public PbOptional<SipsnPort> getPort() {
			return port;
		}

		public Builder setPort(PbOptional<SipsnPort> port) {
			PbArguments.checkNotNull(port, "port");
			this.port = port;
			return this;
		}

		public Builder setPort(SipsnPort value) {
			return setPort(PbOptional.of(value));
		}

		/**
		 * Each call makes a fresh instance with its own hash cache.
		 */
		public AnfeIpcxAddNodeSipDomainOptions build() {
			return new AnfeIpcxAddNodeSipDomainOptions(this);
		}

		/**
		 * Builds first, then stores with the given options.
		 */
		public PbStore store(PbStoreOptions options) {
			return build().store(options);
		}

		/**
		 * Hash and equality are computed from a freshly built instance each time, so two builders
		 * compare by the values they currently hold.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Builder)) {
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
	 * The strings are the store keys shared by store() and restore; renaming one breaks reading of
	 * stores written under the old key.
	 */
	private static enum Values implements PbStoreField {

		IRI("iri"), //
		HOST("host"), //
		TRANSPORT("transport"), //
		PORT("port"), //
		;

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
}

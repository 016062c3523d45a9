/*
 * Pairs a host, given as an address or domain name, with a TCP port in an immutable value, and
 * serialises it to and from a PbStore under the keys held by the Values enum. Instances come only
 * from Builder.build, which newInstance, restore and newBuilder all go through. restore reads the
 * host and then the port and throws PbRestorationException for the first field that yields no
 * value. equals and hashCode cover both fields, with the hash cached after first use. The
 * builder's equals, hashCode and toString build a fresh instance on each call and delegate to it.
 */
package de.galberex.network;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

public final class NetworkTcpTransportAddress {

	/**
	 * Each constant's string becomes the PbStoreAddress key that store writes and Builder.restore
	 * reads, so changing a string changes the stored format.
	 */
	private enum Values implements PbStoreField {

		ADDRESS_OR_HOST("addressOrHost"),
    	
		PORT("port");

		private final PbStoreAddress address;

		Values(final String address){
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
        public PbStoreAddress getAddress() {
			return address;
		}
	}

	public static NetworkTcpTransportAddress newInstance(final InAddressOrDomainNameHost addressOrHost, final TcpPort port) {
		return Builder.newInstance(addressOrHost, port).build();
	}

	public static NetworkTcpTransportAddress restore(final PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	private final InAddressOrDomainNameHost addressOrHost;

	private final TcpPort port;

	/**
	 * Cached result of hashCode; 0 means not yet computed.
	 */
	private int hash;

	private NetworkTcpTransportAddress(final Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		addressOrHost = builder.addressOrHost;
		port = builder.port;
	}

	public InAddressOrDomainNameHost getInAddressOrDomainNameHost() {
		return addressOrHost;
	}

	public TcpPort getPort() {
		return port;
	}

    /**
     * The host is stored as an object value and the port as a plain int, matching the getValue and
     * getValueInt calls in Builder.restore.
     */
    public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		storeBuilder.setValue(Values.ADDRESS_OR_HOST.getAddress(), addressOrHost);
		storeBuilder.setValueInt(Values.PORT.getAddress(), port.intValue());

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {

		int result = hash;

		if (result == 0) {

			// With h1 the host hash and h2 the port hash, the result is 31 * (31 * 1 + h1) + h2,
			// using int overflow arithmetic.
			final int prime = 31;
			result = 1;

			result = prime * result + addressOrHost.hashCode();
			result = prime * result + port.hashCode();

			hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetworkTcpTransportAddress)) {
			return false;
		}

		final NetworkTcpTransportAddress other = (NetworkTcpTransportAddress) obj;

		// The cached hashes are used as a shortcut only when both have been computed and differ;
		// otherwise both fields are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!addressOrHost.equals(other.addressOrHost)) {
			return false;
		}

		if (!port.equals(other.port)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

    public static final class Builder {

        public static Builder newInstance(final InAddressOrDomainNameHost addressOrHost, final TcpPort port) {
            return new Builder(addressOrHost, port);
        }

        public static Builder copyOf(final NetworkTcpTransportAddress source) {
			return new Builder(source);
        }

		public static Builder restore(final PbStore store) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			// The host is checked before the port, so a store lacking both fields reports the host
			// key in the exception.
			final PbOptional<InAddressOrDomainNameHost> addressOrHost = InAddressOrDomainNameHost.fromString(store.getValue(Values.ADDRESS_OR_HOST.getAddress()));
			if (!addressOrHost.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.ADDRESS_OR_HOST.getAddress());
			}
			
			final PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if (!port.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());
			}

			return newInstance(addressOrHost.get(), port.get());
		}

		/**
		 * Both constructors replace these initial values before the builder is handed out.
		 */
		private InAddressOrDomainNameHost addressOrHost = InAddressOrDomainNameHost.getEmptyInstance();

		private TcpPort port = TcpPort.newInstance(0xffff);

		/**
		 * The fields are assigned through the setters so their null checks apply to constructor
		 * arguments as well.
		 */
		private Builder(final InAddressOrDomainNameHost addressOrHost, final TcpPort port) {

			setInAddressOrDomainNameHost(addressOrHost);
			setPort(port);
		}

		private Builder(final NetworkTcpTransportAddress source) {

			PbArguments.checkNotNull(source, "source");

			addressOrHost = source.addressOrHost;
			port = source.port;
		}

		public InAddressOrDomainNameHost getInAddressOrDomainNameHost() {
			return addressOrHost;
		}

		public Builder setInAddressOrDomainNameHost(final InAddressOrDomainNameHost addressOrHost) {

			PbArguments.checkNotNull(addressOrHost, "addressOrHost");

			this.addressOrHost = addressOrHost;

			return this;
		}

		/**
		 * Converts the text through InAddressOrDomainNameHost.newInstance and then goes through
		 * the same checked setter.
		 */
		public Builder setNetworkAddressOrDomainNameHost(final String addressOrHost) {
			return setInAddressOrDomainNameHost(InAddressOrDomainNameHost.newInstance(addressOrHost));
		}

		public TcpPort getPort() {
			return port;
		}

		public Builder setPort(final TcpPort port) {

			PbArguments.checkNotNull(port, "port");

			this.port = port;

			return this;
		}

		public Builder setPort(final int port) {
			return setPort(TcpPort.newInstance(port));
		}

		/**
		 * Each call makes a new instance holding the builder's current field values. Reassigning
		 * fields on the builder afterwards does not change instances already built.
		 */
		public NetworkTcpTransportAddress build() {
			return new NetworkTcpTransportAddress(this);
		}

		public final PbStore store() {
			return build().store();
		}

		@Override
		public final int hashCode() {
			// The hash follows the current field values, so it changes when a setter is called
			// after the builder is stored in a hash-based collection.
			return build().hashCode();
		}

		@Override
		public final boolean equals(final Object obj) {

			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}

			final Builder other = (Builder) obj;

			return build().equals(other.build());
		}

		@Override
		public final String toString() {
			return build().toString();
		}

	}

}

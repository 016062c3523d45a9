/*
 * Immutable pairing of a host (an address or a domain name) with a TCP port, plus a Builder to
 * create, copy and change one. Both values are required: the public factories take them as
 * arguments, and restore() throws PbRestorationException when either parsed value comes back
 * empty. store() always writes both keys, and toString() shows that stored form. hashCode and
 * equals compare exactly the two values.
 */
package de.galberex.in;

import de.galberex.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class NetworkTcpTransportAddress
{
	/**
	 * Keys used by store() and restore(); each constant turns its text into a PbStoreAddress once.
	 */
	private static enum Values implements PbStoreField
	{
		ADDRESS_OR_HOST			("addressOrHost"),
		PORT					("port");

		private final PbStoreAddress address;

		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}


		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}


	public static final class Builder
	{
		public final static Builder newInstance(
				InAddressOrDomainNameHost	addressOrHost,
				TcpPort				port
			)
		{
			return new Builder(addressOrHost, port);
		}

		public final static Builder copyOf(NetworkTcpTransportAddress source)
		{
			return new Builder(source);
		}

		/**
		 * Nothing defaults here. The host is parsed from its string value and the port from its
		 * int value, and an empty result for either aborts with an exception naming that key
		 * before any builder is made.
		 */
		public final static Builder restore(PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");

			PbOptional<InAddressOrDomainNameHost> addressOrHost =
				InAddressOrDomainNameHost.fromString(store.getValue(Values.ADDRESS_OR_HOST.getAddress()));
			if(!addressOrHost.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.ADDRESS_OR_HOST.getAddress());
			}
			
			PbOptional<TcpPort> port = TcpPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
			if(!port.isPresent())
			{
				throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());
			}
			
			Builder builder = newInstance(
				addressOrHost.get(),
				port.get()
				);
			
			return builder;
		}


		private InAddressOrDomainNameHost	addressOrHost		= InAddressOrDomainNameHost.getEmptyInstance();
		private TcpPort					port				= TcpPort.newInstance(65535);


		/**
		 * Routes both arguments through the setters, so null inputs are rejected by the same
		 * checks that the setters apply later.
		 */
		private Builder(
				InAddressOrDomainNameHost	addressOrHost,
				TcpPort					port
			)
		{
			// required attributes
			setInAddressOrDomainNameHost(addressOrHost);
			setPort(port);
		}
		
		private Builder(NetworkTcpTransportAddress source)
		{
			PbArguments.checkNotNull(source, "source");

			addressOrHost		= source.addressOrHost;
			port				= source.port;
		}


		public final InAddressOrDomainNameHost getInAddressOrDomainNameHost()
		{
			return addressOrHost;
		}
		
		public final Builder setInAddressOrDomainNameHost(InAddressOrDomainNameHost addressOrHost)
		{
			PbArguments.checkNotNull(addressOrHost, "addressOrHost");

			this.addressOrHost = addressOrHost;
			
			return this;
		}

		/**
		 * Parses the string into an InAddressOrDomainNameHost before it is stored.
		 */
		public final Builder setNetworkAddressOrDomainNameHost(String addressOrHost)
		{
			return setInAddressOrDomainNameHost(InAddressOrDomainNameHost.newInstance(addressOrHost));
		}


		public final TcpPort getNetworkControllerOptions()
		{
			return port;
		}
		
		public final Builder setPort(TcpPort port)
		{
			PbArguments.checkNotNull(port, "port");

			this.port = port;
			
			return this;
		}

		/**
		 * Converts the int with TcpPort.newInstance and then stores it through setPort(TcpPort).
		 */
		public final Builder setPort(int port)
		{
			return setPort(TcpPort.newInstance(port));
		}


		public final NetworkTcpTransportAddress build()
		{
			return new NetworkTcpTransportAddress(this);
		}

		public final PbStore store()
		{
			return build().store();
		}

		
		/**
		 * Each call builds a new snapshot, so a builder's hash and equality follow its current
		 * host and port.
		 */
		@Override
		public final int hashCode()
		{
			return build().hashCode();
		}

		@Override
		public final boolean equals(Object obj)
		{
			if(this == obj)
			{
				return true;
			}
			if(!(obj instanceof Builder))
			{
				return false;
			}
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public final String toString()
		{
			return build().toString();
		}
	}


	public final static NetworkTcpTransportAddress newInstance(
			InAddressOrDomainNameHost	addressOrHost,
			TcpPort				port 
		)
	{
		return Builder.newInstance(addressOrHost, port).build();
	}

	public final static NetworkTcpTransportAddress restore(PbStore store) throws PbRestorationException
	{
		return Builder.restore(store).build();
	}


	private final InAddressOrDomainNameHost	addressOrHost;
	private final TcpPort				port;
	
	/**
	 * Lazily cached hash where 0 means not yet computed. It stays valid for the object's lifetime
	 * because both fields are final.
	 */
	private int hash;

	private NetworkTcpTransportAddress(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		
		addressOrHost		= builder.addressOrHost;
		port				= builder.port;
	}


	public final InAddressOrDomainNameHost getInAddressOrDomainNameHost()
	{
		return addressOrHost;
	}

	public final TcpPort getPort()
	{
		return port;
	}

	public final PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Both keys are always written, matching restore(), which requires both.
		storeBuilder.setValue(Values.ADDRESS_OR_HOST.getAddress(), addressOrHost);
		storeBuilder.setValueInt(Values.PORT.getAddress(), port.intValue());

		return storeBuilder.build();
	}

	public final Builder newBuilder()
	{
		return Builder.copyOf(this);
	}


	@Override
	public final int hashCode()
	{
		int result = hash;
		if(result == 0)
		{
			final int prime = 31;
			result = 1;

			// With host hash h and port hash p the result is (31 + h) * 31 + p, wrapping on int
			// overflow.
			result = prime * result + addressOrHost.hashCode();
			result = prime * result + port.hashCode();
			
			hash = result;
		}
		return result;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(this == obj)
		{
			return true;
		}
		if(!(obj instanceof NetworkTcpTransportAddress))
		{
			return false;
		}
		NetworkTcpTransportAddress other = (NetworkTcpTransportAddress)obj;
		// A mismatch between two already computed hashes ends the comparison early; otherwise the
		// fields decide.
		if(hash != 0 && other.hash != 0)
		{
			if(hash != other.hash)
			{
				return false;
			}
		}
		
		if(!addressOrHost.equals(other.addressOrHost))
		{
			return false;
		}
		if(!port.equals(other.port))
		{
			return false;
		}
		
		return true;
	}

	@Override
	public final String toString()
	{
		return store().toString();
	}
}

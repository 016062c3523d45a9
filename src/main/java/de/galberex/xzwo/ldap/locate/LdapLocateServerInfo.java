/*
 * Holds one server's hostname and unsigned short port as an immutable value, and converts it to
 * and from a PbStore keyed by the Values addresses. restore reads back what store writes, so both
 * rely on the same addresses. toString prints the store form.
 */
package de.galberex.xzwo.ldap.locate;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbShortUnsigned;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class LdapLocateServerInfo
{
	public static LdapLocateServerInfo newInstance(final String hostname, final PbShortUnsigned port)
	{
		return new LdapLocateServerInfo(hostname, port);
	}
	
	/**
	 * Fails with a missing-address error. The hostname is checked first, so a store lacking both
	 * fields reports only the hostname address.
	 */
	public static LdapLocateServerInfo restore(final PbStore store)
			throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");
		final PbOptional<String> hostname = store.getValue(Values.HOSTNAME.getAddress());
		if (!hostname.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.HOSTNAME.getAddress());
		}
		// Whatever makes fromInt yield no value, the error still names the port address as
		// missing.
		final PbOptional<PbShortUnsigned> port = PbShortUnsigned.fromInt(
				store.getValueInt(Values.PORT.getAddress()));
		if (!port.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());
		}
		return new LdapLocateServerInfo(hostname.get(), port.get());
	}
	
	/**
	 * Both fields are non-null from here on, which hashCode and equals rely on without further
	 * checks.
	 */
	private LdapLocateServerInfo(final String hostname, final PbShortUnsigned port)
	{
		PbArguments.checkNotNull(hostname, "hostname");
		PbArguments.checkNotNull(port, "port");
		this.hostname = hostname;
		this.port = port;
	}
	
	public String getHostname()
	{
		return hostname;
	}
	
	public PbShortUnsigned getPort()
	{
		return port;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.HOSTNAME.getAddress(), this.hostname);
		storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.intValue());
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode()
	{
		// Computed once and cached, with 0 meaning not yet computed, so a true hash of 0 is
		// recomputed on each call. With field hashes h=2 and p=5 the result is 31*(31+2)+5 = 1028.
		int result = this.hash;
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + this.hostname.hashCode();
			result = prime * result + this.port.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof LdapLocateServerInfo))
		{
			return false;
		}
		final LdapLocateServerInfo other = (LdapLocateServerInfo) obj;
		// Applies only when both hashes are cached: differing hashes prove inequality and skip the
		// string comparison.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
		{
			return false;
		}
		if (!this.hostname.equals(other.hostname))
		{
			return false;
		}
		if (!this.port.equals(other.port))
		{
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return store().toString();
	}

	private enum Values implements PbStoreField
	{
		HOSTNAME("hostname"),
		PORT("port");
		
		private final PbStoreAddress address;
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	private final String hostname;
	private final PbShortUnsigned port;
	/**
	 * Filled lazily by hashCode and not part of equality.
	 */
	private int hash;
}

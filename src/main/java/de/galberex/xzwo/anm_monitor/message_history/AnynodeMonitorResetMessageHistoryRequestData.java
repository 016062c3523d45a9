/*
 * Carries a user and a host as an immutable pair of non-null strings, mapped to and from a PbStore
 * under the addresses "user" and "host". Unlike the two response types here it has no builder and
 * no default instance: newInstance and restore both end in the private constructor, which rejects
 * null for either string.
 */
package de.galberex.xzwo.anm_monitor.message_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Requests XZWO to delete the message history of a user/host combination
 */
public final class AnynodeMonitorResetMessageHistoryRequestData
{
	private final String user;
	private final String host;
	
	public static AnynodeMonitorResetMessageHistoryRequestData newInstance(String user, String host)
	{
		return new AnynodeMonitorResetMessageHistoryRequestData(user, host);
	}
	
	/**
	 * Both entries are required; user is checked first, so a store missing both reports the
	 * missing "user" address.
	 */
	public static AnynodeMonitorResetMessageHistoryRequestData restore(PbStore store) throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");
		
		final PbOptional<String> user = store.getValue(Values.USER.getAddress());
		
		if (!user.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.USER.getAddress());
		}
		
		final PbOptional<String> host = store.getValue(Values.HOST.getAddress());
		
		if (!host.isPresent())
		{
			throw PbRestorationException.newMissingAddressInstance(Values.HOST.getAddress());
		}
		
		return new AnynodeMonitorResetMessageHistoryRequestData(user.get(), host.get());
	}
	
	/**
	 * Null checks here cover both newInstance and restore.
	 */
	private AnynodeMonitorResetMessageHistoryRequestData(String user, String host)
	{
		PbArguments.checkNotNull(user, "user");
		PbArguments.checkNotNull(host, "host");
		
		this.user = user;
		this.host = host;
	}
	
	public String getUser()
	{
		return user;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValue(Values.USER.getAddress(), user);
		storeBuilder.setValue(Values.HOST.getAddress(), host);
		
		return storeBuilder.build();
	}
	
	/**
	 * Lazily filled by hashCode; 0 means not yet computed, and a hash that works out to 0 is
	 * recomputed each call.
	 */
	private int hash;
	
	@Override
	public int hashCode()
	{
		int result = hash;
		
		if (result == 0)
		{
			final int prime = 31;
			result = 1;
			result = prime * result + user.hashCode();
			result = prime * result + host.hashCode();
			this.hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		
		if (!(obj instanceof AnynodeMonitorResetMessageHistoryRequestData))
		{
			return false;
		}
		
		final AnynodeMonitorResetMessageHistoryRequestData other = (AnynodeMonitorResetMessageHistoryRequestData)obj;
		
		// Cached hashes are compared only when both are set; a difference proves the objects
		// unequal before the strings are compared.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
		{
			return false;
		}
		
		if (!user.equals(other.user))
		{
			return false;
		}
		
		if (!host.equals(other.host))
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		// The text is the store's text, so it shows the "user" and "host" entries.
		return store().toString();
	}
	
	private static enum Values implements PbStoreField
	{
		USER("user"),
		HOST("host");
		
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
}

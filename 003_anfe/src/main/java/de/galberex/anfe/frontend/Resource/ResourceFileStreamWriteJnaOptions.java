package de.galberex.anfe.frontend.Resource;

import de.galberex.base.Arguments;
import de.galberex.base.Increment;
import de.galberex.base.Optional;
import de.galberex.base.PbRestorationException;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.res.ResName;

public final class ResourceFileStreamWriteJnaOptions
{
	public static ResourceFileStreamWriteJnaOptions newInstance(ResName resName)
	{
		return newInstance(resName, MAX_QUEUE_SIZE_DEFAULT);
	}
	
	public static ResourceFileStreamWriteJnaOptions newInstance(ResName resName, Increment maxQueueSize)
	{
		return new ResourceFileStreamWriteJnaOptions(resName, maxQueueSize);
	}
	
	public static ResourceFileStreamWriteJnaOptions restore(Store store)
		throws PbRestorationException
	{
		Arguments.checkNotNull(store, "store");
		
		Optional<ResName> resName = ResName.fromString(
			store.getValue(Values.RES_NAME.getAddress()));
		
		if (!resName.isPresent())
			throw PbRestorationException.newMissingAddressInstance(
				Values.RES_NAME.getAddress());
		
		Optional<Increment> maxQueueSize = Increment.fromInt(
			store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));
		
		return newInstance(resName.get(), maxQueueSize.orElse(MAX_QUEUE_SIZE_DEFAULT));
	}
	
	private ResourceFileStreamWriteJnaOptions(ResName resName, Increment maxQueueSize)
	{
		Arguments.checkNotNull(resName, "resName");
		Arguments.checkNotNull(maxQueueSize, "maxQueueSize");
		
		this.resName = resName;
		this.maxQueueSize = maxQueueSize;
	}
	
	public ResName getResName()
	{
		return resName;
	}
	
	public Increment getMaxQueueSize()
	{
		return maxQueueSize;
	}
	
	public Store store()
	{
		Store.Builder storeBuilder = Store.Builder.newInstance();
		storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.encode());
		storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), maxQueueSize.intValue());
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode()
	{
		int result = hash;
		
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + resName.hashCode();
			result = prime * result + maxQueueSize.hashCode();
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		
		if (!(obj instanceof ResourceFileStreamWriteJnaOptions))
			return false;
		
		ResourceFileStreamWriteJnaOptions other =
			(ResourceFileStreamWriteJnaOptions)obj;
		
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		
		if (!resName.equals(other.resName))
			return false;
		
		if (!maxQueueSize.equals(other.maxQueueSize))
			return false;
		
		return true;
	}
	
	@Override
	public String toString()
	{
		return store().toString();
	}
	
	// VARIABLES ==========
	
	private static Increment
	MAX_QUEUE_SIZE_DEFAULT = Increment.valueOf(2);
	
	private final ResName
	resName;
	
	private final Increment
	maxQueueSize;
	
	private int
	hash;
	
	// NESTED CLASSES ==========
	
	private enum Values
		implements StoreField
	{
		// values ==========
		RES_NAME("resName"),
		MAX_QUEUE_SIZE("maxQueueSize");
		
		// INITIALIZE & FINALIZE ==========
		
		private Values(String address)
		{
			Arguments.checkNotNull(address, "address");
			this.address = StoreAddress.newInstance(address);
		}
		
		// get & set ==========
		
		@Override
		public StoreAddress getAddress()
		{
			return address;
		}
		
		// VARIABLES ==========
		
	    private final StoreAddress
	    address;
	}
}

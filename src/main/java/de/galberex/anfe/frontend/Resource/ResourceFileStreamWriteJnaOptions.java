/*
 * Holds the settings for the resource file writer: the target resource name and the maximum number
 * of queued buffers, which defaults to 2. Options are immutable once built and can be saved to and
 * restored from a PbStore under the addresses resName and maxQueueSize; equality and hashing cover
 * both values.
 */
package de.galberex.anfe.frontend.Resource;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.res.ResName;

public final class ResourceFileStreamWriteJnaOptions
{
	public static ResourceFileStreamWriteJnaOptions newInstance(ResName resName)
	{
		return newInstance(resName, MAX_QUEUE_SIZE_DEFAULT);
	}
	
	public static ResourceFileStreamWriteJnaOptions newInstance(ResName resName, PbIntPositive maxQueueSize)
	{
		return new ResourceFileStreamWriteJnaOptions(resName, maxQueueSize);
	}
	
	public static ResourceFileStreamWriteJnaOptions restore(PbStore store)
		throws PbRestorationException
	{
		PbArguments.checkNotNull(store, "store");
		
		// A missing or unparseable name has no default, so restoration fails with a
		// missing-address exception for it.
		PbOptional<ResName> resName = ResName.fromString(
			store.getValue(Values.RES_NAME.getAddress()));
		
		if (!resName.isPresent())
			throw PbRestorationException.newMissingAddressInstance(
				Values.RES_NAME.getAddress());
		
		// When fromInt yields no value for the stored size, the default of 2 is used instead.
		PbOptional<PbIntPositive> maxQueueSize = PbIntPositive.fromInt(
			store.getValueInt(Values.MAX_QUEUE_SIZE.getAddress()));
		
		return newInstance(resName.get(), maxQueueSize.orElse(MAX_QUEUE_SIZE_DEFAULT));
	}
	
	private ResourceFileStreamWriteJnaOptions(ResName resName, PbIntPositive maxQueueSize)
	{
		PbArguments.checkNotNull(resName, "resName");
		PbArguments.checkNotNull(maxQueueSize, "maxQueueSize");
		
		this.resName = resName;
		this.maxQueueSize = maxQueueSize;
	}
	
	public ResName getResName()
	{
		return resName;
	}
	
	public PbIntPositive getMaxQueueSize()
	{
		return maxQueueSize;
	}
	
	public PbStore store()
	{
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Mirrors restore by writing the name in encoded form and the size as a plain int under
		// the same two addresses.
		storeBuilder.setValue(Values.RES_NAME.getAddress(), resName.encode());
		storeBuilder.setValueInt(Values.MAX_QUEUE_SIZE.getAddress(), maxQueueSize.intValue());
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode()
	{
		// The hash is computed lazily and cached; 0 marks it as not yet computed, so a hash that
		// really is 0 is recomputed on each call.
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
		
		// Two cached hashes that differ prove inequality without comparing fields; an uncomputed
		// hash of 0 skips this shortcut.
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
	
	private static PbIntPositive
	MAX_QUEUE_SIZE_DEFAULT = PbIntPositive.valueOf(2);
	
	private final ResName
	resName;
	
	private final PbIntPositive
	maxQueueSize;
	
	/**
	 * Cache for hashCode; not final because it is filled on first use.
	 */
	private int
	hash;
	
	// NESTED CLASSES ==========
	
	private enum Values
		implements PbStoreField
	{
		// values ==========
		RES_NAME("resName"),
		MAX_QUEUE_SIZE("maxQueueSize");
		
		// INITIALIZE & FINALIZE ==========
		
		private Values(String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}
		
		// get & set ==========
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
		
		// VARIABLES ==========
		
	    private final PbStoreAddress
	    address;
	}
}

/*
 * Holds the reply of the core-timezone RPC: one optional integer number of seconds, built through
 * the nested Builder and converted to and from a PbStore under the address "timezoneSeconds". A
 * sender fills a Builder, then calls build() and store(); restore reverses this by reading a store
 * back into a Builder. An absent value stays absent both ways, because store() writes the field
 * only when present and restore sets it only when found. Equality and hashing depend solely on
 * that optional value, and the hash is cached after first use.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class MonitorGetCoreTimezoneSecondsResponseData
{
	/** An empty instance of the data. */
	private static final MonitorGetCoreTimezoneSecondsResponseData DEFAULT_INSTANCE = new MonitorGetCoreTimezoneSecondsResponseData(Builder.newInstance());
	
	/**
	 * Returns a reference to a default instance of this data.
	 * @return Reference to a default instance.
	 */
	public static MonitorGetCoreTimezoneSecondsResponseData getDefaultInstance()
	{
		// The shared default comes from an empty Builder, so its timezoneSeconds is an empty
		// optional.
		return DEFAULT_INSTANCE;
	}
	
	/**
	 * A store lacking the field does not fail here; the result simply carries an empty value.
	 */
	public static MonitorGetCoreTimezoneSecondsResponseData restore(PbStore store)
	{
		return Builder.restore(store).build();
	}
	
	// hash of the instance
	private int hash;
	
	/**
	 * Never null: the empty Builder starts with an empty optional, copying takes an existing
	 * instance's value, and every setter ends in the overload that applies checkNotNull.
	 */
	private final PbOptional<Integer> timezoneSeconds;
	
	private MonitorGetCoreTimezoneSecondsResponseData(Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		timezoneSeconds = builder.timezoneSeconds;
	}
	
	public PbOptional<Integer> getTimezoneSeconds()
	{
		return timezoneSeconds;
	}
	
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Writing only a present value means a store-then-restore round trip turns an empty
		// optional back into an empty one, not into zero.
		if(timezoneSeconds.isPresent())
			storeBuilder.setValueInt(Values.TIMEZONE_SECONDS.getAddress(), timezoneSeconds.get());
		
		return storeBuilder.build();
	}
	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode()
	{
		// A cached hash of 0 means "not computed yet", so a value whose real hash is 0 is
		// recomputed on each call.
		int result = this.hash;
		if(result != 0)
			return result;
		
		final int prime = 31;
		result = 1;
		result = prime * result + this.timezoneSeconds.hashCode();
		hash = result;
		return result;
	}
	
	@Override
	public boolean equals(final Object obj)
	{
		if(obj == this)
			return true;
		else if(!(obj instanceof MonitorGetCoreTimezoneSecondsResponseData))
			return false;
		
		final MonitorGetCoreTimezoneSecondsResponseData other = (MonitorGetCoreTimezoneSecondsResponseData)obj;
		
		// use hash check if possible
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		
		if(!this.timezoneSeconds.equals(other.timezoneSeconds))
			return false;
		
		return true;
	}
	
	/**
	 * Renders the stored form, so the text shows exactly what store() would write.
	 */
	public String toString()
	{
		return store().toString();
	}
	
	
	/**
	 * Maps each stored field to its PbStoreAddress, which is created once per constant.
	 */
	private enum Values implements PbStoreField
	{
		TIMEZONE_SECONDS("timezoneSeconds");
		
		private final PbStoreAddress address;
		
		private Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			
			this.address = PbStoreAddress.newInstance(address);
		}
		
		public PbStoreAddress getAddress()
		{
			return this.address;
		}
	}
	
	
	public static final class Builder
	{
		public static Builder newInstance()
		{
			return new Builder();
		}
		
		public static Builder copyOf(MonitorGetCoreTimezoneSecondsResponseData responseData)
		{
			return new Builder(responseData);
		}
		
		public static Builder restore(final PbStore store)
		{
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance();
			
			// getValueInt yields an optional, and only a present value replaces the empty default
			// set by newInstance.
			final PbOptional<Integer> newTimezoneSeconds = store.getValueInt(Values.TIMEZONE_SECONDS.getAddress());
			if(newTimezoneSeconds.isPresent())
				builder.setTimezoneSeconds(newTimezoneSeconds);
			
			return builder;
		}
		
		
		private PbOptional<Integer> timezoneSeconds;
		
		private Builder()
		{
			this.timezoneSeconds = PbOptional.empty();
		}
		
		private Builder(MonitorGetCoreTimezoneSecondsResponseData responseData)
		{
			PbArguments.checkNotNull(responseData, "source");
			
			this.timezoneSeconds = responseData.timezoneSeconds;
		}
		
		
		public PbOptional<Integer> getTimezoneSeconds()
		{
			return timezoneSeconds;
		}
		
		/**
		 * The Integer and int overloads wrap their argument with PbOptional.of and delegate here,
		 * so a null optional is rejected by checkNotNull on every path.
		 */
		public Builder setTimezoneSeconds(PbOptional<Integer> _timezoneSeconds)
		{
			PbArguments.checkNotNull(_timezoneSeconds, "timezoneSeconds");
			
			this.timezoneSeconds = _timezoneSeconds;
			return this;
		}
		public Builder setTimezoneSeconds(Integer _timezoneSeconds)
		{
			return setTimezoneSeconds(PbOptional.of(_timezoneSeconds));
		}
		public Builder setTimezoneSeconds(int _timezoneSeconds)
		{
			return setTimezoneSeconds(PbOptional.of(_timezoneSeconds));
		}
		
		public MonitorGetCoreTimezoneSecondsResponseData build()
		{
			return new MonitorGetCoreTimezoneSecondsResponseData(this);
		}
		
		public final PbStore store()
		{
			return build().store();
		}
		/**
		 * Builder hashing and equality build a fresh data object on every call, so nothing is
		 * cached here and two builders are equal exactly when their built data is equal.
		 */
		@Override
		public final int hashCode()
		{
			return build().hashCode();
		}
		@Override
		public final boolean equals(final Object obj)
		{
			if(obj == this)
				return true;
			else if(!(obj instanceof Builder))
				return false;
			
			final Builder other = (Builder)obj;
			
			return build().equals(other.build());
		}
		@Override
		public final String toString()
		{
			return build().toString();
		}
	}
}

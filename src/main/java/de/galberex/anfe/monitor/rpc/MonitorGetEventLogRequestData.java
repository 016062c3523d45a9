package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.eventlog.AnmMonitorEventlogFilter;

/**
 * Immutable request data holding the event log filter, converted to and from a Store.
 */
public final class MonitorGetEventLogRequestData
{
	/** An empty instance of the data. */
	private static final MonitorGetEventLogRequestData DEFAULT_INSTANCE = new MonitorGetEventLogRequestData(Builder.newInstance());
	
	
	/**
	 * Returns a reference to a default instance of this data.
	 * @return Reference to a default instance.
	 */
	public static MonitorGetEventLogRequestData getDefaultInstance()
	{
		return DEFAULT_INSTANCE;
	}
	
	
	/**
	 * Restores an instance of this data from a given store.
	 * @param _store Store to restore the data from.
	 * @return Instance of the restored data.
	 */
	public static MonitorGetEventLogRequestData restore(final PbStore _store)
		throws PbRestorationException
	{
		return Builder.restore(_store).build();
	}
	// hash of the instance
	private int hash;
	/**
	 * Never null: the builder starts with the filter's default instance and setFilter rejects
	 * null.
	 */
	private final AnmMonitorEventlogFilter filter;
	
	private MonitorGetEventLogRequestData(Builder _builder)
	{
		PbArguments.checkNotNull(_builder, "builder");
		
		filter = _builder.filter;
	}
	
	
	/**
	 * Returns the filter.
	 * @return The filter.
	 */
	public AnmMonitorEventlogFilter getFilter()
	{
		return filter;
	}
	
	/**
	 * Stores the data to a {@link Store}.
	 * @return The created {@link Store}.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// The filter is always written, even when it is the default, so a round trip through store
		// and restore keeps it.
		storeBuilder.setStore(Stores.FILTER.getAddress(), filter.store());
		
		return storeBuilder.build();
	}
	
	/**
	 * Creates a new {@link MonitorGetEventLogRequestData} {@link Builder}, populated with the values from this instance.
	 * @return Created {@link Builder}.
	 */
	public Builder newBuilder() { return Builder.copyOf(this); }
	
	
	@Override
	public int hashCode() {
    	int result = this.hash;
    	if(result != 0)
    		return result;
    	
    	final int prime = 31;
    	result = 1;
    	// The hash depends only on the filter, so the filter's own hashCode must stay consistent
    	// with its equals.
    	result = prime * result + this.filter.hashCode();
    	hash = result;
    	return result;
	}
	
	
	@Override
	public boolean equals(final Object _obj) {
		if(_obj == this)
			return true;
		else if(!(_obj instanceof MonitorGetEventLogRequestData))
			return false;
		
		final MonitorGetEventLogRequestData other = (MonitorGetEventLogRequestData)_obj;
		
		// use hash check if possible
		if(this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		
		if(!this.filter.equals(other.filter))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() { return store().toString(); }
	
	
	/**
	 * Helper enum to access the stored data.
	 */
	private enum Stores implements PbStoreField
	{
		FILTER("filter");
		
		
		private final PbStoreAddress address;
		
		
		private Stores(final String _address)
		{
			PbArguments.checkNotNull(_address, "address");
			this.address = PbStoreAddress.newInstance(_address);
		}
		
		@Override
		public PbStoreAddress getAddress()
		{
			return address;
		}
	}
	
	
	/**
	 * Builder to create instances of {@link MonitorGetEventLogRequestData}.
	 */
	public static final class Builder
	{
		/**
		 * Creates an empty {@link Builder}.
		 * @return Created {@link Builder}.
		 */
		public static Builder newInstance() { return new Builder(); }
		
		/**
		 * Creates a {@link Builder} with all properties set from a {@link MonitorGetEventLogRequestData}.
		 * @param _data The source {@link MonitorGetEventLogRequestData}.
		 * @return Created {@link Builder}.
		 */
		public static Builder copyOf(MonitorGetEventLogRequestData _data) { return new Builder(_data); }
		
		
		/**
		 * Creates a {@link Builder} with the properties restored from a given store.
		 * @return Created {@link Builder}.
		 */
		public static Builder restore(final PbStore _store)
			throws PbRestorationException
		{
			PbArguments.checkNotNull(_store, "store");
			
			final Builder builder = newInstance();
			
			// A missing filter field falls back to the default filter; a present but malformed one
			// raises PbRestorationException from the filter's restore.
			final PbOptional<PbStore> filter = _store.getStore(Stores.FILTER.getAddress());
			if(filter.isPresent())
				builder.setFilter(AnmMonitorEventlogFilter.restore(filter.get()));
			
			return builder;
		}
		
		
		private AnmMonitorEventlogFilter filter;
		
		
		private Builder()
		{
			filter = AnmMonitorEventlogFilter.getDefaultInstance();
		}
		private Builder(MonitorGetEventLogRequestData _source)
		{
			PbArguments.checkNotNull(_source, "source");
			
			filter = _source.filter;
		}
		
		
		/**
		 * Returns the filter.
		 * @return The filter.
		 */
		public AnmMonitorEventlogFilter getFilter() { return filter; }
		
		/**
		 * Sets the filter.
		 * @param _filter The filter.
		 * @return A reference to this instance.
		 */
		public Builder setFilter(AnmMonitorEventlogFilter _filter)
		{
			PbArguments.checkNotNull(_filter, "filter");
			
			filter = _filter;
			return this;
		}
		
		
		/**
		 * Builds a new {@link MonitorGetEventLogRequestData}.
		 * @return Created {@link MonitorGetEventLogRequestData}.
		 */
		public MonitorGetEventLogRequestData build() { return new MonitorGetEventLogRequestData(this); }
		
		/**
		 * Creates a new {@link Store}.
		 * @return The created {@link Store}.
		 */
		public PbStore store() { return build().store(); }
		
		
		/**
		 * Each call builds a fresh instance, so the hash is recomputed every time rather than
		 * cached on the builder.
		 */
		@Override
		public int hashCode() { return build().hashCode(); }
		
		@Override
		public boolean equals(final Object _obj) {
			if(_obj == this)
				return true;
			else if(!(_obj instanceof Builder))
				return false;
			
			final Builder other = (Builder)_obj;
			
			return build().equals(other.build());
		}
		
		@Override
		public String toString() { return build().toString(); }
	}
}

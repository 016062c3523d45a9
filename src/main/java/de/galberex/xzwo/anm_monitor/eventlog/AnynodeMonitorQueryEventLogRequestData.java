/*
 * Wraps an eventlog filter as the request data of an event log query. The store form, hash code,
 * equality and text form are all those of the filter, and restore reads the whole store as a
 * filter.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

public final class AnynodeMonitorQueryEventLogRequestData{
	public static AnynodeMonitorQueryEventLogRequestData getDefaultInstance(){
		return DEFAULT_INSTANCE;
	}
	
	public static AnynodeMonitorQueryEventLogRequestData newInstance(
			final AnmMonitorEventlogFilter filter){
		return new AnynodeMonitorQueryEventLogRequestData(filter);
	}
	
	static{
		DEFAULT_INSTANCE = new AnynodeMonitorQueryEventLogRequestData(AnmMonitorEventlogFilter.getDefaultInstance());
	}
	
	/**
	 * The store is not nested: it goes straight to AnmMonitorEventlogFilter.restore, which matches
	 * store returning the filter's own store.
	 */
	public static AnynodeMonitorQueryEventLogRequestData restore(
			final PbStore store){
		return newInstance(AnmMonitorEventlogFilter.restore(store));
	}
	
	private static final AnynodeMonitorQueryEventLogRequestData DEFAULT_INSTANCE;
	
	private final AnmMonitorEventlogFilter filter;
	
	private AnynodeMonitorQueryEventLogRequestData(final AnmMonitorEventlogFilter filter){
		PbArguments.checkNotNull(filter, "filter");
		
		this.filter = filter;
	}
	
	public AnmMonitorEventlogFilter getFilter(){
		return this.filter;
	}
	
	public PbStore store(){
		return filter.store();
	}
	
	@Override
	public int hashCode(){
		return filter.hashCode();
	}
	
	@Override
	public boolean equals(final Object obj){
		if(this == obj){
			return true;
		}
		if(!(obj instanceof AnynodeMonitorQueryEventLogRequestData)){
			return false;
		}
		
		final AnynodeMonitorQueryEventLogRequestData other = (AnynodeMonitorQueryEventLogRequestData)obj;
		
		if(!filter.equals(other.filter)){
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString(){
		return store().toString();
	}
}

/*
 * Holds an immutable list of system identifier entries together with a Builder, both built on a
 * generic array-list base. store nests each entry's own store under an address made from its
 * position. restore reverses this by reading the nested stores back in order, so a list survives a
 * store/restore round trip when every entry restores. The outer copyOf returns one shared instance
 * for any empty list.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnmMonitorEventlogSystemIdentifierList
extends PbBaseArrayList<
		AnmMonitorEventlogSystemIdentifierListEntry,
		AnmMonitorEventlogSystemIdentifierList.Builder,
		AnmMonitorEventlogSystemIdentifierList>{
	private static final AnmMonitorEventlogSystemIdentifierList EMPTY_INSTANCE;
	
	public static AnmMonitorEventlogSystemIdentifierList getEmptyInstance(){
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Guava ImmutableList.copyOf keeps order and duplicates, and throws NullPointerException on a
	 * null element.
	 */
	public static AnmMonitorEventlogSystemIdentifierList copyOf(
			final List<AnmMonitorEventlogSystemIdentifierListEntry> collection){
		PbArguments.checkNotNull(collection, "collection");
		
		if(collection.isEmpty()){
			return getEmptyInstance();
		}
		
		return new AnmMonitorEventlogSystemIdentifierList(ImmutableList.copyOf(collection));
	}
	
	/**
	 * Entries that fail to restore are dropped without being reported; see Builder.restore.
	 */
	public static AnmMonitorEventlogSystemIdentifierList restore(final PbStore store){
		return Builder.restore(store).build();
	}
	
	static{
		EMPTY_INSTANCE = new AnmMonitorEventlogSystemIdentifierList(ImmutableList.of());
	}
	
	private AnmMonitorEventlogSystemIdentifierList(final ImmutableList<AnmMonitorEventlogSystemIdentifierListEntry> list){
		super(list);
	}
	
	/**
	 * Entry i of n is stored as a nested store at the address for index i of n, so the second of
	 * three entries uses index 1.
	 */
	public PbStore store(){
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		for(final AnmMonitorEventlogSystemIdentifierListEntry value : list){
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), value.store());
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public AnmMonitorEventlogSystemIdentifierListEntry[] toArray(){
		return list.toArray(new AnmMonitorEventlogSystemIdentifierListEntry[size()]);
	}
	
	/**
	 * Prints the nested store form built by store, showing each entry's stored fields.
	 */
	@Override
	public String toString(){
		return store().toString();
	}
	
	/**
	 * Unlike copyOf, an empty list here gives a new instance rather than the shared empty one.
	 */
	@Override
	protected AnmMonitorEventlogSystemIdentifierList copyOfImpl(
			final List<AnmMonitorEventlogSystemIdentifierListEntry> list){
		return new AnmMonitorEventlogSystemIdentifierList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected AnmMonitorEventlogSystemIdentifierList.Builder copyToBuilderImpl(
			final ImmutableList<AnmMonitorEventlogSystemIdentifierListEntry> list){
		return new AnmMonitorEventlogSystemIdentifierList.Builder(list);
	}
	
	public static final class Builder
	extends PbBaseArrayList.Builder<
			AnmMonitorEventlogSystemIdentifierListEntry,
			AnmMonitorEventlogSystemIdentifierList,
			AnmMonitorEventlogSystemIdentifierList.Builder>{
		public static AnmMonitorEventlogSystemIdentifierList.Builder newInstance(){
			return new AnmMonitorEventlogSystemIdentifierList.Builder();
		}
		
		public static AnmMonitorEventlogSystemIdentifierList.Builder newInstance(
				final int initialCapacity){
			return new AnmMonitorEventlogSystemIdentifierList.Builder(initialCapacity);
		}
		
		public static AnmMonitorEventlogSystemIdentifierList.Builder copyOf(
				final Collection<AnmMonitorEventlogSystemIdentifierListEntry> collection){
			return new AnmMonitorEventlogSystemIdentifierList.Builder(collection);
		}
		
		public static AnmMonitorEventlogSystemIdentifierList.Builder copyOf(
				final AnmMonitorEventlogSystemIdentifierList value){
			return new AnmMonitorEventlogSystemIdentifierList.Builder(value);
		}
		
		/**
		 * Sizes the builder to the number of nested stores, then restores each one in the order
		 * store.stores() returns them. An entry that throws PbRestorationException, such as one
		 * with no system identifier, is skipped. So three stored entries with one bad one give a
		 * two-element list, and any entry after the bad one moves up one index.
		 */
		public static AnmMonitorEventlogSystemIdentifierList.Builder restore(
				final PbStore store){
			PbArguments.checkNotNull(store, "store");
			
			final AnmMonitorEventlogSystemIdentifierList.Builder builder = Builder.newInstance(store.stores().size());
			
			for(final PbStore entryStore : store.stores()){
				try{
					builder.add(AnmMonitorEventlogSystemIdentifierListEntry.restore(entryStore));
				}catch(final PbRestorationException e){
					//Ignore
				}
			}
			
			return builder;
		}
		
		private Builder(){
			super();
		}
		
		private Builder(final int initialCapacity){
			super(initialCapacity);
		}
		
		private Builder(final Collection<AnmMonitorEventlogSystemIdentifierListEntry> collection){
			super(collection);
		}
		
		private Builder(final AnmMonitorEventlogSystemIdentifierList value){
			super(value);
		}
		
		@Override
		public AnmMonitorEventlogSystemIdentifierListEntry[] toArray(){
			return list.toArray(new AnmMonitorEventlogSystemIdentifierListEntry[size()]);
		}
		
		@Override
		protected AnmMonitorEventlogSystemIdentifierList.Builder copyOfImpl(
				final List<AnmMonitorEventlogSystemIdentifierListEntry> list){
			return AnmMonitorEventlogSystemIdentifierList.Builder.copyOf(list);
		}

		/**
		 * Goes through the outer copyOf, so an empty builder builds into the shared empty
		 * instance.
		 */
		@Override
		protected AnmMonitorEventlogSystemIdentifierList copyToListImpl(
				final ArrayList<AnmMonitorEventlogSystemIdentifierListEntry> list){
			return AnmMonitorEventlogSystemIdentifierList.copyOf(list);
		}
	}
}

/*
 * Holds an immutable ordered list of event log entries on top of PbBaseArrayList and converts it
 * to and from a PbStore whose child stores are the entries' own stores. The nested Builder
 * collects entries, and its copyToListImpl routes through copyOf, so an empty builder list maps to
 * the shared empty instance. The base classes call the copyOfImpl and copyToBuilderImpl hooks
 * whenever they need a new list or builder of the concrete type.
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

public final class AnmMonitorEventlogEntryList extends PbBaseArrayList<AnmMonitorEventlogEntry, AnmMonitorEventlogEntryList.Builder, AnmMonitorEventlogEntryList> {
	
	/**
	 * Shared instance that copyOf returns for every empty input.
	 */
	private static final AnmMonitorEventlogEntryList EMPTY_INSTANCE = new AnmMonitorEventlogEntryList(ImmutableList.<AnmMonitorEventlogEntry> of());
	
	public static AnmMonitorEventlogEntryList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static AnmMonitorEventlogEntryList copyOf(List<AnmMonitorEventlogEntry> collection) {
		PbArguments.checkNotNull(collection, "collection");
		
		if (collection.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new AnmMonitorEventlogEntryList(ImmutableList.copyOf(collection));
	}
	
	public static AnmMonitorEventlogEntryList restore(PbStore store) {
		return AnmMonitorEventlogEntryList.Builder.restore(store).build();
	}
	
	private AnmMonitorEventlogEntryList(ImmutableList<AnmMonitorEventlogEntry> list) {
		super(list);
	}
	
	/**
	 * Each entry is stored under an address made from its position and the list size; for example,
	 * the third of five entries uses index 2 with size 5.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		for (AnmMonitorEventlogEntry entry: this.list) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), entry.store());
		}
		
		return storeBuilder.build();
	}
	
	@Override
	public AnmMonitorEventlogEntry[] toArray() {
		return this.list.toArray(new AnmMonitorEventlogEntry[this.size()]);
	}
	
	@Override
	public String toString() {
		return this.store().toString();
	}
	
	/**
	 * Unlike copyOf, this always creates a new list, even for empty input.
	 */
	@Override
	protected AnmMonitorEventlogEntryList copyOfImpl(List<AnmMonitorEventlogEntry> list) {
		return new AnmMonitorEventlogEntryList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected AnmMonitorEventlogEntryList.Builder copyToBuilderImpl(ImmutableList<AnmMonitorEventlogEntry> list) {
		return new AnmMonitorEventlogEntryList.Builder(list);
	}
	
	public static final class Builder extends PbBaseArrayList.Builder<AnmMonitorEventlogEntry, AnmMonitorEventlogEntryList, AnmMonitorEventlogEntryList.Builder> {
		
		public static AnmMonitorEventlogEntryList.Builder newInstance() {
			return new AnmMonitorEventlogEntryList.Builder();
		}
		
		public static AnmMonitorEventlogEntryList.Builder newInstance(int initialCapacity) {
			return new AnmMonitorEventlogEntryList.Builder(initialCapacity);
		}
		
		public static AnmMonitorEventlogEntryList.Builder copyOf(Collection<AnmMonitorEventlogEntry> collection) {
			return new AnmMonitorEventlogEntryList.Builder(collection);
		}
		
		public static AnmMonitorEventlogEntryList.Builder copyOf(AnmMonitorEventlogEntryList source) {
			return new AnmMonitorEventlogEntryList.Builder(source);
		}
		
		/**
		 * A store whose entry restore throws is dropped, so the result can be shorter than
		 * store.stores(), and later entries move to lower indexes; the capacity is still sized for
		 * the full count.
		 */
		public static AnmMonitorEventlogEntryList.Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			AnmMonitorEventlogEntryList.Builder builder = AnmMonitorEventlogEntryList.Builder.newInstance(store.stores().size());
			
			for (PbStore entryStore: store.stores()) {
				try {
					builder.add(AnmMonitorEventlogEntry.restore(entryStore));
				}
				catch (PbRestorationException e) {
					// entries that cannot be restored are skipped
				}
			}
			
			return builder;
		}
		
		private Builder() {}
		
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(Collection<AnmMonitorEventlogEntry> collection) {
			super(collection);
		}
		
		private Builder(AnmMonitorEventlogEntryList source) {
			super(source);
		}
		
		@Override
		public AnmMonitorEventlogEntry[] toArray() {
			return this.list.toArray(new AnmMonitorEventlogEntry[this.size()]);
		}
		
		@Override
		protected AnmMonitorEventlogEntryList.Builder copyOfImpl(List<AnmMonitorEventlogEntry> list) {
			return AnmMonitorEventlogEntryList.Builder.copyOf(list);
		}
		
		/**
		 * Routed through copyOf so an empty builder yields the shared empty instance.
		 */
		@Override
		protected AnmMonitorEventlogEntryList copyToListImpl(ArrayList<AnmMonitorEventlogEntry> list) {
			return AnmMonitorEventlogEntryList.copyOf(list);
		}
		
	}
	
}

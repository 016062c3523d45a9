/*
 * Holds an immutable, ordered list of `RecmuxTarget` entries backed by a Guava `ImmutableList`
 * through `PbBaseArrayList`, and converts it to and from a `PbStore`. `store()` writes each
 * entry's own store as a nested store under an index address. `Builder.restore` walks the nested
 * stores of a store and restores one target from each. The mutable `Builder` collects entries and
 * turns them into a list through `copyToListImpl`, which shares the single empty instance when
 * nothing was added.
 */
package de.galberex.xzwo.recmux;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class RecmuxTargetList extends PbBaseArrayList<RecmuxTarget, RecmuxTargetList.Builder, RecmuxTargetList> {
	
	/**
	 * Shared by every empty result of `copyOf`, including builders that are built with no entries.
	 */
	private static final RecmuxTargetList EMPTY_INSTANCE = new RecmuxTargetList(
			ImmutableList.<RecmuxTarget>of());
	
	public static RecmuxTargetList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static RecmuxTargetList copyOf(Collection<RecmuxTarget> collection) {
		PbArguments.checkNotNull(collection, "collection");
		// Empty input returns the shared instance instead of allocating a new list.
		if (collection.isEmpty()) {
			return getEmptyInstance();
		} else {
			return new RecmuxTargetList(ImmutableList.copyOf(collection));
		}
	}
	
	public static RecmuxTargetList restore(PbStore store) {
		return RecmuxTargetList.Builder.restore(store).build();
	}
	
	private RecmuxTargetList(ImmutableList<RecmuxTarget> list) {
		super(list);
	}
	
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		for (RecmuxTarget entry : list) {
			// Entries get consecutive indexes in list order; for example, three targets land at
			// indexes 0, 1 and 2, each passed together with the total size 3.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
		}
		return storeBuilder.build();
	}
	
	@Override
	public RecmuxTarget[] toArray() {
		return list.toArray(new RecmuxTarget[size()]);
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	@Override
	protected RecmuxTargetList copyOfImpl(List<RecmuxTarget> list) {
		return new RecmuxTargetList(ImmutableList.copyOf(list));
	}
	
	@Override
	protected Builder copyToBuilderImpl(ImmutableList<RecmuxTarget> list) {
		return new Builder(list);
	}
	
	public static final class Builder
			extends PbBaseArrayList.Builder<RecmuxTarget, RecmuxTargetList, RecmuxTargetList.Builder> {
		
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(Collection<RecmuxTarget> collection) {
			return new Builder(collection);
		}
		
		public static Builder copyOf(RecmuxTargetList source) {
			return new Builder(source);
		}
		
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			// Presizes the builder to the number of nested stores, then restores one
			// `RecmuxTarget` per nested store in the order `stores()` yields them.
			Builder builder = newInstance(store.stores().size());
			for (PbStore subStore : store.stores()) {
				builder.add(RecmuxTarget.restore(subStore));
			}
			return builder;
		}
		
		private Builder() {
			super();
		}
		
		private Builder(int initialCapacity) {
			super(initialCapacity);
		}
		
		private Builder(Collection<RecmuxTarget> collection) {
			super(collection);
		}
		
		private Builder(RecmuxTargetList source) {
			super(source);
		}
		
		@Override
		public RecmuxTarget[] toArray() {
			return list.toArray(new RecmuxTarget[size()]);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		protected Builder copyOfImpl(List<RecmuxTarget> list) {
			// Returns a new builder over the given list rather than changing this one.
			return copyOf(list);
		}
		
		@Override
		protected RecmuxTargetList copyToListImpl(ArrayList<RecmuxTarget> list) {
			// Goes through `RecmuxTargetList.copyOf`, so an empty builder builds the shared empty
			// instance.
			return RecmuxTargetList.copyOf(list);
		}
		
	}
	
}

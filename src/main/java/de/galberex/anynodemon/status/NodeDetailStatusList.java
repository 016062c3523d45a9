/*
 * Holds an immutable, ordered sequence of NodeDetailStatus values, plus a mutable Builder used to
 * assemble or edit one. Lists come from copyOf, from Builder.build, or from restore, which turns
 * each child store of a PbStore into an element through NodeDetailStatus.restore. store does the
 * reverse, writing each element at an address derived from its index and the list size. Edits go
 * through newBuilder, which copies the elements into an ArrayList, and then build, which copies
 * them back into a new ImmutableList. Every empty list is the single shared instance, and equality
 * and hashing follow element order.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class NodeDetailStatusList implements Iterable<NodeDetailStatus> {

	/**
	 * Shared by every empty result, because copyOf returns it instead of allocating; its hash is
	 * cached on first use like that of any other instance.
	 */
	private final static NodeDetailStatusList EMPTY_INSTANCE = new NodeDetailStatusList(ImmutableList.<NodeDetailStatus>of());
	
	public static NodeDetailStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Copies the argument into a Guava ImmutableList, so later changes to the argument don't show
	 * through; a null element makes that copy throw NullPointerException. An empty argument yields
	 * the shared empty instance rather than a new object.
	 */
	public static NodeDetailStatusList copyOf(final List<NodeDetailStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");

		if (statuses.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new NodeDetailStatusList(ImmutableList.copyOf(statuses));		
	}
	
	/**
	 * Rebuilds a list from a store written by store(), one element per child store, in the order
	 * store.stores() yields them.
	 */
	public static NodeDetailStatusList restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final ImmutableList<NodeDetailStatus> statuses;

	/**
	 * Cached hashCode, where 0 means not yet computed; it is filled lazily on the first hashCode
	 * call, which is why it can't be final.
	 */
	private int hash;
	
	private NodeDetailStatusList(final ImmutableList<NodeDetailStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		this.statuses = statuses;
	}
	
	public boolean isEmpty() {
		return statuses.isEmpty();
	}
	
	public int size() {
		return statuses.size();
	}
	
	public boolean contains(final NodeDetailStatus status) {
		return statuses.contains(status);
	}
	
	public boolean containsAll(final NodeDetailStatusList list) {
		PbArguments.checkNotNull(list, "list");
		
		return statuses.containsAll(list.statuses);
	}

	public int indexOf(final NodeDetailStatus status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.indexOf(status);
	}
	
	public int lastIndexOf(final NodeDetailStatus status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.lastIndexOf(status);
	}
	
	public NodeDetailStatus get(final int index) {
		return statuses.get(index);
	}
	
	@Override
	public Iterator<NodeDetailStatus> iterator() {
		return statuses.iterator();
	}

	public ListIterator<NodeDetailStatus> listIterator() {
		return statuses.listIterator();
	}
	
	public ListIterator<NodeDetailStatus> listIterator(final int index) {
		return statuses.listIterator(index);
	}
	
	/**
	 * Returns a new list in reverse order, so A, B, C becomes C, B, A; reversing an empty list
	 * gives back the shared empty instance.
	 */
	public NodeDetailStatusList reverse() {
		return copyOf(statuses.reverse());
	}
	
	/**
	 * Copies the range from fromIndex (inclusive) to toIndex (exclusive) into a new list that
	 * keeps no link to this one. Bounds outside 0..size throw IndexOutOfBoundsException under the
	 * List contract, and equal bounds give the empty instance.
	 */
	public NodeDetailStatusList subList(final int fromIndex, final int toIndex) {
		return copyOf(statuses.subList(fromIndex, toIndex));
	}

	public NodeDetailStatus[] toArray() {
		return statuses.toArray(new NodeDetailStatus[size()]);
	}
	
	/**
	 * Stores each element under an address built from its position and the total size, so a
	 * three-element list uses fromIndex(0, 3), (1, 3) and (2, 3); restore reads those child stores
	 * back through stores().
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		
		for (final NodeDetailStatus status : statuses) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		
		// A genuine hash of 0 looks the same as "not computed", so such a list recomputes on every
		// call. An empty list hashes to 1 under the List contract and is cached like any other.
		if (result == 0) {
			result = statuses.hashCode();
			
			hash = result;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof NodeDetailStatusList)) {
			return false;
		}
		
		final NodeDetailStatusList other = (NodeDetailStatusList) obj;
		
		// Hashes are compared only when both sides have cached one. Unequal hashes prove unequal
		// contents; equal hashes still fall through to the order-sensitive, element-by-element
		// comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		
		if (!statuses.equals(other.statuses)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// The text is the serialized store form, so every call pays for a full store().
		return store().toString();
	}

	/**
	 * Mutable counterpart backed by its own ArrayList. Each factory that takes elements copies
	 * them, and build copies them back out, so a builder never shares storage with a built list.
	 */
	public final static class Builder {
	
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<? extends NodeDetailStatus> statuses) {
			return new Builder(statuses);
		}

		public static Builder copyOf(final NodeDetailStatusList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presizes the backing list to the number of child stores, so it doesn't have to grow
			// during the loop.
			final Builder builder = newInstance(store.stores().size());

			for (final PbStore listStore : store.stores()) {
				builder.add(NodeDetailStatus.restore(listStore));
			}
			
			return builder;
		}

		private final List<NodeDetailStatus> statuses;

		private Builder() {
			statuses = new ArrayList<NodeDetailStatus>();
		}

		private Builder(final int initialCapacity) {
			statuses = new ArrayList<NodeDetailStatus>(initialCapacity);
		}

		private Builder(final Collection<? extends NodeDetailStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			this.statuses = new ArrayList<NodeDetailStatus>(statuses);
		}
		
		private Builder(final NodeDetailStatusList source) {
			PbArguments.checkNotNull(source, "source");
			
			this.statuses = new ArrayList<NodeDetailStatus>(source.statuses);
		}	
		
		public int size() {
			return statuses.size();
		}
		
		public boolean isEmpty() {
			return statuses.isEmpty();
		}
		
		public boolean contains(final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.contains(status);
		}
		
		public boolean containsAll(final NodeDetailStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.containsAll(list.statuses);
		}
	
		/**
		 * Rejects null before appending; the result is always true, because an ArrayList append
		 * never refuses an element.
		 */
		public boolean add(final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.add(status);
		}

		public void add(final int index, final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");

			statuses.add(index, status);
		}

		public boolean addAll(final NodeDetailStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(list.statuses); 
		}
		
		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(builder.statuses);
		}
		
		public boolean addAll(final Collection<NodeDetailStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(statuses);
		}
		
		public boolean addAll(final int index, final NodeDetailStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(index, list.statuses); 
		}
		
		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(index, builder.statuses);
		}
		
		public boolean addAll(final int index, final Collection<NodeDetailStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(index, statuses);
		}
		
		/**
		 * Removes only the first equal element and returns false when none matches.
		 */
		public boolean remove(final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.remove(status);
		}
	
		public NodeDetailStatus remove(final int index) {
			return statuses.remove(index);
		}
		
		/**
		 * Removes every occurrence of any element found in list, not just one per match: A, B, A
		 * minus a list holding A leaves B.
		 */
		public boolean removeAll(final NodeDetailStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.removeAll(list.statuses);
		}
		
		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.removeAll(builder.statuses);
		}
		
		public boolean removeAll(final Collection<NodeDetailStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.removeAll(statuses);
		}
		
		public boolean retainAll(final NodeDetailStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.retainAll(list.statuses);
		}
		
		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.retainAll(builder.statuses);
		}
		
		public boolean retainAll(final Collection<NodeDetailStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.retainAll(statuses);
		}
		
		public void clear() {
			statuses.clear();
		}
	
		public NodeDetailStatus get(final int index) {
			return statuses.get(index);
		}
		
		public NodeDetailStatus set(final int index, final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.set(index, status);
		}
			
		public int indexOf(final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.indexOf(status);
		}
		
		public int lastIndexOf(final NodeDetailStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.lastIndexOf(status);
		}
		
		public Iterator<NodeDetailStatus> iterator() {
			return statuses.iterator();
		}
		
		public ListIterator<NodeDetailStatus> listIterator() {
			return statuses.listIterator();
		}
		
		public ListIterator<NodeDetailStatus> listIterator(final int index) {
			return statuses.listIterator(index);
		}

		/**
		 * Copies the range into a new builder, so edits to the result don't reach this one, unlike
		 * ArrayList.subList, which returns a view.
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
			return new Builder(statuses.subList(fromIndex, toIndex));
		}
		
		public NodeDetailStatus[] toArray() {
			return statuses.toArray(new NodeDetailStatus[size()]);
		}
		
		/**
		 * Each call makes a fresh immutable snapshot, so later edits to the builder don't affect
		 * lists already built.
		 */
		public NodeDetailStatusList build() {
			return NodeDetailStatusList.copyOf(statuses);
		}

		public PbStore store() {
			return build().store();
		}
		
		/**
		 * Hashing and equality build a snapshot on each call and compare contents, so the value
		 * changes as the builder is edited. A builder used as a hash key could no longer be found
		 * after a mutation.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}
		
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
	
			if (!(obj instanceof Builder)) {
				return false;
			}
	
			final Builder other = (Builder) obj;
	
			return build().equals(other.build());
		}		
		
		@Override
		public String toString() {
			return build().toString();
		}
		
	}
	
}

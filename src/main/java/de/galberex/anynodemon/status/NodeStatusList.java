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

/**
 * The class NodeStatusList is an immutable list of node status values.
 * 
 * <p>
 * To construct a new instance the {@link #copyOf(List)} method may be used:
 * <blockquote><pre>
 * final NodeStatusList list = NodeStatusList.copyOf(someValues);</pre>
 * </blockquote>
 * 
 * <p>
 * Adding, setting and removing of list members is done by using the {@link Builder}:
 * <blockquote><pre>
 * final NodeStatusList.Builder builder = NodeStatusList.getEmptyInstance().newBuilder();
 * builder.add(someStatus);
 * final NodeStatusList list = builder.build();</pre>
 * </blockquote>
 */
public final class NodeStatusList implements Iterable<NodeStatus> {
	
	/**
	 * Shared instance returned for every empty result, so empty lists from copyOf, reverse,
	 * subList or a builder all refer to this one object.
	 */
	private static final NodeStatusList EMPTY_INSTANCE = new NodeStatusList(ImmutableList.<NodeStatus>of());
	
	/**
	 * Returns an empty instance of {@code NodeStatusList}.
	 *
	 * @return an empty instance.
	 */
	public static NodeStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Returns a {@code NodeStatusList} instance containing the given statuses.
	 *
	 * @param statuses
	 *            the statuses.
	 *
	 * @return a NodeStatusList instance.
	 * 
	 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
	 */
	public static NodeStatusList copyOf(final List<NodeStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		// An empty input returns the shared empty instance instead of allocating a new list.
		if (statuses.isEmpty()) {
			return getEmptyInstance();
		}
		// The defensive copy keeps later changes to the caller's list, for example a builder's
		// backing list, from showing through this immutable instance.
		return new NodeStatusList(ImmutableList.copyOf(statuses));
	}
	
	/**
	 * Restores a NodeStatusList instance from its store.
	 * 
	 * @param store
	 *            the store.
	 * @return a NodeStatusList instance.
	 * 
	 * @throws {@code IllegalArgumentException} if {@code store} is {@code null}.
	 */
	public static NodeStatusList restore(final PbStore store) {
		// Restoring goes through the builder so each child store is turned into a NodeStatus
		// before the immutable list is made.
		return Builder.restore(store).build();
	}
	
	// =========================================================================
	
	private final ImmutableList<NodeStatus> statuses;
	/**
	 * Lazily cached hash code with zero as the "not computed" marker; it is not volatile, so
	 * racing threads may each compute it, but they always store the same value.
	 */
	private int hash;
	
	private NodeStatusList(final ImmutableList<NodeStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		this.statuses = statuses;
	}
	
	/**
	 * Returns {@code true} if this NodeStatusList contains no statuses.
	 * 
	 * @return {@code true} if this NodeStatusList contains no statuses.
	 */
	public boolean isEmpty() {
		return statuses.isEmpty();
	}
	
	/**
	 * Returns the number of statuses in this NodeStatusList.
	 * 
	 * @return the number of statuses.
	 */
	public int size() {
		return statuses.size();
	}
	
	/**
	 * Returns {@code true} if this NodeStatusList contains the given status.
	 * 
	 * @param status
	 *            the status to check.
	 * 
	 * @return {@code true} if the given status is contained in this status list.
	 */
	public boolean contains(final NodeStatus status) {
		return statuses.contains(status);
	}
	
	/**
	 * Returns {@code true} if this NodeStatusList contains all statuses of the given list.
	 * 
	 * @param list
	 *            the list with the statuses to check.
	 * 
	 * @return {@code true} if the given list statuses are all contained in this status list.
	 */
	public boolean containsAll(final NodeStatusList list) {
		PbArguments.checkNotNull(list, "list");
		
		// Membership ignores count and order: a list holding one copy of a status contains all of
		// a list holding that status twice.
		return statuses.containsAll(list.statuses);
	}
	
	/**
	 * Returns the index of the first occurrence of the given status. If not present, -1 is returned.
	 * 
	 * @param status
	 *            the status to search.
	 * 
	 * @return the index or -1 if the given status is not contained.
	 */
	public int indexOf(final NodeStatus status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.indexOf(status);
	}
	
	/**
	 * Returns the index of the last occurrence of the given status. If not present, -1 is returned.
	 * 
	 * @param status
	 *            the status to search.
	 * 
	 * @return the index or -1 if the given status is not contained.
	 */
	public int lastIndexOf(final NodeStatus status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.lastIndexOf(status);
	}
	
	/**
	 * Returns the status at the given index.
	 * 
	 * @param index
	 *            the index.
	 * 
	 * @return the status at the given index.
	 * 
	 * @exception IndexOutOfBoundsException
	 *                if the index is not in valid range.
	 */
	public NodeStatus get(final int index) {
		return statuses.get(index);
	}
	
	/** {@inheritDoc} */
	@Override
	public Iterator<NodeStatus> iterator() {
		return statuses.iterator();
	}
	
	/**
	 * Returns a list iterator for the statuses of this NodeStatusList.
	 * 
	 * @return a list iterator for the statuses of this list.
	 */
	public ListIterator<NodeStatus> listIterator() {
		return statuses.listIterator();
	}
	
	/**
	 * Returns a list iterator for the statuses of this NodeStatusList starting at the given index.
	 * 
	 * @param index
	 *            the index to start with.
	 * 
	 * @return a list iterator for the statuses of this list.
	 */
    public ListIterator<NodeStatus> listIterator(final int index) {
        return statuses.listIterator(index);
    }
    
	/**
	 * Reverses the order of the list statuses.
	 * 
	 * @return a new NodeStatusList instance with reversed statuses.
	 */
	public NodeStatusList reverse() {
		// Reversing a list of three statuses A, B, C gives a new list C, B, A; this instance is
		// not changed.
		return NodeStatusList.copyOf(statuses.reverse());
	}
    
	/**
	 * Returns a list of statuses between {@code fromIndex} inclusive and {@code toIndex} exclusive.
	 * 
	 * @param fromIndex the low endpoint of the sub list (inclusive).
	 * @param toIndex the high endpoint of the sub list (exclusive).
	 * 
	 * @return a NodeStatusList instance between {@code fromIndex} and {@code toIndex}.
	 */
	public NodeStatusList subList(final int fromIndex, final int toIndex) {
        // The sublist view is copied into a new instance, so the result does not depend on this
        // list's backing storage.
        return NodeStatusList.copyOf(statuses.subList(fromIndex, toIndex));
	}
    
	/**
	 * Returns all statuses of this NodeStatusList as array.
	 * 
	 * @return an array containing the statuses.
	 */
	public NodeStatus[] toArray() {
		return statuses.toArray(new NodeStatus[size()]);
	}
	
	/**
	 * Returns the store of this {@code NodeStatusList} instance.
	 * 
	 * @return a new store.
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		// Each status is stored at an address derived from its position and the total size, so the
		// stored order matches the list order.
		int index = 0;
		for (final NodeStatus status : statuses) {
			// The size is passed along with the index, presumably so the address format can depend
			// on the number of entries; a list of three stores its statuses at indices 0, 1 and 2.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * Returns a new {@code NodeStatusList} builder initialized with the data of this list.
	 * 
	 * @return a new builder.
	 */
	public Builder newBuilder() {
		// The builder receives a mutable copy, so changes made through it never affect this list.
		return Builder.copyOf(NodeStatusList.this);
	}
	
	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		int result = hash;
		// A zero field means not yet computed; if the list hash itself is zero, it is recomputed
		// on every call, which is harmless because the result never changes for an immutable list.
		if (result == 0) {
			result = statuses.hashCode();
			hash = result;
		}
		return result;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NodeStatusList)) {
			return false;
		}
		
		final NodeStatusList other = (NodeStatusList)obj;
		// Cached hashes are compared only when both sides have computed them, because zero means
		// unknown and would otherwise reject equal lists.
		if (hash != 0 && other.hash != 0) { // neither hash is equal to zero
			// Differing hashes prove inequality and skip the element-by-element comparison; equal
			// hashes prove nothing, so the full comparison below still runs.
			if (hash != other.hash) {
				return false;
			}
		}
		if (!statuses.equals(other.statuses)) {
			return false;
		}
		return true;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// The text form is the store's text form, so building a string serializes every contained
		// status.
		return store().toString();
	}
	
	/**
	 * A builder of node status lists.
	 * 
	 * @see NodeStatusList
	 */
	public static final class Builder {
		
		/**
		 * Returns a new, empty builder of {@code NodeStatusList}.
		 * 
		 * @return a new builder.
		 */
		public static Builder newInstance() {
			return new Builder();
		}
		
		/**
		 * Returns a new, empty builder of {@code NodeStatusList} with the given initial capacity.
		 * 
		 * @param initialCapacity
		 *            the initial capacity.
		 * 
		 * @return a new builder.
		 */
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		/**
		 * Returns a new builder instance containing the given statuses as content.
		 * 
		 * @param statuses
		 *            the statuses.
		 * 
		 * @return a new builder.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
		 */
		public static Builder copyOf(final Collection<? extends NodeStatus> statuses) {
			return new Builder(statuses);
		}
		
		/**
		 * Returns a new builder instance containing the statuses of the given source as content.
		 * 
		 * @param source
		 *            the source.
		 * 
		 * @return a new builder.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code source} is {@code null}.
		 */
		public static Builder copyOf(final NodeStatusList source) {
			return new Builder(source);
		}
		
		/**
		 * Returns a new builder restored from the given store.
		 * 
		 * @param store
		 * 		the store.
		 *      
		 * @return a new builder.
		 * 
		 * @throws {@code IllegalArgumentException} if some parts of the store are missing or invalid.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			// Capacity is presized to the number of child stores, which is exactly how many
			// statuses get added.
			final Builder builder = Builder.newInstance(store.stores().size());
			
			// Child stores are restored in the order the store returns them, which sets the order
			// of the rebuilt list.
			for (final PbStore statusStore : store.stores()) {
				builder.add(NodeStatus.restore(statusStore));
			}
			return builder;
		}
		
		// =========================================================================
		
		private final List<NodeStatus> statuses;
		
		private Builder() {
			statuses = new ArrayList<>();
		}
		
		private Builder(final int initialCapacity) {
			statuses = new ArrayList<>(initialCapacity);
		}
		
		private Builder(final Collection<? extends NodeStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");

			// The collection is copied, so later changes to the caller's collection do not affect
			// this builder.
			this.statuses = new ArrayList<>(statuses);
		}
		
		private Builder(final NodeStatusList source) {
			PbArguments.checkNotNull(source, "source");
			
			// The immutable backing list of the source is copied into a mutable list that this
			// builder owns.
			statuses = new ArrayList<>(source.statuses);
		}
		
		/**
		 * Returns the number of statuses contained in this builder.
		 * 
		 * @return the number of stored statuses.
		 */
		public int size() {
			return statuses.size();
		}
		
		/**
		 * Returns {@code true} if this builder contains no statuses.
		 * 
		 * @return {@code true} if this builder contains no statuses.
		 */
		public boolean isEmpty() {
			return statuses.isEmpty();
		}

		/**
		 * Returns {@code true} if this builder contains the given status.
		 * 
		 * @param status
		 *            the status to check.
		 * 
		 * @return {@code true} if the given status is contained in this builder.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public boolean contains(final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.contains(status);
		}
		
		/**
		 * Returns {@code true} if this builder contains all statuses of the given list.
		 * 
		 * @param list
		 *            the list with the statuses to check.
		 * 
		 * @return {@code true} if the given list statuses are all contained in this builder.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code list} is {@code null}.
		 */
		public boolean containsAll(final NodeStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.containsAll(list.statuses);
		}
		
		/**
		 * Adds the given status.
		 * 
		 * @param status
		 *            the status.
		 * 
		 * @return {@code true} since this builder will always change its state.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public boolean add(final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			// List add always returns true, so duplicates are accepted and appended.
			return statuses.add(status);
		}
		
		/**
		 * Inserts the specified element at the specified position in this list.
		 * 
		 * @param index
		 *            the index at which the specified element is to be inserted.
		 * @param status
		 *            the status.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public void add(final int index, final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			statuses.add(index, status);
		}
		
		/**
		 * Adds all statuses of the given list.
		 * 
		 * @param list
		 *            the NodeStatusList.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code list} is {@code null}.
		 */
		public boolean addAll(final NodeStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			// Passing this builder's own list is allowed, and its contents are then appended a
			// second time.
			return statuses.addAll(list.statuses);
		}
		
		/**
		 * Adds all statuses of the given builder.
		 * 
		 * @param builder
		 *            the builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code builder} is {@code null}.
		 */
		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(builder.statuses);
		}
		
		/**
		 * Adds all given statuses.
		 * 
		 * @param statuses
		 *            the statuses.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
		 */
		public boolean addAll(final Collection<NodeStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(statuses);
		}
		
		/**
		 * Inserts all statuses of the given list at the specified position in this list.
		 * 
		 * @param index
		 *            the index at which the first element is to be inserted.
		 * @param list
		 *            the list.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code list} is {@code null}.
		 */
		public boolean addAll(final int index, final NodeStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(index, list.statuses);
		}
		
		/**
		 * Inserts all statuses of the given builder at the specified position in this list.
		 * 
		 * @param index
		 *            the index at which the first element is to be inserted.
		 * @param builder
		 *            the builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code builder} is {@code null}.
		 */
		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(index, builder.statuses);
		}
		
		/**
		 * Inserts all given statuses at the specified position in this list.
		 * 
		 * @param index
		 *            the index at which the first element is to be inserted.
		 * @param statuses
		 *            the statuses.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
		 */
		public boolean addAll(final int index, final Collection<NodeStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(index, statuses);
		}
		
		/**
		 * Removes the given status.
		 * 
		 * @param status
		 *            the status to remove.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public boolean remove(final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			// Only the first occurrence is removed; later duplicates stay in place.
			return statuses.remove(status);
		}
		
		/**
		 * Removes the status at the given index.
		 * 
		 * @param index
		 *            the index of the status to remove.
		 * 
		 * @return the removed status.
		 */
		public NodeStatus remove(final int index) {
			return statuses.remove(index);
		}
		
		/**
		 * Removes all statuses contained in the given NodeStatusList.
		 * 
		 * @param list
		 *            the list.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code list} is {@code null}.
		 */
		public boolean removeAll(final NodeStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			// Every occurrence of each matching status is removed, not just the first one.
			return statuses.removeAll(list.statuses);
		}
		
		/**
		 * Removes all statuses contained in the given NodeStatusList builder.
		 * 
		 * @param builder
		 *            the builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code builder} is {@code null}.
		 */
		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.removeAll(builder.statuses);
		}
		
		/**
		 * Removes all given statuses.
		 * 
		 * @param statuses
		 *            the statuses to remove.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
		 */
		public boolean removeAll(final Collection<NodeStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.removeAll(statuses);
		}
		
		/**
		 * Retains only the elements in this builder that are contained in the specified list.
		 * 
		 * @param list
		 *            the list with the elements to be retained in this builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code list} is {@code null}.
		 */
		public boolean retainAll(final NodeStatusList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.retainAll(list.statuses);
		}
		
		/**
		 * Retains only the elements in this builder that are contained in the specified list builder.
		 * 
		 * @param builder
		 *            the builder with the elements to be retained in this builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code builder} is {@code null}.
		 */
		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.retainAll(builder.statuses);
		}
		
		/**
		 * Retains only the elements in this builder that are contained in the given statuses.
		 * 
		 * @param statuses
		 *            the statuses to be retained in this builder.
		 * 
		 * @return {@code true} if this builder got changed.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code statuses} is {@code null}.
		 */
		public boolean retainAll(final Collection<NodeStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.retainAll(statuses);
		}
		
		/**
		 * Removes all statuses from this builder.
		 */
		public void clear() {
			statuses.clear();
		}
		
		/**
		 * Returns the status at the given index.
		 * 
		 * @param index
		 *            the index.
		 * 
		 * @return the status at the given index.
		 * 
		 * @exception IndexOutOfBoundsException
		 *                if the index is not in valid range.
		 */
		public NodeStatus get(final int index) {
			return statuses.get(index);
		}
		
		/**
		 * Replaces the status at the specified index with the given status.
		 * 
		 * @param index
		 *            the index of the element to replace.
		 * @param status
		 *            the status.
		 * 
		 * @return the status previously at the specified index.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public NodeStatus set(final int index, final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.set(index, status);
		}
		
		/**
		 * Returns the index of the first occurrence of the given status. If not present, -1 is returned.
		 * 
		 * @param status
		 *            the status to search.
		 * 
		 * @return the index or -1 if the given status is not contained.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public int indexOf(final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.indexOf(status);
		}
		
		/**
		 * Returns the index of the last occurrence of the given status. If not present, -1 is returned.
		 * 
		 * @param status
		 *            the status to search.
		 * 
		 * @return the index or -1 if the given status is not contained.
		 * 
		 * @throws {@code IllegalArgumentException} if {@code status} is {@code null}.
		 */
		public int lastIndexOf(final NodeStatus status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.lastIndexOf(status);
		}
		
		/**
		 * Returns an iterator for the statuses of this builder.
		 * 
		 * @return an iterator for the statuses of this builder.
		 */
		public Iterator<NodeStatus> iterator() {
			return statuses.iterator();
		}
		
		/**
		 * Returns a list iterator for the statuses of this builder.
		 * 
		 * @return a list iterator for the statuses of this builder.
		 */
		public ListIterator<NodeStatus> listIterator() {
			return statuses.listIterator();
		}
		
		/**
		 * Returns a list iterator for the statuses of this builder starting at the given index.
		 * 
		 * @param index
		 *            the index to start with.
		 * 
		 * @return a list iterator for the statuses of this builder.
		 */
	    public ListIterator<NodeStatus> listIterator(final int index) {
	        return statuses.listIterator(index);
	    }
	    
		/**
		 * Returns a list of statuses  between {@code fromIndex} inclusive and {@code toIndex} exclusive.
		 * 
		 * @param fromIndex the low endpoint of the sub list (inclusive).
		 * @param toIndex the high endpoint of the sub list (exclusive).
		 * 
		 * @return a NodeStatusList.Builder instance between {@code fromIndex} and {@code toIndex}.
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
	        // The view is copied into a new builder, so changes to either builder do not affect
	        // the other.
	        return new Builder(statuses.subList(fromIndex, toIndex));
		}
	    
		/**
		 * Returns all statuses contained in this builder as array.
		 * 
		 * @return an array containing the statuses.
		 */
		public NodeStatus[] toArray() {
			return statuses.toArray(new NodeStatus[size()]);
		}
		
		/**
		 * Creates a new {@code NodeStatusList} containing the current builder content.
		 * 
		 * @return a new NodeStatusList instance.
		 */
		public NodeStatusList build() {
			// Each call copies the current contents, so the built list is not affected by later
			// builder changes.
			return NodeStatusList.copyOf(statuses);
		}
		
		/**
		 * Returns the store of the {@code NodeStatusList} built from this builder.
		 * 
		 * @return a new store.
		 */
		public PbStore store() {
			return build().store();
		}
		
		/** {@inheritDoc} */
		@Override
		public int hashCode() {
			// A new list is built for each call, so this value changes whenever the builder's
			// contents change; it is unsafe to use as a key in a hash-based collection while the
			// builder is still being modified.
			return build().hashCode();
		}
		
		/** {@inheritDoc} */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			
			final Builder other = (Builder)obj;
			// Equality depends on the current contents, compared in order, and builds two
			// temporary lists each time.
			return build().equals(other.build());
		}
		
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return build().toString();
		}
	}
}

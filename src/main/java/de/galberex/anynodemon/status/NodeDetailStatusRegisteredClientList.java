/*
 * Keeps an immutable, ordered run of NodeDetailStatusRegisteredClient values, together with a
 * Builder that holds the same elements in an editable ArrayList. Data enters through copyOf,
 * through Builder.build, or through restore, which reads a PbStore's child stores in order and
 * turns each one into an element through NodeDetailStatusRegisteredClient.restore. store writes
 * the elements back out, addressing each by its index and the list size. To change a list, call
 * newBuilder, edit the copy, then call build, which produces a separate immutable list. Empty
 * results always come back as one shared instance.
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

public final class NodeDetailStatusRegisteredClientList implements Iterable<NodeDetailStatusRegisteredClient> {

	/**
	 * The only empty instance; the constructor is private and copyOf returns this object for any
	 * empty input, so every empty list is this object.
	 */
	private final static NodeDetailStatusRegisteredClientList EMPTY_INSTANCE = new NodeDetailStatusRegisteredClientList(ImmutableList.<NodeDetailStatusRegisteredClient>of());
	
	public static NodeDetailStatusRegisteredClientList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * Snapshots the argument into an ImmutableList, so later changes to it aren't seen; a null
	 * element makes the Guava copy throw NullPointerException.
	 */
	public static NodeDetailStatusRegisteredClientList copyOf(final List<NodeDetailStatusRegisteredClient> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		if (statuses.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new NodeDetailStatusRegisteredClientList(ImmutableList.copyOf(statuses));		
	}
	
	/**
	 * Inverse of store(): the Builder reads each child store in turn, and build freezes the
	 * result, giving the empty instance when the store has no children.
	 */
	public static NodeDetailStatusRegisteredClientList restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final ImmutableList<NodeDetailStatusRegisteredClient> statuses;

	/**
	 * Zero marks "not yet computed"; hashCode fills this in on its first call.
	 */
	private int hash;
	
	private NodeDetailStatusRegisteredClientList(final ImmutableList<NodeDetailStatusRegisteredClient> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		this.statuses = statuses;
	}
	
	public boolean isEmpty() {
		return statuses.isEmpty();
	}
	
	public int size() {
		return statuses.size();
	}
	
	public boolean contains(final NodeDetailStatusRegisteredClient status) {
		return statuses.contains(status);
	}
	
	public boolean containsAll(final NodeDetailStatusRegisteredClientList list) {
		PbArguments.checkNotNull(list, "list");
		
		return statuses.containsAll(list.statuses);
	}

	/**
	 * Returns the first matching position or -1 when absent; for A, B, A, indexOf(A) is 0 and
	 * lastIndexOf(A) is 2.
	 */
	public int indexOf(final NodeDetailStatusRegisteredClient status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.indexOf(status);
	}
	
	public int lastIndexOf(final NodeDetailStatusRegisteredClient status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.lastIndexOf(status);
	}
	
	public NodeDetailStatusRegisteredClient get(final int index) {
		return statuses.get(index);
	}
	
	@Override
	public Iterator<NodeDetailStatusRegisteredClient> iterator() {
		return statuses.iterator();
	}

	public ListIterator<NodeDetailStatusRegisteredClient> listIterator() {
		return statuses.listIterator();
	}
	
	public ListIterator<NodeDetailStatusRegisteredClient> listIterator(final int index) {
		return statuses.listIterator(index);
	}
	
	/**
	 * Builds a separate list in the opposite order rather than returning a view, so the result
	 * stands on its own.
	 */
	public NodeDetailStatusRegisteredClientList reverse() {
		return copyOf(statuses.reverse());
	}
	
	/**
	 * The end index is exclusive: subList(1, 3) on A, B, C, D holds B and C. Bounds outside
	 * 0..size throw IndexOutOfBoundsException.
	 */
	public NodeDetailStatusRegisteredClientList subList(final int fromIndex, final int toIndex) {
		return copyOf(statuses.subList(fromIndex, toIndex));
	}

	/**
	 * Returns a new array of exactly size() slots on every call, so callers may change it without
	 * affecting the list.
	 */
	public NodeDetailStatusRegisteredClient[] toArray() {
		return statuses.toArray(new NodeDetailStatusRegisteredClient[size()]);
	}
	
	/**
	 * Each element's own store is placed at fromIndex(position, size()); for two elements, those
	 * are fromIndex(0, 2) and fromIndex(1, 2).
	 */
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		int index = 0;
		
		for (final NodeDetailStatusRegisteredClient status : statuses) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}
		
		return storeBuilder.build();
	}
	
	/**
	 * The builder starts with a copy of these elements, so edits to it leave this list unchanged.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		
		// Caches the ImmutableList hash. An empty list caches 1, but a list whose real hash is 0
		// is recomputed on every call, since 0 also means "unset".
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
		
		if (!(obj instanceof NodeDetailStatusRegisteredClientList)) {
			return false;
		}
		
		final NodeDetailStatusRegisteredClientList other = (NodeDetailStatusRegisteredClientList) obj;
		
		// A quick rejection, used only when both lists already cached a hash; otherwise, or when
		// the hashes match, the full ordered comparison below decides.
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
		// Reuses the store form as text, so the output follows whatever PbStore.toString produces.
		return store().toString();
	}

	/**
	 * Editable form backed by a private ArrayList. Factories that take elements copy them in, and
	 * build copies them out, so built lists and builders never share storage.
	 */
	public final static class Builder {
	
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<? extends NodeDetailStatusRegisteredClient> statuses) {
			return new Builder(statuses);
		}

		public static Builder copyOf(final NodeDetailStatusRegisteredClientList source) {
			return new Builder(source);
		}

		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Sizes the ArrayList to the child count up front, since exactly one element is added
			// per child.
			final Builder builder = newInstance(store.stores().size());

			for (final PbStore listStore : store.stores()) {
				builder.add(NodeDetailStatusRegisteredClient.restore(listStore));
			}
			
			return builder;
		}

		private final List<NodeDetailStatusRegisteredClient> statuses;

		private Builder() {
			statuses = new ArrayList<NodeDetailStatusRegisteredClient>();
		}

		private Builder(final int initialCapacity) {
			statuses = new ArrayList<NodeDetailStatusRegisteredClient>(initialCapacity);
		}

		/**
		 * Copies the collection's elements, so the caller's collection and this builder change
		 * independently.
		 */
		private Builder(final Collection<? extends NodeDetailStatusRegisteredClient> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			this.statuses = new ArrayList<NodeDetailStatusRegisteredClient>(statuses);
		}
		
		private Builder(final NodeDetailStatusRegisteredClientList source) {
			PbArguments.checkNotNull(source, "source");
			
			this.statuses = new ArrayList<NodeDetailStatusRegisteredClient>(source.statuses);
		}	
		
		public int size() {
			return statuses.size();
		}
		
		public boolean isEmpty() {
			return statuses.isEmpty();
		}
		
		public boolean contains(final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.contains(status);
		}
		
		public boolean containsAll(final NodeDetailStatusRegisteredClientList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.containsAll(list.statuses);
		}
	
		public boolean add(final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.add(status);
		}

		/**
		 * Valid indexes run from 0 to size(); inserting at index 1 into A, C gives A, the new
		 * element, C.
		 */
		public void add(final int index, final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");

			statuses.add(index, status);
		}

		public boolean addAll(final NodeDetailStatusRegisteredClientList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(list.statuses); 
		}
		
		/**
		 * Appends a copy of the other builder's current elements; later edits to either builder
		 * don't affect the other.
		 */
		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(builder.statuses);
		}
		
		public boolean addAll(final Collection<NodeDetailStatusRegisteredClient> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(statuses);
		}
		
		public boolean addAll(final int index, final NodeDetailStatusRegisteredClientList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(index, list.statuses); 
		}
		
		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(index, builder.statuses);
		}
		
		public boolean addAll(final int index, final Collection<NodeDetailStatusRegisteredClient> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(index, statuses);
		}
		
		public boolean remove(final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.remove(status);
		}
	
		/**
		 * Removes by position and returns the removed element, shifting later elements one place
		 * left.
		 */
		public NodeDetailStatusRegisteredClient remove(final int index) {
			return statuses.remove(index);
		}
		
		public boolean removeAll(final NodeDetailStatusRegisteredClientList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.removeAll(list.statuses);
		}
		
		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.removeAll(builder.statuses);
		}
		
		public boolean removeAll(final Collection<NodeDetailStatusRegisteredClient> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.removeAll(statuses);
		}
		
		/**
		 * Keeps only elements that also appear in list: A, B, C retained against B, D leaves B.
		 * The result is true when anything was removed.
		 */
		public boolean retainAll(final NodeDetailStatusRegisteredClientList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.retainAll(list.statuses);
		}
		
		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.retainAll(builder.statuses);
		}
		
		public boolean retainAll(final Collection<NodeDetailStatusRegisteredClient> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.retainAll(statuses);
		}
		
		public void clear() {
			statuses.clear();
		}
	
		public NodeDetailStatusRegisteredClient get(final int index) {
			return statuses.get(index);
		}
		
		/**
		 * Replaces the element at index and returns the previous one; null is refused before the
		 * list is touched.
		 */
		public NodeDetailStatusRegisteredClient set(final int index, final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.set(index, status);
		}
			
		public int indexOf(final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.indexOf(status);
		}
		
		public int lastIndexOf(final NodeDetailStatusRegisteredClient status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.lastIndexOf(status);
		}
		
		public Iterator<NodeDetailStatusRegisteredClient> iterator() {
			return statuses.iterator();
		}
		
		public ListIterator<NodeDetailStatusRegisteredClient> listIterator() {
			return statuses.listIterator();
		}
		
		public ListIterator<NodeDetailStatusRegisteredClient> listIterator(final int index) {
			return statuses.listIterator(index);
		}

		/**
		 * The range is copied into a fresh builder rather than taken as an ArrayList view.
		 */
		public Builder subList(final int fromIndex, final int toIndex) {
			return new Builder(statuses.subList(fromIndex, toIndex));
		}
		
		public NodeDetailStatusRegisteredClient[] toArray() {
			return statuses.toArray(new NodeDetailStatusRegisteredClient[size()]);
		}
		
		/**
		 * Produces a new snapshot per call, or the shared empty instance when nothing has been
		 * added.
		 */
		public NodeDetailStatusRegisteredClientList build() {
			return NodeDetailStatusRegisteredClientList.copyOf(statuses);
		}

		public PbStore store() {
			return build().store();
		}
		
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
	
			// Builders compare by their current contents in order, through fresh snapshots, so two
			// builders with equal elements are equal until either one is edited.
			return build().equals(other.build());
		}		
		
		@Override
		public String toString() {
			// Formats a built snapshot, so the text matches that of the list build() would return
			// at this moment.
			return build().toString();
		}
		
	}
	
}

/*
 * Holds an immutable, ordered list of NodeDetailStatusRegistrationInformation values in a Guava
 * ImmutableList, with a mutable Builder for editing and a round trip through PbStore. Every public
 * way of making a list (copyOf, restore, reverse, subList, Builder.build) ends in copyOf, so any
 * empty result is the one shared empty instance. store writes each element's own store under an
 * index-based address, and restore reads the child stores back in the order store.stores() yields
 * them. hashCode caches the list hash, and equals uses those cached hashes to reject early before
 * comparing elements.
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

public final class NodeDetailStatusRegistrationInformationList implements Iterable<NodeDetailStatusRegistrationInformation> {
	/**
	 * Shared empty list that copyOf returns for any empty input, so empty lists reuse one object;
	 * comparisons should still go through equals.
	 */
	private static final NodeDetailStatusRegistrationInformationList EMPTY_INSTANCE = new NodeDetailStatusRegistrationInformationList(ImmutableList.of());
	
	
	
	public static NodeDetailStatusRegistrationInformationList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	/**
	 * The list is copied here, so later changes to the argument never reach the result;
	 * ImmutableList.copyOf also rejects null elements.
	 */
	public static NodeDetailStatusRegistrationInformationList copyOf(final List<NodeDetailStatusRegistrationInformation> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		if (statuses.isEmpty()) {
			return getEmptyInstance();
		}
		
		return new NodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(statuses));
	}
	
	public static NodeDetailStatusRegistrationInformationList restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	
	
	/**
	 * Immutable after construction, which is what lets hashCode cache its value safely.
	 */
	private final ImmutableList<NodeDetailStatusRegistrationInformation> statuses;
	
	
	/**
	 * Cached hash; zero means not yet computed, so a list whose real hash is zero just recomputes
	 * on every call but still returns the right value.
	 */
	private int hash;
	
	
	private NodeDetailStatusRegistrationInformationList(final ImmutableList<NodeDetailStatusRegistrationInformation> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		
		this.statuses = statuses;
	}
	
	public boolean isEmpty() {
		return statuses.isEmpty();
	}
	
	public int size() {
		return statuses.size();
	}
	
	/**
	 * Returns {@code true} if this list contains the specified element.
	 */
	public boolean contains(final NodeDetailStatusRegistrationInformation status) {
		return statuses.contains(status);
	}
	
	public boolean containsAll(final NodeDetailStatusRegistrationInformationList list) {
		PbArguments.checkNotNull(list, "list");
		
		// Only checks membership, ignoring order and counts: [a, b] contains all of [b, b].
		return statuses.containsAll(list.statuses);
	}
	
	/**
	 * Returns the index of the first occurrence of the specified element in this list, or -1 if this list does not contain the element.
	 */
	public int indexOf(final NodeDetailStatusRegistrationInformation status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.indexOf(status);
	}
	
	/**
	 * Returns the index of the last occurrence of the specified element in this list, or -1 if this list does not contain the element.
	 */
	public int lastIndexOf(final NodeDetailStatusRegistrationInformation status) {
		PbArguments.checkNotNull(status, "status");
		
		return statuses.lastIndexOf(status);
	}
	
	/**
	 * An index outside 0 to size() - 1 throws IndexOutOfBoundsException from the underlying list.
	 */
	public NodeDetailStatusRegistrationInformation get(final int index) {
		return statuses.get(index);
	}
	
	@Override
	public Iterator<NodeDetailStatusRegistrationInformation> iterator() {
		// The iterator comes from an ImmutableList, so calling remove on it throws
		// UnsupportedOperationException.
		return statuses.iterator();
	}
	
	public ListIterator<NodeDetailStatusRegistrationInformation> listIterator() {
		return statuses.listIterator();
	}
	
	public ListIterator<NodeDetailStatusRegistrationInformation> listIterator(final int index) {
		return statuses.listIterator(index);
	}
	
	public NodeDetailStatusRegistrationInformationList reverse() {
		// Routed through copyOf so that reversing an empty list yields the shared empty instance;
		// [a, b, c] becomes [c, b, a].
		return copyOf(statuses.reverse());
	}
	
	public NodeDetailStatusRegistrationInformationList subList(final int fromIndex, final int toIndex) {
		// fromIndex is inclusive and toIndex exclusive: subList(1, 3) of [a, b, c, d] gives [b,
		// c], and an empty range gives the shared empty instance.
		return copyOf(statuses.subList(fromIndex, toIndex));
	}
	
	public NodeDetailStatusRegistrationInformation[] toArray() {
		// Sized to size() up front so the elements fill this typed array rather than a new one.
		return statuses.toArray(new NodeDetailStatusRegistrationInformation[size()]);
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		int index = 0;
		
		for (final NodeDetailStatusRegistrationInformation status : statuses) {
			// Each element is stored under its position together with the list size; for three
			// elements the addresses come from indexes 0, 1 and 2, each with size 3.
			storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), status.store());
		}
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		// Computes the List hash of the elements once and keeps it; concurrent callers may both
		// compute it, but they write the same value.
		int result = hash;
		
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
		
		if (!(obj instanceof NodeDetailStatusRegistrationInformationList)) {
			return false;
		}
		
		final NodeDetailStatusRegistrationInformationList other = (NodeDetailStatusRegistrationInformationList) obj;
		
		// Equal lists always have equal hashes, so two differing cached hashes prove inequality;
		// if either hash is not yet computed, the full comparison below decides.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}
		
		if (!statuses.equals(other.statuses)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		// Builds the complete stored form on every call, so the cost grows with the number of
		// elements.
		return store().toString();
	}
	
	
	
	/**
	 * Mutable, ArrayList-backed counterpart of the list; build copies the contents, so later edits
	 * to the builder never change a list already built.
	 */
	public static final class Builder {
		
		@SuppressWarnings("hiding")
		public static Builder newInstance() {
			return new Builder();
		}
		
		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<? extends NodeDetailStatusRegistrationInformation> statuses) {
			return new Builder(statuses);
		}
		
		public static Builder copyOf(final NodeDetailStatusRegistrationInformationList source) {
			return new Builder(source);
		}
		
		/**
		 * Presizes to the number of child stores and restores each child with the element type's
		 * own restore, keeping their order.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			
			final Builder builder = newInstance(store.stores().size());
			
			for (final PbStore statusStore : store.stores()) {
				builder.add(NodeDetailStatusRegistrationInformation.restore(statusStore));
			}
			
			return builder;
		}
		
		
		
		private final List<NodeDetailStatusRegistrationInformation> statuses;
		
		
		private Builder() {
			statuses = new ArrayList<>();
		}
		
		private Builder(final int initialCapacity) {
			statuses = new ArrayList<>(initialCapacity);
		}
		
		private Builder(final Collection<? extends NodeDetailStatusRegistrationInformation> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			// Copies the collection, so the builder owns its list and outside changes to the
			// argument have no effect.
			this.statuses = new ArrayList<>(statuses);
		}
		
		private Builder(final NodeDetailStatusRegistrationInformationList source) {
			PbArguments.checkNotNull(source, "source");
			
			this.statuses = new ArrayList<>(source.statuses);
		}
		
		public int size() {
			return statuses.size();
		}
		
		public boolean isEmpty() {
			return statuses.isEmpty();
		}
		
		/**
		 * Returns {@code true} if this list contains the specified element.
		 */
		public boolean contains(final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.contains(status);
		}
		
		public boolean containsAll(final NodeDetailStatusRegistrationInformationList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.containsAll(list.statuses);
		}
		
		public boolean add(final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			// Null is rejected here so that build never meets a null element.
			return statuses.add(status);
		}
		
		public void add(final int index, final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			statuses.add(index, status);
		}
		
		public boolean addAll(final NodeDetailStatusRegistrationInformationList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(list.statuses);
		}
		
		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(builder.statuses);
		}
		
		/**
		 * Only the collection itself is checked; its elements are not, and a null among them would
		 * make build fail inside ImmutableList.copyOf.
		 */
		public boolean addAll(final Collection<NodeDetailStatusRegistrationInformation> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(statuses);
		}
		
		public boolean addAll(final int index, final NodeDetailStatusRegistrationInformationList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.addAll(index, list.statuses);
		}
		
		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.addAll(index, builder.statuses);
		}
		
		public boolean addAll(final int index, final Collection<NodeDetailStatusRegistrationInformation> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.addAll(index, statuses);
		}
		
		public boolean remove(final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			// Removes only the first equal element: removing a from [a, b, a] leaves [b, a].
			return statuses.remove(status);
		}
		
		public NodeDetailStatusRegistrationInformation remove(final int index) {
			return statuses.remove(index);
		}
		
		public boolean removeAll(final NodeDetailStatusRegistrationInformationList list) {
			PbArguments.checkNotNull(list, "list");
			
			// Unlike remove, this drops every occurrence: [a, b, a] minus [a] leaves [b].
			return statuses.removeAll(list.statuses);
		}
		
		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.removeAll(builder.statuses);
		}
		
		public boolean removeAll(final Collection<NodeDetailStatusRegistrationInformation> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.removeAll(statuses);
		}
		
		public boolean retainAll(final NodeDetailStatusRegistrationInformationList list) {
			PbArguments.checkNotNull(list, "list");
			
			return statuses.retainAll(list.statuses);
		}
		
		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			
			return statuses.retainAll(builder.statuses);
		}
		
		public boolean retainAll(final Collection<NodeDetailStatusRegistrationInformation> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			
			return this.statuses.retainAll(statuses);
		}
		
		public void clear() {
			statuses.clear();
		}
		
		public NodeDetailStatusRegistrationInformation get(final int index) {
			return statuses.get(index);
		}
		
		public NodeDetailStatusRegistrationInformation set(final int index, final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.set(index, status);
		}
		
		public int indexOf(final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.indexOf(status);
		}
		
		public int lastIndexOf(final NodeDetailStatusRegistrationInformation status) {
			PbArguments.checkNotNull(status, "status");
			
			return statuses.lastIndexOf(status);
		}
		
		public Iterator<NodeDetailStatusRegistrationInformation> iterator() {
			return statuses.iterator();
		}
		
		public ListIterator<NodeDetailStatusRegistrationInformation> listIterator() {
			return statuses.listIterator();
		}
		
		public ListIterator<NodeDetailStatusRegistrationInformation> listIterator(final int index) {
			return statuses.listIterator(index);
		}
		
		public Builder subList(final int fromIndex, final int toIndex) {
			// The range view is copied by the constructor, so the new builder is independent of
			// this one.
			return new Builder(statuses.subList(fromIndex, toIndex));
		}
		
		public NodeDetailStatusRegistrationInformation[] toArray() {
			return statuses.toArray(new NodeDetailStatusRegistrationInformation[size()]);
		}
		
		public NodeDetailStatusRegistrationInformationList build() {
			// Takes a fresh immutable copy each time; an empty builder yields the shared empty
			// instance.
			return NodeDetailStatusRegistrationInformationList.copyOf(statuses);
		}
		
		public PbStore store() {
			return build().store();
		}
		
		@Override
		public int hashCode() {
			// Builds a fresh list on every call, so the value changes whenever the builder is
			// edited; a builder used as a hash key must not be modified.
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
			
			// Two builders are equal when the lists they would build hold equal elements in the
			// same order.
			return build().equals(other.build());
		}
		
		@Override
		public String toString() {
			// Shows the stored form of the list this builder would build.
			return build().toString();
		}
	}
}

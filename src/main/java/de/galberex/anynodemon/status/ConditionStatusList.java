/*
 * Wraps an ordered, immutable list of ConditionStatus values and pairs it with a mutable Builder
 * backed by an ArrayList. Lists come from the copyOf factories, from Builder.build, or from
 * restore, which reads one sub-store per entry and hands each to ConditionStatus.restore. store
 * does the reverse, writing each entry's own store under an address derived from its position.
 * Equality and hashing follow the element order of the wrapped list, and the builder's equality
 * and hashing build a list first.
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

public final class ConditionStatusList implements Iterable<ConditionStatus> {
	
	/*
	 * STATIC
	 */
	
	private static final ConditionStatusList EMPTY_INSTANCE = new ConditionStatusList(ImmutableList.of());

	public static ConditionStatusList getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	public static ConditionStatusList copyOf(final ConditionStatusList statuses) {
		// Goes through toList, which returns the ImmutableList, so the ImmutableList overload is
		// chosen.
		return copyOf(statuses.toList());
	}

	public static ConditionStatusList copyOf(final ImmutableList<ConditionStatus> statuses) {
		// No emptiness check here, unlike the List overload; Guava's ImmutableList.copyOf may
		// return its argument as is when it is already an immutable list.
		return new ConditionStatusList(ImmutableList.copyOf(statuses));
	}

	public static ConditionStatusList copyOf(final List<ConditionStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		// An empty input maps to the shared empty instance, so building an empty builder allocates
		// no new list.
		if (statuses.isEmpty()) {
			return getEmptyInstance();
		} else {
			// ImmutableList.copyOf throws NullPointerException for a null element, so a null that
			// entered through a builder constructor or a raw collection is rejected here.
			return new ConditionStatusList(ImmutableList.copyOf(statuses));
		}
	}
	
	public static ConditionStatusList restore(final PbStore store) {
		return Builder.restore(store).build();
	}


	/*
	 * CONSTRUCTORS
	 */
	
	private ConditionStatusList(final ImmutableList<ConditionStatus> statuses) {
		PbArguments.checkNotNull(statuses, "statuses");
		this.statuses = statuses;
	}


	private final ImmutableList<ConditionStatus> statuses;

	/*
	 * ACCESS METHODS
	 */
	
	public boolean isEmpty() {
		return this.statuses.isEmpty();
	}

	public int size() {
		return this.statuses.size();
	}

	public boolean contains(final ConditionStatus status) {
		// no null check, as it is sufficient to return false
		return this.statuses.contains(status);
	}

	public boolean containsAll(final ConditionStatusList list) {
		PbArguments.checkNotNull(list, "list");
		return this.statuses.containsAll(list.statuses);
	}

	public int indexOf(final ConditionStatus status) {
		// Unlike contains, a null status is rejected here; a status not in the list gives -1, per
		// the List contract.
		PbArguments.checkNotNull(status, "status");
		return this.statuses.indexOf(status);
	}

	public int lastIndexOf(final ConditionStatus status) {
		PbArguments.checkNotNull(status, "status");
		return this.statuses.lastIndexOf(status);
	}

	public ConditionStatus get(final int index) {
		return this.statuses.get(index);
	}

	@Override
	public Iterator<ConditionStatus> iterator() {
		return this.statuses.iterator();
	}

	public ListIterator<ConditionStatus> listIterator() {
		return this.statuses.listIterator();
	}

	public ListIterator<ConditionStatus> listIterator(final int index) {
		return this.statuses.listIterator(index);
	}

	public ConditionStatusList reverse() {
		// statuses.reverse() returns an ImmutableList, so the ImmutableList overload of copyOf is
		// used, with no mapping to the empty instance.
		return copyOf(this.statuses.reverse());
	}

	public ConditionStatusList subList(final int fromIndex, final int toIndex) {
		// Indices follow the List subList contract, with fromIndex inclusive and toIndex
		// exclusive: subList(1, 3) on five entries keeps the entries at 1 and 2.
		return copyOf(this.statuses.subList(fromIndex, toIndex));
	}
	
	public ConditionStatus[] toArray() {
		// The array is presized to size(), so the list fills it and returns that same array, which
		// is new on each call.
		return this.statuses.toArray(new ConditionStatus[size()]);
	}
	
	public ImmutableList<ConditionStatus> toList() {
		// Returns the wrapped list itself; since it is immutable, callers cannot change this
		// object through it.
		return this.statuses;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Each entry is written as a nested store whose address comes from the running index
		// together with the total count: three entries use indices 0, 1 and 2, each paired with 3.
		int i = 0;
		for (final ConditionStatus entry : this.statuses) {
			storeBuilder.setStore(PbStoreAddress.fromIndex(i++, size()), entry.store());
		}
		return storeBuilder.build();
	}
	

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	
	/*
	 * IMPLEMENTATION OF HASHCODE(), EQUALS() AND TOSTRING()
	 */
	
	private int hash;

	@Override
	public int hashCode() {
		// Same lazy caching as ConditionStatus, with 0 meaning not computed; the List hashCode
		// combines the entries' hash codes in order.
		int result = this.hash;
		if (result == 0) {
			result = this.statuses.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof ConditionStatusList)) {
			return false;
		}

		final ConditionStatusList other = (ConditionStatusList) obj;
		// Cached hashes decide only when both are nonzero; otherwise the ordered
		// element-by-element list comparison runs.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.statuses.equals(other.statuses)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}


	/*
	 * BUILDER
	 */
	
	public static final class Builder {

		/*
		 * STATIC
		 */
		
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder newInstance(final int initialCapacity) {
			return new Builder(initialCapacity);
		}
		
		public static Builder copyOf(final Collection<? extends ConditionStatus> statuses) {
			return new Builder(statuses);
		}

		public static Builder copyOf(final ConditionStatusList source) {
			return new Builder(source);
		}
		
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			// Presized to the number of sub-stores, one per entry to restore.
			final Builder builder = Builder.newInstance(store.stores().size());

			// Entries are added in the order store.stores() yields them, and each goes through
			// ConditionStatus.restore, so fields missing from an entry take that class's defaults.
			for (final PbStore statusStore : store.stores()) {
				builder.add(ConditionStatus.restore(statusStore));
			}
			
			return builder;
		}

		
		/*
		 * CONSTRUCTORS
		 */

		private Builder() {
			this.statuses = new ArrayList<>();
		}

		private Builder(final int initialCapacity) {
			this.statuses = new ArrayList<>(initialCapacity);
		}

		private Builder(final Collection<? extends ConditionStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			// The collection is copied into a new ArrayList without a null check on its elements;
			// a null element is rejected only when build is called.
			this.statuses = new ArrayList<>(statuses);
		}

		private Builder(final ConditionStatusList source) {
			PbArguments.checkNotNull(source, "source");
			// Copies the source's entries, so changes to the builder never reach the source list.
			this.statuses = new ArrayList<>(source.statuses);
		}

		
		private final List<ConditionStatus> statuses;

		/*
		 * ACCESS METHODS
		 */
		
		public int size() {
			return this.statuses.size();
		}

		public boolean isEmpty() {
			return this.statuses.isEmpty();
		}

		public boolean contains(final ConditionStatus status) {
			// Unlike the immutable list's contains, the builder rejects a null status here.
			PbArguments.checkNotNull(status, "status");
			return this.statuses.contains(status);
		}

		public boolean containsAll(final ConditionStatusList list) {
			PbArguments.checkNotNull(list, "list");
			return this.statuses.containsAll(list.statuses);
		}

		public boolean add(final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			// Returns the ArrayList result, which is always true for an add.
			return this.statuses.add(status);
		}

		public void add(final int index, final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			this.statuses.add(index, status);
		}

		public boolean addAll(final ConditionStatusList list) {
			PbArguments.checkNotNull(list, "list");
			return this.statuses.addAll(list.statuses);
		}

		public boolean addAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.statuses.addAll(builder.statuses);
		}

		/**
		 * Only the collection itself is null-checked, not its elements.
		 */
		public boolean addAll(final Collection<ConditionStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			return this.statuses.addAll(statuses);
		}

		public boolean addAll(final int index, final ConditionStatusList list) {
			PbArguments.checkNotNull(list, "list");
			return this.statuses.addAll(index, list.statuses);
		}

		public boolean addAll(final int index, final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.statuses.addAll(index, builder.statuses);
		}

		public boolean addAll(final int index, final Collection<ConditionStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			return this.statuses.addAll(index, statuses);
		}

		public boolean remove(final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			// Removes only the first equal entry and returns false when none matches; the int
			// overload below removes by position and returns the removed status.
			return this.statuses.remove(status);
		}

		public ConditionStatus remove(final int index) {
			return this.statuses.remove(index);
		}

		public boolean removeAll(final ConditionStatusList list) {
			PbArguments.checkNotNull(list, "list");
			// Removes every entry equal to any entry of the list, duplicates included.
			return this.statuses.removeAll(list.statuses);
		}

		public boolean removeAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.statuses.removeAll(builder.statuses);
		}

		public boolean removeAll(final Collection<ConditionStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			return this.statuses.removeAll(statuses);
		}

		public boolean retainAll(final ConditionStatusList list) {
			PbArguments.checkNotNull(list, "list");
			// Keeps only entries equal to one in the argument and returns whether anything was
			// removed.
			return this.statuses.retainAll(list.statuses);
		}

		public boolean retainAll(final Builder builder) {
			PbArguments.checkNotNull(builder, "builder");
			return this.statuses.retainAll(builder.statuses);
		}

		public boolean retainAll(final Collection<ConditionStatus> statuses) {
			PbArguments.checkNotNull(statuses, "statuses");
			return this.statuses.retainAll(statuses);
		}

		public void clear() {
			this.statuses.clear();
		}

		public ConditionStatus get(final int index) {
			return this.statuses.get(index);
		}

		public ConditionStatus set(final int index, final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			// Returns the status that was previously at that index.
			return this.statuses.set(index, status);
		}

		public int indexOf(final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			return this.statuses.indexOf(status);
		}

		public int lastIndexOf(final ConditionStatus status) {
			PbArguments.checkNotNull(status, "status");
			return this.statuses.lastIndexOf(status);
		}

		public Iterator<ConditionStatus> iterator() {
			return this.statuses.iterator();
		}

		public ListIterator<ConditionStatus> listIterator() {
			return this.statuses.listIterator();
		}

		public ListIterator<ConditionStatus> listIterator(final int index) {
			return this.statuses.listIterator(index);
		}

		public Builder subList(final int fromIndex, final int toIndex) {
			// subList gives a view, but the constructor copies it into a new ArrayList, so the new
			// builder is independent of this one.
			return new Builder(this.statuses.subList(fromIndex, toIndex));
		}
		
		public ConditionStatus[] toArray() {
			return this.statuses.toArray(new ConditionStatus[size()]);
		}
		

		public ConditionStatusList build() {
			// Goes through copyOf(List), so an empty builder yields the shared empty instance and
			// a null element raises an exception here.
			return ConditionStatusList.copyOf(this.statuses);
		}

		public PbStore store() {
			return build().store();
		}

		
		/*
		 * IMPLEMENTATION OF HASHCODE(), EQUALS() and TOSTRING()
		 */
		
		@Override
		public int hashCode() {
			// Builds an immutable list on every call, so the cost grows with size, and the value
			// changes as entries are added or removed.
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

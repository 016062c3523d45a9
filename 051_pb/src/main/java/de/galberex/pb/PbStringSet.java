/*
 * Holds an immutable set of strings in natural String order, backed by a Guava ImmutableSortedSet,
 * with a mutable Builder backed by a TreeSet. Factories that receive no strings return one shared
 * empty instance. To change a set, call newBuilder to copy it into a Builder, edit the Builder,
 * and call build, which copies the TreeSet back into a new immutable set. store writes the
 * elements in sorted order as indexed values of a PbStore. restore adds the store's values to a
 * fresh Builder, which sorts them again.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbStringSet implements Iterable<String> {
	
	/**
	 * Shared result for every factory path that finds no strings. equals compares contents, so any
	 * other empty set still compares equal to it.
	 */
	private static final PbStringSet EMPTY_INSTANCE = new PbStringSet(ImmutableSortedSet.<String>of());
	
	public static PbStringSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static PbStringSet newInstance(final String... strs) {
		PbArguments.checkNotNull(strs, "strs");
		
		if (strs.length == 0)
			return getEmptyInstance();
		
		// Duplicates collapse and the order becomes natural String order. For example, {"b", "A",
		// "b"} gives a set that iterates "A", "b".
		return new PbStringSet(ImmutableSortedSet.copyOf(strs));
	}
	
	public static PbStringSet copyOf(final PbStringSet strSet, final String... strs) {
		PbArguments.checkNotNull(strs, "strs");
		
		// With no extra strings the result is still a fresh copy of strSet made by the Builder,
		// not strSet itself. The exception is an empty strSet, where build returns the shared
		// empty instance.
		if (strs.length == 0)
			return strSet.newBuilder().build();
		
		final Builder builder = strSet.newBuilder();
		builder.addAll(new PbStringSet(ImmutableSortedSet.copyOf(strs)));
		return builder.build();
	}
	
	public static PbStringSet copyOf(final PbStringSet strSet, final PbStringSet strSet2) {
		PbArguments.checkNotNull(strSet, "strSet");
		PbArguments.checkNotNull(strSet2, "strSet2");
		final Builder builder = strSet.newBuilder();
		builder.addAll(strSet2);
		return builder.build();
	}
	
	/**
	 * Collection arguments resolve to the more specific overload below, so this one handles other
	 * Iterables. It copies first and checks emptiness afterwards, since an Iterable has no
	 * isEmpty.
	 */
	public static PbStringSet copyOf(final Iterable<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		final ImmutableSortedSet<String> immutableSortedSet = ImmutableSortedSet.copyOf(strs);
		
		if (immutableSortedSet.isEmpty())
			return getEmptyInstance();
		
		return new PbStringSet(immutableSortedSet);
	}
	
	public static PbStringSet copyOf(final Collection<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		
		if (strs.isEmpty())
			return getEmptyInstance();
		
		return new PbStringSet(ImmutableSortedSet.copyOf(strs));
	}
	
	public static PbStringSet restore(final PbStore store) {
		return Builder.restore(store).build();
	}
	
	private final ImmutableSortedSet<String> strs;
	
	private PbStringSet(final ImmutableSortedSet<String> strs) {
		PbArguments.checkNotNull(strs, "strs");
		this.strs = strs;
	}
	
	public boolean isEmpty() {
		return strs.isEmpty();
	}
	
	public int size() {
		return strs.size();
	}
	
	public boolean contains(final String str) {
		return strs.contains(str);
	}
	
	/**
	 * Scans every element with equalsIgnoreCase, so it takes linear time, unlike contains, which
	 * uses the sorted lookup. A null argument matches nothing, because equalsIgnoreCase(null) is
	 * false.
	 */
	public boolean containsIgnoreCase(final String str) {
		for (final String element : strs)
			if (element.equalsIgnoreCase(str))
				return true;
		
		return false;
	}
	
	public boolean containsAll(final PbStringSet set) {
		PbArguments.checkNotNull(set, "set");
		return strs.containsAll(set.strs);
	}
	
	/**
	 * True when each element of set has some case-insensitive match here. Each element triggers a
	 * full scan, so the cost grows with the product of both sizes. An empty set gives true.
	 */
	public boolean containsAllIgnoreCase(final PbStringSet set) {
		PbArguments.checkNotNull(set, "set");
		
		for (final String str : set)
			if (!containsIgnoreCase(str))
				return false;
		
		return true;
	}
	
	public String first() {
		return strs.first();
	}
	
	public String last() {
		return strs.last();
	}
	
	@Override
	public Iterator<String> iterator() {
		return strs.iterator();
	}
	
	/**
	 * Takes the half-open range from fromElement inclusive to toElement exclusive, so {"a", "b",
	 * "c"}.subSet("a", "c") holds "a" and "b". An empty range returns the shared empty instance.
	 */
	public PbStringSet subSet(final String fromElement, final String toElement) {
		return PbStringSet.copyOf(strs.subSet(fromElement, toElement));
	}
	
	public String[] toArray() {
		return strs.toArray(new String[size()]);
	}
	
	@SuppressWarnings("boxing")
	public PbStore store() {
		// Each element gets an address built from its position in sorted order and the total size.
		// For {"x", "y"}, "x" goes to fromIndex(0, 2) and "y" to fromIndex(1, 2).
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;
		
		for (final String str : strs)
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), str);
		
		return storeBuilder.build();
	}
	
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}
	
	@Override
	public int hashCode() {
		return strs.hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		
		if (!(obj instanceof PbStringSet))
			return false;
		
		final PbStringSet other = (PbStringSet) obj;
		
		if (!strs.equals(other.strs))
			return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return store().toString();
	}
	
	/**
	 * Mutable counterpart of the set. It is not synchronized, because TreeSet is not. add, remove
	 * and contains reject a null string through PbArguments.
	 */
	public static final class Builder implements Iterable<String> {
		
		public static de.galberex.pb.PbStringSet.Builder newInstance() {
			return new Builder();
		}
		
		public static de.galberex.pb.PbStringSet.Builder newInstance(final String... strs) {
			final SortedSet<String> set = new TreeSet<String>();
			
			for (final String str : strs)
				set.add(str);
			
			return new Builder(set);
		}
		
		public static de.galberex.pb.PbStringSet.Builder copyOf(final Iterable<? extends String> strs) {
			return new Builder(strs);
		}
		
		public static de.galberex.pb.PbStringSet.Builder copyOf(final Collection<? extends String> strs) {
			return new Builder(strs);
		}
		
		public static de.galberex.pb.PbStringSet.Builder copyOf(final PbStringSet source) {
			return new Builder(source);
		}
		
		/**
		 * Adds every value of the store to a new Builder. Order in the store does not matter
		 * because the TreeSet sorts, and repeated values collapse into one.
		 */
		public static de.galberex.pb.PbStringSet.Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final de.galberex.pb.PbStringSet.Builder builder = newInstance();
			
			for (final String str : store.values())
				builder.add(str);
			
			return builder;
		}
		
		private final SortedSet<String> strs;
		
		private Builder() {
			this.strs = new TreeSet<String>();
		}
		
		private Builder(final Iterable<? extends String> strs) {
			PbArguments.checkNotNull(strs, "strs");
			this.strs = new TreeSet<String>();
			
			// Counts positions only so that a null element is reported with its index, for example
			// "strs[2]" for the third element.
			int i = 0;
			
			for (final String str : strs) {
				PbArguments.checkNotNull(str, "strs[" + i + "]");
				this.strs.add(str);
				i++;
			}
		}
		
		private Builder(final Collection<? extends String> strs) {
			PbArguments.checkNotNull(strs, "strs");
			this.strs = new TreeSet<String>(strs);
		}
		
		private Builder(final PbStringSet source) {
			PbArguments.checkNotNull(source, "source");
			this.strs = new TreeSet<String>(source.strs);
		}
		
		public int size() {
			return strs.size();
		}
		
		public boolean isEmpty() {
			return strs.isEmpty();
		}
		
		public boolean contains(final String str) {
			PbArguments.checkNotNull(str, "str");
			return strs.contains(str);
		}
		
		public boolean containsIgnoreCase(final String str) {
			for (final String element : strs)
				if (element.equalsIgnoreCase(str))
					return true;
				
			return false;
		}
		
		public boolean containsAll(final PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.containsAll(set.strs);
		}
		
		public boolean containsAllIgnoreCase(final PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			
			for (final String str : set)
				if (!containsIgnoreCase(str))
					return false;
				
			return true;
		}
		
		public boolean add(final String str) {
			PbArguments.checkNotNull(str, "str");
			return strs.add(str);
		}
		
		public boolean addAll(final PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.addAll(set.strs);
		}
		
		public boolean remove(final String str) {
			PbArguments.checkNotNull(str, "str");
			return strs.remove(str);
		}
		
		public boolean removeAll(final PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.removeAll(set.strs);
		}
		
		public boolean retainAll(final PbStringSet set) {
			PbArguments.checkNotNull(set, "set");
			return strs.retainAll(set.strs);
		}
		
		public void clear() {
			strs.clear();
		}
		
		public String first() {
			return strs.first();
		}
		
		public String last() {
			return strs.last();
		}
		
		/**
		 * Returns the TreeSet's own iterator, so removing through it changes the Builder. Adding
		 * to the Builder during iteration makes the iterator fail fast with
		 * ConcurrentModificationException.
		 */
		@Override
		public Iterator<String> iterator() {
			return strs.iterator();
		}
		
		public String[] toArray() {
			return strs.toArray(new String[size()]);
		}
		
		/**
		 * Copies the current contents, so later edits to this Builder do not reach the returned
		 * set. An empty Builder yields the shared empty instance.
		 */
		public PbStringSet build() {
			return PbStringSet.copyOf(strs);
		}
		
		@Override
		public String toString() {
			return build().toString();
		}
	}
	
}

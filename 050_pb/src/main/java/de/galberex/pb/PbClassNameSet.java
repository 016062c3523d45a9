/*
 * Keeps the same immutable sorted-set pattern for PbClassName values but stores them differently:
 * store() appends each class name's toString as a plain value, and restore reads the store's value
 * strings back. During restore, strings that PbClassName.isOk rejects are skipped instead of
 * failing, so bad entries shrink the set rather than stopping the load. Empty results share one
 * instance, and the Builder copies in and out rather than sharing its TreeSet.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbClassNameSet implements Iterable<PbClassName> {
	private static final PbClassNameSet EMPTY_INSTANCE = new PbClassNameSet(ImmutableSortedSet.<PbClassName> of());

	public static PbClassNameSet getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * This factory also serves subSet and Builder.build, since both pass a Collection.
	 */
	public static PbClassNameSet copyOf(final Collection<PbClassName> classNames) {
		PbArguments.checkNotNull(classNames, "classNames");

		if (classNames.isEmpty())
			return getEmptyInstance();

		return new PbClassNameSet(ImmutableSortedSet.copyOf(classNames));
	}

	public static PbClassNameSet restore(final PbStore store) {
		return PbClassNameSet.Builder.restore(store).build();
	}

	private final ImmutableSortedSet<PbClassName> classNames;

	private PbClassNameSet(final ImmutableSortedSet<PbClassName> classNames) {
		PbArguments.checkNotNull(classNames, "classNames");

		this.classNames = classNames;
	}

	public boolean isEmpty() {
		return classNames.isEmpty();
	}

	public int size() {
		return classNames.size();
	}

	public boolean contains(final PbClassName className) {
		return classNames.contains(className);
	}

	public boolean containsAll(final PbClassNameSet set) {
		PbArguments.checkNotNull(set, "set");

		return classNames.containsAll(set.classNames);
	}

	public PbClassName first() {
		return classNames.first();
	}

	public PbClassName last() {
		return classNames.last();
	}

	@Override
	public Iterator<PbClassName> iterator() {
		return classNames.iterator();
	}

	/**
	 * The range runs from fromElement inclusive to toElement exclusive and is copied into a new
	 * set.
	 */
	public PbClassNameSet subSet(final PbClassName fromElement, final PbClassName toElement) {
		return copyOf(classNames.subSet(fromElement, toElement));
	}

	public PbClassName[] toArray() {
		return classNames.toArray(new PbClassName[size()]);
	}

	public PbStore store() {
		// Stores plain values rather than nested stores, which matches restore rebuilding each
		// name from its string alone.
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		for (final PbClassName className : classNames)
			storeBuilder.appendValue(className.toString());

		return storeBuilder.build();
	}

	public PbClassNameSet.Builder newBuilder() {
		return PbClassNameSet.Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		return classNames.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof PbClassNameSet))
			return false;

		final PbClassNameSet other = (PbClassNameSet)obj;

		if (!classNames.equals(other.classNames))
			return false;

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final Collection<? extends PbClassName> classNames) {
			return new Builder(classNames);
		}

		public static Builder copyOf(final PbClassNameSet source) {
			return new Builder(source);
		}

		/**
		 * isOk is checked before newInstance, so an invalid string never reaches newInstance; for
		 * three values where the second fails isOk and the other two are equal, the builder ends
		 * with one element.
		 */
		public static Builder restore(final PbStore store) {
			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			for (final String value : store.valueStrings()) {
				if (PbClassName.isOk(value))
					builder.add(PbClassName.newInstance(value));
			}

			return builder;
		}

		private final SortedSet<PbClassName> classNames;

		private Builder() {
			classNames = new TreeSet<PbClassName>();
		}

		private Builder(final Collection<? extends PbClassName> classNames) {
			PbArguments.checkNotNull(classNames, "classNames");

			this.classNames = new TreeSet<PbClassName>(classNames);
		}

		private Builder(final PbClassNameSet source) {
			PbArguments.checkNotNull(source, "source");

			classNames = new TreeSet<PbClassName>(source.classNames);
		}

		public int size() {
			return classNames.size();
		}

		public boolean isEmpty() {
			return classNames.isEmpty();
		}

		public boolean contains(final PbClassName className) {
			// Unlike the outer set's contains, this rejects a null argument through PbArguments.
			PbArguments.checkNotNull(className, "className");

			return classNames.contains(className);
		}

		public boolean containsAll(final PbClassNameSet set) {
			PbArguments.checkNotNull(set, "set");

			return classNames.containsAll(set.classNames);
		}

		public boolean add(final PbClassName className) {
			PbArguments.checkNotNull(className, "className");

			return classNames.add(className);
		}

		public boolean addAll(final PbClassNameSet set) {
			PbArguments.checkNotNull(set, "set");

			return classNames.addAll(set.classNames);
		}

		public boolean remove(final PbClassName className) {
			PbArguments.checkNotNull(className, "className");

			return classNames.remove(className);
		}

		public boolean removeAll(final PbClassNameSet set) {
			PbArguments.checkNotNull(set, "set");

			return classNames.removeAll(set.classNames);
		}

		public boolean retainAll(final PbClassNameSet set) {
			PbArguments.checkNotNull(set, "set");

			// Keeps only names that are also in the given set and returns true if anything was
			// removed.
			return classNames.retainAll(set.classNames);
		}

		public void clear() {
			classNames.clear();
		}

		public PbClassName first() {
			return classNames.first();
		}

		public PbClassName last() {
			return classNames.last();
		}

		public Iterator<PbClassName> iterator() {
			return classNames.iterator();
		}

		public PbClassName[] toArray() {
			return classNames.toArray(new PbClassName[size()]);
		}

		public PbClassNameSet build() {
			// Passes the TreeSet itself, which copyOf copies, so the built set does not change
			// with later builder edits.
			return PbClassNameSet.copyOf(classNames);
		}

		@Override
		public String toString() {
			// Builds a snapshot on each call to reuse the set's store-based text.
			return build().toString();
		}
	}
}

/*
 * Wraps a non-null Guava ImmutableList behind final read methods and pairs it with a nested
 * Builder over a mutable List whose mutators reject null elements. Derived lists come from handing
 * a list to the abstract copyOfImpl: subList and reverse pass views of the immutable list. sort
 * copies into a builder through copyToBuilderImpl, sorts there, and wraps the builder's list.
 * Builder.build goes through copyToListImpl and the builder's subList through its own copyOfImpl,
 * so subclasses choose how lists are copied. Equality and hashing follow the inner list, with the
 * wrapper caching its hash.
 */
package de.galberex.pb.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class PbBaseList<E, IL extends ImmutableList<E>, B extends PbBaseList.Builder<E, ?, ?, B>, L extends PbBaseList<E, IL, B, L>>
		implements Iterable<E>, PbList<IL> {

	protected final IL list;
	/**
	 * Cached hash code filled on first use, where zero means not yet computed.
	 */
	protected int hash;

	protected PbBaseList(IL list) {
		PbArguments.checkNotNull(list, "list");
		this.list = list;
	}

	public final boolean isEmpty() {
		return list.isEmpty();
	}

	public final int size() {
		return list.size();
	}

	public final boolean contains(E element) {
		PbArguments.checkNotNull(element, "element");
		return list.contains(element);
	}

	public final boolean containsAll(L list) {
		PbArguments.checkNotNull(list, "list");
		return this.list.containsAll(list.list);
	}

	public final int indexOf(E element) {
		PbArguments.checkNotNull(element, "element");
		return list.indexOf(element);
	}

	public final int lastIndexOf(E element) {
		PbArguments.checkNotNull(element, "element");
		return list.lastIndexOf(element);
	}

	/**
	 * Unlike the builder's get there is no index check here, so an out-of-range index fails inside
	 * the ImmutableList.
	 */
	public final E get(int index) {
		return list.get(index);
	}

	@Override
	public final Iterator<E> iterator() {
		return list.iterator();
	}

	/**
	 * Starts a list iterator past the last element and walks it backwards, so [a, b, c] yields c,
	 * b, a.
	 */
	public final Iterator<E> descendingIterator() {
		return new DescendingIterator<>(list.listIterator(list.size()));
	}

	public final ListIterator<E> listIterator() {
		return list.listIterator();
	}

	public final ListIterator<E> listIterator(int index) {
		return list.listIterator(index);
	}

	/**
	 * Indices follow List.subList, with fromIndex inclusive and toIndex exclusive: (1, 3) on [a,
	 * b, c, d] gives [b, c].
	 */
	public final L subList(int fromIndex, int toIndex) {
		return copyOfImpl(list.subList(fromIndex, toIndex));
	}

	/**
	 * The immutable list cannot be sorted in place, so the elements go through a builder first;
	 * builder.list is reachable here because Builder is nested in this class.
	 */
	public final L sort(Comparator<E> comparator) {
		B builder = copyToBuilderImpl(list);
		builder.sort(comparator);
		return copyOfImpl(builder.list);
	}

	/**
	 * ImmutableList.reverse yields a reversed view, and copyOfImpl receives that view.
	 */
	public final L reverse() {
		return copyOfImpl(list.reverse());
	}

	@Override
	public final IL asList() {
		return list;
	}

	public abstract E[] toArray();

	protected abstract L copyOfImpl(List<E> list);

	protected abstract B copyToBuilderImpl(IL list);

	public final B newBuilder() {
		return copyToBuilderImpl(list);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			result = list.hashCode();
			hash = result;
		}
		return result;
	}

	/**
	 * Lists of different PbBaseList subclasses compare equal when their element sequences are
	 * equal. Differing cached hashes on both sides rule out equality without walking the lists.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PbBaseList))
			return false;
		PbBaseList<?, ?, ?, ?> other = (PbBaseList<?, ?, ?, ?>) obj;
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!list.equals(other.list))
			return false;
		return true;
	}

	@Override
	public abstract String toString();

	/**
	 * Mutable counterpart whose read methods mirror the wrapper; mutators that chain return this
	 * builder through instance().
	 */
	public static abstract class Builder<E, IL extends List<E>, L extends PbBaseList<E, ?, ?, L>, B extends Builder<E, IL, L, B>>
			implements Iterable<E> {

		protected IL list;

		protected Builder(IL innerList) {
			PbArguments.checkNotNull(innerList, "innerList");
			list = innerList;
		}

		public final boolean isEmpty() {
			return list.isEmpty();
		}

		public final int size() {
			return list.size();
		}

		public final boolean contains(E element) {
			PbArguments.checkNotNull(element, "element");
			return list.contains(element);
		}

		public final boolean containsAll(L list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.containsAll(list.list);
		}

		public final boolean containsAll(B list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.containsAll(list.list);
		}

		public final boolean containsAll(Collection<E> list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.containsAll(list);
		}

		public boolean add(E element) {
			PbArguments.checkNotNull(element, "element");
			return list.add(element);
		}

		public final void add(int index, E element) {
			PbArguments.checkNotNull(element, "element");
			list.add(index, element);
		}

		public final boolean addAll(L list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.addAll(list.list);
		}

		public final boolean addAll(B builder) {
			PbArguments.checkNotNull(builder, "builder");
			return list.addAll(builder.list);
		}

		public final boolean addAll(Collection<E> collection) {
			PbArguments.checkNotNull(collection, "collection");
			return list.addAll(collection);
		}

		/**
		 * Adds each element in turn to the inner list and returns true if any add reported a
		 * change.
		 */
		public final boolean addAll(Iterable<E> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");
			boolean modified = false;
			for (E element : iterable)
				if (list.add(element))
					modified = true;
			return modified;
		}

		public final boolean addAll(int index, L list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.addAll(index, list.list);
		}

		public final boolean addAll(int index, B builder) {
			PbArguments.checkNotNull(builder, "builder");
			return list.addAll(index, builder.list);
		}

		public final boolean addAll(int index, Collection<E> collection) {
			PbArguments.checkNotNull(collection, "collection");
			return list.addAll(index, collection);
		}

		/**
		 * Inserts each element at index and then moves index past it, so order is kept: inserting
		 * [x, y] at 1 into [a, b] gives [a, x, y, b]. Any non-empty iterable returns true.
		 */
		public final boolean addAll(int index, Iterable<E> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");
			boolean modified = false;
			for (E element : iterable) {
				list.add(index++, element);
				modified = true;
			}
			return modified;
		}

		public final boolean remove(E element) {
			PbArguments.checkNotNull(element, "element");
			return list.remove(element);
		}

		/**
		 * The index is checked against size() by PbIndices before the inner list is touched.
		 */
		public final E remove(int index) {
			PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
			return list.remove(index);
		}

		public final boolean removeAll(L list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.removeAll(list.list);
		}

		public final boolean removeAll(B builder) {
			PbArguments.checkNotNull(builder, "builder");
			return list.removeAll(builder.list);
		}

		public final boolean removeAll(Collection<E> collection) {
			PbArguments.checkNotNull(collection, "collection");
			return list.removeAll(collection);
		}

		/**
		 * List.remove(Object) drops only the first match, so each element of the iterable removes
		 * one occurrence: removing [a] from [a, a, b] leaves [a, b], while removeAll(Collection)
		 * would leave [b].
		 */
		public final boolean removeAll(Iterable<E> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");
			boolean modified = false;
			for (E element : iterable)
				if (list.remove(element))
					modified = true;
			return modified;
		}

		public final boolean retainAll(L list) {
			PbArguments.checkNotNull(list, "list");
			return this.list.retainAll(list.list);
		}

		public final boolean retainAll(B builder) {
			PbArguments.checkNotNull(builder, "builder");
			return list.retainAll(builder.list);
		}

		public final boolean retainAll(Collection<E> collection) {
			PbArguments.checkNotNull(collection, "collection");
			return list.retainAll(collection);
		}

		public final void clear() {
			list.clear();
		}

		public final E get(int index) {
			PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
			return list.get(index);
		}

		/**
		 * The element is checked before the index, so a null element is reported first.
		 */
		public final E set(int index, E element) {
			PbArguments.checkNotNull(element, "element");
			PbIndices.checkIndexOutOfBounds(index, "index", size(), "size()");
			return list.set(index, element);
		}

		public final int indexOf(E element) {
			PbArguments.checkNotNull(element, "element");
			return list.indexOf(element);
		}

		public final int lastIndexOf(E element) {
			PbArguments.checkNotNull(element, "element");
			return list.lastIndexOf(element);
		}

		@Override
		public final Iterator<E> iterator() {
			return list.iterator();
		}

		public final Iterator<E> descendingIterator() {
			return new DescendingIterator<>(list.listIterator(list.size()));
		}

		public final ListIterator<E> listIterator() {
			return list.listIterator();
		}

		public final ListIterator<E> listIterator(int index) {
			return list.listIterator(index);
		}

		/**
		 * The list passed to copyOfImpl is a List.subList view of the builder's live list.
		 */
		public final B subList(int fromIndex, int toIndex) {
			return copyOfImpl(list.subList(fromIndex, toIndex));
		}

		/**
		 * Collections.sort is stable, and a null comparator sorts by natural ordering.
		 */
		public final B sort(Comparator<E> comparator) {
			Collections.sort(list, comparator);
			return instance();
		}

		public final B reverse() {
			Collections.reverse(list);
			return instance();
		}

		public abstract E[] toArray();

		protected abstract B copyOfImpl(List<E> list);

		protected abstract L copyToListImpl(IL list);

		/**
		 * The unchecked cast holds as long as each concrete builder names itself as B.
		 */
		protected B instance() {
			@SuppressWarnings("unchecked")
			B b = (B) this;
			return b;
		}

		/**
		 * Passes the current contents to copyToListImpl, so building again after edits reflects
		 * them.
		 */
		public L build() {
			return copyToListImpl(list);
		}

		/**
		 * hashCode, equals and toString build a list on every call, so each costs a full build.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Turns a ListIterator into a forward Iterator that walks it backwards. Moving past the first
	 * element throws NoSuchElementException, as ListIterator.previous does. remove deletes the
	 * element last returned if the underlying list allows it.
	 */
	private static final class DescendingIterator<E> implements Iterator<E> {
		private final ListIterator<E> it;

		public DescendingIterator(ListIterator<E> it) {
			PbArguments.checkNotNull(it, "it");
			this.it = it;
		}

		@Override
		public boolean hasNext() {
			return it.hasPrevious();
		}

		@Override
		public E next() {
			return it.previous();
		}

		@Override
		public void remove() {
			it.remove();
		}
	}
}

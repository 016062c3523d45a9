/*
 * Holds an ordered list of enum constants without repeats, stored as an immutable list paired with
 * an immutable set of the same constants. The list fixes order and index access, and the set
 * answers membership. Instances come from copyOf, which drops repeated constants while keeping
 * each first occurrence, or from Builder.build, which passes the builder's list to copyOf. The
 * nested Builder keeps a mutable ArrayList and an EnumSet in step on each add, remove, retain and
 * set, and its list iterator updates the set as well. Derived lists such as reverse and subList
 * are rebuilt through copyOf as new instances.
 */
package de.galberex.base;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.collect.UnmodifiableIterator;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.ListIterator;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbOptional;

/**
 * An immutable list of enum constants which does not contain duplicates. The order of the elements is preserved.
 *
 * @param <T>
 *            The enum class.
 * @see ImmutableList
 */
public final class ImmutableDuplicateFreeEnumList<T extends Enum<T>> implements Iterable<T> {

	/**
	 * Prevent the creation of multiple empty instances.
	 */
	@SuppressWarnings("rawtypes")
	private static final ImmutableDuplicateFreeEnumList EMPTY_INSTANCE
			= new ImmutableDuplicateFreeEnumList(ImmutableList.of(), ImmutableSet.of());

	/**
	 * Retrieves the shared empty instance.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T>>
			ImmutableDuplicateFreeEnumList<T> getEmptyInstance() {

		// The shared empty instance holds no elements, so the unchecked cast works for any enum
		// type.
		return (ImmutableDuplicateFreeEnumList<T>) EMPTY_INSTANCE;
	}

	public static <T extends Enum<T>>
			ImmutableDuplicateFreeEnumList<T> copyOf(Collection<T> elements) {

		PbArguments.checkNotNull(elements, "elements");

		// Empty input returns the shared empty instance instead of allocating a new object.
		if (elements.isEmpty()) {
			return getEmptyInstance();
		}

		// The set discards repeats, so its size equals the input size exactly when the input has
		// no duplicates; for example, [B, A, B, C] gives a set of three against four elements.
		ImmutableSet<T> elementSet = Sets.immutableEnumSet(elements);

		if (elementSet.size() == elements.size()) {
			// there are no duplicates, just copy the elements
			return new ImmutableDuplicateFreeEnumList<>(ImmutableList.copyOf(elements), elementSet);
		}

		// Duplicates exist, so walk the input and keep an element only the first time it is
		// removed from the working set; [B, A, B, C] becomes [B, A, C].
		ImmutableList.Builder<T> elementListBuilder = ImmutableList.builder();
		// remove duplicates, keeping the first occurrence of each element
		EnumSet<T> remainingElements = EnumSet.copyOf(elementSet);
		for (T element : elements) {
			if (remainingElements.remove(element)) {
				elementListBuilder.add(element);
			}
		}
		// The set built above already holds each distinct constant once, so it is reused beside
		// the de-duplicated list.
		return new ImmutableDuplicateFreeEnumList<>(elementListBuilder.build(), elementSet);
	}

	/**
	 * The list and the set hold the same constants: the list gives order and index access, the set
	 * gives membership tests.
	 */
	private final ImmutableList<T> elementList;
	private final ImmutableSet<T> elementSet;

	/**
	 * Caches the {@link #hashCode()}.
	 */
	private int hash;

	/**
	 * Callers pass a set matching the list; only the list is null-checked here.
	 */
	private ImmutableDuplicateFreeEnumList(ImmutableList<T> elementList, ImmutableSet<T> elementSet) {
		PbArguments.checkNotNull(elementList, "elements");
		this.elementList = elementList;
		this.elementSet = elementSet;
	}

	public boolean isEmpty() {
		return elementList.isEmpty();
	}

	public int size() {
		return elementList.size();
	}

	public ImmutableList<T> asList() {
		return elementList;
	}

	/**
	 * Membership is answered by the set instead of scanning the list.
	 */
	public boolean contains(T element) {
		return elementSet.contains(element);
	}

	public boolean containsAll(ImmutableDuplicateFreeEnumList<T> list) {
		PbArguments.checkNotNull(list, "list");
		// Order is ignored here; only the distinct constants are compared.
		return elementSet.containsAll(list.elementSet);
	}

	public int indexOf(T element) {
		PbArguments.checkNotNull(element, "element");

		// A set miss answers -1 without scanning the list.
		if (!elementSet.contains(element)) {
			return -1;
		}
		return elementList.indexOf(element);
	}

	public int lastIndexOf(T element) {
		PbArguments.checkNotNull(element, "element");

		// With no duplicates the last index equals the first one.
		if (!elementSet.contains(element)) {
			return -1;
		}
		return elementList.lastIndexOf(element);
	}

	public T get(int index) {
		return elementList.get(index);
	}

	@Override
	public UnmodifiableIterator<T> iterator() {
		return elementList.iterator();
	}

	public UnmodifiableListIterator<T> listIterator() {
		return elementList.listIterator();
	}

	public UnmodifiableListIterator<T> listIterator(int index) {
		return elementList.listIterator(index);
	}

	public ImmutableDuplicateFreeEnumList<T> reverse() {
		// The reversed or sliced list has no repeats, so copyOf takes its direct-copy path and
		// returns a new instance.
		return copyOf(elementList.reverse());
	}

	public ImmutableDuplicateFreeEnumList<T> subList(int fromIndex, int toIndex) {
		return copyOf(elementList.subList(fromIndex, toIndex));
	}

	public T[] toArray(T[] other) {
		return elementList.toArray(other);
	}

	/**
	 * The builder starts from a copy of this list and set, so changing it leaves this instance
	 * untouched.
	 */
	public Builder<T> newBuilder(Class<T> elementType) {
		return Builder.copyOf(this, elementType);
	}

	@Override
	public int hashCode() {
		int result = this.hash;

		// Zero marks a hash not yet computed; a list whose hash really is zero is recomputed on
		// every call.
		if (result == 0) {
			result = this.elementList.hashCode();
			this.hash = result;
		}

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImmutableDuplicateFreeEnumList<?>)) {
			return false;
		}

		ImmutableDuplicateFreeEnumList<?> other = (ImmutableDuplicateFreeEnumList<?>) obj;

		// Cached hashes are compared only when both sides have computed one, as a quick rejection;
		// equal hashes still fall through to the list comparison.
		if (this.hash != 0 && other.hash != 0) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		// Equality is order-sensitive, so [A, B] differs from [B, A].
		if (!this.elementList.equals(other.elementList)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return elementList.toString();
	}

	/**
	 * A mutable counterpart keeping an ArrayList for order and an EnumSet for membership; each
	 * mutator shown updates both so they hold the same constants.
	 */
	public static final class Builder<T extends Enum<T>> implements Iterable<T> {

		public static <T extends Enum<T>> Builder<T> newInstance(Class<T> elementType) {
			return new Builder<>(elementType);
		}

		public static <T extends Enum<T>> Builder<T> newInstance(int initialCapacity, Class<T> elementType) {
			return new Builder<>(initialCapacity, elementType);
		}

		public static <T extends Enum<T>> Builder<T> copyOf(Collection<T> elements, Class<T> elementType) {
			return new Builder<>(elements, elementType);
		}

		public static <T extends Enum<T>> Builder<T> copyOf(ImmutableDuplicateFreeEnumList<T> source, Class<T> elementType) {
			return new Builder<>(source, elementType);
		}

		private final Class<T> elementType;
		private final ArrayList<T> elementList;
		/**
		 * Not final because retainAll swaps in a newly built set.
		 */
		private EnumSet<T> elementSet;

		private Builder(Class<T> elementType) {
			PbArguments.checkNotNull(elementType, "elementType");

			this.elementType = elementType;
			this.elementList = new ArrayList<>();
			this.elementSet = EnumSet.noneOf(elementType);
		}

		private Builder(int initialCapacity, Class<T> elementType) {
			PbArguments.checkNotNull(elementType, "elementType");

			this.elementType = elementType;
			this.elementList = new ArrayList<>(initialCapacity);
			this.elementSet = EnumSet.noneOf(elementType);
		}

		private Builder(Collection<T> elements, Class<T> elementType) {
			PbArguments.checkNotNull(elements, "elements");
			PbArguments.checkNotNull(elementType, "elementType");

			this.elementType = elementType;
			this.elementList = new ArrayList<>(elements.size());
			this.elementSet = EnumSet.noneOf(elementType);

			// Going through addAll drops repeated elements of the input, keeping each first
			// occurrence.
			addAll(elements);
		}

		private Builder(ImmutableDuplicateFreeEnumList<T> source, Class<T> elementType) {
			PbArguments.checkNotNull(source, "source");
			PbArguments.checkNotNull(elementType, "elementType");

			this.elementType = elementType;
			this.elementList = new ArrayList<>(source.elementList);
			this.elementSet = PbEnumSets.copyOf(source.elementSet, elementType);
		}

		public int size() {
			return elementList.size();
		}

		public boolean isEmpty() {
			return elementList.isEmpty();
		}

		public boolean contains(T element) {
			PbArguments.checkNotNull(element, "element");
			return elementSet.contains(element);
		}

		public boolean containsAll(Iterable<T> iterable) {
			PbArguments.checkNotNull(iterable, "list");

			if (iterable instanceof Collection) {
				return elementSet.containsAll((Collection<?>) iterable);
			}
			for (T element : iterable) {
				if (!elementSet.contains(element)) {
					return false;
				}
			}
			return true;
		}

		public boolean add(T element) {
			PbArguments.checkNotNull(element, "element");

			// A constant already present is not added again, and false is returned.
			if (elementSet.contains(element)) {
				return false;
			}
			elementSet.add(element);
			return elementList.add(element);
		}

		public void add(int index, T element) {
			PbArguments.checkNotNull(element, "element");

			// A constant already present is skipped without any change and without signalling it.
			if (elementSet.contains(element)) {
				return;
			}
			elementList.add(index, element);
			elementSet.add(element);
		}

		public boolean addAll(Iterable<T> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");

			boolean modified = false;

			for (T element : iterable) {
				if (!elementSet.contains(element)) {
					elementList.add(element);
					elementSet.add(element);
					modified = true;
				}
			}
			return modified;
		}

		public boolean addAll(int index, Iterable<T> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");

			boolean modified = false;

			for (T element : iterable) {
				if (!elementSet.contains(element)) {
					// The index advances after each insert so the new elements keep their order:
					// inserting [X, Y] at 1 into [A, B] gives [A, X, Y, B].
					elementList.add(index++, element);
					elementSet.add(element);
					modified = true;
				}
			}
			return modified;
		}

		public boolean remove(T element) {
			PbArguments.checkNotNull(element, "element");

			// The set decides presence; only then is the list scanned for the single occurrence.
			if (elementSet.remove(element)) {
				elementList.remove(element);
				return true;
			}
			return false;
		}

		public PbOptional<T> remove(int index) {
			// ArrayList.remove throws IndexOutOfBoundsException for a bad index; the removed
			// element is then dropped from the set too.
			T element = elementList.remove(index);

			if (element != null) {
				elementSet.remove(element);
			}

			return PbOptional.ofNullable(element);
		}

		public boolean removeAll(Iterable<T> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");

			boolean modified = false;

			for (T element : iterable) {
				if (elementSet.remove(element)) {
					elementList.remove(element);
					modified = true;
				}
			}
			return modified;
		}

		public boolean retainAll(Iterable<T> iterable) {
			PbArguments.checkNotNull(iterable, "iterable");

			// Collect the constants present both in this builder and in the argument.
			EnumSet<T> newElementSet = EnumSet.noneOf(elementType);

			for (T element : iterable) {
				if (elementSet.contains(element)) {
					newElementSet.add(element);
				}
			}

			// The new set is a subset of the old one, so equal sizes mean nothing would be
			// removed; for example, {A, B, C} retained against [B, D] gives {B}, size 1 against 3,
			// so removal proceeds.
			if (this.elementSet.size() == newElementSet.size()) {
				return false;
			}
			this.elementSet = newElementSet;

			// Filter the list against the new set, turning [A, B, C] into [B] in the example
			// above.
			for (Iterator<T> it = elementList.iterator(); it.hasNext();) {
				if (!this.elementSet.contains(it.next())) {
					it.remove();
				}
			}

			return true;
		}

		public void clear() {
			elementList.clear();
			elementSet.clear();
		}

		public T get(int index) {
			return elementList.get(index);
		}

		/**
		 * This method sets the element on the given index. To fulfill the uniqueness constraint the old occurrence of
		 * the element (if present) is removed from the list.
		 */
		public T set(int index, T element) {
			PbArguments.checkNotNull(element, "element");

			// If the constant already sits at another position, that old position is removed first
			// so it appears only once.
			if (this.elementSet.contains(element)) {
				// remove element on old position
				int oldIndex = elementList.indexOf(element);
				PbAsserts.assertUnequal(oldIndex, "oldIndex", -1, "-1");

				if (oldIndex != index) {
					elementList.remove(oldIndex);

					// Removing an earlier position shifts later elements left by one, so the
					// target index moves with them; for example, [A, B, C] with set(2, A) removes
					// index 0 giving [B, C], then replaces index 1, giving [B, A] and returning C.
					if (oldIndex < index) {
						index--;
					}
				}
			}
			T replacedElement = elementList.set(index, element);
			// Removal comes before the add: when a constant replaces itself because oldIndex
			// equals index, the add puts it back into the set.
			this.elementSet.remove(replacedElement);
			this.elementSet.add(element);
			return replacedElement;
		}

		public void exchange(int index1, int index2) {
			// Both indices are checked before swapping; the set needs no change since the same
			// constants remain.
			PbIndices.checkIndexOutOfBounds(index1, "index1",
					elementList.size(), "elementList.size()");
			PbIndices.checkIndexOutOfBounds(index2, "index2",
					elementList.size(), "elementList.size()");

			T temp = elementList.get(index1);
			elementList.set(index1, elementList.get(index2));
			elementList.set(index2, temp);
		}

		public int indexOf(T element) {
			PbArguments.checkNotNull(element, "element");
			return elementList.indexOf(element);
		}

		public int lastIndexOf(T element) {
			PbArguments.checkNotNull(element, "element");
			return elementList.lastIndexOf(element);
		}

		@Override
		public Iterator<T> iterator() {
			// Iteration goes through the wrapper so removals made via the iterator also update the
			// set.
			return listIterator();
		}

		public ListIterator<T> listIterator() {
			return listIterator(0);
		}

		public ListIterator<T> listIterator(int index) {
			return new ListIteratorImpl(index);
		}

		public Builder<T> subList(int fromIndex, int toIndex) {
			// The new builder copies the elements of the sublist view and is independent of this
			// builder afterwards.
			return new Builder<>(elementList.subList(fromIndex, toIndex), elementType);
		}

		public T[] toArray(T[] other) {
			return elementList.toArray(other);
		}

		public ImmutableDuplicateFreeEnumList<T> build() {
			// The list has no repeats, so copyOf copies it directly into a new immutable instance.
			return ImmutableDuplicateFreeEnumList.copyOf(this.elementList);
		}

		@Override
		public int hashCode() {
			// Hash and equality use the set only, so builders with the same constants in a
			// different order are equal.
			return this.elementSet.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder<?>)) {
				return false;
			}

			Builder<?> other = (Builder<?>) obj;
			return this.elementSet.equals(other.elementSet);
		}

		@Override
		public String toString() {
			return elementList.toString();
		}

		private final class ListIteratorImpl implements ListIterator<T> {

			/**
			 * Cursor over the builder's own list; the outer set is updated beside it.
			 */
			private final ListIterator<T> listIterator;
			/**
			 * The last element returned by {@link #previous()} or {@link #next()}. This is set to null if
			 * {@link #remove()} or {@link #add(T)} was performed since the last call to previous or next.
			 */
			private T element;

			public ListIteratorImpl(int index) {
				this.listIterator = elementList.listIterator(index);
			}

			@Override
			public boolean hasNext() {
				return listIterator.hasNext();
			}

			@Override
			public boolean hasPrevious() {
				return listIterator.hasPrevious();
			}

			@Override
			public T next() {
				element = listIterator.next();
				return element;
			}

			@Override
			public T previous() {
				element = listIterator.previous();
				return element;
			}

			@Override
			public int nextIndex() {
				return listIterator.nextIndex();
			}

			@Override
			public int previousIndex() {
				return listIterator.previousIndex();
			}

			@Override
			public void remove() {
				// The list iterator enforces the next-or-previous-before-remove rule first, and
				// only then is the remembered element taken out of the set.
				listIterator.remove();
				PbAsserts.assertNotNull(element, "element");

				elementSet.remove(this.element);
				this.element = null;
			}

			@Override
			public void set(T e) {
				// Replacing through the iterator is not offered; Builder.set handles moving an
				// existing occurrence.
				throw new UnsupportedOperationException();
			}

			@Override
			public void add(T e) {
				// A constant already present is ignored; otherwise it is inserted at the cursor
				// and the remembered element is cleared, as the ListIterator contract disallows
				// remove directly after add.
				if (!elementSet.contains(e)) {
					this.element = null;
					listIterator.add(e);
					elementSet.add(e);
				}
			}
		}
	}
}

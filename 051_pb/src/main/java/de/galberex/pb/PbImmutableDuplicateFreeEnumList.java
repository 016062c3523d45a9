/*
 * Holds an ordered sequence of enum constants in which each constant appears at most once, keeping
 * an ImmutableList for order and positional access and an ImmutableSet for membership tests.
 * Instances come only from copyOf, which drops later repeats, or from the shared empty instance;
 * reverse, subList and Builder.build all route back through copyOf. The nested Builder is the
 * mutable counterpart: an ArrayList and an EnumSet that the mutators update together, with a list
 * iterator that keeps both in step on removal and insertion. newBuilder and Builder.copyOf turn an
 * immutable list back into a Builder.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.google.common.collect.UnmodifiableIterator;
import com.google.common.collect.UnmodifiableListIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

public final class PbImmutableDuplicateFreeEnumList<T extends Enum<T>> implements Iterable<T> {
    /**
     * One shared empty instance is handed out for every element type; the raw type lets a single
     * object serve all T.
     */
    @SuppressWarnings("rawtypes")
    private static final PbImmutableDuplicateFreeEnumList EMPTY_INSTANCE = new PbImmutableDuplicateFreeEnumList<>(ImmutableList.of(), ImmutableSet.of());

    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> PbImmutableDuplicateFreeEnumList<T> getEmptyInstance() {
        // The unchecked assignment holds because the empty instance contains no elements of any
        // type.
        PbImmutableDuplicateFreeEnumList<T> emptyInstance = EMPTY_INSTANCE;
        return emptyInstance;
    }

    /**
     * Returns the shared empty instance for an empty collection. Otherwise the enum set built from
     * the elements decides the path: equal sizes mean there are no repeats, so the input is copied
     * as is; a smaller set means repeats, so a second pass is needed. Example: [B, A, B] gives the
     * set {A, B}, size 2 against 3 inputs, and the list becomes [B, A].
     */
    public static <T extends Enum<T>> PbImmutableDuplicateFreeEnumList<T> copyOf(Collection<T> elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.isEmpty()) return PbImmutableDuplicateFreeEnumList.getEmptyInstance();
        ImmutableSet<T> elementSet = Sets.immutableEnumSet(elements);
        if (elementSet.size() == elements.size()) return new PbImmutableDuplicateFreeEnumList<T>(ImmutableList.copyOf(elements), elementSet);
        ImmutableList.Builder<T> elementListBuilder = ImmutableList.builder();
        // Keep only the first occurrence of each element
        Set<T> addedElements = new HashSet<>();
        for (T element : elements) {
            // Set.add returns false on a repeat, so one call both tests and records the element.
            if (addedElements.add(element)) elementListBuilder.add(element);
        }
        // The set built earlier already holds exactly the distinct elements, so it is reused
        // alongside the filtered list.
        return new PbImmutableDuplicateFreeEnumList<T>(elementListBuilder.build(), elementSet);
    }

    /**
     * Order and positions; holds no constant twice.
     */
    private final ImmutableList<T> elementList;
    /**
     * Same constants as elementList; answers membership queries without scanning the list.
     */
    private final ImmutableSet<T> elementSet;

    /**
     * Cached hashCode of elementList; 0 means not yet computed, so a list whose hash really is 0
     * recomputes it on each call.
     */
    private int hash;

    /**
     * Callers must pass a duplicate-free list and a set with exactly its elements; only the list
     * is null-checked.
     */
    private PbImmutableDuplicateFreeEnumList(ImmutableList<T> elementList, ImmutableSet<T> elementSet) {
        PbArguments.checkNotNull(elementList, "elements");
        this.elementList = elementList;
        this.elementSet = elementSet;
    }

    public boolean isEmpty() {
        return this.elementList.isEmpty();
    }

    public int size() {
        return this.elementList.size();
    }

    public ImmutableList<T> asList() {
        return this.elementList;
    }

    public boolean contains(T element) {
        return this.elementSet.contains(element);
    }

    /**
     * Compares membership only: the order and positions of the argument are ignored.
     */
    public boolean containsAll(PbImmutableDuplicateFreeEnumList<T> list) {
        PbArguments.checkNotNull(list, "list");
        return this.elementSet.containsAll(list.elementSet);
    }

    public int indexOf(T element) {
        PbArguments.checkNotNull(element, "element");
        // The set lookup answers misses without scanning the list and returns NONE (-1).
        if (!this.elementSet.contains(element)) return PbIndices.NONE;
        return this.elementList.indexOf(element);
    }

    /**
     * With no repeats the last index equals the first index that indexOf returns.
     */
    public int lastIndexOf(T element) {
        PbArguments.checkNotNull(element, "element");
        if (!this.elementSet.contains(element)) return PbIndices.NONE;
        return this.elementList.lastIndexOf(element);
    }

    public T get(int index) {
        return this.elementList.get(index);
    }

    @Override
    public UnmodifiableIterator<T> iterator() {
        return this.elementList.iterator();
    }

    public UnmodifiableListIterator<T> listIterator() {
        return this.elementList.listIterator();
    }

    public UnmodifiableListIterator<T> listIterator(int index) {
        return this.elementList.listIterator(index);
    }

    public PbImmutableDuplicateFreeEnumList<T> reverse() {
        // The reversed view has no repeats, so copyOf takes its direct path and copies it; an
        // empty list yields the shared empty instance.
        return copyOf(this.elementList.reverse());
    }

    /**
     * Bounds are checked by ImmutableList.subList, which throws IndexOutOfBoundsException; the
     * result is a new instance, e.g. [A, B, C].subList(1, 3) gives [B, C].
     */
    public PbImmutableDuplicateFreeEnumList<T> subList(int fromIndex, int toIndex) {
        return copyOf(this.elementList.subList(fromIndex, toIndex));
    }

    public T[] toArray(T[] other) {
        return this.elementList.toArray(other);
    }

    /**
     * elementType is needed because the Builder's EnumSet cannot be created from the elements
     * alone, and an empty list has none to inspect.
     */
    public Builder<T> newBuilder(Class<T> elementType) {
        return Builder.copyOf(this, elementType);
    }

    @Override
    public int hashCode() {
        int result = this.hash;
        // Unsynchronized lazy cache: concurrent callers may each compute the hash, but all write
        // the same value.
        if (result == 0) this.hash = result = this.elementList.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PbImmutableDuplicateFreeEnumList<?>)) return false;
        PbImmutableDuplicateFreeEnumList<?> other = (PbImmutableDuplicateFreeEnumList<?>) obj;
        // Cheap rejection when both hashes are already cached and differ; otherwise the lists are
        // compared element by element, so order matters.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) return false;
        if (!this.elementList.equals(other.elementList)) return false;
        return true;
    }

    @Override
    public String toString() {
        return this.elementList.toString();
    }

    /**
     * Mutable, order-keeping builder that rejects repeats: elementList holds the order and
     * elementSet mirrors its members, so contains and the duplicate checks do not scan the list.
     * Equality and hashing here use the set only, so builders with the same constants in a
     * different order are equal, unlike built lists.
     */
    public static final class Builder<T extends Enum<T>> implements Iterable<T> {
        public static <T extends Enum<T>> Builder<T> newInstance(Class<T> elementType) {
            return new Builder<T>(elementType);
        }

        public static <T extends Enum<T>> Builder<T> newInstance(int initialCapacity, Class<T> elementType) {
            return new Builder<T>(initialCapacity, elementType);
        }

        public static <T extends Enum<T>> Builder<T> copyOf(Collection<T> elements, Class<T> elementType) {
            return new Builder<T>(elements, elementType);
        }

        public static <T extends Enum<T>> Builder<T> copyOf(PbImmutableDuplicateFreeEnumList<T> source, Class<T> elementType) {
            return new Builder<T>(source, elementType);
        }

        /**
         * Kept so retainAll can create a fresh EnumSet and subList can create a new Builder of the
         * same type.
         */
        private final Class<T> elementType;
        private final ArrayList<T> elementList;
        /**
         * Not final because retainAll replaces it with a new set.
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

        /**
         * Goes through addAll, so later repeats in elements are dropped while their first
         * positions are kept.
         */
        private Builder(Collection<T> elements, Class<T> elementType) {
            PbArguments.checkNotNull(elements, "elements");
            PbArguments.checkNotNull(elementType, "elementType");
            this.elementType = elementType;
            this.elementList = new ArrayList<>(elements.size());
            this.elementSet = EnumSet.noneOf(elementType);
            this.addAll(elements);
        }

        private Builder(PbImmutableDuplicateFreeEnumList<T> source, Class<T> elementType) {
            PbArguments.checkNotNull(source, "source");
            PbArguments.checkNotNull(elementType, "elementType");
            this.elementType = elementType;
            this.elementList = new ArrayList<>(source.elementList);
            this.elementSet = PbEnumSets.copyOf(source.elementSet, elementType);
        }

        public int size() {
            return this.elementList.size();
        }

        public boolean isEmpty() {
            return this.elementList.isEmpty();
        }

        public boolean contains(T element) {
            PbArguments.checkNotNull(element, "element");
            return this.elementSet.contains(element);
        }

        public boolean containsAll(Iterable<T> iterable) {
            PbArguments.checkNotNull(iterable, "list");
            // Collections use EnumSet.containsAll directly; other iterables are checked one
            // element at a time, stopping at the first miss.
            if (iterable instanceof Collection<?>) return this.elementSet.containsAll((Collection<?>) iterable);
            for (T element : iterable) {
                if (!this.elementSet.contains(element)) return false;
            }
            return true;
        }

        /**
         * Appends at the end; returns false and changes nothing when the constant is already
         * present.
         */
        public boolean add(T element) {
            PbArguments.checkNotNull(element, "element");
            if (this.elementSet.contains(element)) return false;
            this.elementSet.add(element);
            return this.elementList.add(element);
        }

        /**
         * A constant already present is ignored without being moved to index. The list is changed
         * before the set, so an out-of-range index throws from ArrayList.add while both stay
         * unchanged.
         */
        public void add(int index, T element) {
            PbArguments.checkNotNull(element, "element");
            if (this.elementSet.contains(element)) return;
            this.elementList.add(index, element);
            this.elementSet.add(element);
        }

        public boolean addAll(Iterable<T> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (T element : iterable) {
                if (!this.elementSet.contains(element)) {
                    this.elementList.add(element);
                    this.elementSet.add(element);
                    modified = true;
                }
            }
            return modified;
        }

        public boolean addAll(int index, Iterable<T> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (T element : iterable) {
                if (!this.elementSet.contains(element)) {
                    // index advances after each insertion so the new constants keep their
                    // iteration order. Example: [A, D] with addAll(1, [B, C, A]) inserts B at 1, C
                    // at 2 and skips A, giving [A, B, C, D].
                    this.elementList.add(index++, element);
                    this.elementSet.add(element);
                    modified = true;
                }
            }
            return modified;
        }

        public boolean remove(T element) {
            PbArguments.checkNotNull(element, "element");
            // The set decides whether the constant is present, so the list is scanned only when a
            // removal will happen.
            if (this.elementSet.remove(element)) {
                this.elementList.remove(element);
                return true;
            }
            return false;
        }

        public PbOptional<T> remove(int index) {
            // ArrayList.remove throws IndexOutOfBoundsException for a bad index; the removed
            // constant is also dropped from the set and returned wrapped in PbOptional.
            T element = this.elementList.remove(index);
            if (element != null) this.elementSet.remove(element);
            return PbOptional.ofNullable(element);
        }

        public boolean removeAll(Iterable<T> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (T element : iterable) {
                if (this.elementSet.remove(element)) {
                    this.elementList.remove(element);
                    modified = true;
                }
            }
            return modified;
        }

        /**
         * Builds the intersection in a fresh EnumSet; being a subset of the current set, equal
         * sizes mean nothing would be removed, so false is returned. Otherwise the list is
         * filtered against the new set, keeping the builder's own order. Example: [A, B, C]
         * retaining [C, A, X] gives {A, C}, size 2 against 3, so the list becomes [A, C].
         */
        public boolean retainAll(Iterable<T> iterable) {
            PbArguments.checkNotNull(iterable, "iterable");
            EnumSet<T> newElementSet = EnumSet.noneOf(this.elementType);
            for (T element : iterable) {
                if (this.elementSet.contains(element)) newElementSet.add(element);
            }
            if (this.elementSet.size() == newElementSet.size()) return false;
            this.elementSet = newElementSet;
            Iterator<T> it = this.elementList.iterator();
            while (it.hasNext()) {
                if (!this.elementSet.contains(it.next())) it.remove();
            }
            return true;
        }

        public void clear() {
            this.elementList.clear();
            this.elementSet.clear();
        }

        public T get(int index) {
            return this.elementList.get(index);
        }

        /**
         * Puts element at index while keeping the no-repeat rule: if element already sits
         * elsewhere, that copy is removed first, and index moves down by one when the removed
         * position was before it, so it still names the element that was there. Example: [A, B, C]
         * with set(2, A) removes A to give [B, C], index becomes 1, C is replaced, and the result
         * is [B, A] with C returned.
         */
        public T set(int index, T element) {
            PbArguments.checkNotNull(element, "element");
            if (this.elementSet.contains(element)) {
                int oldIndex = this.elementList.indexOf(element);
                PbAsserts.assertUnequal(oldIndex, "oldIndex", PbIndices.NONE, "-1");
                if (oldIndex != index) {
                    this.elementList.remove(oldIndex);
                    if (oldIndex < index) --index;
                }
            }
            T previous = this.elementList.set(index, element);
            // Removing previous and then adding element leaves the set unchanged when both are the
            // same constant.
            this.elementSet.remove(previous);
            this.elementSet.add(element);
            return previous;
        }

        /**
         * Only positions change, so the set needs no update; both indices are checked first so a
         * bad one throws before anything moves.
         */
        public void exchange(int index1, int index2) {
            PbIndices.checkIndexOutOfBounds(index1, "index1", this.elementList.size(), "elementList.size()");
            PbIndices.checkIndexOutOfBounds(index2, "index2", this.elementList.size(), "elementList.size()");
            T temp = this.elementList.get(index1);
            this.elementList.set(index1, this.elementList.get(index2));
            this.elementList.set(index2, temp);
        }

        /**
         * Unlike the immutable list there is no set shortcut: the list is scanned and -1 comes
         * back for a missing constant.
         */
        public int indexOf(T element) {
            PbArguments.checkNotNull(element, "element");
            return this.elementList.indexOf(element);
        }

        public int lastIndexOf(T element) {
            PbArguments.checkNotNull(element, "element");
            return this.elementList.lastIndexOf(element);
        }

        @Override
        public Iterator<T> iterator() {
            // Returns the wrapping list iterator so that removals through Iterator.remove also
            // update elementSet.
            return this.listIterator();
        }

        public ListIterator<T> listIterator() {
            return this.listIterator(0);
        }

        public ListIterator<T> listIterator(int index) {
            return new ListIteratorImpl(index);
        }

        /**
         * Copies the range into a new Builder through the collection constructor; unlike
         * List.subList, later changes to either builder do not affect the other.
         */
        public Builder<T> subList(int fromIndex, int toIndex) {
            return new Builder<T>(this.elementList.subList(fromIndex, toIndex), this.elementType);
        }

        public T[] toArray(T[] other) {
            return this.elementList.toArray(other);
        }

        public PbImmutableDuplicateFreeEnumList<T> build() {
            // copyOf copies the current contents, so the builder can keep being changed after
            // building.
            return PbImmutableDuplicateFreeEnumList.copyOf(this.elementList);
        }

        @Override
        public int hashCode() {
            return this.elementSet.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Builder<?>)) return false;
            Builder<?> other = (Builder<?>) obj;
            return this.elementSet.equals(other.elementSet);
        }

        @Override
        public String toString() {
            return this.elementList.toString();
        }

        /**
         * Wraps the ArrayList's list iterator and remembers the last element returned by next or
         * previous, so that remove can drop the same constant from elementSet.
         */
        private final class ListIteratorImpl implements ListIterator<T> {
            private final ListIterator<T> listIterator;
            private T element;

            public ListIteratorImpl(int index) {
                this.listIterator = elementList.listIterator(index);
            }

            @Override
            public boolean hasNext() {
                return this.listIterator.hasNext();
            }

            @Override
            public boolean hasPrevious() {
                return this.listIterator.hasPrevious();
            }

            @Override
            public T next() {
                this.element = this.listIterator.next();
                return this.element;
            }

            @Override
            public T previous() {
                this.element = this.listIterator.previous();
                return this.element;
            }

            @Override
            public int nextIndex() {
                return this.listIterator.nextIndex();
            }

            @Override
            public int previousIndex() {
                return this.listIterator.previousIndex();
            }

            @Override
            public void remove() {
                // The delegate removes first; if there is no element to remove it throws
                // IllegalStateException before the set is touched.
                this.listIterator.remove();
                PbAsserts.assertNotNull(this.element, "element");
                elementSet.remove(this.element);
                // Cleared because the delegate allows no further remove until the next call to
                // next or previous.
                this.element = null;
            }

            @Override
            public void set(T e) {
                // In-place replacement is not offered through the iterator; Builder.set handles
                // replacing under the no-repeat rule.
                throw new UnsupportedOperationException();
            }

            @Override
            public void add(T e) {
                // A constant already present is ignored. After a real insertion the remembered
                // element is cleared, matching the ListIterator rule that remove is not allowed
                // right after add.
                if (!elementSet.contains(e)) {
                    this.element = null;
                    this.listIterator.add(e);
                    elementSet.add(e);
                }
            }
        }
    }
}

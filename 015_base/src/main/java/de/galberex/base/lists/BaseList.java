/*
 * Shared core of immutable lists and their mutable builders. A list wraps an ImmutableList and
 * answers queries from it. Operations that yield new content (sort, reverse, subList) return new
 * lists made through the subclass hooks copyOfImpl and copyToBuilderImpl. A builder wraps a
 * mutable List, edits it in place, and turns it into a list on build through copyToListImpl. The
 * self-typed parameters B and L let these shared methods return concrete subclass types without
 * casts at call sites.
 */
package de.galberex.base.lists;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Arguments;
import de.galberex.base.Indices;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * @param <E> Element type.
 * @param <IL> Inner list type.
 * @param <B> (Public) Builder type.
 * @param <L> (Public) list type.
 */
@SuppressWarnings("javadoc")
public abstract class BaseList<E, IL extends ImmutableList<E>, B extends BaseList.Builder<E, ?, ?, B>, L extends BaseList<E, IL, B, L>> implements Iterable<E> {

    /**
     * @param <E> Element type.
     * @param <IL> Inner list type.
     * @param <L> (Public) list type.
     * @param <B> (Public) Builder type.
     */
    public static abstract class Builder<E, IL extends List<E>, L extends BaseList<E, ?, ?, L>, B extends Builder<E, IL, L, B>> implements Iterable<E> {

        /**
         * Mutable backing list; every builder operation reads or edits it in place, and the
         * overloads taking another builder or list read that side's list field directly.
         */
        protected final IL list;
        
        /**
         * Rejecting null here lets every later method use list without checking it.
         */
        protected Builder(IL innerList) {
            Arguments.checkNotNull(innerList, "innerList");
            this.list = innerList;
        }
        
        public final boolean isEmpty() {
            return list.isEmpty();
        }

        public final int size() {
            return list.size();
        }

        public final boolean contains(E element) {
            Arguments.checkNotNull(element, "element");
            return list.contains(element);
        }

        /**
         * The list, builder and collection overloads all test against the other side's backing
         * elements, and an empty argument yields true.
         */
        public final boolean containsAll(L list) {
            Arguments.checkNotNull(list, "list");
            return this.list.containsAll(list.list);
        }

        public final boolean containsAll(B list) {
            Arguments.checkNotNull(list, "list");
            return this.list.containsAll(list.list);
        }
        
        public final boolean containsAll(Collection<E> list) {
            Arguments.checkNotNull(list, "list");
            return this.list.containsAll(list);
        }

        /**
         * Unlike most members this is not final, so subclasses may override adding; the null check
         * keeps null out through this path.
         */
        public boolean add(E element) {
            Arguments.checkNotNull(element, "element");
            return list.add(element);
        }
        
        /**
         * Index checking is left to the backing list, which throws IndexOutOfBoundsException for
         * an index below 0 or above size().
         */
        public final void add(int index, E element) {
            Arguments.checkNotNull(element, "element");
            list.add(index, element);
        }

        public final boolean addAll(L list) {
            Arguments.checkNotNull(list, "list");
            return this.list.addAll(list.list);
        }
        
        public final boolean addAll(B builder) {
            Arguments.checkNotNull(builder, "builder");
            return list.addAll(builder.list);
        }
        
        public final boolean addAll(Collection<E> collection) {
            Arguments.checkNotNull(collection, "collection");
            return list.addAll(collection);
        }
        
        /**
         * Iterable has no bulk add, so elements are added one at a time; the result turns true
         * once any add reports a change, so an empty iterable returns false.
         */
        public final boolean addAll(Iterable<E> iterable) {
            Arguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (E element : iterable) {
                if (list.add(element)) {
                    modified = true;
                }
            }
            return modified;
        }

        public final boolean addAll(int index, L list) {
            Arguments.checkNotNull(list, "list");
            return this.list.addAll(index, list.list);
        }
        
        public final boolean addAll(int index, B builder) {
            Arguments.checkNotNull(builder, "builder");
            return list.addAll(index, builder.list);
        }
        
        public final boolean addAll(int index, Collection<E> collection) {
            Arguments.checkNotNull(collection, "collection");
            return list.addAll(index, collection);
        }
        
        /**
         * Incrementing index after each insert keeps the iterable's order: inserting [a, b] at 1
         * into [x, y] gives [x, a, b, y]. Any non-empty iterable returns true.
         */
        public final boolean addAll(int index, Iterable<E> iterable) {
            Arguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (E element : iterable) {
                list.add(index++, element);
                modified = true;
            }
            return modified;
        }

        public final boolean remove(E element) {
            Arguments.checkNotNull(element, "element");
            return list.remove(element);
        }

        /**
         * The index is checked against size() through Indices before the backing list is touched.
         */
        public final E remove(int index) {
            Indices.checkIndexOutOfBounds(index, "index", size(), "size()");
            return list.remove(index);
        }

        public final boolean removeAll(L list) {
            Arguments.checkNotNull(list, "list");
            return this.list.removeAll(list.list);
        }
        
        public final boolean removeAll(B builder) {
            Arguments.checkNotNull(builder, "builder");
            return list.removeAll(builder.list);
        }
        
        public final boolean removeAll(Collection<E> collection) {
            Arguments.checkNotNull(collection, "collection");
            return list.removeAll(collection);
        }
        
        /**
         * Each element yielded removes one occurrence, so an element listed twice removes up to
         * two copies; returns true if any removal happened.
         */
        public final boolean removeAll(Iterable<E> iterable) {
            Arguments.checkNotNull(iterable, "iterable");
            boolean modified = false;
            for (E element : iterable) {
                if (list.remove(element)) {
                    modified = true;
                }
            }
            return modified;
        }

        public final boolean retainAll(L list) {
            Arguments.checkNotNull(list, "list");
            return this.list.retainAll(list.list);
        }
        
        public final boolean retainAll(B builder) {
            Arguments.checkNotNull(builder, "builder");
            return list.retainAll(builder.list);
        }
        
        public final boolean retainAll(Collection<E> collection) {
            Arguments.checkNotNull(collection, "collection");
            return list.retainAll(collection);
        }

        public final void clear() {
            list.clear();
        }
        
        public final E get(int index) {
            Indices.checkIndexOutOfBounds(index, "index", size(), "size()");
            return list.get(index);
        }
        
        /**
         * The element is checked before the index, so a null element with a bad index is reported
         * as the null.
         */
        public final E set(int index, E element) {
            Arguments.checkNotNull(element, "element");
            Indices.checkIndexOutOfBounds(index, "index", size(), "size()");
            return list.set(index, element);
        }
        
        public final int indexOf(E element) {
            Arguments.checkNotNull(element, "element");
            return list.indexOf(element);
        }
        
        public final int lastIndexOf(E element) {
            Arguments.checkNotNull(element, "element");
            return list.lastIndexOf(element);
        }

        @Override
        public final Iterator<E> iterator() {
            return list.iterator();
        }

        public final ListIterator<E> listIterator() {
            return list.listIterator();
        }
        
        public final ListIterator<E> listIterator(int index) {
            return list.listIterator(index);
        }

        /**
         * The subList view of the range goes to copyOfImpl, which makes the returned builder;
         * fromIndex equal to toIndex gives an empty range.
         */
        public final B subList(int fromIndex, int toIndex) {
            return copyOfImpl(list.subList(fromIndex, toIndex));
        }
        
        /**
         * sort and reverse change the backing list in place and return this builder, so calls can
         * be chained before build.
         */
        public final B sort(Comparator<E> comparator) {
            Collections.sort(list, comparator);
            return instance();
        }

        public final B reverse() {
            Collections.reverse(list);
            return instance();
        }
        
        /**
         * Each call makes a new list from the current contents through copyToListImpl; it is not
         * final, so subclasses may change how that list is made.
         */
        public L build() {
            return copyToListImpl(list);
        }

        public abstract E[] toArray();

        /**
         * hashCode, equals and toString all call build(), so each call first makes a list and the
         * result follows the builder's current contents.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // Builders of any subclass pass this test, and equality is then decided by comparing
            // the lists that both sides build.
            if (!(obj instanceof Builder<?, ?, ?, ?>))
                return false;
            final Builder<?, ?, ?, ?> other = (Builder<?, ?, ?, ?>) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
        
        protected abstract B copyOfImpl(List<E> list);
        protected abstract L copyToListImpl(IL list);
        
        /**
         * The unchecked cast holds as long as each concrete subclass passes its own type as B, as
         * the self-typed bound expects.
         */
        @SuppressWarnings("unchecked")
        protected B instance() {
            return (B) this;
        }
    }

    /**
     * Immutable content behind every query; asList hands it out as is.
     */
    protected final IL list;
    /**
     * Cached hashCode where 0 means not yet computed, so a list whose real hash is 0 recomputes it
     * on each call.
     */
    protected int hash;

    
    protected BaseList(IL list) {
        Arguments.checkNotNull(list, "list");
        this.list = list;
    }

    public final boolean isEmpty() {
        return list.isEmpty();
    }

    public final int size() {
        return list.size();
    }

    public final boolean contains(E element) {
        Arguments.checkNotNull(element, "element");
        return list.contains(element);
    }
    
    public final boolean containsAll(L list) {
        Arguments.checkNotNull(list, "list");
        return this.list.containsAll(list.list);
    }

    public final int indexOf(E element) {
        Arguments.checkNotNull(element, "element");
        return list.indexOf(element);
    }

    public final int lastIndexOf(E element) {
        Arguments.checkNotNull(element, "element");
        return list.lastIndexOf(element);
    }

    /**
     * Index checking is left to the ImmutableList, which throws IndexOutOfBoundsException outside
     * 0 to size() minus 1.
     */
    public final E get(int index) {
        return list.get(index);
    }

    @Override
    public final Iterator<E> iterator() {
        return list.iterator();
    }

    public final ListIterator<E> listIterator() {
        return list.listIterator();
    }

    public final ListIterator<E> listIterator(int index) {
        return list.listIterator(index);
    }

    /**
     * The subList view of the range goes to copyOfImpl, which builds the returned list from it.
     */
    public final L subList(int fromIndex, int toIndex) {
        return copyOfImpl(list.subList(fromIndex, toIndex));
    }
    
    /**
     * The ImmutableList cannot be sorted in place, so its content is copied into a new builder,
     * sorted there, and turned into a new list; this list stays unchanged.
     */
    public final L sort(Comparator<E> comparator) {
        B builder = copyToBuilderImpl(list);
        builder.sort(comparator);
        return copyOfImpl(builder.list);
    }
    
    /**
     * ImmutableList.reverse gives a reversed view, which copyOfImpl turns into the new list; for
     * [a, b, c] the result holds [c, b, a].
     */
    public final L reverse() {
        return copyOfImpl(list.reverse());
    }

    public final IL asList() {
        return list;
    }
    
    /**
     * Gives a builder seeded with this list's content, so callers can edit a copy and build a new
     * list.
     */
    public final B newBuilder() {
        return copyToBuilderImpl(list);
    }
    
    public abstract E[] toArray();

    @Override
    public int hashCode() {
        int result = hash;

        // Lazily computed and cached
        if (result == 0) {
            // Delegates to the ImmutableList, so the hash depends only on the elements and their
            // order, not on the subclass.
            result = list.hashCode();
            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof BaseList<?, ?, ?, ?>))
            return false;
        
        final BaseList<?, ?, ?, ?> other = (BaseList<?, ?, ?, ?>) obj;
        // This shortcut applies only when both hashes are cached: equal lists hash alike, so
        // different cached hashes prove inequality; otherwise the element comparison decides.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Only the inner lists are compared, by element order and equality, so two different
        // BaseList subclasses holding the same elements are equal.
        if (!list.equals(other.list)) {
            return false;
        }
        
        return true;
    }

    @Override
    public abstract String toString();
    
    /**
     * Subclass hooks: copyOfImpl makes a list of the concrete type from any List, and
     * copyToBuilderImpl makes a builder seeded with the given content.
     */
    protected abstract L copyOfImpl(List<E> list);
    protected abstract B copyToBuilderImpl(IL list);
}

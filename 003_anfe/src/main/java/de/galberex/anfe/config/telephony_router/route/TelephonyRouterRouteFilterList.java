/*
 * Holds an ordered, unmodifiable sequence of route filters and converts it to and from a PbStore
 * and the xzwo TelrtRouteFilterList form. Lists are made through the static factories or the
 * nested Builder, whose build() hands its contents to copyOf. copyOf snapshots the filters into a
 * Guava ImmutableList and returns one shared empty instance for empty input. Persistence works per
 * element: store() writes each filter's own store under an address made from its index, and
 * restore reads the child stores back through a Builder. The Builder wraps an ArrayList with
 * List-like edits and takes its equality, hash and text from a freshly built list.
 */
package de.galberex.anfe.config.telephony_router.route;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.pb.PbCollections.checkContainsNoNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.telrt.route.TelrtRouteFilter;
import de.galberex.xzwo.telrt.route.TelrtRouteFilterList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Final, with a private constructor and an ImmutableList field, so the contents never change once
 * created; the cached hash relies on that.
 */
public final class TelephonyRouterRouteFilterList implements Iterable<TelephonyRouterRouteFilter> {

    /**
     * Returned for every empty result of copyOf, reverse, subList, restore, fromXzwo and
     * Builder.build, so empty lists are one object.
     */
    private static final TelephonyRouterRouteFilterList EMPTY_INSTANCE
        = new TelephonyRouterRouteFilterList(ImmutableList.<TelephonyRouterRouteFilter>of());

    public static TelephonyRouterRouteFilterList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies rather than wraps the caller's list, so later changes to it are not seen; Guava's
     * ImmutableList.copyOf throws NullPointerException on a null element. For example, copyOf(new
     * ArrayList<>()) returns EMPTY_INSTANCE itself, not a new object.
     */
    public static TelephonyRouterRouteFilterList copyOf(final List<TelephonyRouterRouteFilter> filters) {
        checkNotNull(filters, "filters");
        if (filters.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new TelephonyRouterRouteFilterList(ImmutableList.copyOf(filters));
        }
    }

    /**
     * Rebuilds the list from the child stores of the given PbStore, one filter per child, such as
     * a store written by store().
     */
    public static TelephonyRouterRouteFilterList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Converts each xzwo filter in iteration order with TelephonyRouterRouteFilter.fromXzwo; the
     * builder is presized to the source size so its ArrayList does not grow while filling.
     */
    public static TelephonyRouterRouteFilterList fromXzwo(final TelrtRouteFilterList xzwoList) {
        checkNotNull(xzwoList, "xzwoList");
        final Builder builder = Builder.newInstance(xzwoList.size());
        for (final TelrtRouteFilter xzwoFilter : xzwoList) {
            builder.add(TelephonyRouterRouteFilter.fromXzwo(xzwoFilter));
        }
        return builder.build();
    }

    /**
     * Never null, and as an ImmutableList it cannot hold null elements.
     */
    private final ImmutableList<TelephonyRouterRouteFilter> filters;

    // Lazily computed hash code; 0 means not yet computed.
    private int hash;

    private TelephonyRouterRouteFilterList(final ImmutableList<TelephonyRouterRouteFilter> filters) {
        checkNotNull(filters, "filters");
        this.filters = filters;
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }

    public int size() {
        return filters.size();
    }

    public boolean contains(final TelephonyRouterRouteFilter filter) {
        return filters.contains(filter);
    }

    public boolean containsAll(final TelephonyRouterRouteFilterList list) {
        checkNotNull(list, "list");
        return filters.containsAll(list.filters);
    }

    public int indexOf(final TelephonyRouterRouteFilter filter) {
        checkNotNull(filter, "filter");
        return filters.indexOf(filter);
    }

    public int lastIndexOf(final TelephonyRouterRouteFilter filter) {
        checkNotNull(filter, "filter");
        return filters.lastIndexOf(filter);
    }

    /**
     * Throws IndexOutOfBoundsException for an index below 0 or at or above size().
     */
    public TelephonyRouterRouteFilter get(final int index) {
        return filters.get(index);
    }

    /**
     * The iterator comes from the ImmutableList, so its remove() throws
     * UnsupportedOperationException and callers cannot alter the list through it.
     */
    @Override
    public Iterator<TelephonyRouterRouteFilter> iterator() {
        return filters.iterator();
    }

    public ListIterator<TelephonyRouterRouteFilter> listIterator() {
        return filters.listIterator();
    }

    public ListIterator<TelephonyRouterRouteFilter> listIterator(final int index) {
        return filters.listIterator(index);
    }

    /**
     * ImmutableList.reverse() gives a reversed view, and copyOf turns it into a list of its own;
     * for example, [a, b, c] becomes [c, b, a], and an empty list gives the shared empty instance.
     */
    public TelephonyRouterRouteFilterList reverse() {
        return copyOf(filters.reverse());
    }

    /**
     * Bounds follow List.subList, with fromIndex inclusive and toIndex exclusive: subList(1, 3) of
     * [a, b, c, d] is [b, c], and subList(2, 2) is the empty instance. Out-of-range bounds throw
     * IndexOutOfBoundsException.
     */
    public TelephonyRouterRouteFilterList subList(final int fromIndex, final int toIndex) {
        return copyOf(filters.subList(fromIndex, toIndex));
    }

    /**
     * Allocates an array sized exactly to the list on each call, so the caller gets its own array.
     */
    public TelephonyRouterRouteFilter[] toArray() {
        return filters.toArray(new TelephonyRouterRouteFilter[size()]);
    }

    /**
     * Each filter's own store becomes a child addressed by its position and the total count; for
     * three filters the addresses come from fromIndex(0, 3), fromIndex(1, 3) and fromIndex(2, 3).
     * Builder.restore reads the children back, one filter each.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final TelephonyRouterRouteFilter filter : filters) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), filter.store());
        }
        return storeBuilder.build();
    }

    /**
     * Starts a mutable Builder preloaded with a copy of these filters; edits to it leave this list
     * unchanged.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches filters.hashCode() in hash. When the real hash happens to be 0 it is recomputed on
     * each call, which yields the same value. The cache is valid only because filters never
     * changes.
     */
    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = filters.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelephonyRouterRouteFilterList)) {
            return false;
        }
        final TelephonyRouterRouteFilterList other = (TelephonyRouterRouteFilterList) obj;
        // Two hashes that are both computed and differ prove the lists differ, since equal lists
        // always have equal hashes; for example, 17 against 42 returns false without comparing any
        // elements. A 0 on either side means not yet computed, so the full comparison runs.
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        // Compares element by element in order, using each filter's equals.
        if (!filters.equals(other.filters)) {
            return false;
        }
        return true;
    }

    /**
     * Renders the PbStore form, so each call serializes every filter.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Converts in list order with each filter's toXzwo, presizing the xzwo builder to the list
     * size.
     */
    public TelrtRouteFilterList toXzwo() {
        final de.galberex.xzwo.telrt.route.TelrtRouteFilterList.Builder builder
            = TelrtRouteFilterList.Builder.newInstance(filters.size());
        for (final TelephonyRouterRouteFilter filter : this) {
            builder.add(filter.toXzwo());
        }
        return builder.build();
    }

    /**
     * Mutable counterpart backed by its own ArrayList. Each build() snapshots the current
     * contents, so later edits do not affect lists already built, and one builder can build
     * several times.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Copies the collection but does not check its elements for null; a null only shows up
         * when build() copies into an ImmutableList, which throws NullPointerException.
         */
        public static Builder copyOf(final Collection<? extends TelephonyRouterRouteFilter> filters) {
            return new Builder(filters);
        }

        public static Builder copyOf(final TelephonyRouterRouteFilterList source) {
            return new Builder(source);
        }

        /**
         * Creates one filter per child store, in the order store.stores() yields them, presizing
         * the builder to the child count.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore filterStore : store.stores()) {
                builder.add(TelephonyRouterRouteFilter.restore(filterStore));
            }
            return builder;
        }

        /**
         * iterator() and listIterator() hand out this list's own iterators, so their remove, add
         * and set edit the builder directly.
         */
        private final List<TelephonyRouterRouteFilter> filters;

        private Builder() {
            this.filters = new ArrayList<TelephonyRouterRouteFilter>();
        }

        private Builder(final int initialCapacity) {
            this.filters = new ArrayList<TelephonyRouterRouteFilter>(initialCapacity);
        }

        private Builder(final Collection<? extends TelephonyRouterRouteFilter> filters) {
            checkNotNull(filters, "filters");
            this.filters = new ArrayList<TelephonyRouterRouteFilter>(filters);
        }

        private Builder(final TelephonyRouterRouteFilterList source) {
            checkNotNull(source, "source");
            this.filters = new ArrayList<TelephonyRouterRouteFilter>(source.filters);
        }

        public int size() {
            return filters.size();
        }

        public boolean isEmpty() {
            return filters.isEmpty();
        }

        public boolean contains(final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.contains(filter);
        }

        public boolean containsAll(final TelephonyRouterRouteFilterList list) {
            checkNotNull(list, "list");
            return filters.containsAll(list.filters);
        }

        /**
         * Refuses null before it reaches the list, because build() copies into an ImmutableList,
         * which does not accept null elements.
         */
        public boolean add(final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.add(filter);
        }

        public void add(final int index, final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            filters.add(index, filter);
        }

        /**
         * No element check is needed, since a built list comes from an ImmutableList and holds no
         * null.
         */
        public boolean addAll(final TelephonyRouterRouteFilterList list) {
            checkNotNull(list, "list");
            return filters.addAll(list.filters);
        }

        public boolean addAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return filters.addAll(builder.filters);
        }

        /**
         * Unlike the list and builder overloads, the collection's elements are also checked for
         * null.
         */
        public boolean addAll(final Collection<TelephonyRouterRouteFilter> filters) {
            checkNotNull(filters, "filters");
            checkContainsNoNull(filters, "filters");
            return this.filters.addAll(filters);
        }

        /**
         * Inserts at index and shifts the existing elements right; index may equal size() to
         * append, and addAll(0, list) prepends.
         */
        public boolean addAll(final int index, final TelephonyRouterRouteFilterList list) {
            checkNotNull(list, "list");
            return filters.addAll(index, list.filters);
        }

        public boolean addAll(final int index, final Builder builder) {
            checkNotNull(builder, "builder");
            return filters.addAll(index, builder.filters);
        }

        public boolean addAll(final int index, final Collection<TelephonyRouterRouteFilter> filters) {
            checkNotNull(filters, "filters");
            checkContainsNoNull(filters, "filters");
            return this.filters.addAll(index, filters);
        }

        public boolean remove(final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.remove(filter);
        }

        /**
         * Returns the removed filter; an index outside 0..size()-1 throws
         * IndexOutOfBoundsException.
         */
        public TelephonyRouterRouteFilter remove(final int index) {
            return filters.remove(index);
        }

        /**
         * Removes every occurrence of any filter found in list, not one per match; [a, a, b] minus
         * [a] leaves [b].
         */
        public boolean removeAll(final TelephonyRouterRouteFilterList list) {
            checkNotNull(list, "list");
            return filters.removeAll(list.filters);
        }

        public boolean removeAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return filters.removeAll(builder.filters);
        }

        public boolean removeAll(final Collection<TelephonyRouterRouteFilter> filters) {
            checkNotNull(filters, "filters");
            return this.filters.removeAll(filters);
        }

        /**
         * Keeps, in their current order and with duplicates, only the filters equal to some
         * element of list; [a, b, a, c] retained against [a] gives [a, a].
         */
        public boolean retainAll(final TelephonyRouterRouteFilterList list) {
            checkNotNull(list, "list");
            return filters.retainAll(list.filters);
        }

        public boolean retainAll(final Builder builder) {
            checkNotNull(builder, "builder");
            return filters.retainAll(builder.filters);
        }

        public boolean retainAll(final Collection<TelephonyRouterRouteFilter> filters) {
            checkNotNull(filters, "filters");
            return this.filters.retainAll(filters);
        }

        public void clear() {
            filters.clear();
        }

        public TelephonyRouterRouteFilter get(final int index) {
            return filters.get(index);
        }

        /**
         * Replaces the filter at index and returns the old one; the size stays the same.
         */
        public TelephonyRouterRouteFilter set(final int index, final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.set(index, filter);
        }

        public int indexOf(final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.indexOf(filter);
        }

        public int lastIndexOf(final TelephonyRouterRouteFilter filter) {
            checkNotNull(filter, "filter");
            return filters.lastIndexOf(filter);
        }

        public Iterator<TelephonyRouterRouteFilter> iterator() {
            return filters.iterator();
        }

        public ListIterator<TelephonyRouterRouteFilter> listIterator() {
            return filters.listIterator();
        }

        public ListIterator<TelephonyRouterRouteFilter> listIterator(final int index) {
            return filters.listIterator(index);
        }

        /**
         * Copies the range into a new, independent Builder, so unlike an ArrayList.subList view,
         * edits to it do not reach this builder.
         */
        public Builder subList(final int fromIndex, final int toIndex) {
            return new Builder(filters.subList(fromIndex, toIndex));
        }

        public TelephonyRouterRouteFilter[] toArray() {
            return filters.toArray(new TelephonyRouterRouteFilter[size()]);
        }

        /**
         * An empty builder yields the shared empty instance.
         */
        public TelephonyRouterRouteFilterList build() {
            return TelephonyRouterRouteFilterList.copyOf(filters);
        }

        /**
         * Builds a full list first, so each call costs a complete copy.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * Builds and hashes a fresh list on each call, so the value follows the current contents
         * and changes after any edit; a builder held in a hash-based collection must not be edited
         * while it is there.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Two builders are equal when they currently hold equal filters in the same order; a
         * Builder never equals a built list.
         */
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

/*
 * Immutable ordered list of MiscPasswordPolicyBlacklistItem backed by a Guava ImmutableList,
 * together with a mutable Builder backed by an ArrayList. Edits happen on the Builder, and build()
 * passes the items to copyOf, which takes a snapshot into an ImmutableList, or returns the shared
 * empty instance when there are no items. store writes each item as a nested store under an index
 * address in list order. restore reads every nested store back and drops the ones that fail, so
 * one bad entry does not fail the whole list. The list caches its hash lazily and uses it in
 * equals as a shortcut.
 */
package de.galberex.xzwo.misc.password;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public final class MiscPasswordPolicyBlacklistItemList
                implements
                Iterable<MiscPasswordPolicyBlacklistItem>
{
    /**
     * Both the constructor and copyOf are the only ways to create a list, and copyOf returns this
     * object for any empty input, so every empty list is this same instance.
     */
    private static final MiscPasswordPolicyBlacklistItemList EMPTY_INSTANCE = new MiscPasswordPolicyBlacklistItemList(
        ImmutableList.<MiscPasswordPolicyBlacklistItem> of());

    public static MiscPasswordPolicyBlacklistItemList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a list for the given items.
     * 
     * @throws NullPointerException
     *             If items is null.
     */
    public static MiscPasswordPolicyBlacklistItemList copyOf(
        final List<MiscPasswordPolicyBlacklistItem> items)
    {
        PbArguments.checkNotNull(items, "items");

        if (items.isEmpty())
        {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list are not
        // seen here; it throws NullPointerException if the list contains a null element.
        return new MiscPasswordPolicyBlacklistItemList(ImmutableList.copyOf(items));
    }

    /**
     * Creates a list instance from the given store.
     * 
     * @param store
     *            The source store.
     * @return The list instance with restored values.
     * @throws NullPointerException
     *             If store is null.
     */
    public static MiscPasswordPolicyBlacklistItemList restore(final PbStore store)
    {
        // Does not throw PbRestorationException, because Builder.restore skips items that fail to
        // restore.
        return Builder.restore(store).build();
    }

    /**
     * Element order is significant: it decides the store indices and takes part in equals and
     * hashCode.
     */
    private final ImmutableList<MiscPasswordPolicyBlacklistItem> items;

    /**
     * @see Object#hashCode()
     */
    private int                                                  hash;

    /** Creates a list holding the given items. */
    private MiscPasswordPolicyBlacklistItemList(
        final ImmutableList<MiscPasswordPolicyBlacklistItem> items)
    {
        PbArguments.checkNotNull(items, "items");

        // Expects an ImmutableList, so no defensive copy is needed here.
        this.items = items;
    }

    public boolean isEmpty()
    {
        return this.items.isEmpty();
    }

    public int size()
    {
        return this.items.size();
    }

    public boolean contains(final MiscPasswordPolicyBlacklistItem item)
    {
        return this.items.contains(item);
    }

    public boolean containsAll(final MiscPasswordPolicyBlacklistItemList list)
    {
        PbArguments.checkNotNull(list, "list");

        return this.items.containsAll(list.items);
    }

    /**
     * Compares by the item's equals and returns -1 when no equal item is present.
     */
    public int indexOf(final MiscPasswordPolicyBlacklistItem item)
    {
        PbArguments.checkNotNull(item, "item");

        return this.items.indexOf(item);
    }

    public int lastIndexOf(final MiscPasswordPolicyBlacklistItem item)
    {
        PbArguments.checkNotNull(item, "item");

        return this.items.lastIndexOf(item);
    }

    public MiscPasswordPolicyBlacklistItem get(final int index)
    {
        return this.items.get(index);
    }

    @Override
    public Iterator<MiscPasswordPolicyBlacklistItem> iterator()
    {
        return this.items.iterator();
    }

    public ListIterator<MiscPasswordPolicyBlacklistItem> listIterator()
    {
        return this.items.listIterator();
    }

    public ListIterator<MiscPasswordPolicyBlacklistItem> listIterator(final int index)
    {
        return this.items.listIterator(index);
    }

    /**
     * Builds a new list with the items in reverse order through copyOf, so reversing an empty list
     * gives the shared empty instance.
     */
    public MiscPasswordPolicyBlacklistItemList reverse()
    {
        return copyOf(this.items.reverse());
    }

    /**
     * The start index is inclusive and the end index exclusive, and bounds are checked by
     * ImmutableList. Example: on five items, subList(1, 3) gives the items at positions 1 and 2,
     * and subList(2, 2) gives the empty instance.
     */
    public MiscPasswordPolicyBlacklistItemList subList(final int start, final int end)
    {
        return copyOf(this.items.subList(start, end));
    }

    /**
     * The array is sized exactly to the list, so toArray fills it in place rather than allocating
     * a second one.
     */
    public MiscPasswordPolicyBlacklistItem[] toArray()
    {
        return this.items.toArray(new MiscPasswordPolicyBlacklistItem[size()]);
    }

    public PbStore store(final boolean withDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The running index starts at 0 and grows by one per item, so the store addresses follow
        // list order; the total size is passed along with each index.
        int i = 0;
        for (final MiscPasswordPolicyBlacklistItem item : this.items)
        {
            // Passes withDefaults on to each item, so every nested store uses the same choice
            // about writing unset flags.
            storeBuilder.setStore(PbStoreAddress.fromIndex(i++, size()), item.store(withDefaults));
        }

        return storeBuilder.build();
    }

    public Builder newBuilder()
    {
        return Builder.copyOf(this);
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // ImmutableList.hashCode follows the List contract, so the result depends on both the
        // items and their order; zero marks a hash that has not been computed yet.
        int result = this.hash;

        if (result == 0)
        {
            result = this.items.hashCode();
            this.hash = result;
        }

        return result;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof MiscPasswordPolicyBlacklistItemList == false)
        {
            return false;
        }
        final MiscPasswordPolicyBlacklistItemList other = (MiscPasswordPolicyBlacklistItemList) obj;

        // Two non-zero cached hashes that differ prove the lists differ, so the element-by-element
        // comparison is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
        {
            return false;
        }

        // Equal only when both lists hold equal items in the same order.
        if (this.items.equals(other.items) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Uses store(false), so each item shows only the flags that were set explicitly.
        return store(false).toString();
    }

    /**
     * Mutable builder for {@link MiscPasswordPolicyBlacklistItemList}.
     */
    public static final class Builder
    {
        /**
         * Creates a new empty builder.
         * This could be used if only single items are added to the list.
         * 
         * @see #newInstance(int)
         */
        public static Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Creates a new builder.
         * This method should be used if the final size of the list is known before.
         * 
         * @param size
         *            The initial capacity of the list.
         */
        public static Builder newInstance(final int size)
        {
            // The size is only the initial capacity of the ArrayList; the builder still starts
            // empty, and a negative size makes ArrayList throw IllegalArgumentException.
            return new Builder(size);
        }

        /**
         * Creates a builder with values of the given collection.
         * 
         * @return A new builder with copied values.
         * @throws NullPointerException
         *             If items is null.
         */
        public static Builder copyOf(final Collection<? extends MiscPasswordPolicyBlacklistItem> items)
        {
            return new Builder(items);
        }

        /**
         * Creates a builder with values of the given list.
         * 
         * @param list
         *            The list.
         * @return A new builder with copied values.
         * @throws NullPointerException
         *             If list is null.
         */
        public static Builder copyOf(final MiscPasswordPolicyBlacklistItemList list)
        {
            return new Builder(list);
        }

        /**
         * Creates a new builder with values extracted from the given store.
         * 
         * @param store
         *            The source store.
         * @return The new builder instance with restored values.
         * @throws NullPointerException
         *             If store is null.
         */
        public static Builder restore(final PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Capacity is preset to the number of nested stores; skipped items leave the builder
            // with fewer items than that.
            final Builder builder = newInstance(store.stores().size());

            for (final PbStore itemStore : store.stores())
            {
                try
                {
                    // A nested store without a match throws here and is dropped. Example: three
                    // nested stores where the second has no match give a builder holding two
                    // items.
                    final MiscPasswordPolicyBlacklistItem item = MiscPasswordPolicyBlacklistItem.restore(itemStore);
                    builder.add(item);
                }
                catch (final PbRestorationException exception)
                {
                    // Items that cannot be restored are skipped.
                }
            }

            return builder;
        }

        /**
         * Owned by this builder alone; each constructor fills a new ArrayList, so outside changes
         * to a source collection are not seen here.
         */
        private final List<MiscPasswordPolicyBlacklistItem> items;

        /** Use {@link #newInstance()} */
        private Builder()
        {
            this.items = new ArrayList<MiscPasswordPolicyBlacklistItem>();
        }

        /** Use {@link #newInstance(int)}. */
        private Builder(final int size)
        {
            this.items = new ArrayList<MiscPasswordPolicyBlacklistItem>(size);
        }

        /**
         * @param items
         *            The values.
         * @throws NullPointerException
         *             If items is null.
         */
        private Builder(final Collection<? extends MiscPasswordPolicyBlacklistItem> items)
        {
            PbArguments.checkNotNull(items, "items");

            // Copies the elements into a new ArrayList, so changes to the builder and to the given
            // collection stay apart.
            this.items = new ArrayList<MiscPasswordPolicyBlacklistItem>(items);
        }

        /**
         * @param source
         *            The source instance.
         * @throws NullPointerException
         *             If source is null.
         */
        private Builder(final MiscPasswordPolicyBlacklistItemList source)
        {
            PbArguments.checkNotNull(source, "source");

            // Copies the source's immutable items into a mutable ArrayList, so the builder can be
            // edited while the source list stays as it is.
            this.items = new ArrayList<MiscPasswordPolicyBlacklistItem>(source.items);
        }

        public int size()
        {
            return this.items.size();
        }

        public boolean isEmpty()
        {
            return this.items.isEmpty();
        }

        public boolean contains(final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.contains(item);
        }

        public boolean containsAll(final MiscPasswordPolicyBlacklistItemList list)
        {
            PbArguments.checkNotNull(list, "list");

            return this.items.containsAll(list.items);
        }

        /**
         * ArrayList.add always returns true, so the result is true for every non-null item.
         */
        public boolean add(final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.add(item);
        }

        /**
         * The index must be from 0 to size() inclusive; an index equal to size() appends, and any
         * other value throws IndexOutOfBoundsException.
         */
        public void add(final int index, final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            this.items.add(index, item);
        }

        public boolean addAll(final MiscPasswordPolicyBlacklistItemList list)
        {
            PbArguments.checkNotNull(list, "list");

            return this.items.addAll(list.items);
        }

        public boolean addAll(final Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return this.items.addAll(builder.items);
        }

        public boolean addAll(final Collection<MiscPasswordPolicyBlacklistItem> items)
        {
            PbArguments.checkNotNull(items, "items");

            return this.items.addAll(items);
        }

        public boolean addAll(final int index, final MiscPasswordPolicyBlacklistItemList list)
        {
            PbArguments.checkNotNull(list, "list");

            return this.items.addAll(index, list.items);
        }

        public boolean addAll(final int index, final Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return this.items.addAll(index, builder.items);
        }

        public boolean addAll(final int index, final Collection<MiscPasswordPolicyBlacklistItem> items)
        {
            PbArguments.checkNotNull(items, "items");

            return this.items.addAll(index, items);
        }

        public boolean remove(final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.remove(item);
        }

        /**
         * Returns the removed item wrapped in an optional; an index out of range throws
         * IndexOutOfBoundsException from ArrayList.remove and does not give an empty optional.
         */
        public PbOptional<MiscPasswordPolicyBlacklistItem> remove(final int index)
        {
            return PbOptional.ofNullable(this.items.remove(index));
        }

        /**
         * Removes every occurrence of each item that is equal to some item in the given list, not
         * only one occurrence.
         */
        public boolean removeAll(final MiscPasswordPolicyBlacklistItemList list)
        {
            PbArguments.checkNotNull(list, "list");

            return this.items.removeAll(list.items);
        }

        public boolean removeAll(final Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return this.items.removeAll(builder.items);
        }

        public boolean removeAll(final Collection<MiscPasswordPolicyBlacklistItem> items)
        {
            PbArguments.checkNotNull(items, "items");

            return this.items.removeAll(items);
        }

        /**
         * Keeps only items that are equal to some item in the given list, and keeps their order
         * and duplicates.
         */
        public boolean retainAll(final MiscPasswordPolicyBlacklistItemList list)
        {
            PbArguments.checkNotNull(list, "list");

            return this.items.retainAll(list.items);
        }

        public boolean retainAll(final Builder builder)
        {
            PbArguments.checkNotNull(builder, "builder");

            return this.items.retainAll(builder.items);
        }

        public boolean retainAll(final Collection<MiscPasswordPolicyBlacklistItem> items)
        {
            PbArguments.checkNotNull(items, "items");

            return this.items.retainAll(items);
        }

        public void clear()
        {
            this.items.clear();
        }

        public MiscPasswordPolicyBlacklistItem get(final int index)
        {
            return this.items.get(index);
        }

        /**
         * Returns the item that was at the index before the replacement.
         */
        public MiscPasswordPolicyBlacklistItem set(final int index,
            final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.set(index, item);
        }

        public int indexOf(final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.indexOf(item);
        }

        public int lastIndexOf(final MiscPasswordPolicyBlacklistItem item)
        {
            PbArguments.checkNotNull(item, "item");

            return this.items.lastIndexOf(item);
        }

        public Iterator<MiscPasswordPolicyBlacklistItem> iterator()
        {
            return this.items.iterator();
        }

        public ListIterator<MiscPasswordPolicyBlacklistItem> listIterator()
        {
            return this.items.listIterator();
        }

        public ListIterator<MiscPasswordPolicyBlacklistItem> listIterator(final int index)
        {
            return this.items.listIterator(index);
        }

        /**
         * Copies the range into a new builder, so changes to the returned builder do not affect
         * this one; start is inclusive and end exclusive.
         */
        public Builder subList(final int start, final int end)
        {
            return new Builder(this.items.subList(start, end));
        }

        public MiscPasswordPolicyBlacklistItem[] toArray()
        {
            return this.items.toArray(new MiscPasswordPolicyBlacklistItem[size()]);
        }

        /** Creates a new result instance with this builder's values. */
        public MiscPasswordPolicyBlacklistItemList build()
        {
            // Goes through copyOf, so an empty builder yields the shared empty instance, and the
            // builder can still be edited after building.
            return MiscPasswordPolicyBlacklistItemList.copyOf(this.items);
        }

        public PbStore store(final boolean withDefaults)
        {
            return build().store(withDefaults);
        }

        /**
         * @see Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // Builds and copies the whole list on each call, so the hash follows the builder's
            // current items and matches that of the list it would build.
            return build().hashCode();
        }

        /**
         * @see Object#equals(Object)
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj instanceof Builder == false)
            {
                return false;
            }
            final Builder other = (Builder) obj;

            // Two builders are equal when the lists they would build now hold equal items in the
            // same order.
            return build().equals(other.build());
        }

        /**
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            return build().toString();
        }
    }
}

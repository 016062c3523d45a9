package de.galberex.web_server;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Immutable ordered list of connector options. Duplicates are allowed and order is kept; it is the
 * order used for the stored indices.
 */
public final class WebServerConnectorOptionsList implements Iterable<WebServerConnectorOptions>, PbToStoreConvertible
{
    /**
     * The empty instance.
     */
    private static final WebServerConnectorOptionsList EMPTY_INSTANCE = new WebServerConnectorOptionsList(
            ImmutableList.<WebServerConnectorOptions> of());

    /**
     * The {@link WebServerConnectorOptions}.
     */
    private final ImmutableList<WebServerConnectorOptions> optionsList;

    /**
     * @see #hashCode()
     * @see #equals(Object)
     */
    private int hash;

    /**
     * Returns the empty instance of {@link WebServerConnectorOptionsList}.
     * 
     * @return the empty instance.
     */
    public static WebServerConnectorOptionsList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a new {@link WebServerConnectorOptionsList} filled with the given
     * {@code optionsList}.
     * 
     * @param optionsList
     *            the {@link List} of {@link WebServerConnectorOptions}.
     * @return the new {@link WebServerConnectorOptionsList}.
     */
    public static WebServerConnectorOptionsList copyOf(final List<WebServerConnectorOptions> optionsList)
    {
        PbArguments.checkNotNull(optionsList, "optionsList");

        // Returns the shared empty instance instead of allocating a new one.
        if (optionsList.isEmpty()) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf throws on null elements, so a list containing null is rejected
        // here.
        return new WebServerConnectorOptionsList(ImmutableList.copyOf(optionsList));
    }

    /**
     * Restores a {@link WebServerConnectorOptionsList} from the given
     * {@code store}.
     * <p/>
     * Entries that cannot be restored are skipped.
     * 
     * @param store
     *            the {@link PbStore}.
     * @param options
     *            the {@link PbRestoreOptions}.
     * @return the restored {@link WebServerConnectorOptionsList}.
     */
    public static WebServerConnectorOptionsList restore(final PbStore store, final PbRestoreOptions options)
    {
        // Unlike the single-entry restore this never throws PbRestorationException; broken entries
        // just shrink the list.
        return Builder.restore(store, options).build();
    }

    /**
     * Private since in need of {@link WebServerConnectorOptionsList#copyOf(List)}
     * .
     */
    private WebServerConnectorOptionsList(final ImmutableList<WebServerConnectorOptions> optionsList)
    {
        PbArguments.checkNotNull(optionsList, "optionsList");

        this.optionsList = optionsList;
    }

    /**
     * Checks if the {@link WebServerConnectorOptionsList} contains no elements.
     * 
     * @return {@code true} if contains no elements.
     */
    public boolean isEmpty()
    {
        return this.optionsList.isEmpty();
    }

    /**
     * Returns the number of {@link WebServerConnectorOptions}s.
     * 
     * @return the number of {@link WebServerConnectorOptions}s.
     */
    public int size()
    {
        return this.optionsList.size();
    }

    /**
     * Determines if the {@link WebServerConnectorOptionsList} contains
     * {@code options}.
     * 
     * @param options
     *            the {@link WebServerConnectorOptions} to check.
     * @return {@code true} if contains {@code options}.
     */
    public boolean contains(final WebServerConnectorOptions options)
    {
        // No null check here, unlike indexOf; ImmutableList.contains(null) returns false.
        return this.optionsList.contains(options);
    }

    /**
     * Determines if the {@link WebServerConnectorOptionsList} contains all elements
     * of {@code list}.
     * 
     * @param list
     *            the {@link WebServerConnectorOptionsList} to check.
     * @return {@code true} if contains all elements of {@code list}.
     */
    public boolean containsAll(final WebServerConnectorOptionsList list)
    {
        PbArguments.checkNotNull(list, "list");
        return this.optionsList.containsAll(list.optionsList);
    }

    /**
     * Returns the index for the given {@code options}.
     * <ul>
     * <li>If {@code options} is not contained, then {@code -1} is returned.</li>
     * </ul>
     * 
     * @param options
     *            the {@link WebServerConnectorOptions}.
     * @return the index or {@code -1}.
     */
    public int indexOf(final WebServerConnectorOptions options)
    {
        PbArguments.checkNotNull(options, "options");
        return this.optionsList.indexOf(options);
    }

    /**
     * Returns the last index for the given {@code options}.
     * <ul>
     * <li>If {@code options} is not contained, then {@code -1} is returned.</li>
     * </ul>
     * 
     * @param options
     *            the {@link WebServerConnectorOptions}.
     * @return the last index or {@code -1}.
     */
    public int lastIndexOf(final WebServerConnectorOptions options)
    {
        PbArguments.checkNotNull(options, "options");
        return this.optionsList.lastIndexOf(options);
    }

    /**
     * Returns the {@link WebServerConnectorOptions} at the given {@code index}
     * .
     * 
     * @param index
     *            the index.
     * @return the {@link WebServerConnectorOptions}.
     * @throws IndexOutOfBoundsException
     *             if {@code index} is out of range.
     */
    public WebServerConnectorOptions get(final int index)
    {
        return this.optionsList.get(index);
    }

    @Override
    public Iterator<WebServerConnectorOptions> iterator()
    {
        return this.optionsList.iterator();
    }

    /**
     * Returns an {@link ListIterator} of {@code this}.
     * 
     * @return the {@link ListIterator}.
     */
    public ListIterator<WebServerConnectorOptions> listIterator()
    {
        return this.optionsList.listIterator();
    }

    /**
     * Returns an {@link ListIterator} of {@code this}.
     * 
     * @return the {@link ListIterator}.
     * @throws IndexOutOfBoundsException
     *             if {@code index} is out of range.
     */
    public ListIterator<WebServerConnectorOptions> listIterator(final int index)
    {
        return this.optionsList.listIterator(index);
    }

    /**
     * Creates a new {@link WebServerConnectorOptionsList} from the reversed
     * {@link #optionsList}.
     * 
     * @return the reversed {@link WebServerConnectorOptionsList}.
     */
    public WebServerConnectorOptionsList reverse()
    {
        // The reversal is copied into a new instance, so equality and hashing behave like any
        // other list of the same order.
        return WebServerConnectorOptionsList.copyOf(this.optionsList.reverse());
    }

    /**
     * Creates a new {@link WebServerConnectorOptionsList} from a sublist of the
     * {@link #optionsList}.
     * 
     * @param fromIndex
     *            the sublist start index (inclusive).
     * @param toIndex
     *            the sublist end index (exclusive).
     * @return the sublist {@link WebServerConnectorOptionsList}.
     * @throws IndexOutOfBoundsException
     *             if {@code fromIndex} or {@code toIndex} is out of range.
     */
    public WebServerConnectorOptionsList subList(final int fromIndex, final int toIndex)
    {
        // The sublist is copied, so the result does not hold a view of this list. fromIndex equal
        // to toIndex gives the shared empty instance.
        return WebServerConnectorOptionsList.copyOf(this.optionsList.subList(fromIndex, toIndex));
    }

    /**
     * Returns the array of {@link WebServerConnectorOptions}.
     * 
     * @return the array.
     */
    public WebServerConnectorOptions[] toArray()
    {
        // The array is new on each call, so writing into it does not change this list.
        return this.optionsList.toArray(new WebServerConnectorOptions[this.size()]);
    }

    @Override
    public PbStore store(final PbStoreOptions options)
    {
        // Options are not checked for null here but handed straight to each entry's store.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (final WebServerConnectorOptions connectorOptions : this.optionsList) {
            // Each entry gets an address built from its position and the total size, e.g. entries
            // 0, 1 and 2 of 3. Those names depend on PbStoreAddress.fromIndex, and restore does
            // not read them back; it goes by the order of store.stores().
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, this.size()),
                    connectorOptions.store(options));
        }

        return storeBuilder.build();
    }

    /**
     * Creates a new {@link Builder} from {@code this}.
     * <p/>
     * This operation is indeed a simple copy.
     * 
     * @return the new {@link Builder}.
     */
    public WebServerConnectorOptionsList.Builder newBuilder()
    {
        return WebServerConnectorOptionsList.Builder.copyOf(this);
    }

    @Override
    public int hashCode()
    {
        int result = this.hash;
        if (result == 0) {
            // Delegates to the List hash contract, so order matters and the result agrees with any
            // equal list. A hash of 0 is recomputed each time.
            result = this.optionsList.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebServerConnectorOptionsList)) {
            return false;
        }
        final WebServerConnectorOptionsList other = (WebServerConnectorOptionsList) obj;
        // Unequal cached hashes prove inequality; this is only a shortcut before the full
        // comparison.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.optionsList.equals(other.optionsList)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * A {@link WebServerConnectorOptionsList.Builder} for
     * {@link WebServerConnectorOptionsList}.
     */
    public static final class Builder implements Iterable<WebServerConnectorOptions>, PbToStoreConvertible
    {
        /**
         * The {@link List} of {@link WebServerConnectorOptions}.
         */
        private final List<WebServerConnectorOptions> optionsList;

        /**
         * Returns a new empty {@link Builder}.
         * 
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptionsList.Builder newInstance()
        {
            return new Builder();
        }

        /**
         * Returns a new empty {@link Builder}.
         * 
         * @param initialCapacity
         *            the initial capacity of {@link #optionsList}.
         * @return the new {@link Builder}.
         * @throws IllegalArgumentException
         *             if {@code initialCapacity} is negative.
         */
        public static WebServerConnectorOptionsList.Builder newInstance(final int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        /**
         * Returns a new {@link Builder} filled with the values of the given
         * {@code optionsList}.
         * 
         * @param optionsList
         *            the source {@link Collection} of
         *            {@link WebServerConnectorOptions}.
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptionsList.Builder copyOf(
                final Collection<? extends WebServerConnectorOptions> optionsList)
        {
            return new Builder(optionsList);
        }

        /**
         * Returns a new {@link Builder} filled with the values of the given
         * {@code source}.
         * 
         * @param source
         *            the source {@link WebServerConnectorOptionsList}.
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptionsList.Builder copyOf(final WebServerConnectorOptionsList source)
        {
            return new Builder(source);
        }

        /**
         * Returns a new {@link Builder} restored from the given {@code store}.
         * <ul>
         * <li>Entries that cannot be restored are skipped.</li>
         * </ul>
         * 
         * @param store
         *            the {@link PbStore}.
         * @param options
         *            the {@link PbRestoreOptions}.
         * @return the new {@link Builder}.
         */
        public static WebServerConnectorOptionsList.Builder restore(final PbStore store, final PbRestoreOptions options)
        {
            PbArguments.checkNotNull(store, "store");

            // Sized for the worst case where no entry is dropped.
            final Builder builder = Builder.newInstance(store.stores().size());

            for (final PbStore optionsStore : store.stores()) {
                // A failed entry is skipped and the rest continue, so the result may be shorter
                // than the store and positions shift. Only PbRestorationException is caught; any
                // other exception from a nested restore still ends the whole restore.
                try {
                    builder.add(WebServerConnectorOptions.restore(optionsStore, options));

                } catch (final PbRestorationException e) {
                    /* Invalid entries are dropped silently. */
                }
            }

            return builder;
        }

        /**
         * Private since in need of {@link #newInstance()}.
         */
        private Builder()
        {
            this.optionsList = new ArrayList<WebServerConnectorOptions>();
        }

        /**
         * Private since in need of {@link #newInstance(int)}.
         */
        private Builder(final int initialCapacity)
        {
            // ArrayList throws IllegalArgumentException for a negative capacity.
            this.optionsList = new ArrayList<WebServerConnectorOptions>(initialCapacity);
        }

        /**
         * Private since in need of {@link #copyOf(Collection)}.
         */
        private Builder(final Collection<? extends WebServerConnectorOptions> optionsList)
        {
            PbArguments.checkNotNull(optionsList, "optionsList");
            // Copied into a new ArrayList, so the caller's collection stays separate. Null
            // elements in it are not rejected here but only when build copies into an
            // ImmutableList.
            this.optionsList = new ArrayList<WebServerConnectorOptions>(optionsList);
        }

        /**
         * Private since in need of {@link #copyOf(WebServerConnectorOptionsList)}.
         */
        private Builder(final WebServerConnectorOptionsList source)
        {
            PbArguments.checkNotNull(source, "source");
            this.optionsList = new ArrayList<WebServerConnectorOptions>(source.optionsList);
        }

        /**
         * Returns the number of {@link WebServerConnectorOptions}s.
         * 
         * @return the number of {@link WebServerConnectorOptions}s.
         */
        public int size()
        {
            return this.optionsList.size();
        }

        /**
         * Checks if the {@link Builder} contains no elements.
         * 
         * @return {@code true} if contains no elements.
         */
        public boolean isEmpty()
        {
            return this.optionsList.isEmpty();
        }

        /**
         * Determines if the {@link Builder} contains {@code options}.
         * 
         * @param options
         *            the {@link WebServerConnectorOptions} to check.
         * @return {@code true} if contains {@code options}.
         */
        public boolean contains(final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.contains(options);
        }

        /**
         * Determines if the {@link Builder} contains all elements of
         * {@code list}.
         * 
         * @param list
         *            the {@link WebServerConnectorOptionsList} to check.
         * @return {@code true} if contains all elements of {@code list}.
         */
        public boolean containsAll(final WebServerConnectorOptionsList list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.optionsList.containsAll(list.optionsList);
        }

        /**
         * Appends {@code options} to the list.
         * 
         * @param options
         *            the {@link WebServerConnectorOptions} to add.
         * @return {@code true} if changed.
         */
        public boolean add(final WebServerConnectorOptions options)
        {
            // Checked on entry so nulls cannot get in through the single-element methods.
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.add(options);
        }

        /**
         * Inserts {@code options} at {@code index}.
         * 
         * @param index
         *            the index of the new element.
         * @param options
         *            the {@link WebServerConnectorOptions} to add.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public void add(final int index, final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            this.optionsList.add(index, options);
        }

        /**
         * Adds all elements of {@code list} to {@code this}.
         * 
         * @param list
         *            the {@link WebServerConnectorOptionsList} to add.
         * @return {@code true} if changed.
         */
        public boolean addAll(final WebServerConnectorOptionsList list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.optionsList.addAll(list.optionsList);
        }

        /**
         * Adds all elements of {@code list} to {@code this} at {@code index}.
         * 
         * @param index
         *            the index of the first new element.
         * @param list
         *            the {@link WebServerConnectorOptionsList} to add.
         * @return {@code true} if changed.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public boolean addAll(final int index, final WebServerConnectorOptionsList list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.optionsList.addAll(index, list.optionsList);
        }

        /**
         * Removes {@code options} from the list.
         * 
         * @param options
         *            the {@link WebServerConnectorOptions} to remove.
         * @return {@code true} if changed.
         */
        public boolean remove(final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.remove(options);
        }

        /**
         * Removes the element at {@code index} from the list.
         * 
         * @param index
         *            the dedicated index.
         * @return the {@link WebServerConnectorOptions} at the index.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public PbOptional<WebServerConnectorOptions> remove(final int index)
        {
            // ArrayList.remove(int) throws on a bad index instead of returning null; with non-null
            // elements the optional is always present.
            return PbOptional.ofNullable(this.optionsList.remove(index));
        }

        /**
         * Removes all elements of the given {@code list} from the
         * {@link #optionsList}.
         * 
         * @param list
         *            the {@link WebServerConnectorOptionsList} to remove.
         * @return {@code true} if changed.
         */
        public boolean removeAll(final WebServerConnectorOptionsList list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.optionsList.removeAll(list.optionsList);
        }

        /**
         * Retains all elements of the given {@code list} in the
         * {@link #optionsList}.
         * 
         * @param list
         *            the {@link WebServerConnectorOptionsList} to retain.
         * @return {@code true} if changed.
         */
        public boolean retainAll(final WebServerConnectorOptionsList list)
        {
            PbArguments.checkNotNull(list, "list");
            return this.optionsList.retainAll(list.optionsList);
        }

        /**
         * Removes all elements from the {@link #optionsList}.
         */
        public void clear()
        {
            this.optionsList.clear();
        }

        /**
         * Returns the {@link WebServerConnectorOptions} at the given
         * {@code index}.
         * 
         * @param index
         *            the index.
         * @return the {@link WebServerConnectorOptions}.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public WebServerConnectorOptions get(final int index)
        {
            return this.optionsList.get(index);
        }

        /**
         * Replaces the {@link WebServerConnectorOptions} at {@code index} with
         * {@code options}.
         * 
         * @param index
         *            the index.
         * @param options
         *            the new {@link WebServerConnectorOptions}
         * @return the previous {@link WebServerConnectorOptions}.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public WebServerConnectorOptions set(final int index, final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.set(index, options);
        }

        /**
         * Returns the index for the given {@code options}.
         * 
         * @param options
         *            the {@link WebServerConnectorOptions}.
         * @return the index or {@code -1}.
         */
        public int indexOf(final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.indexOf(options);
        }

        /**
         * Returns the last index for the given {@code options}.
         * 
         * @param options
         *            the {@link WebServerConnectorOptions}.
         * @return the last index or {@code -1}.
         */
        public int lastIndexOf(final WebServerConnectorOptions options)
        {
            PbArguments.checkNotNull(options, "options");
            return this.optionsList.lastIndexOf(options);
        }

        @Override
        public Iterator<WebServerConnectorOptions> iterator()
        {
            return this.optionsList.iterator();
        }

        /**
         * Returns an {@link ListIterator} of {@code this}.
         * 
         * @return the {@link ListIterator}.
         */
        public ListIterator<WebServerConnectorOptions> listIterator()
        {
            return this.optionsList.listIterator();
        }

        /**
         * Returns an {@link ListIterator} of {@code this}.
         * 
         * @return the {@link ListIterator}.
         * @throws IndexOutOfBoundsException
         *             if {@code index} is out of range.
         */
        public ListIterator<WebServerConnectorOptions> listIterator(final int index)
        {
            return this.optionsList.listIterator(index);
        }

        /**
         * Creates a new {@link Builder} from a sublist of the
         * {@link #optionsList}.
         * 
         * @param fromIndex
         *            the sublist start index (inclusive).
         * @param toIndex
         *            the sublist end index (exclusive).
         * @return the sublist {@link Builder}.
         * @throws IndexOutOfBoundsException
         *             if {@code fromIndex} or {@code toIndex} is out of range.
         */
        public Builder subList(final int fromIndex, final int toIndex)
        {
            // A new Builder copy rather than a view, so changing it does not affect this Builder.
            return new Builder(this.optionsList.subList(fromIndex, toIndex));
        }

        /**
         * Returns the array of {@link WebServerConnectorOptions}.
         * 
         * @return the array.
         */
        public WebServerConnectorOptions[] toArray()
        {
            return this.optionsList.toArray(new WebServerConnectorOptions[this.size()]);
        }

        /**
         * Builds {@link WebServerConnectorOptionsList} from {@code this}.
         * 
         * @return the new {@link WebServerConnectorOptionsList}.
         */
        public WebServerConnectorOptionsList build()
        {
            // Each call takes a new immutable snapshot; later changes to this Builder do not reach
            // lists already built.
            return WebServerConnectorOptionsList.copyOf(this.optionsList);
        }

        @Override
        public PbStore store(final PbStoreOptions options)
        {
            return this.build().store(options);
        }

        @Override
        public int hashCode()
        {
            // The Builder is hashed by its current content, so changing it after putting it in a
            // hash-based collection loses it there. Every call also builds a full copy of the
            // list.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two Builders are equal when their elements are equal in the same order.
            return this.build().equals(other.build());
        }

        @Override
        public String toString()
        {
            return this.build().toString();
        }
    }
}

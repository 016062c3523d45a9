/*
 * Holds an immutable, ordered list of store elements, which are values and nested stores, whose
 * addresses are never stored but are derived from list positions through
 * PbStoreAddress.fromIndex(position, size). Lookup goes the other way: addressToIndex turns an
 * address back into a position and accepts only the canonical address of an in-bounds index.
 * Entry, address, value and store views are built on BaseEntryIterable and on filtering iterators.
 * The descending variants walk the list backwards but keep each element's position-based address.
 * Builder wraps a mutable PbStoreElementList.Builder with parallel view classes that read the
 * builder's list directly, so they reflect later edits, and build() returns one shared instance
 * whenever the list is empty.
 */
package de.galberex.pb;

import java.util.Iterator;

public final class PbStoreManaged implements PbStoreManagedOrUnmanaged, Comparable<PbStoreManaged> {
    /**
     * Created with the constructor rather than build(), because build() on an empty builder
     * returns EMPTY_INSTANCE, which is still null while this initializer runs.
     */
    private static final PbStoreManaged EMPTY_INSTANCE =
            new PbStoreManaged(PbStoreManaged.Builder.newInstance());

    public static PbStoreManaged getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    // Returns -1 unless the address is the canonical form of an in-bounds index.
    private static int addressToIndex(PbStoreAddress address, int size, boolean includeLength) {
        // Because addresses depend on size, the same address can pass for one size and fail for
        // another; includeLength is passed on to the bounds check.
        PbArguments.checkNotNull(address, "address");
        PbArguments.checkGreaterOrEqual(size, "size", 0, "0");

        int index = address.toIndex();

        if (PbIndices.isIndexOutOfBounds(index, size, includeLength))
            return -1;
        else if (!address.equals(PbStoreAddress.fromIndex(index, size)))
            return -1;
        else
            return index;
    }

    private final PbStoreElementList entries;
    /**
     * Views over the immutable list are created once per instance and handed out by every call;
     * only the descending views are created per call.
     */
    private final transient EntryIterable entryIterable;
    private final transient AddressesIterable addressesIterable;
    private final transient ValuesIterable valuesIterable;
    private final transient StoresIterable storesIterable;
    /**
     * Lazily cached hash of the element list; 0 means not yet computed.
     */
    private int hash;

    private PbStoreManaged(PbStoreManaged.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        entries = builder.entries.build();
        entryIterable = new EntryIterable(entries);
        addressesIterable = new AddressesIterable(entryIterable);
        valuesIterable = new ValuesIterable(entries);
        storesIterable = new StoresIterable(entries);
    }

    @Override
    public int length() {
        return entries.size();
    }

    @Override
    public boolean isEmpty() {
        return entries.isEmpty();
    }

    @Override
    public Iterable<PbStoreEntry> entries() {
        return entryIterable;
    }

    @Override
    public Iterable<PbStoreAddress> addresses() {
        return addressesIterable;
    }

    @Override
    public Iterable<PbStoreElement> elements() {
        // Unlike values() and stores(), elements are returned without filtering, so values and
        // nested stores appear together in list order.
        return entries.asList();
    }

    @Override
    public Iterable<PbStoreValue> values() {
        return valuesIterable;
    }

    @Override
    public Iterable<PbStore> stores() {
        return storesIterable;
    }

    @Override
    public Iterable<PbStoreEntry> descendingEntries() {
        return new DescendingEntryIterable(entries);
    }

    @Override
    public Iterable<PbStoreAddress> descendingAddresses() {
        return new AddressesIterable(new DescendingEntryIterable(entries));
    }

    @Override
    public Iterable<PbStoreElement> descendingElements() {
        return new DescendingElementIterable(entries);
    }

    @Override
    public Iterable<PbStoreValue> descendingValues() {
        return new ValuesIterable(new DescendingElementIterable(entries));
    }

    @Override
    public Iterable<PbStore> descendingStores() {
        return new StoresIterable(new DescendingElementIterable(entries));
    }

    @Override
    public boolean hasAddress(PbStoreAddress address) {
        // The length position is excluded, so only addresses of existing elements count.
        final boolean includeLength = false;
        return addressToIndex(address, includeLength) != -1;
    }

    public int addressToIndex(PbStoreAddress address, boolean includeLength) {
        return addressToIndex(address, entries.size(), includeLength);
    }

    @Override
    public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
        final boolean includeLength = false;
        int index = addressToIndex(address, includeLength);
        if (index != -1)
            return PbOptional.of(entries.get(index));
        else
            return PbOptional.empty();
    }

    /**
     * Out-of-range positions give an empty optional instead of throwing, whereas the builder's
     * getElement(int) passes the index straight to the list.
     */
    public PbOptional<PbStoreElement> getElement(int index) {
        if (!PbIndices.isIndexOutOfBounds(index, entries.size()))
            return PbOptional.of(entries.get(index));
        else
            return PbOptional.empty();
    }

    @Override
    public PbStoreManagedOrUnmanaged removeAllLocationsAndHints() {
        PbStoreManaged.Builder builder = newBuilder();
        if (!builder.removeAllLocationsAndHints())
            return this;
        else
            return builder.build();
    }

    @Override
    public PbStoreManaged.Builder newBuilder() {
        return PbStoreManaged.Builder.newInstance(this);
    }

    @Override
    public int hashCode() {
        if (hash == 0)
            hash = entries.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof PbStoreManaged))
            return false;

        PbStoreManaged other = (PbStoreManaged) obj;
        // Two stores whose cached hashes differ cannot be equal, so the list comparison is
        // skipped.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!entries.equals(other.entries))
            return false;

        return true;
    }

    @Override
    public int compareTo(PbStoreManaged other) {
        PbArguments.checkNotNull(other, "other");
        // Compares the two entry sequences, each entry carrying its address and element, through
        // PbIterables.compare.
        return PbIterables.compare(entries(), other.entries());
    }

    @Override
    public String toString() {
        return entries.toString();
    }

    /**
     * Mutable form of the store; its ascending views are created once and read the builder's list
     * live, so an iterator made after an edit sees that edit.
     */
    public static final class Builder implements PbStoreManagedOrUnmanaged.Builder {
        public static PbStoreManaged.Builder newInstance() {
            return new PbStoreManaged.Builder();
        }

        public static PbStoreManaged.Builder newInstance(int initialCapacity) {
            return new PbStoreManaged.Builder(initialCapacity);
        }

        public static PbStoreManaged.Builder newInstance(PbStoreManaged store) {
            return new PbStoreManaged.Builder(store);
        }

        private PbStoreElementList.Builder entries;
        private transient EntryIterable entryIterable;
        private transient AddressesIterable addressesIterable;
        private transient ValuesIterable valuesIterable;
        private transient StoresIterable storesIterable;

        private Builder() {
            // The views capture the list reference, so they must be created after entries is
            // assigned; entries is not reassigned after construction, so these views stay bound to
            // it.
            entries = PbStoreElementList.Builder.newInstance();
            entryIterable = new EntryIterable(entries);
            addressesIterable = new AddressesIterable(entryIterable);
            valuesIterable = new ValuesIterable(entries);
            storesIterable = new StoresIterable(entries);
        }

        private Builder(int initialCapacity) {
            entries = PbStoreElementList.Builder.newInstance(initialCapacity);
            entryIterable = new EntryIterable(entries);
            addressesIterable = new AddressesIterable(entryIterable);
            valuesIterable = new ValuesIterable(entries);
            storesIterable = new StoresIterable(entries);
        }

        private Builder(PbStoreManaged source) {
            PbArguments.checkNotNull(source, "source");

            // The builder starts from a list builder created from the source's elements.
            entries = source.entries.newBuilder();
            entryIterable = new EntryIterable(entries);
            addressesIterable = new AddressesIterable(entryIterable);
            valuesIterable = new ValuesIterable(entries);
            storesIterable = new StoresIterable(entries);
        }

        @Override
        public int length() {
            return entries.size();
        }

        @Override
        public boolean isEmpty() {
            return entries.isEmpty();
        }

        @Override
        public Iterable<PbStoreEntry> entries() {
            return entryIterable;
        }

        @Override
        public Iterable<PbStoreAddress> addresses() {
            return addressesIterable;
        }

        @Override
        public Iterable<PbStoreElement> elements() {
            return entries;
        }

        @Override
        public Iterable<PbStoreValue> values() {
            return valuesIterable;
        }

        @Override
        public Iterable<PbStore> stores() {
            return storesIterable;
        }

        @Override
        public Iterable<PbStoreEntry> descendingEntries() {
            return new DescendingEntryIterable(entries);
        }

        @Override
        public Iterable<PbStoreAddress> descendingAddresses() {
            return new AddressesIterable(new DescendingEntryIterable(entries));
        }

        @Override
        public Iterable<PbStoreElement> descendingElements() {
            return new DescendingElementIterable(entries);
        }

        @Override
        public Iterable<PbStoreValue> descendingValues() {
            return new ValuesIterable(new DescendingElementIterable(entries));
        }

        @Override
        public Iterable<PbStore> descendingStores() {
            return new StoresIterable(new DescendingElementIterable(entries));
        }

        @Override
        public boolean hasAddress(PbStoreAddress address) {
            final boolean includeLength = false;
            return addressToIndex(address, includeLength) != -1;
        }

        public int addressToIndex(PbStoreAddress address, boolean includeLength) {
            return PbStoreManaged.addressToIndex(address, entries.size(), includeLength);
        }

        @Override
        public PbOptional<PbStoreElement> getElement(PbStoreAddress address) {
            final boolean includeLength = false;
            int index = addressToIndex(address, includeLength);
            if (index != -1)
                return PbOptional.of(entries.get(index));
            else
                return PbOptional.empty();
        }

        /**
         * Unlike the store's getElement(int), this does no bounds check and leaves out-of-range
         * handling to the list.
         */
        public PbStoreElement getElement(int index) {
            return entries.get(index);
        }

        public void setElement(int index, PbStoreElement element) {
            entries.set(index, element);
        }

        public void ensureCapacity(int minCapacity) {
            entries.ensureCapacity(minCapacity);
        }

        /**
         * Prepending, inserting or deleting shifts the position, and so the address, of every
         * later element: after prepending to [a, b], a moves from position 0 to 1.
         */
        public void prependElement(PbStoreElement element) {
            entries.add(0, element);
        }

        public void appendElement(PbStoreElement element) {
            entries.add(element);
        }

        public void insertElement(int index, PbStoreElement element) {
            entries.add(index, element);
        }

        public void delElement(int index) {
            entries.remove(index);
        }

        @Override
        public void clear() {
            entries.clear();
        }

        @Override
        public boolean removeAllLocationsAndHints() {
            // Returns whether the list changed; the store's removeAllLocationsAndHints uses this
            // to decide whether to build a new instance.
            return entries.removeAllLocationsAndHints();
        }

        @Override
        public PbStoreManaged build() {
            // Every empty build yields the same shared instance; a non-empty build freezes the
            // list through entries.build() in the constructor.
            if (entries.isEmpty())
                return PbStoreManaged.getEmptyInstance();
            else
                return new PbStoreManaged(this);
        }

        @Override
        public int hashCode() {
            // Builds a store on every call, so the result follows the builder's current contents.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return build().equals(obj);
        }

        @Override
        public String toString() {
            return build().toString();
        }

        /**
         * Builder-side views over the mutable list builder; each iterator takes the list size
         * once, when it is created.
         */
        private static final class EntryIterable extends PbStoreManaged.BaseEntryIterable {
            private final PbStoreElementList.Builder elements;

            public EntryIterable(PbStoreElementList.Builder entries) {
                PbArguments.checkNotNull(entries, "entries");
                elements = entries;
            }

            @Override
            protected Iterator<PbStoreElement> newIterator() {
                return elements.iterator();
            }

            @Override
            protected int getCount() {
                return elements.size();
            }
        }

        private static final class DescendingEntryIterable extends PbStoreManaged.BaseEntryIterable {
            private final PbStoreElementList.Builder elements;

            public DescendingEntryIterable(PbStoreElementList.Builder elements) {
                PbArguments.checkNotNull(elements, "elements");
                this.elements = elements;
            }

            @Override
            protected Iterator<PbStoreElement> newIterator() {
                return elements.descendingIterator();
            }

            @Override
            protected int getCount() {
                return elements.size();
            }

            @Override
            protected boolean isDescending() {
                return true;
            }
        }

        public static final class DescendingElementIterable implements Iterable<PbStoreElement> {
            private final PbStoreElementList.Builder elements;

            public DescendingElementIterable(PbStoreElementList.Builder elements) {
                PbArguments.checkNotNull(elements, "elements");
                this.elements = elements;
            }

            @Override
            public Iterator<PbStoreElement> iterator() {
                return elements.descendingIterator();
            }
        }
    }

    /**
     * Subclasses supply the element iterator and the count; the count is taken once per iterator,
     * so every address in one pass is computed against the same size.
     */
    private static abstract class BaseEntryIterable implements Iterable<PbStoreEntry> {
        protected abstract Iterator<PbStoreElement> newIterator();

        protected abstract int getCount();

        protected boolean isDescending() {
            return false;
        }

        @Override
        public final Iterator<PbStoreEntry> iterator() {
            return new Iterator<PbStoreEntry>() {
                private final Iterator<PbStoreElement> it = newIterator();
                private final int count = getCount();
                private int index;

                @Override
                public PbStoreEntry next() {
                    // The underlying iterator advances first, so at the end of the list its
                    // exception is thrown before index is incremented.
                    PbStoreElement element = it.next();
                    // In descending iteration the position counts down from count - 1, so each
                    // element keeps the address of its list position.
                    int position = isDescending() ? count - 1 - index : index;
                    index++;
                    // For count 3 in descending order, index runs 0, 1, 2 while position runs 2,
                    // 1, 0, giving fromIndex(2, 3), fromIndex(1, 3), fromIndex(0, 3).
                    return PbStoreEntry.newInstance(PbStoreAddress.fromIndex(position, count), element);
                }

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }
            };
        }
    }

    /**
     * Ascending entries over the immutable list; the same instance is shared by entries() and
     * addresses().
     */
    private static final class EntryIterable extends BaseEntryIterable {
        private final PbStoreElementList elements;

        public EntryIterable(PbStoreElementList elements) {
            PbArguments.checkNotNull(elements, "elements");
            this.elements = elements;
        }

        @Override
        protected Iterator<PbStoreElement> newIterator() {
            return elements.iterator();
        }

        @Override
        protected int getCount() {
            return elements.size();
        }
    }

    /**
     * Takes each entry's address, so addresses follow the same position logic as the entry view
     * they wrap, descending included.
     */
    private static final class AddressesIterable implements Iterable<PbStoreAddress> {
        private final BaseEntryIterable entryIterable;

        public AddressesIterable(BaseEntryIterable entryIterable) {
            PbArguments.checkNotNull(entryIterable, "entryIterable");
            this.entryIterable = entryIterable;
        }

        @Override
        public Iterator<PbStoreAddress> iterator() {
            return new Iterator<PbStoreAddress>() {
                private Iterator<PbStoreEntry> it = entryIterable.iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public PbStoreAddress next() {
                    return it.next().getAddress();
                }
            };
        }
    }

    private static final class ValuesIterable implements Iterable<PbStoreValue> {
        private final Iterable<PbStoreElement> elements;

        public ValuesIterable(Iterable<PbStoreElement> elements) {
            PbArguments.checkNotNull(elements, "elements");
            this.elements = elements;
        }

        @Override
        public Iterator<PbStoreValue> iterator() {
            // Keeps only the elements that are PbStoreValue instances and casts them, so nested
            // stores are skipped; the element order of the wrapped iterable is kept.
            return PbCastIterator.newInstance(
                    PbFilteringIterator.newInstance(elements.iterator(), element -> element instanceof PbStoreValue));
        }
    }

    private static final class StoresIterable implements Iterable<PbStore> {
        private final Iterable<PbStoreElement> elements;

        public StoresIterable(Iterable<PbStoreElement> elements) {
            PbArguments.checkNotNull(elements, "elements");
            this.elements = elements;
        }

        @Override
        public Iterator<PbStore> iterator() {
            // Keeps only the elements that are nested PbStore instances and casts them, skipping
            // values.
            return PbCastIterator.newInstance(
                    PbFilteringIterator.newInstance(elements.iterator(), element -> element instanceof PbStore));
        }
    }

    /**
     * Descending entries over the immutable list; positions count down from size - 1 as set in
     * BaseEntryIterable.
     */
    private static final class DescendingEntryIterable extends BaseEntryIterable {
        private final PbStoreElementList elements;

        public DescendingEntryIterable(PbStoreElementList elements) {
            PbArguments.checkNotNull(elements, "elements");
            this.elements = elements;
        }

        @Override
        protected Iterator<PbStoreElement> newIterator() {
            return elements.descendingIterator();
        }

        @Override
        protected int getCount() {
            return elements.size();
        }

        @Override
        protected boolean isDescending() {
            return true;
        }
    }

    /**
     * Walks the immutable list backwards and yields bare elements without addresses; the
     * descending value and store views filter on top of it.
     */
    public static final class DescendingElementIterable implements Iterable<PbStoreElement> {
        private final PbStoreElementList elements;

        public DescendingElementIterable(PbStoreElementList elements) {
            PbArguments.checkNotNull(elements, "elements");
            this.elements = elements;
        }

        @Override
        public Iterator<PbStoreElement> iterator() {
            return elements.descendingIterator();
        }
    }
}

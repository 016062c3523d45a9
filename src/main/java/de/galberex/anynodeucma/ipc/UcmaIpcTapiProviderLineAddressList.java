package de.galberex.anynodeucma.ipc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * An immutable list of UcmaIpcTapiProviderLineAddress instances.
 * </p>
 * <p>
 * This class provides a method called store() that converts the list
 * into a Store instance by assigning list indices to the store addresses.
 * </p>
 * <p>
 * When restoring a list from a Store instance, all values of the store are
 * taken in iteration order; values that are not valid addresses are ignored.
 * </p>
 */
public final class UcmaIpcTapiProviderLineAddressList implements Iterable<UcmaIpcTapiProviderLineAddress> {

    // -----------------------------------------------------------------------------------------------------------------
    // Static fields
    // -----------------------------------------------------------------------------------------------------------------

    private static final UcmaIpcTapiProviderLineAddressList EMPTY_INSTANCE = new UcmaIpcTapiProviderLineAddressList(ImmutableList.<UcmaIpcTapiProviderLineAddress>of());

    // -----------------------------------------------------------------------------------------------------------------
    // Static methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Returns the empty instance.
     *
     * @return the empty instance of this class.
     */
    public static UcmaIpcTapiProviderLineAddressList getEmptyInstance() {
        // One shared empty instance, which copyOf also returns for empty input.
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new, immutable list instance containing the specified
     * UcmaIpcTapiProviderLineAddress instances.
     *
     * @param ucmaIpcTapiProviderLineAddresses the instances the list instance shall contain.
     * @return the empty instance if the specified list is empty, otherwise a new,
     *         immutable list instance containing the specified instances.
     */
    public static UcmaIpcTapiProviderLineAddressList copyOf(List<UcmaIpcTapiProviderLineAddress> ucmaIpcTapiProviderLineAddresses) {
        // Rejects a null list. Null elements are rejected later by ImmutableList.copyOf.
        PbArguments.checkNotNull(ucmaIpcTapiProviderLineAddresses, "addresses");

        // Every empty result maps to the same object, so reverse() or subList() of an empty range
        // makes no new instance.
        if (ucmaIpcTapiProviderLineAddresses.isEmpty()) {
            return getEmptyInstance();
        }

        // A defensive copy, so later changes to the caller's list do not reach this object.
        return new UcmaIpcTapiProviderLineAddressList(ImmutableList.copyOf(ucmaIpcTapiProviderLineAddresses));
    }

    /**
     * Restores a UcmaIpcTapiProviderLineAddressList instance from the specified Store instance.
     *
     * Let x be the return value of this method. x is considered indistinguishable
     * from the Builder instance that was used for initialization of the specified
     * store object.
     *
     * @param store the Store instance to restore the
     *              UcmaIpcTapiProviderLineAddressList instance from.
     * @return a UcmaIpcTapiProviderLineAddressList instance restored from the
     *         specified Store instance.
     */
    public static UcmaIpcTapiProviderLineAddressList restore(PbStore store) {
        // Skips store values that are not valid addresses, so the result can be shorter than the
        // store.
        return Builder.restore(store).build();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------------------------------

    // The list contents.
    private final ImmutableList<UcmaIpcTapiProviderLineAddress> addresses;

    // The hash code.
    private int hash;

    // -----------------------------------------------------------------------------------------------------------------
    // Constructors
    // -----------------------------------------------------------------------------------------------------------------
    // Initializes a new UcmaIpcTapiProviderLineAddressList instance by means of the specified
    // ImmutableList instance.
    private UcmaIpcTapiProviderLineAddressList(ImmutableList<UcmaIpcTapiProviderLineAddress> addresses) {
        // The constructor is private. Callers reach it through copyOf() or build(), which always
        // pass an immutable copy.
        PbArguments.checkNotNull(addresses, "addresses");

        this.addresses = addresses;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Queries whether this list is empty.
     *
     * @return <code>true</code> if this list is empty, <code>false</code>
     *         otherwise.
     */
    public boolean isEmpty() {
        return this.addresses.isEmpty();
    }

    /**
     * Returns the number of elements in this list.
     *
     * @return the number of elements in this list.
     */
    public int size() {
        return this.addresses.size();
    }

    /**
     * <p>
     * Queries whether this list contains the specified element.
     * </p>
     * <p>
     * <b>Example:</b>
     * <pre>
     * list1 = {1, 2, 3}
     * list2 = {3, 2, 1}
     * list3 = {1, 1, 2, 3, 3}
     * list4 = {}
     *
     * list1.contains(2) = true
     * list2.contains(2) = true
     * list3.contains(2) = true
     * list4.contains(2) = false
     * </pre>
     * </p>
     * <p>
     * <b>Remark:</b>
     * <pre>
     *     list.contains(element)
     * iff list.indexOf(element) != -1
     * </pre>
     * </p>
     *
     * @param address the element to check for containment.
     * @return <code>true</code> if this list contains the specified element,
     *         <code>false</code> otherwise.
     */
    public boolean contains(UcmaIpcTapiProviderLineAddress address) {
        // Unlike indexOf(), this method passes the argument straight to the list without a null
        // check.
        return this.addresses.contains(address);
    }

    /**
     * <p>
     * Queries whether this list contains the elements of the other specified
     * list.
     * </p>
     * <p>
     * <b>Example:</b>
     * <pre>
     * list1 = {1, 2, 3}
     * list2 = {3, 2, 1}
     * list3 = {1, 1, 2, 3, 3}
     * list4 = {}
     *
     * list1.containsAll(list1) = true
     * list1.containsAll(list2) = true
     * list1.containsAll(list3) = true
     * list1.containsAll(list4) = true
     * </pre>
     * </p>
     *
     * @param list The other list.
     * @return <code>true</code> if this list contains the elements of the second
     *         list, <code>false</code> otherwise.
     */
    public boolean containsAll(UcmaIpcTapiProviderLineAddressList list) {
        PbArguments.checkNotNull(list, "list");

        return this.addresses.containsAll(list.addresses);
    }

    /**
     * <p>
     * Queries the position of the first occurrence of the specified element with
     * the list instance.
     * </p>
     * <p>
     * If the list contains the specified element the position of its first
     * occurrence is returned. Otherwise -1 is returned.
     * </p>
     * <p>
     * <b>Example:</b>
     * <pre>
     * list1 = {1, 2, 3}
     * list2 = {3, 2, 1}
     * list3 = {1, 1, 2, 3, 3}
     * list4 = {}
     *
     * list1.indexOf(2) = 1
     * list2.indexOf(2) = 1
     * list3.indexOf(2) = 2
     * list4.indexOf(2) = -1
     * </pre>
     * </p>
     *
     * @param address the element to query the position of.
     * @return the position of the first occurrence of the specified element with
     *         this list instance if the list contains the element, -1 otherwise.
     */
    public int indexOf(UcmaIpcTapiProviderLineAddress address) {
        // A null argument fails here rather than returning -1.
        PbArguments.checkNotNull(address, "address");

        return this.addresses.indexOf(address);
    }

    /**
     * <p>
     * Queries the position of the last occurrence of the specified element with
     * the list instance.
     * </p>
     * <p>
     * If the list contains the specified element the position of its last
     * occurrence is returned. Otherwise -1 is returned.
     * </p>
     * <p>
     * <b>Example:</b>
     * <pre>
     * list1 = {1, 2, 3}
     * list2 = {3, 2, 1}
     * list3 = {1, 1, 2, 3, 3}
     * list4 = {}
     *
     * list1.lastIndexOf(2) = 1
     * list2.lastIndexOf(2) = 1
     * list3.lastIndexOf(2) = 2
     * list4.lastIndexOf(2) = -1
     * </pre>
     * </p>
     *
     * @param address the element to query the position of.
     * @return the position of the last occurrence of the specified element with
     *         this list instance if the list contains the specified element,
     *         -1 otherwise.
     */
    public int lastIndexOf(UcmaIpcTapiProviderLineAddress address) {
        PbArguments.checkNotNull(address, "address");

        return this.addresses.lastIndexOf(address);
    }

    /**
     * Returns the element at the specified position of the list.
     *
     * @param index the position of the element to return.
     * @return the UcmaIpcTapiProviderLineAddress instance at the specified position of the
     *         list.
     * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
     *                                   list.
     */
    public UcmaIpcTapiProviderLineAddress get(int index) {
        return this.addresses.get(index);
    }

    @Override
    public Iterator<UcmaIpcTapiProviderLineAddress> iterator() {
        return this.addresses.iterator();
    }

    /**
     * Returns a list iterator of the elements in this list.
     *
     * @return a list iterator of the elements in this list.
     */
    public ListIterator<UcmaIpcTapiProviderLineAddress> listIterator() {
        return this.addresses.listIterator();
    }

    /**
     * Returns a list iterator of the elements in this list (in proper sequence),
     * starting at the specified position in this list.
     *
     * @param index index of the first element to be returned from the list
     *              iterator (by a call to the next method)
     * @return a list iterator of the elements in this list
     * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
     *                                   list.
     */
    public ListIterator<UcmaIpcTapiProviderLineAddress> listIterator(int index) {
        return this.addresses.listIterator(index);
    }

    /**
     * <p>
     * Returns a new list instance consisting of the elements of this list in
     * reverse order.
     * </p>
     * <p>
     * <b>Example:</b>
     * <pre>
     * listA                   = { a[0], a[1], a[2], a[3] }
     * listB = listA.reverse() = { a[3], a[2], a[1], a[0] }
     * </pre>
     * </p>
     *
     * @return a new list instance consisting of the elements of this list in
     *         reverse order.
     */
    public UcmaIpcTapiProviderLineAddressList reverse() {
        // The reversed view is copied into a new immutable list. An empty list yields the shared
        // empty instance.
        return copyOf(this.addresses.reverse());
    }

    /**
     * Returns a sub list of this list.
     *
     * @param fromIndex Start index (inclusive).
     * @param toIndex   End index (exclusive).
     * @return a sub list of this list.
     * @throws IndexOutOfBoundsException Thrown if the specified positions are out of range.
     */
    public UcmaIpcTapiProviderLineAddressList subList(int fromIndex, int toIndex) {
        // Bounds follow List.subList: an invalid range throws, and an empty range yields the
        // shared empty instance.
        return copyOf(this.addresses.subList(fromIndex, toIndex));
    }

    /**
     * Returns an array containing all elements of this list in proper sequence.
     *
     * @return an array containing UcmaIpcTapiProviderLineAddress instances
     *         contained in this list in proper sequence.
     */
    public UcmaIpcTapiProviderLineAddress[] toArray() {
        // The array is sized exactly, so the list fills it without reallocating.
        return this.addresses.toArray(new UcmaIpcTapiProviderLineAddress[this.size()]);
    }

    /**
     * Returns the Store representation of this list.
     *
     * <p>
     * Note that this method assigns list indices to the UcmaIpcTapiProviderLineAddress
     * objects contained in this list. See {@link #restore(Store)} for
     * further reference.
     * </p>
     *
     * @return a Store instance containing a mapping between list indices and
     *         the contained UcmaIpcTapiProviderLineAddress instances.
     */
    public PbStore store() {
        // Each element is keyed by its position. The size is also passed, so keys depend on both
        // the index and the list length.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int           index        = 0;

        for (UcmaIpcTapiProviderLineAddress address : addresses) {
            // index++ gives keys 0, 1, 2 and so on, in iteration order. For a list of three
            // addresses this yields positions 0 to 2.
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, this.size()), address);
        }

        return storeBuilder.build();
    }

    /**
     * Returns a new Builder instance, whose initial configuration is copied
     * from this object.
     *
     * @return a new Builder instance, whose initial configuration is copied
     *         from this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Object
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int result = this.hash;

        // A list whose hash is really 0 is recomputed on every call. The answer is still correct.
        if (result == 0) {
            result    = addresses.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UcmaIpcTapiProviderLineAddressList)) {
            return false;
        }

        UcmaIpcTapiProviderLineAddressList other = (UcmaIpcTapiProviderLineAddressList)obj;

        // A fast reject only when both hashes are cached, non-zero and different. Otherwise the
        // elements are compared in order.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        return addresses.equals(other.addresses);
    }

    @Override
    public String toString() {
        // The text form is the indexed Store form.
        return store().toString();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Builder
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * A builder for UcmaIpcTapiProviderLineAddressLists.
     *
     * This class provides a builder pattern implementation for constructing
     * UcmaIpcTapiProviderLineAddressList objects.
     *
     * @see UcmaIpcTapiProviderLineAddressList
     */
    public static final class Builder {

        // -------------------------------------------------------------------------------------------------------------
        // Static methods
        // -------------------------------------------------------------------------------------------------------------
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new, empty, mutable builder instance with the specified initial
         * capacity of its backing array list.
         *
         * @param initialCapacity the initial capacity of the backing array list.
         * @return Builder instance with initial capacity of initialCapacity and
         *         length of 0.
         * @throws IllegalArgumentException Thrown if initialCapacity is negative.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Creates a new, mutable builder instance whose contents initially consists
         * of a copy of the contained elements of the specified Collection
         * instance.
         *
         * @param ucmaIpcTapiProviderLineAddresses the Collection instance to copy the contents of.
         * @return a new, mutable builder instance whose contents initially consists
         *         of a copy of the contained elements of the specified Collection
         *         instance.
         */
        public static Builder copyOf(Collection<? extends UcmaIpcTapiProviderLineAddress> ucmaIpcTapiProviderLineAddresses) {
            return new Builder(ucmaIpcTapiProviderLineAddresses);
        }

        /**
         * Creates a new, mutable builder instance whose contents initially consists
         * of a copy of the contained elements of the specified
         * UcmaIpcTapiProviderLineAddressList instance.
         *
         * @param source the UcmaIpcTapiProviderLineAddressList instance to copy the
         *               contents of.
         * @return a new, mutable Builder instance whose contents initially consists
         *         of a copy of the contained elements of the specified
         *         UcmaIpcTapiProviderLineAddressList instance.
         */
        public static Builder copyOf(UcmaIpcTapiProviderLineAddressList source) {
            return new Builder(source);
        }

        // Restores a Builder instance from the specified store object.
        //
        // Let x be the return value of this method. x is considered indistinguishable
        // from the Builder instance that was used for initialization of the specified
        // store object.
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Pre-sizes the backing list. This only affects capacity, not content or order.
            Builder builder = newInstance(store.stores().size());

            // Values that are not valid addresses are skipped.
            for (String addressValue : store.values()) {
                // Invalid values are dropped silently, so a store with five values and one invalid
                // value restores to four addresses.
                if (UcmaIpcTapiProviderLineAddress.isOk(addressValue)) {
                    builder.add(UcmaIpcTapiProviderLineAddress.newInstance(addressValue));
                }
            }

            return builder;
        }

        // -------------------------------------------------------------------------------------------------------------
        // Fields
        // -------------------------------------------------------------------------------------------------------------

        // The backing list.
        private final List<UcmaIpcTapiProviderLineAddress> addresses;

        // -------------------------------------------------------------------------------------------------------------
        // Constructors
        // -------------------------------------------------------------------------------------------------------------

        /**
         * Constructs an empty, mutable Builder instance.
         */
        private Builder() {
            // Every constructor creates its own ArrayList, so builders never share backing
            // storage.
            this.addresses = new ArrayList<UcmaIpcTapiProviderLineAddress>();
        }

        /**
         * Creates a new, empty and mutable builder instance.
         *
         * @param initialCapacity The initial backing list capacity to use.
         * @throws IllegalArgumentException Thrown if the specified capacity is negative.
         */
        private Builder(int initialCapacity) {
            // A negative capacity throws IllegalArgumentException from ArrayList.
            this.addresses = new ArrayList<UcmaIpcTapiProviderLineAddress>(initialCapacity);
        }

        /**
         * Constructs a mutable Builder instance whose contents initially consists
         * of a copy of the elements of the specified Collection instance.
         *
         * @param addresses The contents of the builder.
         */
        private Builder(Collection<? extends UcmaIpcTapiProviderLineAddress> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");

            // Copies the collection, so later changes to the source do not affect this builder.
            this.addresses = new ArrayList<UcmaIpcTapiProviderLineAddress>(addresses);
        }

        /**
         * Creates a new, mutable builder instance whose contents initially consists
         * of the contained elements of the specified
         * UcmaIpcTapiProviderLineAddressList instance.
         *
         * @param source the UcmaIpcTapiProviderLineAddressList instance to copy the
         *               contents of.
         */
        private Builder(UcmaIpcTapiProviderLineAddressList source) {
            PbArguments.checkNotNull(source, "source");

            // Copies out of the immutable list so the builder can be changed freely.
            this.addresses = new ArrayList<UcmaIpcTapiProviderLineAddress>(source.addresses);
        }

        // -------------------------------------------------------------------------------------------------------------
        // Methods
        // -------------------------------------------------------------------------------------------------------------

        /**
         * Returns the number of elements in this builder.
         *
         * @return the number of elements in this builder.
         */
        public int size() {
            return this.addresses.size();
        }

        /**
         * <p>
         * Queries whether this builder is empty.
         * </p>
         *
         * @return <code>true</code> if this builder is empty, <code>false</code>
         *         otherwise.
         */
        public boolean isEmpty() {
            return this.addresses.isEmpty();
        }

        /**
         * Queries whether this builder contains the specified element.
         *
         * @param address the element to check for presence.
         * @return <code>true</code> if this builder contains the specified element,
         *         <code>false</code> otherwise.
         */
        public boolean contains(UcmaIpcTapiProviderLineAddress address) {
            // Null is rejected, unlike in the list's own contains().
            PbArguments.checkNotNull(address, "address");

            return this.addresses.contains(address);
        }

        /**
         * Queries whether this builder contains the elements of the specified
         * UcmaIpcTapiProviderLineAddressList instance.
         *
         * @param list the other UcmaIpcTapiProviderLineAddressList instance containing the
         *             elements whose presence in this builder to query.
         * @return <code>true</code> if this builder contains the elements of the
         *         other UcmaIpcTapiProviderLineAddressList instance,
         *         <code>false</code> otherwise.
         */
        public boolean containsAll(UcmaIpcTapiProviderLineAddressList list) {
            PbArguments.checkNotNull(list, "list");

            return this.addresses.containsAll(list.addresses);
        }

        /**
         * Adds the specified element to this builder.
         *
         * @param address element to be appended to this list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         */
        public boolean add(UcmaIpcTapiProviderLineAddress address) {
            // Null elements are refused here, which keeps build() from receiving a null element.
            PbArguments.checkNotNull(address, "address");

            // Always true for an ArrayList, because adding always changes it.
            return this.addresses.add(address);
        }

        /**
         * Adds the specified element at the specified position of this builder.
         *
         * @param index   index at which the specified element is to be inserted.
         * @param address element to be inserted.
         */
        public void add(int index, UcmaIpcTapiProviderLineAddress address) {
            PbArguments.checkNotNull(address, "address");

            // A valid index runs from 0 to size(). Other values throw IndexOutOfBoundsException.
            this.addresses.add(index, address);
        }

        /**
         * Adds all elements of the specified UcmaIpcTapiProviderLineAddressList
         * instance to this builder.
         *
         * @param list list instance whose elements to append to this list.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code>
         *         otherwise.
         */
        public boolean addAll(UcmaIpcTapiProviderLineAddressList list) {
            PbArguments.checkNotNull(list, "list");

            return this.addresses.addAll(list.addresses);
        }

        /**
         * Adds all elements of the specified Builder instance to this
         * builder.
         *
         * @param builder Builder instance whose elements to append to this
         *                list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         */
        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            // Passing this builder to itself appends a copy of its current elements.
            return this.addresses.addAll(builder.addresses);
        }

        /**
         * Adds all elements of the specified Collection instance to this
         * builder.
         *
         * @param addresses Collection instance whose elements to append to this
         *                  list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         */
        public boolean addAll(Collection<UcmaIpcTapiProviderLineAddress> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");

            // This collection path does not check elements for null. A null element fails later in
            // build().
            return this.addresses.addAll(addresses);
        }

        /**
         * Inserts all elements of the specified UcmaIpcTapiProviderLineAddressList
         * instance into this builder, starting at the specified position.
         *
         * @param index index at which to insert the first element from the
         *              list.
         * @param list list instance whose elements to insert into this list.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code>
         *         otherwise.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of this
         *                                   builder.
         */
        public boolean addAll(int index, UcmaIpcTapiProviderLineAddressList list) {
            PbArguments.checkNotNull(list, "list");

            return this.addresses.addAll(index, list.addresses);
        }

        /**
         * Inserts all elements of the specified Builder instance into this
         * builder, starting at the specified position.
         *
         * @param index   index at which to insert the first element from the list.
         * @param builder Builder instance whose elements to insert into this
         *                list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of this
         *                                   builder.
         */
        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.addresses.addAll(index, builder.addresses);
        }

        /**
         * Inserts all elements of the specified Collection instance into this
         * builder, starting at the specified position.
         *
         * @param index     index at which to insert the first element from the
         *                  list.
         * @param addresses Collection instance whose elements to insert into this
         *                  list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of this
         *                                   builder.
         */
        public boolean addAll(int index, Collection<UcmaIpcTapiProviderLineAddress> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");

            // Elements from this collection are not checked for null here either.
            return this.addresses.addAll(index, addresses);
        }

        /**
         * Removes the first occurrence of the specified element from this
         * builder.
         *
         * @param address element to be removed from this builder.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code> otherwise.
         */
        public boolean remove(UcmaIpcTapiProviderLineAddress address) {
            PbArguments.checkNotNull(address, "address");

            // Removes only the first equal element. Duplicates after it stay.
            return this.addresses.remove(address);
        }

        /**
         * Removes the element at the specified position from this builder.
         *
         * @param index position of the element to remove.
         * @return the removed element.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
         *                                   list.
         */
        public UcmaIpcTapiProviderLineAddress remove(int index) {
            // Chosen over remove(Object) by overload resolution when an int is passed.
            return this.addresses.remove(index);
        }

        /**
         * Removes all of this builder's elements that are also contained in the
         * specified UcmaIpcTapiProviderLineAddressList instance.
         *
         * @param list UcmaIpcTapiProviderLineAddressList instance containing
         *             elements to be removed from this list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         */
        public boolean removeAll(UcmaIpcTapiProviderLineAddressList list) {
            PbArguments.checkNotNull(list, "list");

            return this.addresses.removeAll(list.addresses);
        }

        /**
         * Removes all of this builder's elements that are also contained in the
         * specified Builder instance.
         *
         * @param builder Builder instance containing elements to be removed
         *                from this builder.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code> otherwise.
         */
        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.addresses.removeAll(builder.addresses);
        }

        /**
         * Removes all of this builder's elements that are also contained in the
         * specified Collection instance.
         *
         * @param addresses Collection instance containing elements to be removed from
         *                  this list.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code> otherwise.
         */
        public boolean removeAll(Collection<UcmaIpcTapiProviderLineAddress> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");

            // Removes every occurrence of each matching element, not just the first.
            return this.addresses.removeAll(addresses);
        }

        /**
         * Retains in this builder only those elements contained in the specified
         * UcmaIpcTapiProviderLineAddressList instance.
         *
         * @param list UcmaIpcTapiProviderLineAddressList instance containing
         *             elements to be retained in this list.
         * @return <code>true</code> if this builder has changed as a result of the
         *         call, <code>false</code> otherwise.
         */
        public boolean retainAll(UcmaIpcTapiProviderLineAddressList list) {
            PbArguments.checkNotNull(list, "list");

            return this.addresses.retainAll(list.addresses);
        }

        /**
         * Retains in this builder only those elements contained in the specified
         * Builder instance.
         *
         * @param builder Builder instance containing elements to be retained in
         *                this builder.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code> otherwise.
         */
        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");

            return this.addresses.retainAll(builder.addresses);
        }

        /**
         * Retains in this builder only those elements contained in the specified
         * Collection instance.
         *
         * @param addresses Collection instance containing elements to be retained in
         *                  this list.
         * @return <code>true</code> if this builder has changed as a result of
         *         the call, <code>false</code> otherwise.
         */
        public boolean retainAll(Collection<UcmaIpcTapiProviderLineAddress> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");

            // Duplicates that are in the argument are all kept.
            return this.addresses.retainAll(addresses);
        }

        /**
         * Removes all elements from this builder.
         */
        public void clear() {
            this.addresses.clear();
        }

        /**
         * Returns the element at the specified position of this builder.
         *
         * @param index the position of the element to return.
         * @return the UcmaIpcTapiProviderLineAddress instance at the specified
         *         position of this builder.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
         *                                   list.
         */
        public UcmaIpcTapiProviderLineAddress get(int index) {
            return this.addresses.get(index);
        }

        /**
         * Replaces the element at the specified position within this builder with
         * the specified element.
         *
         * @param index   position of the element to be replaced.
         * @param address replacement element.
         * @return the previous element at the corresponding position of this
         *         builder.
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
         *                                   list.
         */
        public UcmaIpcTapiProviderLineAddress set(int index, UcmaIpcTapiProviderLineAddress address) {
            PbArguments.checkNotNull(address, "address");

            // A valid index runs from 0 to size()-1. Null replacements are rejected.
            return this.addresses.set(index, address);
        }

        /**
         * Queries the position of the first occurrence of the specified element
         * within this builder.
         * <p>
         * If the builder contains the specified element the position of its first
         * occurrence is returned. Otherwise -1 is returned.
         * </p>
         *
         * @param address the element to query the position of.
         * @return the position of the first occurrence of the specified element
         *         within this builder if the builder contains the specified
         *         element, -1 otherwise.
         */
        public int indexOf(UcmaIpcTapiProviderLineAddress address) {
            PbArguments.checkNotNull(address, "address");

            return this.addresses.indexOf(address);
        }

        /**
         * Queries the position of the last occurrence of the specified element
         * within this builder.
         * <p>
         * If the list contains the specified element the position of its last
         * occurrence is returned. Otherwise -1 is returned.
         * </p>
         *
         * @param address the element to query the position of.
         * @return the position of the last occurrence of the specified element
         *         within this builder if builder contains the specified element,
         *         -1 otherwise.
         */
        public int lastIndexOf(UcmaIpcTapiProviderLineAddress address) {
            PbArguments.checkNotNull(address, "address");

            return this.addresses.lastIndexOf(address);
        }

        /**
         * Returns an iterator over the elements in this builder in proper
         * sequence.
         *
         * @return an iterator over the elements in this builder in proper
         *         sequence.
         */
        public Iterator<UcmaIpcTapiProviderLineAddress> iterator() {
            // The iterator writes through to the backing list, so remove() on it changes the
            // builder.
            return this.addresses.iterator();
        }

        /**
         * Returns a list iterator of the elements in this builder.
         *
         * @return a list iterator of the elements in this builder.
         */
        public ListIterator<UcmaIpcTapiProviderLineAddress> listIterator() {
            return this.addresses.listIterator();
        }

        /**
         * Returns a list iterator of the elements in this builder, starting at
         * the specified position in this builder.
         *
         * @param index index of the first element to be returned from the list
         *              iterator (by a call to the next method)
         * @return a list iterator of the elements in this builder
         * @throws IndexOutOfBoundsException Thrown if the specified position is out of bounds of the
         *                                   list.
         */
        public ListIterator<UcmaIpcTapiProviderLineAddress> listIterator(int index) {
            return this.addresses.listIterator(index);
        }

        /**
         * Returns a sub list of this builder.
         *
         * @param fromIndex Start index (inclusive).
         * @param toIndex   End index (exclusive).
         * @return a new Builder instance containing a copy of the specified range of this builder.
         * @throws IndexOutOfBoundsException Thrown if the specified positions are out of range.
         *
         * @throws IllegalArgumentException  Thrown if fromIndex &gt; toIndex.
         */
        public Builder subList(int fromIndex, int toIndex) {
            // Copies the range into a new builder instead of returning a view, so changes to
            // either one stay separate.
            return new Builder(this.addresses.subList(fromIndex, toIndex));
        }

        /**
         * @return an array containing UcmaIpcTapiProviderLineAddress instances
         *         contained in this builder in proper sequence.
         * @see List#toArray()
         */
        public UcmaIpcTapiProviderLineAddress[] toArray() {
            // The array has exactly size() slots.
            return this.addresses.toArray(new UcmaIpcTapiProviderLineAddress[size()]);
        }

        /**
         * Builds an UcmaIpcTapiProviderLineAddressList instance from this Builder
         * instance. Note that changing this Builder instance has no
         * influence on the returned UcmaIpcTapiProviderLineAddressList instance.
         *
         * @return UcmaIpcTapiProviderLineAddressList instance built from this Builder
         *         instance.
         */
        public UcmaIpcTapiProviderLineAddressList build() {
            // Copies the elements into an immutable list, or returns the shared empty instance
            // when the builder is empty.
            return UcmaIpcTapiProviderLineAddressList.copyOf(this.addresses);
        }

        /**
         * Returns the Store representation of the
         * UcmaIpcTapiProviderLineAddressList instance that would be built by a
         * call to the {@link #build()} method.
         *
         * @return the Store representation of the
         *         UcmaIpcTapiProviderLineAddressList instance that would be built
         *         by a call to the {@link #build()} method.
         */
        public PbStore store() {
            // Builds a snapshot first, so the output equals build().store().
            return build().store();
        }

        // -------------------------------------------------------------------------------------------------------------
        // Object
        // -------------------------------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Content-based and changes with every modification, so do not keep a builder as a
            // hash key while changing it.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder)obj;

            // Compares by content and order through built snapshots.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}

/*
 * Immutable, ordered list of InAddressAndPrefix entries backed by a Guava ImmutableList, with a
 * mutable Builder backed by an ArrayList. Builder.build snapshots the builder's contents through
 * copyOf, and newBuilder copies a list back into a fresh builder, so neither side sees later
 * changes to the other. store writes each entry as a string into a PbStore array, and can write a
 * bare address for entries without a prefix. restore reads such a store back, accepting bare
 * addresses only when asked. Lookups by InAddress alone ignore prefixes. The list hash is computed
 * lazily and cached.
 */
package de.galberex.xzwo.in;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import de.galberex.in.InAddressAndPrefix;
import de.galberex.in.InAddressList;

public final class InAddressAndPrefixList implements
        Iterable<InAddressAndPrefix> {

    /**
     * Returned by copyOf for any empty input, so reverse, subList and Builder.build of nothing all
     * share it.
     */
    private static final InAddressAndPrefixList EMPTY_INSTANCE = new InAddressAndPrefixList(
            ImmutableList.<InAddressAndPrefix> of());

    public static InAddressAndPrefixList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Creates a new instance with a snapshot of the {@code addresses}.
     * 
     * @param addresses
     *            addresses to copy
     * @return new instance
     */
    public static InAddressAndPrefixList copyOf(List<InAddressAndPrefix> addresses) {
        PbArguments.checkNotNull(addresses, "addresses");
        if (addresses.isEmpty()) {
            return getEmptyInstance();
        }
        // Takes a snapshot; Guava's ImmutableList.copyOf throws on null elements.
        return new InAddressAndPrefixList(ImmutableList.copyOf(addresses));
    }

    public static InAddressAndPrefixList restore(PbStore store,
            boolean acceptOmittedEmptyPrefix) {
        return Builder.restore(store, acceptOmittedEmptyPrefix).build();
    }

    private final ImmutableList<InAddressAndPrefix> addresses;
    /**
     * Cached hash, where 0 means "not yet computed". A list whose real hash is 0 recomputes on
     * every call, which gives the same answer. Concurrent callers at worst compute and store the
     * same value twice.
     */
    private int hash;

    private InAddressAndPrefixList(ImmutableList<InAddressAndPrefix> addresses) {
        PbArguments.checkNotNull(addresses, "addresses");
        this.addresses = addresses;
    }

    public boolean isEmpty() {
        return addresses.isEmpty();
    }

    public int size() {
        return addresses.size();
    }

    public List<InAddressAndPrefix> asList() {
        // Returns the backing ImmutableList itself; callers cannot change it through this view.
        return addresses;
    }

    public boolean contains(InAddressAndPrefix address) {
        // Matches on both address and prefix, so an entry with a different prefix does not count.
        return addresses.contains(address);
    }

    public boolean containsAll(InAddressAndPrefixList list) {
        PbArguments.checkNotNull(list, "list");
        return addresses.containsAll(list.addresses);
    }

    /**
     * Ignores prefixes: true if any entry has this address. This is a linear scan.
     */
    public boolean contains(InAddress address) {
        PbArguments.checkNotNull(address, "address");
        for (InAddressAndPrefix addressAndPrefix : addresses) {
            if (addressAndPrefix.getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every address must appear in some entry, whatever its prefix. The cost is size times list
     * length. An empty list gives true.
     */
    public boolean containsAll(InAddressList list) {
        PbArguments.checkNotNull(list, "list");
        for (InAddress address : list) {
            if (!contains(address)) {
                return false;
            }
        }
        return true;
    }

    public int indexOf(InAddressAndPrefix address) {
        PbArguments.checkNotNull(address, "address");
        // Uses equals on the whole entry, so the prefix must match too. Returns -1 when absent.
        return addresses.indexOf(address);
    }

    public int lastIndexOf(InAddressAndPrefix address) {
        PbArguments.checkNotNull(address, "address");
        return addresses.lastIndexOf(address);
    }

    public InAddressAndPrefix get(int index) {
        return addresses.get(index);
    }

    @Override
    public Iterator<InAddressAndPrefix> iterator() {
        return addresses.iterator();
    }

    public ListIterator<InAddressAndPrefix> listIterator() {
        return addresses.listIterator();
    }

    public ListIterator<InAddressAndPrefix> listIterator(int index) {
        return addresses.listIterator(index);
    }

    /**
     * Returns the reverse of this instance.
     * 
     * @return the reverse of this instance.
     */
    public InAddressAndPrefixList reverse() {
        // ImmutableList.reverse gives a reversed view, and copyOf then takes it as this class's
        // own instance.
        return copyOf(addresses.reverse());
    }

    /**
     * Returns the elements in the index range specified by {@code fromIndex}
     * and {@code toIndex} of this instance.
     * 
     * @param fromIndex
     *            the start index (inclusive)
     * @param toIndex
     *            the end index (exclusive)
     * @return the index range specified by {@code fromIndex} and {@code toIndex}
     */
    public InAddressAndPrefixList subList(int fromIndex, int toIndex) {
        // Bounds follow List.subList and throw IndexOutOfBoundsException when invalid. For [a, b,
        // c, d], subList(1, 3) gives [b, c], and equal indices give the shared empty instance.
        return copyOf(addresses.subList(fromIndex, toIndex));
    }

    public InAddressAndPrefix[] toArray() {
        return addresses.toArray(new InAddressAndPrefix[size()]);
    }

    public PbStore store(boolean omitEmptyPrefix) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        // With omitEmptyPrefix, an entry without a prefix is written as the bare address instead
        // of "address/-1". Reading that back needs restore(store, true), because
        // InAddressAndPrefix.fromString rejects text with no slash.
        if (omitEmptyPrefix) {
            for (InAddressAndPrefix address : addresses) {
                if (address.getPrefix().isPresent()) {
                    storeBuilder.appendValue(address.toString());
                } else {
                    // Only the address text is written here, with no slash and no prefix.
                    storeBuilder.appendValue(address.getAddress().toString());
                }
            }
        } else {
            for (InAddressAndPrefix address : addresses) {
                // Uses InAddressAndPrefix.toString, which writes a missing prefix as -1.
                storeBuilder.appendValue(address.toString());
            }
        }
        return storeBuilder.build();
    }

    public InAddressList toInAddressList() {
        // Returns InAddressList's shared empty instance without creating a builder.
        if (addresses.isEmpty()) {
            return InAddressList.getEmptyInstance();
        }

        final InAddressList.Builder builder = InAddressList.Builder
                .newInstance(addresses.size());
        for (InAddressAndPrefix addressAndPrefix : addresses) {
            // Keeps the order and drops the prefix. Two entries with the same address and
            // different prefixes both contribute that address.
            builder.add(addressAndPrefix.getAddress());
        }
        return builder.build();
    }

    public Builder newBuilder() {
        // The builder holds its own copy, so changes to it never affect this list.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            result = addresses.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InAddressAndPrefixList)) {
            return false;
        }
        final InAddressAndPrefixList other = (InAddressAndPrefixList) obj;
        // Equal lists always have equal hashes, so two known, different cached hashes prove
        // inequality without comparing elements. If either hash is still 0, the elements are
        // compared.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        if (!addresses.equals(other.addresses)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Always writes the "/-1" form, never the bare-address form.
        return store(false).toString();
    }

    /**
     * Mutable counterpart of the list. Every add, set and collection-taking method rejects a null
     * argument, but copyOf and the collection overloads do not check the elements they copy.
     */
    public static final class Builder implements
            Iterable<InAddressAndPrefix> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(
                Collection<? extends InAddressAndPrefix> addresses) {
            return new Builder(addresses);
        }

        public static Builder copyOf(InAddressAndPrefixList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store,
                boolean acceptOmittedEmptyPrefix) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.length());
            for (String addressStr : store.valueStrings()) {
                // First tries the full "address/prefix" form. If that fails and the flag is set,
                // it retries the text as a bare address with an empty prefix.
                final PbOptional<InAddressAndPrefix> address = InAddressAndPrefix
                        .fromString(addressStr);
                if (address.isPresent()) {
                    builder.add(address.get());
                } else {
                    if (acceptOmittedEmptyPrefix) {
                        try {
                            // InAddress.valueOf throws PbParsingException on bad text; the entry
                            // is then skipped. Without the flag, any entry that fromString rejects
                            // is dropped, bare addresses included.
                            builder.add(InAddressAndPrefix
                                    .newInstance(InAddress.valueOf(addressStr)));
                        } catch (PbParsingException e) {
                            // Unparsable entries are skipped
                        }
                    }
                }
            }
            return builder;
        }

        /**
         * Owned by this builder; every constructor makes its own new ArrayList.
         */
        private final List<InAddressAndPrefix> addresses;

        private Builder() {
            addresses = new ArrayList<>();
        }

        private Builder(int initialCapacity) {
            addresses = new ArrayList<>(initialCapacity);
        }

        private Builder(Collection<? extends InAddressAndPrefix> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            // Copies the collection, so later changes to it do not reach the builder. Null
            // elements are not checked here, and they would make build throw.
            this.addresses = new ArrayList<>(addresses);
        }

        private Builder(InAddressAndPrefixList source) {
            PbArguments.checkNotNull(source, "source");
            this.addresses = new ArrayList<>(source.addresses);
        }

        public int size() {
            return addresses.size();
        }

        public boolean isEmpty() {
            return addresses.isEmpty();
        }

        public boolean contains(InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            return addresses.contains(address);
        }

        public boolean containsAll(InAddressAndPrefixList list) {
            PbArguments.checkNotNull(list, "list");
            return addresses.containsAll(list.addresses);
        }

        public boolean contains(InAddress address) {
            PbArguments.checkNotNull(address, "address");
            for (InAddressAndPrefix addressAndPrefix : addresses) {
                if (addressAndPrefix.getAddress().equals(address)) {
                    return true;
                }
            }
            return false;
        }

        public boolean containsAll(InAddressList list) {
            PbArguments.checkNotNull(list, "list");
            for (InAddress address : list) {
                if (!contains(address)) {
                    return false;
                }
            }
            return true;
        }

        public boolean add(InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            // Appends to the end and returns true, as ArrayList.add does.
            return addresses.add(address);
        }

        public void add(int index, InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            // Inserts before the current element at that index. Valid indices run from 0 to
            // size().
            addresses.add(index, address);
        }

        public boolean addAll(InAddressAndPrefixList list) {
            PbArguments.checkNotNull(list, "list");
            return addresses.addAll(list.addresses);
        }

        public boolean addAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return addresses.addAll(builder.addresses);
        }

        public boolean addAll(
                Collection<InAddressAndPrefix> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            return this.addresses.addAll(addresses);
        }

        public boolean addAll(int index, InAddressAndPrefixList list) {
            PbArguments.checkNotNull(list, "list");
            // Inserts the whole list at that index, shifting the later elements right.
            return addresses.addAll(index, list.addresses);
        }

        public boolean addAll(int index, Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return addresses.addAll(index, builder.addresses);
        }

        public boolean addAll(int index,
                Collection<InAddressAndPrefix> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            return this.addresses.addAll(index, addresses);
        }

        public boolean remove(InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            // Removes only the first equal entry, comparing both address and prefix.
            return addresses.remove(address);
        }

        public PbOptional<InAddressAndPrefix> remove(int index) {
            // ArrayList.remove throws IndexOutOfBoundsException on a bad index. The optional is
            // empty only if the stored element was null.
            return PbOptional.ofNullable(addresses.remove(index));
        }

        public boolean removeAll(InAddressAndPrefixList list) {
            PbArguments.checkNotNull(list, "list");
            // Removes every occurrence of each entry in the list, not just one.
            return addresses.removeAll(list.addresses);
        }

        public boolean removeAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return addresses.removeAll(builder.addresses);
        }

        public boolean removeAll(
                Collection<InAddressAndPrefix> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            return this.addresses.removeAll(addresses);
        }

        public boolean retainAll(InAddressAndPrefixList list) {
            PbArguments.checkNotNull(list, "list");
            // Keeps only the entries that equal some entry of the list, in their current order.
            return addresses.retainAll(list.addresses);
        }

        public boolean retainAll(Builder builder) {
            PbArguments.checkNotNull(builder, "builder");
            return addresses.retainAll(builder.addresses);
        }

        public boolean retainAll(
                Collection<InAddressAndPrefix> addresses) {
            PbArguments.checkNotNull(addresses, "addresses");
            return this.addresses.retainAll(addresses);
        }

        public void clear() {
            addresses.clear();
        }

        public InAddressAndPrefix get(int index) {
            return addresses.get(index);
        }

        public InAddressAndPrefix set(int index, InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            // Returns the entry that was replaced.
            return addresses.set(index, address);
        }

        public int indexOf(InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            return addresses.indexOf(address);
        }

        public int lastIndexOf(InAddressAndPrefix address) {
            PbArguments.checkNotNull(address, "address");
            return addresses.lastIndexOf(address);
        }

        @Override
        public Iterator<InAddressAndPrefix> iterator() {
            return addresses.iterator();
        }

        public ListIterator<InAddressAndPrefix> listIterator() {
            return addresses.listIterator();
        }

        public ListIterator<InAddressAndPrefix> listIterator(int index) {
            return addresses.listIterator(index);
        }

        public Builder subList(int fromIndex, int toIndex) {
            // Copies the subList view into a new builder, so the two builders do not affect each
            // other.
            return new Builder(addresses.subList(fromIndex, toIndex));
        }

        public InAddressAndPrefix[] toArray() {
            return addresses.toArray(new InAddressAndPrefix[size()]);
        }

        public InAddressAndPrefixList build() {
            // Snapshots the contents; the builder stays usable afterwards, and an empty builder
            // gives the shared empty instance.
            return InAddressAndPrefixList.copyOf(addresses);
        }

        public PbStore store(boolean omitEmptyPrefix) {
            return build().store(omitEmptyPrefix);
        }

        @Override
        public int hashCode() {
            // Builds a full copy on each call, so the value changes whenever the contents change.
            // Equal builders get equal hashes because equals compares the built lists.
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
            final Builder other = (Builder) obj;
            // Compares the built lists element by element, so order matters and a Builder never
            // equals an InAddressAndPrefixList.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Same text as the built list's toString, which is the store(false) form.
            return build().toString();
        }

    }

}

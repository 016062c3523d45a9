/*
 * Immutable list of InAddress values built on PbBaseArrayList, with a mutable Builder to assemble
 * it. Instances come only from the static factories. copyOf on an empty input returns one shared
 * empty instance. An InAddressAndPrefixList can be turned into this list by keeping each address
 * and dropping its prefix. store writes the entries as an array of strings into a PbStore, and
 * restore reads them back with InAddress.valueOf, silently dropping entries that fail to parse.
 */
package de.galberex.in;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressAndPrefixList;

public final class InAddressList extends PbBaseArrayList<InAddress, InAddressList.Builder, InAddressList> {

    /**
     * Shared by every empty result of copyOf, copyToListImpl and the list conversions.
     */
    private final static InAddressList EMPTY_INSTANCE = new InAddressList(ImmutableList.<InAddress>of());

    public static InAddressList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static InAddressList copyOf(Collection<InAddress> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        // Takes a snapshot, so later changes to the collection do not show. Guava's
        // ImmutableList.copyOf throws on null elements.
        return new InAddressList(ImmutableList.copyOf(collection));
    }

    public static InAddressList copyOf(InAddressAndPrefixList addressesAndPrefix) {
        PbArguments.checkNotNull(addressesAndPrefix, "addressesAndPrefix");
        if (addressesAndPrefix.isEmpty()) {
            return getEmptyInstance();
        }
        // Keeps the addresses in order and discards every prefix.
        return Builder.copyOf(addressesAndPrefix).build();
    }

    public static InAddressList restore(PbStore store) {
        // Entries that cannot be parsed are skipped rather than failing the restore, so the result
        // can be shorter than the store.
        return Builder.restore(store).build();
    }

    private InAddressList(ImmutableList<InAddress> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Each entry is written as its toString in list order; restore reads these back with
        // InAddress.valueOf.
        for (InAddress entry : list) {
            storeBuilder.appendValue(entry.toString());
        }
        return storeBuilder.build();
    }

    @Override
    public InAddress[] toArray() {
        // Passing an exactly sized typed array makes the call return InAddress[] rather than
        // Object[].
        return list.toArray(new InAddress[size()]);
    }

    @Override
    public String toString() {
        // The text is the PbStore form, the same one store() produces.
        return store().toString();
    }

    @Override
    protected InAddressList copyOfImpl(List<InAddress> list) {
        // Hook used by the base class; unlike copyOf, it builds a new instance even for an empty
        // list.
        return new InAddressList(ImmutableList.copyOf(list));
    }

    @Override
    protected InAddressList.Builder copyToBuilderImpl(ImmutableList<InAddress> list) {
        return new InAddressList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<InAddress, InAddressList, InAddressList.Builder> {

        public static InAddressList.Builder newInstance() {
            return new InAddressList.Builder();
        }

        public static InAddressList.Builder newInstance(int initialCapacity) {
            return new InAddressList.Builder(initialCapacity);
        }

        public static InAddressList.Builder copyOf(Collection<InAddress> collection) {
            return new InAddressList.Builder(collection);
        }

        public static InAddressList.Builder copyOf(InAddressList source) {
            return new InAddressList.Builder(source);
        }

        public static InAddressList.Builder copyOf(InAddressAndPrefixList addressesAndPrefix) {
            PbArguments.checkNotNull(addressesAndPrefix, "addressesAndPrefix");
            // Presizes to the source's element count, since each entry contributes exactly one
            // address.
            final InAddressList.Builder builder = new InAddressList.Builder(addressesAndPrefix.size());
            for (InAddressAndPrefix addressAndPrefix : addressesAndPrefix) {
                builder.add(addressAndPrefix.getAddress());
            }
            return builder;
        }

        public static InAddressList.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Presizes to the store length; skipped entries only leave capacity unused.
            final InAddressList.Builder builder = InAddressList.Builder.newInstance(store.length());
            for (String address : store.valueStrings()) {
                try {
                    // On a PbParsingException the entry is dropped, and the order of the remaining
                    // entries is kept.
                    builder.add(InAddress.valueOf(address));
                } catch (PbParsingException e) {
                    // Unparsable entries are skipped
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<InAddress> collection) {
            super(collection);
        }

        private Builder(InAddressList source) {
            super(source);
        }

        @Override
        public boolean add(InAddress address) {
            return super.add(address);
        }

        @Override
        public InAddressList build() {
            return super.build();
        }

        @Override
        public InAddress[] toArray() {
            return list.toArray(new InAddress[size()]);
        }

        public PbStore store() {
            // Builds a full immutable list first, so the output matches what build().store() would
            // give.
            return build().store();
        }

        @Override
        protected InAddressList.Builder copyOfImpl(List<InAddress> list) {
            return InAddressList.Builder.copyOf(list);
        }

        @Override
        protected InAddressList copyToListImpl(ArrayList<InAddress> list) {
            // Goes through InAddressList.copyOf, so an empty builder yields the shared empty
            // instance.
            return InAddressList.copyOf(list);
        }

    }

}

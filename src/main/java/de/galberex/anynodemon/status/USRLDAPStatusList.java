/*
 * Wraps an ordered, immutable sequence of USRLDAPStatus values and serialises it to a PbStore with
 * one child store per entry, placed at an address derived from the entry's index and the list
 * size. restore() walks the child stores of a given store, restores each through
 * USRLDAPStatus.restore, collects them in a Builder and builds the list. copyOf resolves empty
 * collections to one shared instance, and the nested Builder converts back into a list through
 * that same copyOf.
 */
package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class USRLDAPStatusList
    extends PbBaseArrayList<USRLDAPStatus, USRLDAPStatusList.Builder, USRLDAPStatusList>
{
    /**
     * Single instance handed out by getEmptyInstance and by copyOf for every empty input.
     */
    private static final USRLDAPStatusList EMPTY_INSTANCE = new USRLDAPStatusList(ImmutableList.<USRLDAPStatus>of());

    public static USRLDAPStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Null collections are rejected first; Guava's ImmutableList.copyOf then throws
     * NullPointerException for any null element.
     */
    public static USRLDAPStatusList copyOf(Collection<USRLDAPStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new USRLDAPStatusList(ImmutableList.copyOf(collection));
        }
    }

    public static USRLDAPStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private USRLDAPStatusList(ImmutableList<USRLDAPStatus> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final USRLDAPStatus entry : list) {
            // For a list of two entries the stores land at fromIndex(0, 2) and fromIndex(1, 2);
            // index is incremented after it is used.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
        }
        return storeBuilder.build();
    }

    @Override
    public USRLDAPStatus[] toArray() {
        return list.toArray(new USRLDAPStatus[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected USRLDAPStatusList copyOfImpl(List<USRLDAPStatus> list) {
        // Unlike copyOf, this does not substitute the shared empty instance for an empty list.
        return new USRLDAPStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected de.galberex.anynodemon.status.USRLDAPStatusList.Builder copyToBuilderImpl(ImmutableList<USRLDAPStatus> list) {
        return new USRLDAPStatusList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<USRLDAPStatus, USRLDAPStatusList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<USRLDAPStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(USRLDAPStatusList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The builder is created with room for as many entries as there are child stores.
            final Builder builder = newInstance(store.stores().size());
            for (PbStore targetStore : store.stores()) {
                // Entries are added in the order store.stores() yields the child stores.
                builder.add(USRLDAPStatus.restore(targetStore));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<USRLDAPStatus> collection) {
            super(collection);
        }

        private Builder(USRLDAPStatusList source) {
            super(source);
        }

        @Override
        public USRLDAPStatus[] toArray() {
            return list.toArray(new USRLDAPStatus[size()]);
        }

        public PbStore store() {
            // Creates a new list from the current entries each time before storing it.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<USRLDAPStatus> list) {
            // The argument's static type is List, so the Collection overload of copyOf is chosen.
            return copyOf(list);
        }

        @Override
        protected USRLDAPStatusList copyToListImpl(ArrayList<USRLDAPStatus> list) {
            // Routing through the outer copyOf returns EMPTY_INSTANCE when the builder holds no
            // entries.
            return USRLDAPStatusList.copyOf(list);
        }

    }
}

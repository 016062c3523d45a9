/*
 * Holds an immutable list of ActiveSessionsCall entries on top of PbBaseArrayList and converts it
 * to and from a PbStore with one sub-store per entry, addressed by position. Lists come from
 * copyOf, restore or the Builder. The base class calls copyOfImpl and copyToBuilderImpl to make
 * new lists and builders, and the Builder's copyToListImpl turns its ArrayList back into a list
 * through copyOf. Restoring skips entries that fail, so a restored list can be shorter than the
 * store it came from.
 */
package de.galberex.anynodemon.activecalls;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ActiveSessionsCallList
    extends PbBaseArrayList<ActiveSessionsCall, ActiveSessionsCallList.Builder, ActiveSessionsCallList>
{
    /**
     * Shared by every empty result of copyOf, so empty lists need no new ImmutableList.
     */
    private static final ActiveSessionsCallList EMPTY_INSTANCE = new ActiveSessionsCallList(ImmutableList.<ActiveSessionsCall>of());

    public static ActiveSessionsCallList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null collection fails the argument check, and ImmutableList.copyOf rejects null elements,
     * so the list never holds null.
     */
    public static ActiveSessionsCallList copyOf(Collection<ActiveSessionsCall> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new ActiveSessionsCallList(ImmutableList.copyOf(collection));
        }
    }

    public static ActiveSessionsCallList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private ActiveSessionsCallList(ImmutableList<ActiveSessionsCall> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final ActiveSessionsCall entry : list) {
            // Each entry's store goes at its position, and the list size is passed with each
            // index.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), entry.store());
        }
        return storeBuilder.build();
    }

    @Override
    public ActiveSessionsCall[] toArray() {
        return list.toArray(new ActiveSessionsCall[size()]);
    }

    @Override
    public String toString() {
        // The text is that of the full store, so each call builds a store of every entry.
        return store().toString();
    }

    @Override
    protected ActiveSessionsCallList copyOfImpl(List<ActiveSessionsCall> list) {
        return new ActiveSessionsCallList(ImmutableList.copyOf(list));
    }

    @Override
    protected ActiveSessionsCallList.Builder copyToBuilderImpl(ImmutableList<ActiveSessionsCall> list) {
        return new ActiveSessionsCallList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<ActiveSessionsCall, ActiveSessionsCallList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<ActiveSessionsCall> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(ActiveSessionsCallList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The capacity is set to the number of sub-stores, which is an upper bound because
            // entries that fail to restore are dropped.
            final Builder builder = newInstance(store.stores().size());
            for (PbStore targetStore : store.stores()) {
                try {
                    builder.add(ActiveSessionsCall.restore(targetStore));
                } catch (PbRestorationException e) {
                    // a call that cannot be restored is left out, as in ActiveSessionsEntry
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<ActiveSessionsCall> collection) {
            super(collection);
        }

        private Builder(ActiveSessionsCallList source) {
            super(source);
        }

        @Override
        public ActiveSessionsCall[] toArray() {
            return list.toArray(new ActiveSessionsCall[size()]);
        }

        public PbStore store() {
            // Builds an immutable list first, so the store reflects the builder's entries at the
            // time of the call.
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<ActiveSessionsCall> list) {
            return copyOf(list);
        }

        @Override
        protected ActiveSessionsCallList copyToListImpl(ArrayList<ActiveSessionsCall> list) {
            // Goes through the list's copyOf, so an empty builder yields the shared empty
            // instance.
            return ActiveSessionsCallList.copyOf(list);
        }

    }
}

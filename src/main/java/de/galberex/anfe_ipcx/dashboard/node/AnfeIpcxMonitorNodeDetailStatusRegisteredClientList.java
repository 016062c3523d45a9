/*
 * Wraps an immutable list of registered-client entries and converts it to and from an array-shaped
 * PbStore. The static factories of and copyOf return one shared empty instance when given no
 * elements. Otherwise they copy their input into an ImmutableList, so later changes to the
 * caller's array or collection don't reach the list. store writes each element's own store in list
 * order. restore goes through the nested Builder, which rebuilds each element from a sub-store and
 * drops the ones that fail. The list and its Builder convert into each other through the copy
 * hooks the base class declares.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxMonitorNodeDetailStatusRegisteredClientList
    extends
        PbBaseArrayList<AnfeIpcxMonitorNodeDetailStatusRegisteredClient,
            AnfeIpcxMonitorNodeDetailStatusRegisteredClientList.Builder,
            AnfeIpcxMonitorNodeDetailStatusRegisteredClientList>
    implements
        PbToStoreConvertible {

    /**
     * Shared result for of and copyOf when they are given no elements, so such calls allocate
     * nothing.
     */
    private static final AnfeIpcxMonitorNodeDetailStatusRegisteredClientList EMPTY_INSTANCE = new AnfeIpcxMonitorNodeDetailStatusRegisteredClientList(
            ImmutableList.<AnfeIpcxMonitorNodeDetailStatusRegisteredClient>of());

    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClientList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A null array is rejected by the check. An empty array returns the shared empty instance.
     * Otherwise ImmutableList.copyOf copies the elements, and Guava's copyOf throws on any null
     * element.
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClientList of(
        AnfeIpcxMonitorNodeDetailStatusRegisteredClient... elements) {

        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }

        return new AnfeIpcxMonitorNodeDetailStatusRegisteredClientList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClientList copyOf(
        Collection<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> collection) {

        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AnfeIpcxMonitorNodeDetailStatusRegisteredClientList(ImmutableList.copyOf(collection));
    }

    /**
     * Same as Builder.restore followed by build, so entries that fail to restore are missing and
     * the list can be shorter than the store.
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegisteredClientList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so instances come only from the factories, restore or the copy hooks, and each of
     * these passes an ImmutableList.
     */
    private AnfeIpcxMonitorNodeDetailStatusRegisteredClientList(
            ImmutableList<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // An array store: each element's store is appended in list order, and every element gets
        // the same options; an empty list yields an empty array store.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxMonitorNodeDetailStatusRegisteredClient element : list) {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    /**
     * Returns a new {@code AnfeIpcxMonitorNodeDetailStatusRegisteredClient[]} containing all of the elements of this
     * collection.
     * <p />
     * The returned array will be "safe" in that no references to it are maintained by this collection. (In other words,
     * this method must allocate a new array). The caller is thus free to modify the returned array.
     * 
     * @return the array
     */
    @Override
    public AnfeIpcxMonitorNodeDetailStatusRegisteredClient[] toArray() {
        // The target array is already sized to size(), so toArray fills it instead of allocating
        // another; three elements give a fresh array of length 3.
        return list.toArray(new AnfeIpcxMonitorNodeDetailStatusRegisteredClient[this.size()]);
    }

    @Override
    public String toString() {
        // The text is whatever the store renders with the to-string options, so it follows the
        // element order used by store.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxMonitorNodeDetailStatusRegisteredClientList copyOfImpl(
            List<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> list) {

        // Unlike of and copyOf, this hook does not substitute the shared empty instance when the
        // list is empty.
        return new AnfeIpcxMonitorNodeDetailStatusRegisteredClientList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(
            ImmutableList<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> list) {

        // The list is immutable, so edits made through the returned builder cannot change this
        // instance.
        return new Builder(list);
    }

    public static final class Builder
        extends
            PbBaseArrayList.Builder<AnfeIpcxMonitorNodeDetailStatusRegisteredClient,
                AnfeIpcxMonitorNodeDetailStatusRegisteredClientList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxMonitorNodeDetailStatusRegisteredClientList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity is presized from store.length(), so a restore in which every entry succeeds
            // needs no regrowth.
            Builder builder = newInstance(store.length());

            for (PbStore subStore : store.stores()) {
                try {
                    // Any exception from restoring an element, checked or runtime, is caught here,
                    // so one malformed sub-store never aborts the whole list.
                    builder.add(AnfeIpcxMonitorNodeDetailStatusRegisteredClient.restore(subStore));
                }
                catch (Exception e) {
                    // Entries that cannot be restored are skipped
                }
            }

            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxMonitorNodeDetailStatusRegisteredClientList source) {
            super(source);
        }

        @Override
        public AnfeIpcxMonitorNodeDetailStatusRegisteredClient[] toArray() {
            return list.toArray(new AnfeIpcxMonitorNodeDetailStatusRegisteredClient[this.size()]);
        }

        public PbStore store(PbStoreOptions options) {
            // Builds an immutable list first, so the output is exactly what build().store gives
            // for the current contents.
            return build().store(options);
        }

        @Override
        protected AnfeIpcxMonitorNodeDetailStatusRegisteredClientList.Builder copyOfImpl(
                List<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> list) {
            return AnfeIpcxMonitorNodeDetailStatusRegisteredClientList.Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxMonitorNodeDetailStatusRegisteredClientList copyToListImpl(
                ArrayList<AnfeIpcxMonitorNodeDetailStatusRegisteredClient> list) {
            // Goes through the list's public copyOf, so an empty builder produces the shared empty
            // instance.
            return AnfeIpcxMonitorNodeDetailStatusRegisteredClientList.copyOf(list);
        }
    }
}

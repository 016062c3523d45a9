/*
 * Holds an ordered, immutable sequence of USRRTStatus values and converts it to and from a
 * PbStore. store() nests each element's own store under an address made from its index and the
 * list size. Builder.restore walks those nested stores back, rebuilding each element with
 * USRRTStatus.restore. The Builder collects elements in a mutable list and turns them into a list
 * through copyOf, so an empty result is the shared empty instance. The protected overrides give
 * the base class the concrete list and builder types.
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

/**
 * Immutable list of USRRTStatus values stored as indexed sub-stores.
 */
public final class USRRTStatusList
    extends PbBaseArrayList<USRRTStatus, USRRTStatusList.Builder, USRRTStatusList>
{

    // =============================================================
    // SINGLETON / FACTORY
    // =============================================================

    private static final USRRTStatusList EMPTY_INSTANCE = new USRRTStatusList(ImmutableList.of());

    /**
     * The same object is returned on every call, so every empty list made through copyOf is this
     * one instance.
     */
    public static USRRTStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Empty input returns the shared empty instance instead of allocating a new one.
     */
    public static USRRTStatusList copyOf(Collection<USRRTStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) return getEmptyInstance();
        // Guava's ImmutableList.copyOf rejects null elements and takes its own copy, so later
        // changes to the caller's collection do not reach this list.
        return new USRRTStatusList(ImmutableList.copyOf(collection));
    }

    public static USRRTStatusList restore(PbStore store) {
        // Elements come back in the order the store yields its sub-stores, not by reading the
        // index out of each address.
        return USRRTStatusList.Builder.restore(store).build();
    }


    // =============================================================
    // CONSTRUCTOR
    // =============================================================

    private USRRTStatusList(ImmutableList<USRRTStatus> list) {
        // The inherited list field that store() and toArray read is set here.
        super(list);
    }


    // =============================================================
    // STORE
    // =============================================================

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The post-increment in the loop gives the first element index 0.
        int index = 0;
        // Each element goes under an address built from its position and the list size. For three
        // elements the indices are 0, 1 and 2 with size 3.
        for (USRRTStatus element : list) {
            // The element's complete field store is nested, not flattened, so its keys cannot
            // collide with a sibling's.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store());
        }

        return storeBuilder.build();
    }


    // =============================================================
    // PLATFORM METHODS
    // =============================================================

    @Override
    public USRRTStatus[] toArray() {
        // An array of exactly size() is filled in place, and each call returns a fresh array the
        // caller may modify.
        return list.toArray(new USRRTStatus[size()]);
    }

    @Override
    public String toString() {
        // The whole nested store is rendered, so output grows with the number of elements and
        // their fields.
        return store().toString();
    }


    // =============================================================
    // IMPLEMENTATIONS FOR PARENT
    // =============================================================

    @Override
    protected USRRTStatusList copyOfImpl(List<USRRTStatus> list) {
        // Unlike copyOf, this always allocates, even for an empty input.
        return new USRRTStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<USRRTStatus> list) {
        // The immutable list is handed to the collection constructor, so the new builder starts
        // with the same elements in the same order.
        return new Builder(list);
    }


    // =============================================================
    // BUILDER
    // =============================================================

    public static final class Builder
        extends PbBaseArrayList.Builder<USRRTStatus, USRRTStatusList, USRRTStatusList.Builder>
    {

        // ---------------------------------------------------------
        // FACTORY METHODS
        // ---------------------------------------------------------

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<USRRTStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(USRRTStatusList source) {
            return new Builder(source);
        }

        /**
         * Sub-stores are restored in the order stores() returns them, so element order depends on
         * that iteration order. Non-store entries in the top-level store are ignored.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Sizing to the number of sub-stores means the adds below need not grow the backing
            // list.
            final Builder builder = Builder.newInstance(store.stores().size());
            for (PbStore targetStore : store.stores()) {
                // Each sub-store is restored on its own, so fields missing from one sub-store take
                // that element's defaults.
                builder.add(USRRTStatus.restore(targetStore));
            }
            return builder;
        }


        // ---------------------------------------------------------
        // CONSTRUCTORS
        // ---------------------------------------------------------

        private Builder() { }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<USRRTStatus> collection) {
            super(collection);
        }

        private Builder(USRRTStatusList source) {
            super(source);
        }


        // ---------------------------------------------------------
        // BUILDER SPECIAL METHODS
        // ---------------------------------------------------------

        @Override
        public USRRTStatus[] toArray() {
            // As with the list, this returns a new array sized to the current element count.
            return list.toArray(new USRRTStatus[size()]);
        }

        // ---------------------------------------------------------
        // BUILD
        // ---------------------------------------------------------

        public PbStore store() {
            // A snapshot is built first, so the store reflects the elements at the moment of the
            // call.
            return build().store();
        }


        // ---------------------------------------------------------
        // IMPLEMENTATIONS FOR PARENT
        // ---------------------------------------------------------

        @Override
        protected Builder copyOfImpl(List<USRRTStatus> list) {
            // Delegates to copyOf, which makes a new builder over the given elements.
            return copyOf(list);
        }

        @Override
        protected USRRTStatusList copyToListImpl(ArrayList<USRRTStatus> list) {
            // Going through copyOf means an empty builder produces the shared empty instance.
            return USRRTStatusList.copyOf(list);
        }
    }
}

package de.galberex.xzwo.usraad;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * URaad group info list.
 *
 */
public final class UsraadGroupInfoList extends PbBaseArrayList<UsraadGroupInfo, UsraadGroupInfoList.Builder, UsraadGroupInfoList> {

    /**
     * The empty instance.
     */
    private static final UsraadGroupInfoList EMPTY_INSTANCE = new UsraadGroupInfoList(ImmutableList.<UsraadGroupInfo>of());


    /**
     * Gets the empty instance.
     *
     * @return
     *          The empty instance.
     */
    public static UsraadGroupInfoList getEmptyInstance() {
        return EMPTY_INSTANCE;

    }

    /**
     * Copies a collection into a group info list.
     *
     * @param list
     *          The collection.
     * @return
     *          The group info list.
     */
    public static UsraadGroupInfoList copyOf(Collection<UsraadGroupInfo> list) {
        // An empty input always returns the shared empty instance rather than a new list.
        PbArguments.checkNotNull(list, "collection");

        if (list.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new UsraadGroupInfoList(ImmutableList.copyOf(list));
        }
    }

    /**
     * Restores an URaad group info list, skipping entries that cannot be restored.
     *
     * @param store
     *          The store.
     * @return
     *          The list.
     */
    public static UsraadGroupInfoList restore(PbStore store) {
        return Builder.restore(store).build();
    }


    /**
     * Private constructor.
     *
     * @param list
     *          The list.
     */
    private UsraadGroupInfoList(ImmutableList<UsraadGroupInfo> list) {
        super(list);
    }


    public PbStore store() {

        PbStore.Builder ret = PbStore.Builder.newInstance();

        // Entries are stored by position; the list size is passed as well so the address can be
        // derived from both index and size.
        int index = 0;
        for (UsraadGroupInfo uga : list) {
            ret.setStore(PbStoreAddress.fromIndex(index++, size()), uga.store());
        }

        return ret.build();
    }

    @Override
    public UsraadGroupInfo[] toArray() {
        return list.toArray(new UsraadGroupInfo[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }


    //
    // Base
    //

    @Override
    protected UsraadGroupInfoList copyOfImpl(List<UsraadGroupInfo> list) {
        // Copies the given list, so later changes to it do not affect the new instance.
        return new UsraadGroupInfoList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<UsraadGroupInfo> list) {
        return new Builder(list);
    }


    /**
     * URaad group info list builder.
     *
     */
    public static final class Builder extends PbBaseArrayList.Builder<UsraadGroupInfo, UsraadGroupInfoList, Builder> {


        /**
         * Creates a new builder.
         *
         * @return
         *          The builder.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new builder with given initial capacity.
         *
         * @param initialCapacity
         *          The initial capacity.
         * @return
         *          The builder.
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Creates a new builder with copy of specified collection.
         *
         * @param list
         *          The list.
         * @return
         *          The builder.
         */
        public static Builder copyOf(Collection<UsraadGroupInfo> list) {
            return new Builder(list);
        }

        /**
         * Creates a new builder with copy of specified list.
         *
         * @param list
         *          The list.
         * @return
         *          The builder.
         */
        public static Builder copyOf(UsraadGroupInfoList list) {
            return new Builder(list);
        }

        /**
         * Restores an URaad group info list from the specified store using the non-destructive policy.
         *
         * @param store
         *          The store.
         * @return
         *          The restored list.
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // The capacity is sized for all stored entries, even though skipped entries leave it
            // partly unused.
            Builder ret = newInstance(store.stores().size());

            // Entries that fail to restore are dropped silently, so the result may be shorter than
            // the store and one bad entry never fails the whole list.
            for (PbStore st : store.stores()) {
                try {
                    ret.add(UsraadGroupInfo.restore(st));
                } catch (PbRestorationException e) {
                    // Ignore
                }
            }

            return ret;
        }


        /**
         * Private constructor.
         */
        private Builder() {
            // Intentionally left blank
        }

        /**
         * Private constructor.
         *
         * @param initialCapacity
         *          The initial capacity.
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Private constructor.
         *
         * @param collection
         *          The collection.
         */
        private Builder(Collection<UsraadGroupInfo> collection) {
            super(collection);
        }

       /**
         * Private constructor.
         *
         * @param list
         *          The list.
         */
        private Builder(UsraadGroupInfoList list) {
            super(list);
        }


        @Override
        public UsraadGroupInfo[] toArray() {
            return list.toArray(new UsraadGroupInfo[size()]);
        }


        public PbStore store() {
            return build().store();
        }


        //
        // Base
        //

        @Override
        protected Builder copyOfImpl(List<UsraadGroupInfo> list) {
            return copyOf(list);
        }

        @Override
        protected UsraadGroupInfoList copyToListImpl(ArrayList<UsraadGroupInfo> list) {
            // Goes through UsraadGroupInfoList.copyOf, so an empty builder yields the shared empty
            // instance.
            return UsraadGroupInfoList.copyOf(list);
        }

    }

}

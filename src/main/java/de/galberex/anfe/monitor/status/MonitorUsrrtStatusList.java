/*
 * Holds an immutable, ordered list of MonitorUsrrtStatus entries. The list can be built from a
 * USRRTStatusList, from a collection or from a PbStore. Each path uses the nested Builder: it
 * fills a mutable list and then builds a new immutable instance. store() writes one child store
 * per entry, and restore() reads each child store back as one entry. sortByComment returns a new
 * sorted instance and leaves the current one as it was. copyOf maps an empty collection to a
 * single shared empty instance.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.USRRTStatus;
import de.galberex.anynodemon.status.USRRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorUsrrtStatusList
    extends PbBaseArrayList<MonitorUsrrtStatus, MonitorUsrrtStatusList.Builder, MonitorUsrrtStatusList>
{
    /**
     * Orders entries first by comment ignoring case, then by case-sensitive comment, then by
     * object record name. For example, "zeta" sorts after "Alpha" because the case-insensitive
     * step already differs. "Node" and "node" tie there, and the case-sensitive step puts "Node"
     * first.
     */
    private static final Comparator<MonitorUsrrtStatus> COMMENT_COMPARATOR = new Comparator<MonitorUsrrtStatus>() {
        @Override
        public int compare(MonitorUsrrtStatus o1, MonitorUsrrtStatus o2)
        {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");

            int result = o1.getComment().compareToIgnoreCase(o2.getComment());

            if (result == 0) {
                result = o1.getComment().compareTo(o2.getComment());
            }

            if (result == 0) {
                // An entry with a record name sorts before one without. Two entries without names
                // compare as equal, so the stable sort keeps their order.
                if (o1.getObjectRecordName().isPresent()) {
                    if (o2.getObjectRecordName().isPresent()) {
                        result = o1.getObjectRecordName().get().compareTo(o2.getObjectRecordName().get());
                    } else {
                        result = -1;
                    }
                } else {
                    if (o2.getObjectRecordName().isPresent()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }

            return result;
        }
    };

    /**
     * Returned by copyOf for any empty collection, so the same object may reach many callers.
     */
    private static final MonitorUsrrtStatusList EMPTY_INSTANCE = new MonitorUsrrtStatusList(ImmutableList.<MonitorUsrrtStatus> of());

    public static MonitorUsrrtStatusList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Converts each USRRTStatus into a MonitorUsrrtStatus through MonitorUsrrtStatus.newInstance,
     * keeping source order.
     */
    public static MonitorUsrrtStatusList newInstance(USRRTStatusList statusList)
    {
        return Builder.newInstance(statusList).build();
    }

    /**
     * Copies a collection. Returns the empty instance if collection is empty and a new list otherwise.
     * 
     * @param collection
     *            Collection to be copied.
     * @return new List with all records from collection.
     */
    public static MonitorUsrrtStatusList copyOf(Collection<MonitorUsrrtStatus> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf detaches the result from later changes to the caller's collection.
        return new MonitorUsrrtStatusList(ImmutableList.copyOf(collection));
    }

    public static MonitorUsrrtStatusList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }

    /**
     * Private, so instances come only from the factories and the builder, which pass an immutable
     * list.
     */
    private MonitorUsrrtStatusList(ImmutableList<MonitorUsrrtStatus> list)
    {
        super(list);
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        // Writes each entry as a child store at an address computed from its zero-based position
        // and the list size.
        for (MonitorUsrrtStatus itemType : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), itemType.store());
        }

        return storeBuilder.build();
    }

    @Override
    public MonitorUsrrtStatus[] toArray()
    {
        return list.toArray(new MonitorUsrrtStatus[size()]);
    }

    @Override
    public String toString()
    {
        // Shows the serialized store form, so every call serializes the whole list.
        return store().toString();
    }

    /**
     * Sorts status list alphabetically by comment.
     * 
     * @return New list instance which is sorted by comment.
     */
    public MonitorUsrrtStatusList sortByComment()
    {
        // The wrapped list is immutable, so sorting runs on a fresh builder copy and a new
        // instance is built.
        return copyToBuilderImpl(list).sortByComment().build();
    }

    @Override
    protected MonitorUsrrtStatusList copyOfImpl(List<MonitorUsrrtStatus> list)
    {
        return new MonitorUsrrtStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<MonitorUsrrtStatus> list)
    {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<MonitorUsrrtStatus, MonitorUsrrtStatusList, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder newInstance(USRRTStatusList statusList)
        {
            PbArguments.checkNotNull(statusList, "statusList");

            // Presizes to the source size, since exactly one entry is added per status.
            Builder builder = newInstance(statusList.size());

            for (USRRTStatus status : statusList) {
                builder.add(MonitorUsrrtStatus.newInstance(status));
            }

            return builder;
        }

        public static Builder copyOf(Collection<MonitorUsrrtStatus> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(MonitorUsrrtStatusList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Restores each child store as one entry, in the order stores() yields them; the
            // capacity matches that count.
            Builder builder = newInstance(store.stores().size());

            for (PbStore statusStore : store.stores()) {
                builder.add(MonitorUsrrtStatus.restore(statusStore));
            }

            return builder;
        }

        private Builder()
        {
            super();
        }

        private Builder(int initialCapacity)
        {
            super(initialCapacity);
        }

        private Builder(Collection<MonitorUsrrtStatus> collection)
        {
            super(collection);
        }

        private Builder(MonitorUsrrtStatusList source)
        {
            super(source);
        }

        @Override
        public MonitorUsrrtStatus[] toArray()
        {
            // A presized typed array makes the result a MonitorUsrrtStatus[] rather than an
            // Object[].
            return list.toArray(new MonitorUsrrtStatus[size()]);
        }

        public PbStore store()
        {
            // Builds an immutable snapshot first, so each call copies the current entries before
            // serializing.
            return build().store();
        }

        /**
         * Sorts status list alphabetically by comment.
         * 
         * @return This builder instance.
         */
        public Builder sortByComment()
        {
            // Sorts the builder's entries in place with the comment comparator. Collections.sort
            // is stable, so fully tied entries keep their insertion order.
            Collections.sort(list, COMMENT_COMPARATOR);
            return this;
        }

        @Override
        protected Builder copyOfImpl(List<MonitorUsrrtStatus> list)
        {
            return copyOf(list);
        }

        @Override
        protected MonitorUsrrtStatusList copyToListImpl(ArrayList<MonitorUsrrtStatus> list)
        {
            // Goes through the outer copyOf, so an empty builder list becomes the shared empty
            // instance.
            return MonitorUsrrtStatusList.copyOf(list);
        }
    }
}

/*
 * Holds an immutable, ordered list of MonitorUsrldapStatus entries. The list can be built from a
 * USRLDAPStatusList, from a collection or from a PbStore. Every path goes through the nested
 * Builder: it collects entries in a mutable list and then produces a new immutable instance.
 * store() writes one child store per entry, and restore() turns each child store back into one
 * entry. Sorting by comment never changes an existing instance. It copies the entries into a
 * builder, sorts them there and builds a new list. copyOf maps an empty collection to one shared
 * empty instance.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.USRLDAPStatus;
import de.galberex.anynodemon.status.USRLDAPStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorUsrldapStatusList
    extends PbBaseArrayList<MonitorUsrldapStatus, MonitorUsrldapStatusList.Builder, MonitorUsrldapStatusList>
{
    /**
     * Orders entries by comment, ignoring case. Ties are broken by a case-sensitive comparison,
     * then by object name. For example, "abc" and "ABC" tie on the first step. The second step
     * then puts "ABC" first, because 'A' (65) is below 'a' (97).
     */
    private static final Comparator<MonitorUsrldapStatus> COMMENT_COMPARATOR = new Comparator<MonitorUsrldapStatus>() {
        @Override
        public int compare(MonitorUsrldapStatus o1, MonitorUsrldapStatus o2)
        {
            PbArguments.checkNotNull(o1, "o1");
            PbArguments.checkNotNull(o2, "o2");

            int result = o1.getComment().compareToIgnoreCase(o2.getComment());

            if (result == 0) {
                result = o1.getComment().compareTo(o2.getComment());
            }

            if (result == 0) {
                // An entry with an object name sorts before one without. Two entries that both
                // lack a name compare as equal, so the stable Collections.sort keeps their current
                // order.
                if (o1.getObjectName().isPresent()) {
                    if (o2.getObjectName().isPresent()) {
                        result = o1.getObjectName().get().compareTo(o2.getObjectName().get());
                    }
                    else {
                        result = -1;
                    }
                }
                else {
                    if (o2.getObjectName().isPresent()) {
                        result = 1;
                    }
                    else {
                        result = 0;
                    }
                }
            }

            return result;
        }
    };

    /**
     * copyOf returns this one instance for an empty collection, so callers may get the same object
     * many times.
     */
    private static final MonitorUsrldapStatusList EMPTY_INSTANCE = new MonitorUsrldapStatusList(ImmutableList.<MonitorUsrldapStatus>of());

    public static MonitorUsrldapStatusList getEmptyInstance()
    {
        return EMPTY_INSTANCE;
    }

    /**
     * Converts each USRLDAPStatus into a MonitorUsrldapStatus through the builder, keeping the
     * source's iteration order.
     */
    public static MonitorUsrldapStatusList newInstance(USRLDAPStatusList statusList)
    {
        return Builder.newInstance(statusList).build();
    }

    /**
     * Copies a collection. Returns the empty instance if collection is empty and a new list otherwise.
     *
     * @param collection Collection to be copied.
     * @return new List with all records from collection.
     */
    public static MonitorUsrldapStatusList copyOf(Collection<MonitorUsrldapStatus> collection)
    {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf detaches the result, so later changes to the caller's collection do
        // not reach this list.
        return new MonitorUsrldapStatusList(ImmutableList.copyOf(collection));
    }

    public static MonitorUsrldapStatusList restore(PbStore store)
    {
        return Builder.restore(store).build();
    }


    /**
     * Private, so instances come only from the factories and the builder, which hand over an
     * immutable list.
     */
    private MonitorUsrldapStatusList(ImmutableList<MonitorUsrldapStatus> list)
    {
        super(list);
    }

    public PbStore store()
    {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        // Writes each entry as a child store at an address computed from its zero-based position
        // and the list size.
        for (MonitorUsrldapStatus itemType : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), itemType.store());
        }

        return storeBuilder.build();
    }

    @Override
    public MonitorUsrldapStatus[] toArray()
    {
        return list.toArray(new MonitorUsrldapStatus[size()]);
    }

    @Override
    public String toString()
    {
        // Renders the serialized store form, so each call serializes the whole list again.
        return store().toString();
    }


    /**
     * Sorts status list alphabetically by comment.
     *
     * @return New list instance which is sorted by comment.
     */
    public MonitorUsrldapStatusList sortByComment()
    {
        // The wrapped list is immutable, so sorting runs on a new builder copy and a new instance
        // is built; this instance stays unchanged.
        return copyToBuilderImpl(list).sortByComment().build();
    }

    @Override
    protected MonitorUsrldapStatusList copyOfImpl(List<MonitorUsrldapStatus> list)
    {
        return new MonitorUsrldapStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<MonitorUsrldapStatus> list)
    {
        return new Builder(list);
    }


    public static final class Builder
        extends PbBaseArrayList.Builder<MonitorUsrldapStatus, MonitorUsrldapStatusList, Builder>
    {
        public static Builder newInstance()
        {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity)
        {
            return new Builder(initialCapacity);
        }

        public static Builder newInstance(USRLDAPStatusList statusList)
        {
            PbArguments.checkNotNull(statusList, "statusList");

            // Presizes the builder to the source size, since exactly one entry is added per source
            // status.
            Builder builder = newInstance(statusList.size());

            for (USRLDAPStatus status : statusList) {
                builder.add(MonitorUsrldapStatus.newInstance(status));
            }

            return builder;
        }

        public static Builder copyOf(Collection<MonitorUsrldapStatus> collection)
        {
            return new Builder(collection);
        }

        public static Builder copyOf(MonitorUsrldapStatusList source)
        {
            return new Builder(source);
        }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");

            // Restores each child store as one entry, in the order stores() returns them; the
            // initial capacity matches that count.
            Builder builder = newInstance(store.stores().size());

            for (PbStore statusStore : store.stores()) {
                builder.add(MonitorUsrldapStatus.restore(statusStore));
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

        private Builder(Collection<MonitorUsrldapStatus> collection)
        {
            super(collection);
        }

        private Builder(MonitorUsrldapStatusList source)
        {
            super(source);
        }

        @Override
        public MonitorUsrldapStatus[] toArray()
        {
            // Passing a presized typed array gives a MonitorUsrldapStatus[] rather than an
            // Object[].
            return list.toArray(new MonitorUsrldapStatus[size()]);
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
            // Sorts the builder's own entries in place with the comment comparator.
            // Collections.sort is stable, so fully tied entries keep their insertion order.
            Collections.sort(list, COMMENT_COMPARATOR);
            return this;
        }

        @Override
        protected Builder copyOfImpl(List<MonitorUsrldapStatus> list)
        {
            return copyOf(list);
        }

        @Override
        protected MonitorUsrldapStatusList copyToListImpl(ArrayList<MonitorUsrldapStatus> list)
        {
            // Goes through the outer copyOf, so an empty builder list becomes the shared empty
            // instance.
            return MonitorUsrldapStatusList.copyOf(list);
        }
    }
}

/*
 * Holds an immutable, ordered list of MonitorRestrtStatus entries on top of PbBaseArrayList, with
 * a nested mutable Builder for assembling and reordering them. A list comes from a
 * RESTRTStatusList, converting each entry, from a collection, or from a PbStore whose child stores
 * each hold one entry. store() writes every entry as a child store addressed by its position.
 * sortByComment copies the list into a builder, sorts it there and returns a new list, leaving the
 * original unchanged.
 */
package de.galberex.anfe.monitor.status;

import com.google.common.collect.ImmutableList;

import de.galberex.anynodemon.status.RESTRTStatus;
import de.galberex.anynodemon.status.RESTRTStatusList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class MonitorRestrtStatusList
        extends PbBaseArrayList<MonitorRestrtStatus, MonitorRestrtStatusList.Builder, MonitorRestrtStatusList> {

    /**
     * Orders entries first by comment ignoring case, then by exact comment to separate entries
     * that differ only in case. For example, "abc" against "ABC" gives 0 ignoring case, then 'a'
     * (97) minus 'A' (65) = 32, so "ABC" sorts first. Remaining ties are broken by name.
     */
    private static final Comparator<MonitorRestrtStatus> COMMENT_COMPARATOR =
        new Comparator<MonitorRestrtStatus>() {

            @Override
            public int compare(final MonitorRestrtStatus o1, final MonitorRestrtStatus o2) {

                PbArguments.checkNotNull(o1, "o1");
                PbArguments.checkNotNull(o2, "o2");

                int result = o1.getComment()
                        .compareToIgnoreCase(o2.getComment());

                if (result == 0) {

                    result = o1.getComment()
                            .compareTo(o2.getComment());
                }

                if (result == 0) {

                    if (o1.getName()
                            .isPresent()) {

                        if (o2.getName()
                                .isPresent()) {

                            result = o1.getName()
                                    .get()
                                    .compareTo(o2.getName()
                                            .get());
                        } else {
                            // A present name sorts before an absent one, and the branch below
                            // handles the reverse case with 1.
                            result = -1;
                        }
                    } else if (o2.getName()
                            .isPresent()) {
                        result = 1;
                    } else {
                        // When both names are absent the entries count as equal. Collections.sort
                        // is stable, so such entries keep their existing order.
                        result = 0;
                    }
                }

                return result;
            }
        };

    /**
     * One shared empty list, which copyOf returns for every empty input.
     */
    private static final MonitorRestrtStatusList EMPTY_INSTANCE =
        new MonitorRestrtStatusList(ImmutableList.of());

    public static MonitorRestrtStatusList getEmptyInstance() {

        return EMPTY_INSTANCE;
    }

    public static MonitorRestrtStatusList newInstance(final RESTRTStatusList restrtStatusList) {

        return Builder.newInstance(restrtStatusList)
                .build();
    }

    public static MonitorRestrtStatusList copyOf(final Collection<MonitorRestrtStatus> monitorRestrtStatusColl) {

        PbArguments.checkNotNull(monitorRestrtStatusColl, "collection");

        // Empty input returns the shared instance instead of allocating a new list.
        if (monitorRestrtStatusColl.isEmpty()) {

            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot of the collection and throws on null elements, so
        // the list never contains null.
        return new MonitorRestrtStatusList(ImmutableList.copyOf(monitorRestrtStatusColl));
    }

    public static MonitorRestrtStatusList restore(final PbStore store) {

        return Builder.restore(store)
                .build();
    }

    private MonitorRestrtStatusList(final ImmutableList<MonitorRestrtStatus> list) {

        super(list);
    }

    public PbStore store() {

        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (final MonitorRestrtStatus monitorRestrtStatus : this.list) {

            // Each entry's own store is nested under an address derived from its index and the
            // list size.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), monitorRestrtStatus.store());
        }

        return storeBuilder.build();
    }

    @Override
    public MonitorRestrtStatus[] toArray() {

        return this.list.toArray(new MonitorRestrtStatus[this.size()]);
    }

    @Override
    public String toString() {

        return this.store()
                .toString();
    }

    /**
     * Sorting happens on a builder copy, so this list stays as it is and a new sorted list is
     * returned.
     */
    public MonitorRestrtStatusList sortByComment() {

        return this.copyToBuilderImpl(this.list)
                .sortByComment()
                .build();
    }

    @Override
    protected MonitorRestrtStatusList copyOfImpl(final List<MonitorRestrtStatus> list) {

        return new MonitorRestrtStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<MonitorRestrtStatus> list) {

        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<MonitorRestrtStatus, MonitorRestrtStatusList, Builder> {

        public static Builder newInstance() {

            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {

            return new Builder(initialCapacity);
        }

        public static Builder newInstance(final RESTRTStatusList restrtStatusList) {

            PbArguments.checkNotNull(restrtStatusList, "statusList");

            // Presizes the builder to the source size, then converts each RESTRTStatus in
            // iteration order.
            final Builder builder = newInstance(restrtStatusList.size());

            for (final RESTRTStatus restrtStatus : restrtStatusList) {

                builder.add(MonitorRestrtStatus.newInstance(restrtStatus));
            }

            return builder;
        }

        public static Builder copyOf(final Collection<MonitorRestrtStatus> monitorRestrtStatusColl) {

            return new Builder(monitorRestrtStatusColl);
        }

        public static Builder copyOf(final MonitorRestrtStatusList monitorRestrtStatusList) {

            return new Builder(monitorRestrtStatusList);
        }

        public static Builder restore(final PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // One entry is restored per child store, using MonitorRestrtStatus.restore, and the
            // capacity is sized to the number of child stores.
            final Builder builder = newInstance(store.stores()
                    .size());

            for (final PbStore entry : store.stores()) {

                builder.add(MonitorRestrtStatus.restore(entry));
            }

            return builder;
        }

        private Builder() {

            super();
        }

        private Builder(final int initialCapacity) {

            super(initialCapacity);
        }

        private Builder(final Collection<MonitorRestrtStatus> monitorRestrtStatusColl) {

            super(monitorRestrtStatusColl);
        }

        private Builder(final MonitorRestrtStatusList monitorRestrtStatusList) {

            super(monitorRestrtStatusList);
        }

        @Override
        public MonitorRestrtStatus[] toArray() {

            return ((List<MonitorRestrtStatus>) this.list).toArray(new MonitorRestrtStatus[this.size()]);
        }

        public PbStore store() {

            return this.build()
                    .store();
        }

        public Builder sortByComment() {

            // Sorts the builder's own list in place with COMMENT_COMPARATOR and returns this, so
            // the call can be chained before build().
            Collections.sort(this.list, COMMENT_COMPARATOR);

            return this;
        }

        @Override
        protected Builder copyOfImpl(final List<MonitorRestrtStatus> list) {

            return copyOf(list);
        }

        /**
         * Going through MonitorRestrtStatusList.copyOf means that building an empty builder yields
         * the shared empty instance.
         */
        @Override
        protected MonitorRestrtStatusList copyToListImpl(final ArrayList<MonitorRestrtStatus> list) {

            return MonitorRestrtStatusList.copyOf(list);
        }
    }
}

/*
 * Holds an ordered list of condition statuses on top of PbBaseArrayList and maps it to and from an
 * array-shaped PbStore, one sub-store per element. Lists come from of, copyOf or restore, and
 * empty input to of or copyOf gives the shared empty instance. The nested Builder hands its
 * ArrayList to copyToListImpl when it becomes a list. copyToBuilderImpl and copyOfImpl are the
 * hooks through which the base class creates builders and lists of this concrete type.
 */
package de.galberex.anfe_ipcx.dashboard.conditions;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardConditionStatusList extends PbBaseArrayList<AnfeIpcxDashboardConditionStatus, AnfeIpcxDashboardConditionStatusList.Builder, AnfeIpcxDashboardConditionStatusList> implements PbToStoreConvertible {
    private static final AnfeIpcxDashboardConditionStatusList EMPTY_INSTANCE = new AnfeIpcxDashboardConditionStatusList(ImmutableList.of());

    public static AnfeIpcxDashboardConditionStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * An empty array returns the shared empty instance instead of a new object. A null element is
     * refused by Guava's ImmutableList.copyOf.
     */
    public static AnfeIpcxDashboardConditionStatusList of(AnfeIpcxDashboardConditionStatus... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxDashboardConditionStatusList(ImmutableList.copyOf(elements));
        }
    }

    public static AnfeIpcxDashboardConditionStatusList copyOf(Collection<AnfeIpcxDashboardConditionStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxDashboardConditionStatusList(ImmutableList.copyOf(collection));
        }
    }

    public static AnfeIpcxDashboardConditionStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxDashboardConditionStatusList(ImmutableList<AnfeIpcxDashboardConditionStatus> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        // Appends one sub-store per element in list order, so restore reads them back in the same
        // order.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxDashboardConditionStatus element : list) {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxDashboardConditionStatus[] toArray() {
        // Passes an array of exactly size() so that toArray fills that array and returns it with
        // the element type, rather than an Object array.
        return list.toArray(new AnfeIpcxDashboardConditionStatus[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxDashboardConditionStatusList copyOfImpl(List<AnfeIpcxDashboardConditionStatus> list) {
        return new AnfeIpcxDashboardConditionStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardConditionStatus> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxDashboardConditionStatus, AnfeIpcxDashboardConditionStatusList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxDashboardConditionStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxDashboardConditionStatusList source) {
            return new Builder(source);
        }

        /**
         * Presizes the builder to the store's length and restores each sub-store in order. An
         * exception from any one element is caught and that element is dropped, so the result can
         * be shorter than the store. For example, a three-entry store with one unreadable entry
         * yields two elements.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance(store.length());

            for (PbStore subStore : store.stores()) {
                try {
                    builder.add(AnfeIpcxDashboardConditionStatus.restore(subStore));
                } catch (Exception e) {
                    // Ignore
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

        private Builder(Collection<AnfeIpcxDashboardConditionStatus> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxDashboardConditionStatusList source) {
            super(source);
        }

        @Override
        public AnfeIpcxDashboardConditionStatus[] toArray() {
            return list.toArray(new AnfeIpcxDashboardConditionStatus[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxDashboardConditionStatus> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxDashboardConditionStatusList copyToListImpl(ArrayList<AnfeIpcxDashboardConditionStatus> list) {
            return AnfeIpcxDashboardConditionStatusList.copyOf(list);
        }
    }
}

/*
 * Wraps an immutable Guava list of monitor certificate statuses in the PbBaseArrayList framework
 * and converts it to and from an array-shaped PbStore. of and copyOf end in the private
 * constructor with an ImmutableList, and they map empty input to one shared empty instance. store
 * appends each entry's own store in list order. restore walks the array's sub-stores back through
 * AnfeIpcxMonitorCertificateStatus.restore and drops entries it cannot read. The protected copy
 * overrides return this concrete list and builder type from plain lists.
 */
package de.galberex.anfe_ipcx.dashboard.certificates;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxMonitorCertificateStatusList extends PbBaseArrayList<AnfeIpcxMonitorCertificateStatus, AnfeIpcxMonitorCertificateStatusList.Builder, AnfeIpcxMonitorCertificateStatusList> implements PbToStoreConvertible {

    /**
     * Returned for every empty input to of and copyOf, so empty lists made that way are the same
     * object.
     */
    private static final AnfeIpcxMonitorCertificateStatusList EMPTY_INSTANCE = new AnfeIpcxMonitorCertificateStatusList(ImmutableList.<AnfeIpcxMonitorCertificateStatus>of());

    public static AnfeIpcxMonitorCertificateStatusList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * ImmutableList.copyOf copies the array, so later changes to the array do not affect the list,
     * and a null element makes that copy throw NullPointerException.
     */
    public static AnfeIpcxMonitorCertificateStatusList of(AnfeIpcxMonitorCertificateStatus... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxMonitorCertificateStatusList(ImmutableList.copyOf(elements));
        }
    }

    /**
     * Same rules as of: an empty collection yields the shared instance, and any other collection
     * is copied, with null elements rejected by ImmutableList.copyOf.
     */
    public static AnfeIpcxMonitorCertificateStatusList copyOf(Collection<AnfeIpcxMonitorCertificateStatus> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new AnfeIpcxMonitorCertificateStatusList(ImmutableList.copyOf(collection));
        }
    }

    public static AnfeIpcxMonitorCertificateStatusList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxMonitorCertificateStatus, AnfeIpcxMonitorCertificateStatusList, Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxMonitorCertificateStatus> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxMonitorCertificateStatusList source) {
            return new Builder(source);
        }

        /**
         * The builder is presized to store.length(), but the result can be shorter. For three
         * entries whose second fails to restore, the list holds the first and third in their
         * original order. Only Exception is caught, so an Error still propagates.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.length());
            for (PbStore entryStore : store.stores()) {
                // entries that cannot be restored are skipped
                try {
                    AnfeIpcxMonitorCertificateStatus monitorCertificateStatus = AnfeIpcxMonitorCertificateStatus.restore(entryStore);
                    builder.add(monitorCertificateStatus);
                } catch (Exception ignore) {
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

        private Builder(Collection<AnfeIpcxMonitorCertificateStatus> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxMonitorCertificateStatusList source) {
            super(source);
        }

        @Override
        public AnfeIpcxMonitorCertificateStatus[] toArray() {
            // Sizes the typed array to the current element count, so List.toArray fills that array
            // instead of allocating another.
            return list.toArray(new AnfeIpcxMonitorCertificateStatus[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxMonitorCertificateStatus> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxMonitorCertificateStatusList copyToListImpl(ArrayList<AnfeIpcxMonitorCertificateStatus> list) {
            return AnfeIpcxMonitorCertificateStatusList.copyOf(list);
        }
    }

    /**
     * Takes only an ImmutableList, so the backing list of every instance is unmodifiable.
     */
    private AnfeIpcxMonitorCertificateStatusList(ImmutableList<AnfeIpcxMonitorCertificateStatus> list) {
        super(list);
    }

    /**
     * Entries keep list order, and each receives the same options, so the nested stores share one
     * formatting.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxMonitorCertificateStatus entry : list) {
            storeBuilder.appendStore(entry.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxMonitorCertificateStatus[] toArray() {
        return list.toArray(new AnfeIpcxMonitorCertificateStatus[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxMonitorCertificateStatusList copyOfImpl(List<AnfeIpcxMonitorCertificateStatus> list) {
        // Copies the given list into a new ImmutableList. Unlike copyOf, it does not substitute
        // the shared empty instance for an empty list.
        return new AnfeIpcxMonitorCertificateStatusList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxMonitorCertificateStatus> list) {
        return new Builder(list);
    }
}

/*
 * Wraps an immutable Guava list of Azure Active Directory entries and converts it to and from a
 * PbStore array. Factories return one shared empty instance for empty input and otherwise copy the
 * input into a new ImmutableList. The mutable Builder collects elements and turns back into a list
 * through copyOf. Storing walks the list in order and appends each element's own store, optionally
 * with a date-time format. Restoring does the reverse and skips elements that fail.
 */
package de.galberex.anfe_ipcx.dashboard.azureActiveDirectories;

import com.google.common.collect.ImmutableList;

import de.galberex.anfe_ipcx.AnfeIpcxDateTimeFormat;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxAzureActiveDirectoryList extends PbBaseArrayList<AnfeIpcxAzureActiveDirectory, AnfeIpcxAzureActiveDirectoryList.Builder, AnfeIpcxAzureActiveDirectoryList> implements PbToStoreConvertible {

    /**
     * Shared by getEmptyInstance, of and copyOf for empty input, so empty results from these
     * factories are the same object.
     */
    private static final AnfeIpcxAzureActiveDirectoryList EMPTY_INSTANCE = new AnfeIpcxAzureActiveDirectoryList(ImmutableList.<AnfeIpcxAzureActiveDirectory>of());

    public static AnfeIpcxAzureActiveDirectoryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxAzureActiveDirectoryList of(AnfeIpcxAzureActiveDirectory... elements) {
        PbArguments.checkNotNull(elements, "elements");
        // An empty varargs call, such as of(), returns the shared empty instance instead of
        // allocating.
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the array, so later writes to the caller's array do not show
        // in the list; a null element makes Guava throw NullPointerException.
        return new AnfeIpcxAzureActiveDirectoryList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxAzureActiveDirectoryList copyOf(Collection<AnfeIpcxAzureActiveDirectory> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxAzureActiveDirectoryList(ImmutableList.copyOf(collection));
    }

    /**
     * Goes through the Builder, so elements that fail to restore are dropped rather than failing
     * the whole call.
     */
    public static AnfeIpcxAzureActiveDirectoryList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxAzureActiveDirectoryList(ImmutableList<AnfeIpcxAzureActiveDirectory> list) {
        super(list);
    }

    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxAzureActiveDirectory element : list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    /**
     * Same walk as the single-argument store, but passes the date-time format down to every
     * element so dates are rendered consistently.
     */
    public PbStore store(PbStoreOptions options, AnfeIpcxDateTimeFormat dateTimeFormat) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxAzureActiveDirectory element : list) {
            storeBuilder.appendStore(element.store(options, dateTimeFormat));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxAzureActiveDirectory[] toArray() {
        // The array is sized to size() up front, so toArray fills it in place and returns exactly
        // one slot per element.
        return list.toArray(new AnfeIpcxAzureActiveDirectory[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Unlike copyOf, this always builds a new instance, even for an empty list, rather than
     * returning the shared empty one.
     */
    @Override
    protected AnfeIpcxAzureActiveDirectoryList copyOfImpl(List<AnfeIpcxAzureActiveDirectory> list) {
        return new AnfeIpcxAzureActiveDirectoryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxAzureActiveDirectory> list) {
        return new Builder(list);
    }

    /**
     * Mutable counterpart whose constructors are private; instances come only from the static
     * factories, and copyToListImpl turns the collected elements back into an immutable list.
     */
    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxAzureActiveDirectory, AnfeIpcxAzureActiveDirectoryList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int capacity) {
            return new Builder(capacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxAzureActiveDirectory> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxAzureActiveDirectoryList list) {
            return new Builder(list);
        }

        /**
         * Reads each child store as one element. A child whose restore throws any Exception is
         * skipped silently, so the builder may end up holding fewer elements than store.length();
         * for example, three children with one malformed give two elements.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Pre-sizes the builder to the child count, which is an upper bound since failed
            // children are skipped.
            Builder builder = newInstance(store.length());
            for (PbStore element : store.stores()) {
                try {
                    builder.add(AnfeIpcxAzureActiveDirectory.restore(element));
                } catch (Exception ignore) {
                }
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int capacity) {
            super(capacity);
        }

        private Builder(Collection<AnfeIpcxAzureActiveDirectory> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxAzureActiveDirectoryList list) {
            super(list);
        }

        @Override
        public AnfeIpcxAzureActiveDirectory[] toArray() {
            return list.toArray(new AnfeIpcxAzureActiveDirectory[size()]);
        }

        /**
         * Builds a fresh immutable list on every call and stores that, so the output reflects the
         * elements at call time.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        protected AnfeIpcxAzureActiveDirectoryList.Builder copyOfImpl(List<AnfeIpcxAzureActiveDirectory> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxAzureActiveDirectoryList copyToListImpl(ArrayList<AnfeIpcxAzureActiveDirectory> list) {
            return AnfeIpcxAzureActiveDirectoryList.copyOf(list);
        }
    }
}

/*
 * Holds an immutable, ordered list of LDAP directory dashboard entries, with a mutable Builder for
 * assembling one. A list is written out as an array store that holds one substore per element, in
 * list order. Restoring goes through Builder.restore, which turns each substore back into an
 * element. Empty inputs resolve to one shared empty instance.
 */
package de.galberex.anfe_ipcx.dashboard.ldap_directory;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxDashboardLdapDirectoryList
    extends PbBaseArrayList<AnfeIpcxDashboardLdapDirectory, AnfeIpcxDashboardLdapDirectoryList.Builder,
        AnfeIpcxDashboardLdapDirectoryList>
    implements PbToStoreConvertible {

    /**
     * Shared result for every empty input to of and copyOf, so empty lists do not each get a new
     * object.
     */
    private static final AnfeIpcxDashboardLdapDirectoryList EMPTY_INSTANCE = new AnfeIpcxDashboardLdapDirectoryList(
        ImmutableList.<AnfeIpcxDashboardLdapDirectory> of());

    public static AnfeIpcxDashboardLdapDirectoryList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxDashboardLdapDirectoryList of(AnfeIpcxDashboardLdapDirectory... elements) {
        PbArguments.checkNotNull(elements, "elements");

        // A zero-length varargs call returns the shared empty instance; otherwise Guava's
        // ImmutableList.copyOf copies the array and throws NullPointerException on any null
        // element.
        if (elements.length == 0)
            return getEmptyInstance();

        return new AnfeIpcxDashboardLdapDirectoryList(
            ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxDashboardLdapDirectoryList copyOf(
            Collection<AnfeIpcxDashboardLdapDirectory> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Same empty shortcut as of, applied to an empty collection.
        if (collection.isEmpty())
            return getEmptyInstance();

        return new AnfeIpcxDashboardLdapDirectoryList(
            ImmutableList.copyOf(collection));
    }

    /**
     * Delegates to Builder.restore, so substores that fail to restore are dropped. For example, a
     * store of three substores whose second fails gives a two-element list.
     */
    public static AnfeIpcxDashboardLdapDirectoryList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private AnfeIpcxDashboardLdapDirectoryList(ImmutableList<AnfeIpcxDashboardLdapDirectory> list) {
        super(list);
    }

    /**
     * Each element is stored with the same options and appended in iteration order, so element i
     * of the list becomes substore i of the array store.
     */
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (AnfeIpcxDashboardLdapDirectory element : list) {
            storeBuilder.appendStore(element.store(options));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxDashboardLdapDirectory[] toArray() {
        // The array is presized to size(), so toArray fills it and returns it typed as the element
        // class.
        return list.toArray(new AnfeIpcxDashboardLdapDirectory[size()]);
    }

    @Override
    public String toString() {
        // Text form is the store built with TO_STRING_INSTANCE options, so it follows the same
        // layout as the stored form.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxDashboardLdapDirectoryList copyOfImpl(
            List<AnfeIpcxDashboardLdapDirectory> list) {
        return new AnfeIpcxDashboardLdapDirectoryList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxDashboardLdapDirectory> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxDashboardLdapDirectory, AnfeIpcxDashboardLdapDirectoryList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxDashboardLdapDirectory> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxDashboardLdapDirectoryList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity is taken from store.length() up front, before any element is restored.
            Builder builder = newInstance(store.length());

            // Each substore is restored on its own. Any Exception from one element skips only that
            // element and keeps the order of the rest.
            for (PbStore subStore : store.stores()) {
                try {
                    builder.add(AnfeIpcxDashboardLdapDirectory.restore(subStore));
                }
                catch (Exception ex) {
                    // Elements that cannot be restored are skipped.
                    continue;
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

        private Builder(Collection<AnfeIpcxDashboardLdapDirectory> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxDashboardLdapDirectoryList source) {
            super(source);
        }

        @Override
        public AnfeIpcxDashboardLdapDirectory[] toArray() {
            return list.toArray(new AnfeIpcxDashboardLdapDirectory[size()]);
        }

        public PbStore store(PbStoreOptions options) {
            // Builds an immutable list first, so the builder's stored form equals that of the list
            // it would build.
            return build().store(options);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxDashboardLdapDirectory> list) {
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxDashboardLdapDirectoryList copyToListImpl(ArrayList<AnfeIpcxDashboardLdapDirectory> list) {
            // Routes through the list's copyOf, so an empty builder builds the shared empty
            // instance.
            return AnfeIpcxDashboardLdapDirectoryList.copyOf(list);
        }

    }

}

/*
 * Holds an immutable ordered list of AnfeIpcxRoleOptions on top of PbBaseArrayList, with a mutable
 * Builder for assembling one. The factories of and copyOf copy their input into an ImmutableList
 * and return the shared empty instance when there is nothing to copy. Conversion writes an array
 * store with one nested store per element in list order. restore reverses this by reading each
 * sub-store back through AnfeIpcxRoleOptions.restore into a builder.
 */
package de.galberex.anfe_ipcx.roles;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxRoleOptionsList
    extends PbBaseArrayList<AnfeIpcxRoleOptions, AnfeIpcxRoleOptionsList.Builder, AnfeIpcxRoleOptionsList>
    implements PbToStoreConvertible {

    /**
     * Returned by of and copyOf whenever they receive no elements.
     */
    private static final AnfeIpcxRoleOptionsList EMPTY_INSTANCE = new AnfeIpcxRoleOptionsList(ImmutableList.of());

    public static AnfeIpcxRoleOptionsList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxRoleOptionsList of(AnfeIpcxRoleOptions... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        return new AnfeIpcxRoleOptionsList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxRoleOptionsList copyOf(Collection<AnfeIpcxRoleOptions> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxRoleOptionsList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxRoleOptionsList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Private, so lists are made only through the factories and the overriding hooks, each of
     * which passes an ImmutableList.
     */
    private AnfeIpcxRoleOptionsList(ImmutableList<AnfeIpcxRoleOptions> list) {
        super(list);
    }

    /**
     * Each element is stored with the same options the list was given, in list order; two elements
     * give an array store holding two nested stores, and an empty list gives one with no entries.
     */
    @Override
    public PbStore store(PbStoreOptions storeOptions) {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (AnfeIpcxRoleOptions element : list) {
            storeBuilder.appendStore(element.store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * The array is sized to size(), so it holds exactly the elements with no trailing slots.
     */
    @Override
    public AnfeIpcxRoleOptions[] toArray() {
        return list.toArray(new AnfeIpcxRoleOptions[size()]);
    }

    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Hooks overriding PbBaseArrayList that supply the concrete list and builder types; this one
     * copies its argument into a new ImmutableList.
     */
    @Override
    protected AnfeIpcxRoleOptionsList copyOfImpl(List<AnfeIpcxRoleOptions> list) {
        return new AnfeIpcxRoleOptionsList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AnfeIpcxRoleOptions> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<AnfeIpcxRoleOptions, AnfeIpcxRoleOptionsList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<AnfeIpcxRoleOptions> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AnfeIpcxRoleOptionsList source) {
            return new Builder(source);
        }

        /**
         * Preallocates store.length() slots and restores each sub-store in turn, so element i of
         * the array store becomes element i of the builder.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxRoleOptions.restore(subStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<AnfeIpcxRoleOptions> collection) {
            super(collection);
        }

        private Builder(AnfeIpcxRoleOptionsList source) {
            super(source);
        }

        @Override
        public AnfeIpcxRoleOptions[] toArray() {
            return list.toArray(new AnfeIpcxRoleOptions[size()]);
        }

        public PbStore store(PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        @Override
        protected Builder copyOfImpl(List<AnfeIpcxRoleOptions> list) {
            return copyOf(list);
        }

        /**
         * Turns the builder's list into a result through copyOf, which copies the entries and
         * gives the shared empty instance when there are none.
         */
        @Override
        protected AnfeIpcxRoleOptionsList copyToListImpl(ArrayList<AnfeIpcxRoleOptions> list) {
            return AnfeIpcxRoleOptionsList.copyOf(list);
        }
    }
}

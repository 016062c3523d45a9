/*
 * Holds an immutable, ordered list of
 * AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem entries on top of
 * PbBaseArrayList, with a nested Builder for assembling one. Persistence is nested: store writes
 * each item's own store as a sub-store of an array store, and restore hands each sub-store back to
 * the item's restore. An item that fails to restore aborts the whole restore with
 * PbRestorationException instead of being skipped. Empty input to the factories resolves to one
 * shared empty instance. The base class creates new lists and builders through the copyOfImpl,
 * copyToBuilderImpl and copyToListImpl hooks.
 */
package de.galberex.anfe_ipcx.transport_connection;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap
        extends
        PbBaseArrayList<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem, AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder, AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap> {

    /**
     * Returned by of and copyOf for empty input, so every empty result from those factories is
     * this one object.
     */
    private static final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap EMPTY_INSTANCE = new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(
            ImmutableList.<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> of());

    public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap getEmptyInstance() {
        return AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.EMPTY_INSTANCE;
    }

    public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap of(
            final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.getEmptyInstance();
        }
        // ImmutableList.copyOf copies the varargs array, so later writes to it do not reach the
        // list, and a null item makes it throw NullPointerException.
        return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap copyOf(
            final Collection<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.getEmptyInstance();
        }
        // Same rule as of: an empty collection gives the shared instance, and otherwise the items
        // are copied in iteration order.
        return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(ImmutableList.copyOf(collection));
    }

    /**
     * Delegates to the Builder's restore and builds at once, so a failure in any single item
     * surfaces here as PbRestorationException and no partial list is returned.
     */
    public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap restore(final PbStore store)
            throws PbRestorationException {
        return AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder.restore(store).build();
    }

    private AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(
            final ImmutableList<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> list) {
        super(list);
    }

    /**
     * The layout is an array of sub-stores, one per item in list order. Each item decides its own
     * inner fields, so this class does not depend on their shape.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem element : this.list) {
            storeBuilder.appendStore(element.store());
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem[] toArray() {
        // The typed array is sized to the list so callers get the element type rather than
        // Object[].
        return list.toArray(new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap copyOfImpl(
            final List<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> list) {
        // Hook for the base class; unlike copyOf, an empty list here yields a new empty object
        // rather than the shared one.
        return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder copyToBuilderImpl(
            final ImmutableList<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> list) {
        // Hook for the base class that seeds a new Builder with the current items so they can be
        // edited without touching this immutable list.
        return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder(list);
    }

    public static final class Builder
            extends
            PbBaseArrayList.Builder<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem, AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap, AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder> {

        public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder newInstance() {
            return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder();
        }

        public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder newInstance(
                final int initialCapacity) {
            return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder(initialCapacity);
        }

        public static
                AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder
                copyOf(
                        final Collection<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> collection) {
            return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder(collection);
        }

        public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder copyOf(
                final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source) {
            return new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder(source);
        }

        /**
         * Iterates store.stores() rather than plain values, so each entry must be a nested store
         * that the item's restore can read. The capacity is presized from store.length(). Items
         * are added in stored order. An exception from any item propagates immediately, and the
         * partly filled builder is discarded.
         */
        public static AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder restore(
                final PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");
            final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder builder = AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder
                    .newInstance(store.length());
            for (final PbStore subStore : store.stores()) {
                builder.add(AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem.restore(subStore));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private
                Builder(
                        final Collection<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> collection) {
            super(collection);
        }

        private
                Builder(
                        final AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap source) {
            super(source);
        }

        @Override
        public AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem[] toArray() {
            return list.toArray(new AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem[size()]);
        }

        /**
         * Snapshots via build(), so storing a builder and storing the list it builds produce the
         * same layout.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.Builder copyOfImpl(
                final List<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> list) {
            // Wraps the given list in a new Builder via the public copyOf factory for the base
            // class.
            return Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap copyToListImpl(
                final ArrayList<AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMapItem> list) {
            // Routes through copyOf, so an empty builder list maps to the shared empty instance.
            return AnfeIpcxSipsnStatusCodeFrom400To999ToSiprtPlainErrorFlagsMap.copyOf(list);
        }
    }
}

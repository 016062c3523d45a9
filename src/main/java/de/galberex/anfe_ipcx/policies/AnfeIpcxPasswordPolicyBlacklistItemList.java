/*
 * Wraps an immutable list of blacklist items and converts it to and from an array-form PbStore.
 * The list and its nested Builder extend the generic base array list and supply the hooks it calls
 * (copyOfImpl, copyToBuilderImpl, copyToListImpl), so conversions between list and builder keep
 * these concrete types. The of and copyOf factories return one shared empty instance for empty
 * input. Because the builder builds through copyOf, an empty builder also yields that instance.
 * Restoring is lenient: entries that fail to restore are dropped instead of failing the whole
 * list.
 */
package de.galberex.anfe_ipcx.policies;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AnfeIpcxPasswordPolicyBlacklistItemList
        extends PbBaseArrayList<AnfeIpcxPasswordPolicyBlacklistItem, AnfeIpcxPasswordPolicyBlacklistItemList.Builder, AnfeIpcxPasswordPolicyBlacklistItemList>
        implements PbToStoreConvertible {

    /**
     * Shared empty list returned for any empty input by of, copyOf and builds of empty builders.
     */
    private static final AnfeIpcxPasswordPolicyBlacklistItemList EMPTY_INSTANCE = new AnfeIpcxPasswordPolicyBlacklistItemList(ImmutableList.<AnfeIpcxPasswordPolicyBlacklistItem> of());

    public static AnfeIpcxPasswordPolicyBlacklistItemList getEmptyInstance() {
        return AnfeIpcxPasswordPolicyBlacklistItemList.EMPTY_INSTANCE;
    }

    public static AnfeIpcxPasswordPolicyBlacklistItemList of(final AnfeIpcxPasswordPolicyBlacklistItem... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return AnfeIpcxPasswordPolicyBlacklistItemList.getEmptyInstance();
        }
        // ImmutableList.copyOf throws NullPointerException on a null element, so a list built here
        // never holds nulls.
        return new AnfeIpcxPasswordPolicyBlacklistItemList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxPasswordPolicyBlacklistItemList copyOf(final Collection<AnfeIpcxPasswordPolicyBlacklistItem> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return AnfeIpcxPasswordPolicyBlacklistItemList.getEmptyInstance();
        }
        return new AnfeIpcxPasswordPolicyBlacklistItemList(ImmutableList.copyOf(collection));
    }

    /**
     * Unlike the item restore, this declares no PbRestorationException; bad entries are skipped
     * instead.
     */
    public static AnfeIpcxPasswordPolicyBlacklistItemList restore(final PbStore store) {
        return AnfeIpcxPasswordPolicyBlacklistItemList.Builder.restore(store).build();
    }

    private AnfeIpcxPasswordPolicyBlacklistItemList(final ImmutableList<AnfeIpcxPasswordPolicyBlacklistItem> list) {
        super(list);
    }

    public PbStore store(final PbStoreOptions storeOptions) {

        // Produces an array store with one child store per item, in list order; an empty list
        // appends nothing.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (final AnfeIpcxPasswordPolicyBlacklistItem element : this.list) {
            storeBuilder.appendStore(element.store(storeOptions));
        }

        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxPasswordPolicyBlacklistItem[] toArray() {
        // The array is sized exactly to the list so toArray fills it instead of allocating
        // another.
        return this.list.toArray(new AnfeIpcxPasswordPolicyBlacklistItem[this.size()]);
    }

    @Override
    public String toString() {
        return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxPasswordPolicyBlacklistItemList copyOfImpl(final List<AnfeIpcxPasswordPolicyBlacklistItem> list) {
        return new AnfeIpcxPasswordPolicyBlacklistItemList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxPasswordPolicyBlacklistItem> list) {
        return new Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<AnfeIpcxPasswordPolicyBlacklistItem, AnfeIpcxPasswordPolicyBlacklistItemList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<AnfeIpcxPasswordPolicyBlacklistItem> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final AnfeIpcxPasswordPolicyBlacklistItemList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Capacity is the number of child stores, but the built list may be shorter: three
            // child stores where the second lacks a match yield a two-item list.
            final Builder resultBuilder = Builder.newInstance(store.length());

            for (final PbStore currentStore : store.stores()) {
                try {
                    final AnfeIpcxPasswordPolicyBlacklistItem currentElement = AnfeIpcxPasswordPolicyBlacklistItem.restore(currentStore);

                    resultBuilder.add(currentElement);

                } catch (final PbRestorationException e) {
                    // Elements that cannot be restored are skipped.
                    continue;
                }
            }

            return resultBuilder;
        }

        private Builder() {
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxPasswordPolicyBlacklistItem> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxPasswordPolicyBlacklistItemList source) {
            super(source);
        }

        @Override
        public AnfeIpcxPasswordPolicyBlacklistItem[] toArray() {
            return this.list.toArray(new AnfeIpcxPasswordPolicyBlacklistItem[this.size()]);
        }

        public PbStore store(final PbStoreOptions options) {
            return this.build().store(options);
        }

        @Override
        protected Builder copyOfImpl(final List<AnfeIpcxPasswordPolicyBlacklistItem> list) {
            // Hook for the base builder; copies the given list into a fresh builder.
            return Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxPasswordPolicyBlacklistItemList copyToListImpl(
                final ArrayList<AnfeIpcxPasswordPolicyBlacklistItem> list) {
            // Goes through copyOf so an empty builder builds the shared empty instance.
            return AnfeIpcxPasswordPolicyBlacklistItemList.copyOf(list);
        }
    }
}

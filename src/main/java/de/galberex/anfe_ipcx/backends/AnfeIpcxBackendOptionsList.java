/*
 * Provides an immutable, ordered list of backend options on top of PbBaseArrayList, together with
 * a mutable Builder. When given no elements, of and copyOf both return one shared empty list.
 * store writes an array store with one entry per element, and restore reads it back through the
 * Builder. An element that fails to restore is dropped without any signal. The protected Impl
 * overrides supply the concrete list and builder types to the generic base class.
 */
package de.galberex.anfe_ipcx.backends;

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

public final class AnfeIpcxBackendOptionsList
        extends
            PbBaseArrayList<AnfeIpcxBackendOptions, AnfeIpcxBackendOptionsList.Builder, AnfeIpcxBackendOptionsList>
        implements
            PbToStoreConvertible {

    /**
     * This instance is shared, so every empty result from of, copyOf or the builder's
     * copyToListImpl is the same object.
     */
    private static final AnfeIpcxBackendOptionsList EMPTY_INSTANCE = //
            new AnfeIpcxBackendOptionsList(ImmutableList.of());

    public static AnfeIpcxBackendOptionsList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static AnfeIpcxBackendOptionsList of( //
            final AnfeIpcxBackendOptions... elements //
    ) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf copies the array, so later changes to the caller's array are not
        // seen. It throws NullPointerException on any null element.
        return new AnfeIpcxBackendOptionsList(ImmutableList.copyOf(elements));
    }

    public static AnfeIpcxBackendOptionsList copyOf( //
            final Collection<AnfeIpcxBackendOptions> collection //
    ) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new AnfeIpcxBackendOptionsList(ImmutableList.copyOf(collection));
    }

    public static AnfeIpcxBackendOptionsList restore( //
            final PbStore store //
    ) {
        // No checked exception is declared because Builder.restore absorbs element failures.
        return AnfeIpcxBackendOptionsList.Builder.restore(store).build();
    }

    private AnfeIpcxBackendOptionsList( //
            final ImmutableList<AnfeIpcxBackendOptions> list //
    ) {
        super(list);
    }

    @Override
    public PbStore store( //
            final PbStoreOptions options //
    ) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        // Elements are appended in list order, and restore relies on that order to rebuild the
        // same sequence.
        for (final AnfeIpcxBackendOptions element : list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxBackendOptions[] toArray() {
        // The list field is inherited from the base class. The array is sized to match, so it is
        // filled exactly.
        return list.toArray(new AnfeIpcxBackendOptions[size()]);
    }

    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxBackendOptionsList copyOfImpl( //
            final List<AnfeIpcxBackendOptions> list //
    ) {
        return new AnfeIpcxBackendOptionsList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl( //
            final ImmutableList<AnfeIpcxBackendOptions> list //
    ) {
        return new Builder(list);
    }

    public static final class Builder
            extends
                PbBaseArrayList.Builder<AnfeIpcxBackendOptions, AnfeIpcxBackendOptionsList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance( //
                final int initialCapacity //
        ) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf( //
                final Collection<AnfeIpcxBackendOptions> collection //
        ) {
            return new Builder(collection);
        }

        public static Builder copyOf( //
                final AnfeIpcxBackendOptionsList source //
        ) {
            return new Builder(source);
        }

        public static Builder restore( //
                final PbStore store //
        ) {
            PbArguments.checkNotNull(store, "store");
            // The store's length is only a capacity hint, because skipped elements can leave the
            // builder shorter.
            final Builder builder = newInstance(store.length());
            for (final PbStore elementStore : store.stores()) {
                try {
                    // An element store missing "id" or "displayName" is skipped. For example,
                    // three entries where the second lacks "displayName" restore as a two-element
                    // list.
                    builder.add(AnfeIpcxBackendOptions.restore(elementStore));
                } catch (final PbRestorationException ignored) {}
            }
            return builder;
        }

        private Builder() {}

        private Builder( //
                final int initialCapacity //
        ) {
            super(initialCapacity);
        }

        private Builder( //
                final Collection<AnfeIpcxBackendOptions> collection //
        ) {
            super(collection);
        }

        private Builder( //
                final AnfeIpcxBackendOptionsList source //
        ) {
            super(source);
        }

        @Override
        public AnfeIpcxBackendOptions[] toArray() {
            return list.toArray(new AnfeIpcxBackendOptions[size()]);
        }

        public PbStore store( //
                final PbStoreOptions options //
        ) {
            return build().store(options);
        }

        @Override
        protected AnfeIpcxBackendOptionsList.Builder copyOfImpl( //
                final List<AnfeIpcxBackendOptions> list //
        ) {
            // Returns a new builder holding a copy of the given list.
            return copyOf(list);
        }

        @Override
        protected AnfeIpcxBackendOptionsList copyToListImpl( //
                final ArrayList<AnfeIpcxBackendOptions> list //
        ) {
            // Goes through copyOf, so an empty builder produces the shared empty instance.
            return AnfeIpcxBackendOptionsList.copyOf(list);
        }
    }
}

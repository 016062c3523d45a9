package de.galberex.anfe.config.telephony.presets;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/* ********************************
 * An immutable list of {@link SiplbTargetAndName} entries.
 ******************************** */
public final class SiplbTargetAndNameList extends
        PbBaseArrayList<SiplbTargetAndName, SiplbTargetAndNameList.Builder, SiplbTargetAndNameList> {

    /* ********************************
     * Static Fields
     ******************************** */
    private static final SiplbTargetAndNameList EMPTY_INSTANCE = new SiplbTargetAndNameList(
            ImmutableList.of());

    /* ********************************
     * Constructors/Finalizers
     ******************************** */
    public static SiplbTargetAndNameList getEmptyInstance() {
        // Shared instance for all empty lists, so empty copies allocate nothing.
        return EMPTY_INSTANCE;
    }

    public static SiplbTargetAndNameList copyOf(
            final Collection<SiplbTargetAndName> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Empty input returns the shared empty instance instead of a new list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new SiplbTargetAndNameList(ImmutableList.copyOf(collection));
    }

    public static SiplbTargetAndNameList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private SiplbTargetAndNameList(
            final ImmutableList<SiplbTargetAndName> list) {
        super(list);
    }

    /* ********************************
     * Methods
     ******************************** */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;

        for (final SiplbTargetAndName address : this.list) {
            // Each element goes into a sub-store addressed by its position; passing size() lets
            // the address scheme depend on the element count, e.g. the third of five entries uses
            // index 2 with size 5.
            storeBuilder.setStore(
                    PbStoreAddress.fromIndex(index++, size()),
                    address.store());
        }

        return storeBuilder.build();
    }

    @Override
    public SiplbTargetAndName[] toArray() {
        return this.list.toArray(new SiplbTargetAndName[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected SiplbTargetAndNameList copyOfImpl(
            final List<SiplbTargetAndName> list) {
        return new SiplbTargetAndNameList(ImmutableList.copyOf(list));
    }

    @Override
    protected SiplbTargetAndNameList.Builder copyToBuilderImpl(
            final ImmutableList<SiplbTargetAndName> list) {
        return new SiplbTargetAndNameList.Builder(list);
    }

    /* ********************************
     * Builder-Class
     ******************************** */
    /**
     * Class {@link Builder} is used to construct {@link SiplbTargetAndNameList} instances.
     *
     * - Produced objects are immutable
     */
    public static final class Builder extends
            PbBaseArrayList.Builder<SiplbTargetAndName, SiplbTargetAndNameList, SiplbTargetAndNameList.Builder> {
        /* ********************************
         * Methods
         ******************************** */
        /**
         * Creates a new builder for chaining.
         *
         * @return A new builder.
         */
        public static SiplbTargetAndNameList.Builder newInstance() {
            return new SiplbTargetAndNameList.Builder();
        }

        /**
         * Creates a new builder for chaining.
         *
         * @param initialCapacity An initially intended capacity.
         *
         * @return A new builder.
         */
        public static SiplbTargetAndNameList.Builder newInstance(
                final int initialCapacity) {
            return new SiplbTargetAndNameList.Builder(initialCapacity);
        }

        /**
         * Creates a new builder for chaining.
         *
         * @param collection The base collection for initialization.
         *
         * @return A new builder.
         */
        public static SiplbTargetAndNameList.Builder copyOf(
                final Collection<SiplbTargetAndName> collection) {
            return new SiplbTargetAndNameList.Builder(collection);
        }

        /**
         * Creates a new builder initialized with a copy of a base object.
         *
         * @param source The base object to use.
         *
         * @return A new builder initialized with the given base object.
         */
        public static SiplbTargetAndNameList.Builder copyOf(
                final SiplbTargetAndNameList source) {
            return new SiplbTargetAndNameList.Builder(source);
        }

        /**
         * Creates a new builder initialized with the given value store.
         *
         * @param store The value store to use.
         *
         * @return A new builder initialized with the given value store.
         */
        public static SiplbTargetAndNameList.Builder restore(
                final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // Sized to the stored element count; skipped elements only leave capacity unused.
            final SiplbTargetAndNameList.Builder builder = newInstance(
                    store.stores().size());

            for (final PbStore addressStore : store.stores()) {
                try {
                    // An element that fails to restore is dropped, so the result can be shorter
                    // than the store and later elements shift to earlier positions.
                    builder.add(SiplbTargetAndName.restore(addressStore));
                } catch (final PbRestorationException e) { // NOPMD
                    // Ignore invalid elements
                }
            }

            return builder;
        }

        /* ********************************
         * Constructors/Finalizers
         ******************************** */
        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<SiplbTargetAndName> collection) {
            super(collection);
        }

        private Builder(final SiplbTargetAndNameList source) {
            super(source);
        }

        /* ********************************
         * Methods
         ******************************** */
        /**
         * Returns all stored elements as array.
         *
         * @return All stored elements as array.
         */
        @Override
        public SiplbTargetAndName[] toArray() {
            return this.list.toArray(new SiplbTargetAndName[size()]);
        }

        /**
         * Returns a persistable value store that holds the built type.
         *
         * @return The persisting store holding the built type.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected SiplbTargetAndNameList.Builder copyOfImpl(
                final List<SiplbTargetAndName> list) {
            return SiplbTargetAndNameList.Builder.copyOf(list);
        }

        @Override
        protected SiplbTargetAndNameList copyToListImpl(
                final ArrayList<SiplbTargetAndName> list) {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return SiplbTargetAndNameList.copyOf(list);
        }

    } // end of class 'Builder'

} // end of class 'SiplbTargetAndNameList'

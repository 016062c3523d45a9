package de.galberex.anfe_ipcx.dashboard.node;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of registration information entries; it stores as an array store with one
 * sub-store per element, in list order.
 */
public final class AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList
        extends PbBaseArrayList<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation, AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder, AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList>
        implements PbToStoreConvertible {

    /**
     * Shared empty instance; of and copyOf return it for empty input, so empty lists made through
     * them are the same object.
     */
    private static final AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList EMPTY_INSTANCE = new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList(ImmutableList.<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> of());

    /**
     * Returns an empty instance of this class.
     *
         * @return an empty instance of this class
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList getEmptyInstance() {
        return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.EMPTY_INSTANCE;
    }

    /**
     * Returns an instance of this class with given elements.
     *
         * @param elements array of elements
        * @return an instance of this class with given elements
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList of(final AnfeIpcxMonitorNodeDetailStatusRegistrationInformation... elements) {
        // A null array is rejected here, before its length is read.
        PbArguments.checkNotNull(elements, "elements");
        // Zero elements reuse the shared empty instance, so no new object is allocated.
        if (elements.length == 0) {
            return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.getEmptyInstance();
        } else {
            // The array is copied, so later writes to the caller's array do not reach this list.
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(elements));
        }
    }

    /**
     * Returns an instance of this class with elements of given collection.
     *
         * @param collection collection of elements
      * @return an instance of this class with elements of given collection
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList copyOf(final Collection<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> collection) {
        PbArguments.checkNotNull(collection, "collection");
        // An empty collection returns the shared empty instance, as of does.
        if (collection.isEmpty()) {
            return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.getEmptyInstance();
        } else {
            // The collection is copied into an ImmutableList, so later changes to the source do
            // not show in this list.
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(collection));
        }
    }

    /**
     * Restores an instance from store array.
     *
         * @param store store array
      * @return restored instance
     */
    public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList restore(final PbStore store) {
        // Entries that fail to restore are dropped by the builder, so the result can be shorter
        // than the store.
        return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder.restore(store).build();
    }

    /**
     * Private so that instances come only from the factories, the builder or copyOfImpl.
     */
    private AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList(final ImmutableList<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> list) {
        super(list);
    }

    public PbStore store(final PbStoreOptions options) {
        // An array store keeps the element order, which restore reads back in the same order.
        final PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (final AnfeIpcxMonitorNodeDetailStatusRegistrationInformation element : this.list) {
            storeBuilder.appendStore(element.store(options));
        }
        return storeBuilder.build();
    }

    @Override
    public AnfeIpcxMonitorNodeDetailStatusRegistrationInformation[] toArray() {
        // The array is sized to size(), so toArray fills it in place and returns it without a
        // second allocation.
        return list.toArray(new AnfeIpcxMonitorNodeDetailStatusRegistrationInformation[size()]);
    }

    @Override
    public String toString() {
        // The text form is the store text built with the to-string options, not a field listing.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    @Override
    protected AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList copyOfImpl(final List<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> list) {
        // Unlike the static copyOf, this always allocates, even for an empty list.
        return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList(ImmutableList.copyOf(list));
    }

    @Override
    protected AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder copyToBuilderImpl(final ImmutableList<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> list) {
        return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder(list);
    }

    /**
     * Builder for class {@link AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList}.
     */
    public static final class Builder extends PbBaseArrayList.Builder<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation, AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList, AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder> {

        /**
         * Creates and returns a new instance of this builder.
         *
             * @return new instance of this builder
         */
        public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder newInstance() {
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder();
        }

        /**
         * Creates and returns a new instance of this builder.
         *
             * @param initialCapacity initial capacity of the list
          * @return new instance of this builder
         */
        public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder newInstance(final int initialCapacity) {
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder(initialCapacity);
        }

        /**
         * Creates and returns a new instance of this builder based on the given collection.
         *
             * @param collection collection of elements
          * @return instance based on given collection
         */
        public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder copyOf(final Collection<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> collection) {
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder(collection);
        }

        /**
         * Creates and returns a new instance of this builder based on the given list.
         *
             * @param source list based on which the instance is returned
         * @return instance based on given list
         */
        public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder copyOf(final AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList source) {
            return new AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder(source);
        }

        /**
         * Restores instance from store.
         *
             * @param store store array
         * @return instance restored from store
         */
        public static AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // The store length is used only as the initial capacity; the final size can be smaller
            // when entries are skipped.
            final Builder builder = AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder.newInstance(store.length());
            for (final PbStore subStore : store.stores()) {
                try {
                    // Any exception from restoring one entry drops only that entry; the loop goes
                    // on with the rest. For example, three sub-stores with one bad entry give two
                    // elements.
                    final AnfeIpcxMonitorNodeDetailStatusRegistrationInformation value = AnfeIpcxMonitorNodeDetailStatusRegistrationInformation.restore(subStore);
                    builder.add(value);
                } catch (final Exception e) {
                    // if type is different or attribute has wrong type skip entry
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> collection) {
            super(collection);
        }

        private Builder(final AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList source) {
            super(source);
        }

        @Override
        public AnfeIpcxMonitorNodeDetailStatusRegistrationInformation[] toArray() {
            return this.list.toArray(new AnfeIpcxMonitorNodeDetailStatusRegistrationInformation[size()]);
        }

        /**
         * Returns store of this builder.
         *
             * @param options to store options instance
         * @return store
         */
        public PbStore store(final PbStoreOptions options) {
            // Each call builds a fresh immutable list before storing, so it stores a snapshot of
            // the builder's current contents.
            return this.build().store(options);
        }

        @Override
        protected AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder copyOfImpl(final List<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> list) {
            // This goes through the static copyOf with a collection, which always creates a new
            // builder.
            return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.Builder.copyOf(list);
        }

        @Override
        protected AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList copyToListImpl(final ArrayList<AnfeIpcxMonitorNodeDetailStatusRegistrationInformation> list) {
            // An empty list here gives the shared empty instance.
            return AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.copyOf(list);
        }
    }
}

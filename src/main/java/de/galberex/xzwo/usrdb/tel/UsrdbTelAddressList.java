package de.galberex.xzwo.usrdb.tel;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;
import de.galberex.xzwo.usrdb.UsrdbMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsrdbTelAddressList
        extends PbBaseArrayList<UsrdbTelAddress, UsrdbTelAddressList.Builder, UsrdbTelAddressList> {

    /**
     * Shared by every empty result of copyOf and copyToListImpl, so empty lists are identical by
     * reference.
     */
    private static final UsrdbTelAddressList EMPTY_INSTANCE = new UsrdbTelAddressList(ImmutableList.of());

    public static UsrdbTelAddressList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrdbTelAddressList copyOf(final Collection<UsrdbTelAddress> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // An empty input returns the shared empty instance rather than a new list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new UsrdbTelAddressList(ImmutableList.copyOf(collection));
    }

    /**
     * Creates an address list object using the specified store object.
     *
     * @param store the store object representing the address list
     * @return a new address list instance
     */
    public static UsrdbTelAddressList restore(final PbStore store, final UsrdbMarker usrdbMarker) {
        return UsrdbTelAddressList.Builder.restore(store, usrdbMarker).build();
    }

    /**
     * Creates an address list object using the specified JSON array.
     *
     * @param jsonArray the JSON array representing the address list
     * @return a new address list instance
     */
    public static UsrdbTelAddressList fromJson(final JsonArray jsonArray, final UsrdbMarker usrdbMarker) {
        return UsrdbTelAddressList.Builder.fromJson(jsonArray, usrdbMarker).build();
    }

    private UsrdbTelAddressList(final ImmutableList<UsrdbTelAddress> list) {
        super(list);
    }

    /**
     * Returns an equivalent store object.
     *
     * @return an equivalent store object
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;

        for (final UsrdbTelAddress address : list) {
            // Each entry is keyed by its position. The total size is also passed, presumably so
            // the addresses for one list share a consistent form.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), address.store());
        }

        return storeBuilder.build();
    }

    /**
     * Returns a newly created JSON array with the same content as this
     * address list object.
     * <p>
     * Modifications to the returned JSON array are <b>not</b> reflected in
     * this address list object and vice versa.
     *
     * @return a newly created JSON array with the same content as this
     * address list object
     */
    public JsonArray toJson() {
        final JsonArray.Builder builder = JsonArray.Builder.newInstance();
        int index = 0;

        for (final UsrdbTelAddress address : list) {
            // Entries go through the same store form as store(), so the JSON objects use the same
            // keys that UsrdbTelAddress.fromJson reads.
            builder.setObject(index++, address.store().toJsonObject());
        }

        return builder.build();
    }

    @Override
    public UsrdbTelAddress[] toArray() {
        // The array is sized exactly, so toArray fills it in place and returns a new array that
        // callers may modify freely.
        return list.toArray(new UsrdbTelAddress[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected UsrdbTelAddressList copyOfImpl(final List<UsrdbTelAddress> list) {
        // Copies into an immutable list; unlike copyOf, an empty input produces a new empty
        // instance here.
        return new UsrdbTelAddressList(ImmutableList.copyOf(list));
    }

    @Override
    protected UsrdbTelAddressList.Builder copyToBuilderImpl(final ImmutableList<UsrdbTelAddress> list) {
        return new UsrdbTelAddressList.Builder(list);
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<UsrdbTelAddress, UsrdbTelAddressList, UsrdbTelAddressList.Builder> {

        public static UsrdbTelAddressList.Builder newInstance() {
            return new UsrdbTelAddressList.Builder();
        }

        public static UsrdbTelAddressList.Builder newInstance(final int initialCapacity) {
            return new UsrdbTelAddressList.Builder(initialCapacity);
        }

        public static UsrdbTelAddressList.Builder copyOf(final Collection<UsrdbTelAddress> collection) {
            return new UsrdbTelAddressList.Builder(collection);
        }

        public static UsrdbTelAddressList.Builder copyOf(final UsrdbTelAddressList source) {
            return new UsrdbTelAddressList.Builder(source);
        }

        /**
         * Creates an address list builder using the specified store object.
         *
         * @param store the store object representing the address list
         * @return a new address list builder instance
         */
        public static UsrdbTelAddressList.Builder restore(final PbStore store, final UsrdbMarker usrdbMarker) {

            PbArguments.checkNotNull(store, "store");

            // Only the capacity is sized from the child stores; entries that fail to restore are
            // skipped, so the list may be shorter than the store.
            final UsrdbTelAddressList.Builder builder = UsrdbTelAddressList.Builder.newInstance(store.stores().size());

            for (final PbStore addressStore : store.stores()) {
                try {
                    // An entry without a dial string throws PbRestorationException, which is
                    // swallowed so that the other entries are still restored. The relative order
                    // of the kept entries is preserved.
                    builder.add(UsrdbTelAddress.restore(addressStore, usrdbMarker));
                } catch (final PbRestorationException ignore) {
                }
            }

            return builder;
        }

        /**
         * Creates an address list builder using the specified JSON array.
         *
         * @param jsonArray the JSON array representing the address list
         * @return a new address list builder instance
         */
        public static UsrdbTelAddressList.Builder fromJson(final JsonArray jsonArray, final UsrdbMarker usrdbMarker) {

            PbArguments.checkNotNull(jsonArray, "jsonArray");

            final UsrdbTelAddressList.Builder builder = UsrdbTelAddressList.Builder.newInstance(jsonArray.size());

            for (int i = 0; i < jsonArray.size(); ++i) {
                final PbOptional<JsonObject> jsonObject = jsonArray.getObject(i);

                // Array slots that are not JSON objects are skipped silently, just like entries
                // that fail to restore.
                if (jsonObject.isPresent()) {
                    try {
                        builder.add(UsrdbTelAddress.fromJson(jsonObject.get(), usrdbMarker));
                    } catch (final PbRestorationException ignore) {
                    }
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

        private Builder(final Collection<UsrdbTelAddress> collection) {
            super(collection);
        }

        private Builder(final UsrdbTelAddressList source) {
            super(source);
        }

        @Override
        public UsrdbTelAddress[] toArray() {
            return list.toArray(new UsrdbTelAddress[size()]);
        }

        /**
         * Returns an equivalent store object.
         *
         * @return an equivalent store object
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected UsrdbTelAddressList.Builder copyOfImpl(final List<UsrdbTelAddress> list) {
            return UsrdbTelAddressList.Builder.copyOf(list);
        }

        @Override
        protected UsrdbTelAddressList copyToListImpl(final ArrayList<UsrdbTelAddress> list) {
            // Goes through copyOf, so an empty builder builds the shared empty instance.
            return UsrdbTelAddressList.copyOf(list);
        }
    }
}

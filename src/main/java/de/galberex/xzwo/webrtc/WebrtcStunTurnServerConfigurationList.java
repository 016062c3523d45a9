package de.galberex.xzwo.webrtc;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An unmodifiable list of {@link WebrtcStunTurnServerConfiguration WebrtcStunTurnServerConfigurations}.
 */
public final class WebrtcStunTurnServerConfigurationList
        extends PbBaseArrayList<WebrtcStunTurnServerConfiguration, WebrtcStunTurnServerConfigurationList.Builder, WebrtcStunTurnServerConfigurationList> {

    /**
     * The instance for an empty list of {@code WebrtcStunTurnServerConfigurations}.
     */
    private static final WebrtcStunTurnServerConfigurationList EMPTY_INSTANCE =
            new WebrtcStunTurnServerConfigurationList(ImmutableList.of());

    /**
     * Returns an empty {@code WebrtcStunTurnServerConfigurationList}.
     *
     * @return the empty {@code WebrtcStunTurnServerConfigurationList}
     */
    public static WebrtcStunTurnServerConfigurationList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@code WebrtcStunTurnServerConfigurationList} holding the elements of {@code collection}.
     *
     * @param collection the {@code Collection} to get the elements from
     * @return the {@code WebrtcStunTurnServerConfigurationList} with given elements
     */
    public static WebrtcStunTurnServerConfigurationList copyOf(Collection<WebrtcStunTurnServerConfiguration> collection) {

        PbArguments.checkNotNull(collection, "collection");

        // Every empty input gives the same shared empty instance instead of a new list.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // The elements are copied into an ImmutableList, so later changes to the collection do not
        // affect the list.
        return new WebrtcStunTurnServerConfigurationList(ImmutableList.copyOf(collection));
    }

    /**
     * Restores the {@code WebrtcStunTurnServerConfigurationList} from given store.
     *
     * @param store the store
     * @return a new instance
     */
    public static WebrtcStunTurnServerConfigurationList restore(PbStore store) {
        return WebrtcStunTurnServerConfigurationList.Builder.restore(store)
                .build();
    }

    /**
     * Creates a new {@code WebrtcStunTurnServerConfigurationList} holding the specified {@code WebrtcStunTurnServerConfigurations}.
     *
     * @param list the {@code ImmutableList} holding the {@code WebrtcStunTurnServerConfigurations}
     */
    private WebrtcStunTurnServerConfigurationList(ImmutableList<WebrtcStunTurnServerConfiguration> list) {
        super(list);
    }

    /**
     * Creates a {@code PbStore} for this {@code WebrtcStunTurnServerConfigurationList}.
     *
     * @return a new {@code PbStore}
     */
    public PbStore store() {

        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Each configuration is appended as its own child store, and that order is the order
        // restore reads them back.
        for (WebrtcStunTurnServerConfiguration address : this.list) {
            storeBuilder.appendStore(address.store());
        }

        return storeBuilder.build();
    }

    /**
     * Creates a {@code PbJsonArray} for this {@code WebrtcStunTurnServerConfigurationList}.
     *
     * @return a new {@code PbJsonArray}
     */
    public JsonArray toJson() {

        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // Array positions follow list order and start at 0 with no gaps.
        int index = 0;
        for (WebrtcStunTurnServerConfiguration address : this.list) {
            // Each element goes through its store first, so the JSON keys are the store field
            // names and the credential appears as credentialBase64.
            builder.setObject(index++, JsonObject.fromStoreAssertConvertible(address.store()));
        }

        return builder.build();
    }

    @Override
    public WebrtcStunTurnServerConfiguration[] toArray() {
        // Returns a new array each time, so changing it does not change this list.
        return this.list.toArray(new WebrtcStunTurnServerConfiguration[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected WebrtcStunTurnServerConfigurationList copyOfImpl(List<WebrtcStunTurnServerConfiguration> list) {
        return new WebrtcStunTurnServerConfigurationList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<WebrtcStunTurnServerConfiguration> list) {
        return new WebrtcStunTurnServerConfigurationList.Builder(list);
    }

    /**
     * A builder to build instances of a {@link WebrtcStunTurnServerConfigurationList}.
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<WebrtcStunTurnServerConfiguration, WebrtcStunTurnServerConfigurationList, Builder> {

        /**
         * Creates a new {@code Builder} instance.
         *
         * @return a new {@code Builder}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@code Builder} instance with given initial capacity.
         *
         * @param initialCapacity the initial capacity
         * @return a new {@code Builder}
         */
        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        /**
         * Creates a new {@code Builder} instance containing the given elements.
         *
         * @param collection the source collection
         * @return a new {@code Builder}
         */
        public static Builder copyOf(Collection<WebrtcStunTurnServerConfiguration> collection) {
            return new Builder(collection);
        }

        /**
         * Creates a new {@code Builder} instance containing the elements from
         * given {@code WebrtcStunTurnServerConfigurationList}.
         *
         * @param source the {@code WebrtcStunTurnServerConfigurationList} to get the elements from
         * @return a new {@code Builder}
         */
        public static Builder copyOf(WebrtcStunTurnServerConfigurationList source) {
            return new Builder(source);
        }

        /**
         * Restores the {@code WebrtcStunTurnServerConfigurationList} from given store.
         *
         * @param store the store
         * @return a new instance
         */
        public static Builder restore(PbStore store) {

            PbArguments.checkNotNull(store, "store");

            // The initial capacity is the store's length, so there is room for every child store
            // with no resizing.
            Builder builder = newInstance(store.length());

            for (PbStore optionsStore : store.stores()) {
                // Each child store is restored on its own; bad or missing fields in one entry give
                // empty values instead of an error.
                builder.add(WebrtcStunTurnServerConfiguration.restore(optionsStore));
            }

            return builder;
        }

        /**
         * Creates a new empty {@code Builder} instance.
         */
        private Builder() {
            super();
        }

        /**
         * Creates a new {@code Builder} instance with given initial capacity.
         *
         * @param initialCapacity the initial capacity
         */
        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        /**
         * Creates a new {@code Builder} instance containing the elements from
         * given {@code WebrtcStunTurnServerConfiguration} collection.
         *
         * @param collection the {@code WebrtcStunTurnServerConfiguration} collection.
         */
        private Builder(Collection<WebrtcStunTurnServerConfiguration> collection) {
            super(collection);
        }

        /**
         * Creates a new {@code Builder} instance containing the elements from
         * given {@code WebrtcStunTurnServerConfigurationList}.
         *
         * @param source the {@code WebrtcStunTurnServerConfigurationList}
         */
        private Builder(WebrtcStunTurnServerConfigurationList source) {
            super(source);
        }

        @Override
        public WebrtcStunTurnServerConfiguration[] toArray() {
            return this.list.toArray(new WebrtcStunTurnServerConfiguration[size()]);
        }

        /**
         * Creates a {@code PbStore} from this builder.
         *
         * @return a new {@code PbStore}
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<WebrtcStunTurnServerConfiguration> list) {
            return copyOf(list);
        }

        @Override
        protected WebrtcStunTurnServerConfigurationList copyToListImpl(ArrayList<WebrtcStunTurnServerConfiguration> list) {
            // Building an empty builder gives the shared empty instance.
            return WebrtcStunTurnServerConfigurationList.copyOf(list);
        }
    }
}

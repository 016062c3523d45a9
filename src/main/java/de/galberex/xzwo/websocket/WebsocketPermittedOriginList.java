/*
 * Holds an immutable, ordered list of permitted WebSocket origins on top of PbBaseArrayList, with
 * a nested Builder for making changes. Conversion in both directions goes through origin strings:
 * store and toJson write each element's toString, while restore and fromJson rebuild elements from
 * strings. The two readers treat bad input differently. restore skips any string that is not a
 * valid origin, while fromJson passes every string to WebsocketPermittedOrigin.newInstance, whose
 * constructor throws IllegalArgumentException for an invalid origin. The of and copyOf factories
 * return one shared empty instance for empty input.
 */
package de.galberex.xzwo.websocket;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class WebsocketPermittedOriginList extends
        PbBaseArrayList<WebsocketPermittedOrigin, WebsocketPermittedOriginList.Builder, WebsocketPermittedOriginList> {

    /**
     * Returns the immutable empty instance.
     *
     * @return the empty instance
     */
    public static WebsocketPermittedOriginList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Returns an immutable WebsocketPermittedOriginList that contains only the
     * specified elements.
     *
     * @param origins
     *            the elements
     * @return an immutable WebsocketPermittedOriginList that contains only the
     *         specified elements
     */
    public static WebsocketPermittedOriginList of(WebsocketPermittedOrigin... origins) {
        PbArguments.checkNotNull(origins, "elements");
        if (origins.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot of the array, so later changes to the caller's
        // array do not affect the list; it also rejects null elements with NullPointerException.
        return new WebsocketPermittedOriginList(ImmutableList.copyOf(origins));
    }

    public static WebsocketPermittedOriginList copyOf(Collection<WebsocketPermittedOrigin> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new WebsocketPermittedOriginList(ImmutableList.copyOf(collection));
    }

    public static WebsocketPermittedOriginList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static WebsocketPermittedOriginList fromJson(JsonArray jsonArray) throws PbConversionException {
        return Builder.fromJson(jsonArray).build();
    }

    /**
     * Created once with no elements; of and copyOf return it instead of allocating a new empty
     * list.
     */
    private static final WebsocketPermittedOriginList EMPTY_INSTANCE = new WebsocketPermittedOriginList(
            ImmutableList.of());

    private WebsocketPermittedOriginList(ImmutableList<WebsocketPermittedOrigin> elements) {
        super(elements);
    }

    public PbStore store() {
        // An array-shaped store whose values follow list order; Builder.restore reads them back in
        // the same order through valueStrings.
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();
        for (WebsocketPermittedOrigin element : list) {
            storeBuilder.appendValue(element.toString());
        }
        return storeBuilder.build();
    }

    public JsonArray toJson() {
        // Presized to the element count, and each origin is added as its plain string.
        JsonArray.Builder builder = JsonArray.Builder.newInstance(list.size());
        for (WebsocketPermittedOrigin element : list) {
            builder.add(element.toString());
        }
        return builder.build();
    }

    @Override
    public WebsocketPermittedOrigin[] toArray() {
        // Typed override so callers get a WebsocketPermittedOrigin array rather than Object[],
        // with the array sized exactly to the list.
        return list.toArray(new WebsocketPermittedOrigin[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected WebsocketPermittedOriginList copyOfImpl(List<WebsocketPermittedOrigin> list) {
        // Copies the given list into a new immutable list for the base class; unlike copyOf, empty
        // input here gets a new object instead of the shared empty instance.
        return new WebsocketPermittedOriginList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<WebsocketPermittedOrigin> list) {
        return new Builder(list);
    }

    /**
     * Builder for {@link WebsocketPermittedOriginList}
     */
    public static final class Builder
            extends PbBaseArrayList.Builder<WebsocketPermittedOrigin, WebsocketPermittedOriginList, Builder> {

        /**
         * Returns a new builder with default values.
         *
         * @return the builder
         */
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<WebsocketPermittedOrigin> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(WebsocketPermittedOriginList source) {
            return new Builder(source);
        }

        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance(store.length());
            for (String value : store.valueStrings()) {
                PbOptional<WebsocketPermittedOrigin> url = WebsocketPermittedOrigin.fromString(value);
                if (url.isPresent()) {
                    builder.add(url.get());
                }
            }
            return builder;
        }

        public static Builder fromJson(JsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");
            Builder builder = newInstance(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                // Unlike restore, an invalid string here makes newInstance throw
                // IllegalArgumentException, which ends the whole conversion.
                builder.add(WebsocketPermittedOrigin.newInstance(jsonArray.getString2(i)));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<WebsocketPermittedOrigin> collection) {
            super(collection);
        }

        private Builder(WebsocketPermittedOriginList source) {
            super(source);
        }

        @Override
        public WebsocketPermittedOrigin[] toArray() {
            return list.toArray(new WebsocketPermittedOrigin[size()]);
        }

        /**
         * Builds a list first, so the output is exactly what the built list would store.
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<WebsocketPermittedOrigin> elements) {
            // Returns a new builder holding a copy of the given elements.
            return copyOf(elements);
        }

        @Override
        protected WebsocketPermittedOriginList copyToListImpl(ArrayList<WebsocketPermittedOrigin> arrayList) {
            // Goes through the outer copyOf, so an empty builder produces the shared empty
            // instance.
            return WebsocketPermittedOriginList.copyOf(arrayList);
        }
    }
}

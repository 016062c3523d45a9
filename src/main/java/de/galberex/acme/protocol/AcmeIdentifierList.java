/*
 * Provides an immutable, ordered list of AcmeIdentifier values built on PbBaseArrayList, together
 * with a mutable Builder. A list comes from the static factories, from a Builder, from a restored
 * PbStore or from a JSON array, and the last two go through the Builder and then build(). of and
 * copyOf return one shared empty instance when given no elements. store() and toJson() convert
 * each element with its own store() or toJson() and keep the list order.
 */
package de.galberex.acme.protocol;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.base.JsonArray;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class AcmeIdentifierList
        extends PbBaseArrayList<AcmeIdentifier, AcmeIdentifierList.Builder, AcmeIdentifierList> {

    /**
     * Shared result for empty input to of and copyOf, so those empty lists are the same object.
     */
    private static final AcmeIdentifierList EMPTY_INSTANCE = new AcmeIdentifierList(ImmutableList.of());



    // Factories

    public static AcmeIdentifierList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }



    public static AcmeIdentifierList of(AcmeIdentifier... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        // Guava's copyOf takes a snapshot, so later changes to the caller's array do not reach the
        // list. It also rejects null elements with a NullPointerException.
        return new AcmeIdentifierList(ImmutableList.copyOf(elements));
    }



    public static AcmeIdentifierList copyOf(Collection<AcmeIdentifier> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        return new AcmeIdentifierList(ImmutableList.copyOf(collection));
    }


    public static AcmeIdentifierList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static AcmeIdentifierList fromJson(JsonArray jsonArray) throws PbConversionException {
        return Builder.fromJson(jsonArray).build();
    }



    // Internal constructors

    private AcmeIdentifierList(ImmutableList<AcmeIdentifier> list) {
        super(list);
    }



    // Store

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        int index = 0;
        for (AcmeIdentifier element : list) {
            // Each element's store is nested under an address built from its position and the list
            // size. For three elements the addresses come from indices 0, 1 and 2, each with size
            // 3.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()), element.store());
        }

        return storeBuilder.build();
    }



    // Json

    public JsonArray toJson() {
        JsonArray.Builder builder = JsonArray.Builder.newInstance(list.size());

        for (AcmeIdentifier element : list) {
            builder.add(element.toJson());
        }

        return builder.build();
    }



    @Override
    public AcmeIdentifier[] toArray() {
        // Returns a new array sized to the list, so callers may change it without affecting the
        // list.
        return list.toArray(new AcmeIdentifier[size()]);
    }



    // Generated methods

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected AcmeIdentifierList copyOfImpl(List<AcmeIdentifier> list) {
        // Wraps a copy of the given list. Unlike copyOf, it does not substitute the shared empty
        // instance for an empty list.
        return new AcmeIdentifierList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<AcmeIdentifier> list) {
        return new Builder(list);
    }



    public static final class Builder
            extends PbBaseArrayList.Builder<AcmeIdentifier, AcmeIdentifierList, Builder> {

        // Factories

        public static Builder newInstance() {
            return new Builder();
        }



        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }



        public static Builder copyOf(Collection<AcmeIdentifier> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(AcmeIdentifierList source) {
            return new Builder(source);
        }



        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The capacity is only a starting size. The loop adds one element for each nested
            // store that restores.
            Builder builder = newInstance(store.values().size());
            for (PbStore subStore : store.stores()) {
                try {
                    // A nested store that lacks its type or its value is skipped without any
                    // error. The result may therefore hold fewer elements than the store has
                    // nested stores.
                    builder.add(AcmeIdentifier.restore(subStore));
                } catch (PbRestorationException e) {
                    // The value from the store was invalid; ignore it.
                }
            }

            return builder;
        }

        public static Builder fromJson(JsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            Builder builder = newInstance(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                // Unlike restore, any element that fails to convert aborts the whole conversion
                // with a PbConversionException.
                builder.add(AcmeIdentifier.fromJson(jsonArray.getObject2(i)));
            }

            return builder;
        }



        // Internal constructors

        private Builder() {
        }



        private Builder(int initialCapacity) {
            super(initialCapacity);
        }



        private Builder(Collection<AcmeIdentifier> collection) {
            super(collection);
        }



        private Builder(AcmeIdentifierList source) {
            super(source);
        }



        // Conversions

        @Override
        public AcmeIdentifier[] toArray() {
            return list.toArray(new AcmeIdentifier[size()]);
        }



        // Store

        public PbStore store() {
            // Builds a fresh list on each call and stores that list, so the result reflects the
            // builder's contents at the moment of the call.
            return build().store();
        }




        // Generated methods

        @Override
        protected Builder copyOfImpl(List<AcmeIdentifier> list) {
            return copyOf(list);
        }

        @Override
        protected AcmeIdentifierList copyToListImpl(ArrayList<AcmeIdentifier> list) {
            // Goes through AcmeIdentifierList.copyOf, so an empty builder list becomes the shared
            // empty instance.
            return AcmeIdentifierList.copyOf(list);
        }
    }
}

/*
 * Holds an immutable list of address specs and converts it to and from a PbStore. Lists come
 * either from the static of and copyOf factories, which share one empty instance for zero
 * elements, or from the nested Builder, whose list conversion goes through
 * ImfAddressSpecList.copyOf. Storing writes each element under an index address. Restoring reads
 * the store's values through ImfAddressSpec.fromString into a Builder and then builds, dropping
 * any value that lacks an @.
 */
package de.galberex.email.imf;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class ImfAddressSpecList
        extends PbBaseArrayList<ImfAddressSpec, ImfAddressSpecList.Builder, ImfAddressSpecList> {

    /**
     * Returned by of and copyOf whenever they get no elements, so those empty results are all the
     * same object.
     */
    private static final ImfAddressSpecList EMPTY_INSTANCE =
            new ImfAddressSpecList(
                    ImmutableList.<ImfAddressSpec>of()
            );

    public static ImfAddressSpecList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static ImfAddressSpecList of(final ImfAddressSpec... elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        } else {
            return new ImfAddressSpecList(
                    ImmutableList.copyOf(elements)
            );
        }
    }

    public static ImfAddressSpecList copyOf(final Collection<ImfAddressSpec> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        } else {
            return new ImfAddressSpecList(
                    ImmutableList.copyOf(collection)
            );
        }
    }

    /**
     * Goes through Builder.restore, so unparsable store values are skipped rather than rejected.
     */
    public static ImfAddressSpecList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private ImfAddressSpecList(ImmutableList<ImfAddressSpec> list) {
        super(list);
    }

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Elements are addressed by position from 0 to size()-1, and the list size is also passed
        // to each address; a three-element list gets addresses for indexes 0, 1 and 2.
        int index = 0;
        for (final ImfAddressSpec element : list) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), element);
        }
        return storeBuilder.build();
    }

    @Override
    public ImfAddressSpec[] toArray() {
        return list.toArray(new ImfAddressSpec[size()]);
    }

    @Override
    protected ImfAddressSpecList copyOfImpl(List<ImfAddressSpec> list) {
        return new ImfAddressSpecList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<ImfAddressSpec> list) {
        return new Builder(list);
    }

    /**
     * Renders the stored form, so the text shows the same index-addressed layout that store
     * produces.
     */
    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder
            extends PbBaseArrayList.Builder<ImfAddressSpec, ImfAddressSpecList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<ImfAddressSpec> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final ImfAddressSpecList source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity equals the number of stored values, which is an upper bound because invalid
            // values are skipped.
            final Builder builder = newInstance(store.values().size());
            for (final String valueStr : store.values()) {
                final PbOptional<ImfAddressSpec> value = ImfAddressSpec.fromString(valueStr);
                // A value without @ yields an empty optional and is left out, so the values "a@b"
                // and "junk" restore to a one-element builder holding a@b.
                if (value.isPresent()) {
                    builder.add(value.get());
                }
            }
            return builder;
        }

        private Builder() {
            super();
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<ImfAddressSpec> collection) {
            super(collection);
        }

        private Builder(ImfAddressSpecList source) {
            super(source);
        }

        @Override
        public ImfAddressSpec[] toArray() {
            return list.toArray(new ImfAddressSpec[size()]);
        }

        public PbStore store() {
            // Builds an immutable list first and stores that, so the output matches what build
            // would return at this moment.
            return build().store();
        }

        @Override
        protected ImfAddressSpecList.Builder copyOfImpl(List<ImfAddressSpec> list) {
            // Resolves to the static copyOf(Collection), which gives a new builder filled from the
            // given list.
            return copyOf(list);
        }

        @Override
        protected ImfAddressSpecList copyToListImpl(ArrayList<ImfAddressSpec> list) {
            // Goes through ImfAddressSpecList.copyOf, so an empty list yields the shared empty
            // instance.
            return ImfAddressSpecList.copyOf(list);
        }
    }
}

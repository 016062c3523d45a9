/*
 * Immutable list of path segments built on PbBaseArrayList, with a mutable Builder for assembling
 * one. Empty inputs to of and copyOf reuse one shared empty instance, while other inputs are
 * copied into an ImmutableList. A list turns into a PbStore by writing each segment at an address
 * derived from its index, and restore reverses this by parsing each stored string again through
 * IriPathSegment.fromString. The base class calls the copyOfImpl and copyToBuilderImpl hooks to
 * move between list and builder.
 */
package de.galberex.xzwo.iri;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class IriPathSegmentList extends PbBaseArrayList<IriPathSegment,
                                                              IriPathSegmentList.Builder,
                                                              IriPathSegmentList> {
    /**
     * Returned for every empty result of of and copyOf; sharing one instance works because the
     * backing ImmutableList cannot change.
     */
    private final static IriPathSegmentList EMPTY_INSTANCE = new IriPathSegmentList(ImmutableList.of());

    public static IriPathSegmentList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static IriPathSegmentList of(IriPathSegment...elements) {
        PbArguments.checkNotNull(elements, "elements");
        if (elements.length == 0) {
            return getEmptyInstance();
        }
        // ImmutableList.copyOf takes a snapshot, so later writes to the caller's array do not
        // reach the list, and a null element makes it throw.
        return new IriPathSegmentList(ImmutableList.copyOf(elements));
    }

    public static IriPathSegmentList copyOf(Collection<IriPathSegment> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new IriPathSegmentList(ImmutableList.copyOf(collection));
    }

    public static IriPathSegmentList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private IriPathSegmentList(ImmutableList<IriPathSegment> list) {
        super(list);
    }

    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each address is built from the running index and the total size, e.g. the second of
        // three segments uses index 1 and size 3.
        int index = 0;
        for (IriPathSegment element : list) {
            storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), element);
        }
        return storeBuilder.build();
    }

    @Override
    public IriPathSegment[] toArray() {
        return list.toArray(new IriPathSegment[size()]);
    }

    @Override
    public String toString() {
        // The text form is the store's text, so every call builds a full PbStore first.
        return store().toString();
    }

    @Override
    protected IriPathSegmentList copyOfImpl(List<IriPathSegment> list) {
        // Hook called by the base class; it copies because the incoming List may still be changed
        // by its owner.
        return new IriPathSegmentList(ImmutableList.copyOf(list));
    }

    @Override
    protected IriPathSegmentList.Builder copyToBuilderImpl(ImmutableList<IriPathSegment> list) {
        return new IriPathSegmentList.Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<IriPathSegment,
                                                                      IriPathSegmentList,
                                                                      IriPathSegmentList.Builder> {
        public static IriPathSegmentList.Builder newInstance() {
            return new IriPathSegmentList.Builder();
        }

        public static IriPathSegmentList.Builder newInstance(int initialCapacity) {
            return new IriPathSegmentList.Builder(initialCapacity);
        }

        public static IriPathSegmentList.Builder copyOf(Collection<IriPathSegment> collection) {
            return new IriPathSegmentList.Builder(collection);
        }

        public static IriPathSegmentList.Builder copyOf(IriPathSegmentList source) {
            return new IriPathSegmentList.Builder(source);
        }

        public static IriPathSegmentList.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            // Capacity matches the number of stored values, but the finished builder can hold
            // fewer.
            IriPathSegmentList.Builder builder = newInstance(store.values().size());
            for (String value : store.values()) {
                // Each stored value is validated again, and a value that fails is left out without
                // an error, so a store of three values with one invalid gives a builder of two.
                PbOptional<IriPathSegment> url = IriPathSegment.fromString(value);
                if (url.isPresent()) {
                    builder.add(url.get());
                }
            }
            return builder;
        }

        private Builder() {}

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<IriPathSegment> collection) {
            super(collection);
        }

        private Builder(IriPathSegmentList source) {
            super(source);
        }

        @Override
        public IriPathSegment[] toArray() {
            return list.toArray(new IriPathSegment[size()]);
        }

        public PbStore store() {
            // Builds a list snapshot first, so the store reflects the builder's contents at the
            // moment of the call.
            return build().store();
        }

        @Override
        protected IriPathSegmentList.Builder copyOfImpl(List<IriPathSegment> list) {
            return IriPathSegmentList.Builder.copyOf(list);
        }

        @Override
        protected IriPathSegmentList copyToListImpl(ArrayList<IriPathSegment> list) {
            // Goes through copyOf, so an empty builder yields the shared empty instance.
            return IriPathSegmentList.copyOf(list);
        }
    }
}

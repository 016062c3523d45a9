/*
 * Holds an ordered, immutable list of SAN info records and converts it to and from an array-shaped
 * store and a community JSON array. Factories and the nested Builder create instances, and the
 * protected copyOfImpl, copyToBuilderImpl and copyToListImpl hooks let the base list class make
 * new lists and builders of this exact type. Restoring from a store keeps whatever elements it can
 * and skips the rest, while reading JSON fails as a whole on the first bad element. Storing keeps
 * element order, with each element written as its own sub-store.
 */
package de.galberex.anfe.object_information;

import com.google.common.annotations.GwtIncompatible;
import com.google.common.collect.ImmutableList;

import de.galberex.cry.x509.CryX509San;
import de.galberex.xzwo.cry.x509.CryX509SanList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbStore;
import de.galberex.base.JsonArray;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Immutable list of SAN infos backed by an ImmutableList. Both empty factories return the shared
 * EMPTY_INSTANCE.
 */
public final class ObjectInformationAddCryX509SanInfoList extends PbBaseArrayList<ObjectInformationAddCryX509SanInfo, ObjectInformationAddCryX509SanInfoList.Builder, ObjectInformationAddCryX509SanInfoList> {

    /**
     * Built over an empty ImmutableList; of and copyOf return this object for empty input, so
     * empty lists from those factories are all the same instance.
     */
    private static final ObjectInformationAddCryX509SanInfoList EMPTY_INSTANCE = new ObjectInformationAddCryX509SanInfoList(ImmutableList.of());

    public static ObjectInformationAddCryX509SanInfoList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * A zero-length array returns the shared empty instance instead of allocating a new list.
     */
    public static ObjectInformationAddCryX509SanInfoList of(ObjectInformationAddCryX509SanInfo... elements) {
        PbArguments.checkNotNull(elements, "elements");

        if (elements.length == 0) {
            return getEmptyInstance();
        }

        // ImmutableList.copyOf takes a snapshot of the array, so later writes to the caller's
        // array do not reach the list, and a null element fails with NullPointerException.
        return new ObjectInformationAddCryX509SanInfoList(ImmutableList.copyOf(elements));
    }

    public static ObjectInformationAddCryX509SanInfoList copyOf(Collection<ObjectInformationAddCryX509SanInfo> collection) {
        PbArguments.checkNotNull(collection, "collection");

        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // The collection is copied, so later changes to it do not affect this list.
        return new ObjectInformationAddCryX509SanInfoList(ImmutableList.copyOf(collection));
    }

    /**
     * Does not declare PbConversionException, because Builder.restore discards elements that fail
     * to restore.
     */
    public static ObjectInformationAddCryX509SanInfoList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    @GwtIncompatible
    public static ObjectInformationAddCryX509SanInfoList fromCommunityJson(JsonArray jsonArray) throws PbConversionException {
        return Builder.fromCommunityJson(jsonArray).build();
    }

    private ObjectInformationAddCryX509SanInfoList(ImmutableList<ObjectInformationAddCryX509SanInfo> list) {
        super(list);
    }

    /**
     * Appends each element's store in list order, so an empty list produces an array store with no
     * entries.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newArrayInstance();

        for (ObjectInformationAddCryX509SanInfo element : list) {
            storeBuilder.appendStore(element.store());
        }

        return storeBuilder.build();
    }

    @Override
    public ObjectInformationAddCryX509SanInfo[] toArray() {
        // The array is sized exactly to size(), so toArray fills it and returns that same array.
        return list.toArray(new ObjectInformationAddCryX509SanInfo[size()]);
    }

    @Override
    public String toString() {
        // The text is that of the store form, so two lists with equal stores print the same.
        return store().toString();
    }

    /**
     * Linear scan comparing by CryX509San.equals. Descriptions are ignored, so any element with an
     * equal SAN matches.
     */
    public boolean containsCryX509San(CryX509San san) {
        // A null san is rejected before the scan begins.
        PbArguments.checkNotNull(san, "san");

        for (ObjectInformationAddCryX509SanInfo element : list) {
            if (element.getSan().equals(san)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops descriptions but keeps order and duplicates. The builder is presized to the element
     * count.
     */
    public CryX509SanList asCryX509SanList() {
        CryX509SanList.Builder builder = CryX509SanList.Builder.newInstance(list.size());
        for (ObjectInformationAddCryX509SanInfo element : list) {
            builder.add(element.getSan());
        }
        return builder.build();
    }

    @Override
    protected ObjectInformationAddCryX509SanInfoList copyOfImpl(List<ObjectInformationAddCryX509SanInfo> list) {
        // Unlike copyOf, this does not check for an empty list, so an empty argument yields a new
        // empty instance rather than EMPTY_INSTANCE.
        return new ObjectInformationAddCryX509SanInfoList(ImmutableList.copyOf(list));
    }

    @Override
    protected ObjectInformationAddCryX509SanInfoList.Builder copyToBuilderImpl(ImmutableList<ObjectInformationAddCryX509SanInfo> list) {
        // Starts a builder holding the current elements.
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<ObjectInformationAddCryX509SanInfo, ObjectInformationAddCryX509SanInfoList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<ObjectInformationAddCryX509SanInfo> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(ObjectInformationAddCryX509SanInfoList source) {
            return new Builder(source);
        }

        /**
         * Partial restore: each sub-store that throws PbConversionException is left out, so the
         * result can be shorter than store.length().
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // store.length() is only an upper bound on the final size, because elements may be
            // skipped.
            Builder builder = newInstance(store.length());
            for (PbStore subStore : store.stores()) {
                try {
                    // Example: with three sub-stores where the second lacks "san", its restore
                    // throws, the exception is caught, and the builder ends with the first and
                    // third elements in their original order.
                    builder.add(ObjectInformationAddCryX509SanInfo.restore(subStore));
                } catch (PbConversionException ex) {
                    // elements that cannot be restored are skipped
                }
            }
            return builder;
        }

        @GwtIncompatible
        public static Builder fromCommunityJson(JsonArray jsonArray) throws PbConversionException {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            // Unlike restore, a failing element is not skipped: its PbConversionException
            // propagates and no builder is returned, for example when an object has no usable
            // "host".
            Builder builder = newInstance(jsonArray.size());
            for (int i = 0; i < jsonArray.size(); i++) {
                builder.add(ObjectInformationAddCryX509SanInfo.fromCommunityJson(jsonArray.getObject2(i)));
            }
            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<ObjectInformationAddCryX509SanInfo> collection) {
            super(collection);
        }

        private Builder(ObjectInformationAddCryX509SanInfoList source) {
            super(source);
        }

        @Override
        public ObjectInformationAddCryX509SanInfo[] toArray() {
            // Sized exactly to size(), so the returned array holds every element in builder order.
            return list.toArray(new ObjectInformationAddCryX509SanInfo[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<ObjectInformationAddCryX509SanInfo> list) {
            // Delegates to copyOf(Collection), giving a new builder that holds the given elements.
            return copyOf(list);
        }

        @Override
        protected ObjectInformationAddCryX509SanInfoList copyToListImpl(ArrayList<ObjectInformationAddCryX509SanInfo> list) {
            // Goes through copyOf, so an empty builder list maps to the shared EMPTY_INSTANCE.
            return ObjectInformationAddCryX509SanInfoList.copyOf(list);
        }

    }

}

/*
 * Holds an immutable, ordered list of records on top of PbBaseArrayList, backed by a Guava
 * ImmutableList. store writes each record's sub-store under an index address, and toJson writes an
 * array of record objects. restore and fromJson rebuild the list through a Builder that appends
 * records one by one. Empty inputs resolve to the shared empty instance.
 */
package de.galberex.xzwo.usrttelsipreg;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("checkstyle:AbbreviationAsWordInName")
public final class UsrttelsipregRecordList
    extends PbBaseArrayList<UsrttelsipregRecord,
                            UsrttelsipregRecordList.Builder,
                            UsrttelsipregRecordList> {
    /**
     * Shared instance returned by every path that produces an empty list.
     */
    private static final UsrttelsipregRecordList EMPTY_INSTANCE =
        new UsrttelsipregRecordList(ImmutableList.of());

    public static UsrttelsipregRecordList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    public static UsrttelsipregRecordList copyOf(Collection<UsrttelsipregRecord> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Returning the singleton means copies of any empty collection share one instance instead
        // of allocating a new one.
        if (collection.isEmpty())
            return getEmptyInstance();

        return new UsrttelsipregRecordList(ImmutableList.copyOf(collection));
    }

    public static UsrttelsipregRecordList restore(PbStore store) {
        return Builder.restore(store).build();
    }

    public static UsrttelsipregRecordList fromJson(JsonArray jsonArray) {
        return Builder.fromJson(jsonArray).build();
    }

    private UsrttelsipregRecordList(ImmutableList<UsrttelsipregRecord> list) {
        super(list);
    }

    /**
     * Each record goes under PbStoreAddress.fromIndex(i, size()). For three records, the indexes
     * 0, 1 and 2 are each paired with the size 3.
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();

        int i = 0;
        for (UsrttelsipregRecord record : list)
            builder.setStore(PbStoreAddress.fromIndex(i++, size()), record.store());

        return builder.build();
    }

    public JsonArray toJson() {
        JsonArray.Builder builder = JsonArray.Builder.newInstance();

        // The JSON array position equals the record's position in the list.
        int i = 0;
        for (UsrttelsipregRecord record : list)
            builder.setObject(i++, record.toJson());

        return builder.build();
    }

    @Override
    @SuppressWarnings("checkstyle:RedundantModifier")
    public UsrttelsipregRecord[] toArray() {
        // The array is pre-sized to the exact list size, so toArray fills it directly and returns
        // it.
        return list.toArray(new UsrttelsipregRecord[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Hooks that let the generic PbBaseArrayList code create lists and builders of this concrete
     * type.
     */
    @Override
    protected UsrttelsipregRecordList copyOfImpl(List<UsrttelsipregRecord> list) {
        return new UsrttelsipregRecordList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(ImmutableList<UsrttelsipregRecord> list) {
        return new Builder(list);
    }

    public static final class Builder
        extends PbBaseArrayList.Builder<UsrttelsipregRecord,
                                        UsrttelsipregRecordList,
                                        Builder> {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(Collection<UsrttelsipregRecord> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(UsrttelsipregRecordList source) {
            return new Builder(source);
        }

        /**
         * Records are appended in the order that store.stores() yields them; the index addresses
         * are not parsed. The capacity is preset to the number of sub-stores.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance(store.stores().size());

            for (PbStore recordStore : store.stores())
                builder.add(UsrttelsipregRecord.restore(recordStore));

            return builder;
        }

        public static Builder fromJson(JsonArray jsonArray) {
            PbArguments.checkNotNull(jsonArray, "jsonArray");

            Builder builder = newInstance(jsonArray.size());

            // Entries for which getObject yields no value are skipped, so the result can be
            // shorter than the array. For example, an array holding an object, the number 5 and
            // another object would give two records if getObject returns nothing for the number.
            for (int i = 0; i < jsonArray.size(); ++i) {
                PbOptional<JsonObject> jsonObject = jsonArray.getObject(i);

                if (jsonObject.isPresent())
                    builder.add(UsrttelsipregRecord.fromJson(jsonObject.get()));
            }

            return builder;
        }

        private Builder() {
        }

        private Builder(int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(Collection<UsrttelsipregRecord> collection) {
            super(collection);
        }

        private Builder(UsrttelsipregRecordList source) {
            super(source);
        }

        @Override
        @SuppressWarnings("checkstyle:RedundantModifier")
        public UsrttelsipregRecord[] toArray() {
            return list.toArray(new UsrttelsipregRecord[size()]);
        }

        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(List<UsrttelsipregRecord> list) {
            return copyOf(list);
        }

        /**
         * Going through UsrttelsipregRecordList.copyOf means an empty builder builds the shared
         * empty instance.
         */
        @Override
        protected UsrttelsipregRecordList copyToListImpl(ArrayList<UsrttelsipregRecord> list) {
            return UsrttelsipregRecordList.copyOf(list);
        }
    }
}

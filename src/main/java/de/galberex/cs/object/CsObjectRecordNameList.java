/*
 * Holds an immutable, ordered list of record names and converts it to and from a PbStore. The list
 * is backed by a Guava ImmutableList, built either through the static factories or through the
 * nested Builder, whose conversion to a list goes through copyOf. store() writes each name as a
 * value at an index address. restore() reads the values back through Builder.restore and keeps
 * only strings that parse as names; toString renders that store.
 */
package de.galberex.cs.object;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public final class CsObjectRecordNameList extends PbBaseArrayList<CsObjectRecordName, CsObjectRecordNameList.Builder, CsObjectRecordNameList> {

    /**
     * Shared instance that copyOf returns for every empty input, so empty lists from that path are
     * the same object.
     */
    private static final CsObjectRecordNameList EMPTY_INSTANCE = new CsObjectRecordNameList(ImmutableList.<CsObjectRecordName>of());

    public static CsObjectRecordNameList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }

    /**
     * Copies the elements into a new ImmutableList, so later changes to the argument do not reach
     * the result; an empty argument returns the shared empty instance instead of a new object.
     */
    public static CsObjectRecordNameList copyOf(final List<CsObjectRecordName> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new CsObjectRecordNameList(ImmutableList.copyOf(collection));
    }

    /**
     * Parsing is left to Builder.restore, which drops stored values that are not valid names, so
     * the result can be shorter than the list that was stored.
     */
    public static CsObjectRecordNameList restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    private CsObjectRecordNameList(final ImmutableList<CsObjectRecordName> list) {
        super(list);
    }

    /**
     * Each name is written at the address built from its position, counting from 0, together with
     * the list size, so a list of three names uses indices 0, 1 and 2 in list order.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        {
            int index = 0;
            final Iterator<CsObjectRecordName> i = list.iterator();
            while (i.hasNext()) {
                final CsObjectRecordName name = i.next();
                storeBuilder.setValue(PbStoreAddress.fromIndex(index++, size()), name);
            }
        }
        return storeBuilder.build();
    }

    @Override
    public CsObjectRecordName[] toArray() {
        return list.toArray(new CsObjectRecordName[size()]);
    }

    @Override
    public String toString() {
        // Builds the whole store on each call, so its cost grows with the list size.
        return store().toString();
    }

    @Override
    protected CsObjectRecordNameList copyOfImpl(final List<CsObjectRecordName> list) {
        return new CsObjectRecordNameList(ImmutableList.copyOf(list));
    }

    @Override
    protected CsObjectRecordNameList.Builder copyToBuilderImpl(final ImmutableList<CsObjectRecordName> list) {
        return new Builder(list);
    }

    public static final class Builder extends PbBaseArrayList.Builder<CsObjectRecordName, CsObjectRecordNameList, Builder> {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }

        public static Builder copyOf(final Collection<CsObjectRecordName> collection) {
            return new Builder(collection);
        }

        public static Builder copyOf(final CsObjectRecordNameList source) {
            return new Builder(source);
        }

        /**
         * Reads every value string of the store in the store's iteration order and adds each one
         * that CsObjectRecordName.fromString accepts; invalid strings are skipped without an
         * error.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (final String value : store.values()) {
                final PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(value);
                if (name.isPresent()) {
                    builder.add(name.get());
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

        private Builder(final Collection<CsObjectRecordName> collection) {
            super(collection);
        }

        private Builder(final CsObjectRecordNameList source) {
            super(source);
        }

        @Override
        public CsObjectRecordName[] toArray() {
            return list.toArray(new CsObjectRecordName[size()]);
        }

        @Override
        protected Builder copyOfImpl(final List<CsObjectRecordName> list) {
            return copyOf(list);
        }

        @Override
        protected CsObjectRecordNameList copyToListImpl(final ArrayList<CsObjectRecordName> list) {
            // Routes the conversion through the outer copyOf, so the elements are copied and an
            // empty list yields the shared empty instance.
            return CsObjectRecordNameList.copyOf(list);
        }

    }

}

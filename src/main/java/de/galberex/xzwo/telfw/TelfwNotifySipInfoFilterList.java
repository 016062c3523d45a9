/*
 * Holds an immutable ordered list of TelfwNotifySipInfoFilter values on top of PbBaseArrayList and
 * converts it to and from a PbStore. store nests each filter's own store under an index-based
 * address, and Builder.restore walks the nested stores in order, rebuilding each one with
 * TelfwNotifySipInfoFilter.restore. The protected copy hooks let the base class create lists and
 * builders of this concrete type. copyOf returns the shared empty instance for an empty
 * collection.
 */
package de.galberex.xzwo.telfw;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TelfwNotifySipInfoFilterList extends PbBaseArrayList<TelfwNotifySipInfoFilter, TelfwNotifySipInfoFilterList.Builder, TelfwNotifySipInfoFilterList> {
    
    private static final TelfwNotifySipInfoFilterList EMPTY_INSTANCE =
            new TelfwNotifySipInfoFilterList(ImmutableList.<TelfwNotifySipInfoFilter>of());
    
    public static TelfwNotifySipInfoFilterList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    /**
     * An empty input returns the shared EMPTY_INSTANCE instead of a new object. Otherwise the
     * elements are copied into an ImmutableList, which rejects null elements and does not reflect
     * later changes to the collection.
     */
    public static TelfwNotifySipInfoFilterList copyOf(final Collection<TelfwNotifySipInfoFilter> collection) {
        PbArguments.checkNotNull(collection, "collection");
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }
        return new TelfwNotifySipInfoFilterList(ImmutableList.copyOf(collection));
    }

    public static TelfwNotifySipInfoFilterList restore(final PbStore store) {
        return TelfwNotifySipInfoFilterList.Builder.restore(store).build();
    }
    
    private TelfwNotifySipInfoFilterList(final ImmutableList<TelfwNotifySipInfoFilter> list) {
        super(list);
    }
    
    /**
     * Indexes run from 0 to size minus 1, and the size is passed with each index; for three
     * filters the addresses come from (0, 3), (1, 3) and (2, 3). An empty list gives an empty
     * store.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final TelfwNotifySipInfoFilter filter : list) {
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, this.size()), filter.store());
        }
        return storeBuilder.build();
    }
    
    @Override
    public TelfwNotifySipInfoFilter[] toArray() {
        // A typed array of exactly size() elements is filled and returned, so the result has the
        // runtime type TelfwNotifySipInfoFilter[].
        return list.toArray(new TelfwNotifySipInfoFilter[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }

    @Override
    protected TelfwNotifySipInfoFilterList copyOfImpl(final List<TelfwNotifySipInfoFilter> list) {
        return new TelfwNotifySipInfoFilterList(ImmutableList.copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<TelfwNotifySipInfoFilter> list) {
        return new Builder(list);
    }
    
    public static final class Builder extends PbBaseArrayList.Builder<TelfwNotifySipInfoFilter, TelfwNotifySipInfoFilterList, Builder> {
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder newInstance(final int initialCapacity) {
            return new Builder(initialCapacity);
        }
        
        public static Builder copyOf(final Collection<TelfwNotifySipInfoFilter> collection) {
            return new Builder(collection);
        }
        
        public static Builder copyOf(final TelfwNotifySipInfoFilterList source) {
            return new Builder(source);
        }
        
        /**
         * Capacity is preset to the number of nested stores. Each nested store is restored in the
         * order store.stores() returns them, and that order becomes the list order.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore headerStore : store.stores()) {
                final TelfwNotifySipInfoFilter filter = TelfwNotifySipInfoFilter.restore(headerStore);
                builder.add(filter);
            }
            return builder;
        }
        
        private Builder() {
            // empty
        }
        
        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }
        
        private Builder(final Collection<TelfwNotifySipInfoFilter> collection) {
            super(collection);
        }
        
        private Builder(final TelfwNotifySipInfoFilterList source) {
            super(source);
        }

        @Override
        public TelfwNotifySipInfoFilter[] toArray() {
            return list.toArray(new TelfwNotifySipInfoFilter[size()]);
        }
        
        public PbStore store() {
            return build().store();
        }

        @Override
        protected Builder copyOfImpl(final List<TelfwNotifySipInfoFilter> list) {
            return copyOf(list);
        }

        @Override
        protected TelfwNotifySipInfoFilterList copyToListImpl(final ArrayList<TelfwNotifySipInfoFilter> list) {
            return TelfwNotifySipInfoFilterList.copyOf(list);
        }

    } // class Builder

}

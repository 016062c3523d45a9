/*
 * Holds an immutable ordered list of LicSystemIdInfo entries, built on PbBaseArrayList with a
 * matching Builder, and adds lookups by system id. Storing writes each entry's own store under an
 * index-derived address. Restoring walks the nested stores, restores each entry and skips any that
 * fail, so a partly damaged store still yields its readable entries. copyOf returns one shared
 * instance for empty input. The copyOfImpl and copyToBuilderImpl hooks and their Builder
 * counterparts let the base class create objects of these concrete types.
 */
package de.galberex.xzwo.lic.system;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.lists.PbBaseArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LicSystemIdInfoList 
        extends
            PbBaseArrayList<LicSystemIdInfo,
                LicSystemIdInfoList.Builder, LicSystemIdInfoList> {

    
    
    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    private static final LicSystemIdInfoList EMPTY_INSTANCE =
            new LicSystemIdInfoList(
                    ImmutableList.<LicSystemIdInfo> of());

    public static LicSystemIdInfoList getEmptyInstance() {
        return EMPTY_INSTANCE;
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    public static LicSystemIdInfoList copyOf(
            final Collection<LicSystemIdInfo> collection) {
        PbArguments.checkNotNull(collection, "collection");

        // Every empty collection maps to the same shared instance, so no new empty lists are
        // allocated.
        if (collection.isEmpty()) {
            return getEmptyInstance();
        }

        // Guava's ImmutableList.copyOf throws NullPointerException on a null element, so a
        // collection containing null fails here.
        return new LicSystemIdInfoList(ImmutableList.copyOf(collection));
    }

    public static LicSystemIdInfoList restore(final PbStore store) {
        return LicSystemIdInfoList.Builder.restore(store).build();
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    
    
    private LicSystemIdInfoList(final ImmutableList<LicSystemIdInfo> list) {
        super(list);
    }
    
    public boolean contains(final LicSystemId id) {
        // -1 is the not-found marker returned by indexBySystemId.
        return indexBySystemId(id) != -1;
    }
    
    public boolean containsAny(final LicSystemIdSet ids) {
        // Stops at the first id found, and an empty set returns false. Each check is a linear
        // scan, so the cost grows with the set size times the list size.
        for(final LicSystemId id : ids) {
            if(contains(id)) {
                return true;
            }
        }
        return false;
    }
    
    public int indexBySystemId(final LicSystemId id) {
        PbArguments.checkNotNull(id, "id");
        for(int i=0; i<list.size(); i++) {
            // Returns the first matching position. Later entries with the same id are never
            // reported.
            if(list.get(i).getSystemId().equals(id)) {
                return i;
            }
        }
        return -1;
    }
    
    public LicSystemIdInfoList extractMacAddressSystemIds() {
        // Sized to the whole list, which is the upper bound on matches. Kept entries stay in their
        // original order.
        final LicSystemIdInfoList.Builder builder = 
                LicSystemIdInfoList.Builder.newInstance(list.size());
        for(final LicSystemIdInfo systemIdInfo : list) {
            // Only MAC address ids pass the instanceof test. Opaque ids are dropped.
            if(systemIdInfo.getSystemId() instanceof LicSystemIdMacAddress) {
                builder.add(systemIdInfo);
            }
        }
        return builder.build();
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        int index = 0;
        for (final LicSystemIdInfo info : list) {
            // Each entry's store is nested under an address built from its index and the list
            // size, for example index 0 of 3 for the first of three entries.
            storeBuilder.setStore(PbStoreAddress.fromIndex(index++, size()),
                    info.store());
        }
        return storeBuilder.build();
    }

    @Override
    public LicSystemIdInfo[] toArray() {
        // A correctly sized array lets List.toArray fill it instead of allocating another.
        return list.toArray(new LicSystemIdInfo[size()]);
    }

    @Override
    public String toString() {
        return store().toString();
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    @Override
    protected LicSystemIdInfoList copyOfImpl(
            final List<LicSystemIdInfo> list) {
        // The list is copied into an ImmutableList, so later changes to the argument do not reach
        // the new instance.
        return new LicSystemIdInfoList(
                ImmutableList.<LicSystemIdInfo> copyOf(list));
    }

    @Override
    protected Builder copyToBuilderImpl(final ImmutableList<LicSystemIdInfo> list) {
        return new LicSystemIdInfoList.Builder(list);
    }



    // ---------------------------------------------------------------------------
    // ---------------------------------------------------------------------------



    public static final class Builder
            extends
                PbBaseArrayList.Builder<LicSystemIdInfo,
                    LicSystemIdInfoList, Builder> {



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------



        public static Builder newInstance() {
            return new LicSystemIdInfoList.Builder();
        }

        public static Builder newInstance(final int initialCapacity) {
            return new LicSystemIdInfoList.Builder(initialCapacity);
        }

        public static Builder copyOf(
                final Collection<LicSystemIdInfo> collection) {
            return new LicSystemIdInfoList.Builder(collection);
        }

        public static Builder copyOf(final LicSystemIdInfoList source) {
            return new LicSystemIdInfoList.Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            // The number of nested stores is the largest number of entries restore can produce, so
            // the capacity is never exceeded.
            final Builder builder = newInstance(store.stores().size());
            for (final PbStore infoStore : store.stores()) {
                try {
                    builder.add(LicSystemIdInfo.restore(infoStore));
                } catch (final PbRestorationException e) {
                    // A malformed entry is dropped and restoring continues. restore therefore
                    // never throws PbRestorationException, and the result can be shorter than the
                    // stored list.
                    continue;
                }
            }

            return builder;
        }



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------
        
        
        
        private Builder() {

        }

        private Builder(final int initialCapacity) {
            super(initialCapacity);
        }

        private Builder(final Collection<LicSystemIdInfo> collection) {
            super(collection);
        }

        private Builder(final LicSystemIdInfoList source) {
            super(source);
        }



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------

        
        
        @Override
        public LicSystemIdInfo[] toArray() {
            // Sized like the list's own toArray, so the Builder's current entries fill the array
            // exactly.
            return list.toArray(new LicSystemIdInfo[size()]);
        }

        public PbStore store() {
            return build().store();
        }



        // ---------------------------------------------------------------------------
        // ---------------------------------------------------------------------------



        @Override
        protected Builder copyOfImpl(final List<LicSystemIdInfo> list) {
            return Builder.copyOf(list);
        }

        @Override
        protected LicSystemIdInfoList copyToListImpl(
                final ArrayList<LicSystemIdInfo> list) {
            // Going through LicSystemIdInfoList.copyOf means a build with no entries returns the
            // shared empty instance.
            return LicSystemIdInfoList.copyOf(list);
        }
    }

}

/*
 * An immutable, sorted set of PbSort values kept in a Guava ImmutableSortedSet, paired with a
 * mutable Builder and able to turn into a PbStore and back. In the stored form each sort becomes
 * one address mapped to an empty child store, so the address alone carries the data. The static
 * factories and Builder.copyOfImpl route empty input to one shared empty instance. Restoring
 * always goes through the Builder, which keeps only entries that both have a child store and name
 * a valid sort.
 */
package de.galberex.pb;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.sets.PbBaseTreeSet;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbSortSet extends PbBaseTreeSet<PbSort, PbSortSet.Builder, PbSortSet> {
    
    /**
     * Shared by every factory that receives empty input, so empty sets are never allocated twice.
     */
    private static final PbSortSet EMPTY_INSTANCE = new PbSortSet(ImmutableSortedSet.<PbSort> of());
    
    public static PbSortSet getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    public static PbSortSet copyOf(Collection<PbSort> collection) {
        PbArguments.checkNotNull(collection, "collection");
        
        if (collection.isEmpty()) return getEmptyInstance();
        return new PbSortSet(ImmutableSortedSet.copyOf(collection));
    }
    
    /**
     * copyOfSorted keeps the comparator of the given sorted set, while copyOf(Collection) sorts by
     * the natural order of PbSort.
     */
    public static PbSortSet copyOf(SortedSet<PbSort> collection) {
        PbArguments.checkNotNull(collection, "collection");
        
        if (collection.isEmpty()) return getEmptyInstance();
        return new PbSortSet(ImmutableSortedSet.copyOfSorted(collection));
    }
    
    public static PbSortSet of(PbSort... sorts) {
        PbArguments.checkNotNull(sorts, "sorts");
        
        if (sorts.length == 0) return getEmptyInstance();
        return new PbSortSet(ImmutableSortedSet.copyOf(sorts));
    }
    
    public static PbSortSet restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    private PbSortSet(ImmutableSortedSet<PbSort> set) {
        super(set);
    }
    
    /**
     * Each sort is written as an address with an empty child store; the addresses come out in the
     * set's iteration order.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        for (PbSort sort : set) {
            storeBuilder.setStore(sort.toStoreAddress(), PbStore.getEmptyInstance());
        }
        
        return storeBuilder.build();
    }
    
    @Override
    public PbSort[] toArray() {
        // The array is sized to the set, so toArray fills it in place instead of allocating a
        // second one.
        return set.toArray(new PbSort[size()]);
    }
    
    @Override
    public String toString() {
        return store().toString();
    }
    
    @Override
    protected PbSortSet copyOfImpl(ImmutableSortedSet<PbSort> set) {
        return new PbSortSet(set);
    }
    
    @Override
    protected Builder copyToBuilderImpl(ImmutableSortedSet<PbSort> set) {
        return new Builder(set);
    }
    
    public static final class Builder extends PbBaseTreeSet.Builder<PbSort, PbSortSet, PbSortSet.Builder> {
        
        public static PbSortSet.Builder newInstance() {
            return new PbSortSet.Builder();
        }
        
        public static PbSortSet.Builder copyOf(Collection<PbSort> collection) {
            return new PbSortSet.Builder(collection);
        }
        
        public static PbSortSet.Builder copyOf(SortedSet<PbSort> source) {
            return new PbSortSet.Builder(source);
        }
        
        public static PbSortSet.Builder copyOf(PbSortSet source) {
            return new PbSortSet.Builder(source);
        }
        
        /**
         * Entries that are plain values, or whose address is not a valid sort name, are skipped
         * without error, so foreign data is dropped rather than failing the restore.
         */
        public static PbSortSet.Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            PbSortSet.Builder builder = newInstance();
            
            for (PbStore.Entry entry : store.entries()) {
                if (entry.hasStore() && PbSort.isOk(entry.getAddress().toString())) {
                    builder.add(PbSort.newInstance(entry.getAddress().toString()));
                }
            }
            
            return builder;
        }
        
        private Builder() {
            super();
        }
        
        private Builder(Collection<PbSort> collection) {
            super(collection);
        }
        
        private Builder(SortedSet<PbSort> source) {
            super(source);
        }
        
        private Builder(PbSortSet source) {
            super(source);
        }
        
        /**
         * Builds a full immutable set just to produce its stored form.
         */
        public PbStore store() {
            return build().store();
        }
        
        @Override
        public PbSort[] toArray() {
            return set.toArray(new PbSort[size()]);
        }
        
        @Override
        protected PbSortSet copyOfImpl(TreeSet<PbSort> set) {
            // TreeSet resolves to the SortedSet overload, so an empty builder yields the shared
            // empty instance.
            return PbSortSet.copyOf(set);
        }
    }
    
}

/*
 * Provides an immutable, reference-counted set of LockCompositePartLowLevelLock values together
 * with a mutable Builder, both plugged into the generic PbRcBaseObjectSet machinery through the
 * copyOfImpl, copyToBuilderImpl and copyToSetImpl hooks. The set's constructor is private, so new
 * sets come from newEmptyInstance, from a Builder, or from the base class calling these hooks.
 * Conversion runs from set to builder through copyToBuilderImpl and from builder back to set
 * through copyToSetImpl. The builder's contents are snapshotted with ImmutableSet.copyOf on the
 * way back.
 */
package de.galberex.xzwo_system.lock;

import com.google.common.collect.ImmutableSet;

import de.galberex.pb.rc.PbRcBaseObjectSet;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.Collection;
import java.util.Set;

public final class LockCompositePartLowLevelLockSet
       extends PbRcBaseObjectSet<
                   LockCompositePartLowLevelLock,
                   LockCompositePartLowLevelLockSet.Builder,
                   LockCompositePartLowLevelLockSet> {

    /**
     * Sort tag handed to the base class so that reference-counted instances of this set are
     * attributed to XzwoSystemModule; the Builder registers its own separate SORT.
     */
    public static final ReferenceCountedObjectSort SORT =
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LockCompositePartLowLevelLockSet.class);
    
    public static LockCompositePartLowLevelLockSet newEmptyInstance() {
        return new LockCompositePartLowLevelLockSet(ImmutableSet.of());
    }
    
    private LockCompositePartLowLevelLockSet(ImmutableSet<LockCompositePartLowLevelLock> pSet) {
        super(SORT, pSet);
    }
    
    /**
     * Hook the base class calls to wrap an already immutable set in a new instance of this
     * concrete type; the set is passed on as is, with no further copy made here.
     */
    @Override
    protected LockCompositePartLowLevelLockSet copyOfImpl(ImmutableSet<LockCompositePartLowLevelLock> pSet) {
        return new LockCompositePartLowLevelLockSet(pSet);
    }
    
    /**
     * Hook for the set-to-builder direction; the builder starts from the given immutable contents.
     */
    @Override
    protected Builder copyToBuilderImpl(ImmutableSet<LockCompositePartLowLevelLock> pSet) {
        return new Builder(pSet);
    }
    
    public static final class Builder
           extends PbRcBaseObjectSet.Builder<
                       LockCompositePartLowLevelLock,
                       LockCompositePartLowLevelLockSet,
                       Builder> {
        
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);
        
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder newInstance(Set<LockCompositePartLowLevelLock> pSet) {
            return new Builder(pSet);
        }
        
        private Builder() {
            super(SORT);
        }
        
        private Builder(Set<LockCompositePartLowLevelLock> pSet) {
            super(SORT, pSet);
        }
        
        private Builder(Collection<LockCompositePartLowLevelLock> pCollection) {
            super(SORT, pCollection);
        }
        
        private Builder(LockCompositePartLowLevelLockSet pSet) {
            super(SORT, pSet);
        }
        
        @Override
        protected Builder copyOfImpl(Set<LockCompositePartLowLevelLock> pSet) {
            return new Builder(pSet);
        }
        
        /**
         * Guava's copyOf snapshots the builder's mutable contents, so later changes to the builder
         * do not reach the returned set.
         */
        @Override
        protected LockCompositePartLowLevelLockSet copyToSetImpl(Set<LockCompositePartLowLevelLock> pSet) {
            return new LockCompositePartLowLevelLockSet(ImmutableSet.copyOf(pSet));
        }
    }
}

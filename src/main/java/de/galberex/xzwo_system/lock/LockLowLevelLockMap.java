/*
 * Holds an immutable, reference-counted map from identifiers to low-level locks, with the base
 * class driving the copies. A map instance wraps an ImmutableMap; copyToBuilderImpl hands its
 * contents to a Builder, and the Builder's copyToMapImpl freezes its LinkedHashMap back into a new
 * map. The map and the Builder each register their own sort with the module.
 */
package de.galberex.xzwo_system.lock;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbIdentifier;
import de.galberex.pb.rc.PbRcBaseObjectMap;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable map from lock identifier to low-level lock; changes are made through the Builder.
 */
public final class LockLowLevelLockMap
       extends PbRcBaseObjectMap<
                   PbIdentifier,
                   LockLowLevelLock,
                   LockLowLevelLockMap.Builder,
                   LockLowLevelLockMap> {

    /**
     * Sort for map instances; the Builder below has its own separate one.
     */
    public static final ReferenceCountedObjectSort SORT = 
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LockLowLevelLockMap.class);
    
    /**
     * Wraps ImmutableMap.of(), so the result holds no entries and cannot gain any.
     */
    public static LockLowLevelLockMap newEmptyInstance() {
        return new LockLowLevelLockMap(ImmutableMap.of());
    }
    
    /**
     * The constructor is private, so instances are made only by newEmptyInstance, copyOfImpl and
     * the Builder's copyToMapImpl.
     */
    private LockLowLevelLockMap(ImmutableMap<PbIdentifier, LockLowLevelLock> pMap) {
        super(SORT, pMap);
    }
    
    /**
     * The incoming map is already immutable, so it is wrapped without a copy.
     */
    @Override
    protected LockLowLevelLockMap copyOfImpl(
        ImmutableMap<PbIdentifier, LockLowLevelLock> pMap) {
        
        return new LockLowLevelLockMap(pMap);
    }
    
    @Override
    protected Builder copyToBuilderImpl(
        ImmutableMap<PbIdentifier, LockLowLevelLock> pMap) {
        
        // The builder starts from the immutable contents, so changes made through it cannot alter
        // this map.
        return new Builder(pMap);
    }
    
    public static final class Builder
           extends PbRcBaseObjectMap.Builder<
                       PbIdentifier,
                       LockLowLevelLock,
                       LockLowLevelLockMap,
                       Builder> {
        
        public static final ReferenceCountedObjectSort SORT =
            ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, Builder.class);
        
        /**
         * Creates a builder with no entries, registered under the Builder's own SORT.
         */
        public static Builder newInstance() {
            return new Builder();
        }
        
        private Builder() {
            super(SORT);
        }
        
        private Builder(Map<PbIdentifier, LockLowLevelLock> pMap) {
            super(SORT, pMap);
        }
        
        private Builder(LockLowLevelLockMap pMap) {
            super(SORT, pMap);
        }
        
        @Override
        protected Builder copyOfImpl(Map<PbIdentifier, LockLowLevelLock> pMap) {
            return new Builder(pMap);
        }
        
        /**
         * LinkedHashMap keeps insertion order, and ImmutableMap.copyOf keeps that iteration order
         * in the result.
         */
        @Override
        protected LockLowLevelLockMap copyToMapImpl(
            LinkedHashMap<PbIdentifier, LockLowLevelLock> pMap) {
            
            return new LockLowLevelLockMap(ImmutableMap.copyOf(pMap));
        }
    }
}

/*
 * Implements LockLowLevelLock in memory with no contention: acquire records the requested priority
 * and completes at once, and release clears it. Each priority change asserts the current Signal
 * and then swaps in a new one. Listeners registered on the old signal are therefore notified once
 * and are not moved to the replacement. Every access holds the object monitor and rejects use
 * after release.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.base.ConstFutureResult;
import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signal;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.xzwo_system.XzwoSystemModule;

public final class LockSimpleLowLevelLock extends BaseReferenceCountedObject implements LockLowLevelLock {
    
    public static final ReferenceCountedObjectSort SORT = 
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LockSimpleLowLevelLock.class);
    
    public static LockSimpleLowLevelLock newInstance() {
        return new LockSimpleLowLevelLock();
    }
    
    /**
     * Empty means not held; otherwise it holds the priority of the latest acquire.
     */
    private PbOptional<LockPriority>    extPriority;
    private Signal                    extPriorityUpdatedSignal;
    
    private LockSimpleLowLevelLock() {
        super(SORT);
        extPriority              = PbOptional.empty();
        extPriorityUpdatedSignal = Signal.newInstance();
    }
    
    @Override
    public PbOptional<LockPriority> getPriority() {
        synchronized(isMonitor) {
            checkReleased();
            return extPriority;
        }
    }

    @Override
    public void addPriorityUpdatedSignalable(Signalable pSignalable) {
        synchronized(isMonitor) {
            checkReleased();
            extPriorityUpdatedSignal.addSignalable(pSignalable);
        }
    }

    @Override
    public void removePriorityUpdatedSignalable(Signalable pSignalable) {
        synchronized(isMonitor) {
            checkReleased();
            extPriorityUpdatedSignal.removeSignalable(pSignalable);
        }
    }

    @Override
    public PbFutureResult<PbVoid, PbException> acquire(
        LockPriority pEnforcementPriority, boolean pIsEnforced) {
        
        synchronized(isMonitor) {
            checkReleased();
            
            // Re-acquiring at the held priority returns at once without raising a signal;
            // pIsEnforced plays no part in this implementation.
            if  (extPriority.isPresent()
                && extPriority.get().equals(pEnforcementPriority)) {
                return ConstFutureResult.newInstance(PbVoid.getInstance());
            }
            extPriority = PbOptional.of(pEnforcementPriority);
            
            // Asserting before replacing lets watchers of the old signal see this change, while
            // the new signal collects later registrations.
            extPriorityUpdatedSignal.setAsserted();
            extPriorityUpdatedSignal = Signal.newInstance();
            
            return ConstFutureResult.newInstance(PbVoid.getInstance());
        }
    }

    @Override
    public void release() {
        synchronized(isMonitor) {
            checkReleased();
            // Releasing while not held changes nothing and signals nobody.
            if (extPriority.isPresent()) {
                extPriority = PbOptional.empty();
                
                extPriorityUpdatedSignal.setAsserted();
                extPriorityUpdatedSignal = Signal.newInstance();
            }
        }
    }
}

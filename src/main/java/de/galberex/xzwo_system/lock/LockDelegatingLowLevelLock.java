/*
 * Adapts a LockUsingService to the LockLowLevelLock interface, acting as one lock requester with
 * its own random PbIdentifier. Every call takes the object monitor, rejects use after release, and
 * forwards to the service with that identifier, so ownership is tracked by the service and this
 * object only translates. Priority is reported only while the service's current owner carries this
 * identifier. Listeners are registered on the service's owner-updated notifications, so they are
 * tied to owner changes on the service rather than to this lock alone.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.base.refcount.References;
import de.galberex.xzwo_system.XzwoSystemModule;

public final class LockDelegatingLowLevelLock extends BaseReferenceCountedObject implements LockLowLevelLock {

    public static final ReferenceCountedObjectSort SORT = 
        ReferenceCountedObjectSort.newInstance(XzwoSystemModule.INSTANCE, LockDelegatingLowLevelLock.class);
    
    public static LockDelegatingLowLevelLock newInstance(LockUsingService pService) {
        return new LockDelegatingLowLevelLock(pService);
    }
    
    private final LockUsingService    fixService;
    private final PbIdentifier        fixIdentifier;
    
    private LockDelegatingLowLevelLock(LockUsingService pService) {
        super(SORT);
        // Retained for the lifetime of this object and balanced by the cleanup in onRelease.
        fixService    = References.retain(pService);
        // A fresh random identifier per instance means two delegating locks on the same service
        // compete as distinct owners.
        fixIdentifier = PbIdentifier.newRandomInstance();
    }
    
    public PbIdentifier getIdentifier() {
        synchronized(isMonitor) {
            checkReleased();
            return fixIdentifier;
        }
    }
    
    @Override
    public PbOptional<LockPriority> getPriority() {
        synchronized(isMonitor) {
            checkReleased();
            PbOptional<LockOwner> lOwnerOptional = fixService.getLockOwner();
            // Empty when nobody owns the lock or another requester's identifier holds it; e.g. if
            // this lock acquired at PREFERRED and still owns it, PREFERRED is returned.
            if ( (lOwnerOptional.isPresent() == false)
                 || (lOwnerOptional.get().getIdentifier().equals(fixIdentifier) == false)) {
                return PbOptional.empty();
            }
            return PbOptional.of(lOwnerOptional.get().getPriority());
        }
    }

    @Override
    public void addPriorityUpdatedSignalable(Signalable pSignalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixService.addLockOwnerUpdatedSignalable(pSignalable);
        }
    }

    @Override
    public void removePriorityUpdatedSignalable(Signalable pSignalable) {
        synchronized(isMonitor) {
            checkReleased();
            fixService.removeLockOwnerUpdatedSignalable(pSignalable);
        }
    }

    @Override
    public PbFutureResult<PbVoid, PbException> acquire(
        LockPriority pEnforcementPriority, boolean pIsEnforced) {
        
        synchronized(isMonitor) {
            checkReleased();
            // The returned future comes straight from the service, which decides completion and
            // failure.
            return fixService.acquireLock(fixIdentifier, pEnforcementPriority, pIsEnforced);
        }
    }

    @Override
    public void release() {
        synchronized(isMonitor) {
            checkReleased();
            fixService.releaseLock(fixIdentifier);
        }
    }

    /**
     * Runs once this object is released and drops the reference retained in the constructor.
     */
    protected void onRelease() {
        References.cleanup(fixService);
    }
}

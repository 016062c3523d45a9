/*
 * Declares the service side of identifier-based locking: it reports and signals the current
 * LockOwner, tests whether a request at a priority could succeed, acquires immediately or with
 * waiting, and releases by identifier.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;

public interface LockUsingService extends PbRcObject {

    boolean isLockOwner(PbIdentifier pIdentifier);
    
    PbOptional<LockOwner> getLockOwner();
    
    void addLockOwnerUpdatedSignalable(Signalable pSignalable);
    void removeLockOwnerUpdatedSignalable(Signalable pSignalable);

    boolean isLockAcquirable(LockPriority pEnforcementPriority, boolean pIsEnforced);

    /**
     * LockDelegatingLowLevelLock routes its acquire here with its own identifier, and its release
     * through releaseLock.
     */
    PbFutureResult<PbVoid, PbException> acquireLock(
        PbIdentifier pIdentifier, LockPriority pEnforcementPriority, boolean pIsEnforced);

    PbFutureResult<PbVoid, PbException> acquireLockWait(
        PbIdentifier pIdentifier, LockPriority pEnforcementPriority, boolean pIsEnforced);
    
    boolean releaseLock(PbIdentifier pIdentifier);
}

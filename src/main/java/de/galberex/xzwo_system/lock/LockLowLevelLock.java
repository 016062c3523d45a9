/*
 * Defines the contract for a reference-counted low-level lock: acquire at a priority, optionally
 * enforced, with a future result; release; and query or watch the priority held, which both
 * implementations here report as empty while not held.
 */
package de.galberex.xzwo_system.lock;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.PbVoid;
import de.galberex.pb.rc.PbRcObject;

public interface LockLowLevelLock extends PbRcObject {
    
    PbOptional<LockPriority> getPriority();

    void addPriorityUpdatedSignalable(Signalable pSignalable);

    void removePriorityUpdatedSignalable(Signalable pSignalable);

    PbFutureResult<PbVoid, PbException> acquire(
            LockPriority pEnforcementPriority, boolean pIsEnforced);

    void release();
}

/*
 * Exposes exclusive access to a resource through ExclusiveAccessToken values: callers can ask for
 * the owner or whether access is acquirable, subscribe a signalable to owner changes, acquire
 * asynchronously through a future result and release with their token. The facade is itself a
 * reference-counted object.
 */
package de.galberex.xzwo_system;

import de.galberex.pb.PbException;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbOptional;
import de.galberex.base.Signalable;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.trace.TraceAnchorFactory;

public interface DeferredExclusiveAccessFacade extends PbRcObject {
    void completeAnchor(TraceAnchorFactory factory);

    boolean isExclusiveAccessOwner(ExclusiveAccessToken token);

    PbOptional<ExclusiveAccessOwner> getExclusiveAccessOwner();

    void addExclusiveAccessOwnerUpdatedSignalable(Signalable signalable);

    void removeExclusiveAccessOwnerUpdatedSignalable(Signalable signalable);

    boolean isExclusiveAccessAcquirable(boolean enforce, ExclusiveAccessPriority priority);

    PbFutureResult<PbOptional<Void>, PbException> acquireExclusiveAccess(ExclusiveAccessToken token, boolean enforce, ExclusiveAccessPriority priority);

    void releaseExclusiveAccess(ExclusiveAccessToken token);
}

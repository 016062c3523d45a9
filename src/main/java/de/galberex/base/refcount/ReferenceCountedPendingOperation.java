package de.galberex.base.refcount;

import de.galberex.pb.rc.PbRcObject;

/**
 * Operation kept in a ReferenceCountedPendingOperationList until it has been processed.
 */
public interface ReferenceCountedPendingOperation extends PbRcObject {
    /**
     * Returns true if the operation has been processed and can be removed from the pending list.
     */
    boolean process();
}

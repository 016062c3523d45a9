/*
 * Bounded concurrent queue of RpcRequest objects, built on the reference-counted concurrent queue
 * base. Both factories go through the private constructor, which tags every instance with the
 * shared SORT. The no-argument factory uses PbIntPositive.MAX_VALUE as its bound.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbIntPositive;
import de.galberex.base.refcount.ReferenceCountedObjectConcurrentQueue;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.rpc.RpcModule;

public final class RpcRequestQueue extends
        ReferenceCountedObjectConcurrentQueue<RpcRequest> {

    public static final ReferenceCountedObjectSort SORT = ReferenceCountedObjectSort
            .newInstance(RpcModule.INSTANCE, RpcRequestQueue.class);

    public static RpcRequestQueue newInstance() {
        return new RpcRequestQueue(PbIntPositive.MAX_VALUE);
    }

    public static RpcRequestQueue newInstance(PbIntPositive maxSize) {
        return new RpcRequestQueue(maxSize);
    }

    private RpcRequestQueue(PbIntPositive maxSize) {
        super(SORT, maxSize);
    }
}

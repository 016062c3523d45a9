package de.galberex.rpc.server;

import de.galberex.base.refcount.BaseReferenceCountedObject;
import de.galberex.base.refcount.ReferenceCountedObjectSort;
import de.galberex.rpc.RpcFunction;

/** Handler for RPC requests. */
public abstract class RpcRequestHandler extends BaseReferenceCountedObject {
    protected RpcRequestHandler(ReferenceCountedObjectSort sort) {
        super(sort);
    }

    /** Get function handled by this {@link RpcRequestHandler}. */
    public abstract RpcFunction getFunction();

    /** Handle the request.
     *  <p>
     *  A runtime exception thrown by {@link #handle} is handled as error (internal server error).
     *  <p>
     *  {@link #handle} might complete the request but does not have to.
     */
    public abstract void handle(RpcRequest rpcRequest);
}

/*
 * Base for requests that carry a sequence number, which each subclass supplies through
 * getSequenceNumber.
 */
package de.galberex.rpc;

public abstract class RpcProtocolSeqNumRequest extends RpcProtocolRequest {

    RpcProtocolSeqNumRequest() {
    }

    public abstract int getSequenceNumber();
}

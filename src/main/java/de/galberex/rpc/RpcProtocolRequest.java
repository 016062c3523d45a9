/*
 * Common base for request packets, open only to subclasses in this package.
 */
package de.galberex.rpc;

public abstract class RpcProtocolRequest extends RpcProtocolPacket {

    RpcProtocolRequest() {
    }
}

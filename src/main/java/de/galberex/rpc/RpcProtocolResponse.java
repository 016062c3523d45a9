/*
 * Common base for response packets, open only to subclasses in this package.
 */
package de.galberex.rpc;

public abstract class RpcProtocolResponse extends RpcProtocolPacket {

    RpcProtocolResponse() {
    }
}

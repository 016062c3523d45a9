/*
 * Lets packets that carry a string id expose it through one method.
 */
package de.galberex.rpc;

public interface RpcProtocolIdBasedPacket {

    String getId();
}

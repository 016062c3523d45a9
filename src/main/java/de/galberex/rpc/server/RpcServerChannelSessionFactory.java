/*
 * Starts a channel session for an incoming request; the result may be empty.
 */
package de.galberex.rpc.server;

import de.galberex.pb.PbOptional;

public interface RpcServerChannelSessionFactory {

    PbOptional<? extends RpcServerChannelSession> startSession(
            RpcRequest rpcRequest);
}

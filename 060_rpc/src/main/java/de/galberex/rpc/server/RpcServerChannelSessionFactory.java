package de.galberex.rpc.server;

import de.galberex.base.Optional;

public interface RpcServerChannelSessionFactory {

    /**
     * Returns an empty Optional when no session is started for this request.
     */
    Optional<? extends RpcServerChannelSession> startSession(
            RpcRequest rpcRequest);
}

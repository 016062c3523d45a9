/*
 * Server-side handler for the handshakeClientStartHandshake function. It finds the endpoint that
 * owns the calling channel and passes the request to that endpoint's IpcxHandshakeClient plugin.
 * The endpoint lookup result is cleaned up on every path, including the unknown-endpoint error.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx.server.IpcxServerEndpoint;
import de.galberex.ipcx.std.IpcxStdEndpointServer;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * The class holds no instance state. Its FUNCTION name is the same string as
 * START_HANDSHAKE_FUNCTION in IpcxHandshakeClientProxy.
 */
public final class IpcxHandshakeClientStartHandshakeFunc implements IpcxInvokeFunc<PbRcObject> {

    //----------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------

    public static final IpcxFunction FUNCTION = IpcxFunction.newInstance(IpcxModule.INSTANCE, "handshakeClientStartHandshake");

    //----------------------------------------------------------------------------
    // IpcxInvokeFunc
    //----------------------------------------------------------------------------

    @Override
    public void invoke(
            final IpcxRequest request,
            final PbOptional<PbRcObject> closure) {

        // The endpoint is found from the identifier of the channel the request came in on, not
        // from anything in the request parameters.
        final PbOptional<IpcxServerEndpoint> endpoint = IpcxStdEndpointServer.instance.get().findEndpoint(
                request.channel().getIdentifier());
        try {
            // A missing endpoint yields an error response naming the channel identifier. The
            // method then returns, and the finally block still runs.
            if (!endpoint.isPresent()) {
                request.setResponseError(PbException.newInstanceFmt(
                        "The endpoint is unknown. Identifier: %s",
                        request.channel().getIdentifier()));
                return;
            }

            final IpcxHandshakeClient handshakeClient = endpoint.get().pluginOrAssert(IpcxHandshakeClient.class);
            // No response is set here on success; the plugin handles the request.
            handshakeClient.startHandshake(request);
        } finally {
            // The optional goes to cleanup even when it is empty, covering both the early return
            // and the normal path.
            References.cleanup(endpoint);
        }
    }

}

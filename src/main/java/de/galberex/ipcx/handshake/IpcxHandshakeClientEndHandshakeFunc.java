/*
 * Server-side handler for the handshakeClientEndHandshake function. It finds the endpoint that
 * owns the channel the request came in on and passes the request to that endpoint's
 * IpcxHandshakeClient plugin. The endpoint lookup result is cleaned up on every path, including
 * the unknown-endpoint error.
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
 * END_HANDSHAKE_FUNCTION in IpcxHandshakeClientProxy.
 */
public final class IpcxHandshakeClientEndHandshakeFunc implements IpcxInvokeFunc<PbRcObject> {

    //----------------------------------------------------------------------------
    // static
    //----------------------------------------------------------------------------

    public static final IpcxFunction FUNCTION = IpcxFunction.newInstance(IpcxModule.INSTANCE, "handshakeClientEndHandshake");

    //----------------------------------------------------------------------------
    // IpcxInvokeFunc
    //----------------------------------------------------------------------------

    @Override
    public void invoke(
            final IpcxRequest request,
            final PbOptional<PbRcObject> closure) {

        // The lookup key is the identifier of the channel the request arrived on, so each client
        // channel reaches its own endpoint.
        final PbOptional<IpcxServerEndpoint> endpoint = IpcxStdEndpointServer.instance.get().findEndpoint(
                request.channel().getIdentifier());
        try {
            // An unknown identifier is answered with an error response instead of a thrown
            // exception. The plugin is not called, and the finally block still runs.
            if (!endpoint.isPresent()) {
                request.setResponseError(PbException.newInstanceFmt(
                        "The endpoint is unknown. Identifier: %s",
                        request.channel().getIdentifier()));
                return;
            }

            final IpcxHandshakeClient handshakeClient = endpoint.get().pluginOrAssert(IpcxHandshakeClient.class);
            // This method sets no response on the success path; answering the request is left to
            // the plugin.
            handshakeClient.endHandshake(request);
        } finally {
            // Cleanup is applied to the optional even when it is empty, so the early return and
            // the normal path both release the lookup result.
            References.cleanup(endpoint);
        }
    }

}

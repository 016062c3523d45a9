/*
 * Handles the handshakeServerEndHandshake IPCX call on a client endpoint. It looks up the endpoint
 * registered under the request channel's identifier through the establisher map service. If one
 * exists, it passes the request to that endpoint's IpcxHandshakeServer plugin, which ends the
 * handshake. The lookup result goes to References.cleanup in a finally block, so the cleanup runs
 * on the early error return and also when the plugin call throws.
 */
package de.galberex.ipcx.handshake;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxInvokeFunc;
import de.galberex.ipcx.IpcxModule;
import de.galberex.ipcx.IpcxRequest;
import de.galberex.ipcx.client.IpcxClientEndpoint;
import de.galberex.ipcx.std.IpcxStdClientEndpointEstablisherMapService;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;
import de.galberex.base.refcount.References;

/**
 * The function object for the IPCX function "handshakeServerEndHandshake".
 * 
 * This IPCX function is available only on client endpoints.
 *
 */
public final class IpcxHandshakeServerEndHandshakeFunc
  implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * The IPCX function.
   */
  public static final IpcxFunction FUNCTION =
    IpcxFunction.newInstance(IpcxModule.INSTANCE, "handshakeServerEndHandshake");
  
  @Override
  public void
    invoke(final IpcxRequest request,
           final PbOptional<PbRcObject> closure)
  {
    PbOptional<IpcxClientEndpoint> optEndpoint =
      IpcxStdClientEndpointEstablisherMapService.instance.get().findEndpoint(request.channel()
          .getIdentifier());
    try {
      // If no endpoint matches the identifier, the request gets an error response that names the
      // identifier, and no plugin is reached.
      if (!optEndpoint.isPresent()) {
        request.setResponseError(PbException.newInstanceFmt("The endpoint is unknown. Identifier: %s",
            request.channel().getIdentifier()));
        
        return;
      }
      
      IpcxHandshakeServer handshakeServer =
        optEndpoint.get().pluginOrAssert(IpcxHandshakeServer.class);
      
      handshakeServer.endHandshake(request);
    } finally {
      References.cleanup(optEndpoint);
    }
  }
}

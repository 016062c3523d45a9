/*
 * Handles the handshakeServerStartHandshake IPCX call. It resolves the client endpoint from the
 * request channel's identifier through the establisher map service. It then lets that endpoint's
 * IpcxHandshakeServer plugin start the handshake with the request. A missing endpoint produces an
 * error response instead. The optional returned by the lookup is passed to References.cleanup in a
 * finally block, so the cleanup happens after the early return and after an exception from the
 * plugin alike.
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
 * The function object for the IPCX function "handshakeServerStartHandshake".
 *
 */
public final class IpcxHandshakeServerStartHandshakeFunc
  implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * The IPCX function.
   */
  public static final IpcxFunction FUNCTION =
    IpcxFunction.newInstance(IpcxModule.INSTANCE, "handshakeServerStartHandshake");
  
  @Override
  public void
    invoke(final IpcxRequest request,
           final PbOptional<PbRcObject> closure)
  {
    PbOptional<IpcxClientEndpoint> optEndpoint =
      IpcxStdClientEndpointEstablisherMapService.instance.get().findEndpoint(request.channel()
          .getIdentifier());
    try {
      // If no endpoint matches the identifier, the request gets an error response that carries the
      // identifier, and startHandshake is not called.
      if (!optEndpoint.isPresent()) {
        request.setResponseError(PbException.newInstanceFmt("The endpoint is unknown. Identifier: %s",
            request.channel().getIdentifier()));
        
        return;
      }
      
      IpcxHandshakeServer handshakeServer =
        optEndpoint.get().pluginOrAssert(IpcxHandshakeServer.class);
      
      handshakeServer.startHandshake(request);
    } finally {
      References.cleanup(optEndpoint);
    }
  }
}

/*
 * Handles the handshakeServerSetCredentials IPCX call. It finds the client endpoint registered
 * under the request channel's identifier through the establisher map service. It then hands the
 * request to the setCredentials method of that endpoint's IpcxHandshakeServer plugin. When no
 * endpoint is registered, it answers with an error response instead. The optional returned by the
 * lookup goes to References.cleanup in a finally block on every path, including a throwing plugin
 * call.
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
 * The function object for the IPCX function "handshakeServerSetCredentials".
 *
 */
public final class IpcxHandshakeServerSetCredentialsFunc
  implements IpcxInvokeFunc<PbRcObject>
{
  /**
   * The IPCX function.
   */
  public static final IpcxFunction FUNCTION =
    IpcxFunction.newInstance(IpcxModule.INSTANCE, "handshakeServerSetCredentials");
  
  @Override
  public void
    invoke(final IpcxRequest request,
           final PbOptional<PbRcObject> closure)
  {
    PbOptional<IpcxClientEndpoint> optEndpoint =
      IpcxStdClientEndpointEstablisherMapService.instance.get().findEndpoint(request.channel()
          .getIdentifier());
    try {
      // An unknown identifier ends the call with an error response that quotes the identifier, and
      // the plugin's credentials stay unchanged.
      if (!optEndpoint.isPresent()) {
        request.setResponseError(PbException.newInstanceFmt("The endpoint is unknown. Identifier: %s",
            request.channel().getIdentifier()));
        
        return;
      }
      
      IpcxHandshakeServer handshakeServer =
        optEndpoint.get().pluginOrAssert(IpcxHandshakeServer.class);
      
      handshakeServer.setCredentials(request);
    } finally {
      References.cleanup(optEndpoint);
    }
  }
}

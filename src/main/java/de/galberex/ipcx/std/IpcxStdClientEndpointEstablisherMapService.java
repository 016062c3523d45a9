/*
 * Keeps the shared default client endpoint establisher map service as a PbDefaultInstance built
 * from the factory that IpcxStdClientEndpointEstablisherMapServiceDefaultFactory currently has
 * installed; the class itself cannot be instantiated.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapService;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdClientEndpointEstablisherMapService {

   /**
    * Initializing this field calls getInstance(), which asserts that a factory is installed, so
    * the factory's _startup must run before this class is first used.
    */
   public static final PbDefaultInstance<IpcxClientEndpointEstablisherMapService, IpcxStdClientEndpointEstablisherMapServiceDefaultFactory> //
      instance = PbDefaultInstance.newInstance(IpcxStdClientEndpointEstablisherMapServiceDefaultFactory.getInstance());

   private IpcxStdClientEndpointEstablisherMapService() {
   }

} //class

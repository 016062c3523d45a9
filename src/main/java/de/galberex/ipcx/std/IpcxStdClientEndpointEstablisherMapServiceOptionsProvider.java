/*
 * Keeps the shared default options provider for the client endpoint establisher map service. It is
 * built from the factory that
 * IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory installs, which must be
 * started before this class initializes.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.client.IpcxClientEndpointEstablisherMapServiceOptionsProvider;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdClientEndpointEstablisherMapServiceOptionsProvider {

   public static final PbDefaultInstance<IpcxClientEndpointEstablisherMapServiceOptionsProvider, IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory> //
      instance =
         PbDefaultInstance.newInstance(IpcxStdClientEndpointEstablisherMapServiceOptionsProviderDefaultFactory.getInstance());

   private IpcxStdClientEndpointEstablisherMapServiceOptionsProvider() {
   }

} //class

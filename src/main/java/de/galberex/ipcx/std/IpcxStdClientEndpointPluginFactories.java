/*
 * Keeps the shared default client endpoint plugin factory table built from
 * IpcxStdClientEndpointPluginFactoriesDefaultFactory; the establisher map service factory retains
 * it for each new service.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.client.IpcxClientEndpointPluginFactoryTable;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdClientEndpointPluginFactories {

   public static final
      PbDefaultInstance<IpcxClientEndpointPluginFactoryTable, IpcxStdClientEndpointPluginFactoriesDefaultFactory>
      instance = PbDefaultInstance.newInstance(IpcxStdClientEndpointPluginFactoriesDefaultFactory.getInstance());

   private IpcxStdClientEndpointPluginFactories() {
   }

} //class

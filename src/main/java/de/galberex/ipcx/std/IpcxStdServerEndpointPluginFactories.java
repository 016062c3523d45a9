/*
 * Keeps the shared default server endpoint plugin factory table built from
 * IpcxStdServerEndpointPluginFactoriesDefaultFactory; the endpoint server factory retains it for
 * each new server.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.server.IpcxServerEndpointPluginFactoryTable;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdServerEndpointPluginFactories {

   public static final
      PbDefaultInstance<IpcxServerEndpointPluginFactoryTable, IpcxStdServerEndpointPluginFactoriesDefaultFactory>
      instance = PbDefaultInstance.newInstance(IpcxStdServerEndpointPluginFactoriesDefaultFactory.getInstance());

   private IpcxStdServerEndpointPluginFactories() {
   }

} //class

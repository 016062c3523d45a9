/*
 * Keeps the shared default endpoint server built from the factory that
 * IpcxStdEndpointServerDefaultFactory currently has installed; that factory must be started first.
 */
package de.galberex.ipcx.std;

import de.galberex.ipcx.server.IpcxServerEndpointServer;
import de.galberex.pb.PbDefaultInstance;

public final class IpcxStdEndpointServer {

   public static final PbDefaultInstance<IpcxServerEndpointServer, IpcxStdEndpointServerDefaultFactory> //
      instance = PbDefaultInstance.newInstance(IpcxStdEndpointServerDefaultFactory.getInstance());

   private IpcxStdEndpointServer() {
   }

} //class

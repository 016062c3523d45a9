/*
 * Extends PbRcObject and exposes the route probe function holder through two accessors.
 */
package de.galberex.xzwo_system.ipc_modules.restrt;

import de.galberex.pb.rc.PbRcObject;

public interface RestrtIpcModule extends PbRcObject {
  RestrtIpcFunctions getRestrt();

  RestrtIpcFunctions restrt();
}

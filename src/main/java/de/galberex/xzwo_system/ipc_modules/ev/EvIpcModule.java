/*
 * Module interface extending PbRcObject that hands out EvIpcFunctions through getEv and ev.
 */
package de.galberex.xzwo_system.ipc_modules.ev;

import de.galberex.pb.rc.PbRcObject;

public interface EvIpcModule extends PbRcObject {
  EvIpcFunctions getEv();
  EvIpcFunctions ev();
}

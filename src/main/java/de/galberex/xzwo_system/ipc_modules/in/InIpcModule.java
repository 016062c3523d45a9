/*
 * Module interface extending PbRcObject that hands out InIpcFunctions through getIn and in.
 */
package de.galberex.xzwo_system.ipc_modules.in;

import de.galberex.pb.rc.PbRcObject;

public interface InIpcModule extends PbRcObject {
  InIpcFunctions getIn();
  InIpcFunctions in();
}

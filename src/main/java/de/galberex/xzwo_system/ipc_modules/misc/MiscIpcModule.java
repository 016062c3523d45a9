/*
 * Declares a reference-counted module offering two accessors for MiscIpcFunctions.
 */
package de.galberex.xzwo_system.ipc_modules.misc;

import de.galberex.pb.rc.PbRcObject;

public interface MiscIpcModule extends PbRcObject {

  MiscIpcFunctions getMisc();

  MiscIpcFunctions misc();
}

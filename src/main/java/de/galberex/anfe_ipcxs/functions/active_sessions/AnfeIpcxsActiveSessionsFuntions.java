/*
 * Adds the two active-session functions to, and removes them from, both the Ipcx function registry
 * and the IpcxRest mapping layer. Each function name is first registered with Ipcx together with
 * its handler instance, then given its REST mapping options under the same name.
 */
package de.galberex.anfe_ipcxs.functions.active_sessions;

import de.galberex.anfe_ipcx.active_sessions.AnfeIpcxActiveSessionsFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.active_sessions.AnfeIpcxsActiveSessionsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsActiveSessionsFuntions {
  /**
   * Each call creates one new handler instance for its function name.
   */
  public static void _register() {
    Ipcx.registerFunction(
        AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET,
        1, 
        new AnfeIpcxsGetActiveSessionsFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(
        AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET,
        AnfeIpcxsActiveSessionsMappings.GET_FUNCTION_MAPPING_OPTIONS);
    // The counts function is registered with 0 as the second argument, where the list function
    // uses 1.
    Ipcx.registerFunction(
        AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET_COUNTS,
        0, 
        new AnfeIpcxsGetActiveSessionsCountFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(
        AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET_COUNTS,
        AnfeIpcxsActiveSessionsMappings.GET_COUNTS_FUNCTION_MAPPING_OPTIONS);
  }
  
  /**
   * Undoes _register by removing both registrations for each name, in the same order they were
   * added.
   */
  public static void _deregister() {
    Ipcx.deregisterFunction(AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET);
    IpcxRest.deregisterFunction(AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET);
    Ipcx.deregisterFunction(AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET_COUNTS);
    IpcxRest.deregisterFunction(AnfeIpcxActiveSessionsFuntionNames.FUNCTION_ANYNODE_GET_COUNTS);
  }
}

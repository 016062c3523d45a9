/*
 * Registers and removes the two network-controller IPC functions, the controller list and the
 * interface list. Each function name goes to Ipcx with its handler and to IpcxRest with its REST
 * mapping options. _deregister removes both entries for both names.
 */
package de.galberex.anfe_ipcxs.functions.network_controller;

import de.galberex.anfe_ipcx.network_controller.AnfeIpcxNetworkControllersFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.network_controller.AnfeIpcxsNetworkControllerMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsNetworkControllersFuntions {

  /**
   * Each name must appear in both registries. _deregister undoes exactly these four registrations,
   * so a function added here needs a matching pair of removals there.
   */
  public static void _register() {
    Ipcx.registerFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET,
        0,
        new AnfeIpcxsGetNetworkControllersFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET,
        AnfeIpcxsNetworkControllerMappings.GET_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET_INTERFACES,
        0,
        new AnfeIpcxsGetNetworkInterfacesFunc(),
        PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET_INTERFACES,
        AnfeIpcxsNetworkControllerMappings.GET_INTERFACES_FUNCTION_MAPPING_OPTIONS);
  }

  public static void _deregister() {
    Ipcx.deregisterFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET);
    IpcxRest.deregisterFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET);

    Ipcx.deregisterFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET_INTERFACES);
    IpcxRest.deregisterFunction(AnfeIpcxNetworkControllersFunctionNames.FUNCTION_ANYNODE_GET_INTERFACES);
  }
}

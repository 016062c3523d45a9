/*
 * Registers the four web server connector functions, get, set, add and remove, with both the IPC
 * dispatcher and the REST layer, and removes them again. Each function name is paired with its own
 * handler instance and its own mapping options from the same mappings class. Registration and
 * deregistration walk the names in the same order.
 */
package de.galberex.anfe_ipcxs.functions.webserver_connectors;

import de.galberex.anfe_ipcx.webserver_connectors.AnfeIpcxWebserverConnectorsFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.webserver_connectors.AnfeIpcxsWebsercerConnectorsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsWebserverConnectorsFunctions {

  //------------------------------------------------------------------------------------------------------------------
  // Public functions
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Register all functions
   *
   */
  public static void _register() {
    // Each function is registered twice under the same name, once with the IPC dispatcher together
    // with a handler instance and once with the REST layer together with its mapping options. The
    // name is the only link between the two entries. A single handler instance serves all calls,
    // and the closure stays empty.
    Ipcx.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET,
                          0,
                          new AnfeIpcxsGetWebserverConnectorsFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET,
                              AnfeIpcxsWebsercerConnectorsMappings.GET_FUNCTION_MAPPING_OPTIONS);

    // The set and add handlers follow the same registration pattern as get and remove.
    Ipcx.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_SET,
                          0,
                          new AnfeIpcxsSetWebserverConnectorsFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_SET,
                              AnfeIpcxsWebsercerConnectorsMappings.SET_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_ADD,
                          0,
                          new AnfeIpcxsAddWebserverConnectorsFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_ADD,
                              AnfeIpcxsWebsercerConnectorsMappings.ADD_FUNCTION_MAPPING_OPTIONS);

    // Remove, unlike get, checks write permission and requires an identifier parameter on each
    // request.
    Ipcx.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_REMOVE,
                          0,
                          new AnfeIpcxsRemoveWebserverConnectorsFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_REMOVE,
                              AnfeIpcxsWebsercerConnectorsMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);
  }

  /**
   * De-register all functions
   *
   */
  public static void _deregister() {
    // For each name the IPC entry is removed before the REST entry, mirroring registration;
    // removing only one would leave the other entry for that name in place.
    Ipcx.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET);
    IpcxRest.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_GET);

    Ipcx.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_SET);
    IpcxRest.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_SET);

    Ipcx.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_ADD);
    IpcxRest.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_ADD);

    Ipcx.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_REMOVE);
    IpcxRest.deregisterFunction(AnfeIpcxWebserverConnectorsFunctionNames.FUNCTION_REMOVE);

  }
} // AnfeIpcxsWebserverConnectorsFunctions

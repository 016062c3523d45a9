/*
 * Registers the dashboard-fetch function with the Ipcx registry, publishes it over REST under the
 * same name, and removes both registrations on teardown.
 */
package de.galberex.anfe_ipcxs.functions.dashboard;

import static de.galberex.anfe_ipcx.dashboard.AnfeIpcxDashboardFunctionNames.FUNCTION_ANYNODE_GET_DASHBOARD;
import static de.galberex.anfe_ipcxs.rest_mapping.dashboard.AnfeIpcxsDashboardMappings.GET_FUNCTION_MAPPING_OPTIONS;

import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsDashboardFunctions
{
   public static void _register()
   {
      // Binds a new AnfeIpcxsGetDashboardFunc instance as the handler for the dashboard function
      // name.
      Ipcx.registerFunction(
         FUNCTION_ANYNODE_GET_DASHBOARD,
         0,
         new AnfeIpcxsGetDashboardFunc(),
         PbOptional.empty()
      );

      // Exposes that same function name over REST with the dashboard mapping options.
      IpcxRest.registerFunction(
         FUNCTION_ANYNODE_GET_DASHBOARD,
         GET_FUNCTION_MAPPING_OPTIONS
      );
   }

   public static void _deregister()
   {
      // Both registries use the same name, so teardown clears each one.
      Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_DASHBOARD);
      IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_DASHBOARD);
   }
}

/*
 * Registers and removes the five license functions of the IPC layer. _register binds each function
 * name to one shared handler instance with Ipcx, then attaches its REST mapping with IpcxRest.
 * _deregister undoes both registrations for the same names. The handlers keep no per-request
 * fields, so one instance per name serves all requests.
 */
package de.galberex.anfe_ipcxs.functions.licenses;

import de.galberex.anfe_ipcx.licenses.AnfeIpcxLicensesModeFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.licenses.AnfeIpcxsLicensesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsLicensesFunctions {


  public static void _register() {
    // Each name is registered with Ipcx before IpcxRest receives its mapping, and both calls use
    // the same name constant.
    Ipcx.registerFunction(AnfeIpcxLicensesModeFunctionNames.GET_FUNCTION,
                          0,
                          new AnfeIpcxsGetLicensesFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxLicensesModeFunctionNames.GET_FUNCTION, AnfeIpcxsLicensesMappings.GET_FUNCTION_MAPPING_OPTIONS);


    Ipcx.registerFunction(AnfeIpcxLicensesModeFunctionNames.GET_SYSTEM_IDS_FUNCTION,
                          0,
                          new AnfeIpcxsGetSystemIdsFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxLicensesModeFunctionNames.GET_SYSTEM_IDS_FUNCTION,
                              AnfeIpcxsLicensesMappings.GET_SYSTEM_IDS_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_FILE_FUNCTION,
                          0,
                          new AnfeIpcxsImportLicenseFileFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_FILE_FUNCTION,
                              AnfeIpcxsLicensesMappings.IMPORT_FILE_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_LOD_FUNCTION,
                          0,
                          new AnfeIpcxsImportLodFunc(),
                          PbOptional.empty());
    IpcxRest.registerFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_LOD_FUNCTION,
                              AnfeIpcxsLicensesMappings.IMPORT_LOD_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxLicensesModeFunctionNames.CLEAR_FUNCTION,
                          0,
                          new AnfeIpcxsClearLicensesFunc(),
                          PbOptional.empty());
    // The clear function is paired with the DELETE mapping options rather than a mapping named
    // after CLEAR.
    IpcxRest.registerFunction(AnfeIpcxLicensesModeFunctionNames.CLEAR_FUNCTION,
                              AnfeIpcxsLicensesMappings.DELETE_FUNCTION_MAPPING_OPTIONS);


  }

  public static void _deregister() {
    // Deregistration covers the same five names in the same order as _register. Within each pair,
    // the Ipcx function is removed before its REST mapping. A name added to _register must also be
    // added here, or its function and mapping stay registered.
    Ipcx.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.GET_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.GET_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.GET_SYSTEM_IDS_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.GET_SYSTEM_IDS_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_FILE_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_FILE_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_LOD_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.IMPORT_LOD_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.CLEAR_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxLicensesModeFunctionNames.CLEAR_FUNCTION);

  }
}

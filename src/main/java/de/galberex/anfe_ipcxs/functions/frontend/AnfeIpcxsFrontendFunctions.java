/*
 * Exposes the get and set user-experience-agreement functions over both Ipcx and IpcxRest.
 * _register pairs each function name with a new handler instance in Ipcx and with its mapping
 * options in IpcxRest, and _deregister removes those same four bindings. Calling them as a pair
 * keeps both channels in step for each name.
 */
package de.galberex.anfe_ipcxs.functions.frontend;

import de.galberex.anfe_ipcx.frontend.AnfeIpcxFrontendFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.frontend.AnfeIpcxsFrontendMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsFrontendFunctions {

    // Methods

    /**
     * Registers all ipcxs functions.
     */
    public static void _register() {
        // Binds each name with flag 0 and no closure, then publishes it through its REST mapping
        // on the following line.
        Ipcx.registerFunction(AnfeIpcxFrontendFunctionNames.GET_USER_EXPERIENCE_AGREEMENT, 0, new AnfeIpcxsGetUserExperienceAgreementFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxFrontendFunctionNames.GET_USER_EXPERIENCE_AGREEMENT, AnfeIpcxsFrontendMappings.GET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS);
        Ipcx.registerFunction(AnfeIpcxFrontendFunctionNames.SET_USER_EXPERIENCE_AGREEMENT, 0, new AnfeIpcxsSetUserExperienceAgreementFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxFrontendFunctionNames.SET_USER_EXPERIENCE_AGREEMENT, AnfeIpcxsFrontendMappings.SET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Deregisters all ipcxs functions.
     */
    public static void _deregister() {
        // Removes both the Ipcx and the IpcxRest bindings of every name that _register added.
        Ipcx.deregisterFunction(AnfeIpcxFrontendFunctionNames.GET_USER_EXPERIENCE_AGREEMENT);
        IpcxRest.deregisterFunction(AnfeIpcxFrontendFunctionNames.GET_USER_EXPERIENCE_AGREEMENT);
        Ipcx.deregisterFunction(AnfeIpcxFrontendFunctionNames.SET_USER_EXPERIENCE_AGREEMENT);
        IpcxRest.deregisterFunction(AnfeIpcxFrontendFunctionNames.SET_USER_EXPERIENCE_AGREEMENT);
    }

}

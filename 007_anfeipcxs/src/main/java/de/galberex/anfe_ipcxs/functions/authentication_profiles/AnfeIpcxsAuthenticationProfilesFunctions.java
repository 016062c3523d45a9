/*
 * Publishes one get function for authentication profiles: _register adds its name to Ipcx with a
 * newly created AnfeIpcxsGetAuthenticationProfilesFunc handler and then to IpcxRest with the
 * options from AnfeIpcxsAuthenticationProfilesMappings, and _deregister removes that name from
 * both in the same order.
 */
package de.galberex.anfe_ipcxs.functions.authentication_profiles;

import de.galberex.anfe_ipcx.authentication_profile.AnfeIpcxAuthenticationProfilesFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.authentication_profiles.AnfeIpcxsAuthenticationProfilesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsAuthenticationProfilesFunctions {

    public static void _register() {
        Ipcx.registerFunction(AnfeIpcxAuthenticationProfilesFunctionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetAuthenticationProfilesFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxAuthenticationProfilesFunctionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsAuthenticationProfilesMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * This must use the exact name constant passed in _register so that both registries drop the
     * entry that was added there.
     */
    public static void _deregister() {
        Ipcx.deregisterFunction(AnfeIpcxAuthenticationProfilesFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxAuthenticationProfilesFunctionNames.FUNCTION_ANYNODE_GET);
    }

}

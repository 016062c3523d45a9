/*
 * Registers the one function that returns authentication profiles, exposing it to Ipcx callers
 * with its handler and to REST callers through a mapping under the same function name; _deregister
 * removes both registrations by that name.
 */
package de.galberex.anfe_ipcxs.functions.authentication_profiles;

import de.galberex.anfe_ipcx.authentication_profile.AnfeIpcxAuthenticationProfilesFuntionNames;
import de.galberex.anfe_ipcxs.rest_mapping.authentication_profiles.AnfeIpcxsAuthenticationProfilesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

public class AnfeIpcxsAuthenticationProfilesFuntions {

    public static void _register() {

        Ipcx.registerFunction(
                AnfeIpcxAuthenticationProfilesFuntionNames.FUNCTION_ANYNODE_GET,
                0, new AnfeIpcxsGetAuthenticationProfilesFunc(),
                PbOptional.empty());

        // The REST registration takes the same function name as the Ipcx registration above, so
        // the two must stay paired when the name changes.
        IpcxRest.registerFunction(
                AnfeIpcxAuthenticationProfilesFuntionNames.FUNCTION_ANYNODE_GET,
                AnfeIpcxsAuthenticationProfilesMappings.GET_FUNCTION_MAPPING_OPTIONS);
    }

    public static void _deregister() {

        // Removal mirrors _register, first Ipcx and then REST, using the same name constant.
        Ipcx.deregisterFunction(
                AnfeIpcxAuthenticationProfilesFuntionNames.FUNCTION_ANYNODE_GET);

        IpcxRest.deregisterFunction(
                AnfeIpcxAuthenticationProfilesFuntionNames.FUNCTION_ANYNODE_GET);
    }
}

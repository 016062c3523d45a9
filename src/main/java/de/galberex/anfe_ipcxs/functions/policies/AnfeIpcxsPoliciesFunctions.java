/*
 * Registers and deregisters the four policy handlers: get and set for the password policy and for
 * the login policy. In _register each handler is added to the IPCX function table with a new
 * handler instance and an empty closure, then its name is bound to a REST mapping. _deregister
 * removes the same four names from both registries in the same order. A name added in _register
 * but missing from _deregister would stay registered after deregistration.
 */
package de.galberex.anfe_ipcxs.functions.policies;

import de.galberex.anfe_ipcx.policies.AnfeIpcxPolicyFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.policies.AnfeIpcxsPoliciesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;
import de.galberex.pb.rc.PbRcObject;

/**
 * Handler for Policy calls.
 */
public class AnfeIpcxsPoliciesFunctions {

  /**
   * Registers the policy functions with IPCX and their REST mappings.
   */
  public static void _register() {
    // The closure is empty because none of the handlers reads it. The handler classes have no
    // fields, so the single registered instance serves every call.
    Ipcx.registerFunction(AnfeIpcxPolicyFunctionNames.GET_PASSWORD_POLICY_FUNCTION, 0,
        new AnfeIpcxsGetPasswordPolicyFunc(), PbOptional.<PbRcObject>empty());
    // The REST binding uses the same function name as the IPCX registration just above, which ties
    // these mapping options to that handler.
    IpcxRest.registerFunction(AnfeIpcxPolicyFunctionNames.GET_PASSWORD_POLICY_FUNCTION,
        AnfeIpcxsPoliciesMappings.GET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxPolicyFunctionNames.SET_PASSWORD_POLICY_FUNCTION, 0,
        new AnfeIpcxsSetPasswordPolicyFunc(), PbOptional.<PbRcObject>empty());
    IpcxRest.registerFunction(AnfeIpcxPolicyFunctionNames.SET_PASSWORD_POLICY_FUNCTION,
        AnfeIpcxsPoliciesMappings.SET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxPolicyFunctionNames.GET_LOGIN_POLICY_FUNCTION, 0,
        new AnfeIpcxsGetLoginPolicyFunc(), PbOptional.<PbRcObject>empty());
    IpcxRest.registerFunction(AnfeIpcxPolicyFunctionNames.GET_LOGIN_POLICY_FUNCTION,
        AnfeIpcxsPoliciesMappings.GET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS);

    Ipcx.registerFunction(AnfeIpcxPolicyFunctionNames.SET_LOGIN_POLICY_FUNCTION, 0,
        new AnfeIpcxsSetLoginPolicyFunc(), PbOptional.<PbRcObject>empty());
    IpcxRest.registerFunction(AnfeIpcxPolicyFunctionNames.SET_LOGIN_POLICY_FUNCTION,
        AnfeIpcxsPoliciesMappings.SET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS);
  }

  /**
   * Deregisters the policy functions from IPCX and their REST mappings.
   */
  public static void _deregister() {
    // Each name is removed from both IPCX and the REST layer, mirroring the pairs in _register.
    Ipcx.deregisterFunction(AnfeIpcxPolicyFunctionNames.GET_PASSWORD_POLICY_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxPolicyFunctionNames.GET_PASSWORD_POLICY_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxPolicyFunctionNames.SET_PASSWORD_POLICY_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxPolicyFunctionNames.SET_PASSWORD_POLICY_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxPolicyFunctionNames.GET_LOGIN_POLICY_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxPolicyFunctionNames.GET_LOGIN_POLICY_FUNCTION);

    Ipcx.deregisterFunction(AnfeIpcxPolicyFunctionNames.SET_LOGIN_POLICY_FUNCTION);
    IpcxRest.deregisterFunction(AnfeIpcxPolicyFunctionNames.SET_LOGIN_POLICY_FUNCTION);
  }
}

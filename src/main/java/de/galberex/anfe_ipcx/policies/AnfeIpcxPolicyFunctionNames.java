/*
 * Defines the four remote function identifiers for reading and writing the password policy and the
 * login policy, each pairing the module's shared instance with a function name, so callers use
 * these constants rather than building the identifiers themselves.
 */
package de.galberex.anfe_ipcx.policies;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

public class AnfeIpcxPolicyFunctionNames {

    public static final IpcxFunction GET_PASSWORD_POLICY_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetPasswordPolicy"));

    public static final IpcxFunction SET_PASSWORD_POLICY_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetPasswordPolicy"));

    public static final IpcxFunction GET_LOGIN_POLICY_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetLoginPolicy"));

    public static final IpcxFunction SET_LOGIN_POLICY_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetLoginPolicy"));

}

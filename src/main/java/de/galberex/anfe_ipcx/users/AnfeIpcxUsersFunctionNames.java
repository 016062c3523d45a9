/*
 * Declares the IPCx function identifiers for user handling. Each identifier pairs
 * AnfeIpcxModule.INSTANCE with a fixed name and is created once when the class loads.
 */
package de.galberex.anfe_ipcx.users;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * ANFE IPCx function names for user manipulation.
 */
public class AnfeIpcxUsersFunctionNames {

	/**
	 * Each constant is a shared static instance, so callers reuse these objects rather than
	 * building their own.
	 */
	public static final IpcxFunction GET_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetUsers"));
	public static final IpcxFunction GET_LDAP_AUTHORITIES_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetLdapAuthorities"));
	public static final IpcxFunction ADD_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddUser"));
	public static final IpcxFunction CHANGE_PASSWORD_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeChangePassword"));
	public static final IpcxFunction REMOVE_FUNCTION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveUser"));
}

/*
 * Declares the two remote function identifiers for user login and logout, both registered under
 * UsrIpcxModule.INSTANCE, each with its highest supported version.
 */
package de.galberex.usr_ipcx;

import de.galberex.ipcx.IpcxFunction;
import de.galberex.pb.PbIntUnsigned;

/**
 * Function identifiers of user services.
 */
public final class UsrIpcxFunctions {

	public static final IpcxFunction LOGIN_FUNCTION = IpcxFunction.newInstance(
			UsrIpcxModule.INSTANCE, "login");

	/**
	 * The value is unsigned, so a maximum of zero allows version zero alone.
	 */
	public static final PbIntUnsigned LOGIN_MAX_VERSION = PbIntUnsigned.valueOf(0);

	public static final IpcxFunction LOGOUT_FUNCTION = IpcxFunction.newInstance(
			UsrIpcxModule.INSTANCE, "logout");

	public static final PbIntUnsigned LOGOUT_MAX_VERSION = PbIntUnsigned.valueOf(0);

}

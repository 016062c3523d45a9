/*
 * Makes the MS Teams SBA operations callable under 24 function names, which come from a statically
 * imported names class, and keeps the REST mapping options from a second imported class next to
 * each name. Both methods are static and hold no state, so whether a name is registered is tracked
 * only by Ipcx and IpcxRest. _deregister undoes _register name by name. The handlers enforce their
 * own rules; the refresh-users handler, for example, checks administration permissions and answers
 * asynchronously.
 */
package de.galberex.anfe_ipcxs.functions.ms_teams_sba;

import static de.galberex.anfe_ipcx.ms_teams_sba.AnfeIpcxMsTeamsSbaFuntionNames.*;
import static de.galberex.anfe_ipcxs.rest_mapping.ms_teams_sba.AnfeIpcxsMsTeamsSbaMappings.*;

import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Registers the MS Teams SBA functions with both the IPCX dispatcher and the REST layer, and
 * removes them again; every function name appears in both registries.
 */
public class AnfeIpcxsMsTeamsSbaFuntions {

	/**
	 * Each function is registered with Ipcx first and then exposed through IpcxRest under the same
	 * name with its mapping options, so a name added here needs both calls and a matching pair in
	 * _deregister.
	 */
	public static void _register() {
		// Each Ipcx registration builds a new handler instance and passes an empty PbOptional as
		// the last argument. The REST call that follows takes only the name and a mapping
		// constant. Every name constant therefore needs a mapping constant kept in step with it.
		Ipcx.registerFunction(FUNCTION_GET, 0, new AnfeIpcxsGetMsTeamsSbaFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET, GET_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET, 0, new AnfeIpcxsSetMsTeamsSbaFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET, SET_FUNCTION_MAPPING_OPTIONS);
		// The user list is read by this pair and rebuilt by the next.
		Ipcx.registerFunction(FUNCTION_GET_USERS, 0, new AnfeIpcxsGetMsTeamsSbaUsersFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_USERS, GET_USERS_FUNCTION_MAPPING_OPTIONS);
		// The refresh handler waits on a future through the backend's request handle service. If
		// the service is disabled it sends an empty success response, and if the refreshed list is
		// empty it sends an empty array. FUNCTION_REFERESH_USERS and
		// REFRESH_USERS_FUNCTION_MAPPING_OPTIONS are spelled differently, so use each exactly as
		// written.
		Ipcx.registerFunction(FUNCTION_REFERESH_USERS, 0, new AnfeIpcxsRefreshMsTeamsSbaUsersFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_REFERESH_USERS, REFRESH_USERS_FUNCTION_MAPPING_OPTIONS);
		// Enable and disable share one handler class, and the constructor flag (true here, false
		// below) is their only difference. Each name therefore gets its own instance carrying its
		// flag.
		Ipcx.registerFunction(FUNCTION_ENABLE, 0, new AnfeIpcxsEnableDisableMsTeamsSbaFunc(true), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_ENABLE, ENABLE_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_DISABLE, 0, new AnfeIpcxsEnableDisableMsTeamsSbaFunc(false), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_DISABLE, DISABLE_FUNCTION_MAPPING_OPTIONS);
		// Get-status is the only function registered with 1 instead of 0 as the second argument;
		// the others all pass 0.
		Ipcx.registerFunction(FUNCTION_GET_STATUS, 1, new AnfeIpcxsGetMsTeamsSbaStatusFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_STATUS, GET_STATUS_FUNCTION_MAPPING_OPTIONS);
		// From here to the application ID, values come in get/set pairs, each with its own handler
		// class and mapping constant. They cover the private key, certificate, fingerprint, IP
		// address, identity, tenant ID and application ID.
		Ipcx.registerFunction(FUNCTION_GET_PRIVATE_KEY, 0, new AnfeIpcxsGetMsTeamsSbaPrivateKeyFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_PRIVATE_KEY, GET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_PRIVATE_KEY, 0, new AnfeIpcxsSetMsTeamsSbaPrivateKeyFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_PRIVATE_KEY, SET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_GET_CERTIFICATE, 0, new AnfeIpcxsGetMsTeamsSbaCertificateFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_CERTIFICATE, GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_CERTIFICATE, 0, new AnfeIpcxsSetMsTeamsSbaCertificateFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_CERTIFICATE, SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_GET_FINGERPRINT, 0, new AnfeIpcxsGetMsTeamsSbaFingerprintFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_FINGERPRINT, GET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_FINGERPRINT, 0, new AnfeIpcxsSetMsTeamsSbaFingerprintFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_FINGERPRINT, SET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_GET_IP_ADDRESS, 0, new AnfeIpcxsGetMsTeamsSbaIpAddressFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_IP_ADDRESS, GET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_IP_ADDRESS, 0, new AnfeIpcxsSetMsTeamsSbaIpAddressFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_IP_ADDRESS, SET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_GET_IDENTITY, 0, new AnfeIpcxsGetMsTeamsSbaIdentityFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_IDENTITY, GET_IDENTITY_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_IDENTITY, 0, new AnfeIpcxsSetMsTeamsSbaIdentityFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_IDENTITY, SET_IDENTITY_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_GET_TENANT_ID, 0, new AnfeIpcxsGetMsTeamsSbaTenantIdFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_TENANT_ID, GET_TENANT_ID_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_TENANT_ID, 0, new AnfeIpcxsSetMsTeamsSbaTenantIdFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_TENANT_ID, SET_TENANT_ID_FUNCTION_MAPPING_OPTIONS);
		// This pair uses FUNCTION_*_APPLICATION_ID names but GET/SET_APPLICATION mapping
		// constants, and the getter class name has no Id suffix. A rename must touch each of these
		// separately.
		Ipcx.registerFunction(FUNCTION_GET_APPLICATION_ID, 0, new AnfeIpcxsGetMsTeamsSbaApplicationFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_APPLICATION_ID, GET_APPLICATION_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_APPLICATION_ID, 0, new AnfeIpcxsSetMsTeamsSbaApplicationIdFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_APPLICATION_ID, SET_APPLICATION_FUNCTION_MAPPING_OPTIONS);
		// The client secret of the SBA is the application secret in its secure config.
		Ipcx.registerFunction(FUNCTION_SET_CLIENT_SECRET, 0, new AnfeIpcxsSetMsTeamsSbaApplicationSecretFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_CLIENT_SECRET, SET_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS);
		// The log pair closes the list. A new function added at the end needs a pair appended here
		// and a matching pair appended at the end of _deregister.
		Ipcx.registerFunction(FUNCTION_GET_LOG, 0, new AnfeIpcxsGetMsTeamsSbaLogFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_GET_LOG, GET_LOG_FUNCTION_MAPPING_OPTIONS);
		Ipcx.registerFunction(FUNCTION_SET_LOG, 0, new AnfeIpcxsSetMsTeamsSbaLogFunc(), PbOptional.empty());
		IpcxRest.registerFunction(FUNCTION_SET_LOG, SET_LOG_FUNCTION_MAPPING_OPTIONS);
	}

	/**
	 * Mirrors _register one for one, removing each name from Ipcx and then from IpcxRest; a name
	 * left out here stays callable after deregistration.
	 */
	public static void _deregister() {
		// Removal takes only the name, with no handler instance or mapping options. The order
		// follows _register instead of reversing it, and Ipcx is removed before IpcxRest each
		// time.
		Ipcx.deregisterFunction(FUNCTION_GET);
		IpcxRest.deregisterFunction(FUNCTION_GET);
		Ipcx.deregisterFunction(FUNCTION_SET);
		IpcxRest.deregisterFunction(FUNCTION_SET);
		Ipcx.deregisterFunction(FUNCTION_GET_USERS);
		IpcxRest.deregisterFunction(FUNCTION_GET_USERS);
		Ipcx.deregisterFunction(FUNCTION_REFERESH_USERS);
		IpcxRest.deregisterFunction(FUNCTION_REFERESH_USERS);
		Ipcx.deregisterFunction(FUNCTION_ENABLE);
		IpcxRest.deregisterFunction(FUNCTION_ENABLE);
		Ipcx.deregisterFunction(FUNCTION_DISABLE);
		IpcxRest.deregisterFunction(FUNCTION_DISABLE);
		// Get-status is removed like the others, whatever second argument it was registered with.
		Ipcx.deregisterFunction(FUNCTION_GET_STATUS);
		IpcxRest.deregisterFunction(FUNCTION_GET_STATUS);
		Ipcx.deregisterFunction(FUNCTION_GET_PRIVATE_KEY);
		IpcxRest.deregisterFunction(FUNCTION_GET_PRIVATE_KEY);
		Ipcx.deregisterFunction(FUNCTION_SET_PRIVATE_KEY);
		IpcxRest.deregisterFunction(FUNCTION_SET_PRIVATE_KEY);
		Ipcx.deregisterFunction(FUNCTION_GET_CERTIFICATE);
		IpcxRest.deregisterFunction(FUNCTION_GET_CERTIFICATE);
		Ipcx.deregisterFunction(FUNCTION_SET_CERTIFICATE);
		IpcxRest.deregisterFunction(FUNCTION_SET_CERTIFICATE);
		Ipcx.deregisterFunction(FUNCTION_GET_FINGERPRINT);
		IpcxRest.deregisterFunction(FUNCTION_GET_FINGERPRINT);
		Ipcx.deregisterFunction(FUNCTION_SET_FINGERPRINT);
		IpcxRest.deregisterFunction(FUNCTION_SET_FINGERPRINT);
		Ipcx.deregisterFunction(FUNCTION_GET_IP_ADDRESS);
		IpcxRest.deregisterFunction(FUNCTION_GET_IP_ADDRESS);
		Ipcx.deregisterFunction(FUNCTION_SET_IP_ADDRESS);
		IpcxRest.deregisterFunction(FUNCTION_SET_IP_ADDRESS);
		Ipcx.deregisterFunction(FUNCTION_GET_IDENTITY);
		IpcxRest.deregisterFunction(FUNCTION_GET_IDENTITY);
		Ipcx.deregisterFunction(FUNCTION_SET_IDENTITY);
		IpcxRest.deregisterFunction(FUNCTION_SET_IDENTITY);
		Ipcx.deregisterFunction(FUNCTION_GET_TENANT_ID);
		IpcxRest.deregisterFunction(FUNCTION_GET_TENANT_ID);
		Ipcx.deregisterFunction(FUNCTION_SET_TENANT_ID);
		IpcxRest.deregisterFunction(FUNCTION_SET_TENANT_ID);
		Ipcx.deregisterFunction(FUNCTION_GET_APPLICATION_ID);
		IpcxRest.deregisterFunction(FUNCTION_GET_APPLICATION_ID);
		Ipcx.deregisterFunction(FUNCTION_SET_APPLICATION_ID);
		IpcxRest.deregisterFunction(FUNCTION_SET_APPLICATION_ID);
		// The client secret has a setter but no getter name in either method, unlike the private
		// key, which has both.
		Ipcx.deregisterFunction(FUNCTION_SET_CLIENT_SECRET);
		IpcxRest.deregisterFunction(FUNCTION_SET_CLIENT_SECRET);
		Ipcx.deregisterFunction(FUNCTION_GET_LOG);
		IpcxRest.deregisterFunction(FUNCTION_GET_LOG);
		// This is the last of 24 pairs, the same count as in _register. A name added there but not
		// here stays registered in both registries.
		Ipcx.deregisterFunction(FUNCTION_SET_LOG);
		IpcxRest.deregisterFunction(FUNCTION_SET_LOG);
	}

}

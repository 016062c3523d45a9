/*
 * Defines the remote function identifiers for this feature as constants. Each one pairs the shared
 * module instance AnfeIpcxModule.INSTANCE with a fixed function name. Callers hand these
 * IpcxFunction values to whatever invokes functions by identifier, so editing a name string
 * changes which function is addressed. Most constants come in get/set pairs. Users have separate
 * get and refresh names, and there are enable, disable and status names.
 */
package de.galberex.anfe_ipcx.ms_teams_sba;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Contains only static constants, created once when the class is first initialised; each reads
 * AnfeIpcxModule.INSTANCE at that moment.
 */
public class AnfeIpcxMsTeamsSbaFuntionNames
{
	/**
	 * Every constant is built the same way, differing only in the name passed to
	 * IpcxName.newInstance.
	 */
	public static final IpcxFunction FUNCTION_GET                       = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaConfig"));
	public static final IpcxFunction FUNCTION_SET                       = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaConfig"));

	public static final IpcxFunction FUNCTION_GET_USERS                 = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaUsers"));
	public static final IpcxFunction FUNCTION_REFERESH_USERS            = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRefreshSbaUsers"));

	/**
	 * These three stand alone rather than forming a get/set pair.
	 */
	public static final IpcxFunction FUNCTION_ENABLE                    = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeEnableSba"));
	public static final IpcxFunction FUNCTION_DISABLE                   = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeDisableSba"));
	public static final IpcxFunction FUNCTION_GET_STATUS                = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaStatus"));

	/**
	 * Each pair from here on differs only in the Get or Set part of its name; changing one side
	 * leaves its partner untouched.
	 */
	public static final IpcxFunction FUNCTION_GET_PRIVATE_KEY           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaPrivateKey"));
	public static final IpcxFunction FUNCTION_SET_PRIVATE_KEY           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaPrivateKey"));

	public static final IpcxFunction FUNCTION_GET_CERTIFICATE           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaCertificate"));
	public static final IpcxFunction FUNCTION_SET_CERTIFICATE           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaCertificate"));

	public static final IpcxFunction FUNCTION_GET_FINGERPRINT           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaFingerprint"));
	public static final IpcxFunction FUNCTION_SET_FINGERPRINT           = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaFingerprint"));

	public static final IpcxFunction FUNCTION_GET_IP_ADDRESS            = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaIpAddress"));
	public static final IpcxFunction FUNCTION_SET_IP_ADDRESS            = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaIpAddress"));

	public static final IpcxFunction FUNCTION_GET_IDENTITY              = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaIdentity"));
	public static final IpcxFunction FUNCTION_SET_IDENTITY              = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaIdentity"));

	public static final IpcxFunction FUNCTION_GET_TENANT_ID             = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaTenantId"));
	public static final IpcxFunction FUNCTION_SET_TENANT_ID             = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaTenantId"));

	public static final IpcxFunction FUNCTION_GET_APPLICATION_ID        = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaApplicationId"));
	public static final IpcxFunction FUNCTION_SET_APPLICATION_ID        = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaApplicationId"));

	/**
	 * Only a set constant exists for the client secret; this class defines no matching get.
	 */
	public static final IpcxFunction FUNCTION_SET_CLIENT_SECRET         = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaClientSecret"));

	/**
	 * Last get/set pair.
	 */
	public static final IpcxFunction FUNCTION_GET_LOG                   = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSbaLog"));
	public static final IpcxFunction FUNCTION_SET_LOG                   = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetSbaLog"));
}

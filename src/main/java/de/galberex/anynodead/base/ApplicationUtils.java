/*
 * Binds the fixed product name and friendly name to the shared configuration and IPC access
 * helpers, so callers supply only a config domain and an optional config name. Every method
 * delegates to CsConfigUtils or IpcAccessUtils with these two constants.
 */
package de.galberex.anynodead.base;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessUtils;

import java.io.File;
import java.io.IOException;

public final class ApplicationUtils
{
    public static final String PRODUCT_NAME = "anynodead";
    public static final String PRODUCT_FRIENDLY_NAME = "anynode administration";

    public static File getConfigurationDirectory(CsConfigDomain configDomain)
    {
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Same lookup, plus a flag that is forwarded unchanged for the Windows roaming user
     * configuration choice.
     */
    public static File getConfigurationDirectory(CsConfigDomain configDomain, boolean userConfigWindowsRoaming)
    {
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, userConfigWindowsRoaming);
    }

    public static void saveIpcAccess(
            CsConfigDomain configDomain,
            PbOptional<CsConfigName> configName,
            IpcAccessData ipcAccessData
    ) throws IOException
    {
        // Save and load pass the same product constants, so both resolve the same product
        // location.
        IpcAccessUtils.saveIpcAccess(configDomain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, ipcAccessData);
    }

    public static IpcAccessData loadIpcAccess(
            CsConfigDomain configDomain,
            PbOptional<CsConfigName> configName
    ) throws IOException
    {
        return IpcAccessUtils.loadIpcAccess(configDomain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private ApplicationUtils()
    {
    }
}

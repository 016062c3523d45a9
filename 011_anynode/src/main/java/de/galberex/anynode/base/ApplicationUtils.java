/*
 * Static helpers that fix anynode as both product name and friendly name when locating the
 * configuration directory or saving and loading IPC access data. Each method passes its arguments
 * straight through to the shared config or IPC utilities.
 */
package de.galberex.anynode.base;

import de.galberex.cs.CsConfigDomain;
import de.galberex.cs.CsConfigName;
import de.galberex.cs.CsConfigUtils;
import de.galberex.ipc.access.IpcAccessData;
import de.galberex.ipc.access.IpcAccessUtils;
import de.galberex.pb.PbException;
import de.galberex.pb.PbOptional;

import java.io.File;

public final class ApplicationUtils {
    public static final String PRODUCT_NAME = "anynode";
    public static final String PRODUCT_FRIENDLY_NAME = "anynode";

    public static File getConfigurationDirectory(final CsConfigDomain domain) {
        return CsConfigUtils.getConfigDirectory(domain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Lets the caller pass the Windows flag explicitly instead of leaving it out.
     */
    public static File getConfigurationDirectory(final CsConfigDomain domain, final boolean windowsOs) {
        return CsConfigUtils.getConfigDirectory(domain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, windowsOs);
    }

    public static void saveIpcAccess(
            final CsConfigDomain domain,
            final PbOptional<CsConfigName> configName,
            final IpcAccessData ipcAccessData
    ) throws PbException {
        IpcAccessUtils.saveIpcAccess(domain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, ipcAccessData);
    }

    /**
     * Passes the same product names as saveIpcAccess, so only the domain and config name tell
     * stored entries apart.
     */
    public static IpcAccessData loadIpcAccess(
            final CsConfigDomain domain,
            final PbOptional<CsConfigName> configName
    ) throws PbException {
        return IpcAccessUtils.loadIpcAccess(domain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Private constructor prevents instantiation, since every member is static.
     */
    private ApplicationUtils() { }
}

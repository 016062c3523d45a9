/*
 * Holds static helpers that pass the fixed anynode product names to the shared config and IPC
 * access utilities. Callers supply only a config domain and, for IPC access, an optional config
 * name.
 */
package de.galberex.anynode.base;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessUtils;

import java.io.File;
import java.io.IOException;

/**
 * Utility functions specific for the Anynode Application.
 * 
 */
public final class ApplicationUtils {

    /**
     * Passed to every helper below together with the friendly name; both currently hold the same
     * text.
     */
    public static final String PRODUCT_NAME = "anynode";

    public static final String PRODUCT_FRIENDLY_NAME = "anynode";

    public static File getConfigurationDirectory(CsConfigDomain configDomain) {
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Same as the one-argument overload, but the caller states through windowsOs whether Windows
     * is the operating system.
     */
    public static File getConfigurationDirectory(CsConfigDomain configDomain, boolean windowsOs) {
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, windowsOs);
    }

    public static void saveIpcAccess(CsConfigDomain configDomain, PbOptional<CsConfigName> configName, IpcAccessData ipcAccessData) throws IOException {
        IpcAccessUtils.saveIpcAccess(configDomain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, ipcAccessData);
    }

    /**
     * Passes the same product names as saveIpcAccess; I/O failures surface as IOException.
     */
    public static IpcAccessData loadIpcAccess(CsConfigDomain configDomain, PbOptional<CsConfigName> configName) throws IOException {
        return IpcAccessUtils.loadIpcAccess(configDomain, configName, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Not instantiable; all members are static.
     */
    private ApplicationUtils() {
    }
}

package de.galberex.anynodemon.base;

import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessUtils;

import java.io.File;
import java.io.IOException;

/**
 * This class provides some general utility functions for the product anynodemon.
 */
public final class ApplicationUtils {

    /**
     * Name of product in lower-case.
     */
    public static final String PRODUCT_NAME = "anynodemon";

    /**
     * Friendly name of product.
     */
    public static final String PRODUCT_FRIENDLY_NAME = "anynode monitor";

    /**
     * Returns anynodemon common configuration directory.
     *
     * @param configDomain Configuration domain
     * @return Anynodemon common configuration directory
     */
    public static File getConfigurationDirectory(final CsConfigDomain configDomain) {
        // PRODUCT_NAME and PRODUCT_FRIENDLY_NAME are passed together so every lookup for this
        // product resolves to the same directory; changing either constant moves where existing
        // configuration is found.
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Returns anynodemon common configuration directory.
     *
     * @param configDomain Configuration domain
     * @param windowsOs    True to determine directory for windows operating system, else false for other operating systems
     * @return Anynodemon common configuration directory
     */
    public static File getConfigurationDirectory(final CsConfigDomain configDomain,
            boolean windowsOs) {
        // The windowsOs flag lets a caller pick the directory layout of one operating system
        // regardless of the system the code runs on.
        return CsConfigUtils.getConfigDirectory(configDomain, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, windowsOs);
    }

    /**
     * Saves the specified IPC access data.
     * If the name is present the configuration is stored with the specified name.
     * Else the default configuration is stored.
     *
     * @param configDomain  Configuration domain
     * @param name          Optional name of the configuration
     * @param ipcAccessData IPC access data
     * @throws IOException In case of an I/O error
     */
    public static void saveIpcAccess(final CsConfigDomain configDomain,
            final PbOptional<CsConfigName> name,
            final IpcAccessData ipcAccessData) throws IOException {
        // The product names passed here must match those used by loadIpcAccess, otherwise saved
        // access data is not found again.
        IpcAccessUtils.saveIpcAccess(configDomain, name, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME, ipcAccessData);
    }

    /**
     * Loads the IPC access data.
     * If the name is present the configuration is loaded with the specified name.
     * Else the default configuration is loaded.
     *
     * @param configDomain Configuration domain
     * @param name         Optional name of the configuration
     * @return IPC access data
     * @throws IOException In case of an I/O error
     */
    public static IpcAccessData loadIpcAccess(final CsConfigDomain configDomain,
            final PbOptional<CsConfigName> name) throws IOException {
        // An empty name selects the default configuration rather than failing.
        return IpcAccessUtils.loadIpcAccess(configDomain, name, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    /**
     * Construction of utility class is not allowed.
     */
    private ApplicationUtils() {

    }

}

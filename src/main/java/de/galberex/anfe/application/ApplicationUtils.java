/*
 * Finds the frontend's configuration and installation directories and loads IPC access data, each
 * time passing the fixed product names from ApplicationProperties to product and platform helpers.
 */
package de.galberex.anfe.application;

import de.galberex.pb.PbOptional;
import de.galberex.platform.Os;
import de.galberex.xzwo.XzwoProduct;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessUtils;

import java.io.File;
import java.io.IOException;

public final class ApplicationUtils {
    /**
     * Read once when the class is loaded; every method below relies on these names.
     */
    public static final String PRODUCT_NAME = ApplicationProperties.productName();
    public static final String PRODUCT_FRIENDLY_NAME = ApplicationProperties.productFriendlyName();

    public static File getConfigurationDirectory() {
        // The directory depends on the configuration domain that is current at the time of the
        // call.
        return XzwoProduct.ANYNODEFE.getConfigurationDirectory(CsConfigUtils.getCurrentConfigDomain());
    }

    public static File getInstallationDirectory() {
        return new File(Os.getInstallationDirectory(PRODUCT_NAME, PRODUCT_FRIENDLY_NAME));
    }

    public static IpcAccessData loadIpcAccess(CsConfigDomain domain, PbOptional<CsConfigName> name) throws IOException {
        // Domain and optional name are passed through unchanged, and any IOException from loading
        // reaches the caller.
        return IpcAccessUtils.loadIpcAccess(domain, name, PRODUCT_NAME, PRODUCT_FRIENDLY_NAME);
    }

    private ApplicationUtils() {
    }
}

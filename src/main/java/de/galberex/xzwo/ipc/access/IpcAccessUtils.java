/*
 * Locates, writes and reads IPC access data as textual PbStore files in a product's configuration
 * directory. The file name is derived from an optional configuration name. Saving converts
 * IpcAccessData to a PbStore and writes it to the derived file, and loading reads that file and
 * restores IpcAccessData from it, each step available on its own.
 */
package de.galberex.xzwo.ipc.access;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;

import java.io.File;
import java.io.IOException;

public final class IpcAccessUtils {
    /**
     * Without a name the file is ipc.xzaccess; with a name its string form is inserted, so a name
     * whose string form is "test" gives ipc-test.xzaccess, inside the directory CsConfigUtils
     * resolves from the domain and product names.
     */
    public static File getIpcAccessFileName(CsConfigDomain domain,
                                            PbOptional<CsConfigName> name,
                                            String productName, String productFriendlyName) {
        PbArguments.checkNotNull(name, "name");
        String fileName;
        if (name.isPresent()) {
            fileName = "ipc-" + name.get() + ".xzaccess";
        } else {
            fileName = "ipc.xzaccess";
        }
        return new File(CsConfigUtils.getConfigDirectory(domain, productName, productFriendlyName), fileName);
    }

    public static void saveIpcAccessToFile(File fileName, PbStore ipcAccessData) throws IOException {
        PbArguments.checkNotNull(ipcAccessData, "ipcAccessData");
        // Uses the same textual encoding that loadIpcAccessFromFile decodes, so written files can
        // be read back by it.
        ipcAccessData.encodeToFile(fileName, PbStore.EncodingType.TEXTUAL_ENCODING);
    }

    public static PbStore loadIpcAccessFromFile(File fileName) throws IOException {
        try {
            return PbStore.Builder.decodeFrom(fileName, PbStore.EncodingType.TEXTUAL_ENCODING).build();
        } catch (PbParsingException e) {
            throw new IOException(e);
        }
    }

    public static void saveIpcAccessStore(CsConfigDomain domain,
                                          PbOptional<CsConfigName> name,
                                          String productName, String productFriendlyName,
                                          PbStore ipcAccessData) throws IOException {
        saveIpcAccessToFile(getIpcAccessFileName(domain, name, productName, productFriendlyName), ipcAccessData);
    }

    public static void saveIpcAccess(CsConfigDomain domain,
                                     PbOptional<CsConfigName> name,
                                     String productName, String productFriendlyName,
                                     IpcAccessData ipcAccessData) throws IOException {
        PbArguments.checkNotNull(ipcAccessData, "ipcAccessData");
        saveIpcAccessStore(domain, name, productName, productFriendlyName, ipcAccessData.store());
    }

    public static PbStore loadIpcAccessStore(CsConfigDomain domain,
                                             PbOptional<CsConfigName> name,
                                             String productName, String productFriendlyName) throws IOException {
        return loadIpcAccessFromFile(getIpcAccessFileName(domain, name, productName, productFriendlyName));
    }

    public static IpcAccessData loadIpcAccess(CsConfigDomain domain,
                                              PbOptional<CsConfigName> name,
                                              String productName, String productFriendlyName) throws IOException {
        // The whole file store goes to IpcAccessData.restore; exceptions thrown by restore itself
        // are not wrapped here.
        return IpcAccessData.restore(loadIpcAccessStore(domain, name, productName, productFriendlyName));
    }

    private IpcAccessUtils() { }
}

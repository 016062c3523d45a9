/*
 * Saves and loads ipc access data as a file in the product's configuration directory. Saving runs
 * saveIpcAccess, then saveIpcAccessStore, which resolves the path through getIpcAccessFileName,
 * then saveIpcAccessToFile, which encodes the store with a fresh header of sort SORT_NAME. Loading
 * runs the same chain backwards: it decodes the file, checks the header sort if there is a header,
 * and restores IpcAccessData from the store.
 */
package de.galberex.ipc.access;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.cs.CsConfigDomain;
import de.galberex.cs.CsConfigName;
import de.galberex.cs.CsConfigUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbException;
import de.galberex.pb.PbName;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreDecode;
import de.galberex.pb.PbStoreEncode;
import de.galberex.pb.PbStoreHeader;
import de.galberex.pb.json2.PbStoreAndHeader;

import java.io.File;

public final class IpcAccessUtils {

    // IPC ACCESS SORT NAME
    public static final PbName SORT_NAME = PbName.newInstance("IPC_ACCESS");

    // IPC ACCESS HEADER GEN
    @GwtIncompatible
    public static PbStoreHeader newStoreHeader() {
        return PbStoreHeader.Builder.newInstance(SORT_NAME)
                .generateInfo()
                .build();
    }

    // FILE
    public static File getIpcAccessFileName(
            final CsConfigDomain configDomain,
            final PbOptional<CsConfigName> configName,
            final String prodName,
            final String prodFriendlyName) {

        PbArguments.checkNotNull(configName, "name");

        final String fileName;
        // When a config name is present, its string form goes into the file name, so a name that
        // prints as test gives ipc-test.xzaccess. Without one the file is ipc.xzaccess. Both live
        // in the directory CsConfigUtils returns for the domain and product names.
        if (configName.isPresent()) {
            fileName = "ipc-" + configName.get() + ".xzaccess";
        } else {
            fileName = "ipc.xzaccess";
        }

        return new File(CsConfigUtils.getConfigDirectory(configDomain, prodName, prodFriendlyName), fileName);
    }

    // STORE
    public static void saveIpcAccessToFile(File fileName, PbStore ipcAccessData) throws PbException {
        PbArguments.checkNotNull(ipcAccessData, "ipcAccessData");

        // Passes true for directory creation to the encoder for the target file.
        final boolean createDirectories = true;
        PbStoreEncode.encode(fileName, ipcAccessData, newStoreHeader(), createDirectories);
    }

    public static PbStore loadIpcAccessFromFile(File fileName) throws PbException {
        // getOrThrow raises an error instead of handing back a failed decode result. The second
        // decode argument is the largest int value.
        PbStoreAndHeader storeAndHeader = PbStoreDecode.decode(fileName, Integer.MAX_VALUE).getOrThrow();
        // A file without a header is accepted as is. Only a present header is checked against
        // SORT_NAME, and files written by saveIpcAccessToFile always carry one.
        if (storeAndHeader.getHeader().isPresent()) {
            storeAndHeader.getHeader().get().checkType(SORT_NAME);
        }
        return storeAndHeader.getStore();
    }

    public static void saveIpcAccessStore(
            CsConfigDomain configDomain,
            final PbOptional<CsConfigName> configName,
            final String prodName,
            final String prodFriendlyName,
            PbStore ipcAccessData) throws PbException {

        saveIpcAccessToFile(getIpcAccessFileName(configDomain, configName, prodName, prodFriendlyName), ipcAccessData);
    }

    // ACCESS
    public static void saveIpcAccess(
            CsConfigDomain configDomain,
            final PbOptional<CsConfigName> configName,
            final String prodName,
            final String prodFriendlyName,
            IpcAccessData ipcAccessData) throws PbException {
        // Checked here because store() is called on the argument before any file work.
        PbArguments.checkNotNull(ipcAccessData, "ipcAccessData");

        saveIpcAccessStore(configDomain, configName, prodName, prodFriendlyName, ipcAccessData.store());
    }

    // LOAD
    public static PbStore loadIpcAccessStore(
            CsConfigDomain configDomain,
            final PbOptional<CsConfigName> configName,
            final String prodName,
            final String prodFriendlyName) throws PbException {
        return loadIpcAccessFromFile(getIpcAccessFileName(configDomain, configName, prodName, prodFriendlyName));
    }

    public static IpcAccessData loadIpcAccess(
            CsConfigDomain configDomain,
            final PbOptional<CsConfigName> configName,
            final String prodName,
            final String prodFriendlyName) throws PbException {
        return IpcAccessData.restore(loadIpcAccessStore(configDomain, configName, prodName, prodFriendlyName));
    }

    private IpcAccessUtils() {
    }
}

package de.galberex.xzwo;

import com.google.gwt.core.shared.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.CsConfigDomain;
import de.galberex.xzwo.cs.CsConfigName;
import de.galberex.xzwo.cs.CsConfigUtils;
import de.galberex.xzwo.ipc.access.IpcAccessData;
import de.galberex.xzwo.ipc.access.IpcAccessUtils;

import java.io.File;
import java.io.IOException;

/**
 * Types of products.
 */
public enum XzwoProduct {
    /**
     * anynode
     */
    ANYNODE("anynode", "anynode"),
    /**
     * anynode monitor
     */
    ANYNODEMON("anynodemon", "anynode monitor"),
    /**
     * anynode ucma
     */
    ANYNODEUCMA("anynodeucma", "anynode ucma"),
    /**
     * anynode administration
     */
    ANYNODEAD("anynodead", "anynode administration"),
    /**
     * anynode Frontend
     */
    ANYNODEFE("anynodefe", "anynode Frontend");

    /**
     * Used as the lookup key by fromString and returned by toString, so it must stay unique among
     * the constants.
     */
    private final String /* value */ name;
    private final String /* value */ friendlyName;

    /**
     * Both names are required and are checked for null when each constant is created.
     */
    private XzwoProduct(String /* value */ name, String /* value */ friendlyName) {
        PbArguments.checkNotNull(name, "name");
        PbArguments.checkNotNull(friendlyName, "friendlyName");
        this.name = name;
        this.friendlyName = friendlyName;
    }

    /**
     * Returns the name of this product.
     *
     * @return the name.
     */
    public String /* singleton */ getName() {
        return name;
    }

    /**
     * Returns the friendly name of this product.
     *
     * @return the friendly name.
     */
    public String /* singleton */ getFriendlyName() {
        return friendlyName;
    }


    /**
     * Returns the short name rather than the constant name, so that the result matches what
     * fromString looks up.
     */
    @Override
    public String /* value */ toString() {
        return name;
    }


    /**
     * Returns a {@link XzwoProduct} by {@code name}.
     *
     * @param name the name.
     * @return the corresponding {@link XzwoProduct} or empty if not found.
     */
    public static PbOptional<XzwoProduct> fromString(String /* value */ name) {
        // Looks the name up among all constants and yields empty when nothing matches.
        return Enums.fromString(name, XzwoProduct.values());
    }

    /**
     * Returns a {@link XzwoProduct} by {@code name}.
     *
     * @param name the optional name.
     * @return the corresponding {@link XzwoProduct} or empty if not found.
     */
    public static PbOptional<XzwoProduct> fromString(PbOptional<String> /* singleton */ name) {
        return Enums.fromString(name, XzwoProduct.values());
    }


    /**
     * Returns the configuration directory of this product in the specified CS database.
     * Returns the configuration directory corresponding to the current platform's OS.
     *
     * @param configDomain CS configuration domain.
     * @return the configuration directory.
     */
    @GwtIncompatible
    public File /* singleton */ getConfigurationDirectory(CsConfigDomain /* singleton */ configDomain) {
        // Both the short name and the friendly name are passed on, so the path depends on both of
        // them.
        return CsConfigUtils.getConfigDirectory(configDomain, name, friendlyName);
    }

    /**
     * Returns the configuration directory of this product in the specified CS database.
     * Returns the Windows or UNIX configuration directory.
     *
     * @param configDomain CS configuration domain.
     * @param windows      {@code true} for the Windows configuration directory, {@code false} for the UNIX one.
     * @return the configuration directory.
     */
    @GwtIncompatible
    public File /* singleton */ getConfigurationDirectory(CsConfigDomain /* singleton */ configDomain, boolean /* boolean */ windows) {
        // Same lookup as the overload above, except that the caller picks the Windows or the UNIX
        // layout instead of the running OS deciding.
        return CsConfigUtils.getConfigDirectory(configDomain, name, friendlyName, windows);
    }


    /**
     * Save IPC access data of this product (server) for the specified target machine to the specified CS database.
     *
     * @param configDomain         CS configuration domain.
     * @param targetMachine        the target machine.
     * @param ipcAccessData        the IPC access data to be saved.
     * @throws IOException if an I/O error occurs.
     */
    @GwtIncompatible
    public void saveIpcAccess(CsConfigDomain /* value */ configDomain, PbOptional<CsConfigName> /* singleton */ targetMachine, IpcAccessData /* singleton */ ipcAccessData) throws IOException {
        // The product is identified by its name and its friendly name; the loading side must pass
        // the same pair to find the saved data.
        IpcAccessUtils.saveIpcAccess(configDomain, targetMachine, name, friendlyName, ipcAccessData);
    }

    /**
     * Load IPC access data of this product for the specified target machine from the specified CS database.
     *
     * @param configDomain        CS configuration domain.
     * @param targetMachine       the target machine.
     * @return the IPC access data.
     * @throws IOException if an I/O error occurs.
     */
    @GwtIncompatible
    public IpcAccessData /* singleton */ loadIpcAccess(CsConfigDomain /* value */ configDomain, PbOptional<CsConfigName> /* singleton */ targetMachine) throws IOException {
        // Passes the same name pair as saveIpcAccess, so that it reads what that method wrote.
        return IpcAccessUtils.loadIpcAccess(configDomain, targetMachine, name, friendlyName);
    }

}

package de.galberex.xzwo_system.ipc_modules.ana_admin;

import de.galberex.pb.rc.PbRcObject;

/**
 * Retrieves named ipc function wrapper objects for ipc requests.
 * This is separated from {@link AnaAdminIpcFunctions} for use in
 * composite module patterns.
 */
public interface AnaAdminIpcModule extends PbRcObject
{
    /**
     * Gets the ana_admin ipc functions.
     *
     * @return the requester for anaadmin ipc methods.
     */
    AnaAdminIpcFunctions getAnaAdmin();

    /**
     * Gets the ana_admin ipc functions.
     *
     * @return the requester for anaadmin ipc methods.
     */
    AnaAdminIpcFunctions anaAdmin();
}

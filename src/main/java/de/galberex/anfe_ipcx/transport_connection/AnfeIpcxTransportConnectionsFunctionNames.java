/*
 * Declares the remote function identifiers for listing, adding and removing transport connections,
 * and for getting and setting their authentication, asserted URI and address of record. Each
 * constant pairs the module instance with a name string, and that string, not the Java constant
 * name, identifies the function. For example, FUNCTION_ANYNODE_ADD_SIP_REGISTRATION carries the
 * name anynodeAddSipRegistrarTransportConnection.
 */
package de.galberex.anfe_ipcx.transport_connection;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Remote function identifiers of the transport connection functions. Each name follows the REST
 * path the function is also mapped to (/api/transportConnections/...).
 */
public class AnfeIpcxTransportConnectionsFunctionNames {

    /**
     * Built once when the class initializes; every constant here reads AnfeIpcxModule.INSTANCE, so
     * that instance must be usable at that point.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeGetTransportConnections"));

    public static final IpcxFunction FUNCTION_ANYNODE_GET_AUTHENTICATION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeGetTransportConnectionAuthentication"));

    /**
     * The set names mirror the matching get names and differ only in Get versus Set.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_SET_AUTHENTICATION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeSetTransportConnectionAuthentication"));

    public static final IpcxFunction FUNCTION_ANYNODE_GET_ASSERTED_URI = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeGetTransportConnectionAssertedUri"));

    public static final IpcxFunction FUNCTION_ANYNODE_SET_ASSERTED_URI = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeSetTransportConnectionAssertedUri"));

    public static final IpcxFunction FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeGetTransportConnectionAddressOfRecord"));

    public static final IpcxFunction FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeSetTransportConnectionAddressOfRecord"));

    /**
     * The add functions differ by connection kind. Their name strings do not always match the
     * constant names, as the registrar and load-balancing entries show.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_STANDARD = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddStandardTransportConnection"));

    public static final IpcxFunction FUNCTION_ANYNODE_ADD_PLAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddPlainTransportConnection"));

    public static final IpcxFunction FUNCTION_ANYNODE_ADD_SIP_REGISTRATION = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddSipRegistrarTransportConnection"));

    public static final IpcxFunction FUNCTION_ANYNODE_ADD_LOAD_BALANCING = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddSipLoadBalancingTransportConnection"));

    public static final IpcxFunction FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddSrvLoadBalancerTransportConnection"));

    /**
     * Only one remove name is declared, against five add names.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeRemoveTransportConnection"));
}

/*
 * Makes the transport-connection functions available in both the Ipcx function registry and its
 * REST layer. _register does this for each function name in two steps: an Ipcx call binds the name
 * to a newly created handler, then an IpcxRest call binds the same name to its mapping options
 * from AnfeIpcxsTransportConnectionsMappings. _deregister removes the same thirteen names from
 * both registries in the same order. _deregister removes only the names it lists, so a function
 * added to _register needs a matching pair of calls there, or it stays registered after teardown.
 */
package de.galberex.anfe_ipcxs.functions.transport_connections;

import de.galberex.anfe_ipcx.transport_connection.AnfeIpcxTransportConnectionsFunctionNames;
import de.galberex.anfe_ipcxs.rest_mapping.transport_connections.AnfeIpcxsTransportConnectionsMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;
import de.galberex.pb.PbOptional;

/**
 * Has no fields. Both methods act only through the static Ipcx and IpcxRest registries, so calling
 * them needs no instance.
 */
public class AnfeIpcxsTransportConnectionsFunctions {

    /**
     * Registers the following functions:
     * <ul>
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_AUTHENTICATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_AUTHENTICATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_ASSERTED_URI}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_ASSERTED_URI}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_STANDARD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_PLAIN}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_SIP_REGISTRATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_LOAD_BALANCING}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_REMOVE}
     * </ul>
     */
    public static void _register() {
        // Each Ipcx registration takes the name constant, a new handler object, the number 0 and
        // an empty PbOptional. Every entry in this method passes that same 0 and empty optional,
        // so a new function should copy those two arguments to stay consistent with the rest.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetTransportConnectionFunc(), PbOptional.empty());
        // The REST registration refers to the function only by its name constant. It must
        // therefore use exactly the same constant as the Ipcx call just above, or the two
        // registrations will address different functions.
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET, AnfeIpcxsTransportConnectionsMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // Reading and writing credentials are two separate function names, each with its own
        // handler class and its own mapping entry. Changing how one direction is exposed does not
        // affect the other.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_AUTHENTICATION, 0, new AnfeIpcxsGetTransportConnectionCredentialsFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_AUTHENTICATION, AnfeIpcxsTransportConnectionsMappings.GET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_AUTHENTICATION, 0, new AnfeIpcxsSetTransportConnectionCredentialsFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_AUTHENTICATION, AnfeIpcxsTransportConnectionsMappings.SET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS);

        // The asserted URI follows the same split into separate get and set functions as
        // authentication, one name and one handler per direction.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ASSERTED_URI, 0, new AnfeIpcxsGetTransportConnectionAssertedUriFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ASSERTED_URI, AnfeIpcxsTransportConnectionsMappings.GET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ASSERTED_URI, 0, new AnfeIpcxsSetTransportConnectionAssertedAddressFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ASSERTED_URI, AnfeIpcxsTransportConnectionsMappings.SET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS);

        // The address of record uses the same get and set pairing. Both directions need their
        // entries in AnfeIpcxsTransportConnectionsMappings to exist before _register runs, because
        // the constants are read here.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD, 0, new AnfeIpcxsGetTransportConnectionAddressOfRecordFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD, AnfeIpcxsTransportConnectionsMappings.GET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD, 0, new AnfeIpcxsSetTransportConnectionAddressOfRecordFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD, AnfeIpcxsTransportConnectionsMappings.SET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS);

        // Each of the five add functions has its own name, handler and mapping. The kind of
        // connection that gets created therefore depends on which function name a caller invokes.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_STANDARD, 0, new AnfeIpcxsAddStandardTransportConnectionFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_STANDARD, AnfeIpcxsTransportConnectionsMappings.ADD_STANDARD_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_PLAIN, 0, new AnfeIpcxsAddPlainTransportConnectionFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_PLAIN, AnfeIpcxsTransportConnectionsMappings.ADD_PLAIN_FUNCTION_MAPPING_OPTIONS);

        // SIP registration is a separate add function with its own mapping options. It does not
        // share an entry with the plain or standard variants.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SIP_REGISTRATION, 0, new AnfeIpcxsAddSipRegistrationTransportConnectionFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SIP_REGISTRATION, AnfeIpcxsTransportConnectionsMappings.ADD_SIP_REGISTRATION_FUNCTION_MAPPING_OPTIONS);

        // Load balancing and the SRV load balancer are registered as two independent functions.
        // Dropping one of them from this method leaves the other untouched, as long as _deregister
        // is changed the same way.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_LOAD_BALANCING, 0, new AnfeIpcxsAddLoadBalancingTransportConnectionFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_LOAD_BALANCING, AnfeIpcxsTransportConnectionsMappings.ADD_LOAD_BALANCING_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER, 0, new AnfeIpcxsAddSrvLoadBalancerFunc(), PbOptional.empty());
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER, AnfeIpcxsTransportConnectionsMappings.ADD_SRV_LOAD_BALANCER_FUNCTION_MAPPING_OPTIONS);

        // The remove function removes a transport connection.
        Ipcx.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_REMOVE, 0, new AnfeIpcxsRemoveTransportConnectionFunc(), PbOptional.empty());
        // REMOVE is the last pair here, and _deregister also ends with it, so the two methods list
        // the names in the same order.
        IpcxRest.registerFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_REMOVE, AnfeIpcxsTransportConnectionsMappings.REMOVE_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * Deregisters the following functions:
     * <ul>
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_AUTHENTICATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_AUTHENTICATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_ASSERTED_URI}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_ASSERTED_URI}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_STANDARD}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_PLAIN}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_SIP_REGISTRATION}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_LOAD_BALANCING}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER}
     *     <li>{@link AnfeIpcxTransportConnectionsFunctionNames#FUNCTION_ANYNODE_REMOVE}
     * </ul>
     */
    public static void _deregister() {
        // Deregistration mirrors _register pair by pair, removing the Ipcx entry before the REST
        // entry for each name. Only the name is passed, since the handler and mapping options were
        // bound to that name at registration.
        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET);

        // The authentication getter and setter are removed as two separate names, just as they
        // were added as two.
        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_AUTHENTICATION);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_AUTHENTICATION);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_AUTHENTICATION);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_AUTHENTICATION);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ASSERTED_URI);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ASSERTED_URI);

        // The asserted URI setter is removed by the same constant it was registered under, so its
        // handler class does not appear here.
        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ASSERTED_URI);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ASSERTED_URI);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_GET_ADDRESS_OF_RECORD);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_SET_ADDRESS_OF_RECORD);

        // The five add functions are removed one by one in their registration order. A sixth add
        // variant would need its own pair of lines both here and in _register.
        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_STANDARD);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_STANDARD);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_PLAIN);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_PLAIN);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SIP_REGISTRATION);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SIP_REGISTRATION);

        // Removing the load-balancing name does not remove the SRV load balancer; each has its own
        // pair of deregistration calls below.
        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_LOAD_BALANCING);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_LOAD_BALANCING);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER);
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_ADD_SRV_LOAD_BALANCER);

        Ipcx.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_REMOVE);
        // After this last pair runs, none of the thirteen names that _register added remains
        // registered with Ipcx or IpcxRest through this class.
        IpcxRest.deregisterFunction(AnfeIpcxTransportConnectionsFunctionNames.FUNCTION_ANYNODE_REMOVE);
    }
}

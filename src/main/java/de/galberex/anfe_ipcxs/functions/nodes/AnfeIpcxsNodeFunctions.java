/*
 * Registers and deregisters a fixed set of node functions under name constants statically imported
 * from AnfeIpcxNodeFunctionNames. For each name, a handler object goes to Ipcx and a
 * mapping-options constant from AnfeIpcxsNodesMappings goes to IpcxRest. _register and _deregister
 * walk the same 41 names in the same order, and each pair calls Ipcx first and IpcxRest second.
 * The class keeps no state of its own: handler objects are built inside _register and passed
 * straight to Ipcx. Adding or removing a function therefore means editing both methods with the
 * same constant, or _deregister will never call the deregister methods for that name.
 */
package de.galberex.anfe_ipcxs.functions.nodes;

import static de.galberex.anfe_ipcx.nodes.AnfeIpcxNodeFunctionNames.*;
import static de.galberex.pb.PbOptional.empty;

import de.galberex.anfe_ipcxs.rest_mapping.nodes.AnfeIpcxsNodesMappings;
import de.galberex.ipcx.Ipcx;
import de.galberex.ipcx_rest.IpcxRest;

/**
 * Static-only holder with no fields, whose two methods form a matched pair. Nothing here records
 * whether _register has already run, so a second call to either method is passed straight through
 * to Ipcx and IpcxRest.
 */
public class AnfeIpcxsNodeFunctions
{
    /**
     * registers the node functions
     */
    static public void _register()
    {
        // Each function gets two calls. Ipcx.registerFunction receives the name, an int, a newly
        // constructed handler and an empty PbOptional. IpcxRest.registerFunction then receives the
        // same name and its options constant. The name constant is the only thing tying the two
        // calls together, so it must be identical on both lines of a pair.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET, 0, new AnfeIpcxsGetNodesFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET, AnfeIpcxsNodesMappings.GET_FUNCTION_MAPPING_OPTIONS);

        // Enable and disable share one handler class, and the constructor flag is the only
        // difference: true here, false in the next pair. Swapping the flags would swap what the
        // two names do, while their REST mapping constants stay where they are.
        Ipcx.registerFunction(FUNCTION_ANYNODE_ENABLE_NODE, 0, new AnfeIpcxsEnableDisableNodeFunc(true), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ENABLE_NODE, AnfeIpcxsNodesMappings.ENABLE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_DISABLE_NODE, 0, new AnfeIpcxsEnableDisableNodeFunc(false), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_DISABLE_NODE, AnfeIpcxsNodesMappings.DISABLE_FUNCTION_MAPPING_OPTIONS);

        // Only this pair and the provider-node pair below pass a nonzero int to
        // Ipcx.registerFunction: 3 here, 2 there. Every other function passes 0, so a new line
        // copied from a neighbouring pair will carry 0, not these values.
        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_SYSTEM_NODE, 3, new AnfeIpcxsAddSystemFunc(), empty());
        // The mapping constant is not always the function name with a suffix. ADD_SYSTEM_NODE
        // pairs with ADD_SYSTEM_FUNCTION_MAPPING_OPTIONS, so match pairs by reading both lines
        // rather than by a naming pattern.
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_SYSTEM_NODE, AnfeIpcxsNodesMappings.ADD_SYSTEM_FUNCTION_MAPPING_OPTIONS);

        // System profiles and provider profiles each come as an add function plus a get-profiles
        // function. The get-profiles handlers are registered with 0, unlike their add
        // counterparts.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_SYSTEM_PROFILES, 0, new AnfeIpcxsGetSystemProfiles(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_SYSTEM_PROFILES, AnfeIpcxsNodesMappings.GET_SYSTEM_PROFILES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_PROVIDER_NODE, 2, new AnfeIpcxsAddProviderFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_PROVIDER_NODE, AnfeIpcxsNodesMappings.ADD_PROVIDER_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_PROVIDER_PROFILES, 0, new AnfeIpcxsGetProviderProfiles(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_PROVIDER_PROFILES, AnfeIpcxsNodesMappings.GET_PROVIDER_PROFILES_FUNCTION_MAPPING_OPTIONS);

        // The SIP phone registrar function is registered with 0 as its int, unlike the system and
        // provider add functions above.
        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_SIP_PHONE_REGISTRAR, 0, new AnfeIpcxsAddSipPhoneRegistrarFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_SIP_PHONE_REGISTRAR, AnfeIpcxsNodesMappings.ADD_SIP_PHONE_REGISTRAR_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_MS_TEAMS_CARRIERS, 0, new AnfeIpcxsGetMsTeamsCarriersFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_MS_TEAMS_CARRIERS, AnfeIpcxsNodesMappings.GET_MS_TEAMS_CARRIERS_FUNCTION_MAPPING_OPTIONS);

        // The network peer whitelist is reached through four separate names (get, set, add,
        // remove). Each has its own handler object and its own mapping constant, and all four pass
        // 0 and an empty PbOptional.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_NETWORK_PEER_WHITELIST, 0, new AnfeIpcxsGetNodeNetworkPeerWhitelistFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_NETWORK_PEER_WHITELIST, AnfeIpcxsNodesMappings.GET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_NETWORK_PEER_WHITELIST, 0, new AnfeIpcxsSetNodeNetworkPeerWhitelistFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_NETWORK_PEER_WHITELIST, AnfeIpcxsNodesMappings.SET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_NETWORK_PEER_WHITELIST, 0, new AnfeIpcxsAddNodeNetworkPeerWhitelistFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_NETWORK_PEER_WHITELIST, AnfeIpcxsNodesMappings.ADD_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_REMOVE_NETWORK_PEER_WHITELIST, 0, new AnfeIpcxsRemoveNodeNetworkPeerWhitelistFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_REMOVE_NETWORK_PEER_WHITELIST, AnfeIpcxsNodesMappings.REMOVE_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS);

        // The network security profile name is one of several per-node values that come as a
        // get/set pair. Each pair has two distinct handler classes and two distinct mapping
        // constants, never one shared object.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_NETWORK_SECURITY_PROFILE_NAME, 0, new AnfeIpcxsGetNodeNetworkSecurityProfileNameFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_NETWORK_SECURITY_PROFILE_NAME, AnfeIpcxsNodesMappings.GET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_NETWORK_SECURITY_PROFILE_NAME, 0, new AnfeIpcxsSetNodeNetworkSecurityProfileNameFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_NETWORK_SECURITY_PROFILE_NAME, AnfeIpcxsNodesMappings.SET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS);

        // Fetching the node object has its own name, handler and mapping. It is registered
        // separately from FUNCTION_ANYNODE_GET at the top of this method.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_NODE_OBJECT, 0, new AnfeIpcxsGetNodeObjectFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_NODE_OBJECT, AnfeIpcxsNodesMappings.GET_NODE_OBJECT_FUNCTION_MAPPING_OPTIONS);

        // Node removal is a single function. The handler is constructed with no arguments, so
        // nothing from this class is passed into it.
        Ipcx.registerFunction(FUNCTION_ANYNODE_REMOVE_NODE, 0, new AnfeIpcxsRemoveNodeFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_REMOVE_NODE, AnfeIpcxsNodesMappings.REMOVE_NODE_FUNCTION_MAPPING_OPTIONS);

        // The plain port and the TLS port are two independent get/set pairs. Changing one pair's
        // handler or mapping leaves the other pair's registration lines as they are.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_PORT, 0, new AnfeIpcxsGetNodePortFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_PORT, AnfeIpcxsNodesMappings.GET_PORT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_PORT, 0, new AnfeIpcxsSetNodePortFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_PORT, AnfeIpcxsNodesMappings.SET_PORT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_TLS_PORT, 0, new AnfeIpcxsGetNodeTlsPortFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_TLS_PORT, AnfeIpcxsNodesMappings.GET_TLS_PORT_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_TLS_PORT, 0, new AnfeIpcxsSetNodeTlsPortFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_TLS_PORT, AnfeIpcxsNodesMappings.SET_TLS_PORT_FUNCTION_MAPPING_OPTIONS);

        // The tenant FQDN and override hostname pairs follow the same get/set layout. The
        // override-hostname getter class name is used exactly as declared, so keep it spelled that
        // way when editing.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_TENANT_FQDN, 0, new AnfeIpcxsGetNodeTenantFqdnFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_TENANT_FQDN, AnfeIpcxsNodesMappings.GET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_TENANT_FQDN, 0, new AnfeIpcxsSetNodeTenantFqdnFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_TENANT_FQDN, AnfeIpcxsNodesMappings.SET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_OVERRIDE_HOSTNAME, 0, new AnfeIpcxsGetNodeOverrideHostnameNameFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_OVERRIDE_HOSTNAME, AnfeIpcxsNodesMappings.GET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_OVERRIDE_HOSTNAME, 0, new AnfeIpcxsSetNodeOverrideHostnameFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_OVERRIDE_HOSTNAME, AnfeIpcxsNodesMappings.SET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS);

        // The single node certificate has its own get/set pair, kept apart from the
        // certificate-chain functions below.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_CERTIFICATE, 0, new AnfeIpcxsGetNodeCertificateFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_CERTIFICATE, AnfeIpcxsNodesMappings.GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_CERTIFICATE, 0, new AnfeIpcxsSetNodeCertificateFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_CERTIFICATE, AnfeIpcxsNodesMappings.SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS);

        // The certificate chain is handled by six names: request, get, set, add, remove and clear.
        // Each gets its own freshly constructed handler, so any ordering among these operations
        // must be enforced by the handlers, since this method only registers them.
        Ipcx.registerFunction(FUNCTION_ANYNODE_REQUEST_CERTIFICATE_CHAIN, 0, new AnfeIpcxsRequestNodeCertificateChainFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_REQUEST_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.REQUEST_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_CERTIFICATE_CHAIN, 0, new AnfeIpcxsGetNodeCertificateChainFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.GET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_CERTIFICATE_CHAIN, 0, new AnfeIpcxsSetNodeCertificateChainFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.SET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_CERTIFICATE_CHAIN, 0, new AnfeIpcxsAddNodeCertificateChainFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.ADD_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        // The remove-chain name is bound to AnfeIpcxsRemoveNodeChainCertificateFunc, whose word
        // order differs from the function constant. Match them by line, not by name.
        Ipcx.registerFunction(FUNCTION_ANYNODE_REMOVE_CERTIFICATE_CHAIN, 0, new AnfeIpcxsRemoveNodeChainCertificateFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_REMOVE_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.REMOVE_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_CLEAR_CERTIFICATE_CHAIN, 0, new AnfeIpcxsClearNodeChainCertificateFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_CLEAR_CERTIFICATE_CHAIN, AnfeIpcxsNodesMappings.CLEAR_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS);

        // Trusted certificates are served by get, add and clear names. Each of their three handler
        // classes is constructed with no arguments.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES, 0, new AnfeIpcxsGetNodeTrustedCertificatesFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES, AnfeIpcxsNodesMappings.GET_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES, 0, new AnfeIpcxsAddNodeTrustedCertificateFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES, AnfeIpcxsNodesMappings.ADD_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_CLEAR_TRUSTED_CERTIFICATES, 0, new AnfeIpcxsClearNodeTrustedCertificatesFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_CLEAR_TRUSTED_CERTIFICATES, AnfeIpcxsNodesMappings.CLEAR_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS);

        // Transport connections are served by five names: get, add, remove, set and clear. All
        // five pass 0 as the int.
        Ipcx.registerFunction(FUNCTION_ANYNODE_GET_TRANSPORT_CONNECTIONS, 0, new AnfeIpcxsGetNodeTransportConnectionsFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_GET_TRANSPORT_CONNECTIONS, AnfeIpcxsNodesMappings.GET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_ADD_TRANSPORT_CONNECTIONS, 0, new AnfeIpcxsAddNodeTransportConnectionFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_ADD_TRANSPORT_CONNECTIONS, AnfeIpcxsNodesMappings.ADD_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_REMOVE_TRANSPORT_CONNECTIONS, 0, new AnfeIpcxsRemoveNodeTransportConnectionFunc(), empty());
        // The remove-transport-connection mapping constant is singular while the function constant
        // is plural. Both must stay exactly as declared in their own classes for this line to
        // compile.
        IpcxRest.registerFunction(FUNCTION_ANYNODE_REMOVE_TRANSPORT_CONNECTIONS, AnfeIpcxsNodesMappings.REMOVE_TRANSPORT_CONNECTION_FUNCTION_MAPPING_OPTIONS);

        Ipcx.registerFunction(FUNCTION_ANYNODE_SET_TRANSPORT_CONNECTIONS, 0, new AnfeIpcxsSetNodeTransportConnectionsFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_SET_TRANSPORT_CONNECTIONS, AnfeIpcxsNodesMappings.SET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS);

        // This is the last registration. A function appended after it should also get a pair at
        // the end of _deregister, so the two lists stay in the same order and can be checked
        // against each other line by line.
        Ipcx.registerFunction(FUNCTION_ANYNODE_CLEAR_TRANSPORT_CONNECTIONS, 0, new AnfeIpcxsClearNodeTransportConnectionsFunc(), empty());
        IpcxRest.registerFunction(FUNCTION_ANYNODE_CLEAR_TRANSPORT_CONNECTIONS, AnfeIpcxsNodesMappings.CLEAR_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS);
    }

    /**
     * de-registers the node functions
     */
    static public void _deregister()
    {
        // Mirrors _register pair by pair. For each name, Ipcx.deregisterFunction runs first, then
        // IpcxRest.deregisterFunction. Only the name is passed, so no handler instance, int or
        // mapping constant is needed to undo a registration.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET);

        // Enable and disable are removed by name alone, so the shared handler class and its
        // true/false flag play no part here.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ENABLE_NODE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ENABLE_NODE);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_DISABLE_NODE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_DISABLE_NODE);

        // The nonzero ints given at registration for the system and provider add functions are not
        // needed to deregister them.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_SYSTEM_NODE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_SYSTEM_NODE);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_SYSTEM_PROFILES);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_SYSTEM_PROFILES);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_PROVIDER_NODE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_PROVIDER_NODE);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_PROVIDER_PROFILES);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_PROVIDER_PROFILES);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_SIP_PHONE_REGISTRAR);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_SIP_PHONE_REGISTRAR);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_MS_TEAMS_CARRIERS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_MS_TEAMS_CARRIERS);

        // The four whitelist names are each deregistered from both Ipcx and IpcxRest. Skipping one
        // would leave that name registered with the handler and mapping it received in _register.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_NETWORK_PEER_WHITELIST);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_NETWORK_PEER_WHITELIST);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_NETWORK_PEER_WHITELIST);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_NETWORK_PEER_WHITELIST);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_NETWORK_PEER_WHITELIST);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_NETWORK_PEER_WHITELIST);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_REMOVE_NETWORK_PEER_WHITELIST);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_REMOVE_NETWORK_PEER_WHITELIST);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_NETWORK_SECURITY_PROFILE_NAME);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_NETWORK_SECURITY_PROFILE_NAME);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_NETWORK_SECURITY_PROFILE_NAME);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_NETWORK_SECURITY_PROFILE_NAME);

        // Node object and node removal are deregistered separately, just as they were registered.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_NODE_OBJECT);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_NODE_OBJECT);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_REMOVE_NODE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_REMOVE_NODE);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_PORT);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_PORT);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_PORT);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_PORT);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_TLS_PORT);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_TLS_PORT);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_TLS_PORT);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_TLS_PORT);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_TENANT_FQDN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_TENANT_FQDN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_TENANT_FQDN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_TENANT_FQDN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_OVERRIDE_HOSTNAME);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_OVERRIDE_HOSTNAME);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_OVERRIDE_HOSTNAME);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_OVERRIDE_HOSTNAME);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_CERTIFICATE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_CERTIFICATE);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_CERTIFICATE);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_CERTIFICATE);

        // The six certificate-chain names are removed here in the same order in which they were
        // registered.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_REQUEST_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_REQUEST_CERTIFICATE_CHAIN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_CERTIFICATE_CHAIN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_CERTIFICATE_CHAIN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_CERTIFICATE_CHAIN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_REMOVE_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_REMOVE_CERTIFICATE_CHAIN);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_CLEAR_CERTIFICATE_CHAIN);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_CLEAR_CERTIFICATE_CHAIN);

        // The trusted-certificate names follow, again one pair per name.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_CLEAR_TRUSTED_CERTIFICATES);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_CLEAR_TRUSTED_CERTIFICATES);

        // The transport-connection names come last in both methods, from get through clear.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_GET_TRANSPORT_CONNECTIONS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_GET_TRANSPORT_CONNECTIONS);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_ADD_TRANSPORT_CONNECTIONS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_ADD_TRANSPORT_CONNECTIONS);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_REMOVE_TRANSPORT_CONNECTIONS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_REMOVE_TRANSPORT_CONNECTIONS);

        Ipcx.deregisterFunction(FUNCTION_ANYNODE_SET_TRANSPORT_CONNECTIONS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_SET_TRANSPORT_CONNECTIONS);

        // The final pair matches the final registration. The method ends with no further cleanup,
        // since the class keeps nothing else that would need releasing.
        Ipcx.deregisterFunction(FUNCTION_ANYNODE_CLEAR_TRANSPORT_CONNECTIONS);
        IpcxRest.deregisterFunction(FUNCTION_ANYNODE_CLEAR_TRANSPORT_CONNECTIONS);
    }
}

/*
 * Defines a fixed set of function handles, one per static constant, each made by pairing the
 * single AnfeIpcxModule.INSTANCE with a name built from a string literal. All handles are created
 * once when the class is first initialized and then shared, so callers pick a constant rather than
 * building names themselves. The constants fall into families: node listing and lifecycle, system
 * and provider profile lookups, network peer lists and security profile, ports and host names,
 * certificates and chains, and transport connections. Most families are get/set/add/remove/clear
 * variants.
 */
package de.galberex.anfe_ipcx.nodes;

import de.galberex.anfe_ipcx.AnfeIpcxModule;
import de.galberex.ipcx.IpcxFunction;
import de.galberex.ipcx.IpcxName;

/**
 * Holds only static constants, and every field reads AnfeIpcxModule.INSTANCE during static
 * initialization. That field must already be set when this class is first touched, or each handle
 * receives whatever it holds at that moment.
 */
public class AnfeIpcxNodeFunctionNames {

    /**
     * The name literal, not the Java field name, is what the handle carries. Here the constant is
     * called GET while the literal says anynodeGetNodes, so renaming the field is harmless but
     * editing the literal changes the handle's name.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName
            .newInstance("anynodeGetNodes"));

    /**
     * Enable and disable form a pair whose literals differ only in the verb; both use the same
     * module instance as every other constant.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_ENABLE_NODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeEnableNode"));

    public static final IpcxFunction FUNCTION_ANYNODE_DISABLE_NODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeDisableNode"));


    /**
     * Adding a system node and adding a provider node each have a separate profile lookup handle
     * below. The add handles and their profile getters are distinct functions.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_SYSTEM_NODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE,
            IpcxName.newInstance("anynodeAddSystemNode"));


    public static final IpcxFunction FUNCTION_ANYNODE_GET_SYSTEM_PROFILES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetSystemProfiles"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_PROVIDER_NODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddProviderNode"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_PROVIDER_PROFILES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetProviderProfiles"));
    /**
     * The literal ends in Node although the constant name does not, one of several places where
     * the two diverge.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_SIP_PHONE_REGISTRAR = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddSipPhoneRegistrarNode"));
    /**
     * From here most per-node literals put Node right after the verb (anynodeGetNode...,
     * anynodeSetNode...). Keep each literal exactly as written rather than deriving it from the
     * constant name.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_MS_TEAMS_CARRIERS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeMsTeamsCarriers"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_NETWORK_PEER_WHITELIST = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeNetworkPeerWhitelist"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_NETWORK_PEER_WHITELIST = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeNetworkPeerWhitelist"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_NETWORK_PEER_WHITELIST = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddNodeNetworkPeerWhitelist"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_NETWORK_PEER_WHITELIST = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveNodeNetworkPeerWhitelist"));
    /**
     * The security profile getter and setter use differently shaped literals:
     * anynodeGetNodeNetworkSecurityProfile versus anynodeSetNetworkSecurityProfileName. One cannot
     * be derived from the other by swapping the verb.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_NETWORK_SECURITY_PROFILE_NAME = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeNetworkSecurityProfile"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_NETWORK_SECURITY_PROFILE_NAME = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNetworkSecurityProfileName"));
    /**
     * The constant is called GET_NODE_OBJECT, but its literal names a subtree object.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_NODE_OBJECT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeSubtreeObject"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_NODE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveNode"));
    /**
     * Plain and TLS ports each have their own get/set pair, in line with the separate port and
     * tlsPort values kept by AnfeIpcxNodeInfo.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_PORT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodePort"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_PORT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodePort"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_TLS_PORT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeTlsPort"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_TLS_PORT = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeTlsPort"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_TENANT_FQDN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeTenantFqdn"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_TENANT_FQDN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeTenantFqdn"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_OVERRIDE_HOSTNAME = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeOverrideHostname"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_OVERRIDE_HOSTNAME = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeOverrideHostname"));
    /**
     * Certificate handles split into three groups. A single certificate has get and set; the chain
     * has request, get, set, add, remove and clear; trusted certificates have get, add and clear
     * only.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_CERTIFICATE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeCertificate"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_CERTIFICATE = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeCertificate"));
    public static final IpcxFunction FUNCTION_ANYNODE_REQUEST_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRequestNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_CLEAR_CERTIFICATE_CHAIN = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeClearNodeCertificateChain"));
    public static final IpcxFunction FUNCTION_ANYNODE_GET_TRUSTED_CERTIFICATES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeTrustedCertificates"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_TRUSTED_CERTIFICATES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddNodeTrustedCertificates"));
    public static final IpcxFunction FUNCTION_ANYNODE_CLEAR_TRUSTED_CERTIFICATES = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeClearNodeTrustedCertificates"));
    /**
     * Transport connections have the full get, add, remove, set and clear family, the only group
     * here with all five.
     */
    public static final IpcxFunction FUNCTION_ANYNODE_GET_TRANSPORT_CONNECTIONS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeGetNodeTransportConnections"));
    public static final IpcxFunction FUNCTION_ANYNODE_ADD_TRANSPORT_CONNECTIONS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeAddNodeTransportConnections"));
    public static final IpcxFunction FUNCTION_ANYNODE_REMOVE_TRANSPORT_CONNECTIONS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeRemoveNodeTransportConnections"));
    public static final IpcxFunction FUNCTION_ANYNODE_SET_TRANSPORT_CONNECTIONS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeSetNodeTransportConnections"));
    public static final IpcxFunction FUNCTION_ANYNODE_CLEAR_TRANSPORT_CONNECTIONS = IpcxFunction.newInstance(AnfeIpcxModule.INSTANCE, IpcxName.newInstance("anynodeClearNodeTransportConnections"));

}

/*
 * Holds one prebuilt REST mapping options object per node operation, each assembled in the static
 * initializer and published through a public static final field for other code to read. Each block
 * creates an outer IpcxRestHttpMappingOptions builder for a path under /api/nodes/, sets the
 * accepted HTTP methods and a one-element request domain set, sometimes adds a receive buffer size
 * and a request type, and then attaches a per-version builder's result. That per-version result
 * chooses how the request body, the request parameters and the response body are mapped. Only the
 * addSystem and addProvider blocks also attach a map of version options keyed by unsigned numbers.
 * Blocks share no variables; each builds its own builders and domain objects, so one block can be
 * edited without touching the others.
 */
package de.galberex.anfe_ipcxs.rest_mapping.nodes;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptionsMap;
import de.galberex.ipcx_rest.IpcxRestRequestType;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Has no instance members and no methods; all use goes through the static fields, which the static
 * initializer assigns exactly once each when the class is first initialized.
 */
public class AnfeIpcxsNodesMappings {
    /**
     * Each of these 41 fields is final with no initializer, so Java requires the static block to
     * assign it exactly once; deleting a block while keeping its field, or assigning a field
     * twice, stops compilation.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ENABLE_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions DISABLE_FUNCTION_MAPPING_OPTIONS;
    /**
     * One of only two fields whose options carry a version map in addition to a single version
     * mapping; the block that builds it shows which version keys exist.
     */
    public static final IpcxRestHttpMappingOptions ADD_SYSTEM_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_SYSTEM_PROFILES_FUNCTION_MAPPING_OPTIONS;
    /**
     * Built like ADD_SYSTEM_FUNCTION_MAPPING_OPTIONS, but its version map has a single key instead
     * of two.
     */
    public static final IpcxRestHttpMappingOptions ADD_PROVIDER_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_PROVIDER_PROFILES_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_SIP_PHONE_REGISTRAR_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_MS_TEAMS_CARRIERS_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions REMOVE_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS;
    /**
     * Its path is /api/nodes/subTreeObject/get, not a path containing the field's own wording, so
     * searching for the path by field name will not find it.
     */
    public static final IpcxRestHttpMappingOptions GET_NODE_OBJECT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions REMOVE_NODE_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_PORT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_PORT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_TLS_PORT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_TLS_PORT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS;
    /**
     * Despite the verb in its name, the options it gets accept only GET and read no body, which is
     * the same shape as GET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS.
     */
    public static final IpcxRestHttpMappingOptions REQUEST_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions REMOVE_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions CLEAR_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions CLEAR_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS;
    /**
     * Its name uses the singular CONNECTION while the neighbouring transport fields use
     * CONNECTIONS; callers must spell it exactly this way.
     */
    public static final IpcxRestHttpMappingOptions REMOVE_TRANSPORT_CONNECTION_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions CLEAR_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS;

    static {
        // The path string given to newInstance is the only thing that identifies the endpoint; the
        // remaining calls on this builder only configure it.
        IpcxRestHttpMappingOptions.Builder getFunctionBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/get");
        // Only GET is accepted, and unlike the POST and PUT blocks this one never calls
        // setReceiveBufferSize, so the builder's own setting for that value is left as it is.
        getFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        // Every block in this class restricts its endpoint to the same single domain built from
        // the same string, and each block creates its own fresh domain and set objects instead of
        // sharing one instance.
        getFunctionBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getFunctionVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Body from nothing and parameters to nothing is the combination used by only four read
        // endpoints: this one and the system profile, provider profile and carrier list gets. All
        // other GET blocks map parameters with MAP_TO_PARAMS.
        getFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // The response is mapped to JSON here; only the eight port, TLS port, tenant FQDN and
        // override hostname get and set endpoints choose text instead.
        getFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // The version options are built and attached before build() is called on the outer builder
        // on the next line; swapping the two would build the outer options before any version
        // mapping had been set.
        getFunctionBuilder.setVersionMapping(getFunctionVersionBuilder.build());
        GET_FUNCTION_MAPPING_OPTIONS = getFunctionBuilder.build();

        // Enable and disable are configured identically apart from their path, so comparing the
        // two blocks line by line exposes any difference introduced by an edit.
        IpcxRestHttpMappingOptions.Builder enableFunctionBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/enable");
        // Both POST and PUT are accepted for the same path and handled by the same options.
        enableFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        enableFunctionBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 1024 is the receive buffer size given to most small write endpoints here; the larger
        // JSON inserts use 10240 and the certificate chain uploads use 8196.
        enableFunctionBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder enableFunctionVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Although the method is POST or PUT, no body is mapped; the only input comes through the
        // parameter mapping on the next line.
        enableFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        enableFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        enableFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        enableFunctionBuilder.setVersionMapping(enableFunctionVersionBuilder.build());
        ENABLE_FUNCTION_MAPPING_OPTIONS = enableFunctionBuilder.build();

        // Same settings as the enable block: POST or PUT, a 1024 receive buffer, no body,
        // parameters mapped and a JSON response.
        IpcxRestHttpMappingOptions.Builder disableFunctionBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/disable");
        disableFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        disableFunctionBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        disableFunctionBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder disableFunctionVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        disableFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        disableFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        disableFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        disableFunctionBuilder.setVersionMapping(disableFunctionVersionBuilder.build());
        DISABLE_FUNCTION_MAPPING_OPTIONS = disableFunctionBuilder.build();

        // This block registers its per-version options in two ways: a map entry for each of the
        // keys 1 and 2, and a separately built single version mapping.
        IpcxRestHttpMappingOptions.Builder addSystemFunctionBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/addSystem");
        addSystemFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addSystemFunctionBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 10240 is ten times the 1024 used by the small writes; only addSystem, addProvider and
        // addSipPhoneRegistrar use this size.
        addSystemFunctionBuilder.setReceiveBufferSize(10240);
        // The map builder gathers the options for numbered versions before it is attached to the
        // outer builder at the end of this block.
        IpcxRestHttpVersionMappingOptionsMap.Builder addSystemFunctionVersionMapBuilder =
                IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
        // The same local variable is reused for all three per-version builders, each reassigned to
        // a fresh instance after the previous one has been built.
        IpcxRestHttpVersionMappingOptions.Builder addSystemFunctionVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // The request body is read as JSON, and parameters are mapped as well, so a request can
        // carry input both ways.
        addSystemFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSystemFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSystemFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // Key 1 receives the options built from the first builder; PbIntUnsigned.valueOf wraps the
        // plain int key.
        addSystemFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(1), addSystemFunctionVersionBuilder.build());
        // A new builder is created instead of reusing the one already built, so the object stored
        // under key 1 and the one about to be built for key 2 come from separate builders.
        addSystemFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addSystemFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSystemFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSystemFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // Key 2 receives options with the same three mappings as key 1; a setting meant for only
        // one version has to be changed in that version's own lines.
        addSystemFunctionVersionMapBuilder.put(PbIntUnsigned.valueOf(2), addSystemFunctionVersionBuilder.build());
        // A third fresh builder is created; its result is not put into the map but passed to
        // setVersionMapping below.
        addSystemFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addSystemFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSystemFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSystemFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // The third options object becomes the single version mapping, separate from the map,
        // which holds exactly the keys 1 and 2. All three objects hold identical settings.
        addSystemFunctionBuilder.setVersionMapping(addSystemFunctionVersionBuilder.build());
        // Both the single mapping and the map are attached before build() on the next line, so the
        // resulting options carry both.
        addSystemFunctionBuilder.setVersionMappingMap(addSystemFunctionVersionMapBuilder.build());
        ADD_SYSTEM_FUNCTION_MAPPING_OPTIONS = addSystemFunctionBuilder.build();

        // A read with no input: body from nothing, parameters to nothing and a JSON response, the
        // same settings as the plain get endpoint.
        IpcxRestHttpMappingOptions.Builder getSystemProfilesBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/systemProfiles/get");
        getSystemProfilesBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getSystemProfilesBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getSystemProfilesVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getSystemProfilesVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getSystemProfilesVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getSystemProfilesVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getSystemProfilesBuilder.setVersionMapping(getSystemProfilesVersionBuilder.build());
        GET_SYSTEM_PROFILES_FUNCTION_MAPPING_OPTIONS = getSystemProfilesBuilder.build();

        // Follows the addSystem pattern with a 10240 buffer, JSON body and parameters, but builds
        // only two version option objects instead of three.
        IpcxRestHttpMappingOptions.Builder addProviderBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/addProvider");
        addProviderBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addProviderBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addProviderBuilder.setReceiveBufferSize(10240);
        IpcxRestHttpVersionMappingOptionsMap.Builder addProviderVersionMapBuilder =
                IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
        IpcxRestHttpVersionMappingOptions.Builder addProviderVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addProviderVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addProviderVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addProviderVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // Only key 1 is put into this map; unlike addSystem there is no key 2 entry.
        addProviderVersionMapBuilder.put(PbIntUnsigned.valueOf(1), addProviderVersionBuilder.build());
        // A fresh builder is created here; its result goes to setVersionMapping rather than into
        // the map.
        addProviderVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addProviderVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addProviderVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addProviderVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // This second options object becomes the single version mapping, with the same three
        // mappings as the key 1 entry.
        addProviderBuilder.setVersionMapping(addProviderVersionBuilder.build());
        // The map is attached after the single mapping and before build(), just as in the
        // addSystem block.
        addProviderBuilder.setVersionMappingMap(addProviderVersionMapBuilder.build());
        ADD_PROVIDER_FUNCTION_MAPPING_OPTIONS = addProviderBuilder.build();

        // Another no-input read with the same settings as the system profile list above.
        IpcxRestHttpMappingOptions.Builder getProviderProfilesBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/providerProfiles/get");
        getProviderProfilesBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getProviderProfilesBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getProviderProfilesVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getProviderProfilesVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getProviderProfilesVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getProviderProfilesVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getProviderProfilesBuilder.setVersionMapping(getProviderProfilesVersionBuilder.build());
        GET_PROVIDER_PROFILES_FUNCTION_MAPPING_OPTIONS = getProviderProfilesBuilder.build();

        // Shares the 10240 buffer and JSON body of addSystem and addProvider but attaches only a
        // single version mapping and no version map.
        IpcxRestHttpMappingOptions.Builder addSipPhoneRegistrarBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/addSipPhoneRegistrar");
        addSipPhoneRegistrarBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addSipPhoneRegistrarBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addSipPhoneRegistrarBuilder.setReceiveBufferSize(10240);
        IpcxRestHttpVersionMappingOptions.Builder addSipPhoneRegistrarVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addSipPhoneRegistrarVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSipPhoneRegistrarVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSipPhoneRegistrarVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addSipPhoneRegistrarBuilder.setVersionMapping(addSipPhoneRegistrarVersionBuilder.build());
        ADD_SIP_PHONE_REGISTRAR_FUNCTION_MAPPING_OPTIONS = addSipPhoneRegistrarBuilder.build();

        // The fourth and last no-input read: body from nothing, parameters to nothing, JSON
        // response.
        IpcxRestHttpMappingOptions.Builder getMsTeamsCarriersBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/msTeamsCarriers/get");
        getMsTeamsCarriersBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getMsTeamsCarriersBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getMsTeamsCarriersVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getMsTeamsCarriersVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getMsTeamsCarriersVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getMsTeamsCarriersVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getMsTeamsCarriersBuilder.setVersionMapping(getMsTeamsCarriersVersionBuilder.build());
        GET_MS_TEAMS_CARRIERS_FUNCTION_MAPPING_OPTIONS = getMsTeamsCarriersBuilder.build();

        // Unlike the four no-input reads, this GET maps its request parameters, so query input
        // reaches the handler while the body is still ignored.
        IpcxRestHttpMappingOptions.Builder getNetworkPeerWhitelistBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkPeerWhitelist/get");
        getNetworkPeerWhitelistBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getNetworkPeerWhitelistBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getNetworkPeerWhitelistVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getNetworkPeerWhitelistVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getNetworkPeerWhitelistVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getNetworkPeerWhitelistVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getNetworkPeerWhitelistBuilder.setVersionMapping(getNetworkPeerWhitelistVersionBuilder.build());
        GET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS = getNetworkPeerWhitelistBuilder.build();

        // Set and add on the whitelist differ only in their path: both take POST or PUT, a 1024
        // buffer, a JSON body, mapped parameters and a JSON response.
        IpcxRestHttpMappingOptions.Builder setNetworkPeerWhitelistBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkPeerWhitelist/set");
        setNetworkPeerWhitelistBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        setNetworkPeerWhitelistBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setNetworkPeerWhitelistBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setNetworkPeerWhitelistVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setNetworkPeerWhitelistVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setNetworkPeerWhitelistVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setNetworkPeerWhitelistVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setNetworkPeerWhitelistBuilder.setVersionMapping(setNetworkPeerWhitelistVersionBuilder.build());
        SET_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS = setNetworkPeerWhitelistBuilder.build();

        // Configured exactly like the set block above except for the path.
        IpcxRestHttpMappingOptions.Builder addNetworkPeerWhitelistBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkPeerWhitelist/add");
        addNetworkPeerWhitelistBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addNetworkPeerWhitelistBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addNetworkPeerWhitelistBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder addNetworkPeerWhitelistVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addNetworkPeerWhitelistVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addNetworkPeerWhitelistVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addNetworkPeerWhitelistVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addNetworkPeerWhitelistBuilder.setVersionMapping(addNetworkPeerWhitelistVersionBuilder.build());
        ADD_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS = addNetworkPeerWhitelistBuilder.build();

        // Only DELETE is accepted; like every DELETE block in this class it sets no receive buffer
        // size and maps no body, so any input has to come through parameters.
        IpcxRestHttpMappingOptions.Builder removeNetworkPeerWhitelistBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkPeerWhitelist/remove");
        removeNetworkPeerWhitelistBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        removeNetworkPeerWhitelistBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder removeNetworkPeerWhitelistVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeNetworkPeerWhitelistVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        removeNetworkPeerWhitelistVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        removeNetworkPeerWhitelistVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        removeNetworkPeerWhitelistBuilder.setVersionMapping(removeNetworkPeerWhitelistVersionBuilder.build());
        REMOVE_NETWORK_PEER_WHITELIST_FUNCTION_MAPPING_OPTIONS = removeNetworkPeerWhitelistBuilder.build();

        // A parameterised read returning JSON, paired with the text-body setter that follows.
        IpcxRestHttpMappingOptions.Builder getNetworkSecurityProfileNameBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkSecurityProfileName/get");
        getNetworkSecurityProfileNameBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getNetworkSecurityProfileNameBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getNetworkSecurityProfileNameVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getNetworkSecurityProfileNameVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getNetworkSecurityProfileNameVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getNetworkSecurityProfileNameVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getNetworkSecurityProfileNameBuilder.setVersionMapping(getNetworkSecurityProfileNameVersionBuilder.build());
        GET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS = getNetworkSecurityProfileNameBuilder.build();

        // The first of five setters that read a plain text body; the others are the port, TLS
        // port, tenant FQDN and override hostname setters.
        IpcxRestHttpMappingOptions.Builder setNetworkSecurityProfileNameBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/networkSecurityProfileName/set");
        setNetworkSecurityProfileNameBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        setNetworkSecurityProfileNameBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // The text value is small, so this setter uses the 1024 buffer shared by the other small
        // writes.
        setNetworkSecurityProfileNameBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setNetworkSecurityProfileNameVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // The body is read as text rather than JSON, so the value is sent on its own without a
        // surrounding JSON document.
        setNetworkSecurityProfileNameVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setNetworkSecurityProfileNameVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        // The request is text but the response is still JSON; among the text-body setters, only
        // this one does not also answer as text.
        setNetworkSecurityProfileNameVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // Exactly the five text-body setters switch the content type check off, and no other block
        // in this class calls setContentTypeCheck, so a client sending text with any content type
        // is not refused by this check.
        setNetworkSecurityProfileNameVersionBuilder.setContentTypeCheck(false);
        setNetworkSecurityProfileNameBuilder.setVersionMapping(setNetworkSecurityProfileNameVersionBuilder.build());
        SET_NETWORK_SECURITY_PROFILE_NAME_FUNCTION_MAPPING_OPTIONS = setNetworkSecurityProfileNameBuilder.build();

        // A parameterised read returning JSON; the variable and field names refer to a node object
        // while the path names a subtree object.
        IpcxRestHttpMappingOptions.Builder getNodeObjectBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/subTreeObject/get");
        getNodeObjectBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getNodeObjectBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getNodeObjectVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getNodeObjectVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getNodeObjectVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getNodeObjectVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getNodeObjectBuilder.setVersionMapping(getNodeObjectVersionBuilder.build());
        GET_NODE_OBJECT_FUNCTION_MAPPING_OPTIONS = getNodeObjectBuilder.build();

        // Removal is bound to DELETE only, with parameters mapped and no body, like the other
        // remove and clear endpoints.
        IpcxRestHttpMappingOptions.Builder removeNodeBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/remove");
        removeNodeBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        removeNodeBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder removeNodeVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeNodeVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        removeNodeVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        removeNodeVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        removeNodeBuilder.setVersionMapping(removeNodeVersionBuilder.build());
        REMOVE_NODE_FUNCTION_MAPPING_OPTIONS = removeNodeBuilder.build();

        // The get and set pairs for port, TLS port, tenant FQDN and override hostname are built
        // the same way, differing only in path and variable names.
        IpcxRestHttpMappingOptions.Builder getPortBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/port/get");
        getPortBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getPortBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getPortVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getPortVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getPortVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        // The response is mapped to text instead of JSON, so the value goes back as a bare string.
        getPortVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getPortBuilder.setVersionMapping(getPortVersionBuilder.build());
        GET_PORT_FUNCTION_MAPPING_OPTIONS = getPortBuilder.build();

        IpcxRestHttpMappingOptions.Builder setPortBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/port/set");
        // The methods are listed as PUT, POST here but as POST, PUT in the earlier blocks; both
        // lists name the same two methods.
        setPortBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setPortBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // A 1024 buffer is set, as for the other small text setters.
        setPortBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setPortVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // A text body carries the new value; together with the text response this makes the
        // endpoint plain text in both directions.
        setPortVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setPortVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setPortVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        // The content type check is off, as in every text-body setter, so the client's declared
        // content type is not checked here.
        setPortVersionBuilder.setContentTypeCheck(false);
        setPortBuilder.setVersionMapping(setPortVersionBuilder.build());
        SET_PORT_FUNCTION_MAPPING_OPTIONS = setPortBuilder.build();

        // The same read shape as the port get: parameters mapped, no body and a text response.
        IpcxRestHttpMappingOptions.Builder getTlsPortBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/tlsPort/get");
        getTlsPortBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getTlsPortBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getTlsPortVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getTlsPortVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getTlsPortVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getTlsPortVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getTlsPortBuilder.setVersionMapping(getTlsPortVersionBuilder.build());
        GET_TLS_PORT_FUNCTION_MAPPING_OPTIONS = getTlsPortBuilder.build();

        // Mirrors the port setter: PUT or POST, a 1024 buffer, a text body, text response and no
        // content type check.
        IpcxRestHttpMappingOptions.Builder setTlsPortBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/tlsPort/set");
        setTlsPortBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setTlsPortBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setTlsPortBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setTlsPortVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setTlsPortVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setTlsPortVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setTlsPortVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setTlsPortVersionBuilder.setContentTypeCheck(false);
        setTlsPortBuilder.setVersionMapping(setTlsPortVersionBuilder.build());
        SET_TLS_PORT_FUNCTION_MAPPING_OPTIONS = setTlsPortBuilder.build();

        // The path has an extra tenants segment, but the settings match the port get block
        // exactly.
        IpcxRestHttpMappingOptions.Builder getTenantFqdnBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/tenants/fqdn/get");
        getTenantFqdnBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getTenantFqdnBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getTenantFqdnVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getTenantFqdnVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getTenantFqdnVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getTenantFqdnVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getTenantFqdnBuilder.setVersionMapping(getTenantFqdnVersionBuilder.build());
        GET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS = getTenantFqdnBuilder.build();

        // Mirrors the port setter apart from the path; the body is read as text and the content
        // type is not checked.
        IpcxRestHttpMappingOptions.Builder setTenantFqdnBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/tenants/fqdn/set");
        setTenantFqdnBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setTenantFqdnBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setTenantFqdnBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setTenantFqdnVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setTenantFqdnVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setTenantFqdnVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setTenantFqdnVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setTenantFqdnVersionBuilder.setContentTypeCheck(false);
        setTenantFqdnBuilder.setVersionMapping(setTenantFqdnVersionBuilder.build());
        SET_TENANT_FQDN_FUNCTION_MAPPING_OPTIONS = setTenantFqdnBuilder.build();

        // A text-returning read with mapped parameters, like the port, TLS port and tenant FQDN
        // gets.
        IpcxRestHttpMappingOptions.Builder getOverrideHostnameBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/overrideHostname/get");
        getOverrideHostnameBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getOverrideHostnameBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getOverrideHostnameVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getOverrideHostnameVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getOverrideHostnameVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getOverrideHostnameVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getOverrideHostnameBuilder.setVersionMapping(getOverrideHostnameVersionBuilder.build());
        GET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS = getOverrideHostnameBuilder.build();

        // The last of the five text-body setters, with a 1024 buffer and the content type check
        // turned off.
        IpcxRestHttpMappingOptions.Builder setOverrideHostnameBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/overrideHostname/set");
        setOverrideHostnameBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setOverrideHostnameBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setOverrideHostnameBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setOverrideHostnameVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setOverrideHostnameVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setOverrideHostnameVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setOverrideHostnameVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setOverrideHostnameVersionBuilder.setContentTypeCheck(false);
        setOverrideHostnameBuilder.setVersionMapping(setOverrideHostnameVersionBuilder.build());
        SET_OVERRIDE_HOSTNAME_FUNCTION_MAPPING_OPTIONS = setOverrideHostnameBuilder.build();

        // A parameterised read returning JSON; the related upload endpoints below choose a request
        // type and a binary upload body instead of JSON.
        IpcxRestHttpMappingOptions.Builder getCertificateBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificates/get");
        getCertificateBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getCertificateBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getCertificateVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getCertificateVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getCertificateVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getCertificateVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getCertificateBuilder.setVersionMapping(getCertificateVersionBuilder.build());
        GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS = getCertificateBuilder.build();

        // Certificate upload: PUT or POST with a binary file upload body and a JSON response.
        IpcxRestHttpMappingOptions.Builder setCertificateBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificates/set");
        setCertificateBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setCertificateBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // Keeps the 1024 buffer, while the chain set and add endpoints use 8196 for the same kind
        // of upload.
        setCertificateBuilder.setReceiveBufferSize(1024);
        // PAYLOAD is chosen for this upload and for the chain set and add endpoints, whereas
        // trusted certificate add chooses STREAM; no other block sets a request type.
        setCertificateBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
        IpcxRestHttpVersionMappingOptions.Builder setCertificateVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Four blocks read the body as a binary file upload: this one, chain set, chain add and
        // trusted certificate add.
        setCertificateVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        setCertificateVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setCertificateVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setCertificateBuilder.setVersionMapping(setCertificateVersionBuilder.build());
        SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS = setCertificateBuilder.build();

        // Built exactly like the certificate chain get block below, GET only with mapped
        // parameters and JSON output; only the paths differ.
        IpcxRestHttpMappingOptions.Builder requestCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/request");
        requestCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        requestCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder requestCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        requestCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        requestCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        requestCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        requestCertificateChainBuilder.setVersionMapping(requestCertificateChainVersionBuilder.build());
        REQUEST_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = requestCertificateChainBuilder.build();

        // The read counterpart of the chain upload endpoints, with no body and a JSON response.
        IpcxRestHttpMappingOptions.Builder getCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/get");
        getCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getCertificateChainBuilder.setVersionMapping(getCertificateChainVersionBuilder.build());
        GET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = getCertificateChainBuilder.build();

        // A chain upload: PUT or POST with a PAYLOAD request type and a binary file upload body.
        IpcxRestHttpMappingOptions.Builder setCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/set");
        setCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 8196 is used only by this block and the chain add block; the value is set as it stands.
        setCertificateChainBuilder.setReceiveBufferSize(8196);
        setCertificateChainBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
        IpcxRestHttpVersionMappingOptions.Builder setCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        setCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setCertificateChainBuilder.setVersionMapping(setCertificateChainVersionBuilder.build());
        SET_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = setCertificateChainBuilder.build();

        // Identical to the chain set block apart from its path: same buffer, request type, body
        // mapping and response.
        IpcxRestHttpMappingOptions.Builder addCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/add");
        addCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        addCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addCertificateChainBuilder.setReceiveBufferSize(8196);
        addCertificateChainBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
        IpcxRestHttpVersionMappingOptions.Builder addCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        addCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addCertificateChainBuilder.setVersionMapping(addCertificateChainVersionBuilder.build());
        ADD_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = addCertificateChainBuilder.build();

        // Remove and clear on the chain are both DELETE only with mapped parameters and a JSON
        // response, differing only in path.
        IpcxRestHttpMappingOptions.Builder removeCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/remove");
        removeCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        removeCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder removeCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        removeCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        removeCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        removeCertificateChainBuilder.setVersionMapping(removeCertificateChainVersionBuilder.build());
        REMOVE_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = removeCertificateChainBuilder.build();

        // Settings identical to the chain remove block above.
        IpcxRestHttpMappingOptions.Builder clearCertificateChainBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/certificateChain/clear");
        clearCertificateChainBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        clearCertificateChainBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder clearCertificateChainVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        clearCertificateChainVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        clearCertificateChainVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        clearCertificateChainVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        clearCertificateChainBuilder.setVersionMapping(clearCertificateChainVersionBuilder.build());
        CLEAR_CERTIFICATE_CHAIN_FUNCTION_MAPPING_OPTIONS = clearCertificateChainBuilder.build();

        // A parameterised read of the trusted certificates with a JSON response.
        IpcxRestHttpMappingOptions.Builder getTrustedCertificatesBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/trustedCertificates/get");
        getTrustedCertificatesBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getTrustedCertificatesBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getTrustedCertificatesVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getTrustedCertificatesVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getTrustedCertificatesVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getTrustedCertificatesVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getTrustedCertificatesBuilder.setVersionMapping(getTrustedCertificatesVersionBuilder.build());
        GET_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS = getTrustedCertificatesBuilder.build();

        // POST or PUT with a binary file upload body, like the certificate uploads, but with a
        // different request type.
        IpcxRestHttpMappingOptions.Builder addTrustedCertificatesBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/trustedCertificates/add");
        addTrustedCertificatesBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addTrustedCertificatesBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addTrustedCertificatesBuilder.setReceiveBufferSize(1024);
        // STREAM is set here, unlike the PAYLOAD used by the three other binary upload endpoints,
        // even though the buffer stays at 1024.
        addTrustedCertificatesBuilder.setRequestType(IpcxRestRequestType.STREAM);
        IpcxRestHttpVersionMappingOptions.Builder addTrustedCertificatesVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addTrustedCertificatesVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        addTrustedCertificatesVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addTrustedCertificatesVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addTrustedCertificatesBuilder.setVersionMapping(addTrustedCertificatesVersionBuilder.build());
        ADD_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS = addTrustedCertificatesBuilder.build();

        // DELETE only, with no body and mapped parameters, like the other clear endpoints.
        IpcxRestHttpMappingOptions.Builder clearTrustedCertificatesBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/trustedCertificates/clear");
        clearTrustedCertificatesBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        clearTrustedCertificatesBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder clearTrustedCertificatesVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        clearTrustedCertificatesVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        clearTrustedCertificatesVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        clearTrustedCertificatesVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        clearTrustedCertificatesBuilder.setVersionMapping(clearTrustedCertificatesVersionBuilder.build());
        CLEAR_TRUSTED_CERTIFICATES_FUNCTION_MAPPING_OPTIONS = clearTrustedCertificatesBuilder.build();

        // The transport connection endpoints follow the usual split: GET for reading, POST or PUT
        // with a JSON body for add and set, and DELETE for remove and clear.
        IpcxRestHttpMappingOptions.Builder getTransportConnectionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/transportConnections/get");
        getTransportConnectionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getTransportConnectionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder getTransportConnectionsVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getTransportConnectionsVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getTransportConnectionsVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getTransportConnectionsVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getTransportConnectionsBuilder.setVersionMapping(getTransportConnectionsVersionBuilder.build());
        GET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS = getTransportConnectionsBuilder.build();

        // Add takes a JSON body with a 1024 buffer; its settings are identical to the set block
        // further down.
        IpcxRestHttpMappingOptions.Builder addTransportConnectionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/transportConnections/add");
        addTransportConnectionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addTransportConnectionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        addTransportConnectionsBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder addTransportConnectionsVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addTransportConnectionsVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addTransportConnectionsVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addTransportConnectionsVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addTransportConnectionsBuilder.setVersionMapping(addTransportConnectionsVersionBuilder.build());
        ADD_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS = addTransportConnectionsBuilder.build();

        // DELETE only with parameters mapped; the variable and field use the singular connection
        // while the path uses the plural.
        IpcxRestHttpMappingOptions.Builder removeTransportConnectionBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/transportConnections/remove");
        removeTransportConnectionBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        removeTransportConnectionBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder removeTransportConnectionVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeTransportConnectionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        removeTransportConnectionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        removeTransportConnectionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        removeTransportConnectionBuilder.setVersionMapping(removeTransportConnectionVersionBuilder.build());
        REMOVE_TRANSPORT_CONNECTION_FUNCTION_MAPPING_OPTIONS = removeTransportConnectionBuilder.build();

        // Same configuration as the add block, listing POST before PUT.
        IpcxRestHttpMappingOptions.Builder setTransportConnectionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/transportConnections/set");
        setTransportConnectionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        setTransportConnectionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setTransportConnectionsBuilder.setReceiveBufferSize(1024);
        IpcxRestHttpVersionMappingOptions.Builder setTransportConnectionsVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setTransportConnectionsVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setTransportConnectionsVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setTransportConnectionsVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setTransportConnectionsBuilder.setVersionMapping(setTransportConnectionsVersionBuilder.build());
        SET_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS = setTransportConnectionsBuilder.build();

        // The final DELETE endpoint, configured like the other clear blocks.
        IpcxRestHttpMappingOptions.Builder clearTransportConnectionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/transportConnections/clear");
        clearTransportConnectionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        clearTransportConnectionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        IpcxRestHttpVersionMappingOptions.Builder clearTransportConnectionsVersionBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        clearTransportConnectionsVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        clearTransportConnectionsVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        clearTransportConnectionsVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        clearTransportConnectionsBuilder.setVersionMapping(clearTransportConnectionsVersionBuilder.build());
        // The last of the 41 assignments; an exception from any builder call in this block would
        // make class initialization fail, and with it every field of the class would be
        // unreachable.
        CLEAR_TRANSPORT_CONNECTIONS_FUNCTION_MAPPING_OPTIONS = clearTransportConnectionsBuilder.build();
    }
}

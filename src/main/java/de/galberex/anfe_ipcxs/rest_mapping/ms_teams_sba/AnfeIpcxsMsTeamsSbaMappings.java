/*
 * Builds a fixed table of twenty-four HTTP route descriptors under the /api/sba/ prefix, one
 * public constant per route, once during class initialization. Each descriptor pairs a path, its
 * allowed HTTP methods and one request domain with a nested version mapping. That mapping chooses
 * how the request body and request parameters are mapped in and how the response body is mapped
 * out. Most routes come in get/set pairs: readers use GET and map no request body, writers use PUT
 * with a receive buffer, and three action routes use POST. The constants are final references,
 * assigned in the static block and never reassigned afterwards.
 */
package de.galberex.anfe_ipcxs.rest_mapping.ms_teams_sba;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestRequestType;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Declares no constructor and no instance fields, so the public static final constants are the
 * class's whole surface. The first access to any of them triggers class initialization, which runs
 * the static block below completely before a value is handed out.
 */
public class AnfeIpcxsMsTeamsSbaMappings {

    /**
     * Reads /api/sba/get with GET only and answers in JSON, with nothing mapped from the request
     * body or the parameters.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/set with PUT only, mapping a JSON body in through a 10240-byte receive
     * buffer and answering in JSON, so it uses the same reply format as its reader.
     */
    public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/users/get; every setting matches GET_FUNCTION_MAPPING_OPTIONS except the
     * path.
     */
    public static final IpcxRestHttpMappingOptions GET_USERS_FUNCTION_MAPPING_OPTIONS;
    /**
     * Accepts POST on /api/sba/users/refresh, maps no body or parameters in, but still answers in
     * JSON, unlike the enable and disable routes.
     */
    public static final IpcxRestHttpMappingOptions REFRESH_USERS_FUNCTION_MAPPING_OPTIONS;

    /**
     * Accepts POST on /api/sba/enable, and its version mapping maps nothing in and nothing out.
     */
    public static final IpcxRestHttpMappingOptions ENABLE_FUNCTION_MAPPING_OPTIONS;
    /**
     * Counterpart of ENABLE_FUNCTION_MAPPING_OPTIONS on /api/sba/disable, identical in method and
     * in all three mappings.
     */
    public static final IpcxRestHttpMappingOptions DISABLE_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/status/get with GET and answers in JSON, but unlike most readers it maps
     * request parameters.
     */
    public static final IpcxRestHttpMappingOptions GET_STATUS_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/privateKey/get with GET and answers with a binary file download instead of
     * JSON or text.
     */
    public static final IpcxRestHttpMappingOptions GET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/privateKey/set with PUT, taking a binary file upload plus request
     * parameters, marked as a PAYLOAD request with an 8192-byte receive buffer.
     */
    public static final IpcxRestHttpMappingOptions SET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/certificate/get as a binary download, like the private key reader, but it
     * also maps request parameters.
     */
    public static final IpcxRestHttpMappingOptions GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/certificate/set, configured the same as
     * SET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS in every setting but the path.
     */
    public static final IpcxRestHttpMappingOptions SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/fingerprint/get with GET, maps nothing in and answers in JSON.
     */
    public static final IpcxRestHttpMappingOptions GET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/fingerprint/set; it is the one route that accepts two methods, PUT and POST.
     */
    public static final IpcxRestHttpMappingOptions SET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/ipAddress/get with GET and answers in text.
     */
    public static final IpcxRestHttpMappingOptions GET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/ipAddress/set with PUT, taking text plus request parameters, answering in
     * text, with the content type check switched off.
     */
    public static final IpcxRestHttpMappingOptions SET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/identity/get with GET and answers in text.
     */
    public static final IpcxRestHttpMappingOptions GET_IDENTITY_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/identity/set with PUT, taking text without parameters and answering in text,
     * with the content type check switched off and a 10240-byte buffer.
     */
    public static final IpcxRestHttpMappingOptions SET_IDENTITY_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/tenantId/get with GET and answers in text.
     */
    public static final IpcxRestHttpMappingOptions GET_TENANT_ID_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/tenantId/set; every setting matches SET_APPLICATION_FUNCTION_MAPPING_OPTIONS
     * except the path.
     */
    public static final IpcxRestHttpMappingOptions SET_TENANT_ID_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/application/get with GET and answers in text, set up exactly like the
     * tenantId reader apart from the path.
     */
    public static final IpcxRestHttpMappingOptions GET_APPLICATION_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/application/set with PUT, taking text without parameters through an
     * 8192-byte buffer and answering in text, with the content type check off.
     */
    public static final IpcxRestHttpMappingOptions SET_APPLICATION_FUNCTION_MAPPING_OPTIONS;

    /**
     * Writes /api/sba/secret/set with PUT, text in and nothing out; none of these constants reads
     * this path back.
     */
    public static final IpcxRestHttpMappingOptions SET_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS;

    /**
     * Reads /api/sba/log/get with GET and answers in JSON.
     */
    public static final IpcxRestHttpMappingOptions GET_LOG_FUNCTION_MAPPING_OPTIONS;
    /**
     * Writes /api/sba/log/set; it matches SET_FUNCTION_MAPPING_OPTIONS in every setting but the
     * path.
     */
    public static final IpcxRestHttpMappingOptions SET_LOG_FUNCTION_MAPPING_OPTIONS;

    static {

        // Every route below follows the same steps. Create the outer builder from the path, set
        // methods and the request domain, plus buffer size or request type where needed. Then fill
        // a fresh version builder with the three mapping choices, attach its built result with
        // setVersionMapping, and only then build the outer options, so the mapping is already set
        // when build() runs.
        final IpcxRestHttpMappingOptions.Builder getFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/get");
        getFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        // Every route passes this same string literal as its only request domain, but a new
        // WebServerRequestDomainSet and WebServerRequestDomain are created per route rather than
        // shared. Changing the domain therefore means editing all twenty-four lines.
        getFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Every GET route maps nothing from the body, so readers differ only in parameter and
        // response mapping. JSON is used here and for users, status, fingerprint and log; text for
        // ipAddress, identity, tenantId and application; binary download for privateKey and
        // certificate.
        getFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getFunctionBuilder.setVersionMapping(getFunctionVersionBuilder.build());
        // The compiler requires each static final field to be assigned exactly once in this block,
        // so dropping or duplicating any of these twenty-four assignments stops compilation. If a
        // builder call throws anywhere in the block, class initialization fails with
        // ExceptionInInitializerError, and later uses of the class throw NoClassDefFoundError.
        GET_FUNCTION_MAPPING_OPTIONS = getFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/set");
        // Nine routes accept PUT alone; fingerprint/set is the tenth PUT route and also takes
        // POST. With 11 GET-only and 3 POST-only routes, that makes 24 in all.
        setFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // Only writer routes call setReceiveBufferSize, with one of two values. 10240 (10 × 1024)
        // is used by the three JSON writers and by identity/set. 8192 (8 × 1024) is used by the
        // privateKey, certificate, ipAddress, tenantId and application writers. secret/set never
        // calls the setter, so it keeps whatever the builder holds without it.
        setFunctionBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // MAP_FROM_JSON is chosen by exactly three writers: this one, fingerprint/set and log/set.
        setFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        setFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setFunctionBuilder.setVersionMapping(setFunctionVersionBuilder.build());
        SET_FUNCTION_MAPPING_OPTIONS = setFunctionBuilder.build();

        // This block repeats the /api/sba/get block setting for setting apart from the path, so a
        // format change to one reader does not carry over to the other.
        final IpcxRestHttpMappingOptions.Builder getUsersFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/users/get");
        getUsersFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getUsersFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getUsersFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getUsersFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getUsersFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getUsersFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getUsersFunctionBuilder.setVersionMapping(getUsersFunctionVersionBuilder.build());
        GET_USERS_FUNCTION_MAPPING_OPTIONS = getUsersFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder refreshUsersFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/users/refresh");
        // This route accepts POST rather than GET, yet its version mapping matches the plain JSON
        // readers, so it maps nothing in and still answers in JSON.
        refreshUsersFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST);
        refreshUsersFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder refreshUsersFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        refreshUsersFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        refreshUsersFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        refreshUsersFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        refreshUsersFunctionBuilder.setVersionMapping(refreshUsersFunctionVersionBuilder.build());
        REFRESH_USERS_FUNCTION_MAPPING_OPTIONS = refreshUsersFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder enableFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/enable");
        enableFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST);
        enableFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder enableFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        enableFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        enableFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // MAP_TO_NOTHING as the response mapping appears on only three routes: enable, disable and
        // secret/set.
        enableFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        enableFunctionBuilder.setVersionMapping(enableFunctionVersionBuilder.build());
        ENABLE_FUNCTION_MAPPING_OPTIONS = enableFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder disableFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/disable");
        // The disable block repeats the enable block line for line except for the path, so the two
        // must be edited together to stay alike.
        disableFunctionBuilder.setSupportedMethods(WebServerHttpMethod.POST);
        disableFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder disableFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        disableFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        disableFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        disableFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        disableFunctionBuilder.setVersionMapping(disableFunctionVersionBuilder.build());
        DISABLE_FUNCTION_MAPPING_OPTIONS = disableFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getStatusFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/status/get");
        getStatusFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getStatusFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getStatusFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getStatusFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        // MAP_TO_PARAMS is what sets this reader apart; status/get and certificate/get are the
        // only GET routes that map request parameters, and every other GET uses MAP_TO_NOTHING.
        getStatusFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getStatusFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getStatusFunctionBuilder.setVersionMapping(getStatusFunctionVersionBuilder.build());
        GET_STATUS_FUNCTION_MAPPING_OPTIONS = getStatusFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getPrivateKeyFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/privateKey/get");
        getPrivateKeyFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getPrivateKeyFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getPrivateKeyFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getPrivateKeyFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getPrivateKeyFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // MAP_TO_BINARY_FILE_DOWNLOAD is shared only with certificate/get; this reader maps no
        // parameters, while the certificate reader does.
        getPrivateKeyFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);
        getPrivateKeyFunctionBuilder.setVersionMapping(getPrivateKeyFunctionVersionBuilder.build());
        GET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS = getPrivateKeyFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setPrivateKeyFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/privateKey/set");
        setPrivateKeyFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setPrivateKeyFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 8192 is also the buffer for the certificate writer, so the two binary upload routes
        // share the same size.
        setPrivateKeyFunctionBuilder.setReceiveBufferSize(8192);
        // setRequestType is called on only two routes, this one and certificate/set, both with
        // PAYLOAD; every other route keeps whatever request type the builder holds by default.
        setPrivateKeyFunctionBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
        final IpcxRestHttpVersionMappingOptions.Builder setPrivateKeyFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // The binary upload body mapping comes here with parameter mapping and a JSON reply;
        // certificate/set repeats this exact trio, together with the same PAYLOAD type and 8192
        // buffer.
        setPrivateKeyFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        setPrivateKeyFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setPrivateKeyFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setPrivateKeyFunctionBuilder.setVersionMapping(setPrivateKeyFunctionVersionBuilder.build());
        SET_PRIVATE_KEY_FUNCTION_MAPPING_OPTIONS = setPrivateKeyFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getCertificateFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/certificate/get");
        getCertificateFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getCertificateFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getCertificateFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getCertificateFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        // This is the one binary reader that maps request parameters; privateKey/get uses
        // MAP_TO_NOTHING for them.
        getCertificateFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getCertificateFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);
        getCertificateFunctionBuilder.setVersionMapping(getCertificateFunctionVersionBuilder.build());
        GET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS = getCertificateFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setCertificateFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/certificate/set");
        setCertificateFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setCertificateFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setCertificateFunctionBuilder.setReceiveBufferSize(8192);
        // Same request type, buffer size and mappings as the private key writer, so changes to
        // upload handling for one route usually mean editing the other block too.
        setCertificateFunctionBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
        final IpcxRestHttpVersionMappingOptions.Builder setCertificateFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setCertificateFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
        setCertificateFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setCertificateFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setCertificateFunctionBuilder.setVersionMapping(setCertificateFunctionVersionBuilder.build());
        SET_CERTIFICATE_FUNCTION_MAPPING_OPTIONS = setCertificateFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getFingerprintFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/fingerprint/get");
        getFingerprintFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getFingerprintFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getFingerprintFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getFingerprintFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getFingerprintFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getFingerprintFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getFingerprintFunctionBuilder.setVersionMapping(getFingerprintFunctionVersionBuilder.build());
        GET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS = getFingerprintFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setFingerprintFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/fingerprint/set");
        // setSupportedMethods takes several methods here, which makes this the only route
        // reachable by both PUT and POST; every other route passes one method.
        setFingerprintFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setFingerprintFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setFingerprintFunctionBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setFingerprintFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setFingerprintFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        // fingerprint/set is the only route that combines a JSON request body with request
        // parameter mapping; /api/sba/set and log/set map no parameters.
        setFingerprintFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setFingerprintFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setFingerprintFunctionBuilder.setVersionMapping(setFingerprintFunctionVersionBuilder.build());
        SET_FINGERPRINT_FUNCTION_MAPPING_OPTIONS = setFingerprintFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getIpAddressFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/ipAddress/get");
        getIpAddressFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getIpAddressFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getIpAddressFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getIpAddressFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getIpAddressFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // The ipAddress, identity, tenantId and application routes answer in text from both reader
        // and writer, so each pair keeps one format in both directions.
        getIpAddressFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getIpAddressFunctionBuilder.setVersionMapping(getIpAddressFunctionVersionBuilder.build());
        GET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS = getIpAddressFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setIpAddressFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/ipAddress/set");
        setIpAddressFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setIpAddressFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setIpAddressFunctionBuilder.setReceiveBufferSize(8192);
        final IpcxRestHttpVersionMappingOptions.Builder setIpAddressFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // MAP_FROM_TEXT is chosen by five writers: ipAddress, identity, tenantId, application and
        // secret.
        setIpAddressFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        // ipAddress/set is the only text writer that also maps request parameters; the other four
        // use MAP_TO_NOTHING.
        setIpAddressFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setIpAddressFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        // setContentTypeCheck(false) is called on the version builder, not the outer builder, and
        // only for the ipAddress, identity, tenantId and application writers. secret/set takes
        // text too but does not call it, so it keeps the builder's default.
        setIpAddressFunctionVersionBuilder.setContentTypeCheck(false);
        setIpAddressFunctionBuilder.setVersionMapping(setIpAddressFunctionVersionBuilder.build());
        SET_IP_ADDRESS_FUNCTION_MAPPING_OPTIONS = setIpAddressFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getIdentityFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/identity/get");
        getIdentityFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getIdentityFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getIdentityFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getIdentityFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getIdentityFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getIdentityFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getIdentityFunctionBuilder.setVersionMapping(getIdentityFunctionVersionBuilder.build());
        GET_IDENTITY_FUNCTION_MAPPING_OPTIONS = getIdentityFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setIdentityFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/identity/set");
        setIdentityFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setIdentityFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // identity/set is the only text writer given 10240 bytes; ipAddress, tenantId and
        // application use 8192.
        setIdentityFunctionBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setIdentityFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Apart from buffer size and parameter mapping, this block matches the ipAddress writer:
        // text in, text out, content type check off.
        setIdentityFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setIdentityFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        setIdentityFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setIdentityFunctionVersionBuilder.setContentTypeCheck(false);
        setIdentityFunctionBuilder.setVersionMapping(setIdentityFunctionVersionBuilder.build());
        SET_IDENTITY_FUNCTION_MAPPING_OPTIONS = setIdentityFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getTenantIdFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/tenantId/get");
        getTenantIdFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getTenantIdFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getTenantIdFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getTenantIdFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getTenantIdFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getTenantIdFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getTenantIdFunctionBuilder.setVersionMapping(getTenantIdFunctionVersionBuilder.build());
        GET_TENANT_ID_FUNCTION_MAPPING_OPTIONS = getTenantIdFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setTenantIdFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/tenantId/set");
        setTenantIdFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setTenantIdFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setTenantIdFunctionBuilder.setReceiveBufferSize(8192);
        final IpcxRestHttpVersionMappingOptions.Builder setTenantIdFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // tenantId/set and application/set match in every setting but the path: PUT, 8192 bytes,
        // text in without parameters, text out, content type check off.
        setTenantIdFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setTenantIdFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        setTenantIdFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setTenantIdFunctionVersionBuilder.setContentTypeCheck(false);
        setTenantIdFunctionBuilder.setVersionMapping(setTenantIdFunctionVersionBuilder.build());
        SET_TENANT_ID_FUNCTION_MAPPING_OPTIONS = setTenantIdFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getApplicationFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/application/get");
        getApplicationFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getApplicationFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getApplicationFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getApplicationFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getApplicationFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        getApplicationFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        getApplicationFunctionBuilder.setVersionMapping(getApplicationFunctionVersionBuilder.build());
        GET_APPLICATION_FUNCTION_MAPPING_OPTIONS = getApplicationFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setApplicationFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/application/set");
        setApplicationFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setApplicationFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        setApplicationFunctionBuilder.setReceiveBufferSize(8192);
        final IpcxRestHttpVersionMappingOptions.Builder setApplicationFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setApplicationFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setApplicationFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        setApplicationFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        setApplicationFunctionVersionBuilder.setContentTypeCheck(false);
        setApplicationFunctionBuilder.setVersionMapping(setApplicationFunctionVersionBuilder.build());
        SET_APPLICATION_FUNCTION_MAPPING_OPTIONS = setApplicationFunctionBuilder.build();

        // This writer calls neither setReceiveBufferSize nor setContentTypeCheck, so both keep the
        // builders' defaults, unlike the other four text writers.
        final IpcxRestHttpMappingOptions.Builder setClientSecretFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/secret/set");
        setClientSecretFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setClientSecretFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder setClientSecretFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setClientSecretFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setClientSecretFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // With MAP_TO_NOTHING on the response, this writer joins enable and disable as the routes
        // whose version mapping defines no reply body format.
        setClientSecretFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        setClientSecretFunctionBuilder.setVersionMapping(setClientSecretFunctionVersionBuilder.build());
        SET_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS = setClientSecretFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder getLogFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/log/get");
        getLogFunctionBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getLogFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder getLogFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getLogFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getLogFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // log/get returns JSON and maps nothing in, configured like the /api/sba/get reader apart
        // from the path.
        getLogFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getLogFunctionBuilder.setVersionMapping(getLogFunctionVersionBuilder.build());
        GET_LOG_FUNCTION_MAPPING_OPTIONS = getLogFunctionBuilder.build();

        final IpcxRestHttpMappingOptions.Builder setLogFunctionBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/sba/log/set");
        setLogFunctionBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setLogFunctionBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // The 10240 buffer matches the other JSON writers, /api/sba/set and fingerprint/set.
        setLogFunctionBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setLogFunctionVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setLogFunctionVersionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setLogFunctionVersionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        setLogFunctionVersionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setLogFunctionBuilder.setVersionMapping(setLogFunctionVersionBuilder.build());
        // This is the last assignment; once it completes, all twenty-four constants hold built
        // options and class initialization is finished.
        SET_LOG_FUNCTION_MAPPING_OPTIONS = setLogFunctionBuilder.build();
    }
}

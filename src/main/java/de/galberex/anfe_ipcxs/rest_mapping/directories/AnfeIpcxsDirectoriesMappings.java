/*
 * Builds, once when the class loads, the REST mapping options for five directory endpoints and
 * publishes them as final static fields. Each endpoint follows the same steps: an outer builder is
 * created from its URL path and given allowed HTTP methods and a request domain, and usually a
 * receive buffer size. A separate version-mapping builder then fixes how the request body, the
 * request parameters and the response body are mapped. That version mapping is built and attached
 * to the outer builder before the outer build() is called, so the finished options carry it. All
 * five endpoints share the single request domain "ANYNODEFE_REST_API" and map request parameters
 * with MAP_TO_PARAMS.
 */
package de.galberex.anfe_ipcxs.rest_mapping.directories;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsDirectoriesMappings {

    /**
     * Read-only endpoint: GET only, no request body, JSON response. It is the only one of the five
     * that never calls setReceiveBufferSize, so it gets whatever the builder uses when none is
     * set.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    /**
     * Deletion endpoint: DELETE only, the body is read as text and no response body is mapped.
     */
    public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS;
    /**
     * Client-secret endpoint: the secret arrives as a text body with content-type checking off,
     * and nothing comes back in the response body.
     */
    public static final IpcxRestHttpMappingOptions SET_AAD_OAUTH_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS;

    static {
        IpcxRestHttpMappingOptions.Builder getMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/directories/get");
        // Only GET is accepted here, which matches the body mapping below that reads nothing from
        // the request body.
        getMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

        IpcxRestHttpVersionMappingOptions.Builder getVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Input for this endpoint comes only through request parameters, because the body maps
        // from nothing while parameters go through MAP_TO_PARAMS.
        getVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

        getMappingOptionsBuilder.setVersionMapping(getVersionMappingOptionsBuilder.build());

        GET_FUNCTION_MAPPING_OPTIONS = getMappingOptionsBuilder.build();


        IpcxRestHttpMappingOptions.Builder removeMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/directories/remove");
        removeMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        // Receives are capped at a 1024-byte buffer. The same value is used for add, set and the
        // client secret, while the forwarded-session mappings use 8 * 1024 = 8192.
        removeMappingOptionsBuilder.setReceiveBufferSize(1024);
        removeMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

        IpcxRestHttpVersionMappingOptions.Builder removeVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        removeVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        removeVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        // Content-type checking is disabled only on the two MAP_FROM_TEXT mappings, here and for
        // the client secret. The JSON-body mappings never call setContentTypeCheck and keep the
        // builder's setting.
        removeVersionMappingOptionsBuilder.setContentTypeCheck(false);

        removeMappingOptionsBuilder.setVersionMapping(removeVersionMappingOptionsBuilder.build());

        REMOVE_FUNCTION_MAPPING_OPTIONS = removeMappingOptionsBuilder.build();


        IpcxRestHttpMappingOptions.Builder addStaticUserDirectoryMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/directories/staticUserDirectories/add");
        // Both POST and PUT reach the same add function.
        addStaticUserDirectoryMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addStaticUserDirectoryMappingOptionsBuilder.setReceiveBufferSize(1024);
        addStaticUserDirectoryMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

        IpcxRestHttpVersionMappingOptions.Builder addStaticUserDirectoryVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Add takes a JSON body and answers with JSON, the same body mappings as set uses.
        addStaticUserDirectoryVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addStaticUserDirectoryVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addStaticUserDirectoryVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

        addStaticUserDirectoryMappingOptionsBuilder.setVersionMapping(addStaticUserDirectoryVersionMappingOptionsBuilder.build());

        ADD_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS = addStaticUserDirectoryMappingOptionsBuilder.build();


        IpcxRestHttpMappingOptions.Builder setStaticUserDirectoryMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/directories/staticUserDirectories/set");
        // Set is configured exactly like add apart from its path; the two allowed methods are only
        // listed in the other order.
        setStaticUserDirectoryMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        setStaticUserDirectoryMappingOptionsBuilder.setReceiveBufferSize(1024);
        setStaticUserDirectoryMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

        IpcxRestHttpVersionMappingOptions.Builder setStaticUserDirectoryVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setStaticUserDirectoryVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setStaticUserDirectoryVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setStaticUserDirectoryVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

        setStaticUserDirectoryMappingOptionsBuilder.setVersionMapping(setStaticUserDirectoryVersionMappingOptionsBuilder.build());

        SET_STATIC_USER_DIRECTORY_FUNCTION_MAPPING_OPTIONS = setStaticUserDirectoryMappingOptionsBuilder.build();


        // The path sits under azureActiveDirectories, unlike the staticUserDirectories paths of
        // add and set.
        IpcxRestHttpMappingOptions.Builder setAadOauthClientSecretMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/directories/azureActiveDirectories/clientSecret/set");
        setAadOauthClientSecretMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        setAadOauthClientSecretMappingOptionsBuilder.setReceiveBufferSize(1024);
        setAadOauthClientSecretMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

        IpcxRestHttpVersionMappingOptions.Builder setAadOauthClientSecretVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // The body is mapped as plain text rather than JSON, so the function gets the raw body.
        setAadOauthClientSecretVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
        setAadOauthClientSecretVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setAadOauthClientSecretVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        setAadOauthClientSecretVersionMappingOptionsBuilder.setContentTypeCheck(false);

        setAadOauthClientSecretMappingOptionsBuilder.setVersionMapping(setAadOauthClientSecretVersionMappingOptionsBuilder.build());

        // This is the last of the five final fields. Java requires each of them to be assigned
        // exactly once before the static block ends, so a new endpoint field needs its own
        // assignment in this block.
        SET_AAD_OAUTH_CLIENT_SECRET_FUNCTION_MAPPING_OPTIONS = setAadOauthClientSecretMappingOptionsBuilder.build();
    }

}

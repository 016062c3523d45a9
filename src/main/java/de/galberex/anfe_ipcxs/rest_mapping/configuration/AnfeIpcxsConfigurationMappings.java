/*
 * Defines six static route-option constants for the configuration endpoints under
 * /api/anynodeConfig, each built through the same builder chain when the class is first
 * initialized. Each chain sets a path, one HTTP method, the same single request domain, and a
 * version mapping for request body, request parameters and response body. Get returns a binary
 * file download, set accepts a streamed binary upload, commit and revert take no body and return
 * nothing, and clean and status reply with JSON. All six map request parameters to params.
 */
package de.galberex.anfe_ipcxs.rest_mapping.configuration;

import de.galberex.ipcx_rest.IpcxRestFileUploadMappingOptions;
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
 * Holds the options as public static final fields. Every field repeats the same domain name
 * string, so changing the domain means editing each of the six builders.
 */
public class AnfeIpcxsConfigurationMappings {

    /**
     * GET with no request body. Parameters are mapped to params, and the response is sent as a
     * binary file download, so callers receive file content rather than JSON.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/get")
                    .setSupportedMethods(WebServerHttpMethod.GET)
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD)
                            .build())
                    .build();

    /**
     * Unlike the other five, this route sets STREAM as its request type, a receive buffer of
     * 102400 and two size limits. setMaxSize and setMaxFileSize both receive 100 * 1024 * 1024,
     * which evaluates to 104857600 and fits in an int, so the file upload limit and the overall
     * limit are equal. Changing one without the other makes them differ.
     */
    public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/set")
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setSupportedMethods(WebServerHttpMethod.PUT)
                    .setReceiveBufferSize(102400)
                    .setRequestType(IpcxRestRequestType.STREAM)
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING)
                            .setFileUploadMapping(IpcxRestFileUploadMappingOptions.Builder.newInstance()
                                    .setMaxFileSize(100 * 1024 * 1024)
                                    .build())
                            .build())
                    .setMaxSize(100 * 1024 * 1024)
                    .build();

    /**
     * POST with no body and nothing in the response, so parameters carry all the input this
     * mapping declares. Its options match revert's in every respect except the path.
     */
    public static final IpcxRestHttpMappingOptions COMMIT_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/commit")
                    .setSupportedMethods(WebServerHttpMethod.POST)
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING)
                            .build())
                    .build();

    /**
     * Shares every option with commit apart from the path. Editing one leaves the other unchanged,
     * so the two must be kept aligned by hand if they should match.
     */
    public static final IpcxRestHttpMappingOptions REVERT_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/revert")
                    .setSupportedMethods(WebServerHttpMethod.POST)
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING)
                            .build())
                    .build();

    /**
     * The one route in this class that uses DELETE. It takes no body and replies with JSON,
     * whereas commit and revert answer with no body.
     */
    public static final IpcxRestHttpMappingOptions CLEAN_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/clean")
                    .setSupportedMethods(WebServerHttpMethod.DELETE)
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON)
                            .build())
                    .build();

    /**
     * Uses the same GET method as the get route but a path ending in status/get. It returns JSON
     * instead of a binary file download.
     */
    public static final IpcxRestHttpMappingOptions GET_STATUS_FUNCTION_MAPPING_OPTIONS =
            IpcxRestHttpMappingOptions.Builder.newInstance("/api/anynodeConfig/status/get")
                    .setSupportedMethods(WebServerHttpMethod.GET)
                    .setRequestDomains(WebServerRequestDomainSet.newInstance(
                            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                    ))
                    .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                            .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING)
                            .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS)
                            .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON)
                            .build())
                    .build();
}

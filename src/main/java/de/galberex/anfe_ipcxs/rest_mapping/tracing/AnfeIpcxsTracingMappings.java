/*
 * Defines three fixed REST route descriptions for tracing, each built once when the class is
 * initialized and published as a public static final field for route registration elsewhere. Every
 * static block follows the same order: create an outer options builder for a URL path, set the
 * allowed HTTP methods and the single request domain "ANYNODEFE_REST_API", then build a version
 * mapping that says how the request body, request parameters and response body are mapped, attach
 * it, and build the final options. The blocks share no state beyond the repeated domain name, and
 * they run in textual order.
 */
package de.galberex.anfe_ipcxs.rest_mapping.tracing;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsTracingMappings {

  /**
   * Route for /api/tracing/get: GET only, request body mapped from nothing, parameters mapped to
   * params, and a JSON response.
   */
  public static final IpcxRestHttpMappingOptions GET_OPTIONS_FUNCTION_MAPPING_OPTIONS;

  static {
    IpcxRestHttpMappingOptions.Builder getTraceConfigFunctionMappingBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/tracing/get");
    getTraceConfigFunctionMappingBuilder.setSupportedMethods(WebServerHttpMethod.GET);
    getTraceConfigFunctionMappingBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

    IpcxRestHttpVersionMappingOptions.Builder v1BuilderGetTraceConfig = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    v1BuilderGetTraceConfig.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
    v1BuilderGetTraceConfig.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
    v1BuilderGetTraceConfig.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

    // The version mapping is attached before the outer build() call below so that the built
    // options include it.
    getTraceConfigFunctionMappingBuilder.setVersionMapping(v1BuilderGetTraceConfig.build());

    GET_OPTIONS_FUNCTION_MAPPING_OPTIONS = getTraceConfigFunctionMappingBuilder.build();
  }

  public static final IpcxRestHttpMappingOptions SET_OPTIONS_FUNCTION_MAPPING_OPTIONS;

  static {
    IpcxRestHttpMappingOptions.Builder setTraceConfigFunctionMappingBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/tracing/set");

    // Both PUT and POST are accepted on the same path, so a client may use either verb to send the
    // JSON body.
    setTraceConfigFunctionMappingBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
    setTraceConfigFunctionMappingBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
    // Only this mapping sets a receive buffer size (1024), and it is also the only one whose
    // request body is mapped from JSON; the other two keep whatever the builder defaults to.
    setTraceConfigFunctionMappingBuilder.setReceiveBufferSize(1024);

    IpcxRestHttpVersionMappingOptions.Builder v1BuilderSetTraceConfig = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    v1BuilderSetTraceConfig.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
    v1BuilderSetTraceConfig.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
    v1BuilderSetTraceConfig.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

    setTraceConfigFunctionMappingBuilder.setVersionMapping(v1BuilderSetTraceConfig.build());

    SET_OPTIONS_FUNCTION_MAPPING_OPTIONS = setTraceConfigFunctionMappingBuilder.build();
  }

  /**
   * Serves /api/trace/get, a different prefix from the two /api/tracing routes. Its response is
   * mapped as a binary file download rather than JSON.
   */
  public static final IpcxRestHttpMappingOptions DOWNLOAD_TRACE_MAPPING;

  static {
    IpcxRestHttpMappingOptions.Builder downloadCurrentTraceFunctionMappingBuilder = IpcxRestHttpMappingOptions.Builder.newInstance(
        "/api/trace/get");
    downloadCurrentTraceFunctionMappingBuilder.setSupportedMethods(WebServerHttpMethod.GET);
    downloadCurrentTraceFunctionMappingBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

    IpcxRestHttpVersionMappingOptions.Builder v1BuilderDownloadCurrentTrace = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    v1BuilderDownloadCurrentTrace.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
    v1BuilderDownloadCurrentTrace.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
    v1BuilderDownloadCurrentTrace.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);

    downloadCurrentTraceFunctionMappingBuilder.setVersionMapping(v1BuilderDownloadCurrentTrace.build());

    DOWNLOAD_TRACE_MAPPING = downloadCurrentTraceFunctionMappingBuilder.build();
  }
}

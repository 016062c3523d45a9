/*
 * Defines two constant HTTP mapping options for the maintenance mode paths, one read and one
 * write, each built once in its own static initializer at class initialization. Both accept only
 * the REST API domain and map request parameters with MAP_TO_NOTHING. They differ in method, body
 * mapping and receive buffer size. Both follow the same builder order as the license mappings:
 * outer options first, then the version mapping, then the final build.
 */
package de.galberex.anfe_ipcxs.rest_mapping.maintenance_mode;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsMaintenanceModeMappings
{
  // Get maintenance mode status
  public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/maintenanceMode/get" );
    // The read mapping sets no receive buffer size and uses MAP_FROM_NOTHING for the body, so the
    // builder's default buffer applies.
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

  // Set maintenance mode status
  public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/maintenanceMode/set" );
    // Only PUT is accepted here, unlike the license imports, which accept both PUT and POST.
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.PUT );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    // 1 * 1024 yields 1024, the same buffer as the license LOD import, which is the other mapping
    // whose body comes from JSON.
    mappingOptionsBuilder.setReceiveBufferSize( 1 * 1024 );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    // The body is mapped from JSON while parameters use MAP_TO_NOTHING, the reverse of the license
    // get mapping's split.
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON );
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    SET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }
}

/*
 * Defines five constant HTTP mapping options for the license paths under /api/licenses. Each one
 * is built once, in its own static initializer, when the class is first initialized. Every block
 * follows the same order. It creates an outer builder for the path and sets the allowed methods
 * and the single request domain, plus a receive buffer size where needed. It then builds a
 * per-version builder that chooses the body, parameter and response mappings, hands that version
 * mapping to the outer builder, and finally builds and assigns the final field. An exception from
 * any builder call here would surface as an ExceptionInInitializerError and leave the class
 * unusable.
 */
package de.galberex.anfe_ipcxs.rest_mapping.licenses;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsLicensesMappings
{
  // Get license information
  public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
  static {
    // The builder and the other locals are scoped to this static block, so each block below can
    // reuse the same variable names without clashing.
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/licenses/get" );
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    // The domain name string is repeated in every HTTP mapping across these classes. Renaming the
    // domain means editing each occurrence, or the mappings would no longer share one domain.
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );

    // The version mapping is finished and handed to the outer builder before the outer build call
    // at the end of the block.
    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
    // Request parameters use MAP_TO_PARAMS here, while the system IDs mapping below maps them to
    // nothing.
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    // Java requires each static final field to be assigned exactly once in its initializer, so
    // dropping this line is a compile error.
    GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

  // Get license system IDs
  public static final IpcxRestHttpMappingOptions GET_SYSTEM_IDS_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/licenses/systemIds/get" );
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
    // This block differs from the get mapping only in its path and in mapping parameters with
    // MAP_TO_NOTHING instead of MAP_TO_PARAMS.
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    GET_SYSTEM_IDS_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

  // Import license file
  public static final IpcxRestHttpMappingOptions IMPORT_FILE_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/licenses/importFile" );
    // Both PUT and POST are accepted for the same path, and the LOD import below does the same.
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.PUT, WebServerHttpMethod.POST );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    // 8 * 1024 gives 8192, the largest receive buffer in these mappings. The LOD import and clear
    // use 1024, and the GET mappings set none, which leaves the builder's default.
    mappingOptionsBuilder.setReceiveBufferSize( 8 * 1024 );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    // The request body uses MAP_FROM_BINARY_FILE_UPLOAD, and this is the only mapping here that
    // does; the LOD import below maps its body from JSON instead.
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD );
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    IMPORT_FILE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

  // Import license LOD
  public static final IpcxRestHttpMappingOptions IMPORT_LOD_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/licenses/importLod" );
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.PUT, WebServerHttpMethod.POST );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    // 1 * 1024 yields 1024, an eighth of the 8192 used for the file import.
    mappingOptionsBuilder.setReceiveBufferSize( 1 * 1024 );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON );
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    IMPORT_LOD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

  // Clear licenses
  public static final IpcxRestHttpMappingOptions DELETE_FUNCTION_MAPPING_OPTIONS;
  static {
    IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestHttpMappingOptions.Builder.newInstance( "/api/licenses/clear" );
    // Only DELETE is accepted.
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.DELETE );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    mappingOptionsBuilder.setReceiveBufferSize( 1 * 1024 );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
    versionMappingOptionsBuilder.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
    // Body, parameters and response all use the NOTHING variants, which makes this the only
    // mapping in the class that does so for the response too.
    versionMappingOptionsBuilder.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    DELETE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }
}

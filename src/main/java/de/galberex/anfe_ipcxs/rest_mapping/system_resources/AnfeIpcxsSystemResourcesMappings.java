/*
 * Builds the single final route description for reading system resources once, at class
 * initialization. A path-rooted builder gets GET as its only method and the shared request domain.
 * A version builder then sets parameter-based input, no body, and a JSON response, and is attached
 * before the outer build.
 */
package de.galberex.anfe_ipcxs.rest_mapping.system_resources;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsSystemResourcesMappings
{
   public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS; 
      
   /**
    * The blank final constant must be assigned exactly once in this block, as Java requires for
    * static finals.
    */
   static
   {
      IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
      IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;
      
      // The URL path is /api/resources/get, which does not contain the word system used in the
      // class and package names.
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/resources/get");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      // Request parameters are mapped, so this GET can carry input, while no body is read.
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
   }
}

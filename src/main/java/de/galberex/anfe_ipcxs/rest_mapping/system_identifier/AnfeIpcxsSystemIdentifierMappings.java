/*
 * Builds the single final route description for reading the system identifier once, when the class
 * is initialized. The path-rooted builder gets GET as its only method and the shared request
 * domain. A version builder then declares that neither body nor parameters are mapped in and the
 * response goes out as JSON.
 */
package de.galberex.anfe_ipcxs.rest_mapping.system_identifier;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsSystemIdentifierMappings
{
   public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS; 
      
   /**
    * The blank final constant must be assigned exactly once here, and the version mapping is
    * attached before the outer build creates it.
    */
   static
   {
      IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
      IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;
      
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/systemIdentifier/get");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      // No request parameters are mapped, so this read takes no input at all.
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
   }
}

/*
 * Builds two final route descriptions, for reading and for adding routing forward profiles, once
 * at class initialization. Each is assembled by a path-rooted builder that gets methods and the
 * request domain. A newly created version builder sets the body, parameter and response mapping,
 * and its result is attached before the outer build produces the constant.
 */
package de.galberex.anfe_ipcxs.rest_mapping.routing_forward_profiles;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsRoutingForwardProfilesMappings
{
   public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS; 
   public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS; 
   
   /**
    * Each blank final is assigned exactly once here, as Java requires. The builder locals are
    * replaced with new instances for the second route.
    */
   static
   {
      IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
      IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;
      
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingForwardProfiles/get");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      // This read route maps request parameters, so the GET call can carry input, while its body
      // is ignored.
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
      
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/routingForwardProfiles/add");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // A receive buffer size of 1024 is set only for the add route, whose input is a JSON body
      // accepted via POST or PUT.
      mappingOptionsBuilder.setReceiveBufferSize(1024);
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
   }
}

/*
 * Builds three final route descriptions for the roles API once, when the class is initialized: one
 * for reading, one for adding and one for removing roles. Each route follows the same steps. A
 * builder rooted at the URL path gets the allowed HTTP methods and the request domain. A
 * separately created version builder then fixes how the request body and parameters are mapped in
 * and how the response is mapped out. Its result is attached to the outer builder, whose build
 * call produces the public constant. The routes differ only in path, methods, input mapping and
 * whether a receive buffer size is set.
 */
package de.galberex.anfe_ipcxs.rest_mapping.roles;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsRolesMappings
{
   /**
    * Read route: accepts only GET and maps neither a body nor request parameters, so the call
    * carries no input, and the result is returned as JSON.
    */
   public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS; 
   public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS; 
   /**
    * Remove route: accepts only DELETE, and its input comes from request parameters rather than a
    * body.
    */
   public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS; 
   
   /**
    * Java requires each blank static final field above to be assigned exactly once in this block;
    * a missing or repeated assignment fails to compile. Both builder locals are reassigned to new
    * instances for every route.
    */
   static
   {
      IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
      IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;
      
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/roles/get");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      // The version mapping is built and attached before the outer build call, which creates the
      // constant.
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
      
      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/roles/add");
      // The add route accepts both POST and PUT, and both read the role data from a JSON body.
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      // Only the add route, the one route here that reads a body, sets a receive buffer size
      // (1024). The get and remove routes leave this unset on their builders.
      mappingOptionsBuilder.setReceiveBufferSize(1024);
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

      mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/roles/remove");
      mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
      mappingOptionsBuilder.setRequestDomains(
         WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
      versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
      versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
      versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
      versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
      mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
      REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
   }
}

/*
 * Defines one set of route options for the authentication profiles get path, built once in the
 * static initializer from a mapping options builder and stored in a public static final field. It
 * accepts only GET and uses the same request domain string as the other mapping classes. It
 * attaches a single version mapping directly rather than a keyed version map, and it sets no size
 * limit or receive buffer size.
 */
package de.galberex.anfe_ipcxs.rest_mapping.authentication_profiles;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsAuthenticationProfilesMappings {

    // mapping options for 'get' function
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    static {
        {
            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/authenticationProfiles/get");
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.GET,
                    new WebServerHttpMethod[0]
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            {
                // The request body maps from nothing, request params map to params and the
                // response maps to JSON, the same combination the backends read paths use.
                final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
                _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                _mappingOptionsBuilder.setVersionMapping(_versionMappingOptionsBuilder.build());
            }
            GET_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
    }
}

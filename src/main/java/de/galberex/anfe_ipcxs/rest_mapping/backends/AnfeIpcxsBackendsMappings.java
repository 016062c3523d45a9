/*
 * Builds three sets of route options for the backends paths in one static initializer, each
 * assigned once to a public static final field. Every set uses the same request domain and a
 * single direct version mapping, with no keyed version map or size limit. The two read paths
 * accept GET with an empty extra-method array and take no request body. The set path accepts PUT,
 * reads its body as text and turns the content type check off. A builder call that throws fails
 * class initialization, which surfaces as ExceptionInInitializerError on first access.
 */
package de.galberex.anfe_ipcxs.rest_mapping.backends;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsBackendsMappings {

    // mapping options for 'get' function
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    // mapping options for 'getName' function
    public static final IpcxRestHttpMappingOptions GET_NAME_FUNCTION_MAPPING_OPTIONS;

    // mapping options for 'setName' function
    public static final IpcxRestHttpMappingOptions SET_NAME_FUNCTION_MAPPING_OPTIONS;

    static {
        {
            // This block and the name get block below are identical apart from the path string and
            // the field they assign.
            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/backends/get");
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.GET,
                    new WebServerHttpMethod[0]
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            {
                final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
                _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                _mappingOptionsBuilder.setVersionMapping(_versionMappingOptionsBuilder.build());
            }
            GET_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
        {
            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/backends/name/get");
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.GET,
                    new WebServerHttpMethod[0]
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            {
                final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
                _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                _mappingOptionsBuilder.setVersionMapping(_versionMappingOptionsBuilder.build());
            }
            GET_NAME_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
        {
            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/backends/name/set");
            // PUT is the only accepted method, since the empty array adds no further ones.
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.PUT,
                    new WebServerHttpMethod[0]
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            {
                final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                // Of the mappings in this class, only this one reads the request body as text; the
                // other two take no body at all.
                _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
                _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                // Only this version mapping disables the content type check, while the other
                // mappings in this class leave the builder's default in place.
                _versionMappingOptionsBuilder.setContentTypeCheck(false);
                _mappingOptionsBuilder.setVersionMapping(_versionMappingOptionsBuilder.build());
            }
            SET_NAME_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
    }
}

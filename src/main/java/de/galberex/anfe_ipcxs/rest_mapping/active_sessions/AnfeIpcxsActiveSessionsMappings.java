/*
 * Builds the route options for two active sessions HTTP paths inside one static initializer. Each
 * block fills an IpcxRestHttpMappingOptions builder and assigns the result to a public static
 * final field. Both paths use the same request domain and the same 10240L size limit. The first
 * path also accepts a second HTTP method, sets a receive buffer size, and carries a version map
 * with two entries; the second has a single version 0 entry. Because the fields are final and set
 * only here, a builder call that throws makes class initialization fail, which surfaces as
 * ExceptionInInitializerError on first access.
 */
package de.galberex.anfe_ipcxs.rest_mapping.active_sessions;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptionsMap;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsActiveSessionsMappings {

    // mapping options for 'get' function
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    // mapping options for 'getCounts' function
    public static final IpcxRestHttpMappingOptions GET_COUNTS_FUNCTION_MAPPING_OPTIONS;

    static {
        {

            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/activeSessions/get");
            // The first argument is a single method and the array lists further ones; here the
            // array adds POST beside GET, whereas the counts path below passes an empty array.
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.GET,
                    new WebServerHttpMethod[]{
                            WebServerHttpMethod.POST
                    }
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            // 10240 is ten times the 1024 passed as the receive buffer size on the next line; the
            // counts path repeats the 10240L limit but sets no receive buffer size.
            _mappingOptionsBuilder.setMaxSize(10240L);
            _mappingOptionsBuilder.setReceiveBufferSize(1024);
            {
                // The map is keyed by PbIntUnsigned version numbers, and this path registers 1 and
                // 0, each with its own request body mapping.
                final IpcxRestHttpVersionMappingOptionsMap.Builder _versionMappingOptionsMapBuilder = IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
                {
                    final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                    _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
                    _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                    _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                    // The same version builder is built twice, once here for the path's direct
                    // version mapping and once on the next line for key 1, so both results carry
                    // JSON request body, params and JSON response settings.
                    _mappingOptionsBuilder.setVersionMapping(_versionMappingOptionsBuilder.build());
                    _versionMappingOptionsMapBuilder.put(PbIntUnsigned.valueOf(1), _versionMappingOptionsBuilder.build());
                }
                {
                    final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                    // Version 0 differs from version 1 only in the request body mapping,
                    // MAP_FROM_NOTHING instead of MAP_FROM_JSON; the params and response mappings
                    // match.
                    _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
                    _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                    _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                    _versionMappingOptionsMapBuilder.put(PbIntUnsigned.valueOf(0), _versionMappingOptionsBuilder.build());
                }
                // The map is built after both puts, so it holds keys 1 and 0 when attached.
                _mappingOptionsBuilder.setVersionMappingMap(_versionMappingOptionsMapBuilder.build());
            }
            GET_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
        {
            // Unlike the get path, this path makes no setVersionMapping call; only the version map
            // with its single key 0 is attached.
            final IpcxRestHttpMappingOptions.Builder _mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/activeSessions/counts/get");
            _mappingOptionsBuilder.setSupportedMethods(
                    WebServerHttpMethod.GET,
                    new WebServerHttpMethod[0]
            );
            _mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
            _mappingOptionsBuilder.setMaxSize(10240L);
            {
                final IpcxRestHttpVersionMappingOptionsMap.Builder _versionMappingOptionsMapBuilder = IpcxRestHttpVersionMappingOptionsMap.Builder.newInstance();
                {
                    final IpcxRestHttpVersionMappingOptions.Builder _versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
                    _versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
                    _versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
                    _versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
                    _versionMappingOptionsMapBuilder.put(PbIntUnsigned.valueOf(0), _versionMappingOptionsBuilder.build());
                }
                _mappingOptionsBuilder.setVersionMappingMap(_versionMappingOptionsMapBuilder.build());
            }
            GET_COUNTS_FUNCTION_MAPPING_OPTIONS = _mappingOptionsBuilder.build();
        }
    }
}

/*
 * Defines one GET mapping for /api/messageHistory, built once in a static initializer and exposed
 * as a public constant. It differs from the other GET mappings in these files in three ways. It
 * lists two request domains, it maps request parameters with MAP_TO_PARAMS instead of
 * MAP_TO_NOTHING, and it maps the response with MAP_TO_DYNAMIC_CONTENT instead of MAP_TO_JSON.
 */
package de.galberex.anfe_ipcxs.rest_mapping.message_history;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsMessageHistoryMappings
{
    // constants
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    /**
     * Runs once at class initialisation and must assign the blank final constant on every path, or
     * the class will not compile.
     */
    static
    {
        IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/messageHistory" );

        mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        // The domain set is built from two entries, ANYNODEFE_REST_API and
        // ANYNODEFE_WEB_APPLICATION, in the same way as the monitor config mappings.
        mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ),
                WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // No request body is mapped for this GET. The request parameters are the only request
        // input this mapping maps.
        versionMappingOptionsBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        versionMappingOptionsBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS );
        versionMappingOptionsBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_DYNAMIC_CONTENT );

        // The version options are built and attached before the outer build, so the constant
        // carries them.
        mappingOptionsBuilder.setVersionMapping( versionMappingOptionsBuilder.build() );


        GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
    }
}

/*
 * Builds one REST mapping for the path /api/mediaRecording/get in a static initializer and
 * publishes it as a public constant. The outer builder holds the path, the HTTP method and the
 * accepted request domain. An inner version builder holds the body and parameter mappings, and it
 * is built and attached before the outer builder is built.
 */
package de.galberex.anfe_ipcxs.rest_mapping.media_recording;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsMediaRecordingMappings
{
    // constants
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

    /**
     * Runs once when the class is initialised. The blank final constant must be assigned here, and
     * the compiler rejects the class if any path leaves it unassigned.
     */
    static
    {
        IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/mediaRecording/get" );

        mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        // Only the ANYNODEFE_REST_API domain is listed here, while the message history mapping
        // lists ANYNODEFE_WEB_APPLICATION as well.
        mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance( WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // No request body and no request parameters are mapped, and the response is mapped to
        // JSON.
        versionMappingOptionsBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        versionMappingOptionsBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        versionMappingOptionsBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );

        mappingOptionsBuilder.setVersionMapping( versionMappingOptionsBuilder.build() );


        GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
    }
}

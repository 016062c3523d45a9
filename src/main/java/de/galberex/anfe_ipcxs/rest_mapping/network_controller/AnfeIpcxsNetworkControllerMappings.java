/*
 * Defines two GET mappings, one for /api/networkControllers/get and one for
 * /api/networkInterfaces/get, built one after the other in a static initializer and published as
 * constants. Both take no request body or parameters, answer in JSON and admit only the
 * ANYNODEFE_REST_API domain. Each mapping uses its own outer and version builder. Its version
 * mapping is built and attached before its outer builder is built.
 */
package de.galberex.anfe_ipcxs.rest_mapping.network_controller;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsNetworkControllerMappings
{
    // constants
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
    /**
     * This constant serves a path under /api/networkInterfaces rather than
     * /api/networkControllers, even though it is declared in this class.
     */
    public static final IpcxRestHttpMappingOptions GET_INTERFACES_FUNCTION_MAPPING_OPTIONS;

    /**
     * Runs once at class initialisation. Both blank final constants must be assigned here exactly
     * once, or the class will not compile.
     */
    static
    {
        IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/networkControllers/get" );

        mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        // Only the REST API domain is admitted here. The web application domain, listed by the
        // monitor and message history mappings, is not.
        mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance( WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // No request body and no request parameters are mapped, and the response is mapped to
        // JSON.
        versionMappingOptionsBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        versionMappingOptionsBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        versionMappingOptionsBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );

        mappingOptionsBuilder.setVersionMapping( versionMappingOptionsBuilder.build() );


        GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

        // A new builder is created here rather than reusing mappingOptionsBuilder, which has
        // already been built into the first constant.
        IpcxRestHttpMappingOptions.Builder getInterfacesBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/networkInterfaces/get" );

        getInterfacesBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        getInterfacesBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance( WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder getInterfacesVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // The same three mappings as the controllers mapping: nothing in, JSON out.
        getInterfacesVersionBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        getInterfacesVersionBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        getInterfacesVersionBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );

        getInterfacesBuilder.setVersionMapping( getInterfacesVersionBuilder.build() );


        // Assigned last, after the interfaces version mapping has been attached.
        GET_INTERFACES_FUNCTION_MAPPING_OPTIONS = getInterfacesBuilder.build();
    }
}

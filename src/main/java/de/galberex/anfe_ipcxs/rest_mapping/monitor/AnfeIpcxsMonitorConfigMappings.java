/*
 * Defines four REST mappings for two monitor settings, call history and SIP flow, all built once
 * in one static initializer. Each setting has a GET path ending in /get and a POST path ending in
 * /set. Each block creates an outer builder for its path, sets the method and request domains,
 * builds and attaches an inner version mapping, then builds the result into a constant. The GET
 * mappings take no body or parameters and answer in JSON. The POST mappings read a JSON body, set
 * a receive buffer size and map no response body.
 */
package de.galberex.anfe_ipcxs.rest_mapping.monitor;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsMonitorConfigMappings
{
    // constants
    public static final IpcxRestHttpMappingOptions GET_CALL_HISTORY_OPTIONS;
    /**
     * The set constants have no _OPTIONS suffix, unlike the get constants, and callers must use
     * these names exactly as declared.
     */
    public static final IpcxRestHttpMappingOptions SET_CALL_HISTORY_CONFIG;
    public static final IpcxRestHttpMappingOptions GET_SIP_FLOW_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_SIP_FLOW_CONFIG;

    /**
     * All four blank finals are assigned in this single block. Every block uses its own builder
     * variables, so the blocks can be reordered as long as each constant is still assigned exactly
     * once.
     */
    static
    {
        IpcxRestHttpMappingOptions.Builder getCallHistoryBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/monitorCallHistoryConfig/get" );

        // Each block starts from fresh local builders, so settings from one mapping never carry
        // into the next.
        getCallHistoryBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        // Every mapping in this class admits both the ANYNODEFE_REST_API and the
        // ANYNODEFE_WEB_APPLICATION domains.
        getCallHistoryBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ),
                WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder getCallHistoryVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        getCallHistoryVersionBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        getCallHistoryVersionBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        getCallHistoryVersionBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );

        getCallHistoryBuilder.setVersionMapping( getCallHistoryVersionBuilder.build() );


        GET_CALL_HISTORY_OPTIONS = getCallHistoryBuilder.build();


        IpcxRestHttpMappingOptions.Builder setCallHistoryBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/monitorCallHistoryConfig/set" );

        // The set paths accept only POST, which fits the JSON request body mapped below.
        setCallHistoryBuilder.setSupportedMethods( WebServerHttpMethod.POST );
        setCallHistoryBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ),
                WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ) ) );
        // Only the two POST mappings set a receive buffer size of 10240. The GET mappings do not
        // set one, so they keep the builder's default.
        setCallHistoryBuilder.setReceiveBufferSize( 10240 );


        IpcxRestHttpVersionMappingOptions.Builder setCallHistoryVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // The request is read from a JSON body, parameters map to nothing, and no response body is
        // mapped. This is the reverse of the get mapping above, which maps only a JSON response.
        setCallHistoryVersionBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON );
        setCallHistoryVersionBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        setCallHistoryVersionBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING );

        setCallHistoryBuilder.setVersionMapping( setCallHistoryVersionBuilder.build() );

        
        // Assigned only after its version mapping has been attached to the builder.
        SET_CALL_HISTORY_CONFIG = setCallHistoryBuilder.build();


        // The SIP flow pair repeats the call history pair step for step, with only the paths and
        // the constant names changed. A change to one pair usually needs the same change in the
        // other.
        IpcxRestHttpMappingOptions.Builder getSipFlowBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/monitorSipFlowConfig/get" );

        getSipFlowBuilder.setSupportedMethods( WebServerHttpMethod.GET );
        getSipFlowBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ),
                WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ) ) );


        IpcxRestHttpVersionMappingOptions.Builder getSipFlowVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        getSipFlowVersionBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING );
        getSipFlowVersionBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        getSipFlowVersionBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_JSON );

        getSipFlowBuilder.setVersionMapping( getSipFlowVersionBuilder.build() );


        GET_SIP_FLOW_OPTIONS = getSipFlowBuilder.build();


        IpcxRestHttpMappingOptions.Builder setSipFlowBuilder = IpcxRestHttpMappingOptions.Builder.newInstance( "/api/monitorSipFlowConfig/set" );

        setSipFlowBuilder.setSupportedMethods( WebServerHttpMethod.POST );
        setSipFlowBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ),
                WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ) ) );
        // Uses the same 10240 receive buffer size as the call history set mapping.
        setSipFlowBuilder.setReceiveBufferSize( 10240 );


        IpcxRestHttpVersionMappingOptions.Builder setSipFlowVersionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();

        // Same body and parameter settings as the call history set mapping: a JSON request body
        // and no response body.
        setSipFlowVersionBuilder.setReqBodyMapping( IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON );
        setSipFlowVersionBuilder.setReqParamsMapping( IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING );
        setSipFlowVersionBuilder.setRespBodyMapping( IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING );

        setSipFlowBuilder.setVersionMapping( setSipFlowVersionBuilder.build() );


        // This is the last of the four assignments the static block must make.
        SET_SIP_FLOW_CONFIG = setSipFlowBuilder.build();
    }
}

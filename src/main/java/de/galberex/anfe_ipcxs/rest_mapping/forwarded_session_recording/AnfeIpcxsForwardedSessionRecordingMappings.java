/*
 * Builds, when the class loads, the mapping options for two forwarded-session-recording endpoints
 * and holds them in final static fields. Both accept only POST in the "ANYNODEFE_REST_API" request
 * domain, use an 8192-byte receive buffer, read a JSON body and map request parameters to nothing.
 * They differ only in path and in whether the response is mapped to JSON or to nothing. As in each
 * block, the version mapping is built and attached before the outer build() call.
 */
package de.galberex.anfe_ipcxs.rest_mapping.forwarded_session_recording;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsForwardedSessionRecordingMappings {

    /**
     * Lookup endpoint: its JSON request body yields a JSON response.
     */
    public static final IpcxRestHttpMappingOptions LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION;
    /**
     * Mute endpoint: takes a JSON body and returns no mapped response body.
     */
    public static final IpcxRestHttpMappingOptions SET_MUTE;

    static {
        IpcxRestHttpMappingOptions.Builder lookupByLocalSessionIdentificationMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/forwardedSessionRecording/lookupByLocalSessionIdentification");
        lookupByLocalSessionIdentificationMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
        lookupByLocalSessionIdentificationMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // The buffer is set after the request domains here, whereas the directory mappings set it
        // before them. Both are independent builder setters, so either order works. The size is 8
        // * 1024 = 8192 bytes.
        lookupByLocalSessionIdentificationMappingOptionsBuilder.setReceiveBufferSize(8 * 1024);

        IpcxRestHttpVersionMappingOptions.Builder lookupByLocalSessionIdentificationVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        lookupByLocalSessionIdentificationVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        // With parameters mapped to nothing, the JSON body is the only input the lookup function
        // receives.
        lookupByLocalSessionIdentificationVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        lookupByLocalSessionIdentificationVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

        lookupByLocalSessionIdentificationMappingOptionsBuilder.setVersionMapping(lookupByLocalSessionIdentificationVersionMappingOptionsBuilder.build());

        LOOKUP_BY_LOCAL_SESSION_IDENTIFICATION = lookupByLocalSessionIdentificationMappingOptionsBuilder.build();


        IpcxRestHttpMappingOptions.Builder setMuteMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/forwardedSessionRecording/setMute");
        setMuteMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
        setMuteMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
                WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // The mute endpoint uses the same 8192-byte buffer as the lookup endpoint.
        setMuteMappingOptionsBuilder.setReceiveBufferSize(8 * 1024);

        IpcxRestHttpVersionMappingOptions.Builder setMuteVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setMuteVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setMuteVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        // The response body maps to nothing, so callers get no JSON payload back from setMute.
        setMuteVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);

        setMuteMappingOptionsBuilder.setVersionMapping(setMuteVersionMappingOptionsBuilder.build());

        // Both fields are final and are set only in this static block, so they are fully built
        // before any other class can read them.
        SET_MUTE = setMuteMappingOptionsBuilder.build();
    }

}

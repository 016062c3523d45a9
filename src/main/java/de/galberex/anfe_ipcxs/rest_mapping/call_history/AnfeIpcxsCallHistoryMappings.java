/*
 * Declares the route options for the call-history get endpoint as a static constant, built once
 * when the class is initialized. The route takes a POST to /api/callHistory/get, is restricted to
 * one request domain, reads its body from JSON and writes its response as JSON.
 */
package de.galberex.anfe_ipcxs.rest_mapping.call_history;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsCallHistoryMappings {
    
    /**
     * Parameters use MAP_TO_NOTHING while the body uses MAP_FROM_JSON, so the JSON body is the
     * only request content this mapping declares. The receive buffer size passed is 1024.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS = 
    		IpcxRestHttpMappingOptions.Builder.newInstance("/api/callHistory/get")
            .setSupportedMethods(WebServerHttpMethod.POST)
	        .setRequestDomains(WebServerRequestDomainSet.newInstance(
	        		WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
			))
	        .setReceiveBufferSize(1024)
            .setVersionMapping(IpcxRestHttpVersionMappingOptions.Builder.newInstance()
                    .setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON)
                    .setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING)
                    .setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON)
                    .build())
            .build();
}

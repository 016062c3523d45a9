/*
 * Builds four REST mapping option sets once, when the class loads, and exposes them as public
 * constants for the webserver-connectors paths get, set, add and remove. For each one, an outer
 * builder gets the path, the allowed HTTP methods and a request domain. A separate version-mapping
 * builder then picks how the request body, request parameters and response body are mapped, and is
 * attached before the outer build() call. All four share the domain ANYNODEFE_REST_API and map
 * responses with MAP_TO_JSON. They differ in methods, request body and parameter mapping, and
 * receive buffer size.
 */
package de.galberex.anfe_ipcxs.rest_mapping.webserver_connectors;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Serves only as a holder of constants, since every member is static.
 */
public class AnfeIpcxsWebserverConnectorsMappings {

	/**
	 * Java requires each static final field to be assigned exactly once in the static block below,
	 * so a new endpoint constant needs its own assignment there or the class will not compile.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;

	static {
		// Each of the four builders starts from its own path string.
		IpcxRestHttpMappingOptions.Builder getMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/get");
		getMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// The same domain name is written into four separate domain sets, so renaming it means
		// changing every endpoint in this block.
		getMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")}));
		
		IpcxRestHttpVersionMappingOptions.Builder getVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// The get endpoint takes neither a body nor parameters, accepts only GET, and maps its
		// result to JSON.
		getVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		getVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		getVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		// The version mapping is built and attached before the outer build() call, so the constant
		// assigned next includes it.
		getMappingOptionsBuilder.setVersionMapping(getVersionMappingOptionsBuilder.build());
		
		GET_FUNCTION_MAPPING_OPTIONS = getMappingOptionsBuilder.build();
		
		IpcxRestHttpMappingOptions.Builder setMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/set");
		// The set and add endpoints both accept POST and PUT and read their body with
		// MAP_FROM_JSON.
		setMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		setMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")}));
		// A receive buffer of 8 * 1024 = 8192 is set only on set and add, the two endpoints that
		// read a JSON request body; get and remove keep whatever the builder uses by default.
		setMappingOptionsBuilder.setReceiveBufferSize(8 * 1024);
		
		IpcxRestHttpVersionMappingOptions.Builder setVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		setVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		setVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		setVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		setMappingOptionsBuilder.setVersionMapping(setVersionMappingOptionsBuilder.build());
		
		SET_FUNCTION_MAPPING_OPTIONS = setMappingOptionsBuilder.build();
		
		IpcxRestHttpMappingOptions.Builder addMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/add");
		addMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		addMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")}));
		addMappingOptionsBuilder.setReceiveBufferSize(8 * 1024);
		
		IpcxRestHttpVersionMappingOptions.Builder addVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		addVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		addVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		addVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		addMappingOptionsBuilder.setVersionMapping(addVersionMappingOptionsBuilder.build());
		
		ADD_FUNCTION_MAPPING_OPTIONS = addMappingOptionsBuilder.build();

		IpcxRestHttpMappingOptions.Builder removeMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/remove");
		// The remove endpoint accepts only DELETE and maps no body; its input is handled through
		// the parameter mapping below instead.
		removeMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		removeMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[]{WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")}));
	
		IpcxRestHttpVersionMappingOptions.Builder removeVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		removeVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		// This is the only endpoint whose request parameters are mapped with MAP_TO_PARAMS; the
		// other three use MAP_TO_NOTHING.
		removeVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		removeVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		removeMappingOptionsBuilder.setVersionMapping(removeVersionMappingOptionsBuilder.build());
		
		REMOVE_FUNCTION_MAPPING_OPTIONS = removeMappingOptionsBuilder.build();
	}
	
}

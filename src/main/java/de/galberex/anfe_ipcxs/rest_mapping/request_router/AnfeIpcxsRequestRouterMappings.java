/*
 * Defines, when the class is loaded, the REST mappings for four request-router functions: get,
 * set, add and remove. Each mapping ties a path to its HTTP methods, the ANYNODEFE_REST_API
 * request domain and a version mapping describing where inputs come from and how the result is
 * returned. Get and remove take no body and read URL parameters, set reads a JSON body plus
 * parameters, and add reads only a JSON body; all four answer with JSON. The same two builder
 * variables are reused in sequence, and each block ends by storing its result in one public
 * constant.
 */
package de.galberex.anfe_ipcxs.rest_mapping.request_router;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsRequestRouterMappings {

	/**
	 * Read-only configuration constants, each set once by the static initializer, so any reader
	 * after class initialization sees the built value.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;

	public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;

	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;

		// -> GET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/requestRouters/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
		));

		// Version Mapping
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// -> SET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/requestRouters/set");
		// Both POST and PUT reach the same function, so clients may use either verb.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
		));

		// Receive buffer of 10 KiB
		mappingOptionsBuilder.setReceiveBufferSize(10240);

		// Version Mapping
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// Unlike the policy set mappings, the router set mapping returns a JSON body rather than
		// none.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		SET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Add and Remove Functions
		// -> ADD Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/requestRouters/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
		));

		// Receive buffer of 10 KiB
		mappingOptionsBuilder.setReceiveBufferSize(10240);

		// Version Mapping
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		// Parameters are mapped to nothing here, so add relies on the JSON body alone, unlike the
		// other three router entries, which all map parameters.
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// -> REMOVE Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/requestRouters/remove");
		// Remove accepts DELETE only and, with no body mapping, takes its input only through URL
		// parameters.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
		));

		// Version Mapping
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		// Last assignment in the initializer; a new constant needs a matching assignment in this
		// block, since a static final field left unassigned fails to compile.
		REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}
}

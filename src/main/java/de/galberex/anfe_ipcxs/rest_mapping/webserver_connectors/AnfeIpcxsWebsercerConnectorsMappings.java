/*
 * Builds the HTTP mapping options for four web server connector endpoints under
 * /api/webserverConnectors and stores each in a public static final field when the class is
 * initialized. Every static block sets a path, allowed methods and one request domain on an outer
 * builder, then builds a version mapping for body, parameters and response, attaches it, and
 * assigns the built result. The blocks run in the order written and each field is assigned once.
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

public class AnfeIpcxsWebsercerConnectorsMappings {	

	/**
	 * GET only, with no body and no parameters mapped, so the endpoint takes no input and replies
	 * with JSON.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

	/**
	 * POST or PUT with a JSON body and an 8192 byte receive buffer; parameters are not mapped.
	 */
	public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;

	/**
	 * Configured identically to SET_FUNCTION_MAPPING_OPTIONS except for its path.
	 */
	public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;

	/**
	 * DELETE only; input comes from parameters, and unlike the user removal mapping the reply is
	 * still JSON.
	 */
	public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;

	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// Every mapping here uses a single request domain with the same name.
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		// The version mapping must be built and passed to setVersionMapping before the outer build
		// so the final options carry it.
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/set");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		// 8192 is eight times the 1024 used by the user add mapping, and only the two body-reading
		// mappings in this class set a size at all.
		mappingOptionsBuilder.setReceiveBufferSize(8192);

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		// Set and add take all their data from the JSON body, so no request parameters are mapped.
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		SET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		// Same buffer size as the set mapping, since both read a JSON body of the same kind of
		// limit.
		mappingOptionsBuilder.setReceiveBufferSize(8192);

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/webserverConnectors/remove");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		// Remove reads no body, so the item to remove has to be named through request parameters.
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}	


}

/*
 * Creates the mapping options for the dashboard fetch at /api/dashboard/get, once, when the class
 * is initialised. The version settings are built first and attached to the path builder before its
 * build. The result is exposed as a public final constant.
 */
package de.galberex.anfe_ipcxs.rest_mapping.dashboard;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/*******************************************************************************
 * Mapping object instances for the anyNode FE REST API functions
 *
 ******************************************************************************/

public class AnfeIpcxsDashboardMappings {
	
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	
	static {
		// GET_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dashboard/get");
		// Only GET is accepted. No request body is read, so no receive buffer size is set, unlike
		// mappings that parse a body.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// Input comes from request parameters alone, and the result goes back as JSON.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}
}

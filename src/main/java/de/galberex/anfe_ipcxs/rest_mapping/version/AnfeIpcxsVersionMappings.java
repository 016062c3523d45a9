/*
 * Builds the HTTP mapping options for one endpoint, /api/version/get, and keeps them in a public
 * static final field set when the class is initialized. It follows the same builder steps as the
 * other mapping classes: path, methods and request domain on the outer builder, then a built
 * version mapping attached before the final build.
 */
package de.galberex.anfe_ipcxs.rest_mapping.version;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsVersionMappings {	

	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;


	static {
		// Only GET is allowed and the request body is never read.
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/version/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		// Parameters are still mapped, so a caller can pass query values even though the response
		// depends only on this mapping's JSON output.
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}

}

/*
 * Builds the single mapping options constant for the backup endpoint at /api/backup, once, when
 * the class is initialised. A version mapping builder is filled and built first. The result is
 * then set on the path builder before that builder's own build, so the finished constant is
 * created with the version settings in place. Callers only read the public final field.
 */
package de.galberex.anfe_ipcxs.rest_mapping.configuration_backup;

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

public class AnfeIpcxsConfigurationBackupMappings {
	
	/**
	 * Blank final, so Java requires the static block below to assign it exactly once.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	
	static {
		// GET_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder getMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/backup");
		// Both GET and POST are accepted, yet the request body is still mapped from JSON and the
		// response goes out as a binary file download.
		getMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET, WebServerHttpMethod.POST);
		getMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		// The buffer size is set because a JSON body is read.
		getMappingOptionsBuilder.setReceiveBufferSize(1024);
		IpcxRestHttpVersionMappingOptions.Builder getVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		getVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		getVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		getVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);
		getMappingOptionsBuilder.setVersionMapping(getVersionMappingOptionsBuilder.build());
		GET_FUNCTION_MAPPING_OPTIONS = getMappingOptionsBuilder.build();
	}
}

/*
 * Builds, once when the class is first loaded, four mapping descriptions for the password-policy
 * and login-policy REST functions, each pairing a URL path with its accepted HTTP methods, a
 * request domain and a version mapping. Both policies follow the same get/set pattern. The get
 * entries accept only GET, take nothing from the body, map URL parameters and answer with JSON.
 * The set entries accept POST or PUT, read a JSON body, also map parameters, return no body and
 * set a receive buffer size. Callers only read the public constants; nothing in this class
 * registers them.
 */
package de.galberex.anfe_ipcxs.rest_mapping.policies;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsPoliciesMappings {

	/**
	 * Assigned exactly once in the static block below; as a static final field, each constant must
	 * be definitely assigned there or the class does not compile.
	 */
	public static final IpcxRestHttpMappingOptions GET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS;

	public static final IpcxRestHttpMappingOptions GET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS;

	static {
		// Both builder variables are reused for every entry, and each block reassigns them with a
		// fresh newInstance before use, so settings from one endpoint do not carry into the next
		// as long as that reassignment stays first in each block.
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;

		// Password Policy Mappings
		// -> GET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/passwordPolicy/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// Only requests in the ANYNODEFE_REST_API domain are matched; all four entries repeat the
		// same domain name, so changing it means changing each one.
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
		));

		// Version Mapping
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// A get call carries no body, so the body mapping is empty and any input comes from URL
		// parameters.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		// The version options must be built and attached before build() is called on the outer
		// builder, because the constant is created from the builder's state at that moment.
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// -> SET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/passwordPolicy/set");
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
		// A set call returns no response body, unlike the request-router set mapping, which
		// answers with JSON.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		SET_PASSWORD_POLICY_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Login Policy Mappings
		// -> GET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/loginPolicy/get");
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

		GET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// -> SET Function
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/loginPolicy/set");
		// Same shape as the password-policy set entry, including the buffer size and the body-less
		// response.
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
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		SET_LOGIN_POLICY_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}
}

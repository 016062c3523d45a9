/*
 * Builds the fixed HTTP mapping options for five user endpoints under /api/users and stores each
 * in a public static final field when the class is initialized. Every static block follows the
 * same steps: it starts an options builder from a path, sets the allowed methods and one request
 * domain, builds a version mapping for body, parameters and response, attaches it, and assigns the
 * result. The blocks run in the order written, and each final field is assigned exactly once.
 */
package de.galberex.anfe_ipcxs.rest_mapping.users;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsUsersMappings {	

	/**
	 * GET only; no body is read, request parameters are mapped, and the reply is JSON.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;

	/**
	 * Unlike GET_FUNCTION_MAPPING_OPTIONS, this maps no request parameters at all, so the endpoint
	 * takes no input.
	 */
	public static final IpcxRestHttpMappingOptions GET_LDAP_AUTHORITIES_FUNCTION_MAPPING_OPTIONS;

	/**
	 * Accepts POST or PUT and is the only mapping here that reads a JSON request body, which is
	 * why only it sets a receive buffer size.
	 */
	public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;

	/**
	 * DELETE only; input comes from parameters and no response body is mapped.
	 */
	public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;

	/**
	 * POST only; input comes from parameters rather than a body, and the reply is mapped as text
	 * instead of JSON.
	 */
	public static final IpcxRestHttpMappingOptions CHANGE_PASSWORD_MAPPING_OPTIONS;

	static {
		// The path passed to newInstance is the only thing that tells this mapping apart from the
		// others besides the settings below; the builders are local to each block, so the same
		// variable names can be reused.
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/users/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// The domain set holds a single domain, and every mapping in this class uses that same
		// domain name.
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		// The version mapping is a separate builder; it must be built and handed to
		// setVersionMapping before the outer build so the final options include it.
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/users/ldapAuthorities/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		GET_LDAP_AUTHORITIES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/users/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		// 1024 is set only here; the other mappings in this class never call setReceiveBufferSize
		// and keep the builder's default.
		mappingOptionsBuilder.setReceiveBufferSize(1024);

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// MAP_FROM_JSON pairs with the POST or PUT methods above, since this endpoint takes its
		// data in the body.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/users/remove");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// MAP_TO_NOTHING means a removal returns no mapped response body, unlike the JSON replies
		// of the other mappings.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}


	static {
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/users/changePassword");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));

		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// The body is not read here even though the method is POST, so all input must arrive as
		// request parameters.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// MAP_TO_TEXT makes this the only mapping in the class whose reply is mapped as text.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);

		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());

		CHANGE_PASSWORD_MAPPING_OPTIONS = mappingOptionsBuilder.build();
	}

}

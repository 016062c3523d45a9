/*
 * Builds, once at class initialization, the HTTP routing options for every endpoint that reads or
 * changes dial string rewriting settings and their rule lists. A single static initializer fills
 * eighteen public static final fields, each by the same sequence. A path-keyed options builder
 * receives the allowed HTTP methods, the request domain and, for endpoints that take a body, a
 * receive buffer size. A separate version-mapping builder then fixes how the request body, query
 * parameters and response body are translated, and its built result is passed to the path builder
 * before that builder is built. Callers only read the fields; nothing here registers endpoints or
 * handles requests.
 */
package de.galberex.anfe_ipcxs.rest_mapping.dial_string_rewriting;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestRequestType;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Holds no instance state: all endpoint options live in static fields assigned in the static
 * initializer below, so the first access to any of them builds all eighteen. If any builder call
 * throws there, class initialization fails with ExceptionInInitializerError, and every later use
 * of this class fails with NoClassDefFoundError.
 */
public class AnfeIpcxsDialStringRewritingMappings {

	/**
	 * Options for /api/dialStringRewriting/get, /set, /add and /remove, mapped to GET, PUT, POST
	 * and DELETE respectively. Because these are final statics, each must be assigned exactly once
	 * in the static block, or compilation fails.
	 */
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;
	
	/**
	 * Options for the six endpoints under /api/dialStringRewriting/rules. Import and export differ
	 * from the other four by moving a binary file instead of JSON, import on the request side and
	 * export on the response side.
	 */
	public static final IpcxRestHttpMappingOptions RULES_GET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions RULES_SET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions RULES_IMPORT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions RULES_EXPORT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions RULES_REMOVE_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions RULES_CLEAR_FUNCTION_MAPPING_OPTIONS;
	
	/**
	 * Options for the per-node incoming rule endpoints under
	 * /api/nodes/incomingDialStringRewriteRules. They are configured exactly like the outgoing
	 * group apart from the path.
	 */
	public static final IpcxRestHttpMappingOptions GET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions ADD_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions REMOVE_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS;
	
	/**
	 * Same four-verb shape as the incoming group: GET reads, PUT sets, POST adds and DELETE
	 * removes. Only the outgoingDialStringRewriteRules path segment differs.
	 */
	public static final IpcxRestHttpMappingOptions GET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions ADD_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions REMOVE_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS;

	
	static {
		// Both builder variables are reassigned in every block. Each block obtains fresh builders
		// from newInstance, so it does not reuse the builder objects configured by the block
		// before it.
		IpcxRestHttpMappingOptions.Builder mappingOptionsBuilder;
		IpcxRestHttpVersionMappingOptions.Builder versionMappingOptionsBuilder;

		// The path given here identifies the mapping. The four endpoints in this first group share
		// the /api/dialStringRewriting prefix and differ only in their last segment.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/get");
		// Only GET is listed, so this endpoint accepts no other method. Every GET endpoint in this
		// class is paired with an empty request body mapping.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// Every endpoint in this class is placed in the same single request domain, built from the
		// one name ANYNODEFE_REST_API. Changing the domain therefore means editing all eighteen
		// occurrences.
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		
		// The version-level mapping sets request body, request parameters and response body, in
		// that order, before build(). The built result is then handed to the path builder two
		// lines later.
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// This GET carries no body, so nothing is read from it, and inputs can arrive only through
		// the request parameters mapped next.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		// Request parameters are mapped to parameters in all eighteen endpoints, including those
		// that also take a JSON or file body.
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// Results go back as JSON. Only the rules export endpoint uses a different response
		// mapping.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		// The version mapping is attached before build() on the next line, so the options built
		// there are created with it in place.
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		// Assigning the built options completes this endpoint. The builder variables are then free
		// to be reassigned for the next block.
		GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
		
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/set");
		// Set uses PUT and, unlike get, receives its data as a JSON body, which is why a receive
		// buffer size follows.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
				// A receive buffer size of 10240 is set for each of the seven endpoints whose body
				// is JSON. These are set and add in the first and per-node groups, plus rules/set.
				// Endpoints without a body leave this setting untouched.
				mappingOptionsBuilder.setReceiveBufferSize(10240);
		
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// The set data is parsed from the JSON body, alongside any request parameters.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		SET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Add uses POST, while set uses PUT. Both take a JSON body and the same buffer size, so in
		// these options only the method and path tell them apart.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		// Same 10240 buffer as set, because add also receives a JSON body.
		mappingOptionsBuilder.setReceiveBufferSize(10240);
		
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		ADD_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/remove");
		// Remove uses DELETE with MAP_FROM_NOTHING for the body. Anything identifying what to
		// remove can therefore reach the handler only through request parameters.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		//-- Rules 
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/get");
		// Rules/get follows the same read pattern as the top-level get: GET only, no body, JSON
		// result.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_GET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
		
		// Rules/set mirrors the top-level set: PUT with a JSON body. The rules group has no add
		// endpoint; new content arrives through set or import.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/set");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
				// Same 10240 buffer as the other JSON body endpoints.
				mappingOptionsBuilder.setReceiveBufferSize(10240);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_SET_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Import is the only endpoint here that accepts two methods, POST and PUT, so a client may
		// upload with either.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/import");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		// The file upload gets a receive buffer of 8192, smaller than the 10240 given to the JSON
		// body endpoints.
		mappingOptionsBuilder.setReceiveBufferSize(8192);
		// Only this endpoint sets a request type. PAYLOAD is paired with the binary file upload
		// body mapping below; the other seventeen endpoints never call setRequestType.
		mappingOptionsBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		// The body is taken as an uploaded binary file instead of JSON, while the outcome is still
		// reported as JSON.
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_IMPORT_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();		

		// Export is the reverse of import: GET only, no request body, and a binary file as the
		// response.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/export");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// This is the only response mapping in the class that is not JSON, so the result is
		// delivered as a file download.
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_EXPORT_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();		
		
		// Rules/remove and rules/clear are configured identically apart from the path. Both are
		// DELETE with no body, so these options alone do not distinguish removing one rule from
		// clearing all of them.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/remove");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_REMOVE_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/dialStringRewriting/rules/clear");
		// Clear takes no body, like remove. Any input it needs must come from request parameters.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		RULES_CLEAR_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();


		//--- Incoming Rules
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/incomingDialStringRewriteRules/get");
		// The per-node groups live under /api/nodes rather than /api/dialStringRewriting. They
		// still use the same domain and the same mapping choices as the first group.
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		GET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
		
		// Incoming set uses PUT with a JSON body, like the top-level set.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/incomingDialStringRewriteRules/set");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
				// Same 10240 buffer as the other JSON body endpoints.
				mappingOptionsBuilder.setReceiveBufferSize(10240);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		SET_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Incoming add uses POST with a JSON body, and it too sets the 10240 buffer.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/incomingDialStringRewriteRules/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		mappingOptionsBuilder.setReceiveBufferSize(10240);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		ADD_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Incoming remove is DELETE without a body, identical in shape to the top-level remove.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/incomingDialStringRewriteRules/remove");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		REMOVE_INCOMING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		//-- Outgoing Rules
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/outgoingDialStringRewriteRules/get");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		GET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
		
		// Outgoing set: PUT with a JSON body.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/outgoingDialStringRewriteRules/set");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
				// Same 10240 buffer as the other JSON body endpoints.
				mappingOptionsBuilder.setReceiveBufferSize(10240);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		SET_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Outgoing add: POST with a JSON body and the 10240 buffer.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/outgoingDialStringRewriteRules/add");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		mappingOptionsBuilder.setReceiveBufferSize(10240);
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		ADD_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();

		// Outgoing remove: DELETE with no body, so it relies on request parameters only.
		mappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/nodes/outgoingDialStringRewriteRules/remove");
		mappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		mappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(new WebServerRequestDomain[] {
				WebServerRequestDomain.newInstance("ANYNODEFE_REST_API") }));
		versionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		versionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		versionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		versionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		mappingOptionsBuilder.setVersionMapping(versionMappingOptionsBuilder.build());
		// This is the last of the eighteen assignments. Every final field must be set by the end
		// of this block for the class to compile, so any new field needs its own block here.
		REMOVE_OUTGOING_RULES_FUNCTION_MAPPING_OPTIONS = mappingOptionsBuilder.build();
		
	}


}

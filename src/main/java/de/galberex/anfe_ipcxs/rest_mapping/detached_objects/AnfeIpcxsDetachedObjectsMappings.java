/*
 * Defines twelve mapping options constants for the object endpoints under /api/objects, all in one
 * static initializer run at class initialisation. Each block repeats one pattern. A path builder
 * gets its HTTP methods and request domain, and a version builder gets the request body, parameter
 * and response body mappings. That version mapping is built and set on the path builder before the
 * path builder's own build assigns the constant. Every block maps parameters with MAP_TO_PARAMS.
 * Endpoints that read a body take JSON, text or an upload and set a receive buffer size; those
 * that read none set no size.
 */
package de.galberex.anfe_ipcxs.rest_mapping.detached_objects;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestRequestType;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/*******************************************************************************
 * Mapping object instances for the anyNode FE REST API functions
 *
 ******************************************************************************/

public class AnfeIpcxsDetachedObjectsMappings {
	
	/**
	 * Twelve blank finals, each assigned exactly once in the static block below. Adding a constant
	 * without an assignment there fails compilation.
	 */
	public static final IpcxRestHttpMappingOptions GET_SORTS_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions GET_UNREFERENCED_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions GET_OBJECT_TREE_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions GET_SUBTREE_OBJECTS_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_OBJECT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions BULK_DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions IMPORT_OBJECT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions EXPORT_OBJECT_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions GET_NOTE_FUNCTION_MAPPING_OPTIONS;
	public static final IpcxRestHttpMappingOptions SET_NOTE_FUNCTION_MAPPING_OPTIONS;
	
	static {
		// GET_SORTS_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder sortsMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/sorts");
		// Sorts lookup: GET only, no body, input from parameters and a JSON response, with no
		// receive buffer size, as for every block here that reads no body.
		sortsMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		// Each block calls newInstance afresh for its domain set with the same domain name rather
		// than sharing one set between constants.
		sortsMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder sortsVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		sortsVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		sortsVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		sortsVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		// The version mapping is built and set here so that the outer build on the next line
		// creates the constant with it. Moving this after that build would leave the constant
		// without these body and parameter mappings.
		sortsMappingOptionsBuilder.setVersionMapping(sortsVersionMappingOptionsBuilder.build());
		GET_SORTS_FUNCTION_MAPPING_OPTIONS = sortsMappingOptionsBuilder.build();
		// GET_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder getMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/get");
		// Plain object fetch, with the same GET, no-body and JSON settings as the sorts block;
		// only the path differs.
		getMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		getMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder getVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		getVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		getVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		getVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		getMappingOptionsBuilder.setVersionMapping(getVersionMappingOptionsBuilder.build());
		GET_FUNCTION_MAPPING_OPTIONS = getMappingOptionsBuilder.build();
		// GET_UNREFERENCED_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder unreferencedMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/unreferenced/get");
		// Unreferenced objects fetch, again GET with parameters only and a JSON response.
		unreferencedMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		unreferencedMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder unreferencedVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		unreferencedVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		unreferencedVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		unreferencedVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		unreferencedMappingOptionsBuilder.setVersionMapping(unreferencedVersionMappingOptionsBuilder.build());
		GET_UNREFERENCED_FUNCTION_MAPPING_OPTIONS = unreferencedMappingOptionsBuilder.build();
		// GET_OBJECT_TREE_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder objectTreeMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/objectTree/get");
		// Object tree fetch, following the same read pattern under its own path.
		objectTreeMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		objectTreeMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder objectTreeVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		objectTreeVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		objectTreeVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		objectTreeVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		objectTreeMappingOptionsBuilder.setVersionMapping(objectTreeVersionMappingOptionsBuilder.build());
		GET_OBJECT_TREE_FUNCTION_MAPPING_OPTIONS = objectTreeMappingOptionsBuilder.build();
		// GET_SUBTREE_OBJECTS_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder subTreeObjectsMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/subTreeObjects/get");
		// Subtree objects fetch, with settings identical to the tree fetch apart from the path.
		subTreeObjectsMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		subTreeObjectsMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder subTreeObjectsVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		subTreeObjectsVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		subTreeObjectsVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		subTreeObjectsVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
		subTreeObjectsMappingOptionsBuilder.setVersionMapping(subTreeObjectsVersionMappingOptionsBuilder.build());
		GET_SUBTREE_OBJECTS_FUNCTION_MAPPING_OPTIONS = subTreeObjectsMappingOptionsBuilder.build();
		// SET_OBJECT_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder setObjectMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/set");
		// Object write accepts PUT and POST, reads a JSON body into a receive buffer sized 1024
		// and returns no body.
		setObjectMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
		setObjectMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		setObjectMappingOptionsBuilder.setReceiveBufferSize(1024);
		IpcxRestHttpVersionMappingOptions.Builder setObjectVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		setObjectVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		setObjectVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// With the response mapped to nothing, callers get no body back, only the outcome the
		// framework reports.
		setObjectVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
		setObjectMappingOptionsBuilder.setVersionMapping(setObjectVersionMappingOptionsBuilder.build());
		SET_OBJECT_FUNCTION_MAPPING_OPTIONS = setObjectMappingOptionsBuilder.build();
		// DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder deleteObjectMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/remove");
		// Single delete uses DELETE with parameters alone. No body is read, so no buffer size is
		// set, and nothing is returned.
		deleteObjectMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		deleteObjectMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder deleteObjectVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		deleteObjectVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		deleteObjectVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		deleteObjectVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
		deleteObjectMappingOptionsBuilder.setVersionMapping(deleteObjectVersionMappingOptionsBuilder.build());
		DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS = deleteObjectMappingOptionsBuilder.build();
		// BULK_DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder bulkDeleteObjectMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/bulkRemove");
		// Bulk delete also uses DELETE but, unlike the single delete, carries a JSON body, hence
		// the 1024 receive buffer set next.
		bulkDeleteObjectMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
		bulkDeleteObjectMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		bulkDeleteObjectMappingOptionsBuilder.setReceiveBufferSize(1024);
		IpcxRestHttpVersionMappingOptions.Builder bulkDeleteObjectVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		bulkDeleteObjectVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
		bulkDeleteObjectVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		bulkDeleteObjectVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
		bulkDeleteObjectMappingOptionsBuilder.setVersionMapping(bulkDeleteObjectVersionMappingOptionsBuilder.build());
		BULK_DELETE_OBJECT_FUNCTION_MAPPING_OPTIONS = bulkDeleteObjectMappingOptionsBuilder.build();
		// IMPORT_OBJECT_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder importObjectMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/import");
		// Import lists POST before PUT, the reverse order of the set endpoints; both methods are
		// accepted either way.
		importObjectMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
		importObjectMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		// 8192 is eight times the 1024 used for the JSON and text bodies, making it the largest
		// buffer in this class, given to the one binary upload.
		importObjectMappingOptionsBuilder.setReceiveBufferSize(8192);
		// This is the only mapping here given a request type; PAYLOAD is paired with the binary
		// file upload body mapping below.
		importObjectMappingOptionsBuilder.setRequestType(IpcxRestRequestType.PAYLOAD);
		IpcxRestHttpVersionMappingOptions.Builder importObjectVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		importObjectVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_BINARY_FILE_UPLOAD);
		importObjectVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		// Import is the one body-reading endpoint that answers with text instead of nothing.
		importObjectVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
		importObjectMappingOptionsBuilder.setVersionMapping(importObjectVersionMappingOptionsBuilder.build());
		IMPORT_OBJECT_FUNCTION_MAPPING_OPTIONS = importObjectMappingOptionsBuilder.build();
		// EXPORT_OBJECT_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder exportObjectMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/export");
		// Export is GET with parameters and no body read. Its response is a binary file download,
		// the same response mapping the backup endpoint uses.
		exportObjectMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		exportObjectMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder exportObjectVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		exportObjectVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		exportObjectVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		exportObjectVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD);
		exportObjectMappingOptionsBuilder.setVersionMapping(exportObjectVersionMappingOptionsBuilder.build());
		EXPORT_OBJECT_FUNCTION_MAPPING_OPTIONS = exportObjectMappingOptionsBuilder.build();
		// GET_NOTE_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder getNoteMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/note/get");
		// Note fetch answers in plain text rather than JSON, matching the text body that the note
		// write below reads.
		getNoteMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
		getNoteMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		IpcxRestHttpVersionMappingOptions.Builder getNoteVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		getNoteVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
		getNoteVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		getNoteVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
		getNoteMappingOptionsBuilder.setVersionMapping(getNoteVersionMappingOptionsBuilder.build());
		GET_NOTE_FUNCTION_MAPPING_OPTIONS = getNoteMappingOptionsBuilder.build();
		// SET_NOTE_FUNCTION_MAPPING_OPTIONS
		IpcxRestHttpMappingOptions.Builder setNoteMappingOptionsBuilder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/objects/note/set");
		// Note write accepts PUT and POST with a text body in a 1024 buffer and returns nothing.
		setNoteMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
		setNoteMappingOptionsBuilder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
		setNoteMappingOptionsBuilder.setReceiveBufferSize(1024);
		IpcxRestHttpVersionMappingOptions.Builder setNoteVersionMappingOptionsBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
		setNoteVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_TEXT);
		setNoteVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
		setNoteVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
		// This is the only version mapping in the class with the content type check turned off;
		// every other block leaves it at the builder's default.
		setNoteVersionMappingOptionsBuilder.setContentTypeCheck(false);
		setNoteMappingOptionsBuilder.setVersionMapping(setNoteVersionMappingOptionsBuilder.build());
		// Last assignment, so the static block ends with all twelve constants set.
		SET_NOTE_FUNCTION_MAPPING_OPTIONS = setNoteMappingOptionsBuilder.build();
	}
}

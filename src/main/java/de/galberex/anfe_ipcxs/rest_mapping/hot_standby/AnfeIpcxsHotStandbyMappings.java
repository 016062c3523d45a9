/*
 * Builds ten HTTP mapping option constants for endpoints under /api/hotStandby, one per static
 * initializer, all with the same shape. Each block creates a local IpcxRestHttpMappingOptions
 * builder with a path, the allowed HTTP methods, the ANYNODEFE_REST_API request domain and
 * sometimes a receive buffer size. It then builds a version mapping for the request body, request
 * parameters and response body, and attaches it before building the constant. Every mapping uses
 * MAP_TO_PARAMS for parameters; the mappings differ in path, methods, buffer size and body and
 * response mappings. The blocks run once, in textual order, when the class is initialized, and
 * each assigns exactly one final field.
 */
package de.galberex.anfe_ipcxs.rest_mapping.hot_standby;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsHotStandbyMappings {

    /**
     * Each blank final field below must be assigned exactly once in a static block; the Java
     * compiler rejects the class if a block drops or repeats an assignment.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_STATUS_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions CREATE_CONDITIONS_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions HANDOVER_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions RECOVER_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ENABLE_MAIN_SYSTEM_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ENABLE_STANDBY_SYSTEM_FUNCTION_MAPPING_OPTIONS;

    static {
        // The get mapping accepts only GET, maps the request body from nothing and maps the
        // response to JSON; it makes no setReceiveBufferSize call, so the builder keeps whatever
        // size it starts with.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/get");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        // Every block in this class creates a new WebServerRequestDomainSet holding a single
        // ANYNODEFE_REST_API domain, rather than sharing one instance.
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        builder.setVersionMapping(versionBuilder.build());
        GET_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/add");
        builder.setSupportedMethods(WebServerHttpMethod.POST);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 10 * 1024 evaluates to 10240, ten times the 1024 used by the set mapping; remove and
        // createConditions are given the same 10240.
        builder.setReceiveBufferSize(10 * 1024);
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // Add is one of three mappings here, along with set and createConditions, that read the
        // request body as JSON.
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        builder.setVersionMapping(versionBuilder.build());
        ADD_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/set");
        // Set is the only mapping in this class that accepts two methods, PUT and POST, passed as
        // a varargs list.
        builder.setSupportedMethods(WebServerHttpMethod.PUT, WebServerHttpMethod.POST);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        // 1024 is the smallest explicit receive buffer size in this class, a tenth of the 10240
        // used by add.
        builder.setReceiveBufferSize(1024);
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        // Like get, add and remove, set maps its response to JSON, and like add it maps its
        // request body from JSON.
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        builder.setVersionMapping(versionBuilder.build());
        SET_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/remove");
        // Remove accepts only DELETE. Unlike add, it maps the request body from nothing, yet it
        // still sets the 10240 receive buffer size.
        builder.setSupportedMethods(WebServerHttpMethod.DELETE);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        builder.setReceiveBufferSize(10 * 1024);
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        builder.setVersionMapping(versionBuilder.build());
        REMOVE_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // The status mapping matches the get mapping in every setting except the path and the
        // constant it fills.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/status");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        builder.setVersionMapping(versionBuilder.build());
        GET_STATUS_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // CreateConditions takes a POST with a JSON body, like add, but its response is mapped to
        // text rather than JSON.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/createConditions");
        builder.setSupportedMethods(WebServerHttpMethod.POST);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        builder.setReceiveBufferSize(10 * 1024);
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        builder.setVersionMapping(versionBuilder.build());
        CREATE_CONDITIONS_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // Handover and recover are configured identically apart from path and constant: GET only,
        // request body from nothing, no buffer size and a text response.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/handover");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        builder.setVersionMapping(versionBuilder.build());
        HANDOVER_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // Recover repeats the handover settings exactly, so a change to one has to be copied to
        // the other to keep the pair aligned.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/recover");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        builder.setVersionMapping(versionBuilder.build());
        RECOVER_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // EnableMainSystem and enableStandbySystem share one configuration: GET only, request body
        // from nothing, no buffer size and MAP_TO_NOTHING for the response.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/enableMainSystem");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        builder.setVersionMapping(versionBuilder.build());
        ENABLE_MAIN_SYSTEM_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        // This block is identical to enableMainSystem except for the path and the constant it
        // assigns.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/hotStandby/enableStandbySystem");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        builder.setVersionMapping(versionBuilder.build());
        // This is the last static block, so this field is the last constant assigned during class
        // initialization.
        ENABLE_STANDBY_SYSTEM_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

}

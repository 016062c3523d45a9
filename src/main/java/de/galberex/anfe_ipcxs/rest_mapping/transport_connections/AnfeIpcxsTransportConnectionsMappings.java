/*
 * Builds a fixed set of HTTP mapping option objects for the transport-connection REST endpoints
 * once, during class initialization, and publishes each as a public static final constant. Every
 * block follows the same order: create a builder bound to one path, restrict the HTTP methods,
 * limit the mapping to one request domain, optionally set a receive buffer size, then build a
 * version mapping that says how the request body, the request parameters and the response body are
 * mapped. That version mapping is attached to the outer builder, and the outer builder is built
 * into the constant. The blocks share no state beyond repeated literals.
 */
package de.galberex.anfe_ipcxs.rest_mapping.transport_connections;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

/**
 * Holds only static constants, which callers read directly. All fields are final, so their
 * references cannot be reassigned after the static initializer has run.
 */
public class AnfeIpcxsTransportConnectionsMappings {

    /**
     * First group: endpoints directly under /api/transportConnections. One reads connections, five
     * create them in different variants, and one deletes them.
     */
    public static final IpcxRestHttpMappingOptions GET_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_STANDARD_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_PLAIN_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_LOAD_BALANCING_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_SIP_REGISTRATION_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions ADD_SRV_LOAD_BALANCER_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions REMOVE_FUNCTION_MAPPING_OPTIONS;

    /**
     * Second group: get/set pairs for three sub-resources under authentication, assertedUri and
     * addressOfRecord. Each get accepts GET only and returns JSON. Each set accepts PUT only and
     * takes a JSON body.
     */
    public static final IpcxRestHttpMappingOptions GET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions GET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS;

    static {
        // Every final field must be assigned exactly once in this initializer, or the class will
        // not compile. If any builder call throws here, class initialization fails with
        // ExceptionInInitializerError, and later uses of the class fail too.
        final IpcxRestHttpMappingOptions.Builder getMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/get");
        getMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        // Limits this mapping to a single request domain. The same domain literal is repeated in
        // all thirteen blocks, so renaming the domain means editing each of them.
        getMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        final IpcxRestHttpVersionMappingOptions.Builder getVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // A GET carries no body, so nothing is read from it. Inputs reach the handler only through
        // the request parameters.
        getVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        // The nested version mapping is built first and passed to the outer builder before that
        // builder's own build(). This way the constant is built with its body and parameter
        // mapping already set.
        getMappingOptionsBuilder.setVersionMapping(getVersionMappingOptionsBuilder.build());
        GET_FUNCTION_MAPPING_OPTIONS = getMappingOptionsBuilder.build();

        final IpcxRestHttpMappingOptions.Builder addStandardMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addStandard");
        // Creation accepts both POST and PUT. The set endpoints further down accept PUT only, so a
        // client that works for one may be rejected by the other.
        addStandardMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addStandardMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        // Set to 10240 (10 × 1024), a value only the body-carrying endpoints configure. The read
        // and remove mappings leave it unset.
        addStandardMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder addStandardVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        // The request body is parsed as JSON, and the response is mapped to JSON as well.
        addStandardVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addStandardVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addStandardVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addStandardMappingOptionsBuilder.setVersionMapping(addStandardVersionMappingOptionsBuilder.build());
        ADD_STANDARD_FUNCTION_MAPPING_OPTIONS = addStandardMappingOptionsBuilder.build();

        // Configured the same as addStandard except for the path. No helper factors out the shared
        // settings, so any change to methods, domain, buffer size or mapping must be repeated in
        // every creation block.
        final IpcxRestHttpMappingOptions.Builder addPlainMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addPlain");
        addPlainMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addPlainMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        addPlainMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder addPlainVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addPlainVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addPlainVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addPlainVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addPlainMappingOptionsBuilder.setVersionMapping(addPlainVersionMappingOptionsBuilder.build());
        ADD_PLAIN_FUNCTION_MAPPING_OPTIONS = addPlainMappingOptionsBuilder.build();

        // The path segment is addSipLoadBalancing, while the constant is named ADD_LOAD_BALANCING.
        // Search by the path string when matching a request to its options.
        final IpcxRestHttpMappingOptions.Builder addLoadBalancingMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addSipLoadBalancing");
        addLoadBalancingMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addLoadBalancingMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        addLoadBalancingMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder addLoadBalancingVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addLoadBalancingVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addLoadBalancingVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addLoadBalancingVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addLoadBalancingMappingOptionsBuilder.setVersionMapping(addLoadBalancingVersionMappingOptionsBuilder.build());
        ADD_LOAD_BALANCING_FUNCTION_MAPPING_OPTIONS = addLoadBalancingMappingOptionsBuilder.build();

        // The path ends in addSipRegistrar, while the constant uses the word REGISTRATION. The
        // rest of the configuration matches the other creation endpoints.
        final IpcxRestHttpMappingOptions.Builder addSipRegistrationMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addSipRegistrar");
        addSipRegistrationMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addSipRegistrationMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        addSipRegistrationMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder addSipRegistrationVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addSipRegistrationVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSipRegistrationVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSipRegistrationVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addSipRegistrationMappingOptionsBuilder.setVersionMapping(addSipRegistrationVersionMappingOptionsBuilder.build());
        ADD_SIP_REGISTRATION_FUNCTION_MAPPING_OPTIONS = addSipRegistrationMappingOptionsBuilder.build();

        // The last of the five creation variants, with the same methods, domain, buffer size and
        // JSON mapping as the four before it.
        final IpcxRestHttpMappingOptions.Builder addSrvLoadBalancerMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addSrvLoadBalancer");
        addSrvLoadBalancerMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.POST, WebServerHttpMethod.PUT);
        addSrvLoadBalancerMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        addSrvLoadBalancerMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder addSrvLoadBalancerVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        addSrvLoadBalancerVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        addSrvLoadBalancerVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        addSrvLoadBalancerVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        addSrvLoadBalancerMappingOptionsBuilder.setVersionMapping(addSrvLoadBalancerVersionMappingOptionsBuilder.build());
        ADD_SRV_LOAD_BALANCER_FUNCTION_MAPPING_OPTIONS = addSrvLoadBalancerMappingOptionsBuilder.build();

        // Deletion accepts DELETE only and sets no receive buffer size, because no body is read.
        final IpcxRestHttpMappingOptions.Builder removeMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/remove");
        removeMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.DELETE);
        removeMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        final IpcxRestHttpVersionMappingOptions.Builder removeVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        removeVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        removeVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        // This is the only mapping that uses MAP_TO_NOTHING for the response. Clients of the
        // remove path should expect no response body, while every other endpoint here returns
        // JSON.
        removeVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        removeMappingOptionsBuilder.setVersionMapping(removeVersionMappingOptionsBuilder.build());
        REMOVE_FUNCTION_MAPPING_OPTIONS = removeMappingOptionsBuilder.build();

        // The authentication read follows the same pattern as the top-level get: GET only, no
        // body, parameters mapped, JSON response.
        final IpcxRestHttpMappingOptions.Builder getAuthenticationMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/authentication/get");
        getAuthenticationMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getAuthenticationMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        final IpcxRestHttpVersionMappingOptions.Builder getAuthenticationVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getAuthenticationVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getAuthenticationVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getAuthenticationVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getAuthenticationMappingOptionsBuilder.setVersionMapping(getAuthenticationVersionMappingOptionsBuilder.build());
        GET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS = getAuthenticationMappingOptionsBuilder.build();

        // PUT is the only accepted method here, whereas the add endpoints also list POST.
        final IpcxRestHttpMappingOptions.Builder setAuthenticationMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/authentication/set");
        setAuthenticationMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setAuthenticationMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        // A JSON body is expected, so the same receive buffer size as the creation endpoints is
        // configured.
        setAuthenticationMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setAuthenticationVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setAuthenticationVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setAuthenticationVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setAuthenticationVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setAuthenticationMappingOptionsBuilder.setVersionMapping(setAuthenticationVersionMappingOptionsBuilder.build());
        SET_AUTHENTICATION_FUNCTION_MAPPING_OPTIONS = setAuthenticationMappingOptionsBuilder.build();

        // The asserted URI read mirrors the authentication read, differing only in its path.
        final IpcxRestHttpMappingOptions.Builder getAssertedUriMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/assertedUri/get");
        getAssertedUriMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getAssertedUriMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        final IpcxRestHttpVersionMappingOptions.Builder getAssertedUriVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getAssertedUriVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getAssertedUriVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getAssertedUriVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getAssertedUriMappingOptionsBuilder.setVersionMapping(getAssertedUriVersionMappingOptionsBuilder.build());
        GET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS = getAssertedUriMappingOptionsBuilder.build();

        // The asserted URI write mirrors the authentication write: PUT only, a 10240 receive
        // buffer, and JSON in both directions.
        final IpcxRestHttpMappingOptions.Builder setAssertedUriMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/assertedUri/set");
        setAssertedUriMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setAssertedUriMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        setAssertedUriMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setAssertedUriVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setAssertedUriVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setAssertedUriVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setAssertedUriVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setAssertedUriMappingOptionsBuilder.setVersionMapping(setAssertedUriVersionMappingOptionsBuilder.build());
        SET_ASSERTED_URI_FUNCTION_MAPPING_OPTIONS = setAssertedUriMappingOptionsBuilder.build();

        // The address-of-record read is the third GET-only sub-resource read, configured the same
        // as the other two.
        final IpcxRestHttpMappingOptions.Builder getAddressOfRecordMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addressOfRecord/get");
        getAddressOfRecordMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.GET);
        getAddressOfRecordMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        final IpcxRestHttpVersionMappingOptions.Builder getAddressOfRecordVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        getAddressOfRecordVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        getAddressOfRecordVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        getAddressOfRecordVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        getAddressOfRecordMappingOptionsBuilder.setVersionMapping(getAddressOfRecordVersionMappingOptionsBuilder.build());
        GET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS = getAddressOfRecordMappingOptionsBuilder.build();

        // The last block mirrors the other two set endpoints. Adding a new sub-resource means
        // copying one get/set pair and declaring two new final fields above, each assigned exactly
        // once here.
        final IpcxRestHttpMappingOptions.Builder setAddressOfRecordMappingOptionsBuilder =
                IpcxRestHttpMappingOptions.Builder.newInstance("/api/transportConnections/addressOfRecord/set");
        setAddressOfRecordMappingOptionsBuilder.setSupportedMethods(WebServerHttpMethod.PUT);
        setAddressOfRecordMappingOptionsBuilder.setRequestDomains(
                WebServerRequestDomainSet.newInstance(
                        WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
                )
        );
        setAddressOfRecordMappingOptionsBuilder.setReceiveBufferSize(10240);
        final IpcxRestHttpVersionMappingOptions.Builder setAddressOfRecordVersionMappingOptionsBuilder =
                IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        setAddressOfRecordVersionMappingOptionsBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_JSON);
        setAddressOfRecordVersionMappingOptionsBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        setAddressOfRecordVersionMappingOptionsBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_JSON);
        setAddressOfRecordMappingOptionsBuilder.setVersionMapping(setAddressOfRecordVersionMappingOptionsBuilder.build());
        // The final assignment completes initialization. Only after this line are all thirteen
        // constants non-null for any code that reads them.
        SET_ADDRESS_OF_RECORD_FUNCTION_MAPPING_OPTIONS = setAddressOfRecordMappingOptionsBuilder.build();
    }

}

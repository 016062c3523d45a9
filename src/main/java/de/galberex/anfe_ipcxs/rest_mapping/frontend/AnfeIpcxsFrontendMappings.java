/*
 * Builds two HTTP mapping option constants for a get and a set endpoint under
 * /api/userExperienceImprovementAgreement, each in its own static initializer. Each block fills an
 * IpcxRestHttpMappingOptions builder with a path, the allowed method and the ANYNODEFE_REST_API
 * request domain. It then builds a separate version mapping and attaches it before building the
 * final constant. Both constants are assigned once during class initialization, so callers only
 * read them.
 */
package de.galberex.anfe_ipcxs.rest_mapping.frontend;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;

public class AnfeIpcxsFrontendMappings {

    public static final IpcxRestHttpMappingOptions GET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS;
    public static final IpcxRestHttpMappingOptions SET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS;

    static {
        // The builders are local to each static block, so the get and set mappings share no
        // builder state and neither picks up the other's settings.
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/userExperienceImprovementAgreement/get");
        builder.setSupportedMethods(WebServerHttpMethod.GET);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_NOTHING);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_TEXT);
        // The version mapping is built first and attached before the outer build call, the same
        // order that every block in these mapping classes follows.
        builder.setVersionMapping(versionBuilder.build());
        GET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

    static {
        final IpcxRestHttpMappingOptions.Builder builder = IpcxRestHttpMappingOptions.Builder.newInstance("/api/userExperienceImprovementAgreement/set");
        builder.setSupportedMethods(WebServerHttpMethod.POST);
        builder.setRequestDomains(WebServerRequestDomainSet.newInstance(WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")));
        final IpcxRestHttpVersionMappingOptions.Builder versionBuilder = IpcxRestHttpVersionMappingOptions.Builder.newInstance();
        versionBuilder.setReqBodyMapping(IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING);
        // The set mapping differs from get in three settings: POST instead of GET, MAP_TO_PARAMS
        // instead of MAP_TO_NOTHING for parameters, and MAP_TO_NOTHING instead of MAP_TO_TEXT for
        // the response.
        versionBuilder.setReqParamsMapping(IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS);
        versionBuilder.setRespBodyMapping(IpcxRestHttpResponseBodyMapping.MAP_TO_NOTHING);
        builder.setVersionMapping(versionBuilder.build());
        SET_USER_EXPERIENCE_AGREEMENT_FUNCTION_MAPPING_OPTIONS = builder.build();
    }

}

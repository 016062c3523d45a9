/*
 * Builds two immutable REST mapping configurations in static initializers, which TrioIpcxsModule
 * passes on when it registers its functions. The trace-file mapping serves GET /api/trace/getFile.
 * It takes the function parameters from the request parameters and returns the result as a binary
 * file download. The live-trace mapping serves a WebSocket on /api/liveTrace/start with no idle
 * timeout and the CSRF filter off. It takes parameters from the upgrade request and sends output
 * as binary frames. Both mappings accept the same three request domains.
 */
package de.galberex.trio_ipcxs;

import de.galberex.ipcx_rest.IpcxRestHttpMappingOptions;
import de.galberex.ipcx_rest.IpcxRestHttpRequestBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpRequestParamMapping;
import de.galberex.ipcx_rest.IpcxRestHttpResponseBodyMapping;
import de.galberex.ipcx_rest.IpcxRestHttpVersionMappingOptions;
import de.galberex.ipcx_rest.IpcxRestWsInboundMapping;
import de.galberex.ipcx_rest.IpcxRestWsMappingOptions;
import de.galberex.ipcx_rest.IpcxRestWsOutboundMapping;
import de.galberex.ipcx_rest.IpcxRestWsUpgradeParamMapping;
import de.galberex.ipcx_rest.IpcxRestWsVersionMappingOptions;
import de.galberex.pb.PbOptional;
import de.galberex.web_server.WebServerHttpMethod;
import de.galberex.web_server.WebServerRequestDomain;
import de.galberex.web_server.WebServerRequestDomainSet;
import de.galberex.web_server.ws.WebServerWsSocketOptions;

public
class TrioIpcxsRestMappings {

  public static final IpcxRestHttpMappingOptions TRACE_GET_FILE_MAPPING_OPTIONS;

  public static final IpcxRestWsMappingOptions LIVE_TRACE_START_MAPPING_OPTIONS;

  static {
    IpcxRestHttpMappingOptions.Builder mappingOptions =
        IpcxRestHttpMappingOptions.Builder.newInstance(
            "/api/trace/getFile"
        );
    mappingOptions.setSupportedMethods(
        WebServerHttpMethod.GET
    );
    // This endpoint admits three request domains, while the redirect path itself is registered for
    // REST_API only.
    mappingOptions.setRequestDomains(
        WebServerRequestDomainSet.newInstance(
            WebServerRequestDomain.newInstance("REST_API"),
            WebServerRequestDomain.newInstance("ANYNODEFE_WEB_APPLICATION"),
            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
        )
    );

    IpcxRestHttpVersionMappingOptions.Builder versionMappingOptions =
        IpcxRestHttpVersionMappingOptions.Builder.newInstance();
    // The function reads no request body, and its parameters come only from the request
    // parameters.
    versionMappingOptions.setReqBodyMapping(
        IpcxRestHttpRequestBodyMapping.MAP_FROM_NOTHING
    );
    versionMappingOptions.setReqParamsMapping(
        IpcxRestHttpRequestParamMapping.MAP_TO_PARAMS
    );
    versionMappingOptions.setRespBodyMapping(
        IpcxRestHttpResponseBodyMapping.MAP_TO_BINARY_FILE_DOWNLOAD
    );
    mappingOptions.setVersionMapping(versionMappingOptions.build());

    TRACE_GET_FILE_MAPPING_OPTIONS = mappingOptions.build();
  }

  static {
    IpcxRestWsMappingOptions.Builder wsMappingOptions =
        IpcxRestWsMappingOptions.Builder.newInstance(
            "/api/liveTrace/start"
        );

    // The idle timeout is set to empty rather than to a duration, so the live trace socket has no
    // idle timeout configured.
    WebServerWsSocketOptions.Builder socketOptions =
        WebServerWsSocketOptions.Builder.newInstance()
            .setIdleTimeout(PbOptional.empty());

    wsMappingOptions.setSupportedMethods(
        WebServerHttpMethod.GET
    );
    wsMappingOptions.setRequestDomains(
        WebServerRequestDomainSet.newInstance(
            WebServerRequestDomain.newInstance("REST_API"),
            WebServerRequestDomain.newInstance("ANYNODEFE_WEB_APPLICATION"),
            WebServerRequestDomain.newInstance("ANYNODEFE_REST_API")
        )
    );
    // The CSRF filter is off for the upgrade request; clients reach it through a redirect whose
    // query carries the one-time token.
    wsMappingOptions.setCsrfFilterEnabled(
        false
    );
    wsMappingOptions.setSocketOptions(
        socketOptions.build()
    );

    IpcxRestWsVersionMappingOptions.Builder wsVersionMappingOptions =
        IpcxRestWsVersionMappingOptions.Builder.newInstance();
    // Nothing the client sends over the socket is passed to the function.
    wsVersionMappingOptions.setInboundMapping(
        IpcxRestWsInboundMapping.MAP_FROM_NOTHING
    );
    // The upgrade request's parameters become the function's parameters, which is where
    // TrioIpcxsLiveTraceStartFunc reads traceVersion and traceFlags.
    wsVersionMappingOptions.setUpgradeReqParamsMapping(
        IpcxRestWsUpgradeParamMapping.MAP_TO_PARAMS
    );
    // Data from the function's response stream goes out to the client as binary WebSocket
    // messages.
    wsVersionMappingOptions.setOutboundMapping(
        IpcxRestWsOutboundMapping.MAP_TO_BINARY
    );

    wsMappingOptions.setVersionMapping(
        wsVersionMappingOptions.build()
    );

    LIVE_TRACE_START_MAPPING_OPTIONS = wsMappingOptions.build();
  }

}

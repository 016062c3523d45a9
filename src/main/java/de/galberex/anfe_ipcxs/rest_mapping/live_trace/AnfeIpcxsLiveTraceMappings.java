/*
 * Defines three constant WebSocket mapping options for the live trace start paths, one per target
 * under /api/liveTrace. Each one is built once, in its own static initializer, at class
 * initialization. The three blocks are identical except for the path. Each builds socket options
 * with an empty idle timeout and accepts GET on both the web application and REST API domains,
 * with the CSRF filter turned off. It then attaches a version mapping with MAP_FROM_NOTHING
 * inbound, MAP_TO_PARAMS for upgrade request parameters and MAP_TO_BINARY outbound. Keeping the
 * three alike means editing each block the same way.
 */
package de.galberex.anfe_ipcxs.rest_mapping.live_trace;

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

public class AnfeIpcxsLiveTraceMappings
{
  // Start anynode live trace
  public static final IpcxRestWsMappingOptions LIVE_TRACE_ANYNODE_START_MAPPING_OPTIONS;
  static {
    IpcxRestWsMappingOptions.Builder mappingOptionsBuilder =
        IpcxRestWsMappingOptions.Builder.newInstance( "/api/liveTrace/anynode/start" );

    // The idle timeout gets PbOptional.empty() rather than a value. The socket builder itself is
    // only built later, when it is passed to setSocketOptions.
    WebServerWsSocketOptions.Builder socketOptions =
        WebServerWsSocketOptions.Builder.newInstance()
            .setIdleTimeout(PbOptional.empty());

    // GET is the only method because the WebSocket opening handshake is a GET request.
    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    // These mappings accept two domains, unlike the HTTP mappings, which accept only the REST API
    // domain.
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
        WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ),
        WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    // The CSRF filter is switched off explicitly here, whereas the HTTP mappings never call this
    // setter and keep the builder's setting.
    mappingOptionsBuilder.setCsrfFilterEnabled( false );
    mappingOptionsBuilder.setSocketOptions(socketOptions.build());


    IpcxRestWsVersionMappingOptions.Builder versionMappingOptionsBuilder =
        IpcxRestWsVersionMappingOptions.Builder.newInstance();
    // Inbound messages use MAP_FROM_NOTHING and outbound ones use MAP_TO_BINARY, while parameters
    // are taken from the upgrade request.
    versionMappingOptionsBuilder.setInboundMapping(
        IpcxRestWsInboundMapping.MAP_FROM_NOTHING );
    versionMappingOptionsBuilder.setUpgradeReqParamsMapping(
            IpcxRestWsUpgradeParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setOutboundMapping(
        IpcxRestWsOutboundMapping.MAP_TO_BINARY  );
    mappingOptionsBuilder.setVersionMapping(
        versionMappingOptionsBuilder.build() );

    LIVE_TRACE_ANYNODE_START_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }
  // Start anynodemon live trace
  public static final IpcxRestWsMappingOptions LIVE_TRACE_ANYNODEMON_START_MAPPING_OPTIONS;
  static {

    // Same configuration as the anynode block; only the path differs.
    IpcxRestWsMappingOptions.Builder mappingOptionsBuilder =
            IpcxRestWsMappingOptions.Builder.newInstance( "/api/liveTrace/anynodemon/start" );

    WebServerWsSocketOptions.Builder socketOptions =
            WebServerWsSocketOptions.Builder.newInstance()
                    .setIdleTimeout(PbOptional.empty());

    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
            WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ),
            WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    mappingOptionsBuilder.setCsrfFilterEnabled( false );
    mappingOptionsBuilder.setSocketOptions(socketOptions.build());


    IpcxRestWsVersionMappingOptions.Builder versionMappingOptionsBuilder =
            IpcxRestWsVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setInboundMapping(
            IpcxRestWsInboundMapping.MAP_FROM_NOTHING );
    versionMappingOptionsBuilder.setUpgradeReqParamsMapping(
            IpcxRestWsUpgradeParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setOutboundMapping(
            IpcxRestWsOutboundMapping.MAP_TO_BINARY  );
    mappingOptionsBuilder.setVersionMapping(
            versionMappingOptionsBuilder.build() );

    LIVE_TRACE_ANYNODEMON_START_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }
  // Start anynodead live trace
  public static final IpcxRestWsMappingOptions LIVE_TRACE_ANYNODEAD_START_MAPPING_OPTIONS;
  static {
    // Same configuration as the two blocks above, with its own path.
    IpcxRestWsMappingOptions.Builder mappingOptionsBuilder =
            IpcxRestWsMappingOptions.Builder.newInstance( "/api/liveTrace/anynodead/start" );

    WebServerWsSocketOptions.Builder socketOptions =
            WebServerWsSocketOptions.Builder.newInstance()
                    .setIdleTimeout(PbOptional.empty());

    mappingOptionsBuilder.setSupportedMethods( WebServerHttpMethod.GET );
    mappingOptionsBuilder.setRequestDomains( WebServerRequestDomainSet.newInstance(
            WebServerRequestDomain.newInstance( "ANYNODEFE_WEB_APPLICATION" ),
            WebServerRequestDomain.newInstance( "ANYNODEFE_REST_API" ) ) );
    mappingOptionsBuilder.setCsrfFilterEnabled( false );
    mappingOptionsBuilder.setSocketOptions(socketOptions.build());


    IpcxRestWsVersionMappingOptions.Builder versionMappingOptionsBuilder =
            IpcxRestWsVersionMappingOptions.Builder.newInstance();
    versionMappingOptionsBuilder.setInboundMapping(
            IpcxRestWsInboundMapping.MAP_FROM_NOTHING );
    versionMappingOptionsBuilder.setUpgradeReqParamsMapping(
            IpcxRestWsUpgradeParamMapping.MAP_TO_PARAMS );
    versionMappingOptionsBuilder.setOutboundMapping(
            IpcxRestWsOutboundMapping.MAP_TO_BINARY  );
    mappingOptionsBuilder.setVersionMapping(
            versionMappingOptionsBuilder.build() );

    LIVE_TRACE_ANYNODEAD_START_MAPPING_OPTIONS = mappingOptionsBuilder.build();
  }

}

/*
 * Translates between the front-end config-status object model and the xzwo CsConfiguration object
 * table, in both directions. On insert, the front-end table writes its own part first. Each
 * front-end object then becomes one or more xzwo records, and wrapper records (MsProvider,
 * SiprtRoute, TelrtRouteSv, UsrDirectory) are added last to point at their backends. On extract, a
 * working copy of the xzwo table is drained sort by sort, helper records such as ICE stacks, media
 * domains and tel stack chains are folded back into composite objects, and references are relinked
 * through the untouched source table. Several loops must keep their order because later ones read
 * what earlier ones wrote.
 */
package de.galberex.anfe.config.config_status.translation;

import de.galberex.anfe.anynode_config.AnynodeCsConfigurationGenerationOptions;
import de.galberex.anfe.config.config_status.ConfigStatusConfiguration;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStoreAddress;
import de.galberex.xzwo.cs.CsConfiguration;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectTable;
import de.galberex.xzwo.sipdi.SipdiClientAuthPolicy;
import de.galberex.xzwo.sipdi.SipdiServerAuthPolicy;
import de.galberex.xzwo.telsip.TelsipRoute;
import de.galberex.xzwo.telsip.TelsipRouteList;
import com.google.gwt.core.shared.GwtIncompatible;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectory;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectory;
import de.galberex.anfe.config.capi_client.CapiClient;
import de.galberex.anfe.config.capi_client_node.CapiClientNode;
import de.galberex.anfe.config.config_status.ConfigStatusStub;
import de.galberex.anfe.config.config_status.ConfigStatusUnknownObject;
import de.galberex.anfe.config.config_status.ConfigStatusWrapped;
import de.galberex.anfe.config.db_directory.DbDirectory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervision;
import de.galberex.anfe.config.http.client.HttpClient;
import de.galberex.anfe.config.http.server.HttpServer;
import de.galberex.anfe.config.interprocess_communication.InterprocessCommunicationServer;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClient;
import de.galberex.anfe.config.ldap_directory.LdapDirectory;
import de.galberex.anfe.config.load_balancer.LoadBalancer;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorder;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderDomain;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExt;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpStack;
import de.galberex.anfe.config.media_recorder.MediaRecorder;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexer;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioProvider;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedProvider;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorder;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClient;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivity;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenant;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMapping;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervision;
import de.galberex.anfe.config.oauth.client.OauthClient;
import de.galberex.anfe.config.provisioning.ProvisioningServer;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.rate_limiter.RateLimiter;
import de.galberex.anfe.config.request_router.RequestRouter;
import de.galberex.anfe.config.request_router.RequestRouterOptions;
import de.galberex.xzwo.sippx.SippxStack;
import de.galberex.xzwo.sippx.SippxOptions;
import de.galberex.anfe.config.shaken.Shaken;
import de.galberex.anfe.config.shaken.ShakenOptions;
import de.galberex.xzwo.sti.shaken.StiShaken;
import de.galberex.xzwo.sti.shaken.StiShakenOptions;
import de.galberex.anfe.config.stir.Stir;
import de.galberex.anfe.config.stir.StirOptions;
import de.galberex.xzwo.sti.stir.StiStir;
import de.galberex.xzwo.sti.stir.StiStirOptions;
import de.galberex.anfe.config.stir_domain.StirDomain;
import de.galberex.anfe.config.stir_domain.StirDomainOptions;
import de.galberex.xzwo.telsti.domain.TelstiDomain;
import de.galberex.xzwo.telsti.domain.TelstiDomainOptions;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.websocket_controller.WebsocketControllerOptions;
import de.galberex.xzwo.inws.InwsStack;
import de.galberex.xzwo.inws.InwsOptions;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervision;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationStack;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistration;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorder;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnection;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectory;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectory;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomain;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesProvider;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomain;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingStack;
import de.galberex.anfe.config.telephony_router.TelephonyRouterStack;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderDomain;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipStack;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaStack;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcStack;
import de.galberex.anfe.config.time_range.TimeRange;
import de.galberex.anfe.config.webrtc.WebrtcServerStack;
import de.galberex.anfe.config.websocket.WebsocketStack;
import de.galberex.anfe.config.xcapi_controller.XcapiController;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomain;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNode;
import de.galberex.xzwo.cs.object.CsObjectRecordNameMap;
import de.galberex.anfe.config.aggregate_directory.AggregateDirectoryOptions;
import de.galberex.anfe.config.azure_active_directory.AzureActiveDirectoryOptions;
import de.galberex.anfe.config.capi_client.CapiClientOptions;
import de.galberex.anfe.config.config_status.ConfigStatusWrappedOptions;
import de.galberex.anfe.config.load_balancer.LoadBalancerOptions;
import de.galberex.anfe.config.rate_limiter.RateLimiterOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerTargetTemplateOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
import de.galberex.anfe.config.xcapi_controller.XcapiControllerOptions;
import de.galberex.anfe.config.xcapi_controller_domain.XcapiControllerDomainOptions;
import de.galberex.pb.PbDefaultable;
import de.galberex.xzwo.an_siplb.AnSiplbOptions;
import de.galberex.xzwo.an_siplb.AnSiplbStack;
import de.galberex.xzwo.an_siprt.AnSiprtOptions;
import de.galberex.xzwo.an_siprt.route.AnSiprtRoute;
import de.galberex.xzwo.capic.CapicOptions;
import de.galberex.xzwo.capic.CapicStack;
import de.galberex.xzwo.capis.CapisOptions;
import de.galberex.xzwo.capis.CapisStack;
import de.galberex.xzwo.capis.domain.CapisDomain;
import de.galberex.xzwo.capis.domain.CapisDomainOptions;
import de.galberex.xzwo.cs.CsStub;
import de.galberex.xzwo.cs.CsUnknownObject;
import de.galberex.xzwo.cs.CsWrapped;
import de.galberex.xzwo.cs.CsWrappedOptions;
import de.galberex.xzwo.cs.scheduler.CsScheduler;
import de.galberex.xzwo.cs.scheduler.CsSchedulerOptions;
import de.galberex.xzwo.siprt.plain.SiprtPlainOptions;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationOptions;
import de.galberex.xzwo.srvlb.SrvlbOptions;
import de.galberex.xzwo.srvlb.SrvlbStack;
import de.galberex.xzwo.usraad.UsraadDirectory;
import de.galberex.xzwo.usraad.UsraadOptions;
import de.galberex.xzwo.usragg.UsraggDirectory;
import de.galberex.xzwo.usragg.UsraggOptions;
import de.galberex.anfe.config.ldap_directory.LdapDirectoryOptions;
import de.galberex.anfe.config.media_negotiation_ms_teams_ext.MediaNegotiationMsTeamsExtOptions;
import de.galberex.anfe.config.media_transcoding_options.MediaTranscodingOptionsOptions;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelistOptions;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.http.client.HttpClientOptions;
import de.galberex.xzwo.http.server.HttpServerOptions;
import de.galberex.xzwo.ice.IceOptions;
import de.galberex.xzwo.ice.IceStack;
import de.galberex.xzwo.in.InOptions;
import de.galberex.xzwo.in.InStack;
import de.galberex.xzwo.in.filter.InFilter;
import de.galberex.xzwo.in.filter.InFilterOptions;
import de.galberex.xzwo.in.map.InMapOptions;
import de.galberex.xzwo.in.map.InMapStack;
import de.galberex.xzwo.in.map.static_.InMapStaticOptions;
import de.galberex.xzwo.in.map.static_.InMapStaticStack;
import de.galberex.xzwo.ipc.client.IpcClient;
import de.galberex.xzwo.ipc.client.IpcClientOptions;
import de.galberex.xzwo.ipc.server.IpcServer;
import de.galberex.xzwo.ipc.server.IpcServerOptions;
import de.galberex.xzwo.media.domain.MediaDomain;
import de.galberex.xzwo.media.domain.MediaDomainOptions;
import de.galberex.xzwo.media.pump.MediaPumpDomain;
import de.galberex.xzwo.media.pump.MediaPumpOptions;
import de.galberex.xzwo.misc.time.MiscTimeReporter;
import de.galberex.xzwo.misc.time.MiscTimeReporterOptions;
import de.galberex.xzwo.mns.forwarder.MnsForwarderDomain;
import de.galberex.xzwo.mns.forwarder.MnsForwarderOptions;
import de.galberex.xzwo.mns.teams.MnsTeamsDomain;
import de.galberex.xzwo.mns.teams.MnsTeamsDomainOptions;
import de.galberex.xzwo.usrldap.UsrldapDirectory;
import de.galberex.xzwo.usrldap.UsrldapOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.media_recorder.MediaRecorderOptions;
import de.galberex.anfe.config.media_sources_file.MediaSourcesFileBasedOptions;
import de.galberex.anfe.config.ms_teams_connectivity.MsTeamsConnectivityOptions;
import de.galberex.anfe.config.number_validation_route_supervision.NumberValidationRouteSupervisionOptions;
import de.galberex.anfe.config.provisioning.ProvisioningServerOptions;
import de.galberex.anfe.config.rest_client_route_supervision.RestClientRouteSupervisionOptions;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.in.qos.InQosOptions;
import de.galberex.xzwo.in.qos.InQosStack;
import de.galberex.xzwo.mns.MnsNetworkOptions;
import de.galberex.xzwo.mns.MnsOptions;
import de.galberex.xzwo.mns.MnsStack;
import de.galberex.xzwo.ms.audio.MsAudioOptions;
import de.galberex.xzwo.ms.audio.MsAudioProvider;
import de.galberex.xzwo.msfile.MsfileOptions;
import de.galberex.xzwo.msfile.MsfileProvider;
import de.galberex.xzwo.msgraph.client.MsgraphClient;
import de.galberex.xzwo.msgraph.client.MsgraphClientOptions;
import de.galberex.xzwo.numvalrt.Numvalrt;
import de.galberex.xzwo.numvalrt.NumvalrtOptions;
import de.galberex.xzwo.oauth.client.OauthClientOptions;
import de.galberex.xzwo.rec.RecStack;
import de.galberex.xzwo.recfile.RecFileOptions;
import de.galberex.xzwo.recfile.RecFileStack;
import de.galberex.xzwo.recmux.RecmuxOptions;
import de.galberex.xzwo.recmux.RecmuxStack;
import de.galberex.xzwo.recsiprec.RecsiprecOptions;
import de.galberex.xzwo.recsiprec.RecsiprecStack;
import de.galberex.xzwo.rectel.RecTelOptions;
import de.galberex.xzwo.rectel.RecTelStack;
import de.galberex.xzwo.restrt.RestrtOptions;
import de.galberex.xzwo.restrt.route.RestrtRouteSv;
import de.galberex.xzwo.telteams.stack.TelteamsStack;
import de.galberex.xzwo.telteams.stack.TelteamsStackOptions;
import de.galberex.xzwo.telteams.tenant.TelteamsTenant;
import de.galberex.xzwo.telteams.tenant.TelteamsTenantOptions;
import de.galberex.anfe.config.sip_authentication.SipAuthenticationOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_user_agent.registration.SipUserAgentRegistrationOptions;
import de.galberex.anfe.config.siprec_media_recorder.SiprecMediaRecorderOptions;
import de.galberex.xzwo.sipauth.SipauthOptions;
import de.galberex.xzwo.sipauth.SipauthStack;
import de.galberex.xzwo.siplb.SiplbOptions;
import de.galberex.xzwo.siplb.SiplbStack;
import de.galberex.xzwo.sipreg.SipregOptions;
import de.galberex.xzwo.sipreg.SipregStack;
import de.galberex.xzwo.siprt.plain.SiprtPlainRoute;
import de.galberex.xzwo.sipst.SipstOptions;
import de.galberex.xzwo.sipst.SipstStack;
import de.galberex.xzwo.sipua.registration.SipuaRegistration;
import de.galberex.xzwo.telsip.map.TelsipMapAddress;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrar;
import de.galberex.xzwo.telsipreg.registrar.TelsipregRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryOptions;
import de.galberex.anfe.config.telephony.rewrite.TelephonyRewriteDomainOptions;
import de.galberex.anfe.config.telephony_based_media_sources.TelephonyBasedMediaSourcesOptions;
import de.galberex.anfe.config.telephony_elin.TelephonyElinDomainOptions;
import de.galberex.anfe.config.telephony_forwarding.TelephonyForwardingOptions;
import de.galberex.xzwo.mstel.MstelOptions;
import de.galberex.xzwo.mstel.MstelProvider;
import de.galberex.xzwo.sipua.SipuaOptions;
import de.galberex.xzwo.sipua.SipuaStack;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomain;
import de.galberex.xzwo.tel.rewrite.TelRewriteDomainOptions;
import de.galberex.xzwo.telelin.TelelinDomain;
import de.galberex.xzwo.telelin.TelelinDomainOptions;
import de.galberex.xzwo.telfw.TelfwOptions;
import de.galberex.xzwo.telfw.TelfwStack;
import de.galberex.xzwo.telrt.TelrtOptions;
import de.galberex.xzwo.telrt.TelrtStack;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderDomain;
import de.galberex.xzwo.telrt.forwarder.TelrtForwarderOptions;
import de.galberex.xzwo.usrt.UsrtDirectory;
import de.galberex.xzwo.usrt.UsrtOptions;
import de.galberex.xzwo.usrtel.UsrtelDirectory;
import de.galberex.xzwo.usrtel.UsrtelOptions;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeOptions;
import de.galberex.anfe.config.dtmf_via_sip_info.DtmfViaSipInfoOptions;
import de.galberex.anfe.config.telephony.TelephonyOptions;
import de.galberex.anfe.config.telephony_elin.TelephonyElinOptions;
import de.galberex.anfe.config.telephony_media_sources.TelephonyMediaSourcesOptions;
import de.galberex.anfe.config.telephony_policy.TelephonyPolicyOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.anfe.config.telephony_via_sip_using_registrar_services.TelephonyViaSipRegistrarOptions;
import de.galberex.anfe.config.xcapi_controller_node.XcapiControllerNodeOptions;
import de.galberex.xzwo.cs.object.CsObjectRecord;
import de.galberex.xzwo.tel.TelOptions;
import de.galberex.xzwo.tel.TelStack;
import de.galberex.xzwo.telcapic.TelcapicOptions;
import de.galberex.xzwo.telcapic.TelcapicStack;
import de.galberex.xzwo.telcapic.map.TelcapicMapAddress;
import de.galberex.xzwo.telcapis.TelcapisOptions;
import de.galberex.xzwo.telcapis.TelcapisStack;
import de.galberex.xzwo.teldtmf.TeldtmfOptions;
import de.galberex.xzwo.teldtmf.TeldtmfStack;
import de.galberex.xzwo.telelin.TelelinOptions;
import de.galberex.xzwo.telelin.TelelinStack;
import de.galberex.xzwo.telms.TelmsOptions;
import de.galberex.xzwo.telms.TelmsStack;
import de.galberex.xzwo.telpol.TelpolOptions;
import de.galberex.xzwo.telpol.TelpolStack;
import de.galberex.xzwo.telsip.TelsipOptions;
import de.galberex.xzwo.telsip.TelsipStack;
import de.galberex.xzwo.telsip.map.TelsipMap;
import de.galberex.xzwo.telsipreg.TelsipregOptions;
import de.galberex.xzwo.telsipreg.TelsipregPath;
import de.galberex.xzwo.telsipreg.TelsipregPathList;
import de.galberex.xzwo.telsipreg.TelsipregStack;
import de.galberex.anfe.config.db_directory.DbDirectoryOptions;
import de.galberex.anfe.config.directory.Directory;
import de.galberex.anfe.config.directory_route_supervision.DirectoryRouteSupervisionOptions;
import de.galberex.anfe.config.media_sources.MediaSourcesProvider;
import de.galberex.anfe.config.resource_access_file_upload_and_download.ResNameUtils;
import de.galberex.anfe.config.sip_routes.SipRoutesRoute;
import de.galberex.anfe.config.telephony_router.route.RouteSupervision;
import de.galberex.anfe.config.telephony_via_ucma.TelephonyViaUcmaOptions;
import de.galberex.anfe.config.tracing.TracingOptions;
import de.galberex.anfe.config.tracing.TracingSelection;
import de.galberex.anfe.config.tracing.TracingStubOptions;
import de.galberex.xzwo.cs.module.ModuleTable;
import de.galberex.xzwo.ms.MsOptions;
import de.galberex.xzwo.ms.MsProvider;
import de.galberex.xzwo.pb.PbRuntimeInfo;
import de.galberex.xzwo.siprt.SiprtOptions;
import de.galberex.xzwo.siprt.SiprtRoute;
import de.galberex.xzwo.telrt.route.TelrtRouteSv;
import de.galberex.xzwo.telrt.route.TelrtRouteSvOptions;
import de.galberex.xzwo.telucma.TelucmaOptions;
import de.galberex.xzwo.telucma.TelucmaServerConfiguration;
import de.galberex.xzwo.telucma.TelucmaStack;
import de.galberex.xzwo.telwebrtc.TelwebrtcOptions;
import de.galberex.xzwo.telwebrtc.TelwebrtcStack;
import de.galberex.xzwo.trio.file.TrioFile;
import de.galberex.xzwo.trio.file.TrioFileOptions;
import de.galberex.xzwo.trio.split.TrioSplit;
import de.galberex.xzwo.trio.split.TrioSplitOptions;
import de.galberex.xzwo.usr.UsrDirectory;
import de.galberex.xzwo.usr.UsrOptions;
import de.galberex.xzwo.usrdb.UsrdbDirectory;
import de.galberex.xzwo.usrdb.UsrdbOptions;
import de.galberex.xzwo.usrrt.UsrrtOptions;
import de.galberex.xzwo.usrrt.route.UsrrtRouteSv;
import de.galberex.xzwo.webrtc.WebrtcOptions;
import de.galberex.xzwo.webrtc.WebrtcStack;
import de.galberex.xzwo.websocket.WebsocketOptions;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import com.google.common.collect.ImmutableList;
import de.galberex.anfe.config.interprocess_communication.client.InterprocessCommunicationClientOptions;
import de.galberex.anfe.config.media_file_recorder.MediaFileRecorderOptions;
import de.galberex.anfe.config.media_negotiation_forwarder.MediaNegotiationForwarderOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_recorder.MediaRecorderOperationMode;
import de.galberex.anfe.config.media_recording_multiplexer.MediaRecordingMultiplexerOptions;
import de.galberex.anfe.config.media_sources.audio.MediaSourcesAudioOptions;
import de.galberex.anfe.config.media_telephony_recorder.MediaTelephonyRecorderOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_static_mapping.NetworkStaticMappingOptions;
import de.galberex.anfe.config.time_range.TimeRangeOptions;
import de.galberex.xzwo.commons.java.in.map.NetworkMappingOptions;
import de.galberex.xzwo.commons.java.ipc.server.InterprocessCommunicationServerOptions;
import de.galberex.anfe.config.ms_graph.client.MsGraphClientOptions;
import de.galberex.anfe.config.ms_teams_tenant.MsTeamsTenantOptions;
import de.galberex.anfe.config.qos_profile.QosProfileOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrarAnynodefeMetaData;
import de.galberex.anfe.config.capi_client_node.CapiClientNodeMapAddress;
import de.galberex.anfe.config.telephony_router.forwarder.TelephonyRouterForwarderOptions;
import de.galberex.anfe.config.routing_domain.RoutingDomainOptions;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_webrtc.TelephonyViaWebrtcOptions;
import de.galberex.anfe.config.webrtc.WebrtcServerOptions;
import de.galberex.anynodeucma.ucma.TelephonyViaUcmaServerConfiguration;
import de.galberex.anfe.config.static_dial_string_directory.StaticDialStringDirectoryOptions;
import de.galberex.xzwo.cs.object.CsSortObjectTable;

/**
 * Translates the config-status configuration into and out of the xzwo configuration model.
 */
public final class ConfigStatusConfigurationTranslator {

    /**
     * Fixed record name for the trace TrioFile. tracingOptionsToXzwo clears the whole trio file
     * sort before storing its file under this name. Afterwards the table holds this one trio file
     * whatever it held before, and repeated runs always target the same record.
     */
    private static final CsObjectRecordName DEFAULT_TRACE_FILE_OBJECT_NAME =
            CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_FILE-1");
    /**
     * Fixed record name for the trace TrioSplit, used the same way as the file name: the trio
     * split sort is cleared and this single record is put in its place.
     */
    private static final CsObjectRecordName DEFAULT_TRACE_SPLIT_OBJECT_NAME =
            CsObjectRecordName.newInstance("AAAA-anynodefe-trace-TRIO_SPLIT-1");
    /**
     * Record name of the CsStub that carries TracingStubOptions built from the tracing selection.
     * The stub is written with replace and the stub sort is not cleared first, so other stubs stay
     * in the table next to it.
     */
    private static final CsObjectRecordName TRACE_STUB_OBJECT_NAME = CsObjectRecordName
            .newInstance("anynodefe-trace-STUB-1");
    private static final String DEFAULT_TRACE_OBJECT_DISPLAY_NAME = "anynodefe-trace";
    /**
     * Address of a nested store inside a SIPREG stack's metadata that holds front-end data for a
     * SipRegistrar. When a stand-alone SIPREG stack is read back, this store is restored as
     * SipRegistrarAnynodefeMetaData and removed from the metadata kept on the registrar, so the
     * data is not carried twice.
     */
    private static final PbStoreAddress ANYNODEFE_META_DATA = PbStoreAddress.newInstance("anynodefe");

    /**
     * Writes every config-status object into xzwoConfig's object table; info, modules and sorts of
     * xzwoConfig are not touched. The generation options decide how replication settings turn into
     * disabledHere flags, which records are marked fallback for unsupported sorts, and what the
     * front-end table writes itself.
     */
    public static void insertInto(CsConfiguration.Builder xzwoConfig, ConfigStatusConfiguration config,
                                  AnynodeCsConfigurationGenerationOptions options) {

        // The builder starts from the records already in xzwoConfig, so a record that no
        // translation writes or rewrites stays as it was.
        CsObjectTable.Builder xzwoObjects = xzwoConfig.getObjects().newBuilder();

        // Delegates to the private overload, which rejects a null object table before writing
        // anything.
        insertInto(xzwoObjects, config.getObjects(), options);

        // The finished table replaces xzwoConfig's objects in a single set once all translation
        // has run.
        xzwoConfig.setObjects(xzwoObjects.build());
    }

    /**
     * Creates a new <code>ConfigStatusObjectTable.Builder</code> containing the data from the given <code>CsObjectTable.Builder</code>.
     * The translated objects are cleared from the given <code>CsObjectTable.Builder</code>.
     *
     * @param objects <code>CsObjectTable.Builder</code> to extract the data from
     * @return a new <code>ConfigStatusObjectTable.Builder</code> containing the data from the given <code>CsObjectTable.Builder</code>
     */
    private static ConfigStatusObjectTable.Builder extractFrom(final CsObjectTable.Builder objects) {
        // A null table builder is rejected here, before any sort is read or cleared.
        PbArguments.checkNotNull(objects, "objects");

        // Immutable snapshot of every record as it was on entry, taken before any sort is cleared.
        // It is handed only to the media pump translation as its lookup table, so records that the
        // loops below later remove from the builder can still be read there.
        final CsObjectTable objectsImmutable = objects.build();

        // Collects the front-end objects; each fromXzwo below adds its result to the matching
        // table of this builder.
        var builder = ConfigStatusObjectTable.Builder.newInstance();

        // Flag handed to every sort clear call and to some of the extract helpers. It is false
        // throughout this method; the call sites that pass the literal false instead behave the
        // same.
        final boolean removeReferences = false;

        // Translate remaining an siplb stacks
        for (var object : objects.anSiplbStacks()) {
            // Each sort is cleared straight after its loop, so by the end the working table holds
            // only records this method did not translate. The public extractFrom passes that
            // remainder on to the front-end table's own extractFrom.
            fromXzwo(object, builder);
        }
        objects.anSiplbStacks().clear(removeReferences);

        // Translate remaining routes
        for (var object : objects.anSiprtRoutes()) {
            // The SiprtRoute records whose backend route is this one are gathered so that the
            // first one's name can be stored in the StandardTransportConnection options.
            // insertInto then recreates the wrapper under that name instead of a fresh UUID, which
            // keeps the wrapper name stable over a round trip. With removal off, the wrappers stay
            // in the working table.
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, removeReferences), builder);
        }
        objects.anSiprtRoutes().clear(removeReferences);

        // Capic stacks, capis domains and capis stacks are each translated one to one and their
        // sorts cleared; no other loop in this pass reads them.
        for (var object : objects.capicStacks()) {
            fromXzwo(object, builder);
        }
        objects.capicStacks().clear(removeReferences);

        for (var object : objects.capisDomains()) {
            fromXzwo(object, builder);
        }
        objects.capisDomains().clear(removeReferences);

        for (var object : objects.capisStacks()) {
            fromXzwo(object, builder);
        }
        objects.capisStacks().clear(removeReferences);

        // Schedulers become RateLimiter objects; all option mapping happens in
        // RateLimiterOptions.fromXzwo.
        for (var object : objects.csSchedulers()) {
            fromXzwo(object, builder);
        }
        objects.csSchedulers().clear(removeReferences);

        // Stubs are wrapped as ConfigStatusStub with their config store passed through unchanged,
        // so whatever they hold survives a round trip.
        for (var object : objects.csStubs()) {
            fromXzwo(object, builder);
        }
        objects.csStubs().clear(removeReferences);

        // Unknown objects may belong to many sorts; each front-end copy is filed under its own
        // sort so toXzwo can put it back into the unknown table of that same sort.
        for (var object : objects.unknownObjects()) {
            fromXzwo(object, builder);
        }
        // Unknown objects are dropped through their own method, since they do not form one sort
        // table with a clear call.
        objects.clearUnknownObjects();

        // Wrapped objects carry their sort, mode and config through ConfigStatusWrappedOptions.
        for (var object : objects.csWrappeds()) {
            fromXzwo(object, builder);
        }
        objects.csWrappeds().clear(removeReferences);

        // Each media pump domain becomes a MediaTranscodingOptions object. Its options are built
        // from the pump config with the entry snapshot as lookup table; in the other direction the
        // pump config names the media domain records that hold the silence and packet duration
        // settings.
        for (var object : objects.mediaPumpDomains()) {
            fromXzwo(object, builder, objectsImmutable);
        }
        // Media domains get no front-end object of their own. They are removed here together with
        // the pump domains, because toXzwo(MediaTranscodingOptions) writes them again from the
        // transcoding object.
        objects.mediaDomains().clear(removeReferences);
        objects.mediaPumpDomains().clear(removeReferences);

        // Time reporters become TimeRange objects through TimeRangeOptions.fromXzwo.
        for (var object : objects.miscTimeReporters()) {
            fromXzwo(object, builder);
        }
        objects.miscTimeReporters().clear(removeReferences);

        // HTTP clients and servers map one to one; their options are rebuilt through the front-end
        // options builders' fromXzwo.
        for (var object : objects.httpClients()) {
            fromXzwo(object, builder);
        }
        objects.httpClients().clear(removeReferences);

        for (var object : objects.httpServers()) {
            fromXzwo(object, builder);
        }
        objects.httpServers().clear(removeReferences);

        // Filters become NetworkPeerWhitelist objects; their rebuild interval is turned from
        // milliseconds back into seconds during translation.
        for (var object : objects.inFilters()) {
            fromXzwo(object, builder);
        }
        objects.inFilters().clear(removeReferences);

        // Map stacks, static map stacks and in stacks become NetworkMapping, NetworkStaticMapping
        // and NetworkController objects respectively.
        for (var object : objects.inMapStacks()) {
            fromXzwo(object, builder);
        }
        objects.inMapStacks().clear(removeReferences);

        for (var object : objects.inMapStaticStacks()) {
            fromXzwo(object, builder);
        }
        objects.inMapStaticStacks().clear(removeReferences);

        for (var object : objects.inStacks()) {
            fromXzwo(object, builder);
        }
        objects.inStacks().clear(removeReferences);

        // IPC servers are read back through the stored form of their options; IPC clients go
        // through InterprocessCommunicationClientOptions.fromXzwo.
        for (var object : objects.ipcServers()) {
            fromXzwo(object, builder);
        }
        objects.ipcServers().clear(removeReferences);

        for (var object : objects.ipcClients()) {
            fromXzwo(object, builder);
        }
        objects.ipcClients().clear(removeReferences);

        // Forwarder domains become MediaNegotiationForwarderDomain objects and take no ICE stack.
        for (var object : objects.mnsForwarderDomains()) {
            fromXzwo(object, builder);
        }
        objects.mnsForwarderDomains().clear(removeReferences);

        // Names of ICE stacks folded into a media negotiation object. Only these are removed after
        // both loops; an ICE stack that no MNS stack or Teams domain names is left in the working
        // table for the generic extraction.
        var iceStacksUsed = CsObjectRecordNameSet.Builder.newInstance();
        for (var object : objects.mnsStacks()) {
            MnsOptions config = object.getConfig();
            // An MNS stack names its ICE stack in its network options. When no ICE stack matches
            // that name, the lookup is empty and the MediaNegotiationViaSdpStack is built without
            // ICE options.
            PbOptional<IceStack> iceStack = objects.iceStacks().get(config.getNetworkOptions().getIceStackName());
            if (iceStack.isPresent()) {
                iceStacksUsed.add(iceStack.get().getName());
            }
            // A found ICE stack is folded into the front-end network options together with its
            // record name, so insertInto can write it back under the same name.
            fromXzwo(object, iceStack, builder);
        }
        objects.mnsStacks().clear(removeReferences);

        for (var object : objects.mnsTeamsDomains()) {
            final MnsTeamsDomainOptions config = object.getConfig();
            PbOptional<IceStack> iceStack = PbOptional.empty();
            // Teams domains look for an ICE stack only when they have internal network options;
            // without them the translation gets an empty ICE stack.
            if (config.getInternalNetworkOptions().isPresent()) {
                iceStack = objects.iceStacks().get(config.getInternalNetworkOptions().get().getIceStackName());
                if (iceStack.isPresent()) {
                    iceStacksUsed.add(iceStack.get().getName());
                }
            }
            fromXzwo(object, iceStack, builder);
        }
        objects.mnsTeamsDomains().clear(removeReferences);

        // Removal waits until both loops have run, so an ICE stack named by an MNS stack and by a
        // Teams domain alike is found by each of them and folded into both objects.
        objects.iceStacks().removeAll(iceStacksUsed.build()); //remove all ice stacks that where moved to a mns stack

        // Translate remaining ms providers
        for (var object : objects.msAudioProviders()) {
            // MsProvider wrappers pointing at this audio provider are gathered; the first one's
            // name is stored in the front-end options so insertInto recreates the wrapper under
            // it. File-based and telephony-based providers below follow the same rule.
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.msAudioProviders().clear(removeReferences);
        for (var object : objects.msfileProviders()) {
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.msfileProviders().clear(removeReferences);
        // Msgraph clients and OAuth clients have no wrappers and map one to one.
        for (var object : objects.msgraphClients()) {
            fromXzwo(object, builder);
        }
        objects.msgraphClients().clear(removeReferences);
        for (var object : objects.oauthClients()) {
            fromXzwo(object, builder);
        }
        objects.oauthClients().clear(removeReferences);
        for (var object : objects.mstelProviders()) {
            fromXzwo(object, extractReferencingMsProviders(object.getName(), objects, false), builder);
        }
        objects.mstelProviders().clear(removeReferences);

        // Translate remaining numvalrts
        for (var object : objects.numvalrts()) {
            // Numvalrt records, and the restrt and usrrt route supervisions further down, are each
            // paired with the TelrtRouteSv wrappers that name them as backend; the first wrapper's
            // name is kept for insertInto.
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.numvalrts().clear(removeReferences);

        // QoS stacks become QosProfile objects.
        for (var object : objects.inQosStacks()) {
            fromXzwo(object, builder);
        }
        objects.inQosStacks().clear(removeReferences);

        // Recording backends are translated before the RecStack loop: fromXzwo(RecStack) looks
        // these front-end objects up by backend name to work out the recorder's operation mode, so
        // they must already be in the builder.
        for (var object : objects.recFileStacks()) {
            fromXzwo(object, builder);
        }
        objects.recFileStacks().clear(removeReferences);

        for (var object : objects.recmuxStacks()) {
            fromXzwo(object, builder);
        }
        objects.recmuxStacks().clear(removeReferences);

        for (var object : objects.recsiprecStacks()) {
            fromXzwo(object, builder);
        }
        objects.recsiprecStacks().clear(removeReferences);

        for (var object : objects.recTelStacks()) {
            fromXzwo(object, builder);
        }
        objects.recTelStacks().clear(removeReferences);

        // Each RecStack becomes a MediaRecorder whose operation mode is derived from the backend
        // objects added just above.
        for (var object : objects.recStacks()) {
            fromXzwo(object, builder);
        }
        objects.recStacks().clear(removeReferences);

        // Translate remaining restrt route servers
        for (var object : objects.restrtRouteSvs()) {
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.restrtRouteSvs().clear(removeReferences);

        // SIP authentication stacks map field by field into SipAuthenticationStack.
        for (var object : objects.sipauthStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipauthStacks().clear(removeReferences);

        // Translate remaining siplb stacks
        for (var object : objects.siplbStacks()) {
            // Siplb stacks, plain routes, sipua registrations and srvlb stacks are all SIP route
            // backends; each is paired with its SiprtRoute wrappers and keeps the first wrapper's
            // name.
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.siplbStacks().clear(removeReferences);

        // Translate remaining sip plain route
        for (var object : objects.siprtPlainRoutes()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.siprtPlainRoutes().clear(removeReferences);

        // Sipst stacks become SipStack objects through SipOptions.fromXzwo.
        for (var object : objects.sipstStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipstStacks().clear(removeReferences);

        // Translate remaining sip registrations
        for (var object : objects.sipuaRegistrations()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, false), builder);
        }
        objects.sipuaRegistrations().clear(removeReferences);

        // Sipua stacks map field by field into SipUserAgentStack.
        for (var object : objects.sipuaStacks()) {
            fromXzwo(object, builder);
        }
        objects.sipuaStacks().clear(removeReferences);

        // Translate remaining srvlb stacks
        for (var object : objects.srvlbStacks()) {
            fromXzwo(object, extractReferencingSiprtRoutes(object.getName(), objects, removeReferences), builder);
        }
        objects.srvlbStacks().clear(removeReferences);

        // Translate remaining telelin domains
        for (var object : objects.telelinDomains()) {
            // Telelin domains and rewrite domains map one to one.
            fromXzwo(object, builder);
        }
        objects.telelinDomains().clear(removeReferences);

        // Translate remaining telrewrite domains
        for (var object : objects.telRewriteDomains()) {
            fromXzwo(object, builder);
        }
        objects.telRewriteDomains().clear(removeReferences);

        // Translate sipreg stacks before provisioning servers to use sipreg stack data for sipreg registrar creation
        var xzwoSipregStackToSipRegistrarMapBuilder = CsObjectRecordNameMap.Builder.newInstance();
        // Registrars run first: each looks up the SIPREG stack it names and, during translation,
        // maps that stack to the registrar's name unless another registrar already claimed the
        // stack.
        for (var object : objects.telsipregRegistrars()) {
            final var config = object.getConfig();
            // An empty PbOptional is passed on when the registrar's sipreg stack name does not match
            // any sipreg stack.
            final PbOptional<SipregStack> sipregStack = objects.sipregStacks().get(config.getSipregStackName());
            // The UsrDirectory wrappers pointing at the registrar are passed in so the first one's
            // name can be kept as the registrar's xzwoUsrDirectoryName.
            fromXzwo(object, sipregStack, extractReferencingUsrDirectories(object.getName(), objects, false), builder, xzwoSipregStackToSipRegistrarMapBuilder);
        }
        objects.telsipregRegistrars().clear(removeReferences);

        for (var object : objects.sipregStacks()) {
            // A SIPREG stack already in the map was merged into a registrar above; every other
            // stack becomes a stand-alone SipRegistrar, which also enters the map.
            if (!xzwoSipregStackToSipRegistrarMapBuilder.containsKey(object.getName())) {
                // only add sipreg stacks to the sip registrar stacks table that got not handled above
                fromXzwo(object, builder, xzwoSipregStackToSipRegistrarMapBuilder);
            }
        }
        objects.sipregStacks().clear(removeReferences);

        // Built only after both loops, so provisioning servers can resolve every SIPREG stack,
        // whether it was merged into a registrar or stood alone.
        final var xzwoSipregStackToSipRegistrarMap = xzwoSipregStackToSipRegistrarMapBuilder.build();

        for (var object : objects.provisioningServers()) {
            // Provisioning server options name SIPREG stacks; the map lets their translation refer
            // to front-end registrar names instead.
            fromXzwo(object, builder, xzwoSipregStackToSipRegistrarMap);
        }
        objects.provisioningServers().clear(removeReferences);

        // Directory backends (usraad, usragg, usrdb, usrldap, usrt and usrtel) are each paired
        // with the UsrDirectory wrappers that name them; the first wrapper's name is kept so
        // insertInto reuses it.
        for (var object : objects.usraadDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usraadDirectories().clear(removeReferences);

        for (var object : objects.usraggDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usraggDirectories().clear(removeReferences);

        for (var object : objects.usrdbDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrdbDirectories().clear(removeReferences);

        for (var object : objects.usrldapDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrldapDirectories().clear(removeReferences);

        // Usrrt route supervisions are paired with TelrtRouteSv wrappers, not UsrDirectory ones.
        for (var object : objects.usrrtRouteSvs()) {
            fromXzwo(object, extractReferencingTelrtRouteSvs(object.getName(), objects, false), builder);
        }
        objects.usrrtRouteSvs().clear(removeReferences);

        for (var object : objects.usrtDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrtDirectories().clear(removeReferences);

        for (var object : objects.usrtelDirectories()) {
            fromXzwo(object, extractReferencingUsrDirectories(object.getName(), objects, false), builder);
        }
        objects.usrtelDirectories().clear(removeReferences);

        // Telfw stacks, telrt forwarder domains and telrt stacks become TelephonyForwardingStack,
        // TelephonyRouterForwarderDomain and TelephonyRouterStack objects.
        for (var object : objects.telfwStacks()) {
            fromXzwo(object, builder);
        }
        objects.telfwStacks().clear(removeReferences);

        for (var object : objects.telrtForwarderDomains()) {
            fromXzwo(object, builder);
        }
        objects.telrtForwarderDomains().clear(removeReferences);

        for (var object : objects.telrtStacks()) {
            fromXzwo(object, builder);
        }
        objects.telrtStacks().clear(removeReferences);

        // Sippx stacks, StiShaken and StiStir records, telsti domains and inws stacks map one to
        // one through their options' fromXzwo.
        for (var object : objects.sippxStacks()) {
            fromXzwo(object, builder);
        }
        objects.sippxStacks().clear(removeReferences);

        for (var object : objects.stiShakens()) {
            fromXzwo(object, builder);
        }
        objects.stiShakens().clear(removeReferences);

        for (var object : objects.stiStirs()) {
            fromXzwo(object, builder);
        }
        objects.stiStirs().clear(removeReferences);

        for (var object : objects.telstiDomains()) {
            fromXzwo(object, builder);
        }
        objects.telstiDomains().clear(removeReferences);

        for (var object : objects.inwsStacks()) {
            fromXzwo(object, builder);
        }
        objects.inwsStacks().clear(removeReferences);

        // Translate telephony stacks
        var intermediateTelStacks = CsObjectRecordNameSet.Builder.newInstance();

        // A tel stack named by a telpol stack counts as intermediate; the same test follows for
        // telms, every telsipreg path, telelin and teldtmf. These tel stacks are the glue that
        // toXzwo(TelephonyStack) and toXzwo(TelephonyViaSipStack) put below each wrapper stack, so
        // they must not become TelephonyStack objects themselves. A wrapper whose tel stack is
        // missing adds nothing.
        for (var object : objects.telpolStacks()) {
            PbOptional<TelStack> telStack = objects.telStacks().get(object.getConfig().getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        for (var object : objects.telmsStacks()) {
            PbOptional<TelStack> telStack = objects.telStacks().get(object.getConfig().getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        // Every path of a telsipreg stack is checked, not only path 0, so glue below later paths
        // is also kept out of the head set.
        for (var object : objects.telsipregStacks()) {
            for (var path : object.getConfig().getPaths()) {
                PbOptional<TelStack> telStack = objects.telStacks().get(path.getTelStackName());
                if (telStack.isPresent()) {
                    intermediateTelStacks.add(telStack.get().getName());
                }
            }
        }

        for (var object : objects.telelinStacks()) {
            PbOptional<TelStack> telStack = objects.telStacks().get(object.getConfig().getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        for (var object : objects.teldtmfStacks()) {
            PbOptional<TelStack> telStack = objects.telStacks().get(object.getConfig().getTelStackName());
            if (telStack.isPresent()) {
                intermediateTelStacks.add(telStack.get().getName());
            }
        }

        // Telsip stacks that a head's walk turns into a TelephonyViaSipStack with registrar
        // options; the telsip loop further down skips them.
        var consumedTelsipStacks = CsObjectRecordNameSet.Builder.newInstance();
        // Every tel stack that is not glue is a head. Walking its backend chain collects the
        // wrapper stacks toXzwo(TelephonyStack) generated for it, and the point where the chain
        // leaves the wrappers gives the head's real backend.
        for (var object : objects.telStacks()) {
            if (intermediateTelStacks.contains(object.getName())) {
                continue; // skip intermediate telephony stacks
            }

            TelStack headmostTelStack = object;

            // first stack of each type found in the chain, used as candidates for creating the config status
            PbOptional<TelpolStack> telpolStack = PbOptional.empty();
            PbOptional<TelmsStack> telmsStack = PbOptional.empty();
            PbOptional<TelsipregStack> telsipregStack = PbOptional.empty();
            // A telpol met after a telsipreg stack belongs to the TelephonyViaSipStack's policy,
            // not to the head's TelephonyStack, so it is kept in a slot of its own.
            PbOptional<TelpolStack> telpolStackBelowTelsipregStack = PbOptional.empty();
            PbOptional<TelelinStack> telelinStack = PbOptional.empty();
            PbOptional<TeldtmfStack> teldtmfStack = PbOptional.empty();

            // The walk starts at the head's backend; after each wrapper it continues from the
            // backend of the tel stack that wrapper names.
            var backendStackName = headmostTelStack.getConfig().getBackendStackName();

            //move along the chain of backend stacks
            while (true) {
                // Example: a head H with policy and DTMF has H→D (teldtmf), D names T2, T2→P
                // (telpol), P names T1 and T1→X. The walk records D and moves to P, then records P
                // and moves to X. X matches none of the wrapper sorts, so the loop stops with X as
                // the backend passed on for H.
                PbOptional<TelpolStack> tempTelpolStack = objects.telpolStacks().get(backendStackName);

                if (tempTelpolStack.isPresent()) {
                    // Below a telsipreg stack only the first telpol is kept; further ones are
                    // passed over but still followed.
                    if (telsipregStack.isPresent()) {
                        // found a telpol stack below a telsipreg stack
                        if (!telpolStackBelowTelsipregStack.isPresent()) {
                            telpolStackBelowTelsipregStack = tempTelpolStack;
                        }
                    } else if (!telpolStack.isPresent()) {
                        // Above any telsipreg stack the first telpol wins; later ones are followed
                        // but not recorded.
                        telpolStack = tempTelpolStack;
                    }

                    // Cleared before the lookup so that a missing tel stack leaves no backend, and
                    // the check at the end of the loop then stops the walk.
                    backendStackName = PbOptional.empty();
                    final PbOptional<TelStack> telStack = objects.telStacks().get(tempTelpolStack.get().getConfig().getTelStackName());
                    if (telStack.isPresent()) {
                        backendStackName = telStack.get().getConfig().getBackendStackName();
                    }
                } else {
                    PbOptional<TelmsStack> tempTelmsStack = objects.telmsStacks().get(backendStackName);
                    if (tempTelmsStack.isPresent()) {
                        if (!telmsStack.isPresent()) {
                            // The first telms, telelin and teldtmf stack on the chain wins; later
                            // ones of the same kind are followed but not recorded.
                            telmsStack = tempTelmsStack;
                        }

                        backendStackName = PbOptional.empty();
                        PbOptional<TelStack> telStack = objects.telStacks().get(tempTelmsStack.get().getConfig().getTelStackName());
                        if (telStack.isPresent()) {
                            backendStackName = telStack.get().getConfig().getBackendStackName();
                        }
                    } else {
                        PbOptional<TelelinStack> tempTelelinStack = objects.telelinStacks().get(backendStackName);
                        if (tempTelelinStack.isPresent()) {
                            if (!telelinStack.isPresent()) {
                                telelinStack = tempTelelinStack;
                            }

                            backendStackName = PbOptional.empty();
                            PbOptional<TelStack> telStack = objects.telStacks().get(tempTelelinStack.get().getConfig().getTelStackName());
                            if (telStack.isPresent()) {
                                backendStackName = telStack.get().getConfig().getBackendStackName();
                            }
                        } else {
                            PbOptional<TeldtmfStack> tempTeldtmfStack = objects.teldtmfStacks().get(backendStackName);
                            if (tempTeldtmfStack.isPresent()) {
                                if (!teldtmfStack.isPresent()) {
                                    teldtmfStack = tempTeldtmfStack;
                                }

                                backendStackName = PbOptional.empty();
                                PbOptional<TelStack> telStack = objects.telStacks().get(tempTeldtmfStack.get().getConfig().getTelStackName());
                                if (telStack.isPresent()) {
                                    backendStackName = telStack.get().getConfig().getBackendStackName();
                                }
                            } else {
                                PbOptional<TelsipregStack> tempTelsipregStack = objects.telsipregStacks().get(backendStackName);
                                // The telsipreg stack is overwritten on every hit, so the last one
                                // on the chain is the one used.
                                if (tempTelsipregStack.isPresent()) {
                                    // remember the telsipreg stack
                                    telsipregStack = tempTelsipregStack;

                                    // If the head has no telpol of its own yet, a telpol found
                                    // below an earlier telsipreg moves up to the head; the slot
                                    // below is then cleared for the new telsipreg stack.
                                    if (!telpolStack.isPresent() && telpolStackBelowTelsipregStack.isPresent()) {
                                        // use topmost telpol stack
                                        telpolStack = telpolStackBelowTelsipregStack;
                                    }
                                    telpolStackBelowTelsipregStack = PbOptional.empty();

                                    backendStackName = PbOptional.empty(); // stop further iterations
                                    // Only path 0 is followed. A telsipreg stack with no paths
                                    // stops the walk here, and the check after the loop then skips
                                    // the TelephonyViaSipStack translation for it.
                                    if (!tempTelsipregStack.get().getConfig().getPaths().isEmpty()) {
                                        PbOptional<TelStack> telStack = objects.telStacks().get(tempTelsipregStack.get().getConfig().getPaths().get(0).getTelStackName());
                                        if (telStack.isPresent()) {
                                            backendStackName = telStack.get().getConfig().getBackendStackName();
                                        }
                                    }
                                } else {
                                    // Any name that is not one of the five wrapper sorts is the
                                    // real backend. The loop ends with that name still in
                                    // backendStackName, and it becomes the head's backend.
                                    break; // stop further iterations
                                }
                            }
                        }
                    }
                }

                // Reached when a wrapper's tel stack was missing or had no backend; the head is
                // then translated without a backend stack name.
                if (!backendStackName.isPresent()) {
                    break;
                }
            }

            // The head gets the first wrapper of each kind and the backend where the walk stopped.
            // On a chain through a telsipreg stack that backend is the telsip stack, which is the
            // backend the head had before toXzwo(TelephonyViaSipStack) redirected it to the
            // telsipreg stack.
            fromXzwo(headmostTelStack, telpolStack, telmsStack, telelinStack, teldtmfStack, backendStackName, builder);

            // A chain through a telsipreg stack ends at its telsip stack. That stack is marked
            // consumed and translated together with the telsipreg stack, its path 0 and any telpol
            // found below the telsipreg stack.
            if (telsipregStack.isPresent() && !telsipregStack.get().getConfig().getPaths().isEmpty()) {
                final PbOptional<TelsipStack> telsipStack = objects.telsipStacks().get(backendStackName);
                if (telsipStack.isPresent()) {
                    consumedTelsipStacks.add(telsipStack.get().getName());
                    // The paths were checked non-empty just above, so path 0 exists here.
                    final TelsipregPath path0 = (telsipregStack.get().getConfig()).getPaths().get(0);

                    fromXzwo(telsipregStack.get(), telsipStack.get(), path0, telpolStackBelowTelsipregStack, builder);
                }
            }
        }

        // All six tel chain sorts are cleared at once, including glue stacks and wrappers that no
        // head's walk reached.
        objects.telStacks().clear(removeReferences);
        objects.telpolStacks().clear(removeReferences);
        objects.telmsStacks().clear(removeReferences);
        objects.telsipregStacks().clear(removeReferences);
        objects.telelinStacks().clear(removeReferences);
        objects.teldtmfStacks().clear(removeReferences);

        // Translate remaining telsip stacks
        for (var object : objects.telsipStacks()) {
            // Telsip stacks already turned into a TelephonyViaSipStack by a head's walk are
            // skipped, so each telsip stack yields exactly one front-end object.
            if (consumedTelsipStacks.contains(object.getName())) {
                continue; // skip sip stacks already handled in telephony section
            }

            fromXzwo(object, builder);
        }
        objects.telsipStacks().clear(removeReferences);

        // Translate cti and telephony provider stacks
        for (var object : objects.telcapicStacks()) {
            // Telcapic, telcapis, telteams, telucma and telwebrtc stacks and telteams tenants map
            // one to one.
            fromXzwo(object, builder);
        }
        objects.telcapicStacks().clear(removeReferences);

        for (var object : objects.telcapisStacks()) {
            fromXzwo(object, builder);
        }
        objects.telcapisStacks().clear(removeReferences);

        for (var object : objects.telteamsStacks()) {
            fromXzwo(object, builder);
        }
        objects.telteamsStacks().clear(removeReferences);

        for (var object : objects.telteamsTenants()) {
            fromXzwo(object, builder);
        }
        objects.telteamsTenants().clear(removeReferences);

        for (var object : objects.telucmaStacks()) {
            fromXzwo(object, builder);
        }
        objects.telucmaStacks().clear(removeReferences);

        for (var object : objects.telwebrtcStacks()) {
            fromXzwo(object, builder);
        }
        objects.telwebrtcStacks().clear(removeReferences);

        // Translate remaining webrtc and websocket stacks
        for (var object : objects.webrtcStacks()) {
            // Webrtc and websocket stacks map one to one.
            fromXzwo(object, builder);
        }
        objects.webrtcStacks().clear(removeReferences);

        for (var object : objects.websocketStacks()) {
            fromXzwo(object, builder);
        }
        objects.websocketStacks().clear(removeReferences);

        // remove references to the intermediate telephony stacks
        for (var name : intermediateTelStacks) {
            // The glue tel stacks have no front-end object; the telephony stacks table is told to
            // drop references to each of their names.
            builder.telephonyStacks().removeReferences(name);
        }

        // Returned unbuilt: the caller still adds the untranslated remainder and relinks wrapper
        // references before building.
        return builder;
    }

    /**
     * Splits xzwoConfig into a new ConfigStatusConfiguration and changes xzwoConfig in place, so
     * that it keeps only records that neither the per-type loops nor the front-end table's own
     * extractFrom took. Info, modules and sorts are copied over unchanged.
     */
    public static ConfigStatusConfiguration.Builder extractFrom(CsConfiguration.Builder xzwoConfig) {

        ConfigStatusConfiguration.Builder builder = ConfigStatusConfiguration.Builder.newInstance();

        builder.setInfo(xzwoConfig.getInfo())
               .setModules(xzwoConfig.getModules())
               .setSorts(xzwoConfig.getSorts());

        // Working copy that the extraction drains; xzwoConfig.getObjects() still returns the full
        // table for the relink steps until the end of this method.
        CsObjectTable.Builder xzwoObjects = xzwoConfig.getObjects().newBuilder();

        // Per-type translation runs first and clears every sort it handles from the working copy.
        ConfigStatusObjectTable.Builder objects = extractFrom(xzwoObjects);
        // The front-end table's own extraction runs second, so it sees only the records the
        // per-type loops left behind.
        objects.extractFrom(xzwoObjects);
        // Each relink reads wrapper records from the original table, which still holds every
        // wrapper as received. References to a wrapper's name among the front-end objects are
        // replaced by the name of the backend it wraps, undoing what createSiprtRoute and its
        // siblings did on insert.
        relinkSiprtRouteReferencesToTransportConnections(objects, xzwoConfig.getObjects());
        relinkMsProviderReferencesToMediaSources(objects, xzwoConfig.getObjects());
        relinkTelrtRouteSvReferencesToRouteSupervisions(objects, xzwoConfig.getObjects());
        relinkUsrDirectoryReferencesToDirectories(objects, xzwoConfig.getObjects());

        builder.setObjects(objects.build());
        // xzwoConfig now holds only the records nobody took; the caller sees this change.
        xzwoConfig.setObjects(xzwoObjects.build());

        return builder;
    }

    /**
     * Copies the authentication stack name, user reference and credentials one to one; only the
     * field names differ between the two models.
     */
    public static de.galberex.xzwo.sipdi.SipdiClientAuthPolicy
    sipDialogsClientAuthenticationPolicyToXzwo(de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy policy) {

        PbArguments.checkNotNull(policy, "policy");

        return de.galberex.xzwo.sipdi.SipdiClientAuthPolicy.Builder.newInstance()
                .setSipauthStackName(policy.getSipAuthenticationStackName())
                .setUsrReference(policy.getUsrReference())
                .setSipauthCredentials(policy.getSipauthCredentials())
                .build();
    }

    /**
     * An empty optional stays empty; a present policy goes through the single-value overload.
     */
    public static PbOptional<de.galberex.xzwo.sipdi.SipdiClientAuthPolicy>
    sipDialogsClientAuthenticationPolicyToXzwo(PbOptional<de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy> policy) {

        if (policy.isPresent()) {
            return PbOptional.of(sipDialogsClientAuthenticationPolicyToXzwo(policy.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Copies the authentication stack name and the outgoing flag.
     */
    public static de.galberex.xzwo.sipdi.SipdiServerAuthPolicy
    sipDialogsServerAuthenticationPolicyToXzwo(de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy policy) {

        PbArguments.checkNotNull(policy, "policy");

        return de.galberex.xzwo.sipdi.SipdiServerAuthPolicy.Builder.newInstance()
                .setSipauthStackName(policy.getSipAuthenticationStackName())
                .setOutgoing(policy.isOutgoing())
                .build();
    }

    public static PbOptional<SipdiServerAuthPolicy>
    sipDialogsServerAuthenticationPolicyToXzwo(PbOptional<de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy> policy) {

        if (policy.isPresent()) {
            return PbOptional.of(sipDialogsServerAuthenticationPolicyToXzwo(policy.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Copies match, rewrite table and route name, each one to one.
     */
    public static TelsipRoute
    telephonyViaSipRouteToXzwo(de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute route) {

        PbArguments.checkNotNull(route, "route");

        return TelsipRoute.Builder.newInstance().setMatch(route.getMatch())
                .setRewriteTable(route.getRewriteTable())
                .setSiprtRouteName(route.getSipRoutesRouteName())
                .build();
    }

    /**
     * Converts each route in list order into a builder sized from the source list, so the result
     * has the same length and order.
     */
    public static TelsipRouteList
    telephonyViaSipRouteListToXzwo(de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList routeList) {

        PbArguments.checkNotNull(routeList, "routeList");

        TelsipRouteList.Builder resultBuilder = TelsipRouteList.Builder.newInstance(routeList.size());
        for (de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute route : routeList) {
            resultBuilder.add(telephonyViaSipRouteToXzwo(route));
        }
        return (TelsipRouteList) (Object) resultBuilder.build();
    }

    /**
     * Reverse of the ToXzwo overload: the same three fields are copied back.
     */
    public static de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy
    sipDialogsClientAuthenticationPolicyFromXzwo(SipdiClientAuthPolicy policy) {

        PbArguments.checkNotNull(policy, "policy");

        return de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy.Builder.newInstance()
                .setSipAuthenticationStackName(policy.getSipauthStackName())
                .setUsrReference(policy.getUsrReference())
                .setSipauthCredentials(policy.getSipauthCredentials())
                .build();
    }

    /**
     * Rejects a null optional; an empty one stays empty.
     */
    public static PbOptional<de.galberex.anfe.config.sip_dialogs.SipDialogsClientAuthenticationPolicy>
    sipDialogsClientAuthenticationPolicyFromXzwo(PbOptional<SipdiClientAuthPolicy> policy) {

        PbArguments.checkNotNull(policy, "policy");

        if (policy.isPresent()) {
            return PbOptional.of(sipDialogsClientAuthenticationPolicyFromXzwo(policy.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Reverse of the server policy ToXzwo overload: stack name and outgoing flag copied back.
     */
    public static de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy
    sipDialogsServerAuthenticationPolicyFromXzwo(SipdiServerAuthPolicy policy) {

        PbArguments.checkNotNull(policy, "policy");

        return de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy.Builder.newInstance()
                .setSipAuthenticationStackName(policy.getSipauthStackName())
                .setOutgoing(policy.isOutgoing())
                .build();
    }

    public static PbOptional<de.galberex.anfe.config.sip_dialogs.SipDialogsServerAuthenticationPolicy>
    sipDialogsServerAuthenticationPolicyFromXzwo(PbOptional<SipdiServerAuthPolicy> policy) {

        PbArguments.checkNotNull(policy, "policy");

        if (policy.isPresent()) {
            return PbOptional.of(sipDialogsServerAuthenticationPolicyFromXzwo(policy.get()));
        }
        return PbOptional.empty();
    }

    /**
     * Reverse of telephonyViaSipRouteToXzwo, field for field.
     */
    public static de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute
    telephonyViaSipRouteFromXzwo(TelsipRoute route) {

        PbArguments.checkNotNull(route, "route");

        return de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRoute.Builder.newInstance()
                .setMatch(route.getMatch())
                .setRewriteTable(route.getRewriteTable())
                .setSipRoutesRouteName(route.getSiprtRouteName())
                .build();
    }

    /**
     * Keeps the list order, so base routes come back in the order they were written.
     */
    public static de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList
    telephonyViaSipRouteListFromXzwo(TelsipRouteList routeList) {

        PbArguments.checkNotNull(routeList, "routeList");

        de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList.Builder resultBuilder =
                de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipRouteList.Builder.newInstance(routeList.size());
        for (TelsipRoute route : routeList) {
            resultBuilder.add(telephonyViaSipRouteFromXzwo(route));
        }
        return resultBuilder.build();
    }

    /**
     * The front-end table writes its own records first; the per-type translations then write on
     * top of that same builder.
     */
    private static void insertInto(CsObjectTable.Builder xzwoObjects,
                                   ConfigStatusObjectTable objects,
                                   AnynodeCsConfigurationGenerationOptions options) {

        PbArguments.checkNotNull(objects, "objects");

        objects.insertInto(xzwoObjects, options);
        toXzwo(objects, xzwoObjects, options);
    }


    /**
     * Excluded from GWT client compilation. Loop order matters in three places: SIP registrars
     * before provisioning servers, telephony stacks before telephony-via-SIP stacks, and every
     * backend record before the wrapper records created at the end.
     */
    @GwtIncompatible
    private static void toXzwo(ConfigStatusObjectTable objects, CsObjectTable.Builder objectTableBuilder, AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(objects, "objects");
        PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");

        // Unknown objects go back first, each into the unknown table of its own sort.
        for (ConfigStatusUnknownObject object : objects.unknownObjects()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (AzureActiveDirectory object : objects.azureActiveDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (AggregateDirectory object : objects.aggregateDirectorys()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (LoadBalancer object : objects.loadBalancers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StandardTransportConnection object : objects.standardTransportConnections()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (CapiClient object : objects.capiClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiControllerDomain object : objects.xcapiControllerDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiController object : objects.xcapiControllers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (RateLimiter object : objects.rateLimiters()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (ConfigStatusStub object : objects.configStatusStubs()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (ConfigStatusWrapped object : objects.configStatusWrappeds()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (DbDirectory object : objects.dbDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (DirectoryRouteSupervision object : objects.directoryRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Each transcoding object writes two or four media domains besides its pump domain.
        for (MediaTranscodingOptions object : objects.mediaTranscodingOptionss()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TimeRange object : objects.timeRanges()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (HttpClient object : objects.httpClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (HttpServer object : objects.httpServers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Whitelists are written as filters with the rebuild interval turned into milliseconds.
        for (NetworkPeerWhitelist object : objects.networkPeerWhitelists()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkMapping object : objects.networkMappings()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkStaticMapping object : objects.networkStaticMappings()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NetworkController object : objects.networkControllers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (InterprocessCommunicationServer object : objects.interprocessCommunicationServers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (InterprocessCommunicationClient object : objects.interprocessCommunicationClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (LdapDirectory object : objects.ldapDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Teams media extensions and MNS stacks may each write an ICE stack next to their own
        // record.
        for (MediaNegotiationMsTeamsExt object : objects.mediaNegotiationMsTeamsExts()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaNegotiationForwarderDomain object : objects.mediaNegotiationForwarderDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaNegotiationViaSdpStack object : objects.mediaNegotiationViaSdpStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Recording backends are written before the recorders, because toXzwo(MediaRecorder)
        // reuses a backend stack already in the table under its backend name and only hides it.
        for (MediaFileRecorder object : objects.mediaFileRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaRecordingMultiplexer object : objects.mediaRecordingMultiplexers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaTelephonyRecorder object : objects.mediaTelephonyRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SiprecMediaRecorder object : objects.siprecMediaRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Recorders come after all four backend sorts for that reason.
        for (MediaRecorder object : objects.mediaRecorders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaSourcesAudioProvider object : objects.mediaSourcesAudioProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MediaSourcesFileBasedProvider object : objects.mediaSourcesFileBasedProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsGraphClient object : objects.msGraphClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsTeamsConnectivity object : objects.msTeamsConnectivitys()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (MsTeamsTenant object : objects.msTeamsTenants()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (NumberValidationRouteSupervision object : objects.numberValidationRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (OauthClient object : objects.oauthClients()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (QosProfile object : objects.qosProfiles()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (RestClientRouteSupervision object : objects.restClientRouteSupervisions()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipAuthenticationStack object : objects.sipAuthenticationStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipLoadBalancingStack object : objects.sipLoadBalancingStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Registrars record their SIPREG stack names here; provisioning servers need them.
        CsObjectRecordNameMap.Builder sipRegistrarToXzwoSipregStackMapBuilder = CsObjectRecordNameMap.Builder.newInstance();
        // Each registrar writes a SIPREG stack and a TELSIPREG registrar, and maps the registrar's
        // name to the SIPREG stack's name.
        for (SipRegistrar object : objects.sipRegistrars()) {
            toXzwo(object, objectTableBuilder, sipRegistrarToXzwoSipregStackMapBuilder, options);
        }
        // Frozen only after all registrars have run, so every provisioning server can resolve any
        // registrar.
        CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap = sipRegistrarToXzwoSipregStackMapBuilder.build();

        for (ProvisioningServer object : objects.provisioningServers()) {
            toXzwo(object, objectTableBuilder, sipRegistrarToXzwoSipregStackMap, options);
        }

        for (SipRoutesPlainRoute object : objects.sipRoutesPlainRoutes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipStack object : objects.sipStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipUserAgentRegistration object : objects.sipUserAgentRegistrations()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SipUserAgentStack object : objects.sipUserAgentStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (SrvLoadBalancer object : objects.srvLoadBalancers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StaticDialStringDirectory object : objects.staticDialStringDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StaticUserDirectory object : objects.staticUserDirectories()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyBasedMediaSourcesProvider object : objects.telephonyBasedMediaSourcesProviders()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyElinDomain object : objects.telephonyElinDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyForwardingStack object : objects.telephonyForwardingStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRewriteDomain object : objects.telephonyRewriteDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRouterForwarderDomain object : objects.telephonyRouterForwarderDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyRouterStack object : objects.telephonyRouterStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (RequestRouter object : objects.requestRouter()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (Shaken object : objects.shakens()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (Stir object : objects.stirs()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (StirDomain object : objects.stirDomains()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (WebsocketController object : objects.websocketControllers()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Telephony stacks must come before telephony-via-SIP stacks: the latter redirect every
        // tel stack whose backend is the telsip stack to the new telsipreg stack, and only tel
        // stacks already in the builder can be redirected.
        for (TelephonyStack object : objects.telephonyStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (CapiClientNode object : objects.capiClientNodes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (XcapiControllerNode object : objects.xcapiControllerNodes()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyViaUcmaStack object : objects.telephonyViaUcmaStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (TelephonyViaWebrtcStack object : objects.telephonyViaWebrtcStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (WebrtcServerStack object : objects.webrtcServerStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        for (WebsocketStack object : objects.websocketStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Last of the per-object loops, so every telephony stack head is already present for the
        // redirect.
        for (TelephonyViaSipStack object : objects.telephonyViaSipStacks()) {
            toXzwo(object, objectTableBuilder, options);
        }

        // Without a configured record name, each created record gets a fresh UUID name.
        for (MediaSourcesAudioProvider object : objects.mediaSourcesAudioProviders()) {
            // The wrapper points at the provider by its front-end name, and references to that
            // name in the MsProvider table are then turned into references to the wrapper. These
            // loops run after all backend records exist, so the references are there to redirect.
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (MediaSourcesFileBasedProvider object : objects.mediaSourcesFileBasedProviders()) {
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (TelephonyBasedMediaSourcesProvider object : objects.telephonyBasedMediaSourcesProviders()) {
            createMsProvider(object, options, objectTableBuilder, object.getConfig().getXzwoProviderName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (StandardTransportConnection object : objects.standardTransportConnections()) {
            // Every kind of SIP route gets a SiprtRoute wrapper. Example: connection C1 with no
            // stored name gets wrapper U (a fresh UUID) whose backend route name is C1, and
            // references to C1 move to U; on extract,
            // relinkSiprtRouteReferencesToTransportConnections maps U back to C1.
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipLoadBalancingStack object : objects.sipLoadBalancingStacks()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipRoutesPlainRoute object : objects.sipRoutesPlainRoutes()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipUserAgentRegistration object : objects.sipUserAgentRegistrations()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SrvLoadBalancer object : objects.srvLoadBalancers()) {
            createSiprtRoute(object, options, objectTableBuilder,
                    object.getConfig().getXzwoSiprtRoutesName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (NumberValidationRouteSupervision object : objects.numberValidationRouteSupervisions()) {
            // Route supervisions get TelrtRouteSv wrappers the same way.
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (RestClientRouteSupervision object : objects.restClientRouteSupervisions()) {
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (DirectoryRouteSupervision object : objects.directoryRouteSupervisions()) {
            createTelrtRouteSv(object, options, objectTableBuilder,
                    object.getConfig().getXzwoTelrtRouteSvName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (AzureActiveDirectory object : objects.azureActiveDirectories()) {
            // Directories get UsrDirectory wrappers the same way.
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (AggregateDirectory object : objects.aggregateDirectorys()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (DbDirectory object : objects.dbDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (LdapDirectory object : objects.ldapDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (SipRegistrar object : objects.sipRegistrars()) {
            // Registrars get a UsrDirectory wrapper too, named from the xzwoUsrDirectoryName that
            // extraction fills from a referencing UsrDirectory.
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }

        for (StaticDialStringDirectory object : objects.staticDialStringDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }
        for (StaticUserDirectory object : objects.staticUserDirectories()) {
            createUsrDirectory(object, options, objectTableBuilder,
                    object.getConfig().getXzwoUsrDirectoryName().orElse(CsObjectRecordName.newUuidInstance()));
        }
    }

    // stores the result in the object table builder, and returns it.
    private static UsraggDirectory toXzwo(final AggregateDirectory object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final AggregateDirectoryOptions sourceConfig = object.getConfig();
        // Only backends and unknown options are copied into the options; name and common record
        // attributes are left to toXzwoObject with the generation options.
        final UsraggOptions config = UsraggOptions.Builder.newInstance()
                .setBackends(sourceConfig.getBackends())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final UsraggDirectory result = object.toXzwoObject(config, options);
        builder.usraggDirectories().replace(result);
        return result;
    }

    private static UsraadDirectory toXzwo(final AzureActiveDirectory object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final AzureActiveDirectoryOptions sourceConfig = object.getConfig();
        // Option mapping is left entirely to the options' own toXzwo.
        final UsraadOptions config = sourceConfig.toXzwo();
        final UsraadDirectory result = object.toXzwoObject(config, options);
        builder.usraadDirectories().replace(result);
        return result;
    }

    private static AnSiplbStack toXzwo(final LoadBalancer object,
                                       final CsObjectTable.Builder builder,
                                       final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final LoadBalancerOptions sourceConfig = object.getConfig();
        // Only the siplb stack name and unknown options are carried over.
        final AnSiplbOptions config = AnSiplbOptions.Builder.newInstance()
                .setSiplbStackName(sourceConfig.getSipLoadBalancingStackName())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final AnSiplbStack result = object.toXzwoObject(config, options);
        builder.anSiplbStacks().replace(result);
        return result;
    }

    private static AnSiprtRoute toXzwo(final StandardTransportConnection object,
                                       final CsObjectTable.Builder builder,
                                       final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final StandardTransportConnectionOptions sourceConfig = object.getConfig();
        final StandardTransportConnectionProxyTemplateOptions sourceProxyTemplateOptions = sourceConfig.getProxyTemplateOptions();
        // The proxy template keeps only nine supervision and retry fields; they are copied one to
        // one into SiprtPlainOptions.
        final SiprtPlainOptions proxyTemplateOptions = SiprtPlainOptions.Builder.newInstance()
                .setOptionsInterval(sourceProxyTemplateOptions.getOptionsInterval())
                .setOptionsLoadInterval(sourceProxyTemplateOptions.getOptionsLoadInterval())
                .setOptionsErrorFlags(sourceProxyTemplateOptions.getOptionsErrorFlags())
                .setTimeoutErrorFlags(sourceProxyTemplateOptions.getTimeoutErrorFlags())
                .setTransportErrorFlags(sourceProxyTemplateOptions.getTransportErrorFlags())
                .setStatusCodeErrorFlags(sourceProxyTemplateOptions.getStatusCodeErrorFlags())
                .setRetryTimeout(sourceProxyTemplateOptions.getRetryTimeout())
                .setRetryAfterMin(sourceProxyTemplateOptions.getRetryAfterMin())
                .setRetryAfterMax(sourceProxyTemplateOptions.getRetryAfterMax())
                .build();
        final StandardTransportConnectionRegistrationTemplateOptions sourceRegistrationTemplateOptions = sourceConfig.getRegistrationTemplateOptions();
        // The registration template copies its eleven registration fields one to one into
        // SipuaRegistrationOptions.
        final SipuaRegistrationOptions registrationTemplateOptions = SipuaRegistrationOptions.Builder.newInstance()
                .setFlags(sourceRegistrationTemplateOptions.getFlags())
                .setResponsibleAddress(sourceRegistrationTemplateOptions.getResponsibleAddress())
                .setBindingAddress(sourceRegistrationTemplateOptions.getBindingAddress())
                .setRfc6140(sourceRegistrationTemplateOptions.getRfc6140())
                .setQvalue(sourceRegistrationTemplateOptions.getQValue())
                .setMinExpires(sourceRegistrationTemplateOptions.getMinExpires())
                .setMaxExpires(sourceRegistrationTemplateOptions.getMaxExpires())
                .setRetryAfterEnabled(sourceRegistrationTemplateOptions.getRetryAfterEnabled())
                .setMinRetryAfter(sourceRegistrationTemplateOptions.getMinRetryAfter())
                .setMaxRetryAfter(sourceRegistrationTemplateOptions.getMaxRetryAfter())
                .setMaxRetryTimeout(sourceRegistrationTemplateOptions.getMaxRetryTimeout())
                .build();
        // Combines the connection's own settings with both templates. The authentication policy
        // goes through the optional converter, so an absent policy stays absent.
        final AnSiprtOptions config = AnSiprtOptions.Builder.newInstance()
                .setCsConditionName(sourceConfig.getConditionName())
                .setTelsipStackName(sourceConfig.getTelephonyViaSipStackName())
                .setAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getAuthenticationPolicy()))
                .setAssertedAddress(sourceConfig.getAssertedAddress())
                .setProxy(sourceConfig.isProxy())
                .setProxyIri(sourceConfig.getProxyIri())
                .setProxyFlow(sourceConfig.isProxyFlow())
                .setProxyOmitInitialRouteSet(sourceConfig.isProxyOmitInitialRouteSet())
                .setProxyOptions(sourceConfig.isProxyOptions())
                .setProxyOptionsFlowAddress(sourceConfig.isProxyOptionsFlowAddress())
                .setProxyOptionsNextHop(sourceConfig.isProxyOptionsNextHop())
                .setProxyTemplateOptions(proxyTemplateOptions)
                .setRegistration(sourceConfig.isRegistration())
                .setRegistrationDomainIri(sourceConfig.getRegistrationDomainIri())
                .setRegistrationAorIri(sourceConfig.getRegistrationAorIri())
                .setRegistrationTemplateOptions(registrationTemplateOptions)
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final AnSiprtRoute result = object.toXzwoObject(config, options);
        builder.anSiprtRoutes().replace(result);
        return result;
    }

    private static SrvlbStack toXzwo(final SrvLoadBalancer object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final SrvLoadBalancerOptions sourceConfig = object.getConfig();
        final PbDefaultable<SrvLoadBalancerTargetTemplateOptions> sourceTargetTemplateOptions = sourceConfig.getTargetTemplateOptions();
        // A default target template stays default; only an explicitly set one is copied field by
        // field, which keeps default and set apart over a round trip.
        PbDefaultable<SiprtPlainOptions> targetTemplateOptions = PbDefaultable.getDefault();
        if (!sourceTargetTemplateOptions.isDefault()) {
            targetTemplateOptions = PbDefaultable.of(SiprtPlainOptions.Builder.newInstance()
                    .setFlags(sourceTargetTemplateOptions.get().getFlags())
                    .setOptionsInterval(sourceTargetTemplateOptions.get().getOptionsInterval())
                    .setOptionsLoadInterval(sourceTargetTemplateOptions.get().getOptionsLoadInterval())
                    .setOptionsErrorFlags(sourceTargetTemplateOptions.get().getOptionsErrorFlags())
                    .setTimeoutErrorFlags(sourceTargetTemplateOptions.get().getTimeoutErrorFlags())
                    .setTransportErrorFlags(sourceTargetTemplateOptions.get().getTransportErrorFlags())
                    .setStatusCodeErrorFlags(sourceTargetTemplateOptions.get().getStatusCodeErrorFlags())
                    .setRetryTimeout(sourceTargetTemplateOptions.get().getRetryTimeout())
                    .setRetryAfterMin(sourceTargetTemplateOptions.get().getRetryAfterMin())
                    .setRetryAfterMax(sourceTargetTemplateOptions.get().getRetryAfterMax())
                    .build());
        }
        // The SIP transport name becomes the sipst stack name; the other fields are copied one to
        // one.
        final SrvlbOptions config = SrvlbOptions.Builder.newInstance()
                .setSipstStackName(sourceConfig.getSipTransportName())
                .setTargetIdn(sourceConfig.getTargetIdn())
                .setTargetTransport(sourceConfig.getTargetTransport())
                .setTargetTemplateOptions(targetTemplateOptions)
                .setRebuildInterval(sourceConfig.getRebuildInterval())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final SrvlbStack result = object.toXzwoObject(config, options);
        builder.srvlbStacks().replace(result);
        return result;
    }

    private static CapicStack toXzwo(final CapiClient object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final CapiClientOptions sourceConfig = object.getConfig();
        // Device name and controller index copied one to one.
        final CapicOptions config = CapicOptions.Builder.newInstance()
                .setDeviceName(sourceConfig.getDeviceName())
                .setControllerIndex(sourceConfig.getControllerIndex())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapicStack result = object.toXzwoObject(config, options);
        builder.capicStacks().replace(result);
        return result;
    }

    private static CapisDomain toXzwo(final XcapiControllerDomain object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final XcapiControllerDomainOptions sourceConfig = object.getConfig();
        // Controller names become capis stack names and the IPC server name is carried over.
        final CapisDomainOptions config = CapisDomainOptions.Builder.newInstance()
                .setCapisStackNames(sourceConfig.getXcapiControllerNames())
                .setIpcServerName(sourceConfig.getInterprocessCommunicationServerName())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapisDomain result = object.toXzwoObject(config, options);
        builder.capisDomains().replace(result);
        return result;
    }

    private static CapisStack toXzwo(final XcapiController object,
                                     final CsObjectTable.Builder builder,
                                     final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final XcapiControllerOptions sourceConfig = object.getConfig();
        // Channels, codec and CIP value copied one to one.
        final CapisOptions config = CapisOptions.Builder.newInstance()
                .setChannels(sourceConfig.getChannels())
                .setCodec(sourceConfig.getCodec())
                .setCipValue(sourceConfig.getCipValue())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CapisStack result = object.toXzwoObject(config, options);
        builder.capisStacks().replace(result);
        return result;
    }

    private static SippxStack toXzwo(final RequestRouter object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // Option mapping for the request router, Shaken, Stir, StirDomain and websocket controller
        // is left to each options class's toXzwo.
        final SippxOptions config = object.getConfig().toXzwo();
        final SippxStack result = object.toXzwoObject(config, options);
        builder.sippxStacks().replace(result);
        return result;
    }

    private static StiShaken toXzwo(final Shaken object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final StiShakenOptions config = object.getConfig().toXzwo();
        final StiShaken result = object.toXzwoObject(config, options);
        builder.stiShakens().replace(result);
        return result;
    }

    private static StiStir toXzwo(final Stir object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final StiStirOptions config = object.getConfig().toXzwo();
        final StiStir result = object.toXzwoObject(config, options);
        builder.stiStirs().replace(result);
        return result;
    }

    private static TelstiDomain toXzwo(final StirDomain object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelstiDomainOptions config = object.getConfig().toXzwo();
        final TelstiDomain result = object.toXzwoObject(config, options);
        builder.telstiDomains().replace(result);
        return result;
    }

    private static InwsStack toXzwo(final WebsocketController object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final InwsOptions config = object.getConfig().toXzwo();
        final InwsStack result = object.toXzwoObject(config, options);
        builder.inwsStacks().replace(result);
        return result;
    }

    private static CsScheduler toXzwo(final RateLimiter object,
                                      final CsObjectTable.Builder builder,
                                      final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final RateLimiterOptions sourceConfig = object.getConfig();
        // The rate limiter becomes a scheduler; mapping lives in RateLimiterOptions.toXzwo.
        final CsSchedulerOptions config = sourceConfig.toXzwo();
        final CsScheduler result = object.toXzwoObject(config, options);
        builder.csSchedulers().replace(result);
        return result;
    }

    private static CsStub toXzwo(final ConfigStatusStub object,
                                 final CsObjectTable.Builder builder,
                                 final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        // A stub's config is already in xzwo form and passes through unchanged.
        final CsStub result = object.toXzwoObject(object.getConfig(), options);
        builder.csStubs().replace(result);
        return result;
    }

    private static CsUnknownObject toXzwo(final ConfigStatusUnknownObject object,
                                          final CsObjectTable.Builder builder,
                                          final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final CsUnknownObject result = object.toXzwoObject(object.getConfig(), options);
        // Filed under the unknown table of the object's recorded sort, mirroring
        // fromXzwo(CsUnknownObject).
        builder.unknownObjects(object.getSort()).replace(result);
        return result;
    }

    private static CsWrapped toXzwo(final ConfigStatusWrapped object,
                                    final CsObjectTable.Builder builder,
                                    final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final ConfigStatusWrappedOptions sourceConfig = object.getConfig();
        // Sort, mode, wrapped config and unknown options copied one to one.
        final CsWrappedOptions config = CsWrappedOptions.Builder.newInstance()
                .setSort(sourceConfig.getSort())
                .setMode(sourceConfig.getMode())
                .setConfig(sourceConfig.getConfig())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        final CsWrapped result = object.toXzwoObject(config, options);
        builder.csWrappeds().replace(result);
        return result;
    }

  /**
   * Translates a media transcoding options configuration object to a media pump domain object. Also
   * creates the referenced media domain objects (the audio processors).
   *
   * @param object The media transcoding options to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media pump domain object.
   */
  private static MediaPumpDomain toXzwo(MediaTranscodingOptions object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");

    // With replication applied, disabledHere depends only on the replication settings: with system
    // identifiers enabled, the object is disabled here unless the local identifier is listed (list
    // {A, B} with local C gives true); otherwise it is enabled here. Without replication the
    // object's own flag stands. The same rule recurs in every method that builds extra records.
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      final var replicationOptions = object.getReplication();
      if (replicationOptions.isSystemIdentifiersEnabled()) {
        disabledHere =
            !replicationOptions.getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }
    // create the media pump options
    final MediaTranscodingOptionsOptions sourceConfig = object.getConfig();

    // create the master-to-slave HD audio flow audio modifiers
    final CsObjectRecordName masterSlaveProcessSilenceMediaDomainName = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessSilenceOptions()
        .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance());
    // Each media domain takes the name stored in the front-end options or a fresh UUID, and the
    // pump options below reference it by that name.
    final MediaDomainOptions masterSlaveProcessSilenceOptions = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessSilenceOptions().toXzwo();
    // Media domains copy the transcoding object's enabled, visibility, protection and comment
    // state, use the disabledHere computed above, and are marked fallback when the target does not
    // list the media domain sort as supported.
    final MediaDomain masterSlaveProcessSilenceMediaDomain =
        MediaDomain.Builder.newInstance(masterSlaveProcessSilenceMediaDomainName,
            masterSlaveProcessSilenceOptions).setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
            .setComment(object.getComment()).setVisible(object.isVisible())
            .setProtected(object.isProtected()).build();
    builder.mediaDomains().replace(masterSlaveProcessSilenceMediaDomain);

    // The packet duration domain is built the same way as the silence domain.
    final CsObjectRecordName masterSlaveProcessPacketDurationMediaDomainName = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessPacketDurationOptions()
        .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance());
    final MediaDomainOptions masterSlaveProcessPacketDurationOptions = sourceConfig
        .getMasterSlaveFlowOptions().getAudioOptions().getProcessPacketDurationOptions().toXzwo();
    final MediaDomain masterSlaveProcessPacketDurationMediaDomain =
        MediaDomain.Builder.newInstance(masterSlaveProcessPacketDurationMediaDomainName,
            masterSlaveProcessPacketDurationOptions).setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
            .setComment(object.getComment()).setVisible(object.isVisible())
            .setProtected(object.isProtected()).build();
    builder.mediaDomains().replace(masterSlaveProcessPacketDurationMediaDomain);

    // create the slave-to-master HD audio flow audio modifiers (if the slave-to-master HD audio
    // flow is not disabled)
    PbOptional<CsObjectRecordName> slaveMasterProcessSilenceMediaDomainName = PbOptional.empty();
    // Both names stay empty unless slave-to-master flow options exist, and the pump then
    // references no domains for that direction.
    PbOptional<CsObjectRecordName> slaveMasterProcessPacketDurationMediaDomainName = PbOptional.empty();
    if (sourceConfig.getSlaveMasterFlowOptions().isPresent()) {
      // create the slave-to-master HD audio flow audio modifiers
      slaveMasterProcessSilenceMediaDomainName = PbOptional.of(sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessSilenceOptions()
          .getXzwoMediaDomainName().orElse(CsObjectRecordName.newUuidInstance()));
      final MediaDomainOptions slaveMasterProcessSilenceOptions = sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessSilenceOptions().toXzwo();
      final MediaDomain slaveMasterProcessSilenceMediaDomain =
          MediaDomain.Builder.newInstance(slaveMasterProcessSilenceMediaDomainName.get(),
              slaveMasterProcessSilenceOptions).setEnabled(object.isEnabled())
              .setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.mediaDomains().replace(slaveMasterProcessSilenceMediaDomain);

      slaveMasterProcessPacketDurationMediaDomainName = PbOptional
          .of(sourceConfig.getSlaveMasterFlowOptions().get().getAudioOptions()
              .getProcessPacketDurationOptions().getXzwoMediaDomainName()
              .orElse(CsObjectRecordName.newUuidInstance()));
      final MediaDomainOptions slaveMasterProcessPacketDurationOptions = sourceConfig
          .getSlaveMasterFlowOptions().get().getAudioOptions().getProcessPacketDurationOptions()
          .toXzwo();
      final MediaDomain slaveMasterProcessPacketDurationMediaDomain =
          MediaDomain.Builder.newInstance(slaveMasterProcessPacketDurationMediaDomainName.get(),
              slaveMasterProcessPacketDurationOptions).setEnabled(object.isEnabled())
              .setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(MediaDomain.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.mediaDomains().replace(slaveMasterProcessPacketDurationMediaDomain);
    }

    // Master-to-slave names are always present; slave-to-master names only when that flow is
    // configured.
    final MediaPumpOptions config = object.getConfig().toXzwo(
        PbOptional.of(masterSlaveProcessSilenceMediaDomainName),
        PbOptional.of(masterSlaveProcessPacketDurationMediaDomainName),
        slaveMasterProcessSilenceMediaDomainName, slaveMasterProcessPacketDurationMediaDomainName);

    // create the media pump domain
    final MediaPumpDomain result = object.toXzwoObject(config, options);
    // The pump domain goes in last, after the media domains it names.
    builder.mediaPumpDomains().replace(result);
    return result;
  }

  /**
   * Translates a time range object to a time reporter domain object.
   *
   * @param object The time range to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The time reporter domain object.
   */
  private static MiscTimeReporter toXzwo(TimeRange object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the time reporter options
    final MiscTimeReporterOptions config = object.getConfig().toXzwo();

    // create the time reporter domain
    final MiscTimeReporter result = object.toXzwoObject(config, options);
    builder.miscTimeReporters().replace(result);
    return result;
  }

  /**
   * Translates a HTTP client object to a HTTP client network provider domain object.
   *
   * @param object The HTTP client to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The HTTP client network provider domain object.
   */
  private static de.galberex.xzwo.http.client.HttpClient toXzwo(HttpClient object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the HTTP client options
    final HttpClientOptions config = object.getConfig().toXzwo();

    // create the HTTP client network provider domain
    final de.galberex.xzwo.http.client.HttpClient result = object.toXzwoObject(config, options);
    builder.httpClients().replace(result);
    return result;
  }

  /**
   * Translates a HTTP server object to a HTTP server network provider domain object.
   *
   * @param object The HTTP server to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The HTTP server network provider domain object.
   */
  private static de.galberex.xzwo.http.server.HttpServer toXzwo(HttpServer object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the HTTP server options
    final HttpServerOptions config = object.getConfig().toXzwo();

    // create the HTTP server network provider domain
    final de.galberex.xzwo.http.server.HttpServer result = object.toXzwoObject(config, options);
    builder.httpServers().replace(result);
    return result;
  }

  /**
   * Translates a network peer whitelist object to a peer address whitelist filter object.
   *
   * @param object The network peer whitelist to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The peer address whitelist filter object.
   */
  private static InFilter toXzwo(NetworkPeerWhitelist object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the peer address whitelist options
    final PbStore configStore =
        (object.getConfig().store(false, true).newBuilder().delValue(
            NetworkPeerWhitelistOptions.Values.REBUILD_INTERVAL.getAddress()).build());
    // Restored from the stored form minus the rebuild interval, which is set separately because
    // the two models use different units.
    final InFilterOptions.Builder configBuilder = InFilterOptions.Builder.restore(configStore);
    if (object.getConfig().getRebuildInterval().isDefault()) {
      // A default interval stays default rather than being converted.
      configBuilder.setRebuildInterval(PbDefaultable.getDefault());
    } else {
      // convert seconds to milliseconds, saturating on overflow
      if (PbIntegers.isMulOk(object.getConfig().getRebuildInterval().get().intValue(), 1000)) {
        configBuilder.setRebuildInterval(object.getConfig().getRebuildInterval().get().intValue()
            * 1000);
      } else {
        // Example: 30 s becomes 30000 ms; 3,000,000 s would exceed the int range, so
        // Integer.MAX_VALUE is stored instead.
        configBuilder.setRebuildInterval(Integer.MAX_VALUE);
      }
    }

    // create the peer address whitelist filter object
    final InFilter result = object.toXzwoObject(configBuilder.build(), options);
    builder.inFilters().replace(result);
    return result;
  }

  /**
   * Translates the network mappings to an incoming maps stack object.
   *
   * @param object The network mappings to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The incoming maps stack object.
   */
  private static InMapStack toXzwo(NetworkMapping object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the incoming maps stack options
    final InMapOptions config = InMapOptions.restore(object.getConfig().store(false, true));

    // create the incoming maps stack object
    final InMapStack result = object.toXzwoObject(config, options);
    // Options move over through their stored form, restored as InMapOptions.
    builder.inMapStacks().replace(result);
    return result;
  }

  /**
   * Translates the network static mapping object to an static incoming maps stack object.
   *
   * @param object The network static mapping object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The static incoming maps stack object.
   */
  private static InMapStaticStack toXzwo(NetworkStaticMapping object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the static incoming maps stack options
    final InMapStaticOptions config = object.getConfig().toXzwo();

    // create the static incoming maps stack object
    final InMapStaticStack result = object.toXzwoObject(config, options);
    builder.inMapStaticStacks().replace(result);
    return result;
  }

  /**
   * Translates the network controller object to an incoming stack object.
   *
   * @param object The network controller object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The incoming stack object.
   */
  private static InStack toXzwo(NetworkController object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the incoming stack options
    final InOptions config = object.getConfig().toXzwo();

    // create the incoming stack object
    final InStack result = object.toXzwoObject(config, options);
    builder.inStacks().replace(result);
    return result;
  }

  /**
   * Translates the inter-process communication client object to an IPC client network provider
   * domain object.
   *
   * @param object The interprocess communication client object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The inter-process communication client object.
   */
  private static IpcClient toXzwo(InterprocessCommunicationClient object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the inter-process communication client options
    final IpcClientOptions config = object.getConfig().toXzwo();

    // create the inter-process communication client object
    final IpcClient result = object.toXzwoObject(config, options);
    builder.ipcClients().replace(result);
    return result;
  }

  /**
   * Translates the inter-process communication server object to an IPC server network provider
   * domain object.
   *
   * @param object The interprocess communication server object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The inter-process communication server object.
   */
  private static IpcServer toXzwo(InterprocessCommunicationServer object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the inter-process communication server options
    final IpcServerOptions config = IpcServerOptions.restore(object.getConfig()
        .store(false, true));

    // create the inter-process communication server object
    final IpcServer result = object.toXzwoObject(config, options);
    // IPC server options likewise move over through their stored form.
    builder.ipcServers().replace(result);
    return result;
  }

  /**
   * Translates an LDAP directory object to a USRLDAP directory object.
   *
   * @param object The LDAP directory object to translate.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The USRLDAP directory object.
   */
  private static UsrldapDirectory toXzwo(LdapDirectory object, CsObjectTable.Builder builder,
      AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the LDAP directory options
    final LdapDirectoryOptions sourceConfig = object.getConfig();
    final UsrldapOptions config = sourceConfig.toXzwo();

    // create the USRLDAP directory object
    final UsrldapDirectory result = object.toXzwoObject(config, options);
    builder.usrldapDirectories().replace(result);
    return result;
  }

  /**
   * Translates a MS Teams media extension object to media negotiation stack object for MS Teams. If
   * there exists ICE options inside of the MS Teams media extension options, the ICE object is
   * also created.
   *
   * @param object The MS Teams media extension object.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media negotiation stack object for MS Teams.
   */
  private static MnsTeamsDomain toXzwo(MediaNegotiationMsTeamsExt object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");

    // Replication rule as in toXzwo(MediaTranscodingOptions); it governs the ICE stack written
    // below.
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      final var replicationOptions = object.getReplication();
      if (replicationOptions.isSystemIdentifiersEnabled()) {
        disabledHere =
            !replicationOptions.getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }

    // create the MS teams options
    final MediaNegotiationMsTeamsExtOptions sourceConfig = object.getConfig();
    // Starts from the options' own conversion; the ICE stack name inside the internal network
    // options is set further down.
    final MnsTeamsDomainOptions.Builder config = sourceConfig.toXzwoBuilder();

    PbOptional<CsObjectRecordName> iceStackName = PbOptional.empty();
    // An ICE stack is written only when the internal network options carry ICE options; it is
    // bound to the network controller named there.
    if (sourceConfig.getInternalNetworkOptions().isPresent()
        && sourceConfig.getInternalNetworkOptions().get().getIceOptions().isPresent()) {
      // create the ICE options
      final IceOptions iceConfig =
          sourceConfig.getInternalNetworkOptions().get().getIceOptions().get().toXzwoBuilder()
              .setInStackName(
                  sourceConfig.getInternalNetworkOptions().get().getNetworkControllerName())
              .build();

      // create the ICE object
      iceStackName =
          sourceConfig.getInternalNetworkOptions().get().getIceOptions().get().getXzwoIceStackName();
      if (!iceStackName.isPresent()) {
        // Without a stored ICE stack name a fresh UUID is used, and the domain's options reference
        // that same name.
        iceStackName = PbOptional.of(CsObjectRecordName.newUuidInstance());
      }
      // The ICE stack copies the domain's enabled, visibility, protection and comment state and is
      // marked fallback if the ICE sort is unsupported.
      final IceStack iceStack =
          IceStack.Builder.newInstance(iceStackName.get(), iceConfig)
              .setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
              .setFallback(!options.getSupportedSorts().contains(IceStack.SORT))
              .setComment(object.getComment()).setVisible(object.isVisible())
              .setProtected(object.isProtected()).build();
      builder.iceStacks().replace(iceStack);
    }
    // The ICE name, empty when no ICE stack was written, overrides whatever the converted internal
    // network options held.
    if (config.getInternalNetworkOptions().isPresent()) {
      config.setInternalNetworkOptions(config.getInternalNetworkOptions().get().newBuilder()
          .setIceStackName(iceStackName).build());
    }

    // create the MS teams object
    final MnsTeamsDomain result = object.toXzwoObject(config.build(), options);
    builder.mnsTeamsDomains().replace(result);
    return result;
  }

  /**
   * Translates a forwarder media extension object to a media negotiation forwarder domain object.
   *
   * @param object The forwarder media extension object.
   * @param builder An object table builder.
   * @param options configuration generation options
   * @return The media negotiation forwarder domain object.
   */
  private static MnsForwarderDomain toXzwo(MediaNegotiationForwarderDomain object,
      CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");

    // create the forwarder options
    final MnsForwarderOptions config = object.getConfig().toXzwo();

    // create the forwarder object
    final MnsForwarderDomain result = object.toXzwoObject(config, options);
    builder.mnsForwarderDomains().replace(result);
    return result;
  }

  private static MnsStack toXzwo(MediaNegotiationViaSdpStack object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    // Replication rule as in toXzwo(MediaTranscodingOptions), applied to the ICE stack below.
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      } else {
        disabledHere = false;
      }
    }
    final MediaNegotiationViaSdpOptions sourceConfig = object.getConfig();
    PbOptional<CsObjectRecordName> iceStackName = PbOptional.empty();
    // An ICE stack is written only when the network options carry ICE options, bound to the
    // network controller named there; its name is the stored one or a fresh UUID.
    if (sourceConfig.getNetworkOptions().getIceOptions().isPresent()) {
      final IceOptions iceConfig = sourceConfig.getNetworkOptions().getIceOptions().get().toXzwoBuilder()
          .setInStackName(sourceConfig.getNetworkOptions().getNetworkControllerName()).build();
      iceStackName = sourceConfig.getNetworkOptions().getIceOptions().get().getXzwoIceStackName();
      if (!iceStackName.isPresent()) {
        iceStackName = PbOptional.of(CsObjectRecordName.newUuidInstance());
      }
      final IceStack iceStack = IceStack.Builder.newInstance(iceStackName.get(), iceConfig).setEnabled(object.isEnabled())
          .setDisabledHere(disabledHere)
          .setFallback(!options.getSupportedSorts().contains(IceStack.SORT))
          .setComment(object.getComment())
          .setVisible(object.isVisible())
          .setProtected(object.isProtected())
          .build();
      builder.iceStacks().replace(iceStack);
    }
    // Network options always get the ICE stack name set, empty when no ICE stack exists.
    final MnsNetworkOptions networkOptions = sourceConfig.getNetworkOptions().toXzwoBuilder().setIceStackName(iceStackName).build();
    // The remaining MNS settings are copied one to one.
    final MnsOptions config = MnsOptions.Builder.newInstance().setDefaults(sourceConfig.getDefaults()).setNetworkOptions(networkOptions)
        .setFlags(sourceConfig.getFlags()).setSecurity(sourceConfig.getSecurity())
        .setMaxTentativeAnswers(sourceConfig.getMaxTentativeAnswers())
        .setEndToAccessEdgeMediaSecurity(sourceConfig.getEndToAccessEdgeMediaSecurity()).setNullFlags(sourceConfig.getNullFlags())
        .setTransportFlags(sourceConfig.getTransportFlags()).setTransportImnOptions(sourceConfig.getTransportImnOptions())
        .setPayloadFlags(sourceConfig.getPayloadFlags()).setPayloadSecurityFlags(sourceConfig.getPayloadSecurityFlags())
        .setDesiredPayloadPacketization(sourceConfig.getDesiredPayloadPacketization()).setMediaSetup(sourceConfig.getMediaSetup())
        .setSdpOriginUserName(sourceConfig.getSdpOriginUserName()).setSdpOriginAddress(sourceConfig.getSdpOriginAddress())
        .setSdpFilter(sourceConfig.getSdpFilter()).setRtpDynamicPayloadTypes(sourceConfig.getRtpDynamicPayloadTypes())
        .setRtpPayloadTypeMapping(sourceConfig.getRtpPayloadTypeMapping())
        .setAudioReceiveQueueOptions(sourceConfig.getAudioReceiveQueueOptions()).setAudioReceiveProbation(sourceConfig.getAudioReceiveProbation())
        .setAudioSendMaxJitter(sourceConfig.getAudioSendMaxJitter())
        .setAudioEventReceiveQueueOptions(sourceConfig.getAudioEventReceiveQueueOptions())
        .setAudioEventReceiveProbation(sourceConfig.getAudioEventReceiveProbation())
        .setAudioEventReceiveSilenceHold(sourceConfig.getAudioEventReceiveSilenceHold())
        .setAudioEventReceiveDtmfHold(sourceConfig.getAudioEventReceiveDtmfHold())
        .setAudioEventSendDtmfMaxDuration(sourceConfig.getAudioEventSendDtmfMaxDuration())
        .setFaxReceiveQueueOptions(sourceConfig.getFaxReceiveQueueOptions()).setUnknownOptions(sourceConfig.getUnknownOptions()).build();
    final MnsStack result = object.toXzwoObject(config, options);
    builder.mnsStacks().replace(result);
    return result;
  }

  private static RecStack toXzwo(MediaRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    MediaRecorderOptions config = object.getConfig();
    // Modes other than ADVANCED give the recorder a hidden backend stack of the matching sort.
    // ADVANCED keeps the backend name as configured and writes only the recorder.
    switch (config.getOperationMode()) {
      case MULTIPLEXER: {
        final CsObjectRecordName name;
        // The backend name is the stored one or a fresh UUID.
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        // A backend already written by the multiplexer loop is reused with its config; otherwise a
        // default-configured stack is created under that name.
        PbOptional<RecmuxStack> recmuxStack = builder.recmuxStacks().get(name);
        if (!recmuxStack.isPresent()) {
          recmuxStack = PbOptional.of(RecmuxStack.newInstance(name, RecmuxOptions.getDefaultInstance()));
        }
        // Either way the backend is hidden and marked fallback if unsupported; fromXzwo(RecStack)
        // reads a hidden backend back as the operation mode.
        recmuxStack = PbOptional.of(recmuxStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecmuxStack.SORT)).build());
        builder.recmuxStacks().replace(recmuxStack.get());
        // The recorder's backend name is set to the stack actually used, which writes a generated
        // UUID into the recorder's config.
        config = config.newBuilder().setBackendName(recmuxStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // Same steps with a SIPREC stack as backend.
      case SIPREC: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        PbOptional<RecsiprecStack> recsiprecStack = builder.recsiprecStacks().get(name);
        if (!recsiprecStack.isPresent()) {
          recsiprecStack = PbOptional.of(RecsiprecStack.newInstance(name, RecsiprecOptions.getDefaultInstance()));
        }
        recsiprecStack = PbOptional.of(recsiprecStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecsiprecStack.SORT)).build());
        builder.recsiprecStacks().replace(recsiprecStack.get());
        config = config.newBuilder().setBackendName(recsiprecStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // Same steps with a recording telephony stack as backend.
      case TELEPHONY: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        PbOptional<RecTelStack> recTelStack = builder.recTelStacks().get(name);
        if (!recTelStack.isPresent()) {
          recTelStack = PbOptional.of(RecTelStack.newInstance(name, RecTelOptions.getDefaultInstance()));
        }
        recTelStack = PbOptional.of(recTelStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecTelStack.SORT)).build());
        builder.recTelStacks().replace(recTelStack.get());
        config = config.newBuilder().setBackendName(recTelStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // Writes only the recorder; its backend is whatever the options name.
      case ADVANCED: {
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().replace(result);
        return result;
      }
      // Same steps with a recording file stack as backend.
      case FILE: {
        final CsObjectRecordName name;
        if (config.getBackendName().isPresent()) {
          name = config.getBackendName().get();
        } else {
          name = CsObjectRecordName.newUuidInstance();
        }
        PbOptional<RecFileStack> recFileStack = builder.recFileStacks().get(name);
        if (!recFileStack.isPresent()) {
          recFileStack = PbOptional.of(RecFileStack.newInstance(name, RecFileOptions.getDefaultInstance()));
        }
        recFileStack = PbOptional.of(recFileStack.get().newBuilder().setVisible(false).setFallback(!options.getSupportedSorts().contains(RecFileStack.SORT)).build());
        builder.recFileStacks().replace(recFileStack.get());
        config = config.newBuilder().setBackendName(recFileStack.get().getName()).build();
        final RecStack result = object.toXzwoObject(config.toXzwo(), options);
        builder.recStacks().add(result);
        return result;
      }
      // Any other mode throws UnimplementedEnumError, so a new mode cannot pass unnoticed.
      default:
        throw new UnimplementedEnumError(config.getOperationMode());
    }
  }

  private static RecFileStack toXzwo(MediaFileRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final RecFileOptions config = object.getConfig().toXzwo();
    final RecFileStack result = object.toXzwoObject(config, options);
    builder.recFileStacks().add(result);
    return result;
  }

  private static RecmuxStack toXzwo(MediaRecordingMultiplexer object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final RecmuxOptions config = object.getConfig().toXzwo();
    final RecmuxStack result = object.toXzwoObject(config, options);
    builder.recmuxStacks().add(result);
    return result;
  }

  private static RecTelStack toXzwo(MediaTelephonyRecorder object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final RecTelOptions config = object.getConfig().toXzwo();
    final RecTelStack result = object.toXzwoObject(config, options);
    builder.recTelStacks().add(result);
    return result;
  }

  private static MsAudioProvider toXzwo(MediaSourcesAudioProvider object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final MsAudioOptions config = object.getConfig().toXzwo();
    final MsAudioProvider result = object.toXzwoObject(config, options);
    builder.msAudioProviders().replace(result);
    return result;
  }

  private static MsfileProvider toXzwo(MediaSourcesFileBasedProvider object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final MediaSourcesFileBasedOptions sourceConfig = object.getConfig();
    final MsfileOptions config = sourceConfig.toXzwo();
    final MsfileProvider result = object.toXzwoObject(config, options);
    builder.msfileProviders().replace(result);
    return result;
  }

  private static MsgraphClient toXzwo(MsGraphClient object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final MsgraphClientOptions config = object.getConfig().toXzwo();
    final MsgraphClient result = object.toXzwoObject(config, options);
    builder.msgraphClients().replace(result);
    return result;
  }

  private static TelteamsStack toXzwo(MsTeamsConnectivity object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final MsTeamsConnectivityOptions sourceConfig = object.getConfig();
    final TelteamsStackOptions config = sourceConfig.toXzwo();
    final TelteamsStack result = object.toXzwoObject(config, options);
    builder.telteamsStacks().replace(result);
    return result;
  }

  private static TelteamsTenant toXzwo(MsTeamsTenant object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final TelteamsTenantOptions config = object.getConfig().toXzwo();
    final TelteamsTenant result = object.toXzwoObject(config, options);
    builder.telteamsTenants().replace(result);
    return result;
  }

  private static Numvalrt toXzwo(NumberValidationRouteSupervision object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final NumberValidationRouteSupervisionOptions sourceConfig = object.getConfig();
    final NumvalrtOptions config = sourceConfig.toXzwo();
    final Numvalrt result = object.toXzwoObject(config, options);
    builder.numvalrts().replace(result);
    return result;
  }

  private static de.galberex.xzwo.oauth.client.OauthClient toXzwo(OauthClient object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final OauthClientOptions config = object.getConfig().toXzwo();
    final de.galberex.xzwo.oauth.client.OauthClient result = object.toXzwoObject(config, options);
    builder.oauthClients().replace(result);
    return result;
  }

  private static InQosStack toXzwo(QosProfile object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final InQosOptions config = object.getConfig().toXzwo();
    final InQosStack result = object.toXzwoObject(config, options);
    builder.inQosStacks().replace(result);
    return result;
  }

  private static de.galberex.xzwo.provisioning.server.ProvisioningServer toXzwo(ProvisioningServer object, CsObjectTable.Builder builder, CsObjectRecordNameMap sipRegistrarToXzwoSipregStackMap, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final ProvisioningServerOptions sourceConfig = object.getConfig();
    // The registrar→SIPREG stack map lets the provisioning server options refer to SIPREG stacks
    // by their xzwo names.
    final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions config = sourceConfig.toXzwo(sipRegistrarToXzwoSipregStackMap);
    final de.galberex.xzwo.provisioning.server.ProvisioningServer result = object.toXzwoObject(config, options);
    builder.provisioningServers().replace(result);
    return result;
  }

  private static RestrtRouteSv toXzwo(RestClientRouteSupervision object, CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options) {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final RestClientRouteSupervisionOptions sourceConfig = object.getConfig();
    final RestrtOptions config = sourceConfig.toXzwo();
    final RestrtRouteSv result = object.toXzwoObject(config, options);
    builder.restrtRouteSvs().replace(result);
    return result;
  }

    private static SipauthStack toXzwo(SipAuthenticationStack object,
                                       CsObjectTable.Builder builder,
                                       AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        SipAuthenticationOptions sourceConfig = object.getConfig();
        // SIP authentication settings copied one to one; the server user directory name becomes
        // the usr directory name.
        SipauthOptions config = SipauthOptions.Builder.newInstance()
            .setDefaults(sourceConfig.getDefaults())
            .setSchemes(sourceConfig.getSchemes())
            .setDigestAlgorithms(sourceConfig.getDigestAlgorithms())
            .setDigestQops(sourceConfig.getDigestQops())
            .setDigestLowQualityRandomness(sourceConfig.getDigestLowQualityRandomness())
            .setClientUsrReference(sourceConfig.getClientUsrReference())

            .setServerRealm(sourceConfig.getServerRealm())
            .setServerUsrDirectoryName(sourceConfig.getServerUserDirectoryName())
            .setServerChallengeExpiration(sourceConfig.getServerChallengeExpiration())
            .setServerRechallenge(sourceConfig.getServerRechallenge())
            .setServerAcceptAuthorizationReuse(sourceConfig.getServerAcceptAuthorizationReuse())
            .setUnknownOptions(sourceConfig.getUnknownOptions())

            .setServerDigestAcceptNonceReuse(sourceConfig.getServerDigestAcceptNonceReuse())
            .setServerDigestOmitOpaque(sourceConfig.getServerDigestOmitOpaque())

            .setRfcBaseOptions(sourceConfig.getRfcBaseOptions())

            .build();

        SipauthStack result = object.toXzwoObject(config, options);
        builder.sipauthStacks().replace(result);
        return result;
    }

    private static SiplbStack toXzwo(SipLoadBalancingStack object,
                                     CsObjectTable.Builder builder,
                                     AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        SipLoadBalancingOptions sourceConfig = object.getConfig();
        // Redirect SIP stack and condition names become sipst stack and condition names; flags and
        // targets copied one to one.
        SiplbOptions config = SiplbOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setRedirectSipstStackName(sourceConfig.getRedirectSipStackName())
            .setRedirectCsConditionName(sourceConfig.getRedirectConditionName())
            .setTargets(sourceConfig.getTargets())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SiplbStack result = object.toXzwoObject(config, options);
        builder.siplbStacks().replace(result);
        return result;
    }

    private static RecsiprecStack toXzwo(SiprecMediaRecorder object,
                                         CsObjectTable.Builder builder,
                                         AnynodeCsConfigurationGenerationOptions options) {
        SiprecMediaRecorderOptions sourceConfig = object.getConfig();
        // Option mapping is left to SiprecMediaRecorderOptions.toXzwo.
        RecsiprecOptions config = sourceConfig.toXzwo();

        RecsiprecStack result = object.toXzwoObject(config, options);
        builder.recsiprecStacks().replace(result);
        return result;
    }

    private static TelsipregRegistrar toXzwo(SipRegistrar object,
                                             CsObjectTable.Builder builder,
                                             CsObjectRecordNameMap.Builder sipRegistrarToXzwoSipregStackMap,
                                             AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(sipRegistrarToXzwoSipregStackMap, "sipRegistrarToXzwoSipregStackMap");
        PbArguments.checkNotNull(options, "options");

        // Replication rule as in toXzwo(MediaTranscodingOptions), computed in its own block; it
        // applies to the SIPREG stack written below.
        boolean disabledHere;
        {
            disabledHere = object.isDisabledHere();
            if (options.isApplyReplicationOptions()) {
                if (object.getReplication().isSystemIdentifiersEnabled()) {
                    disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
                } else {
                    disabledHere = false;
                }
            }
        }

        SipRegistrarOptions sourceConfig = object.getConfig();
        // The registrar's SIP-facing settings go into a separate SIPREG stack; the server
        // authentication policy goes through the optional converter.
        SipregOptions sipregConfig = SipregOptions.Builder.newInstance()
            .setSipstStackName(sourceConfig.getSipStackName())
            .setServerAuthPolicy(sipDialogsServerAuthenticationPolicyToXzwo(sourceConfig.getServerAuthenticationPolicy()))
            .setMinExpires(sourceConfig.getMinExpires())
            .setMaxExpires(sourceConfig.getMaxExpires())
            .setImplicitExpires(sourceConfig.getImplicitExpires())
            .setUserAgentFlags(sourceConfig.getUserAgentFlags())
            .setUserAgent(sourceConfig.getUserAgent())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();
        // The SIPREG stack takes the stored name or a fresh UUID and copies the registrar's
        // enabled, visibility, protection and comment state.
        SipregStack sipregStack = SipregStack.Builder.newInstance(sourceConfig.getXzwoSipregStackName().orElse(CsObjectRecordName.newUuidInstance()), sipregConfig)
            .setEnabled(object.isEnabled())
            .setDisabledHere(disabledHere)
            .setFallback(!options.getSupportedSorts().contains(SipregStack.SORT))
            .setComment(object.getComment())
            .setVisible(object.isVisible())
            .setProtected(object.isProtected())
            .build();
        builder.sipregStacks().replace(sipregStack);

        TelsipMapAddress telsipMapAddress = sourceConfig.getTelsipMapAddress().toXzwo();
        // The TELSIPREG registrar references the SIPREG stack by the name actually used, so a
        // generated UUID is linked correctly.
        TelsipregRegistrarOptions config = TelsipregRegistrarOptions.Builder.newInstance()
            .setSipregStackName(sipregStack.getName())
            .setUpCsConditionName(sourceConfig.getUpCsConditionName())
            .setMaintenanceAllowRegister(sourceConfig.getMaintenanceAllowRegister())
            .setMaintainFlows(sourceConfig.getMaintainFlows())
            .setTelsipMapAddress(telsipMapAddress)
            .setMaxRecords(sourceConfig.getMaxRecords())
            .setMaxBindingsPerRecord(sourceConfig.getMaxBindingsPerRecord())
            .build();

        TelsipregRegistrar result = object.toXzwoObject(config, options);
        builder.telsipregRegistrars().replace(result);

        // Recorded after both records are written; provisioning servers look up this entry to
        // reference the SIPREG stack.
        sipRegistrarToXzwoSipregStackMap.put(object.getName(), sipregStack.getName());
        return result;
    }

    private static SiprtPlainRoute toXzwo(SipRoutesPlainRoute object,
                                          CsObjectTable.Builder builder,
                                          AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        SipRoutesPlainOptions sourceConfig = object.getConfig();
        // Plain route settings copied one to one; both client policies go through the optional
        // converter.
        SiprtPlainOptions config = SiprtPlainOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setAddress(sourceConfig.getAddress())
            .setAssertedAddress(sourceConfig.getAssertedAddress())
            .setClientAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientAuthenticationPolicy()))
            .setClientProxyAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientProxyAuthenticationPolicy()))
            .setInitialRouteSet(sourceConfig.getInitialRouteSet())
            .setSipstStackName(sourceConfig.getSipStackName())
            .setFlowIri(sourceConfig.getFlowIri())
            .setOptionsIri(sourceConfig.getOptionsIri())
            .setOptionsMaxForwards(sourceConfig.getOptionsMaxForwards())
            .setOptionsInterval(sourceConfig.getOptionsInterval())
            .setOptionsLoadInterval(sourceConfig.getOptionsLoadInterval())
            .setLyncMasterDomainName(sourceConfig.getLyncMasterDomainName())
            .setOptionsErrorFlags(sourceConfig.getOptionsErrorFlags())
            .setTimeoutErrorFlags(sourceConfig.getTimeoutErrorFlags())
            .setTransportErrorFlags(sourceConfig.getTransportErrorFlags())
            .setStatusCodeErrorFlags(sourceConfig.getStatusCodeErrorFlags())
            .setRetryTimeout(sourceConfig.getRetryTimeout())
            .setRetryAfterMin(sourceConfig.getRetryAfterMin())
            .setRetryAfterMax(sourceConfig.getRetryAfterMax())
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SiprtPlainRoute result = object.toXzwoObject(config, options);
        builder.siprtPlainRoutes().replace(result);
        return result;
    }

    private static SipstStack toXzwo(SipStack object,
                                     CsObjectTable.Builder builder,
                                     AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // SIP stack options mapped by SipOptions.toXzwo.
        SipstOptions config = object.getConfig().toXzwo();
        SipstStack result = object.toXzwoObject(config, options);
        builder.sipstStacks().replace(result);
        return result;
    }

    private static SipuaRegistration toXzwo(SipUserAgentRegistration object,
                                            CsObjectTable.Builder builder,
                                            AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        SipUserAgentRegistrationOptions sourceConfig = object.getConfig();
        // Condition, rate limiter, route and user agent stack names become the xzwo condition,
        // scheduler, siprt route and sipua stack names; the other fields are copied one to one.
        SipuaRegistrationOptions config = SipuaRegistrationOptions.Builder.newInstance()
            .setFlags(sourceConfig.getFlags())
            .setCsConditionName(sourceConfig.getConditionName())
            .setCsSchedulerName(sourceConfig.getRateLimiterName())
            .setSiprtRouteName(sourceConfig.getSipRoutesRouteName())
            .setSipuaStackName(sourceConfig.getSipUserAgentStackName())
            .setDomainIri(sourceConfig.getDomainIri())
            .setAddressOfRecordAddress(sourceConfig.getAddressOfRecordAddress())
            .setResponsibleAddress(sourceConfig.getResponsibleAddress())
            .setBindingAddress(sourceConfig.getBindingAddress())
            .setAssertedAddress(sourceConfig.getAssertedAddress())
            .setRfc6140(sourceConfig.getRfc6140())
            .setQvalue(sourceConfig.getQvalue())
            .setMinExpires(sourceConfig.getMinExpires())
            .setMaxExpires(sourceConfig.getMaxExpires())
            .setRetryAfterEnabled(sourceConfig.getRetryAfterEnabled())
            .setMinRetryAfter(sourceConfig.getMinRetryAfter())
            .setMaxRetryAfter(sourceConfig.getMaxRetryAfter())
            .setMaxRetryTimeout(sourceConfig.getMaxRetryTimeout())
            .setClientAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientAuthenticationPolicy()))
            .setClientProxyAuthPolicy(sipDialogsClientAuthenticationPolicyToXzwo(sourceConfig.getClientProxyAuthenticationPolicy()))
            .setUnknownOptions(sourceConfig.getUnknownOptions())
            .build();

        SipuaRegistration result = object.toXzwoObject(config, options);
        builder.sipuaRegistrations().replace(result);
        return result;
    }

    private static SipuaStack toXzwo(
            final SipUserAgentStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final SipUserAgentOptions sourceConfig = object.getConfig();
        // Every user agent setting is copied one to one; the three authentication policies go
        // through the optional converters, so absent ones stay absent.
        final SipuaOptions config = SipuaOptions.Builder.newInstance()
                .setDefaults(
                        sourceConfig.getDefaults())
                .setBaseSipstStackName(
                        sourceConfig.getBaseSipStackName())
                .setMapAddressIncomingLocal(
                        sourceConfig.getMapAddressIncomingLocal())
                .setMapAddressIncomingRemote(
                        sourceConfig.getMapAddressIncomingRemote())
                .setMapAddressIncomingRemoteAsserted(
                        sourceConfig.getMapAddressIncomingRemoteAsserted())
                .setMapAddressIncomingRemoteDestination(
                        sourceConfig.getMapAddressIncomingRemoteDestination())
                .setMapAddressIncomingRemoteElin(
                        sourceConfig.getMapAddressIncomingRemoteElin())
                .setMapAddressIncomingRemoteReferrer(
                        sourceConfig.getMapAddressIncomingRemoteReferrer())
                .setMapAddressOutgoingContact(
                        sourceConfig.getMapAddressOutgoingContact())
                .setMapAddressOutgoingContactPermitNonLocal(
                        sourceConfig.getMapAddressOutgoingContactPermitNonLocal())
                .setMapAddressOutgoingFrom(
                        sourceConfig.getMapAddressOutgoingFrom())
                .setMapAddressOutgoingPai(
                        sourceConfig.getMapAddressOutgoingPai())
                .setMapAddressOutgoingPcpi(
                        sourceConfig.getMapAddressOutgoingPcpi())
                .setMapAddressOutgoingPpi(
                        sourceConfig.getMapAddressOutgoingPpi())
                .setMapAddressOutgoingReferredBy(
                        sourceConfig.getMapAddressOutgoingReferredBy())
                .setMapAddressOutgoingRpi(
                        sourceConfig.getMapAddressOutgoingRpi())
                .setMapAddressOutgoingTarget(
                        sourceConfig.getMapAddressOutgoingTarget())
                .setMapAddressOutgoingTo(
                        sourceConfig.getMapAddressOutgoingTo())
                .setMediaFlags(
                        sourceConfig.getMediaFlags())
                .setMediaOutgoingOfferExpediteTimer(
                        sourceConfig.getMediaOutgoingOfferExpediteTimer())
                .setMediaSdpCharset(
                        sourceConfig.getMediaSdpCharset())
                .setMediaSdpCharsetAttribute(
                        sourceConfig.getMediaSdpCharsetAttribute())
                .setMediaMnsStackName(
                        sourceConfig.getMediaMediaNegotiationViaSdpStackName())
                .setRfc3261AnonymousFlags(
                        sourceConfig.getRfc3261AnonymousFlags())
                .setRfc3261AuthFlags(
                        sourceConfig.getRfc3261AuthFlags())
                .setRfc3261HoldFlags(
                        sourceConfig.getRfc3261HoldFlags())
                .setRfc3261ClientAuthPolicy(
                        sipDialogsClientAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ClientAuthenticationPolicy()))
                .setRfc3261ClientProxyAuthPolicy(
                        sipDialogsClientAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ClientProxyAuthenticationPolicy()))
                .setRfc3261ServerAuthPolicy(
                        sipDialogsServerAuthenticationPolicyToXzwo(
                                sourceConfig.getRfc3261ServerAuthenticationPolicy()))
                .setRfc3261MaxForwards(
                        sourceConfig.getRfc3261MaxForwards())
                .setRfc3261MaxRejectedRequests(
                        sourceConfig.getRfc3261MaxRejectedRequests())
                .setRfc3261MaxRequestPendingResponses(
                        sourceConfig.getRfc3261MaxRequestPendingResponses())
                .setRfc3261UserAgentFlags(
                        sourceConfig.getRfc3261UserAgentFlags())
                .setRfc3261UserAgent(
                        sourceConfig.getRfc3261UserAgent())
                .setRfc3261LyncInvite(
                        sourceConfig.getRfc3261LyncInvite())
                .setRfc3261LoopbackPermitUnauthenticated(
                        sourceConfig.getRfc3261LoopbackPermitUnauthenticated())
                .setRfc3262Enabled(
                        sourceConfig.getRfc3262Enabled())
                .setRfc3262Flags(
                        sourceConfig.getRfc3262Flags())
                .setRfc3311Enabled(
                        sourceConfig.getRfc3311Enabled())
                .setRfc3323Enabled(
                        sourceConfig.getRfc3323Enabled())
                .setRfc3323EtsiTs103389Force(
                        sourceConfig.getRfc3323EtsiTs103389Force())
                .setRfc3325Enabled(
                        sourceConfig.getRfc3325Enabled())
                .setRfc3325AddressPreference(
                        sourceConfig.getRfc3325AddressPreference())
                .setRfc3325DraftRemotePartyIdEnabled(
                        sourceConfig.getRfc3325DraftRemotePartyIdEnabled())
                .setRfc3326Cancel(
                        sourceConfig.getRfc3326Cancel())
                .setRfc3326CancelCompletedElsewhere(
                        sourceConfig.getRfc3326CancelCompletedElsewhere())
                .setRfc3327Enabled(
                        sourceConfig.getRfc3327Enabled())
                .setRfc3455Enabled(
                        sourceConfig.getRfc3455Enabled())
                .setRfc3515EnabledOutgoing(
                        sourceConfig.getRfc3515EnabledOutgoing())
                .setRfc3515EnabledIncoming(
                        sourceConfig.getRfc3515EnabledIncoming())
                .setRfc3515AssumeSupported(
                        sourceConfig.getRfc3515AssumeSupported())
                .setRfc3515InhibitFlagsIncoming(
                        sourceConfig.getRfc3515InhibitFlagsIncoming())
                .setRfc3515InhibitTimerIncoming(
                        sourceConfig.getRfc3515InhibitTimerIncoming())
                .setRfc3515NotifyIncoming(
                        sourceConfig.getRfc3515NotifyIncoming())
                .setRfc3515NotifyTerminateSubscriptionIncoming(
                        sourceConfig.getRfc3515NotifyTerminateSubscriptionIncoming())
                .setRfc3515NoSiptpPool(
                        sourceConfig.getRfc3515NoSiptpPool())
                .setRfc3515NoSiprt(
                        sourceConfig.getRfc3515NoSiprt())
                .setRfc3608Enabled(
                        sourceConfig.getRfc3608Enabled())
                .setRfc3891Enabled(
                        sourceConfig.getRfc3891Enabled())
                .setRfc3891AssumeSupported(
                        sourceConfig.getRfc3891AssumeSupported())
                .setRfc3891PermitUnauthenticated(
                        sourceConfig.getRfc3891PermitUnauthenticated())
                .setRfc3892Enabled(
                        sourceConfig.getRfc3892Enabled())
                .setRfc3892Lync(
                        sourceConfig.getRfc3892Lync())
                .setRfc4028Enabled(
                        sourceConfig.getRfc4028Enabled())
                .setRfc4028Flags(
                        sourceConfig.getRfc4028Flags())
                .setRfc4028MinSessionExpires(
                        sourceConfig.getRfc4028MinSessionExpires())
                .setRfc4028SessionExpires(
                        sourceConfig.getRfc4028SessionExpires())
                .setRfc4028MaxSessionExpires(
                        sourceConfig.getRfc4028MaxSessionExpires())
                .setRfc4412Enabled(
                        sourceConfig.getRfc4412Enabled())
                .setRfc4412RequiredOutgoing(
                        sourceConfig.getRfc4412RequiredOutgoing())
                .setRfc4412RequiredIncoming(
                        sourceConfig.getRfc4412RequiredIncoming())
                .setRfc4916Enabled(
                        sourceConfig.getRfc4916Enabled())
                .setRfc4916AssumeSupported(
                        sourceConfig.getRfc4916AssumeSupported())
                .setRfc4916IgnoreUpdate(
                        sourceConfig.getRfc4916IgnoreUpdate())
                .setRfc5806Enabled(
                        sourceConfig.getRfc5806Enabled())
                .setRfc5806RedirectInfoType(
                        sourceConfig.getRfc5806RedirectInfoType())
                .setRfc5806MapAddressOutgoing(
                        sourceConfig.getRfc5806MapAddressOutgoing())
                .setRfc6442Enabled(
                        sourceConfig.getRfc6442Enabled())
                .setRfc7044Enabled(
                        sourceConfig.getRfc7044Enabled())
                .setRfc7044RedirectInfoType(
                        sourceConfig.getRfc7044RedirectInfoType())
                .setRfc7044MapAddressOutgoing(
                        sourceConfig.getRfc7044MapAddressOutgoing())
                .setRfc7433Enabled(
                        sourceConfig.getRfc7433Enabled())
                .setVndGooglePbxTrunkSecretKey(
                        sourceConfig.getVndGooglePbxTrunkSecretKey())
                .setTweakInviteGraceTimer(
                        sourceConfig.getTweakInviteGraceTimer())
                .setTweakRegistrationGuardTimer(
                        sourceConfig.getTweakRegistrationGuardTimer())
                .setTweakRegistrationDialogMode(
                        sourceConfig.getTweakRegistrationDialogMode())
                .setTweakMimeOptions(
                        sourceConfig.getTweakMimeOptions())
                .setTweakRequestPendingWait(
                        sourceConfig.getTweakRequestPendingWait())
                .setTweakRequestPendingShorten(
                        sourceConfig.getTweakRequestPendingShorten())
                .setTweakKeepDialogOnAuthentication(
                        sourceConfig.getTweakKeepDialogOnAuthentication())
                .setTweakInviteIncomingInhibitFlags(
                        sourceConfig.getTweakInviteIncomingInhibitFlags())
                .setTweakInviteIncomingInhibitTimer(
                        sourceConfig.getTweakInviteIncomingInhibitTimer())
                .setTweakSessionUpdateInhibitFlags(
                        sourceConfig.getTweakSessionUpdateInhibitFlags())
                .setTweakSessionUpdateInhibitTimer(
                        sourceConfig.getTweakSessionUpdateInhibitTimer())
                .setTweakLyncCheckInitialOffer(
                        sourceConfig.getTweakLyncCheckInitialOffer())
                .setTweakEndToAccessEdgeMediaSecurity(
                        sourceConfig.getTweakEndToAccessEdgeMediaSecurity())
                .setTweakTeamsTenantId(
                        sourceConfig.getTweakTeamsTenantId())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        final SipuaStack result = object.toXzwoObject(config, options);
        builder.sipuaStacks()
                .replace(result);
        return result;
    }

    private static UsrtelDirectory toXzwo(
            final StaticDialStringDirectory object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final UsrtelOptions config = object.getConfig()
                .toXzwo();
        final UsrtelDirectory result = object.toXzwoObject(config, options);
        builder.usrtelDirectories()
                .replace(result);
        return result;
    }

    private static UsrtDirectory toXzwo(
            final StaticUserDirectory object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final StaticUserDirectoryOptions sourceConfig = object.getConfig();
        // User records go through their own toXzwo; only unknown options are copied beside them.
        final UsrtOptions config = UsrtOptions.Builder.newInstance()
                .setUserRecords(
                        sourceConfig.getUserRecords()
                                .toXzwo())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        final UsrtDirectory result = object.toXzwoObject(config, options);
        builder.usrtDirectories()
                .replace(result);
        return result;
    }

    private static MstelProvider toXzwo(
            final TelephonyBasedMediaSourcesProvider object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelephonyBasedMediaSourcesOptions sourceConfig = object.getConfig();
        final MstelOptions config = sourceConfig.toXzwo();
        final MstelProvider result = object.toXzwoObject(config, options);
        builder.mstelProviders()
                .replace(result);
        return result;
    }

    private static TelelinDomain toXzwo(
            final TelephonyElinDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelephonyElinDomainOptions sourceConfig = object.getConfig();
        final TelelinDomainOptions config = sourceConfig.toXzwo();
        final TelelinDomain result = object.toXzwoObject(config, options);
        builder.telelinDomains()
                .replace(result);
        return result;
    }

    private static TelfwStack toXzwo(
            final TelephonyForwardingStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelephonyForwardingOptions sourceConfig = object.getConfig();
        // Flow options, domain names and initial INVITE header settings copied one to one.
        final TelfwOptions config = TelfwOptions.Builder.newInstance()
                .setMasterSlaveFlowOptions(
                        sourceConfig.getMasterSlaveFlowOptions())
                .setSlaveMasterFlowOptions(
                        sourceConfig.getSlaveMasterFlowOptions())
                .setDomainNames(
                        sourceConfig.getDomainNames())
                .setSipInitialInviteRequestIriToHeader(
                        sourceConfig.getSipInitialInviteRequestIriToHeader())
                .setSipInitialInviteAdditionalHeaders(
                        sourceConfig.getSipInitialInviteAdditionalHeaders())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions())
                .build();
        final TelfwStack result = object.toXzwoObject(config, options);
        builder.telfwStacks()
                .replace(result);
        return result;
    }

    private static TelRewriteDomain toXzwo(
            final TelephonyRewriteDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(options, "options");
        PbArguments.checkNotNull(builder, "builder");
        final TelephonyRewriteDomainOptions sourceConfig = object.getConfig();
        // Rewrite table and unknown options copied.
        final TelRewriteDomainOptions.Builder optionsBuilder = TelRewriteDomainOptions.Builder.newInstance();
        optionsBuilder.setRewriteTable(
                sourceConfig.getRewriteTable())
                .setUnknownOptions(
                        sourceConfig.getUnknownOptions());
        final TelRewriteDomain result = object.toXzwoObject(optionsBuilder.build(), options);
        builder.telRewriteDomains()
                .replace(result);
        return result;
    }

    private static TelrtForwarderDomain toXzwo(
            final TelephonyRouterForwarderDomain object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelrtForwarderOptions config = object.getConfig()
                .toXzwo();
        final TelrtForwarderDomain result = object.toXzwoObject(config, options);
        builder.telrtForwarderDomains()
                .replace(result);
        return result;
    }

    @GwtIncompatible
    private static TelrtStack toXzwo(
            final TelephonyRouterStack object,
            final CsObjectTable.Builder builder,
            final AnynodeCsConfigurationGenerationOptions options) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final TelrtOptions config = object.getConfig()
                .toXzwo();
        final TelrtStack result = object.toXzwoObject(config, options);
        builder.telrtStacks()
                .replace(result);
        return result;
    }

    /**
     * Writes one TelStack for the telephony stack and, for each optional part, a glue TelStack
     * plus that part's own stack, chained so the head reaches the configured backend through all
     * parts.
     */
    @GwtIncompatible // only server side
	private static TelStack toXzwo(final TelephonyStack object, final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		PbArguments.checkNotNull(options, "options");

		// Global flag for disabledHere
		boolean disabledHere = object.isDisabledHere();
		// Replication rule computed once for the head and every record it adds.
		if (options.isApplyReplicationOptions()) {
			// When applying replications, the object may default to being
			// disabled, depending on its replication options.
			if (object.getReplication().isSystemIdentifiersEnabled()) {
				// By default disabled, but if the system identifiers list
				// includes the local system identifier,
				// then operational.
				disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
			} else {
				// By default enabled.
				disabledHere = false;
			}
		}

		// The backend stack name is linked step by step to the outermost
		// stack created below, which the head stack then references.
		final TelephonyOptions sourceConfig = object.getConfig();
		PbOptional<CsObjectRecordName> backendStackName = sourceConfig.getBackendStackName();

		// --------------------------------------------------------------------------------
		// telephony-media-sources
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyMediaSources().isPresent()) {
			// 1. Create Xzwo stacks...
			// ... xzwo telStack below sort telms
			final TelOptions telStackBelowTelmsConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// Each part adds a glue tel stack whose backend is the current backendStackName, then
			// the part's own stack naming that glue stack. Example with media sources, DTMF and
			// backend X: T1→X and telms M names T1; T2→M and teldtmf D names T2; the head then
			// points at D.
			final CsObjectRecordName telStackBelowTelmsStackName = sourceConfig.getTelephonyMediaSources().get()
					.getXzwoTelStackBelowTelmsStackName().orElse(CsObjectRecordName.newUuidInstance());
			// Glue stacks copy the head's enabled, visibility, protection and comment state and
			// are marked fallback if the tel sort is unsupported.
			final TelStack telStackBelowTelms = TelStack.Builder
					.newInstance(telStackBelowTelmsStackName, telStackBelowTelmsConfig).setEnabled(object.isEnabled())
					.setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelms);
			// ... xzwo telmsStack
			final TelmsOptions.Builder telmsConfig = sourceConfig.getTelephonyMediaSources().get().toXzwoBuilder();
			// The telms stack names the glue stack below it; extractFrom uses this link to
			// recognise the glue stack as intermediate.
			telmsConfig.setTelStackName(telStackBelowTelmsStackName);
			// Stored name or a fresh UUID, as with the glue stack.
			final CsObjectRecordName telmsStackName = sourceConfig.getTelephonyMediaSources().get().getXzwoTelmsStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TelmsStack telmsStack = TelmsStack.Builder.newInstance(telmsStackName, telmsConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelmsStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telmsStacks().replace(telmsStack);

			// Update default backend stack name
			backendStackName = PbOptional.of(telmsStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony-policy
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyPolicy().isPresent()) {
			// 2. Create Xzwo stacks...
			// ... xzwo telStack below sort telpol
			final TelOptions telStackBelowTelpolConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// Policy comes second, so its glue stack points at the telms stack when media sources
			// exist.
			final CsObjectRecordName telStackBelowTelponStackName = sourceConfig.getTelephonyPolicy().get()
					.getXzwoTelStackBelowTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTelpol = TelStack.Builder
					.newInstance(telStackBelowTelponStackName, telStackBelowTelpolConfig).setEnabled(object.isEnabled())
					.setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelpol);
			// ... xzwo telpolStack
			final TelpolOptions.Builder telpolConfig = sourceConfig.getTelephonyPolicy().get().toXzwoBuilder();
			telpolConfig.setTelStackName(telStackBelowTelponStackName);
			final CsObjectRecordName telpolStackName = sourceConfig.getTelephonyPolicy().get().getXzwoTelpolStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TelpolStack telpolStack = TelpolStack.Builder.newInstance(telpolStackName, telpolConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelpolStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telpolStacks().replace(telpolStack);

			// Update default backend stack name
			backendStackName = PbOptional.of(telpolStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony-elin
		// --------------------------------------------------------------------------------
		if (sourceConfig.getTelephonyElin().isPresent()) {
			// 3. Create Xzwo stacks... 
			// ... xzwo telStack below sort telelin
			final TelOptions telStackBelowTelelinConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// The elin part comes third, on top of any policy and media sources.
			final CsObjectRecordName telStackBelowTelelinStackName = sourceConfig.getTelephonyElin().get()
					.getXzwoTelStackBelowTelelinStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTelelin = TelStack.Builder
					.newInstance(telStackBelowTelelinStackName, telStackBelowTelelinConfig)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTelelin);
			// ... xzwo telelinStack
			final TelelinOptions.Builder telelinConfig = sourceConfig.getTelephonyElin().get().toXzwoBuilder();
			telelinConfig.setTelStackName(telStackBelowTelelinStackName);
			final CsObjectRecordName telelinStackName = sourceConfig.getTelephonyElin().get().getXzwoTelelinStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TelelinStack telelinStack = TelelinStack.Builder.newInstance(telelinStackName, telelinConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelelinStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telelinStacks().replace(telelinStack);

			// Update default backend stack name
			backendStackName = PbOptional.of(telelinStackName);
		}

		// --------------------------------------------------------------------------------
		// dtmf-via-sip-info
		// --------------------------------------------------------------------------------
		if (sourceConfig.getDtmfViaSipInfo().isPresent()) {
			// 4. Create Xzwo stacks... 
			// ... xzwo telStack below sort teldtmf
			final TelOptions telStackBelowTeldtmfConfig = TelOptions.Builder.newInstance()
					.setBackendStackName(backendStackName).build();
			// The dtmf-via-sip-info part comes last, so it is the outermost wrapper the head
			// points at.
			final CsObjectRecordName telStackBelowTeldtmfStackName = sourceConfig.getDtmfViaSipInfo().get()
					.getXzwoTelStackBelowTeldtmfStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStackBelowTeldtmf = TelStack.Builder
					.newInstance(telStackBelowTeldtmfStackName, telStackBelowTeldtmfConfig)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.telStacks().replace(telStackBelowTeldtmf);
			// ... xzwo teldtmfStack
			final TeldtmfOptions.Builder teldtmfConfig = sourceConfig.getDtmfViaSipInfo().get().toXzwoBuilder();
			teldtmfConfig.setTelStackName(telStackBelowTeldtmfStackName);
			final CsObjectRecordName teldtmfStackName = sourceConfig.getDtmfViaSipInfo().get().getXzwoTeldtmfStackName()
					.orElse(CsObjectRecordName.newUuidInstance());
			final TeldtmfStack teldtmfStack = TeldtmfStack.Builder.newInstance(teldtmfStackName, teldtmfConfig.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TeldtmfStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Replace object in xzwo objects
			builder.teldtmfStacks().replace(teldtmfStack);

			// Update default backend stack name
			backendStackName = PbOptional.of(teldtmfStackName);
		}

		// --------------------------------------------------------------------------------
		// telephony
		// --------------------------------------------------------------------------------
		{
			// xzwo telStack
			final TelOptions.Builder configBuilder = sourceConfig.toXzwoBuilder();
			// The head points at the outermost wrapper, or at the configured backend when no part
			// is present.
			configBuilder.setBackendStackName(backendStackName);
			final TelOptions config = configBuilder.build();
			// The head keeps its own name and record attributes through toXzwoObject.
			final TelStack telStack = object.toXzwoObject(config, options);
			// Replace object in xzwo objects
			builder.telStacks().replace(telStack);

			// Only the head is returned; glue and wrapper records are reachable through the
			// builder.
			return telStack;
		}
	}

	// --------------------------------------------------------------------------------
	private static TelcapicStack toXzwo(
			final CapiClientNode object, 
			final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Translate
		final CapiClientNodeOptions sourceConfig = object.getConfig(); 
		// Incoming and outgoing rewrite table names become the rewrite domain names of the map
		// address.
		final TelcapicMapAddress.Builder mapAddressBuilder = TelcapicMapAddress.Builder.newInstance();
		mapAddressBuilder
			.setIncomingRewriteDomainName(sourceConfig.getMapAddress().getRewriteTableIncoming())
			.setOutgoingRewriteDomainName(sourceConfig.getMapAddress().getRewriteTableOutgoing());
		final TelcapicOptions config = TelcapicOptions.Builder.newInstance()
				.setBaseCapicStackName(sourceConfig.getBaseCapiClientName())
				.setMapAddress(mapAddressBuilder.build())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build(); 
		
		// Delegate to translated domain object
		final TelcapicStack result = object.toXzwoObject(config, options);
		
		// Replace object in xzwo objects
		builder.telcapicStacks().replace(result);
	
		// Return
		return result;
	}

	// --------------------------------------------------------------------------------
	private static TelcapisStack toXzwo(
			final XcapiControllerNode object, 
			final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Translate
		final XcapiControllerNodeOptions sourceConfig = object.getConfig(); 
		// The base controller name becomes the base capis stack name.
		final TelcapisOptions config = TelcapisOptions.Builder.newInstance()
				.setBaseCapisStackName(sourceConfig.getBaseXcapiControllerName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build(); 
		
		// Delegate to translated domain object
		final TelcapisStack result = object.toXzwoObject(config, options);
		
		// Replace object in xzwo objects
		builder.telcapisStacks().replace(result);
	
		// Return
		return result;
	}

	// --------------------------------------------------------------------------------
	private static TelsipStack toXzwo(final TelephonyViaSipStack object, final CsObjectTable.Builder builder,
			final AnynodeCsConfigurationGenerationOptions options) {
		// Writes a telsip stack and, when registrar options exist, a telsipreg stack with one path
		// in front of it, with an optional telpol stack between them.
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");
		PbArguments.checkNotNull(options, "options");

		// Global flag for disabledHere
		boolean disabledHere = object.isDisabledHere();
		// Replication rule computed once for the telsip stack and all records added below.
		if (options.isApplyReplicationOptions()) {
			// When applying replications, the object may default to being
			// disabled, depending on its replication options.
			if (object.getReplication().isSystemIdentifiersEnabled()) {
				// By default disabled, but if the system identifiers list
				// includes the local system identifier,
				// then operational.
				disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
			} else {
				// By default enabled.
				disabledHere = false;
			}
		}

		final TelephonyViaSipOptions sourceConfig = object.getConfig();
		
		// telsip map
		sourceConfig.getMap().getAddress();
		// Map priority, status and converted address make up the telsip map.
		final TelsipMap.Builder sipMapBuilder = TelsipMap.Builder.newInstance();
		sipMapBuilder
			.setPriority(sourceConfig.getMap().getPriority())
			.setStatus(sourceConfig.getMap().getStatus());
		final TelsipMapAddress telsipMapAddress = sourceConfig.getMap().getAddress().toXzwo();
		sipMapBuilder.setAddress(telsipMapAddress);
		// Base routes go through telephonyViaSipRouteListToXzwo; the rest is copied one to one.
		final TelsipOptions telsipOptions = TelsipOptions.Builder.newInstance() 
				.setDefaults(sourceConfig.getDefaults())
				.setBaseSipuaStackName(sourceConfig.getBaseSipUserAgentStackName())
				.setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
				.setBaseRoutes(telephonyViaSipRouteListToXzwo(sourceConfig.getBaseRoutes()))
				.setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
				.setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
				.setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
				.setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
				.setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
				.setMap(sipMapBuilder.build())
				.setRedirectEnabled(sourceConfig.getRedirectEnabled())
				.setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
				.setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
				.setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
				.setReferFallback(sourceConfig.getReferFallback())
				.setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
				.setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
				.setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
				.setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
				.setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
				.setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
				.setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();
		// Built now but stored only at the very end, after any registrar records.
		final TelsipStack result = object.toXzwoObject(telsipOptions, options);
		
		// --------------------------------------------------------------------------------
		// telephony-via-sip-using-registrar
		// --------------------------------------------------------------------------------
		if (sourceConfig.getRegistrarOptions().isPresent()) {
			
			final TelephonyViaSipRegistrarOptions registrarOptions = sourceConfig.getRegistrarOptions().get();
		
			// backendName starts at the telsip stack and moves to the telpol stack when policy
			// options exist; the path-0 tel stack points at whichever it holds.
			CsObjectRecordName backendName = result.getName();
			// Holds the one tel stack that must keep pointing at the telsip stack. It is written
			// only after the redirect that moves tel stacks from the telsip name to the telsipreg
			// name, so the redirect does not rewrite it to point at the telsipreg stack above it.
			TelStack telStackWithReferenceToTelsip = null;

			// 0. xzwo telpolStack 
			if (sourceConfig.getPolicyOptions().isPresent()) {
				// 0. Create Xzwo stacks...
				// ... xzwo telStack below policy
				final TelOptions telOptions = TelOptions.Builder.newInstance()
						.setBackendStackName(backendName)
						.build();
				final CsObjectRecordName telStackName = sourceConfig.getPolicyOptions().get().getXzwoTelStackBelowTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
				// Glue tel stack between the telpol stack and the telsip stack; it points at the
				// telsip stack and is therefore held back rather than written now.
				final TelStack telStack = TelStack.Builder.newInstance(telStackName, telOptions)
						.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
						.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
						.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
						.build();
				
				// reference for telsipreg below	
				telStackWithReferenceToTelsip = telStack;				
				
				// ... xzwo telpolStack
				final TelpolOptions.Builder telpolConfig = sourceConfig.getPolicyOptions().get().toXzwoBuilder();
				// The telpol stack names that glue stack below it.
				telpolConfig.setTelStackName(telStackName);
				final CsObjectRecordName telpolStackName = sourceConfig.getPolicyOptions().get().getXzwoTelpolStackName().orElse(CsObjectRecordName.newUuidInstance());
				final TelpolStack telpolStack = TelpolStack.Builder.newInstance(telpolStackName, telpolConfig.build())
						.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
						.setFallback(!options.getSupportedSorts().contains(TelpolStack.SORT))
						.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
						.build();
				
				// Replace object in xzwo objects
				builder.telpolStacks().replace(telpolStack);
				
				// Update default backend stack name
				backendName = telpolStackName;
			}
			
			
		
			// 1. xzwo telStack
			final TelOptions telOptions = TelOptions.Builder.newInstance()
					.setBackendStackName(backendName)
					.build();
			// The path-0 tel stack points at the telpol stack when policy exists, else at the
			// telsip stack.
			final CsObjectRecordName telStackName = registrarOptions.getXzwoTelStackBelowTelsipregStackPath0Name().orElse(CsObjectRecordName.newUuidInstance());
			final TelStack telStack = TelStack.Builder.newInstance(telStackName, telOptions)
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			// Without policy the path-0 tel stack itself points at the telsip stack and is held
			// back; with policy it points at the telpol stack and can be written now, before the
			// redirect.
			if (telStackWithReferenceToTelsip == null) {
				telStackWithReferenceToTelsip = telStack;
			} else {
				// Replace object in xzwo objects
				builder.telStacks().replace(telStack);
			}
			
			
			// 2. xzwo registrarClientPaths
			final TelsipregPath path0 = TelsipregPath.Builder.newInstance()
				.setTelStackName(telStackName)
				.setRegistrarName(registrarOptions.getSipRegistrarName())
				.setType(registrarOptions.getType())
				.build();
			// Exactly one path is written; extractFrom also reads back only path 0.
			final TelsipregPathList.Builder pathsBuilder = TelsipregPathList.Builder.newInstance(1);
			pathsBuilder.add(path0);
			
						
			// 3. xzwo TelsipregStack  
			final TelsipregOptions.Builder telsipregOptions = TelsipregOptions.Builder.newInstance()
				.setPaths(pathsBuilder.build())
				.setFallbackTelStackName(registrarOptions.getFallbackTelephonyStackName());
			
			// Once this stack is stored, tel stacks pointing at the telsip stack, such as the
			// telephony stack heads written earlier, are redirected to it; then the held-back tel
			// stack is written with its telsip backend intact.
			final CsObjectRecordName telsipregStackName = registrarOptions.getXzwoTelsipregStackName().orElse(CsObjectRecordName.newUuidInstance());
			final TelsipregStack telsipregStack = TelsipregStack.Builder.newInstance(telsipregStackName, telsipregOptions.build())
					.setEnabled(object.isEnabled()).setDisabledHere(disabledHere)
					.setFallback(!options.getSupportedSorts().contains(TelsipregStack.SORT))
					.setComment(object.getComment()).setVisible(object.isVisible()).setProtected(object.isProtected())
					.build();
			
			// Replace object in xzwo objects
			builder.telsipregStacks().replace(telsipregStack);
			
			// 4. let tel stacks referencing the telsip stack reference the telsipreg stack instead
			builder.telStacks().replaceBackendStackName(PbOptional.of(result.getName()), PbOptional.of(telsipregStack.getName()));
			
			// 5. replace telStack with previously archived value
			builder.telStacks().replace(telStackWithReferenceToTelsip);
		}
		
		// Replace object in xzwo objects
		builder.telsipStacks().replace(result);
	
		// Return
		return result;
	}

  private static TelucmaStack toXzwo(TelephonyViaUcmaStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final TelephonyViaUcmaOptions sourceConfig = object.getConfig();
    // Unknown server configuration options are kept nested under the server configuration address
    // of the stack's unknown options.
    PbStore unknownOptions = sourceConfig.getUnknownOptions();
    final PbOptional<PbStore> serverCofigurationsUnknownOptions = unknownOptions.getStore(
      TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress());
    final TelucmaServerConfiguration serverConfiguration;
    // When that nested store exists it is handed to the server configuration's conversion and
    // removed from the top-level unknown options, so it is not written twice.
    if (serverCofigurationsUnknownOptions.isPresent()) {
      serverConfiguration = sourceConfig.getServerConfiguration().toXzwo(serverCofigurationsUnknownOptions.get());
      unknownOptions = unknownOptions.newBuilder().delStore(
        TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress()).build();
    }
    else {
      serverConfiguration = sourceConfig.getServerConfiguration().toXzwo();
    }
    final TelucmaOptions config = TelucmaOptions.Builder.newInstance().
      setIpcClientName(sourceConfig.getInterprocessCommunicationClientName()).
      setMnsStackName(sourceConfig.getMediaNegotiationViaSdpStackName()).
      setWaitTimeoutMin(sourceConfig.getWaitTimeoutMin()).
      setWaitTimeoutMax(sourceConfig.getWaitTimeoutMax()).
      setServerConfiguration(serverConfiguration).
      setUnknownOptions(unknownOptions).
      build();
    final TelucmaStack result = object.toXzwoObject(config, options);
    builder.telucmaStacks().replace(result);
    return result;
  }

  private static TelwebrtcStack toXzwo(TelephonyViaWebrtcStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    final TelwebrtcOptions config = object.getConfig().toXzwo();
    final TelwebrtcStack result = object.toXzwoObject(config, options);
    builder.telwebrtcStacks().add(result);
    return result;
  }

  private static WebrtcStack toXzwo(WebrtcServerStack object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    final WebrtcOptions config = object.getConfig().toXzwo();
    final WebrtcStack result = object.toXzwoObject(config, options);
    builder.webrtcStacks().add(result);
    return result;
  }

  private static de.galberex.xzwo.websocket.WebsocketStack toXzwo(WebsocketStack object,
    CsObjectTable.Builder builder, AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    final WebsocketOptions config = object.getConfig().toXwzo();
    final de.galberex.xzwo.websocket.WebsocketStack result = object.toXzwoObject(config, options);
    builder.websocketStacks().add(result);
    return result;
  }

  /**
   * Writes the tracing records: one trace file, one trace split and a stub holding the tracing
   * selection. Excluded from GWT client compilation.
   */
  @GwtIncompatible
  private static void tracingOptionsToXzwo(TracingOptions tracingOptions, PbOptional<PbRuntimeInfo> info,
    ModuleTable.Builder modulesBuilder, CsObjectTable.Builder objectTableBuilder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(tracingOptions, "tracingOptions");
    PbArguments.checkNotNull(info, "info");
    PbArguments.checkNotNull(objectTableBuilder, "objectTableBuilder");
    final TrioFileOptions.Builder fileConfigBuilder = TrioFileOptions.Builder.newInstance();
    // The resource name is set explicitly, which is why filename and resource-name keys are
    // stripped from the unknown options below.
    fileConfigBuilder.setResName(ResNameUtils.getTraceFileInstance());
    fileConfigBuilder.setFlags(tracingOptions.getFileOptions().getFlags());
    PbStore unknownFileOptions = tracingOptions.getFileOptions().getUnknownOptions();
    // Only rebuilt when one of the two keys is present; otherwise the unknown options pass through
    // as they are.
    if (unknownFileOptions.hasAddress(TrioFileOptions.Values.FILENAME.getAddress()) ||
      unknownFileOptions.hasAddress(TrioFileOptions.Values.RES_NAME.getAddress()))
    {
      unknownFileOptions = unknownFileOptions.newBuilder().
        delValue(TrioFileOptions.Values.FILENAME.getAddress()).
        delValue(TrioFileOptions.Values.RES_NAME.getAddress()).
        build();
    }
    fileConfigBuilder.setUnknownOptions(unknownFileOptions);
    // The file is enabled only when tracing is active and FILE is selected; otherwise it is still
    // written, but disabled.
    final boolean traceFileEnabled = tracingOptions.isTraceActive() &&
      tracingOptions.getSelection().equals(TracingSelection.FILE);
    final TrioFile file = TrioFile.Builder.newInstance(DEFAULT_TRACE_FILE_OBJECT_NAME, fileConfigBuilder.build()).
      setComment("anynodefe-trace").
      setEnabled(traceFileEnabled).
      setFallback(!options.getSupportedSorts().contains(TrioFile.SORT)).
      build();
    // Clearing first leaves this file as the only trio file in the table.
    objectTableBuilder.trioFiles().clear();
    objectTableBuilder.trioFiles().replace(file);
    final TrioSplitOptions.Builder splitConfigBuilder = TrioSplitOptions.Builder.newInstance();
    // The split directory resource name is set explicitly; directory name keys are stripped from
    // the unknown options for the same reason as with the file.
    splitConfigBuilder.setDirectoryResName(ResNameUtils.getTraceSplitInstance());
    splitConfigBuilder.setFlags(tracingOptions.getSplitOptions().getFlags());
    splitConfigBuilder.setCount(tracingOptions.getSplitOptions().getCount());
    splitConfigBuilder.setSize(tracingOptions.getSplitOptions().getSize());
    PbStore unknownSplitOptions = tracingOptions.getSplitOptions().getUnknownOptions();
    if (unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress()) ||
      unknownSplitOptions.hasAddress(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress()))
    {
      unknownSplitOptions = unknownSplitOptions.newBuilder().
        delValue(TrioSplitOptions.Values.DIRECTORY_NAME.getAddress()).
        delValue(TrioSplitOptions.Values.DIRECTORY_RES_NAME.getAddress()).
        build();
    }
    splitConfigBuilder.setUnknownOptions(unknownSplitOptions);
    // Enabled only when tracing is active and SPLIT is selected, so at most one of file and split
    // is enabled.
    final boolean traceSplitEnabled = tracingOptions.isTraceActive() &&
      tracingOptions.getSelection().equals(TracingSelection.SPLIT);
    final TrioSplit split = TrioSplit.Builder.newInstance(DEFAULT_TRACE_SPLIT_OBJECT_NAME,
      splitConfigBuilder.build()).
      setComment("anynodefe-trace").
      setEnabled(traceSplitEnabled).
      setFallback(!options.getSupportedSorts().contains(TrioSplit.SORT)).
      build();
    objectTableBuilder.trioSplits().clear();
    objectTableBuilder.trioSplits().replace(split);
    // The stub records the selection in TracingStubOptions form.
    final CsStub stub = CsStub.Builder.newInstance(TRACE_STUB_OBJECT_NAME,
      TracingStubOptions.newInstance(tracingOptions.getSelection()).store()).
      build();
    objectTableBuilder.csStubs().replace(stub);
  }

  /**
   * Writes an MsProvider wrapper that points at the provider by its front-end name, then redirects
   * references from that name to the wrapper. The replication rule matches the other extra
   * records.
   */
  private static MsProvider createMsProvider(MediaSourcesProvider<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName msProviderName)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    // The wrapper's only option is the backend provider name.
    final MsOptions config = MsOptions.Builder.newInstance().
      setBackendProviderName(object.getName()).
      build();
    final MsProvider result = MsProvider.Builder.newInstance(msProviderName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(MsProvider.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.msProviders().replace(result);
    // relinkMsProviderReferencesToMediaSources undoes this redirect on extract.
    builder.msProviders().replaceReferences(object.getName(), msProviderName);
    return result;
  }

  /**
   * Same pattern for SIP routes: a SiprtRoute wrapper pointing at the route backend by name.
   */
  private static SiprtRoute createSiprtRoute(SipRoutesRoute<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName siprtRouteName)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final SiprtOptions config = SiprtOptions.Builder.newInstance().
      setBackendRouteName(object.getName()).
      build();
    final SiprtRoute result = SiprtRoute.Builder.newInstance(siprtRouteName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(SiprtRoute.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.siprtRoutes().replace(result);
    // relinkSiprtRouteReferencesToTransportConnections undoes this redirect on extract.
    builder.siprtRoutes().replaceReferences(object.getName(), siprtRouteName);
    return result;
  }

  /**
   * Same pattern for route supervisions with a TelrtRouteSv wrapper.
   */
  private static TelrtRouteSv createTelrtRouteSv(RouteSupervision<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName telrtRouteSvName)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final TelrtRouteSvOptions config = TelrtRouteSvOptions.Builder.newInstance().
      setBackendName(object.getName()).
      build();
    final TelrtRouteSv result = TelrtRouteSv.Builder.newInstance(telrtRouteSvName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(TelrtRouteSv.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.telrtRouteSvs().replace(result);
    // Reversed by relinkTelrtRouteSvReferencesToRouteSupervisions.
    builder.telrtRouteSvs().replaceReferences(object.getName(), telrtRouteSvName);
    return result;
  }

  /**
   * Same pattern for directories with a UsrDirectory wrapper.
   */
  private static UsrDirectory createUsrDirectory(Directory<?, ?> object,
    AnynodeCsConfigurationGenerationOptions options, CsObjectTable.Builder builder, CsObjectRecordName usrDirectoryName)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    PbArguments.checkNotNull(options, "options");
    boolean disabledHere = object.isDisabledHere();
    if (options.isApplyReplicationOptions()) {
      if (object.getReplication().isSystemIdentifiersEnabled()) {
        disabledHere = !object.getReplication().getSystemIdentifiers().contains(options.getSystemIdentifier());
      }
      else {
        disabledHere = false;
      }
    }
    final UsrOptions config = UsrOptions.Builder.newInstance().
      setBackendDirectoryName(object.getName()).
      build();
    final UsrDirectory result = UsrDirectory.Builder.newInstance(usrDirectoryName, config).
      setEnabled(object.isEnabled()).
      setDisabledHere(disabledHere).
      setFallback(!options.getSupportedSorts().contains(UsrDirectory.SORT)).
      setComment(object.getComment()).
      setVisible(object.isVisible()).
      setProtected(object.isProtected()).
      build();
    builder.usrDirectories().replace(result);
    // Reversed by relinkUsrDirectoryReferencesToDirectories.
    builder.usrDirectories().replaceReferences(object.getName(), usrDirectoryName);
    return result;
  }

  private static UsrdbDirectory toXzwo(DbDirectory object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final DbDirectoryOptions sourceConfig = object.getConfig();
    final UsrdbOptions config = sourceConfig.toXzwo();
    final UsrdbDirectory result = object.toXzwoObject(config, options);
    builder.usrdbDirectories().replace(result);
    return result;
  }

  private static UsrrtRouteSv toXzwo(DirectoryRouteSupervision object, CsObjectTable.Builder builder,
    AnynodeCsConfigurationGenerationOptions options)
  {
    PbArguments.checkNotNull(object, "object");
    PbArguments.checkNotNull(builder, "builder");
    final DirectoryRouteSupervisionOptions sourceConfig = object.getConfig();
    final UsrrtOptions config = sourceConfig.toXzwo();
    final UsrrtRouteSv result = object.toXzwoObject(config, options);
    builder.usrrtRouteSvs().replace(result);
    return result;
  }

	/**
	 * For each SiprtRoute in the source table, references to its name among the translated SIP
	 * routes become references to its backend route; a wrapper with no backend has references to
	 * it removed. Example: wrapper U with backend C1 turns references to U into references to C1.
	 */
	private static void relinkSiprtRouteReferencesToTransportConnections(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (SiprtRoute object : srcObjects.siprtRoutes()) {
			CsObjectRecordName oldName = object.getName();
			PbOptional<CsObjectRecordName> newName = object.getConfig().getBackendRouteName();
			if (newName.isPresent()) {
				dstObjects.sipRoutesRoutes().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.sipRoutesRoutes().removeReferences(oldName);
			}
		}
	}

	/**
	 * Same as the SIP route relink, for MsProvider wrappers and media sources providers.
	 */
	private static void relinkMsProviderReferencesToMediaSources(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (MsProvider object : srcObjects.msProviders()) {
			CsObjectRecordName oldName = object.getName();
			PbOptional<CsObjectRecordName> newName = object.getConfig().getBackendProviderName();
			if (newName.isPresent()) {
				dstObjects.mediaSourcesProviders().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.mediaSourcesProviders().removeReferences(oldName);
			}
		}
	}

	/**
	 * Same as the SIP route relink, for TelrtRouteSv wrappers and route supervisions.
	 */
	private static void relinkTelrtRouteSvReferencesToRouteSupervisions(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (TelrtRouteSv object : srcObjects.telrtRouteSvs()) {
			CsObjectRecordName oldName = object.getName();
			PbOptional<CsObjectRecordName> newName = object.getConfig().getBackendName();
			if (newName.isPresent()) {
				dstObjects.routeSupervisions().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.routeSupervisions().removeReferences(oldName);
			}
		}
	}

	/**
	 * Same as the SIP route relink, for UsrDirectory wrappers and directories.
	 */
	private static void relinkUsrDirectoryReferencesToDirectories(ConfigStatusObjectTable.Builder dstObjects, CsObjectTable srcObjects) {
		for (UsrDirectory object : srcObjects.usrDirectories()) {
			CsObjectRecordName oldName = object.getName();
			PbOptional<CsObjectRecordName> newName = object.getConfig().getBackendDirectoryName();
			if (newName.isPresent()) {
				dstObjects.directories().replaceReferences(oldName, newName.get());
			} else {
				dstObjects.directories().removeReferences(oldName);
			}
		}
	}

	private static LoadBalancer fromXzwo(AnSiplbStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// Siplb stack name and unknown options are all that is copied.
		AnSiplbOptions sourceConfig = object.getConfig();

		LoadBalancerOptions config = LoadBalancerOptions.Builder.newInstance()
				.setSipLoadBalancingStackName(sourceConfig.getSiplbStackName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		LoadBalancer result = LoadBalancer.fromXzwoObject(object, config);
		builder.loadBalancers().add(result);

		return result;
	}

	private static StandardTransportConnection fromXzwo(AnSiprtRoute object, ImmutableList<SiprtRoute> referencingSiprtRoutes, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		PbArguments.checkNotNull(builder, "builder");

		AnSiprtOptions sourceConfig = object.getConfig();

		// Name of the first wrapper route pointing at this connection, kept so insertInto reuses
		// it; when empty, insertInto draws a fresh UUID.
		PbOptional<CsObjectRecordName> siprtRoutesName = PbOptional.empty();
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName = PbOptional.of(referencingSiprtRoutes.get(0).getName());
		}

		// An absent proxy template gives the default template rather than an empty one.
		StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.getDefaultInstance();
		if (sourceConfig.getProxyTemplateOptions().isPresent()) {
			SiprtPlainOptions sourceProxyTemplateOptions = sourceConfig.getProxyTemplateOptions().get();
			proxyTemplateOptions = StandardTransportConnectionProxyTemplateOptions.Builder.newInstance()
					.setOptionsInterval(sourceProxyTemplateOptions.getOptionsInterval())
					.setOptionsLoadInterval(sourceProxyTemplateOptions.getOptionsLoadInterval())
					.setOptionsErrorFlags(sourceProxyTemplateOptions.getOptionsErrorFlags())
					.setTimeoutErrorFlags(sourceProxyTemplateOptions.getTimeoutErrorFlags())
					.setTransportErrorFlags(sourceProxyTemplateOptions.getTransportErrorFlags())
					.setStatusCodeErrorFlags(sourceProxyTemplateOptions.getStatusCodeErrorFlags())
					.setRetryTimeout(sourceProxyTemplateOptions.getRetryTimeout())
					.setRetryAfterMin(sourceProxyTemplateOptions.getRetryAfterMin())
					.setRetryAfterMax(sourceProxyTemplateOptions.getRetryAfterMax())
					.build();
		}

		// An absent registration template likewise gives the default.
		StandardTransportConnectionRegistrationTemplateOptions registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.getDefaultInstance();
		if (sourceConfig.getRegistrationTemplateOptions().isPresent()) {
			SipuaRegistrationOptions sourceRegistrationTemplateOptions = sourceConfig.getRegistrationTemplateOptions().get();
			registrationTemplateOptions = StandardTransportConnectionRegistrationTemplateOptions.Builder.newInstance()
					.setFlags(sourceRegistrationTemplateOptions.getFlags())
					.setResponsibleAddress(sourceRegistrationTemplateOptions.getResponsibleAddress())
					.setBindingAddress(sourceRegistrationTemplateOptions.getBindingAddress())
					.setRfc6140(sourceRegistrationTemplateOptions.getRfc6140())
					.setqValue(sourceRegistrationTemplateOptions.getQvalue())
					.setMinExpires(sourceRegistrationTemplateOptions.getMinExpires())
					.setMaxExpires(sourceRegistrationTemplateOptions.getMaxExpires())
					.setRetryAfterEnabled(sourceRegistrationTemplateOptions.getRetryAfterEnabled())
					.setMinRetryAfter(sourceRegistrationTemplateOptions.getMinRetryAfter())
					.setMaxRetryAfter(sourceRegistrationTemplateOptions.getMaxRetryAfter())
					.setMaxRetryTimeout(sourceRegistrationTemplateOptions.getMaxRetryTimeout())
					.build();
		}

		// Builds the connection options from the route config, both templates and the wrapper
		// name.
		StandardTransportConnectionOptions config = StandardTransportConnectionOptions.Builder.newInstance()
				.setXzwoSiprtRoutesName(siprtRoutesName)
				.setConditionName(sourceConfig.getCsConditionName())
                .setTelephonyViaSipStackName(sourceConfig.getTelsipStackName())
				.setAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getAuthPolicy()))
				.setAssertedAddress(sourceConfig.getAssertedAddress())
				.setProxy(sourceConfig.isProxy())
				.setProxyIri(sourceConfig.getProxyIri())
				.setProxyFlow(sourceConfig.isProxyFlow())
				.setProxyOmitInitialRouteSet(sourceConfig.isProxyOmitInitialRouteSet())
				.setProxyOptions(sourceConfig.isProxyOptions())
				.setProxyOptionsFlowAddress(sourceConfig.isProxyOptionsFlowAddress())
				.setProxyOptionsNextHop(sourceConfig.isProxyOptionsNextHop())
				.setProxyTemplateOptions(proxyTemplateOptions)
				.setRegistration(sourceConfig.isRegistration())
				.setRegistrationDomainIri(sourceConfig.getRegistrationDomainIri())
				.setRegistrationAorIri(sourceConfig.getRegistrationAorIri())
				.setRegistrationTemplateOptions(registrationTemplateOptions)
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		StandardTransportConnection result = StandardTransportConnection.fromXzwoObject(object, config);
		builder.standardTransportConnections().add(result);

		return result;
	}

	private static SrvLoadBalancer fromXzwo(SrvlbStack object, ImmutableList<SiprtRoute> referencingSiprtRoutes, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		PbArguments.checkNotNull(builder, "builder");

		SrvlbOptions sourceConfig = object.getConfig();

		// First wrapper name or empty, as for standard transport connections.
		PbOptional<CsObjectRecordName> siprtRoutesName = PbOptional.empty();
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName = PbOptional.of(referencingSiprtRoutes.get(0).getName());
		}

		// A default target template stays default, mirroring toXzwo(SrvLoadBalancer).
		PbDefaultable<SrvLoadBalancerTargetTemplateOptions> targetTemplateOptions = PbDefaultable.getDefault();
		if (!sourceConfig.getTargetTemplateOptions().isDefault()) {
			SiprtPlainOptions sourceTargetTemplateOptions = sourceConfig.getTargetTemplateOptions().get();
			targetTemplateOptions = PbDefaultable.of(SrvLoadBalancerTargetTemplateOptions.Builder.newInstance()
					.setFlags(sourceTargetTemplateOptions.getFlags())
					.setOptionsInterval(sourceTargetTemplateOptions.getOptionsInterval())
					.setOptionsLoadInterval(sourceTargetTemplateOptions.getOptionsLoadInterval())
					.setOptionsErrorFlags(sourceTargetTemplateOptions.getOptionsErrorFlags())
					.setTimeoutErrorFlags(sourceTargetTemplateOptions.getTimeoutErrorFlags())
					.setTransportErrorFlags(sourceTargetTemplateOptions.getTransportErrorFlags())
					.setStatusCodeErrorFlags(sourceTargetTemplateOptions.getStatusCodeErrorFlags())
					.setRetryTimeout(sourceTargetTemplateOptions.getRetryTimeout())
					.setRetryAfterMin(sourceTargetTemplateOptions.getRetryAfterMin())
					.setRetryAfterMax(sourceTargetTemplateOptions.getRetryAfterMax())
					.build());
		}

		SrvLoadBalancerOptions config = SrvLoadBalancerOptions.Builder.newInstance()
				.setXzwoSiprtRoutesName(siprtRoutesName)
				.setSipTransportName(sourceConfig.getSipstStackName())
				.setTargetIdn(sourceConfig.getTargetIdn())
				.setTargetTransport(sourceConfig.getTargetTransport())
				.setTargetTemplateOptions(targetTemplateOptions)
				.setRebuildInterval(sourceConfig.getRebuildInterval())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		SrvLoadBalancer result = SrvLoadBalancer.fromXzwoObject(object, config);
		builder.srvLoadBalancers().add(result);

		return result;
	}

	private static CapiClient fromXzwo(CapicStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		CapicOptions sourceConfig = object.getConfig();

		CapiClientOptions config = CapiClientOptions.Builder.newInstance()
				.setDeviceName(sourceConfig.getDeviceName())
				.setControllerIndex(sourceConfig.getControllerIndex())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		CapiClient result = CapiClient.fromXzwoObject(object, config);
		builder.capiClients().add(result);

		return result;
	}

	private static XcapiControllerDomain fromXzwo(CapisDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		CapisDomainOptions sourceConfig = object.getConfig();

		XcapiControllerDomainOptions config = XcapiControllerDomainOptions.Builder.newInstance()
				.setXcapiControllerNames(sourceConfig.getCapisStackNames())
				.setInterprocessCommunicationServerName(sourceConfig.getIpcServerName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiControllerDomain result = XcapiControllerDomain.fromXzwoObject(object, config);
		builder.xcapiControllerDomains().add(result);

		return result;
	}

	private static XcapiController fromXzwo(CapisStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		CapisOptions sourceConfig = object.getConfig();

		XcapiControllerOptions config = XcapiControllerOptions.Builder.newInstance()
				.setChannels(sourceConfig.getChannels())
				.setCodec(sourceConfig.getCodec())
				.setCipValue(sourceConfig.getCipValue())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiController result = XcapiController.fromXzwoObject(object, config);
		builder.xcapiControllers().add(result);

		return result;
	}

	private static RequestRouter fromXzwo(SippxStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		RequestRouterOptions config = RequestRouterOptions.fromXzwo(object.getConfig());

		RequestRouter result = RequestRouter.fromXzwoObject(object, config);
		builder.requestRouters().add(result);

		return result;
	}

	private static Shaken fromXzwo(StiShaken object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		ShakenOptions config = ShakenOptions.fromXzwo(object.getConfig());

		Shaken result = Shaken.fromXzwoObject(object, config);
		builder.shakens().add(result);

		return result;
	}

	private static Stir fromXzwo(StiStir object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		StirOptions config = StirOptions.fromXzwo(object.getConfig());

		Stir result = Stir.fromXzwoObject(object, config);
		builder.stirs().add(result);

		return result;
	}

	private static StirDomain fromXzwo(TelstiDomain object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		StirDomainOptions config = StirDomainOptions.fromXzwo(object.getConfig());

		StirDomain result = StirDomain.fromXzwoObject(object, config);
		builder.stirDomains().add(result);

		return result;
	}

	private static WebsocketController fromXzwo(InwsStack object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		WebsocketControllerOptions config = WebsocketControllerOptions.fromXzwo(object.getConfig());

		WebsocketController result = WebsocketController.fromXzwoObject(object, config);
		builder.websocketControllers().add(result);

		return result;
	}

	private static RateLimiter fromXzwo(CsScheduler object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		CsSchedulerOptions sourceConfig = object.getConfig();

		RateLimiterOptions config = RateLimiterOptions.fromXzwo(sourceConfig);

		RateLimiter result = RateLimiter.fromXzwoObject(object, config);
		builder.rateLimiters().add(result);

		return result;
	}

	private static ConfigStatusStub fromXzwo(CsStub object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// The stub's config store is passed through unchanged.
		ConfigStatusStub result = ConfigStatusStub.fromXzwoObject(object, object.getConfig());
		builder.configStatusStubs().add(result);

		return result;
	}

	private static ConfigStatusUnknownObject fromXzwo(CsUnknownObject object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		ConfigStatusUnknownObject result = ConfigStatusUnknownObject.fromXzwoObject(object, object.getConfig());
		// Filed under the object's own sort so toXzwo can put it back there.
		builder.configStatusUnknownObjects(object.getSort()).add(result);

		return result;
	}

	private static ConfigStatusWrapped fromXzwo(CsWrapped object, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		CsWrappedOptions sourceConfig = object.getConfig();

		ConfigStatusWrappedOptions config = ConfigStatusWrappedOptions.Builder.newInstance()
				.setSort(sourceConfig.getSort())
				.setMode(sourceConfig.getMode())
				.setConfig(sourceConfig.getConfig())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		ConfigStatusWrapped result = ConfigStatusWrapped.fromXzwoObject(object, config);
		builder.configStatusWrappeds().add(result);

		return result;
	}

	private static DirectoryRouteSupervision fromXzwo(UsrrtRouteSv object, ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
		PbArguments.checkNotNull(builder, "builder");

		UsrrtOptions sourceConfig = object.getConfig();

		// First TelrtRouteSv wrapper name, or empty.
		PbOptional<CsObjectRecordName> telrtRouteSvName = PbOptional.empty();
		if (!referencingTelrtRouteSvs.isEmpty()) {
			telrtRouteSvName = PbOptional.of(referencingTelrtRouteSvs.get(0).getName());
		}

		DirectoryRouteSupervisionOptions config = DirectoryRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);

		DirectoryRouteSupervision result = DirectoryRouteSupervision.fromXzwoObject(object, config);
		builder.directoryRouteSupervisions().add(result);

		return result;
	}

	private static MediaTranscodingOptions fromXzwo(MediaPumpDomain object, ConfigStatusObjectTable.Builder builder, CsObjectTable objectTable) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// The entry snapshot is passed as the lookup table for records the pump references.
		MediaTranscodingOptionsOptions config = MediaTranscodingOptionsOptions.fromXzwo(object.getConfig(), objectTable);

		MediaTranscodingOptions result = MediaTranscodingOptions.fromXzwoObject(object, config);
		builder.mediaTranscodingOptionss().add(result);

		return result;
	}

    /**
     * Translates an xzwo Time Reporter to an ANFE configuration object.
     */
    private static TimeRange fromXzwo(
            final MiscTimeReporter object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final TimeRangeOptions config = TimeRangeOptions.fromXzwo(object.getConfig());

        final TimeRange result = TimeRange.fromXzwoObject(object, config);
        builder.timeRanges().add(result);
        return result;
    }

    /**
     * Translates an xzwo HTTP Client configuration object to an ANFE
     * configuration object.
     */
    private static HttpClient fromXzwo(
            final de.galberex.xzwo.http.client.HttpClient object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The config is the xzwo HttpClientOptions; the ANFE class of the same name is
        // spelled out in full to keep the two apart.
        final de.galberex.anfe.config.http.client.HttpClientOptions config =
                de.galberex.anfe.config.http.client.HttpClientOptions.Builder.fromXzwo(object.getConfig()).build();

        final HttpClient result = HttpClient.fromXzwoObject(object, config);
        builder.httpClients().add(result);
        return result;
    }

    /**
     * Translates an xzwo HTTP server to an ANFE configuration object.
     */
    private static HttpServer fromXzwo(
            final de.galberex.xzwo.http.server.HttpServer object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The config is the xzwo HttpServerOptions; the ANFE class of the same name is
        // spelled out in full to keep the two apart.
        final de.galberex.anfe.config.http.server.HttpServerOptions config =
                de.galberex.anfe.config.http.server.HttpServerOptions.Builder.fromXzwo(object.getConfig()).build();

        final HttpServer result = HttpServer.fromXzwoObject(object, config);
        builder.httpServers().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Filter to an ANFE configuration object.
     */
    private static NetworkPeerWhitelist fromXzwo(
            final InFilter object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // The rebuild interval is translated separately below
        final PbStore configStore = object.getConfig().store(false).newBuilder()
                .delValue(InFilterOptions.Values.REBUILD_INTERVAL.getAddress()).build();
        // Restored from the stored form minus the rebuild interval, which is converted below.
        final NetworkPeerWhitelistOptions.Builder configBuilder
                = NetworkPeerWhitelistOptions.Builder.restore(configStore);

        // Convert milliseconds to seconds
        if (object.getConfig().getRebuildInterval().isDefault()) {
            configBuilder.setRebuildInterval(PbDefaultable.getDefault());
        } else {
            // Milliseconds are rounded up to whole seconds: 1500 ms gives 2 s and 3000 ms gives 3
            // s, so 30 s written as 30000 ms comes back as 30 s. Integer.MAX_VALUE ms, the
            // saturated value, gives 2147484 s.
            configBuilder.setRebuildInterval(
                    (int) Math.ceil(object.getConfig().getRebuildInterval().get().intValue() / 1000.0));
        }

        final NetworkPeerWhitelist result = NetworkPeerWhitelist.fromXzwoObject(object, configBuilder.build());
        builder.networkPeerWhitelists().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Map Stack to an ANFE configuration object.
     */
    private static NetworkMapping fromXzwo(
            final InMapStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        // Options move over through their stored form.
        final NetworkMappingOptions config = NetworkMappingOptions.restore(object.getConfig().store());

        final NetworkMapping result = NetworkMapping.fromXzwoObject(object, config);
        builder.networkMappings().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Map Static Stack to an ANFE configuration object.
     */
    private static NetworkStaticMapping fromXzwo(
            final InMapStaticStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final NetworkStaticMappingOptions config =
                NetworkStaticMappingOptions.fromXzwo(object.getConfig());

        final NetworkStaticMapping result = NetworkStaticMapping.fromXzwoObject(object, config);
        builder.networkStaticMappings().add(result);
        return result;
    }

    /**
     * Translates an xzwo In Stack to an ANFE configuration object.
     */
    private static NetworkController fromXzwo(
            final InStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final NetworkControllerOptions config =
                NetworkControllerOptions.fromXzwo(object.getConfig());

        final NetworkController result = NetworkController.fromXzwoObject(object, config);
        builder.networkControllers().add(result);
        return result;
    }

    /**
     * Translates an xzwo IPC Client to an ANFE configuration object.
     */
    private static InterprocessCommunicationClient fromXzwo(
            final IpcClient object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        final InterprocessCommunicationClientOptions config =
                InterprocessCommunicationClientOptions.fromXzwo(object.getConfig());

        final InterprocessCommunicationClient result =
                InterprocessCommunicationClient.fromXzwoObject(object, config);
        builder.interprocessCommunicationClients().add(result);
        return result;
    }

    /**
     * Translates an xzwo IPC Server to an ANFE configuration object.
     */
    private static InterprocessCommunicationServer fromXzwo(
            final IpcServer object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final InterprocessCommunicationServerOptions config = InterprocessCommunicationServerOptions.
                restore(object.getConfig().store(false));

        final InterprocessCommunicationServer result =
                InterprocessCommunicationServer.fromXzwoObject(object, config);
        builder.interprocessCommunicationServers().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Teams Domain to an ANFE configuration object.
     */
    private static MediaNegotiationMsTeamsExt fromXzwo(
            final MnsTeamsDomain object,
            final PbOptional<IceStack> iceStack,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaNegotiationMsTeamsExtOptions.Builder config
                = MediaNegotiationMsTeamsExtOptions.Builder.fromXzwo(object.getConfig());

        // ICE options carry the ICE stack's record name, so insertInto can write it back under the
        // same name.
        PbOptional<de.galberex.anfe.config.ice.IceOptions> iceOptions = PbOptional.empty();
        if (iceStack.isPresent()) {
            iceOptions = PbOptional.of(
                    de.galberex.anfe.config.ice.IceOptions.fromXzwo(iceStack.get().getConfig(), iceStack.get().getName()));
        }
        // ICE options are only placed into internal network options; the extraction loop looks up
        // an ICE stack only when those exist.
        if (config.getInternalNetworkOptions().isPresent()) {
            config.setInternalNetworkOptions(
                    config.getInternalNetworkOptions().get().newBuilder().setIceOptions(iceOptions).build());
        }

        final MediaNegotiationMsTeamsExt result =
                MediaNegotiationMsTeamsExt.fromXzwoObject(object, config.build());
        builder.mediaNegotiationMsTeamsExts().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Forwarder Domain to an ANFE configuration object.
     */
    private static MediaNegotiationForwarderDomain fromXzwo(
            final MnsForwarderDomain object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaNegotiationForwarderOptions config =
                MediaNegotiationForwarderOptions.fromXzwo(object.getConfig());

        final MediaNegotiationForwarderDomain result =
                MediaNegotiationForwarderDomain.fromXzwoObject(object, config);
        builder.mediaNegotiationForwarderDomains().add(result);
        return result;
    }

    /**
     * Translates an xzwo MNS Stack to an ANFE configuration object.
     */
    private static MediaNegotiationViaSdpStack fromXzwo(
            final MnsStack object,
            final PbOptional<IceStack> iceStack,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MnsOptions sourceConfig = object.getConfig();
        PbOptional<de.galberex.anfe.config.ice.IceOptions> iceOptions = PbOptional.empty();
        if (iceStack.isPresent()) {
            iceOptions = PbOptional.of(
                    de.galberex.anfe.config.ice.IceOptions.fromXzwo(iceStack.get().getConfig(), iceStack.get().getName()));
        }
        // The ICE options, empty when no ICE stack was found, replace whatever the converted
        // network options held.
        final MediaNegotiationNetworkOptions networkOptions =
                MediaNegotiationNetworkOptions.Builder.fromXzwo(sourceConfig.getNetworkOptions())
                        .setIceOptions(iceOptions).build();

        // Remaining MNS settings copied one to one.
        final MediaNegotiationViaSdpOptions config = MediaNegotiationViaSdpOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setNetworkOptions(networkOptions)
                .setFlags(sourceConfig.getFlags())
                .setSecurity(sourceConfig.getSecurity())
                .setMaxTentativeAnswers(sourceConfig.getMaxTentativeAnswers())
                .setEndToAccessEdgeMediaSecurity(sourceConfig.getEndToAccessEdgeMediaSecurity())
                .setNullFlags(sourceConfig.getNullFlags())
                .setTransportFlags(sourceConfig.getTransportFlags())
                .setTransportImnOptions(sourceConfig.getTransportImnOptions())
                .setPayloadFlags(sourceConfig.getPayloadFlags())
                .setPayloadSecurityFlags(sourceConfig.getPayloadSecurityFlags())
                .setDesiredPayloadPacketization(sourceConfig.getDesiredPayloadPacketization())
                .setMediaSetup(sourceConfig.getMediaSetup())
                .setSdpOriginUserName(sourceConfig.getSdpOriginUserName())
                .setSdpOriginAddress(sourceConfig.getSdpOriginAddress())
                .setSdpFilter(sourceConfig.getSdpFilter())
                .setRtpDynamicPayloadTypes(sourceConfig.getRtpDynamicPayloadTypes())
                .setRtpPayloadTypeMapping(sourceConfig.getRtpPayloadTypeMapping())
                .setAudioReceiveQueueOptions(sourceConfig.getAudioReceiveQueueOptions())
                .setAudioReceiveProbation(sourceConfig.getAudioReceiveProbation())
                .setAudioSendMaxJitter(sourceConfig.getAudioSendMaxJitter())
                .setAudioEventReceiveQueueOptions(sourceConfig.getAudioEventReceiveQueueOptions())
                .setAudioEventReceiveProbation(sourceConfig.getAudioEventReceiveProbation())
                .setAudioEventReceiveSilenceHold(sourceConfig.getAudioEventReceiveSilenceHold())
                .setAudioEventReceiveDtmfHold(sourceConfig.getAudioEventReceiveDtmfHold())
                .setAudioEventSendDtmfMaxDuration(sourceConfig.getAudioEventSendDtmfMaxDuration())
                .setFaxReceiveQueueOptions(sourceConfig.getFaxReceiveQueueOptions())
                .setUnknownOptions(sourceConfig.getUnknownOptions()).build();

        final MediaNegotiationViaSdpStack result =
                MediaNegotiationViaSdpStack.fromXzwoObject(object, config);
        builder.mediaNegotiationViaSdpStacks().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC Stack to an ANFE configuration object.
     */
    private static MediaRecorder fromXzwo(
            final RecStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaRecorderOptions config = MediaRecorderOptions.Builder.fromXzwo(
                object.getConfig()).build();

        // Set Operation Mode of MediaRecorder
        final PbOptional<MediaFileRecorder> mediaFileRecorder = builder.mediaFileRecorders().get(config.getBackendName());
        // The backend name is looked up in each recording sort already translated.
        final PbOptional<MediaTelephonyRecorder> mediaTelephonyRecorder =
                builder.mediaTelephonyRecorders().get(config.getBackendName());
        final PbOptional<MediaRecordingMultiplexer> mediaRecordingMultiplexer =
                builder.mediaRecordingMultiplexers().get(config.getBackendName());
        final PbOptional<SiprecMediaRecorder> siprecMediaRecorder =
                builder.siprecMediaRecorders().get(config.getBackendName());

        final MediaRecorderOptions.Builder configBuilder = config.newBuilder();
        // A backend whose translated object is not visible marks the mode, tested in order FILE,
        // TELEPHONY, MULTIPLEXER, SIPREC; a visible backend, or none, gives ADVANCED. Example: a
        // RecStack whose backend is a hidden RecFileStack reads back as FILE.
        if (mediaFileRecorder.isPresent() && !mediaFileRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.FILE);
        } else if (mediaTelephonyRecorder.isPresent() && !mediaTelephonyRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.TELEPHONY);
        } else if (mediaRecordingMultiplexer.isPresent() && !mediaRecordingMultiplexer.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.MULTIPLEXER);
        } else if (siprecMediaRecorder.isPresent() && !siprecMediaRecorder.get().isVisible()) {
            configBuilder.setOperationMode(MediaRecorderOperationMode.SIPREC);
        } else {
            configBuilder.setOperationMode(MediaRecorderOperationMode.ADVANCED);
        }

        final MediaRecorder result = MediaRecorder.fromXzwoObject(
                object, configBuilder.build());
        builder.mediaRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC FILE Stack to an ANFE configuration object.
     */
    private static MediaFileRecorder fromXzwo(
            final RecFileStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaFileRecorderOptions config =
                MediaFileRecorderOptions.Builder.fromXzwo(object.getConfig()).build();

        final MediaFileRecorder result = MediaFileRecorder.fromXzwoObject(object, config);
        builder.mediaFileRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC Multiplexer Stack to an ANFE configuration object.
     */
    private static MediaRecordingMultiplexer fromXzwo(
            final RecmuxStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaRecordingMultiplexerOptions config =
                MediaRecordingMultiplexerOptions.Builder.fromXzwo(object.getConfig()).build();

        final MediaRecordingMultiplexer result = MediaRecordingMultiplexer.fromXzwoObject(object, config);
        builder.mediaRecordingMultiplexers().add(result);
        return result;
    }

    /**
     * Translates an xzwo REC SIPREC Stack to an ANFE configuration object.
     */
    private static SiprecMediaRecorder fromXzwo(
            final RecsiprecStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final SiprecMediaRecorderOptions config =
                SiprecMediaRecorderOptions.fromXzwo(object.getConfig());

        final SiprecMediaRecorder result = SiprecMediaRecorder.fromXzwoObject(object, config);
        builder.siprecMediaRecorders().replace(result);
        return result;
    }

    /**
     * Translates an xzwo REC Telephony Stack to an ANFE configuration object.
     */
    private static MediaTelephonyRecorder fromXzwo(
            final RecTelStack object,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final MediaTelephonyRecorderOptions config =
                MediaTelephonyRecorderOptions.fromXzwo(object.getConfig());

        final MediaTelephonyRecorder result = MediaTelephonyRecorder.fromXzwoObject(object, config);
        builder.mediaTelephonyRecorders().add(result);
        return result;
    }

    /**
     * Translates an xzwo MS AUDIO Provider to an ANFE configuration object.
     */
    private static MediaSourcesAudioProvider fromXzwo(
            final MsAudioProvider object,
            final ImmutableList<MsProvider> referencingMsProviders,
            final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
        PbArguments.checkNotNull(builder, "builder");

        final MsAudioOptions sourceConfig = object.getConfig();

        // First MsProvider wrapper name, or empty; stored so insertInto reuses it.
        PbOptional<CsObjectRecordName> providerObjectName = PbOptional.empty();
        if (!referencingMsProviders.isEmpty()) {
            // Use first MS Provider as reference.
            providerObjectName = PbOptional.of(referencingMsProviders.get(0).getName());
        }

        final MediaSourcesAudioOptions config = MediaSourcesAudioOptions
                .fromXzwo(sourceConfig, providerObjectName);

        final MediaSourcesAudioProvider result =
                MediaSourcesAudioProvider.fromXzwoObject(object, config);
        builder.mediaSourcesAudioProviders().add(result);
        return result;
    }

    private static MediaSourcesFileBasedProvider fromXzwo(final MsfileProvider object, final ImmutableList<MsProvider> referencingMsProviders, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
        PbArguments.checkNotNull(builder, "builder");
        final MsfileOptions sourceConfig = object.getConfig();
        PbOptional<CsObjectRecordName> providerObjectName = PbOptional.empty();
        if (!referencingMsProviders.isEmpty()) {
            providerObjectName = PbOptional.of(referencingMsProviders.get(0).getName());
        }
        final MediaSourcesFileBasedOptions config = MediaSourcesFileBasedOptions.fromXzwo(sourceConfig, providerObjectName);
        final MediaSourcesFileBasedProvider result = MediaSourcesFileBasedProvider.fromXzwoObject(object, config);
        builder.mediaSourcesFileBasedProviders().add(result);
        return result;
    }

    private static MsGraphClient fromXzwo(final MsgraphClient object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final MsGraphClientOptions config = MsGraphClientOptions.Builder.fromXzwo(object.getConfig()).build();
        final MsGraphClient result = MsGraphClient.fromXzwoObject(object, config);
        builder.msGraphClients().add(result);
        return result;
    }

    private static MsTeamsConnectivity fromXzwo(final TelteamsStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final MsTeamsConnectivityOptions config = MsTeamsConnectivityOptions.fromXzwo(object.getConfig());
        final MsTeamsConnectivity result = MsTeamsConnectivity.fromXzwoObject(object, config);
        builder.msTeamsConnectivitys().add(result);
        return result;
    }

    private static MsTeamsTenant fromXzwo(final TelteamsTenant object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final MsTeamsTenantOptions config = MsTeamsTenantOptions.fromXzwo(object.getConfig());
        final MsTeamsTenant result = MsTeamsTenant.fromXzwoObject(object, config);
        builder.msTeamsTenants().add(result);
        return result;
    }

    private static NumberValidationRouteSupervision fromXzwo(final Numvalrt object, final ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
        PbArguments.checkNotNull(builder, "builder");
        final NumvalrtOptions sourceConfig = object.getConfig();
        PbOptional<CsObjectRecordName> telrtRouteSvName = PbOptional.empty();
        if (!referencingTelrtRouteSvs.isEmpty()) {
            telrtRouteSvName = PbOptional.of(referencingTelrtRouteSvs.get(0).getName());
        }
        final NumberValidationRouteSupervisionOptions config = NumberValidationRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);
        final NumberValidationRouteSupervision result = NumberValidationRouteSupervision.fromXzwoObject(object, config);
        builder.numberValidationRouteSupervisions().add(result);
        return result;
    }

    private static OauthClient fromXzwo(final de.galberex.xzwo.oauth.client.OauthClient object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final de.galberex.anfe.config.oauth.client.OauthClientOptions config = de.galberex.anfe.config.oauth.client.OauthClientOptions.Builder.fromXzwo(object.getConfig()).build();
        final OauthClient result = OauthClient.fromXzwoObject(object, config);
        builder.oauthClients().add(result);
        return result;
    }

    private static ProvisioningServer fromXzwo(final de.galberex.xzwo.provisioning.server.ProvisioningServer object, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordNameMap xzwoSipregStackToSipRegistrarMap) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final de.galberex.xzwo.provisioning.server.ProvisioningServerOptions sourceConfig = object.getConfig();
        // The SIPREG stack→registrar map lets provisioning server options refer to front-end
        // registrars.
        final ProvisioningServerOptions config = ProvisioningServerOptions.Builder.fromXzwo(sourceConfig, xzwoSipregStackToSipRegistrarMap).build();
        final ProvisioningServer result = ProvisioningServer.fromXzwoObject(object, config);
        builder.provisioningServers().add(result);
        return result;
    }

    private static QosProfile fromXzwo(final InQosStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final QosProfileOptions config = QosProfileOptions.fromXzwo(object.getConfig());
        final QosProfile result = QosProfile.fromXzwoObject(object, config);
        builder.qosProfiles().add(result);
        return result;
    }

    private static RestClientRouteSupervision fromXzwo(final RestrtRouteSv object, final ImmutableList<TelrtRouteSv> referencingTelrtRouteSvs, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingTelrtRouteSvs, "referencingTelrtRouteSvs");
        PbArguments.checkNotNull(builder, "builder");
        final RestrtOptions sourceConfig = object.getConfig();
        PbOptional<CsObjectRecordName> telrtRouteSvName = PbOptional.empty();
        if (!referencingTelrtRouteSvs.isEmpty()) {
            telrtRouteSvName = PbOptional.of(referencingTelrtRouteSvs.get(0).getName());
        }
        final RestClientRouteSupervisionOptions config = RestClientRouteSupervisionOptions.fromXzwo(sourceConfig, telrtRouteSvName);
        final RestClientRouteSupervision result = RestClientRouteSupervision.fromXzwoObject(object, config);
        builder.restClientRouteSupervisions().add(result);
        return result;
    }

    private static SipAuthenticationStack fromXzwo(final SipauthStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final SipauthOptions sourceConfig = object.getConfig();
        final SipAuthenticationOptions config = SipAuthenticationOptions.Builder.newInstance().
                setDefaults(sourceConfig.getDefaults()).
                setSchemes(sourceConfig.getSchemes()).
                setDigestAlgorithms(sourceConfig.getDigestAlgorithms()).
                setDigestQops(sourceConfig.getDigestQops()).
                setDigestLowQualityRandomness(sourceConfig.getDigestLowQualityRandomness()).
                setClientUsrReference(sourceConfig.getClientUsrReference()).
                setServerRealm(sourceConfig.getServerRealm()).
                setServerUserDirectoryName(sourceConfig.getServerUsrDirectoryName()).
                setServerChallengeExpiration(sourceConfig.getServerChallengeExpiration()).
                setServerRechallenge(sourceConfig.getServerRechallenge()).
                setServerAcceptAuthorizationReuse(sourceConfig.getServerAcceptAuthorizationReuse()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                setServerDigestAcceptNonceReuse(sourceConfig.getServerDigestAcceptNonceReuse()).
                setServerDigestOmitOpaque(sourceConfig.getServerDigestOmitOpaque()).
                setRfcBaseOptions(sourceConfig.getRfcBaseOptions()).
                build();
        final SipAuthenticationStack result = SipAuthenticationStack.fromXzwoObject(object, config);
        builder.sipAuthenticationStacks().add(result);
        return result;
    }

    private static SipLoadBalancingStack fromXzwo(final SiplbStack object, final ImmutableList<SiprtRoute> referencingSiprtRoutes, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
        PbArguments.checkNotNull(builder, "builder");
        final SiplbOptions sourceConfig = object.getConfig();
        PbOptional<CsObjectRecordName> siprtRoutesName = PbOptional.empty();
        if (!referencingSiprtRoutes.isEmpty()) {
            siprtRoutesName = PbOptional.of(referencingSiprtRoutes.get(0).getName());
        }
        final SipLoadBalancingOptions config = SipLoadBalancingOptions.Builder.newInstance().
                setXzwoSiprtRoutesName(siprtRoutesName).
                setFlags(sourceConfig.getFlags()).
                setRedirectSipStackName(sourceConfig.getRedirectSipstStackName()).
                setRedirectConditionName(sourceConfig.getRedirectCsConditionName()).
                setTargets(sourceConfig.getTargets()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        final SipLoadBalancingStack result = SipLoadBalancingStack.fromXzwoObject(object, config);
        builder.sipLoadBalancingStacks().add(result);
        return result;
    }

    private static SipRegistrar fromXzwo(final SipregStack object, final ConfigStatusObjectTable.Builder builder, final CsObjectRecordNameMap.Builder xzwoSipregStackToSipRegistrarMap) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");
        final SipregOptions sourceConfig = object.getConfig();
        // A stand-alone SIPREG stack keeps its own name as xzwoSipregStackName, so insertInto
        // writes it back under that name.
        final SipRegistrarOptions config = SipRegistrarOptions.Builder.newInstance().
                setXzwoSipregStackName(object.getName()).
                setSipStackName(sourceConfig.getSipstStackName()).
                setServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sourceConfig.getServerAuthPolicy())).
                setMinExpires(sourceConfig.getMinExpires()).
                setMaxExpires(sourceConfig.getMaxExpires()).
                setImplicitExpires(sourceConfig.getImplicitExpires()).
                setUserAgentFlags(sourceConfig.getUserAgentFlags()).
                setUserAgent(sourceConfig.getUserAgent()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        // Metadata is copied, minus the front-end store, which is restored into its own field.
        PbStore metaData = object.getMetaData();
        SipRegistrarAnynodefeMetaData anynodefeMetaData = SipRegistrarAnynodefeMetaData.getDefaultInstance();
        final PbOptional<PbStore> anynodefeMetaDataStore = object.getMetaData().getStore(ANYNODEFE_META_DATA);
        if (anynodefeMetaDataStore.isPresent()) {
            anynodefeMetaData = SipRegistrarAnynodefeMetaData.restore(anynodefeMetaDataStore.get());
            metaData = metaData.newBuilder().delStore(ANYNODEFE_META_DATA).build();
        }
        // The registrar gets a fresh UUID name, as no TELSIPREG registrar names it; its record
        // attributes are copied from the SIPREG stack.
        final SipRegistrar result = SipRegistrar.Builder.newInstance(CsObjectRecordName.newUuidInstance()).
                setEnabled(object.isEnabled()).
                setFallback(object.isFallback()).
                setComment(object.getComment().orElse("")).
                setVisible(object.isVisible()).
                setProtected(object.isProtected()).
                setMetaData(metaData).
                setConfig(config).
                setAnynodefeMetaData(anynodefeMetaData).
                build();
        builder.sipRegistrars().add(result);
        // The caller only reaches here for stacks not yet in the map, so this records the new
        // registrar for them.
        if (!xzwoSipregStackToSipRegistrarMap.containsKey(object.getName())) {
            xzwoSipregStackToSipRegistrarMap.put(object.getName(), result.getName());
        }
        return result;
    }

    private static SipRoutesPlainRoute fromXzwo(final SiprtPlainRoute object, final ImmutableList<SiprtRoute> referencingSiprtRoutes, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
        PbArguments.checkNotNull(builder, "builder");
        final SiprtPlainOptions sourceConfig = object.getConfig();
        PbOptional<CsObjectRecordName> siprtRoutesName = PbOptional.empty();
        if (!referencingSiprtRoutes.isEmpty()) {
            siprtRoutesName = PbOptional.of(referencingSiprtRoutes.get(0).getName());
        }
        final SipRoutesPlainOptions config = SipRoutesPlainOptions.Builder.newInstance().
                setXzwoSiprtRoutesName(siprtRoutesName).
                setFlags(sourceConfig.getFlags()).
                setAddress(sourceConfig.getAddress()).
                setAssertedAddress(sourceConfig.getAssertedAddress()).
                setClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientAuthPolicy())).
                setClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientProxyAuthPolicy())).
                setInitialRouteSet(sourceConfig.getInitialRouteSet()).
                setSipStackName(sourceConfig.getSipstStackName()).
                setFlowIri(sourceConfig.getFlowIri()).
                setOptionsIri(sourceConfig.getOptionsIri()).
                setOptionsMaxForwards(sourceConfig.getOptionsMaxForwards()).
                setOptionsInterval(sourceConfig.getOptionsInterval()).
                setOptionsLoadInterval(sourceConfig.getOptionsLoadInterval()).
                setLyncMasterDomainName(sourceConfig.getLyncMasterDomainName()).
                setOptionsErrorFlags(sourceConfig.getOptionsErrorFlags()).
                setTimeoutErrorFlags(sourceConfig.getTimeoutErrorFlags()).
                setTransportErrorFlags(sourceConfig.getTransportErrorFlags()).
                setStatusCodeErrorFlags(sourceConfig.getStatusCodeErrorFlags()).
                setRetryTimeout(sourceConfig.getRetryTimeout()).
                setRetryAfterMin(sourceConfig.getRetryAfterMin()).
                setRetryAfterMax(sourceConfig.getRetryAfterMax()).
                setUnknownOptions(sourceConfig.getUnknownOptions()).
                build();
        final SipRoutesPlainRoute result = SipRoutesPlainRoute.fromXzwoObject(object, config);
        builder.sipRoutesPlainRoutes().add(result);
        return result;
    }

    private static SipStack fromXzwo(final SipstStack object, final ConfigStatusObjectTable.Builder builder) {
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final SipOptions config = SipOptions.fromXzwo(object.getConfig());
        final SipStack result = SipStack.fromXzwoObject(object, config);
        builder.sipStacks().add(result);
        return result;
    }

	private static SipUserAgentRegistration fromXzwo(SipuaRegistration object,
			ImmutableList<SiprtRoute> referencingSiprtRoutes,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(referencingSiprtRoutes, "referencingSiprtRoutes");
		PbArguments.checkNotNull(builder, "builder");

		SipuaRegistrationOptions sourceConfig =
				object.getConfig();
		PbOptional<CsObjectRecordName> siprtRoutesName = PbOptional.empty();
		if (!referencingSiprtRoutes.isEmpty()) {
			siprtRoutesName =
					PbOptional.of(referencingSiprtRoutes.get(0).getName());
		}

		SipUserAgentRegistrationOptions config =
				SipUserAgentRegistrationOptions.Builder.newInstance()
						.setXzwoSiprtRoutesName(siprtRoutesName)
						.setFlags(sourceConfig.getFlags())
						.setConditionName(sourceConfig.getCsConditionName())
						.setRateLimiterName(sourceConfig.getCsSchedulerName())
						.setSipRoutesRouteName(sourceConfig.getSiprtRouteName())
						.setSipUserAgentStackName(
								sourceConfig.getSipuaStackName())
						.setDomainIri(sourceConfig.getDomainIri())
						.setAddressOfRecordAddress(
								sourceConfig.getAddressOfRecordAddress())
						.setResponsibleAddress(
								sourceConfig.getResponsibleAddress())
						.setBindingAddress(sourceConfig.getBindingAddress())
						.setAssertedAddress(sourceConfig.getAssertedAddress())
						.setRfc6140(sourceConfig.getRfc6140())
						.setQvalue(sourceConfig.getQvalue())
						.setMinExpires(sourceConfig.getMinExpires())
						.setMaxExpires(sourceConfig.getMaxExpires())
						.setRetryAfterEnabled(
								sourceConfig.getRetryAfterEnabled())
						.setMinRetryAfter(sourceConfig.getMinRetryAfter())
						.setMaxRetryAfter(sourceConfig.getMaxRetryAfter())
						.setMaxRetryTimeout(sourceConfig.getMaxRetryTimeout())
						.setClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientAuthPolicy()))
						.setClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getClientProxyAuthPolicy()))
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		SipUserAgentRegistration result =
				SipUserAgentRegistration.fromXzwoObject(object, config);
		builder.sipUserAgentRegistrations().add(result);
		return result;
	}

	private static SipUserAgentStack fromXzwo(SipuaStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		SipuaOptions sourceConfig = object.getConfig();
		SipUserAgentOptions config =
				SipUserAgentOptions.Builder.newInstance()
						.setDefaults(sourceConfig.getDefaults())
						.setBaseSipStackName(
								sourceConfig.getBaseSipstStackName())
						.setMapAddressIncomingLocal(
								sourceConfig.getMapAddressIncomingLocal())
						.setMapAddressIncomingRemote(
								sourceConfig.getMapAddressIncomingRemote())
						.setMapAddressIncomingRemoteAsserted(
								sourceConfig.getMapAddressIncomingRemoteAsserted())
						.setMapAddressIncomingRemoteDestination(
								sourceConfig.getMapAddressIncomingRemoteDestination())
						.setMapAddressIncomingRemoteElin(
								sourceConfig.getMapAddressIncomingRemoteElin())
						.setMapAddressIncomingRemoteReferrer(
								sourceConfig.getMapAddressIncomingRemoteReferrer())
						.setMapAddressOutgoingContact(
								sourceConfig.getMapAddressOutgoingContact())
						.setMapAddressOutgoingContactPermitNonLocal(
								sourceConfig.getMapAddressOutgoingContactPermitNonLocal())
						.setMapAddressOutgoingFrom(
								sourceConfig.getMapAddressOutgoingFrom())
						.setMapAddressOutgoingPai(
								sourceConfig.getMapAddressOutgoingPai())
						.setMapAddressOutgoingPcpi(
								sourceConfig.getMapAddressOutgoingPcpi())
						.setMapAddressOutgoingPpi(
								sourceConfig.getMapAddressOutgoingPpi())
						.setMapAddressOutgoingReferredBy(
								sourceConfig.getMapAddressOutgoingReferredBy())
						.setMapAddressOutgoingRpi(
								sourceConfig.getMapAddressOutgoingRpi())
						.setMapAddressOutgoingTarget(
								sourceConfig.getMapAddressOutgoingTarget())
						.setMapAddressOutgoingTo(
								sourceConfig.getMapAddressOutgoingTo())
						.setMediaFlags(sourceConfig.getMediaFlags())
						.setMediaOutgoingOfferExpediteTimer(
								sourceConfig.getMediaOutgoingOfferExpediteTimer())
						.setMediaSdpCharset(sourceConfig.getMediaSdpCharset())
						.setMediaSdpCharsetAttribute(
								sourceConfig.getMediaSdpCharsetAttribute())
						.setMediaMediaNegotiationViaSdpStackName(
								sourceConfig.getMediaMnsStackName())
						.setRfc3261AnonymousFlags(
								sourceConfig.getRfc3261AnonymousFlags())
						.setRfc3261AuthFlags(sourceConfig.getRfc3261AuthFlags())
						.setRfc3261HoldFlags(sourceConfig.getRfc3261HoldFlags())
						.setRfc3261ClientAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ClientAuthPolicy()))
						.setRfc3261ClientProxyAuthenticationPolicy(sipDialogsClientAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ClientProxyAuthPolicy()))
						.setRfc3261ServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sourceConfig.getRfc3261ServerAuthPolicy()))
						.setRfc3261MaxForwards(
								sourceConfig.getRfc3261MaxForwards())
						.setRfc3261MaxRejectedRequests(
								sourceConfig.getRfc3261MaxRejectedRequests())
						.setRfc3261MaxRequestPendingResponses(
								sourceConfig.getRfc3261MaxRequestPendingResponses())
						.setRfc3261UserAgentFlags(
								sourceConfig.getRfc3261UserAgentFlags())
						.setRfc3261UserAgent(
								sourceConfig.getRfc3261UserAgent())
						.setRfc3261LyncInvite(
								sourceConfig.getRfc3261LyncInvite())
						.setRfc3261LoopbackPermitUnauthenticated(
								sourceConfig.getRfc3261LoopbackPermitUnauthenticated())
						.setRfc3262Enabled(sourceConfig.getRfc3262Enabled())
						.setRfc3262Flags(sourceConfig.getRfc3262Flags())
						.setRfc3311Enabled(sourceConfig.getRfc3311Enabled())
						.setRfc3323Enabled(sourceConfig.getRfc3323Enabled())
						.setRfc3323EtsiTs103389Force(
								sourceConfig.getRfc3323EtsiTs103389Force())
						.setRfc3325Enabled(sourceConfig.getRfc3325Enabled())
						.setRfc3325AddressPreference(
								sourceConfig.getRfc3325AddressPreference())
						.setRfc3325DraftRemotePartyIdEnabled(
								sourceConfig.getRfc3325DraftRemotePartyIdEnabled())
						.setRfc3326Cancel(sourceConfig.getRfc3326Cancel())
						.setRfc3326CancelCompletedElsewhere(
								sourceConfig.getRfc3326CancelCompletedElsewhere())
						.setRfc3327Enabled(sourceConfig.getRfc3327Enabled())
						.setRfc3455Enabled(sourceConfig.getRfc3455Enabled())
						.setRfc3515EnabledOutgoing(
								sourceConfig.getRfc3515EnabledOutgoing())
						.setRfc3515EnabledIncoming(
								sourceConfig.getRfc3515EnabledIncoming())
						.setRfc3515AssumeSupported(
								sourceConfig.getRfc3515AssumeSupported())
						.setRfc3515InhibitFlagsIncoming(
								sourceConfig.getRfc3515InhibitFlagsIncoming())
						.setRfc3515InhibitTimerIncoming(
								sourceConfig.getRfc3515InhibitTimerIncoming())
						.setRfc3515NotifyIncoming(
								sourceConfig.getRfc3515NotifyIncoming())
						.setRfc3515NotifyTerminateSubscriptionIncoming(
								sourceConfig.getRfc3515NotifyTerminateSubscriptionIncoming())
						.setRfc3515NoSiptpPool(
								sourceConfig.getRfc3515NoSiptpPool())
						.setRfc3515NoSiprt(sourceConfig.getRfc3515NoSiprt())
						.setRfc3608Enabled(sourceConfig.getRfc3608Enabled())
						.setRfc3891Enabled(sourceConfig.getRfc3891Enabled())
						.setRfc3891AssumeSupported(
								sourceConfig.getRfc3891AssumeSupported())
						.setRfc3891PermitUnauthenticated(
								sourceConfig.getRfc3891PermitUnauthenticated())
						.setRfc3892Enabled(sourceConfig.getRfc3892Enabled())
						.setRfc3892Lync(sourceConfig.getRfc3892Lync())
						.setRfc4028Enabled(sourceConfig.getRfc4028Enabled())
						.setRfc4028Flags(sourceConfig.getRfc4028Flags())
						.setRfc4028MinSessionExpires(
								sourceConfig.getRfc4028MinSessionExpires())
						.setRfc4028MaxSessionExpires(
								sourceConfig.getRfc4028MaxSessionExpires())
						.setRfc4028SessionExpires(
								sourceConfig.getRfc4028SessionExpires())
						.setRfc4412Enabled(sourceConfig.getRfc4412Enabled())
						.setRfc4412RequiredOutgoing(
								sourceConfig.getRfc4412RequiredOutgoing())
						.setRfc4412RequiredIncoming(
								sourceConfig.getRfc4412RequiredIncoming())
						.setRfc4916Enabled(sourceConfig.getRfc4916Enabled())
						.setRfc4916AssumeSupported(
								sourceConfig.getRfc4916AssumeSupported())
						.setRfc4916IgnoreUpdate(
								sourceConfig.getRfc4916IgnoreUpdate())
						.setRfc5806Enabled(sourceConfig.getRfc5806Enabled())
						.setRfc5806RedirectInfoType(
								sourceConfig.getRfc5806RedirectInfoType())
						.setRfc5806MapAddressOutgoing(
								sourceConfig.getRfc5806MapAddressOutgoing())
						.setRfc6442Enabled(sourceConfig.getRfc6442Enabled())
						.setRfc7044Enabled(sourceConfig.getRfc7044Enabled())
						.setRfc7044RedirectInfoType(
								sourceConfig.getRfc7044RedirectInfoType())
						.setRfc7044MapAddressOutgoing(
								sourceConfig.getRfc7044MapAddressOutgoing())
						.setRfc7433Enabled(sourceConfig.getRfc7433Enabled())
						.setVndGooglePbxTrunkSecretKey(
								sourceConfig.getVndGooglePbxTrunkSecretKey())
						.setTweakInviteGraceTimer(
								sourceConfig.getTweakInviteGraceTimer())
						.setTweakRegistrationGuardTimer(
								sourceConfig.getTweakRegistrationGuardTimer())
						.setTweakRegistrationDialogMode(
								sourceConfig.getTweakRegistrationDialogMode())
						.setTweakMimeOptions(
								sourceConfig.getTweakMimeOptions())
						.setTweakRequestPendingWait(
								sourceConfig.getTweakRequestPendingWait())
						.setTweakRequestPendingShorten(
								sourceConfig.getTweakRequestPendingShorten())
						.setTweakKeepDialogOnAuthentication(
								sourceConfig.getTweakKeepDialogOnAuthentication())
						.setTweakInviteIncomingInhibitFlags(
								sourceConfig.getTweakInviteIncomingInhibitFlags())
						.setTweakInviteIncomingInhibitTimer(
								sourceConfig.getTweakInviteIncomingInhibitTimer())
						.setTweakSessionUpdateInhibitFlags(
								sourceConfig.getTweakSessionUpdateInhibitFlags())
						.setTweakSessionUpdateInhibitTimer(
								sourceConfig.getTweakSessionUpdateInhibitTimer())
						.setTweakLyncCheckInitialOffer(
								sourceConfig.getTweakLyncCheckInitialOffer())
						.setTweakEndToAccessEdgeMediaSecurity(
								sourceConfig.getTweakEndToAccessEdgeMediaSecurity())
						.setTweakTeamsTenantId(
								sourceConfig.getTweakTeamsTenantId())
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		SipUserAgentStack result =
				SipUserAgentStack.fromXzwoObject(object, config);

		builder.sipUserAgentStacks().add(result);
		return result;
	}

	private static TelephonyElinDomain fromXzwo(TelelinDomain object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// The config is a TelelinDomainOptions; conversion is delegated entirely to
		// TelephonyElinDomainOptions.fromXzwo.
		TelephonyElinDomainOptions config =
				TelephonyElinDomainOptions.fromXzwo(
						object.getConfig());

		TelephonyElinDomain result =
				TelephonyElinDomain.fromXzwoObject(object, config);

		builder.telephonyElinDomains().add(result);
		return result;
	}

	private static TelephonyRewriteDomain fromXzwo(TelRewriteDomain object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		TelRewriteDomainOptions sourceConfig =
				object.getConfig();

		TelephonyRewriteDomainOptions.Builder optionsBuilder = TelephonyRewriteDomainOptions.Builder.newInstance();
		optionsBuilder
				.setRewriteTable(sourceConfig.getRewriteTable())
				.setUnknownOptions(sourceConfig.getUnknownOptions());

		TelephonyRewriteDomain result =
				TelephonyRewriteDomain.fromXzwoObject(object,
						optionsBuilder.build());

		builder.telephonyRewriteDomains().add(result);
		return result;
	}

	private static TelephonyBasedMediaSourcesProvider fromXzwo(
			MstelProvider object,
			ImmutableList<MsProvider> referencingMsProviders,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(referencingMsProviders, "referencingMsProviders");
		PbArguments.checkNotNull(builder, "builder");

		MstelOptions sourceConfig = object.getConfig();
		PbOptional<CsObjectRecordName> providerObjectName =
				PbOptional.empty();
		if (!referencingMsProviders.isEmpty()) {
			providerObjectName = PbOptional.of(referencingMsProviders.get(0).getName());
		}

		TelephonyBasedMediaSourcesOptions config =
				TelephonyBasedMediaSourcesOptions.fromXzwo(sourceConfig,
						providerObjectName);

		TelephonyBasedMediaSourcesProvider result =
				TelephonyBasedMediaSourcesProvider.fromXzwoObject(object,
						config);

		builder.telephonyBasedMediaSourcesProviders().add(result);
		return result;
	}

	private static CapiClientNode fromXzwo(TelcapicStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		TelcapicOptions sourceConfig = object.getConfig();

		CapiClientNodeOptions config = CapiClientNodeOptions.Builder.newInstance()
				.setBaseCapiClientName(sourceConfig.getBaseCapicStackName())
				.setMapAddress(CapiClientNodeMapAddress.fromXzwo(sourceConfig.getMapAddress()))
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		CapiClientNode result =
				CapiClientNode.fromXzwoObject(object, config);

		builder.capiClientNodes().add(result);
		return result;
	}

	private static XcapiControllerNode fromXzwo(TelcapisStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		TelcapisOptions sourceConfig = object.getConfig();

		XcapiControllerNodeOptions config = XcapiControllerNodeOptions.Builder.newInstance()
				.setBaseXcapiControllerName(sourceConfig.getBaseCapisStackName())
				.setUnknownOptions(sourceConfig.getUnknownOptions())
				.build();

		XcapiControllerNode result =
				XcapiControllerNode.fromXzwoObject(object, config);

		builder.xcapiControllerNodes().add(result);
		return result;
	}

	private static TelephonyForwardingStack fromXzwo(TelfwStack object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		TelfwOptions sourceConfig = object.getConfig();

		TelephonyForwardingOptions config =
				TelephonyForwardingOptions.Builder.newInstance()
						.setMasterSlaveFlowOptions(sourceConfig.getMasterSlaveFlowOptions())
						.setSlaveMasterFlowOptions(sourceConfig.getSlaveMasterFlowOptions())
						.setDomainNames(sourceConfig.getDomainNames())
						.setSipInitialInviteRequestIriToHeader(sourceConfig.getSipInitialInviteRequestIriToHeader())
						.setSipInitialInviteAdditionalHeaders(sourceConfig.getSipInitialInviteAdditionalHeaders())
						.setUnknownOptions(sourceConfig.getUnknownOptions())
						.build();

		TelephonyForwardingStack result =
				TelephonyForwardingStack.fromXzwoObject(object, config);
		builder.telephonyForwardingStacks().add(result);
		return result;
	}

	private static TelephonyRouterForwarderDomain fromXzwo(TelrtForwarderDomain object,
			ConfigStatusObjectTable.Builder builder) {
		PbArguments.checkNotNull(object, "object");
		PbArguments.checkNotNull(builder, "builder");

		// The config is a TelrtForwarderOptions; conversion is delegated entirely to
		// TelephonyRouterForwarderOptions.fromXzwo.
		TelephonyRouterForwarderOptions config =
				TelephonyRouterForwarderOptions.fromXzwo(
						object.getConfig());

		TelephonyRouterForwarderDomain result =
				TelephonyRouterForwarderDomain.fromXzwoObject(object, config);

		builder.telephonyRouterForwarderDomains().add(result);
		return result;
	}

    /**
     * Creates a new {@link TelephonyRouterStack} instance from a Xzwo
     * {@link TelrtStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyRouterStack fromXzwo(TelrtStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final RoutingDomainOptions config = RoutingDomainOptions.fromXzwo(object.getConfig());
        final TelephonyRouterStack result = TelephonyRouterStack.fromXzwoObject(object, config);
        builder.telephonyRouterStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link SipRegistrar} instance from a Xzwo
     * {@link TelsipregRegistrar} and its optional {@link SipregStack}.
     *
     * @param object                                         object to get the data from
     * @param sipregStack                                    SIPREG stack used by the registrar (optional)
     * @param referencingUsrDirectoriesOverTelsipregRegistrars Xzwo USR directories that refer the source object
     * @param builder                                        builder to add translated object to
     * @param xzwoSipregStackToSipRegistrarMap               map from SIPREG stack names to registrar names
     * @return converted object
     */
    private static SipRegistrar fromXzwo(
            TelsipregRegistrar object,
            PbOptional<SipregStack> sipregStack,
            ImmutableList<UsrDirectory> referencingUsrDirectoriesOverTelsipregRegistrars,
            ConfigStatusObjectTable.Builder builder,
            CsObjectRecordNameMap.Builder xzwoSipregStackToSipRegistrarMap) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        PbArguments.checkNotNull(xzwoSipregStackToSipRegistrarMap, "xzwoSipregStackToSipRegistrarMap");

        final TelsipregRegistrarOptions sourceConfig = object.getConfig();
        // Registrar options start empty and are filled from the registrar record and, if present,
        // its SIPREG stack.
        final SipRegistrarOptions.Builder config = SipRegistrarOptions.Builder.newInstance();
        // Detect the referencing USR directory entry
        if (!referencingUsrDirectoriesOverTelsipregRegistrars.isEmpty()) {
            config.setXzwoUsrDirectoryName(referencingUsrDirectoriesOverTelsipregRegistrars.get(0).getName());
        }
        // Registrar-level settings come from the TELSIPREG registrar.
        config.setUpCsConditionName(sourceConfig.getUpCsConditionName())
                .setMaintenanceAllowRegister(sourceConfig.getMaintenanceAllowRegister())
                .setMaintainFlows(sourceConfig.getMaintainFlows())
                .setTelsipMapAddress(TelephonyViaSipMapAddress.fromXzwo(sourceConfig.getTelsipMapAddress()))
                .setMaxRecords(sourceConfig.getMaxRecords())
                .setMaxBindingsPerRecord(sourceConfig.getMaxBindingsPerRecord())
                .setUnknownOptions(sourceConfig.getUnknownOptions());
        // Take over the settings of the assigned SIPREG stack
        if (sipregStack.isPresent()) {
            // SIP-facing settings come from the SIPREG stack, whose name is stored so insertInto
            // writes it back under that name. Without a stack these fields are not set here.
            final SipregOptions sipregStackConfigSource = sipregStack.get().getConfig();
            config.setXzwoSipregStackName(sipregStack.get().getName())
                    .setSipStackName(sipregStackConfigSource.getSipstStackName())
                    .setServerAuthenticationPolicy(sipDialogsServerAuthenticationPolicyFromXzwo(sipregStackConfigSource.getServerAuthPolicy()))
                    .setMinExpires(sipregStackConfigSource.getMinExpires())
                    .setMaxExpires(sipregStackConfigSource.getMaxExpires())
                    .setImplicitExpires(sipregStackConfigSource.getImplicitExpires())
                    .setUserAgentFlags(sipregStackConfigSource.getUserAgentFlags())
                    .setUserAgent(sipregStackConfigSource.getUserAgent());
        }
        // Name and record attributes come from the TELSIPREG registrar.
        final SipRegistrar result = SipRegistrar.fromXzwoObject(object, config.build());
        builder.sipRegistrars()
                .add(result);
        // Map each SIPREG stack to the first registrar using it
        if (sipregStack.isPresent()
                && !xzwoSipregStackToSipRegistrarMap.containsKey(sipregStack.get().getName())) {
            // Only the first registrar for a given stack is recorded.
            xzwoSipregStackToSipRegistrarMap.put(sipregStack.get().getName(), result.getName());
        }
        return result;
    }

    /**
     * Creates a new {@link TelephonyStack} instance from a Xzwo
     * {@link TelStack} and its optional {@link TelpolStack},
     * {@link TelmsStack}, {@link TelelinStack} and {@link TeldtmfStack}
     * references.
     *
     * @param object        object to get the data from
     * @param telpolStack   TELPOL stack reference (optional)
     * @param telmsStack    TELMS stack reference (optional)
     * @param telelinStack  TELELIN stack reference (optional)
     * @param teldtmfStack  TELDTMF stack reference (optional)
     * @param backendStackName back-end stack name reference
     * @param builder       builder to add translated object to
     * @return converted object
     */
    private static TelephonyStack fromXzwo(
            TelStack object,
            PbOptional<TelpolStack> telpolStack,
            PbOptional<TelmsStack> telmsStack,
            PbOptional<TelelinStack> telelinStack,
            PbOptional<TeldtmfStack> teldtmfStack,
            PbOptional<CsObjectRecordName> backendStackName,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(telpolStack, "telpolStack");
        PbArguments.checkNotNull(telmsStack, "telmsStack");
        PbArguments.checkNotNull(telelinStack, "telelinStack");
        PbArguments.checkNotNull(teldtmfStack, "teldtmfStack");
        PbArguments.checkNotNull(backendStackName, "backendStackName");
        PbArguments.checkNotNull(builder, "builder");
        TelOptions sourceConfig = object.getConfig();
        // Starts from the head's own options with the backend where the walk stopped.
        TelephonyOptions.Builder configBuilder = TelephonyOptions.Builder.fromXzwo(sourceConfig)
                .setBackendStackName(backendStackName);
        // Each found wrapper becomes a sub-option carrying its record name, so insertInto can
        // write it back under the same name.
        if (telpolStack.isPresent()) {
            configBuilder.setTelephonyPolicy(TelephonyPolicyOptions.fromXzwo(telpolStack.get().getConfig(), telpolStack.get().getName()));
        }
        if (telmsStack.isPresent()) {
            configBuilder.setTelephonyMediaSources(TelephonyMediaSourcesOptions.fromXzwo(telmsStack.get().getConfig(), telmsStack.get().getName()));
        }
        if (telelinStack.isPresent()) {
            configBuilder.setTelephonyElin(TelephonyElinOptions.fromXzwo(telelinStack.get().getConfig(), telelinStack.get().getName()));
        }
        if (teldtmfStack.isPresent()) {
            configBuilder.setDtmfViaSipInfo(DtmfViaSipInfoOptions.fromXzwo(teldtmfStack.get().getConfig(), teldtmfStack.get().getName()));
        }
        TelephonyStack result = TelephonyStack.fromXzwoObject(object, configBuilder.build());
        builder.telephonyStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaSipStack} instance from a Xzwo
     * {@link TelsipregStack}, its {@link TelsipStack}, the
     * {@link TelsipregPath} on path 0 and the optional {@link TelpolStack}.
     *
     * @param telsipregStack Xzwo sipreg stack
     * @param telsipStack    Xzwo sip stack
     * @param path0          associated Xzwo sipreg path 0
     * @param telpolStack    Xzwo telpol stack (optional)
     * @param builder        builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaSipStack fromXzwo(
            TelsipregStack telsipregStack,
            TelsipStack telsipStack,
            TelsipregPath path0,
            PbOptional<TelpolStack> telpolStack,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(telsipregStack, "telsipregStack");
        PbArguments.checkNotNull(telsipStack, "telsipStack");
        PbArguments.checkNotNull(path0, "path0");
        PbArguments.checkNotNull(builder, "builder");

        // Additional config referencing other objects
        TelephonyViaSipRegistrarOptions.Builder registrarOptions = TelephonyViaSipRegistrarOptions.Builder.newInstance();
        // The registrar options keep the telsipreg stack name, the path-0 tel stack name,
        // registrar name, fallback stack and type, matching what toXzwo(TelephonyViaSipStack)
        // writes.
        registrarOptions.setXzwoTelsipregStackName(telsipregStack.getName());
        registrarOptions.setXzwoTelStackBelowTelsipregStackPath0Name(path0.getTelStackName());
        registrarOptions.setSipRegistrarName(path0.getRegistrarName());
        registrarOptions.setFallbackTelephonyStackName(telsipregStack.getConfig().getFallbackTelStackName());
        registrarOptions.setType(path0.getType());
        //
        // Additional config referencing other objects that may or may not exist
        //
        PbOptional<TelephonyPolicyOptions> policyOptions = PbOptional.empty();
        // The telpol found below the telsipreg stack becomes the policy options.
        if (telpolStack.isPresent()) {
            policyOptions = PbOptional.of(TelephonyPolicyOptions.fromXzwo(telpolStack.get().getConfig(), telpolStack.get().getName()));
        }

        // TELSIP-specific configuration
        final TelsipOptions sourceConfig = telsipStack.getConfig();
        // Telsip settings copied one to one, plus the registrar and policy options.
        final TelephonyViaSipOptions config = TelephonyViaSipOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setBaseSipUserAgentStackName(sourceConfig.getBaseSipuaStackName())
                .setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
                .setBaseRoutes(telephonyViaSipRouteListFromXzwo(sourceConfig.getBaseRoutes()))
                .setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
                .setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
                .setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
                .setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
                .setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
                .setMap(TelephonyViaSipMap.fromXzwo(sourceConfig.getMap()))
                .setRedirectEnabled(sourceConfig.getRedirectEnabled())
                .setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
                .setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
                .setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
                .setReferFallback(sourceConfig.getReferFallback())
                .setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
                .setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
                .setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
                .setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
                .setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
                .setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
                .setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
                .setRegistrarOptions(registrarOptions.build())
                .setPolicyOptions(policyOptions)
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        // The front-end object is created from the telsip stack, so it keeps the telsip stack's
        // name.
        TelephonyViaSipStack result = TelephonyViaSipStack.fromXzwoObject(telsipStack, config);
        builder.telephonyViaSipStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaSipStack} instance from a Xzwo
     * {@link TelsipStack} without registrar support.
     *
     * @param object  Xzwo stack
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaSipStack fromXzwo(TelsipStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final TelsipOptions sourceConfig = object.getConfig();
        // Same telsip mapping without registrar or policy options.
        final TelephonyViaSipOptions config = TelephonyViaSipOptions.Builder.newInstance()
                .setDefaults(sourceConfig.getDefaults())
                .setBaseSipUserAgentStackName(sourceConfig.getBaseSipuaStackName())
                .setBaseUpCsConditionName(sourceConfig.getBaseUpCsConditionName())
                .setBaseRoutes(telephonyViaSipRouteListFromXzwo(sourceConfig.getBaseRoutes()))
                .setBaseRouteRequired(sourceConfig.getBaseRouteRequired())
                .setBaseRouteIncoming(sourceConfig.getBaseRouteIncoming())
                .setBaseRouteOutgoingIgnoreMatch(sourceConfig.getBaseRouteOutgoingIgnoreMatch())
                .setBasePathReplacementIdentFlags(sourceConfig.getBasePathReplacementIdentFlags())
                .setFilterLocalSipDomain(sourceConfig.getFilterLocalSipDomain())
                .setMap(TelephonyViaSipMap.fromXzwo(sourceConfig.getMap()))
                .setRedirectEnabled(sourceConfig.getRedirectEnabled())
                .setRedirectMaxRedirections(sourceConfig.getRedirectMaxRedirections())
                .setReferHandleWithReplaces(sourceConfig.getReferHandleWithReplaces())
                .setReferHandleWithoutReplaces(sourceConfig.getReferHandleWithoutReplaces())
                .setReferFallback(sourceConfig.getReferFallback())
                .setTransferSecondaryHold(sourceConfig.getTransferSecondaryHold())
                .setTransferSecondaryHoldNegotiatedTimeout(sourceConfig.getTransferSecondaryHoldNegotiatedTimeout())
                .setTransferSecondaryHoldGuardTimeout(sourceConfig.getTransferSecondaryHoldGuardTimeout())
                .setTweakSpecialOptionsBehavior(sourceConfig.getTweakSpecialOptionsBehavior())
                .setTweakAvoidInitialLocalAddressUpdate(sourceConfig.getTweakAvoidInitialLocalAddressUpdate())
                .setTweakAssertedAddress(sourceConfig.getTweakAssertedAddress())
                .setTweakRemoteAssertedAddress(sourceConfig.getTweakRemoteAssertedAddress())
                .setUnknownOptions(sourceConfig.getUnknownOptions())
                .build();
        TelephonyViaSipStack result = TelephonyViaSipStack.fromXzwoObject(object, config);
        builder.telephonyViaSipStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaUcmaStack} instance from a Xzwo
     * {@link TelucmaStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaUcmaStack fromXzwo(TelucmaStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(builder, "builder");
        final TelucmaOptions sourceConfig = object.getConfig();

        PbStore unknownOptions = sourceConfig.getUnknownOptions();
        // Be sure to provide any unknown server configuration options at the right place
        PbStore serverConfigurationUnknownOptions = TelephonyViaUcmaServerConfiguration.fromXzwoUnknownOptions(sourceConfig.getServerConfiguration());
        if (!serverConfigurationUnknownOptions.isEmpty()) {
            PbStore.Builder unknownOptionsBuilder = unknownOptions.newBuilder();
            unknownOptionsBuilder.setStore(TelephonyViaUcmaOptions.Stores.SERVER_CONFIGURATION.getAddress(), serverConfigurationUnknownOptions);
            unknownOptions = unknownOptionsBuilder.build();
        }
        final TelephonyViaUcmaOptions config = TelephonyViaUcmaOptions.Builder.newInstance()
                .setInterprocessCommunicationClientName(sourceConfig.getIpcClientName())
                .setMediaNegotiationViaSdpStackName(sourceConfig.getMnsStackName())
                .setWaitTimeoutMin(sourceConfig.getWaitTimeoutMin())
                .setWaitTimeoutMax(sourceConfig.getWaitTimeoutMax())
                .setServerConfiguration(TelephonyViaUcmaServerConfiguration.fromXzwo(sourceConfig.getServerConfiguration()))
                .setUnknownOptions(unknownOptions)
                .build();
        TelephonyViaUcmaStack result = TelephonyViaUcmaStack.fromXzwoObject(object, config);
        builder.telephonyViaUcmaStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link TelephonyViaWebrtcStack} instance from a Xzwo
     * {@link TelwebrtcStack}.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static TelephonyViaWebrtcStack fromXzwo(TelwebrtcStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final TelephonyViaWebrtcOptions config = TelephonyViaWebrtcOptions.fromXzwo(object.getConfig());
        final TelephonyViaWebrtcStack result = TelephonyViaWebrtcStack.fromXzwoObject(object, config);
        builder.telephonyViaWebrtcStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link WebrtcServerStack} instance from a Xzwo
     * {@link WebrtcStack} instance.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static WebrtcServerStack fromXzwo(WebrtcStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final WebrtcServerOptions config = WebrtcServerOptions.fromXzwo(object.getConfig());
        final WebrtcServerStack result = WebrtcServerStack.fromXzwoObject(object, config);
        builder.webrtcServerStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link WebsocketStack} instance from a Xzwo {@link de.galberex.xzwo.websocket.WebsocketStack} instance.
     *
     * @param object  object to get the data from
     * @param builder builder to add translated object to
     * @return converted object
     */
    private static WebsocketStack fromXzwo(de.galberex.xzwo.websocket.WebsocketStack object, ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");

        final de.galberex.anfe.config.websocket.WebsocketOptions config = de.galberex.anfe.config.websocket.WebsocketOptions.fromXzwo(object.getConfig());
        final WebsocketStack result = WebsocketStack.fromXzwoObject(object, config);
        builder.websocketStacks()
                .add(result);
        return result;
    }

    /**
     * Creates a new {@link AzureActiveDirectory} instance from a Xzwo
     * {@link UsraadDirectory} instance.
     *
     * @param object                     object to get the data from
     * @param referencingUsrDirectories  Xzwo USR directories that refer the source object
     * @param builder                    builder to add translated object to
     * @return converted object
     */
    private static AzureActiveDirectory fromXzwo(
            UsraadDirectory object,
            ImmutableList<UsrDirectory> referencingUsrDirectories,
            ConfigStatusObjectTable.Builder builder) {
        // Check parameters
        PbArguments.checkNotNull(object, "object");
        PbArguments.checkNotNull(builder, "builder");
        final UsraadOptions sourceConfig = object.getConfig();
        // Detect the referencing USR directory entry
        PbOptional<CsObjectRecordName> usrDirectoryName = PbOptional.empty();
        // First UsrDirectory wrapper name or empty; stored so insertInto reuses it.
        if (!referencingUsrDirectories.isEmpty()) {
            usrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
        }
        final AzureActiveDirectoryOptions config = AzureActiveDirectoryOptions.fromXzwo(sourceConfig, usrDirectoryName);
        AzureActiveDirectory result = AzureActiveDirectory.fromXzwoObject(object, config);
        builder.azureActiveDirectories()
                .add(result);
        return result;
    }

	/**
	 * Converts the given {@link UsraggDirectory XZWO UsraggDirectory} instance to a
	 * {@link AggregateDirectory AggregateDirectory} instance.
	 *
	 * @param usraggDirectory The {@link UsraggDirectory XZWO UsraggDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsraggDirectory UsraggDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link AggregateDirectory AggregateDirectory} instance will be added to.
	 * @return The converted {@link AggregateDirectory AggregateDirectory} instance.
	 */
	private static AggregateDirectory fromXzwo(UsraggDirectory usraggDirectory,
	                                              ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                              ConfigStatusObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(usraggDirectory, "object");
		PbArguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		PbArguments.checkNotNull(objectTableBuilder, "builder");

		final UsraggOptions sourceConfig = usraggDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final PbOptional<CsObjectRecordName> suggestedUsrDirectoryName;
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = PbOptional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the AggregateDirectory instance.
		final AggregateDirectoryOptions options = AggregateDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the AggregateDirectory instance.
		final AggregateDirectory aggregateDirectory = AggregateDirectory.fromXzwoObject(usraggDirectory, options);

		// Add the created AggregateDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.aggregateDirectorys().add(aggregateDirectory);

		return aggregateDirectory;
	}

	/**
	 * Converts the given {@link UsrdbDirectory XZWO UsrdbDirectory} instance to a
	 * {@link DbDirectory DbDirectory} instance.
	 *
	 * @param usrdbDirectory The {@link UsrdbDirectory XZWO UsrdbDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrdbDirectory UsrdbDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link DbDirectory DbDirectory} instance will be added to.
	 * @return The converted {@link DbDirectory DbDirectory} instance.
	 */
	private static DbDirectory fromXzwo(UsrdbDirectory usrdbDirectory,
	                                         ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                         ConfigStatusObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(usrdbDirectory, "object");
		PbArguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		PbArguments.checkNotNull(objectTableBuilder, "builder");

		final UsrdbOptions sourceConfig = usrdbDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final PbOptional<CsObjectRecordName> suggestedUsrDirectoryName;
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = PbOptional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the DbDirectory instance.
		final DbDirectoryOptions options = DbDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the DbDirectory instance.
		final DbDirectory dbDirectory = DbDirectory.fromXzwoObject(usrdbDirectory, options);

		// Add the created DbDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.dbDirectories().add(dbDirectory);

		return dbDirectory;
	}

	/**
	 * Converts the given {@link UsrldapDirectory XZWO UsrldapDirectory} instance to a
	 * {@link LdapDirectory LdapDirectory} instance.
	 *
	 * @param usrldapDirectory The {@link UsrldapDirectory XZWO UsrldapDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrldapDirectory UsrldapDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link LdapDirectory LdapDirectory} instance will be added to.
	 * @return The converted {@link LdapDirectory LdapDirectory} instance.
	 */
	private static LdapDirectory fromXzwo(UsrldapDirectory usrldapDirectory,
	                                           ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                           ConfigStatusObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(usrldapDirectory, "object");
		PbArguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		PbArguments.checkNotNull(objectTableBuilder, "builder");

		final UsrldapOptions sourceConfig = usrldapDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final PbOptional<CsObjectRecordName> suggestedUsrDirectoryName;
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = PbOptional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the LdapDirectory instance.
		final LdapDirectoryOptions options = LdapDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the LdapDirectory instance.
		final LdapDirectory ldapDirectory = LdapDirectory.fromXzwoObject(usrldapDirectory, options);

		// Add the created LdapDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.ldapDirectories().add(ldapDirectory);

		return ldapDirectory;
	}

	/**
	 * Converts the given {@link UsrtDirectory XZWO UsrtDirectory} instance to a
	 * {@link StaticUserDirectory StaticUserDirectory} instance.
	 *
	 * @param usrtDirectory The {@link UsrtDirectory XZWO UsrtDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrtDirectory UsrtDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link StaticUserDirectory StaticUserDirectory} instance will be added to.
	 * @return The converted {@link StaticUserDirectory StaticUserDirectory} instance.
	 */
	private static StaticUserDirectory fromXzwo(UsrtDirectory usrtDirectory,
	                                           ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                           ConfigStatusObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(usrtDirectory, "object");
		PbArguments.checkNotNull(objectTableBuilder, "builder");

		final UsrtOptions sourceConfig = usrtDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final PbOptional<CsObjectRecordName> suggestedUsrDirectoryName;
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = PbOptional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the StaticUserDirectory instance.
		final StaticUserDirectoryOptions options = StaticUserDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the StaticUserDirectory instance.
		final StaticUserDirectory staticUserDirectory = StaticUserDirectory.fromXzwoObject(usrtDirectory, options);

		// Add the created StaticUserDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.staticUserDirectories().add(staticUserDirectory);

		return staticUserDirectory;
	}

	/**
	 * Converts the given {@link UsrtelDirectory XZWO UsrtelDirectory} instance to a
	 * {@link StaticDialStringDirectory StaticDialStringDirectory} instance.
	 *
	 * @param usrtelDirectory The {@link UsrtelDirectory XZWO UsrtelDirectory} instance to convert.
	 * @param referencingUsrDirectories The {@link ImmutableList list of {@link UsrDirectory UsrDirectories}}
	 *                                  that reference the given {@link UsrtelDirectory UsrtelDirectory}.
	 * @param objectTableBuilder An {@link ConfigStatusObjectTable.Builder instance} that the resulting
	 *                                {@link StaticDialStringDirectory StaticDialStringDirectory} instance will be added to.
	 * @return The converted {@link StaticDialStringDirectory StaticDialStringDirectory} instance.
	 */
	private static StaticDialStringDirectory fromXzwo(UsrtelDirectory usrtelDirectory,
	                                                        ImmutableList<UsrDirectory> referencingUsrDirectories,
	                                                        ConfigStatusObjectTable.Builder objectTableBuilder) {

		PbArguments.checkNotNull(usrtelDirectory, "object");
		PbArguments.checkNotNull(referencingUsrDirectories, "referencingUsrDirectories");
		PbArguments.checkNotNull(objectTableBuilder, "builder");

		final UsrtelOptions sourceConfig = usrtelDirectory.getConfig();

		// Select the name of the user directory that references the given object. If the object is
		// referenced by more than one user directory, only the first one is used.

		final PbOptional<CsObjectRecordName> suggestedUsrDirectoryName;
		if (referencingUsrDirectories.isEmpty()) {
			// The given object is not referenced by a user directory.
			suggestedUsrDirectoryName = PbOptional.empty();
		} else {
			// The given object is referenced by at least one user directory.
			suggestedUsrDirectoryName = PbOptional.of(referencingUsrDirectories.get(0).getName());
		}

		// Create the options for the StaticDialStringDirectory instance.
		final StaticDialStringDirectoryOptions options = StaticDialStringDirectoryOptions.fromXzwo(sourceConfig,
				suggestedUsrDirectoryName);

		// Create the StaticDialStringDirectory instance.
		final StaticDialStringDirectory dialStringDirectory = StaticDialStringDirectory
				.fromXzwoObject(usrtelDirectory, options);

		// Add the created StaticDialStringDirectory instance to the given ObjectTableBuilder.
		objectTableBuilder.staticDialStringDirectories().add(dialStringDirectory);

		return dialStringDirectory;
	}

	/**
	 * Extracts all {@link MsProvider objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link MsProvider} instances.
	 */
	private static ImmutableList<MsProvider> extractReferencingMsProviders(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		PbArguments.checkNotNull(objectName, "objectName");
		PbArguments.checkNotNull(objectTableBuilder, "objectTable");

		// Scans every MsProvider and collects those whose backend provider name equals objectName,
		// in iteration order; callers use the first.
		final ImmutableList.Builder<MsProvider> extractedInstances = ImmutableList.builder();

		for (final CsSortObjectTable.Builder.ObjectIterator<MsProvider> iterator = objectTableBuilder.msProviders().iterator()
				; iterator.hasNext()
				; ) {

			final MsProvider provider = iterator.next();

			final PbOptional<CsObjectRecordName> backendProviderName =
					provider.getConfig().getBackendProviderName();

			// A wrapper without a backend name never matches.
			if (backendProviderName.isPresent() && backendProviderName.get().equals(objectName)) {
				extractedInstances.add(provider);
				// Called for each match with the caller's flag; every caller here passes false.
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link SiprtRoute objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link SiprtRoute} instances.
	 */
	private static ImmutableList<SiprtRoute> extractReferencingSiprtRoutes(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		PbArguments.checkNotNull(objectName, "objectName");
		PbArguments.checkNotNull(objectTableBuilder, "objectTable");

		// Collects SiprtRoute wrappers whose backend route name equals objectName, in iteration
		// order.
		final ImmutableList.Builder<SiprtRoute> extractedInstances = ImmutableList.builder();

		for (final CsSortObjectTable.Builder.ObjectIterator<SiprtRoute> iterator = objectTableBuilder.siprtRoutes().iterator()
				; iterator.hasNext()
				; ) {

			final SiprtRoute route = iterator.next();

			final PbOptional<CsObjectRecordName> backendRouteName =
					route.getConfig().getBackendRouteName();

			// A route without a backend name never matches.
			if (backendRouteName.isPresent() && backendRouteName.get().equals(objectName)) {
				extractedInstances.add(route);
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link TelrtRouteSv objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link TelrtRouteSv} instances.
	 */
	private static ImmutableList<TelrtRouteSv> extractReferencingTelrtRouteSvs(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		PbArguments.checkNotNull(objectName, "objectName");
		PbArguments.checkNotNull(objectTableBuilder, "objectTable");

		// Collects TelrtRouteSv wrappers whose backend name equals objectName, in iteration order.
		final ImmutableList.Builder<TelrtRouteSv> extractedInstances = ImmutableList.builder();

		for (final CsSortObjectTable.Builder.ObjectIterator<TelrtRouteSv> iterator = objectTableBuilder.telrtRouteSvs().iterator()
				; iterator.hasNext()
				; ) {

			final TelrtRouteSv route = iterator.next();

			final PbOptional<CsObjectRecordName> backendName =
					route.getConfig().getBackendName();

			// A supervision without a backend name never matches.
			if (backendName.isPresent() && backendName.get().equals(objectName)) {
				extractedInstances.add(route);
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}

	/**
	 * Extracts all {@link UsrDirectory objects} that reference the given
	 * {@link CsObjectRecordName object name} from the given {@link CsObjectTable object table builder}.
	 *
	 * @param objectName The {@link CsObjectRecordName object name} to look for.
	 * @param objectTableBuilder The {@link CsObjectTable.Builder} instance to extract the referencing instances from.
	 * @param removeExtractedInstances Whether to remove the extracted instances from the given
	 *                                 {@link CsObjectTable.Builder}.
	 * @return An {@link ImmutableList} containing all referencing {@link UsrDirectory} instances.
	 */
	private static ImmutableList<UsrDirectory> extractReferencingUsrDirectories(
			CsObjectRecordName objectName,
			CsObjectTable.Builder objectTableBuilder,
			boolean removeExtractedInstances) {

		PbArguments.checkNotNull(objectName, "objectName");
		PbArguments.checkNotNull(objectTableBuilder, "objectTable");

		// Collects UsrDirectory wrappers whose backend directory name equals objectName, in
		// iteration order.
		final ImmutableList.Builder<UsrDirectory> extractedInstances = ImmutableList.builder();

		for (final CsSortObjectTable.Builder.ObjectIterator<UsrDirectory> iterator = objectTableBuilder.usrDirectories().iterator()
				; iterator.hasNext()
				; ) {

			final UsrDirectory userDirectory = iterator.next();

			final PbOptional<CsObjectRecordName> backendDirectoryName =
					userDirectory.getConfig().getBackendDirectoryName();

			// A directory without a backend name never matches.
			if (backendDirectoryName.isPresent() && backendDirectoryName.get().equals(objectName)) {
				extractedInstances.add(userDirectory);
				iterator.remove(removeExtractedInstances);
			}
		}

		return extractedInstances.build();
	}
}

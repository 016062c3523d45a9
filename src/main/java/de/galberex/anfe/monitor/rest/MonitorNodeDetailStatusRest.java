package de.galberex.anfe.monitor.rest;

import de.galberex.anfe.monitor.status.MonitorNodeDetailStatus;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredClientList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegisteredSfBEndpointList;
import de.galberex.anfe.monitor.status.MonitorNodeDetailStatusRegistrationInformationList;
import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anynodemon.status.IpcClientState;
import de.galberex.anynodemon.status.IpcClientTransport;
import de.galberex.anynodemon.status.NodeDetailStatusTransportConnectionList;
import de.galberex.anynodemon.status.NodeType;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.anynodemon.status.SipTransportState;
import de.galberex.anynodemon.status.UcmaApplicationState;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceStatus;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;

/**
 * Utility class used to translate the status of Monitor Nodes going to or coming over a REST API to/from their Dom object
 * representations. The general naming scheme for REST items uses camel case. Where the JSON name differs from the
 * status field, the constant name carries the JSON name as suffix after a double underscore.
 */

public final class MonitorNodeDetailStatusRest
{

   /** prefix used in status to identify the NW status enum constants */
   private static final String IN_NW_INTERFACE_STATUS_PREFIX = "IN_NW_INTERFACE_STATUS_";

   /**
    * Returns the JSON representation of the status with the default {@link DateTimeIsoFormat}.
    *
    * @param status the status to translate to the JSON document
    * @return the json representation
    */
   public static JsonObject toJson ( MonitorNodeDetailStatus status )
   {
      // Delegates to the two-argument form using the default ISO format for timestamps.
      return toJson( status, DateTimeIsoFormat.getDefault() );
   }

   /**
    * Returns the JSON representation of the status.
    *
    * @param status the status to translate to the JSON document
    * @param dtiso the dtiso to employ
    * @return the json representation
    */
   public static JsonObject toJson ( MonitorNodeDetailStatus status, DateTimeIsoFormat dtiso )
   {
      // A null status is rejected before any output is built.
      PbArguments.checkNotNull( status, "status" );

      JsonObject.Builder root = JsonObject.Builder.newInstance();

      NodeType type = status.getType();

      // The comment field is published under the JSON name "displayName".
      root.putString( Values.NAME.toString(), status.getComment() );
      root.putBool( Values.ENABLED.toString(), status.isEnabled() );
      root.putBool( Values.OPERATIONAL.toString(), status.isOperational() );

      // network state is optional
      PbOptional< InNwInterfaceStatus > networkStateOptional = status.getNetworkState();
      // A node without a network state gets no networkState key at all.
      if ( networkStateOptional.isPresent() )
      {
         root.putString( Values.NETWORK_STATE.toString(), networkStateToString( networkStateOptional.get() ) );
      }

      RegistrationState registrationState = status.getRegistrationState();
      // NONE is not written at all, so readers see a missing registrationState rather than the
      // NONE value.
      if ( registrationState != RegistrationState.NONE )
      {
         root.putString( Values.REGISTRATION_STATE.toString(), registrationState.toString() );
      }
      root.putBool( Values.SIP_SRV_ENABLED.toString(), status.isSipSrvEnabled() );


      MonitorNodeDetailStatusRegistrationInformationList registrationList = status.getRegistrationList();
      if ( !registrationList.isEmpty() )
      {
         // Empty lists are left out entirely, so a missing array means the list is empty.
         root.putArray( Stores.REGISTRATION_LIST.toString(), MonitorNodeDetailStatusRegistrationInformationListRest.toJsonList( registrationList ) );
      }

      root.putInt( Values.REGISTRARS_CONFIGURED.toString(), status.getRegistrarsConfigured().intValue() );

      root.putInt( Values.MAX_REGISTERED_CLIENTS.toString(), status.getMaxRegisteredClients().intValue() );

      NodeDetailStatusTransportConnectionList connections = status.getTransportConnections();
      if ( !connections.isEmpty() )
      {
         root.putArray( Stores.TRANSPORT_CONNECTIONS.toString(), NodeDetailStatusTransportConnectionListRest.toJsonList( connections ) );
      }

      // sessions group
      JsonObject.Builder jsonSessions = JsonObject.Builder.newInstance();
      // Call counts are always written for every node type. They are nested under the sessions
      // group.
      jsonSessions.putInt( Values.INCOMING_CALLS.toString(), status.getIncomingCalls().intValue() );
      jsonSessions.putInt( Values.OUTGOING_CALLS.toString(), status.getOutgoingCalls().intValue() );
      JsonObject sessions = jsonSessions.build();
      root.putObject( Values.SESSIONS.toString(), sessions );


      // Only SIP and UCMA nodes receive type-specific groups. Every other type gets just the
      // common fields written above.
      switch ( type )
      {
         case SIP:
         {
            PbOptional< InAddress > inAddress = status.getInAddress();
            if ( inAddress.isPresent() )
            {
               root.putString( Values.NETWORK_ADDRESS__IP_ADDRESS.toString(), inAddress.get().toString() );
            }

            root.putBool( Values.NAT_TRAVERSAL_ENABLED.toString(), status.isNatTraversalEnabled() );

            PbOptional< SipsnIri > sipDomain = status.getRemoteSipDomain();
            if ( sipDomain.isPresent() )
            {
               root.putString( Values.REMOTE_SIP_DOMAIN.toString(), sipDomain.get().toString() );
            }

            MonitorNodeDetailStatusRegisteredClientList registeredClients = status.getRegisteredClientList();
            if ( !registeredClients.isEmpty() )
            {
               root.putArray( Stores.REGISTERED_CLIENT_LIST.toString(), MonitorNodeDetailStatusRegisteredClientListRest.toJsonList( registeredClients, dtiso ) );
            }

            // local ports group
            JsonObject.Builder jsonLocalPorts = JsonObject.Builder.newInstance();

            // local ports > udp
            JsonObject.Builder jsonLocalPortsUdp = JsonObject.Builder.newInstance();
            boolean sipUdpEnabled = status.isSipUdpEnabled();
            // The enabled flag is always written, while the port is written only when the
            // transport is enabled. A disabled transport therefore has no "port" key in its group.
            jsonLocalPortsUdp.putBool( Values.SIP_UDP_ENABLED__ENABLED.toString(), sipUdpEnabled );
            if ( sipUdpEnabled )
            {
               jsonLocalPortsUdp.putInt( Values.SIP_UDP_PORT__PORT.toString(), status.getSipUdpPort().intValue() );
            }

            JsonObject jsonSegmentLocalPortsUdp = jsonLocalPortsUdp.build();

            jsonLocalPorts.putObject( Values.UDP.toString(), jsonSegmentLocalPortsUdp );

            // local ports > tcp
            JsonObject.Builder jsonLocalPortsTcp = JsonObject.Builder.newInstance();
            boolean sipTcpEnabled = status.isSipTcpEnabled();
            jsonLocalPortsTcp.putBool( Values.SIP_TCP_ENABLED__ENABLED.toString(), sipTcpEnabled );
            if ( sipTcpEnabled )
            {
               jsonLocalPortsTcp.putInt( Values.SIP_TCP_PORT__PORT.toString(), status.getSipTcpPort().intValue() );
            }

            JsonObject jsonSegmentLocalPortsTcp = jsonLocalPortsTcp.build();

            jsonLocalPorts.putObject( Values.TCP.toString(), jsonSegmentLocalPortsTcp );

            // local ports > tls
            JsonObject.Builder jsonLocalPortsTls = JsonObject.Builder.newInstance();
            boolean sipTlsEnabled = status.isSipTlsEnabled();
            jsonLocalPortsTls.putBool( Values.SIP_TLS_ENABLED__ENABLED.toString(), sipTlsEnabled );
            if ( sipTlsEnabled )
            {
               jsonLocalPortsTls.putInt( Values.SIP_TLS_PORT__PORT.toString(), status.getSipTlsPort().intValue() );
            }

            JsonObject jsonSegmentLocalPortsTls = jsonLocalPortsTls.build();

            jsonLocalPorts.putObject( Values.TLS.toString(), jsonSegmentLocalPortsTls );

            JsonObject segmentLocalPorts = jsonLocalPorts.build();

            root.putObject( Values.LOCAL_PORTS.toString(), segmentLocalPorts );

            PbOptional< SipTransportState > sipTransportState = status.getSipTransportState();
            if ( sipTransportState.isPresent() )
            {
               root.putString( Values.SIP_TRANSPORT_STATE.toString(), sipTransportState.get().toString() );
            }

            // options packets group
            JsonObject.Builder jsonOptionsPackets = JsonObject.Builder.newInstance();

            // options packets > received
            JsonObject.Builder jsonOptionsPacketsReceived = JsonObject.Builder.newInstance();

            PbOptional< PbIntUnsigned > sipReceivedOptionsSuccess = status.getSipReceivedOptionsSuccess();
            if ( sipReceivedOptionsSuccess.isPresent() )
            {
               jsonOptionsPacketsReceived.putInt( Values.SIP_RECEIVED_OPTIONS_SUCCESS__SUCCESS.toString(), sipReceivedOptionsSuccess.get().intValue() );
            }

            PbOptional< PbIntUnsigned > sipReceivedOptionsFailed = status.getSipReceivedOptionsFailed();
            if ( sipReceivedOptionsFailed.isPresent() )
            {
               jsonOptionsPacketsReceived.putInt( Values.SIP_RECEIVED_OPTIONS_FAILED__FAILED.toString(), sipReceivedOptionsFailed.get().intValue() );
            }

            JsonObject jsonSegmentOptionsPacketsReceived = jsonOptionsPacketsReceived.build();

            jsonOptionsPackets.putObject( Values.RECEIVED.toString(), jsonSegmentOptionsPacketsReceived );

            // options packets > sent
            JsonObject.Builder jsonOptionsPacketsSend = JsonObject.Builder.newInstance();

            PbOptional< PbIntUnsigned > sipSendOptionsSuccess = status.getSipSendOptionsSuccess();
            if ( sipSendOptionsSuccess.isPresent() )
            {
               jsonOptionsPacketsSend.putInt( Values.SIP_SEND_OPTIONS_SUCCESS__SUCCESS.toString(), sipSendOptionsSuccess.get().intValue() );
            }

            PbOptional< PbIntUnsigned > sipSendOptionsFailed = status.getSipSendOptionsFailed();
            if ( sipSendOptionsFailed.isPresent() )
            {
               jsonOptionsPacketsSend.putInt( Values.SIP_SEND_OPTIONS_FAILED__FAILED.toString(), sipSendOptionsFailed.get().intValue() );
            }

            JsonObject jsonSegmentOptionsPacketsSend = jsonOptionsPacketsSend.build();

            jsonOptionsPackets.putObject( Values.SENT.toString(), jsonSegmentOptionsPacketsSend );

            JsonObject segmentOptionsPackets = jsonOptionsPackets.build();

            root.putObject( Values.OPTIONS_PACKETS.toString(), segmentOptionsPackets );

            // port ranges
            JsonObject.Builder jsonPortRanges = JsonObject.Builder.newInstance();

            // port range > udp
            PbOptional< InUdpPortRange > networkUdpPortRangeAccess = status.getNetworkUdpPortRange();
            if ( networkUdpPortRangeAccess.isPresent() )
            {
               JsonObject jsonSegmentUdpNetworkPortRange = InUdpPortRangeRest.toJson( networkUdpPortRangeAccess.get() );
               jsonPortRanges.putObject( Stores.NETWORK_UDP_PORT_RANGE__UDP.toString(), jsonSegmentUdpNetworkPortRange );
            }
            else
            {
               // create dummy
               jsonPortRanges.putObject( Stores.NETWORK_UDP_PORT_RANGE__UDP.toString(), InUdpPortRangeRest.toJson( InUdpPortRange.newInstance( UdpPort.newInstance( 1 ),
                                                                                                                                              65534 ) ) );
            }

            // port range > tcp
            PbOptional< InTcpPortRange > networkTcpPortRangeAccess = status.getNetworkTcpPortRange();
            if ( networkTcpPortRangeAccess.isPresent() )
            {
               JsonObject jsonSegmentTcpNetworkPortRange = InTcpPortRangeRest.toJson( networkTcpPortRangeAccess.get() );
               jsonPortRanges.putObject( Stores.NETWORK_TCP_PORT_RANGE__TCP.toString(), jsonSegmentTcpNetworkPortRange );
            }
            else
            {
               // create dummy
               jsonPortRanges.putObject( Stores.NETWORK_TCP_PORT_RANGE__TCP.toString(), InTcpPortRangeRest.toJson( InTcpPortRange.newInstance( TcpPort.newInstance( 1 ),
                                                                                                                                              65534 ) ) );
            }

            JsonObject segmentPortRanges = jsonPortRanges.build();

            root.putObject( Values.PORT_RANGES.toString(), segmentPortRanges );

            break;
         }
         case UCMA:
         {
            // The tapi group is always written, even when it is empty because no line count is
            // present.
            JsonObject.Builder jsonTapi = JsonObject.Builder.newInstance();
            PbOptional< PbIntUnsigned > ucmaUsedTapiLines = status.getUcmaUsedTapiLines();
            if ( ucmaUsedTapiLines.isPresent() )
            {
               jsonTapi.putInt( Values.UCMA_USED_TAPI_LINES__USED_LINES.toString(), ucmaUsedTapiLines.get().intValue() );
            }
            root.putObject( Values.TAPI.toString(), jsonTapi.build() );

            MonitorNodeDetailStatusRegisteredSfBEndpointList registeredEndpoints = status.getUcmaRegisteredEndpoints();
            // Unlike the other lists, the registered endpoints are written even when the list is
            // empty, so UCMA nodes always carry this array.
            root.putArray( Stores.UCMA_REGISTERED_ENDPOINTS__REGISTERED_ENDPOINTS.toString(), MonitorNodeDetailStatusRegisteredSfBEndpointListRest.toJsonList( registeredEndpoints ) );

            // ipc client group
            JsonObject.Builder jsonIpcClient = JsonObject.Builder.newInstance();

            PbOptional< String > ipcClientIpAddress = status.getIpcClientIpAddress();
            if ( ipcClientIpAddress.isPresent() )
            {
               jsonIpcClient.putString( Values.IPC_CLIENT_IP_ADDRESS__IP_ADDRESS.toString(), ipcClientIpAddress.get() );
            }

            PbOptional< TcpPort > ipcClientPort = status.getIpcClientPort();
            if ( ipcClientPort.isPresent() )
            {
               jsonIpcClient.putInt( Values.IPC_CLIENT_PORT__PORT.toString(), ipcClientPort.get().intValue() );
            }

            PbOptional< IpcClientTransport > ipcClientTransport = status.getIpcClientTransport();
            if ( ipcClientTransport.isPresent() )
            {
               jsonIpcClient.putString( Values.IPC_CLIENT_TRANSPORT__TRANSPORT.toString(), ipcClientTransport.get().toString() );
            }

            PbOptional< Boolean > ipcClientConnected = status.getIpcClientConnected();
            if ( ipcClientConnected.isPresent() )
            {
               jsonIpcClient.putBool( Values.IPC_CLIENT_CONNECTED.toString(), ipcClientConnected.get().booleanValue() );
            }

            PbOptional< IpcClientState > ipcClientState = status.getIpcClientState();
            if ( ipcClientState.isPresent() )
            {
               jsonIpcClient.putString( Values.IPC_CLIENT_STATE.toString(), ipcClientState.get().toString() );
            }

            PbOptional< String > ucmaServiceVersion = status.getUcmaServiceVersion();
            if ( ucmaServiceVersion.isPresent() )
            {
               jsonIpcClient.putString( Values.UCMA_SERVICE_VERSION.toString(), ucmaServiceVersion.get() );
            }

            PbOptional< PbIntUnsigned > ucmaPlatformVersion = status.getUcmaPlatformVersion();
            if ( ucmaPlatformVersion.isPresent() )
            {
               jsonIpcClient.putInt( Values.UCMA_PLATFORM_VERSION.toString(), ucmaPlatformVersion.get().intValue() );
            }

            root.putObject( Values.IPC_CLIENT.toString(), jsonIpcClient.build() );

            // ucma application group
            JsonObject.Builder jsonUcmaApplication = JsonObject.Builder.newInstance();

            PbOptional< String > ucmaApplicationId = status.getUcmaApplicationId();
            if ( ucmaApplicationId.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_ID__ID.toString(), ucmaApplicationId.get() );
            }

            PbOptional< UcmaApplicationState > ucmaApplicationState = status.getUcmaApplicationState();
            if ( ucmaApplicationState.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_STATE__STATE.toString(), ucmaApplicationState.get().toString() );
            }

            // save failure reason and details in one field
            StringBuilder failureReasonDetails = new StringBuilder();

            PbOptional< String > ucmaApplicationFailureReason = status.getUcmaApplicationFailureReason();
            if ( ucmaApplicationFailureReason.isPresent() )
            {
               failureReasonDetails.append( ucmaApplicationFailureReason.get() );
            }

            PbOptional< String > ucmaApplicationFailureDetails = status.getUcmaApplicationFailureDetails();
            if ( ucmaApplicationFailureDetails.isPresent() )
            {
               failureReasonDetails.append( "(" ).append( ucmaApplicationFailureDetails.get() ).append( ")" );
            }

            jsonUcmaApplication.putString( Values.FAILURE_DETAILS.toString(), failureReasonDetails.toString() );

            PbOptional< String > ucmaApplicationDisplayName = status.getUcmaApplicationDisplayName();
            if ( ucmaApplicationDisplayName.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_DISPLAY_NAME__DISPLAY_NAME.toString(), ucmaApplicationDisplayName.get() );
            }

            PbOptional< String > ucmaApplicationSipUri = status.getUcmaApplicationSipUri();
            if ( ucmaApplicationSipUri.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_SIP_URI__SIP_URI.toString(), ucmaApplicationSipUri.get() );
            }

            PbOptional< String > ucmaApplicationPhoneNumber = status.getUcmaApplicationPhoneNumber();
            if ( ucmaApplicationPhoneNumber.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_PHONE_NUMBER__PHONE_NUMBER.toString(), ucmaApplicationPhoneNumber.get() );
            }

            PbOptional< String > ucmaApplicationProxyHost = status.getUcmaApplicationProxyHost();
            if ( ucmaApplicationProxyHost.isPresent() )
            {
               jsonUcmaApplication.putString( Values.UCMA_APPLICATION_PROXY_HOST__PROXY_HOST.toString(), ucmaApplicationProxyHost.get() );
            }

            PbOptional< TcpPort > ucmaApplicationProxyPort = status.getUcmaApplicationProxyPort();
            if ( ucmaApplicationProxyPort.isPresent() )
            {
               jsonUcmaApplication.putInt( Values.UCMA_APPLICATION_PROXY_PORT__PROXY_PORT.toString(), ucmaApplicationProxyPort.get().intValue() );
            }

            root.putObject( Values.UCMA_APPLICATION.toString(), jsonUcmaApplication.build() );

            // ucma users group
            JsonObject.Builder jsonUcmaUsers = JsonObject.Builder.newInstance();

            PbOptional< PbIntUnsigned > ucmaUsersSfbAccount = status.getUcmaUsersSfbAccount();
            if ( ucmaUsersSfbAccount.isPresent() )
            {
               jsonUcmaUsers.putInt( Values.UCMA_USERS_SFB_ACCOUNT__WITH_SFB_ACCOUNT.toString(), ucmaUsersSfbAccount.get().intValue() );
            }

            PbOptional< PbIntUnsigned > ucmaUsersSfbAccountPhone = status.getUcmaUsersSfbAccountPhone();
            if ( ucmaUsersSfbAccountPhone.isPresent() )
            {
               jsonUcmaUsers.putInt( Values.UCMA_USERS_SFB_ACCOUNT_PHONE__WITH_PHONE_NUMBER_IN_SFB_ACCOUNT.toString(), ucmaUsersSfbAccountPhone.get().intValue() );
            }

            PbOptional< PbIntUnsigned > ucmaUsersNoSfbAccount = status.getUcmaUsersNoSfbAccount();
            if ( ucmaUsersNoSfbAccount.isPresent() )
            {
               jsonUcmaUsers.putInt( Values.UCMA_USERS_NO_SFB_ACCOUNT__WITHOUT_SFB_ACCOUNT.toString(), ucmaUsersNoSfbAccount.get().intValue() );
            }

            PbOptional< PbIntUnsigned > ucmaUsersMessageWaiting = status.getUcmaUsersMessageWaiting();
            if ( ucmaUsersMessageWaiting.isPresent() )
            {
               jsonUcmaUsers.putInt( Values.UCMA_USERS_MESSAGE_WAITING__WITH_MWI_STATUS_SIGNALING_ENABLED.toString(), ucmaUsersMessageWaiting.get().intValue() );
            }

            PbOptional< DateTime > ucmaLastUserChangeNotify = status.getUcmaLastUserChangeNotify();
            if ( ucmaLastUserChangeNotify.isPresent() )
            {
               // Timestamps use the caller's dtiso format here, while copyWithJson parses with
               // DateTimeIsoFormat.dateFromString without passing a format.
               jsonUcmaUsers.putString( Values.UCMA_LAST_USER_CHANGE_NOTIFY__LAST_CHANGE_NOTIFICATION.toString(), DateTimeIsoFormat.dateToString( ucmaLastUserChangeNotify.get(), dtiso ) );
            }

            PbOptional< DateTime > ucmaLastUserRefresh = status.getUcmaLastUserRefresh();
            if ( ucmaLastUserRefresh.isPresent() )
            {
               jsonUcmaUsers.putString( Values.UCMA_LAST_USER_REFRESH__LAST_UPDATE.toString(), DateTimeIsoFormat.dateToString( ucmaLastUserRefresh.get(), dtiso ) );
            }

            root.putObject( Values.DOMAIN_USERS.toString(), jsonUcmaUsers.build() );

            break;
         }
         default:

            break;
      }

      return root.build();
   }

   /**
    * Parses the given JSON document as status object.
    *
    * @param json the document to parse from
    * @return the status created from the document
    */
   public static MonitorNodeDetailStatus fromJson ( JsonObject json )
   {
      // Parsing starts from the default instance, so every key missing from the JSON keeps its
      // default value.
      return copyWithJson( MonitorNodeDetailStatus.getDefaultInstance(), json );
   }

   /**
    * Creates a new status object by using the source status and merging the given json continuous in the returned copy.
    *
    * @param source the base status to use
    * @param json the json with the diff
    * @return a new status based on the first one with updates from the JSON object
    */
   public static MonitorNodeDetailStatus copyWithJson ( final MonitorNodeDetailStatus source, final JsonObject json )
   {
      // Both arguments must be non-null. The json check reports its argument under the name
      // "object".
      PbArguments.checkNotNull( source, "source" );
      PbArguments.checkNotNull( json, "object" );

      // All fields begin as copies from source. Each key found in the JSON then overwrites its
      // field, so a partial document acts as a diff. Keys that are absent or fail to parse leave
      // the source value unchanged.
      MonitorNodeDetailStatus.Builder builder = source.newBuilder();
      PbOptional< String > nameOpt = json.getString( Values.NAME.toString() );

      if ( nameOpt.isPresent() )
      {
         builder.setComment( nameOpt.get() );
      }

      PbOptional< Boolean > enabledOpt = json.getBool( Values.ENABLED.toString() );

      if ( enabledOpt.isPresent() )
      {
         builder.setEnabled( enabledOpt.get() );
      }

      PbOptional< Boolean > operationalOpt = json.getBool( Values.OPERATIONAL.toString() );
      if ( operationalOpt.isPresent() )
      {
         builder.setOperational( operationalOpt.get() );
      }

      PbOptional< InNwInterfaceStatus > networkStateOpt = networkStateFromString( json.getString( Values.NETWORK_STATE.toString() ) );
      if ( networkStateOpt.isPresent() )
      {
         builder.setNetworkState( networkStateOpt.get() );
      }

      PbOptional< SipsnIri > sipDomainOpt = SipsnIri.fromString( json.getString( Values.REMOTE_SIP_DOMAIN.toString() ) );
      if ( sipDomainOpt.isPresent() )
      {
         // The setter takes the Optional itself rather than the unwrapped value. Several setters
         // below follow the same pattern.
         builder.setRemoteSipDomain( sipDomainOpt );
      }

      PbOptional< RegistrationState > registrationStateOpt = RegistrationState.fromString( json.getString( Values.REGISTRATION_STATE.toString() ) );
      if ( registrationStateOpt.isPresent() )
      {
         builder.setRegistrationState( registrationStateOpt.get() );
      }

      // Ports and counts pass through fromInt. A value it rejects comes back empty and is skipped
      // like a missing key.
      JsonObject localPorts = subObject( json, Values.LOCAL_PORTS );
      JsonObject udpLocalPorts = subObject( localPorts, Values.UDP );
      JsonObject tcpLocalPorts = subObject( localPorts, Values.TCP );
      JsonObject tlsLocalPorts = subObject( localPorts, Values.TLS );
      PbOptional< SipsnPort > sipUdpPortOpt = SipsnPort.fromInt( udpLocalPorts.getInt( Values.SIP_UDP_PORT__PORT.toString() ) );
      if ( sipUdpPortOpt.isPresent() )
      {
         builder.setSipUdpPort( sipUdpPortOpt.get() );
      }

      PbOptional< SipsnPort > sipTcpPortOpt = SipsnPort.fromInt( tcpLocalPorts.getInt( Values.SIP_TCP_PORT__PORT.toString() ) );
      if ( sipTcpPortOpt.isPresent() )
      {
         builder.setSipTcpPort( sipTcpPortOpt.get() );
      }

      PbOptional< SipsnPort > sipTlsPortOpt = SipsnPort.fromInt( tlsLocalPorts.getInt( Values.SIP_TLS_PORT__PORT.toString() ) );
      if ( sipTlsPortOpt.isPresent() )
      {
         builder.setSipTlsPort( sipTlsPortOpt.get() );
      }

      PbOptional< Boolean > sipUdpEnabledOpt = udpLocalPorts.getBool( Values.SIP_UDP_ENABLED__ENABLED.toString() );
      if ( sipUdpEnabledOpt.isPresent() )
      {
         builder.setSipUdpEnabled( sipUdpEnabledOpt.get() );
      }

      PbOptional< Boolean > sipTcpEnabledOpt = tcpLocalPorts.getBool( Values.SIP_TCP_ENABLED__ENABLED.toString() );
      if ( sipTcpEnabledOpt.isPresent() )
      {
         builder.setSipTcpEnabled( sipTcpEnabledOpt.get() );
      }

      PbOptional< Boolean > sipTlsEnabledOpt = tlsLocalPorts.getBool( Values.SIP_TLS_ENABLED__ENABLED.toString() );
      if ( sipTlsEnabledOpt.isPresent() )
      {
         builder.setSipTlsEnabled( sipTlsEnabledOpt.get() );
      }

      JsonObject optionsPackets = subObject( json, Values.OPTIONS_PACKETS );
      JsonObject optionsReceived = subObject( optionsPackets, Values.RECEIVED );
      JsonObject optionsSent = subObject( optionsPackets, Values.SENT );
      PbOptional< PbIntUnsigned > sipReceivedOptionsSuccess = PbIntUnsigned.fromInt( optionsReceived.getInt( Values.SIP_RECEIVED_OPTIONS_SUCCESS__SUCCESS.toString() ) );
      if ( sipReceivedOptionsSuccess.isPresent() )
      {
         builder.setSipReceivedOptionsSuccess( sipReceivedOptionsSuccess );
      }

      PbOptional< PbIntUnsigned > sipReceivedOptionsFailure = PbIntUnsigned.fromInt( optionsReceived.getInt( Values.SIP_RECEIVED_OPTIONS_FAILED__FAILED.toString() ) );
      if ( sipReceivedOptionsFailure.isPresent() )
      {
         builder.setSipReceivedOptionsFailed( sipReceivedOptionsFailure );
      }

      PbOptional< PbIntUnsigned > sipSendOptionsSuccess = PbIntUnsigned.fromInt( optionsSent.getInt( Values.SIP_SEND_OPTIONS_SUCCESS__SUCCESS.toString() ) );
      if ( sipSendOptionsSuccess.isPresent() )
      {
         builder.setSipSendOptionsSuccess( sipSendOptionsSuccess );
      }

      PbOptional< PbIntUnsigned > sipSendOptionsFailure = PbIntUnsigned.fromInt( optionsSent.getInt( Values.SIP_SEND_OPTIONS_FAILED__FAILED.toString() ) );
      if ( sipSendOptionsFailure.isPresent() )
      {
         builder.setSipSendOptionsFailed( sipSendOptionsFailure );
      }

      PbOptional< Boolean > natTraversalEnabled = json.getBool( Values.NAT_TRAVERSAL_ENABLED.toString() );
      if ( natTraversalEnabled.isPresent() )
      {
         builder.setNatTraversalEnabled( natTraversalEnabled.get() );
      }

      // A list present in the JSON replaces the source list as a whole; entries are not merged.
      PbOptional< JsonArray > registeredClientsJson = json.tryGetArray( Stores.REGISTERED_CLIENT_LIST.toString() );
      if ( registeredClientsJson.isPresent() )
      {
         MonitorNodeDetailStatusRegisteredClientList registeredClientsList = MonitorNodeDetailStatusRegisteredClientListRest.fromJsonList( registeredClientsJson.get() );
         builder.setRegisteredClientList( registeredClientsList );
      }

      PbOptional< JsonArray > transportConnectionsJson = json.tryGetArray( Stores.TRANSPORT_CONNECTIONS.toString() );
      if ( transportConnectionsJson.isPresent() )
      {
         NodeDetailStatusTransportConnectionList connections = NodeDetailStatusTransportConnectionListRest.fromJsonList( transportConnectionsJson.get() );
         builder.setTransportConnections( connections );
      }

      // ipc client
      PbOptional< JsonObject > ipcClientObjectOptional = json.getObject( Values.IPC_CLIENT.toString() );
      if ( ipcClientObjectOptional.isPresent() )
      {
         PbOptional< String > ipcClientIpAddressOptional = ipcClientObjectOptional.get().getString( Values.IPC_CLIENT_IP_ADDRESS__IP_ADDRESS.toString() );
         if ( ipcClientIpAddressOptional.isPresent() )
         {
            builder.setIpcClientIpAddress( ipcClientIpAddressOptional );
         }

         PbOptional< TcpPort> ipcClientPortOptional = TcpPort.fromInt( ipcClientObjectOptional.get().getInt( Values.IPC_CLIENT_PORT__PORT.toString() ) );
         if ( ipcClientPortOptional.isPresent() )
         {
            builder.setIpcClientPort( ipcClientPortOptional );
         }

         PbOptional< IpcClientTransport > ipcClientTransportOptional = IpcClientTransport.fromString( ipcClientObjectOptional.get().getString( Values.IPC_CLIENT_TRANSPORT__TRANSPORT.toString() ) );
         if ( ipcClientTransportOptional.isPresent() )
         {
            builder.setIpcClientTransport( ipcClientTransportOptional );
         }

         PbOptional< Boolean > ipcClientConnectedOptional = ipcClientObjectOptional.get().getBool( Values.IPC_CLIENT_CONNECTED.toString() );
         if ( ipcClientConnectedOptional.isPresent() )
         {
            builder.setIpcClientConnected( ipcClientConnectedOptional );
         }

         PbOptional< IpcClientState > ipcClientStateOptional = IpcClientState.fromString( ipcClientObjectOptional.get().getString( Values.IPC_CLIENT_STATE.toString() ) );
         if ( ipcClientStateOptional.isPresent() )
         {
            builder.setIpcClientState( ipcClientStateOptional.get() );
         }

         PbOptional< String > ucmaServiceVersionOptional = ipcClientObjectOptional.get().getString( Values.UCMA_SERVICE_VERSION.toString() );
         if ( ucmaServiceVersionOptional.isPresent() )
         {
            builder.setUcmaServiceVersion( ucmaServiceVersionOptional );
         }

         PbOptional< PbIntUnsigned > ucmaPlatformVersionOptional = PbIntUnsigned.fromInt( ipcClientObjectOptional.get().getInt( Values.UCMA_PLATFORM_VERSION.toString() ) );
         if ( ucmaPlatformVersionOptional.isPresent() )
         {
            builder.setUcmaPlatformVersion( ucmaPlatformVersionOptional );
         }
      }

      // ucma application
      PbOptional< JsonObject > ucmaApplicationObjectOptional = json.getObject( Values.UCMA_APPLICATION.toString() );
      if ( ucmaApplicationObjectOptional.isPresent() )
      {
         PbOptional< String > ucmaApplicationIdOptional = ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_ID__ID.toString() );
         if ( ucmaApplicationIdOptional.isPresent() )
         {
            builder.setUcmaApplicationId( ucmaApplicationIdOptional );
         }

         PbOptional< String> failureDetailsOptional = ucmaApplicationObjectOptional.get().getString( Values.FAILURE_DETAILS.toString() );
         // An empty string means neither a reason nor details was present when writing, so nothing
         // is restored and the source values stay as they were.
         if ( failureDetailsOptional.isPresent() && !failureDetailsOptional.get().isEmpty() )
         {
            // The reason and details were joined as "reason(details)" in toJson, so splitting on
            // the first "(" separates them again. For example, "Timeout(no answer)" gives the
            // reason "Timeout" and the details "no answer(" minus its last character, which is "no
            // answer". A reason that itself contains "(" would be cut at that point, and anything
            // after a second "(" is not read back.
            String [] reasonAndDetailsArray = failureDetailsOptional.get().split( "\\(" );

            // When only details were written, the text starts with "(", so the reason read back
            // here is the empty string.
            String failureReason = reasonAndDetailsArray[0];
            builder.setUcmaApplicationFailureReason( failureReason );

            if ( reasonAndDetailsArray.length > 1 )
            {
               // Drops the last character, which is the closing ")" that toJson appends after the
               // details.
               String failureDetails = reasonAndDetailsArray[1].substring( 0, reasonAndDetailsArray[1].length() - 1 );
               builder.setUcmaApplicationFailureDetails( failureDetails );
            }
         }

         PbOptional< String > ucmaApplicationDisplayNameOptional = ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_DISPLAY_NAME__DISPLAY_NAME.toString() );
         if ( ucmaApplicationDisplayNameOptional.isPresent() )
         {
            builder.setUcmaApplicationDisplayName( ucmaApplicationDisplayNameOptional );
         }

         PbOptional< String > ucmaApplicationSipUriOptional = ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_SIP_URI__SIP_URI.toString() );
         if ( ucmaApplicationSipUriOptional.isPresent() )
         {
            builder.setUcmaApplicationSipUri( ucmaApplicationSipUriOptional );
         }

         PbOptional< String > ucmaApplicationPhoneNumberOptional = ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_PHONE_NUMBER__PHONE_NUMBER.toString() );
         if ( ucmaApplicationPhoneNumberOptional.isPresent() )
         {
            builder.setUcmaApplicationPhoneNumber( ucmaApplicationPhoneNumberOptional );
         }

         PbOptional< String > ucmaApplicationProxyHostOptional = ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_PROXY_HOST__PROXY_HOST.toString() );
         if ( ucmaApplicationProxyHostOptional.isPresent() )
         {
            builder.setUcmaApplicationProxyHost( ucmaApplicationProxyHostOptional );
         }

         PbOptional< TcpPort > ucmaApplicationProxyPortOptional = TcpPort.fromInt( ucmaApplicationObjectOptional.get().getInt( Values.UCMA_APPLICATION_PROXY_PORT__PROXY_PORT.toString() ) );
         if ( ucmaApplicationProxyPortOptional.isPresent() )
         {
            builder.setUcmaApplicationProxyPort( ucmaApplicationProxyPortOptional );
         }

         PbOptional< UcmaApplicationState > ucmaApplicationStateOptional = UcmaApplicationState.fromString( ucmaApplicationObjectOptional.get().getString( Values.UCMA_APPLICATION_STATE__STATE.toString() ) );
         if ( ucmaApplicationStateOptional.isPresent() )
         {
            builder.setUcmaApplicationState( ucmaApplicationStateOptional.get() );
         }
      }

      // domain users
      PbOptional< JsonObject > domainUsersObjectOptional = json.getObject( Values.DOMAIN_USERS.toString() );
      if ( domainUsersObjectOptional.isPresent() )
      {
         PbOptional< PbIntUnsigned > ucmaUserSfbAccountOptional = PbIntUnsigned.fromInt( domainUsersObjectOptional.get().getInt( Values.UCMA_USERS_SFB_ACCOUNT__WITH_SFB_ACCOUNT.toString() ) );
         if ( ucmaUserSfbAccountOptional.isPresent() )
         {
            builder.setUcmaUsersSfbAccount( ucmaUserSfbAccountOptional );
         }

         PbOptional< PbIntUnsigned > ucmaUserSfbAccountPhoneOptional = PbIntUnsigned.fromInt( domainUsersObjectOptional.get().getInt( Values.UCMA_USERS_SFB_ACCOUNT_PHONE__WITH_PHONE_NUMBER_IN_SFB_ACCOUNT.toString() ) );
         if ( ucmaUserSfbAccountPhoneOptional.isPresent() )
         {
            builder.setUcmaUsersSfbAccountPhone( ucmaUserSfbAccountPhoneOptional );
         }

         PbOptional< PbIntUnsigned > ucmaUserNoSfbAccountOptional = PbIntUnsigned.fromInt( domainUsersObjectOptional.get().getInt( Values.UCMA_USERS_NO_SFB_ACCOUNT__WITHOUT_SFB_ACCOUNT.toString() ) );
         if ( ucmaUserNoSfbAccountOptional.isPresent() )
         {
            builder.setUcmaUsersNoSfbAccount( ucmaUserNoSfbAccountOptional );
         }

         PbOptional< PbIntUnsigned > ucmaUserMessageWaitingOptional = PbIntUnsigned.fromInt( domainUsersObjectOptional.get().getInt( Values.UCMA_USERS_MESSAGE_WAITING__WITH_MWI_STATUS_SIGNALING_ENABLED.toString() ) );
         if ( ucmaUserMessageWaitingOptional.isPresent() )
         {
            builder.setUcmaUsersMessageWaiting( ucmaUserMessageWaitingOptional );
         }

         PbOptional< DateTime > ucmaLastUserChangeNotifyOptional = DateTimeIsoFormat.dateFromString( domainUsersObjectOptional.get().getString( Values.UCMA_LAST_USER_CHANGE_NOTIFY__LAST_CHANGE_NOTIFICATION.toString() ) );
         if ( ucmaLastUserChangeNotifyOptional.isPresent() )
         {
            builder.setUcmaLastUserChangeNotify( ucmaLastUserChangeNotifyOptional );
         }

         PbOptional< DateTime > ucmaLastUserRefreshOptional = DateTimeIsoFormat.dateFromString( domainUsersObjectOptional.get().getString( Values.UCMA_LAST_USER_REFRESH__LAST_UPDATE.toString() ) );
         if ( ucmaLastUserRefreshOptional.isPresent() )
         {
            builder.setUcmaLastUserRefresh( ucmaLastUserRefreshOptional );
         }
      }

      // ucma registered endpoints
      PbOptional< JsonArray > ucmaRegisteredEndpointsJson = json.tryGetArray( Stores.UCMA_REGISTERED_ENDPOINTS__REGISTERED_ENDPOINTS.toString() );
      if ( ucmaRegisteredEndpointsJson.isPresent() )
      {
         MonitorNodeDetailStatusRegisteredSfBEndpointList registeredEndpoints = MonitorNodeDetailStatusRegisteredSfBEndpointListRest.fromJsonList( ucmaRegisteredEndpointsJson.get() );
         builder.setUcmaRegisteredEndpoints( registeredEndpoints );
      }

      // tapi
      PbOptional< JsonObject > tapiObjectOptional = json.getObject( Values.TAPI.toString() );
      if ( tapiObjectOptional.isPresent() )
      {
         PbOptional< PbIntUnsigned > usedTapiLinesOptional = PbIntUnsigned.fromInt( tapiObjectOptional.get().getInt( Values.UCMA_USED_TAPI_LINES__USED_LINES.toString() ) );
         if ( usedTapiLinesOptional.isPresent() )
         {
            builder.setUcmaUsedTapiLines( usedTapiLinesOptional );
         }
      }

      // sessions group
      PbOptional< JsonObject > sessionsObjectOptional = json.getObject( Values.SESSIONS.toString() );
      if ( sessionsObjectOptional.isPresent() )
      {
         PbOptional< PbIntUnsigned > incomingCallsOptional = PbIntUnsigned.fromInt( sessionsObjectOptional.get().getInt( Values.INCOMING_CALLS.toString() ) );
         if ( incomingCallsOptional.isPresent() )
         {
            // Unlike most counts, the call counts are set unwrapped, after the presence check.
            builder.setIncomingCalls( incomingCallsOptional.get() );
         }

         PbOptional< PbIntUnsigned > outgoingCallsOptional = PbIntUnsigned.fromInt( sessionsObjectOptional.get().getInt( Values.OUTGOING_CALLS.toString() ) );
         if ( outgoingCallsOptional.isPresent() )
         {
            builder.setOutgoingCalls( outgoingCallsOptional.get() );
         }
      }

      PbOptional< InAddress > inAddressOptional = InAddress.fromString( json.getString( Values.NETWORK_ADDRESS__IP_ADDRESS.toString() ) );
      if ( inAddressOptional.isPresent() )
      {
         builder.setInAddress( inAddressOptional );
      }

      //network tcp port range
      JsonObject portRanges = subObject( json, Values.PORT_RANGES );
      PbOptional< JsonObject > networkTcpPortRangeJsonOptional = portRanges.getObject( Stores.NETWORK_TCP_PORT_RANGE__TCP.toString() );
      if ( networkTcpPortRangeJsonOptional.isPresent() )
      {
         // A range that cannot be restored is skipped rather than failing the whole parse. The
         // builder then keeps the source's TCP range.
         try
         {
            InTcpPortRange inTcpPortRange = InTcpPortRangeRest.fromJson( networkTcpPortRangeJsonOptional.get() );
            builder.setNetworkTcpPortRange( inTcpPortRange );
         }
         catch ( PbRestorationException e )
         {
            // invalid port range, just ignore this range
         }
      }

      //network udp port range
      PbOptional< JsonObject > networkUdpPortRangeJsonOptional = portRanges.getObject( Stores.NETWORK_UDP_PORT_RANGE__UDP.toString() );
      if ( networkUdpPortRangeJsonOptional.isPresent() )
      {
         // As with TCP, an invalid UDP range is ignored and the source's range is kept.
         try
         {
            InUdpPortRange inUdpPortRange = InUdpPortRangeRest.fromJson( networkUdpPortRangeJsonOptional.get() );
            builder.setNetworkUdpPortRange( inUdpPortRange );
         }
         catch ( PbRestorationException e )
         {
            // invalid port range, just ignore this range
         }
      }

      return builder.build();
   }


   /**
    * Takes the network state and converts it to its REST representation, which is the state without "IN_NW_INTERFACE_STATUS_".
    *
    * @param networkState the network state to convert
    * @return the converted status
    */
   private static String networkStateToString ( final InNwInterfaceStatus networkState )
   {
      // A null state is rejected. toJson only calls this method with a value taken from a present
      // Optional.
      PbArguments.checkNotNull( networkState, "networkState" );

      // Strips the shared enum prefix from the constant's name. For example, a constant printing
      // as "IN_NW_INTERFACE_STATUS_X" becomes "X". This relies on every InNwInterfaceStatus
      // constant's string form starting with IN_NW_INTERFACE_STATUS_PREFIX; a shorter string would
      // make substring throw.
      return networkState.toString().substring( IN_NW_INTERFACE_STATUS_PREFIX.length() );
   }

   /**
    * Takes the network state REST representation and converts it to its status object that can be used in the status,
    * which is the state with "IN_NW_INTERFACE_STATUS_" in front. If the optional network state is not present, an
    * empty optional is returned.
    *
    * @param networkState the network state to convert
    * @return the converted status
    */
   private static PbOptional< InNwInterfaceStatus > networkStateFromString ( final PbOptional< String > networkState )
   {
      // The Optional itself must not be null, though it may be empty.
      PbArguments.checkNotNull( networkState, "networkState" );

      if ( !networkState.isPresent() )
      {
         return PbOptional.empty();
      }

      // Puts back the prefix that networkStateToString removed, so "X" is looked up as
      // "IN_NW_INTERFACE_STATUS_X". An unknown name produces whatever
      // InNwInterfaceStatus.fromString returns for it, and the caller only applies a present
      // result.
      return InNwInterfaceStatus.fromString( IN_NW_INTERFACE_STATUS_PREFIX + networkState.get() );
   }

   /**
    * Returns the named group of the given document, or an empty object if the group is missing.
    *
    * @param json the document holding the group
    * @param name the name of the group
    * @return the group or an empty object
    */
   private static JsonObject subObject ( final JsonObject json, final Values name )
   {
      return json.getObject( name.toString() ).orElse( JsonObject.getDefaultInstance() );
   }

   /** hidden constructor */
   private MonitorNodeDetailStatusRest ()
   {
      // nothing is done here
   }

   /**
    * value names of the node detail status document
    */
   private enum Values
   {

      /** name of the name field */
      NAME( "displayName" ),
      /** name of the internally typed name field */
      NAME_INTERNAL( "nameInternal" ),
      /** name of the enabled field */
      ENABLED( "enabled" ),
      /** name of the type field */
      TYPE( "type" ),
      /** name of the operational field */
      OPERATIONAL( "operational" ),
      /** name of the network name field */
      NETWORK_NAME( "networkName" ),
      /** name of the network state field */
      NETWORK_STATE( "networkState" ),
      /** name of the sip domain field */
      REMOTE_SIP_DOMAIN( "remoteSipDomain" ),
      /** name of the registration state field */
      REGISTRATION_STATE( "registrationState" ),
      /** name of the sip udp port field */
      SIP_UDP_PORT__PORT( "port" ),
      /** name of the sip tcp port field */
      SIP_TCP_PORT__PORT( "port" ),
      /** name of the sip tls port field */
      SIP_TLS_PORT__PORT( "port" ),
      /** name of the sip udp enabled field */
      SIP_UDP_ENABLED__ENABLED( "enabled" ),
      /** name of the sip tcp enabled field */
      SIP_TCP_ENABLED__ENABLED( "enabled" ),
      /** name of the sip tls enabled field */
      SIP_TLS_ENABLED__ENABLED( "enabled" ),
      /** name of the sip srv enabled field */
      SIP_SRV_ENABLED( "sipSrvEnabled" ),
      /** name of the sip transport state field */
      SIP_TRANSPORT_STATE( "sipTransportState" ),
      /** name of the sip received options success field */
      SIP_RECEIVED_OPTIONS_SUCCESS__SUCCESS( "success" ),
      /** name of the sip received options failure field */
      SIP_RECEIVED_OPTIONS_FAILED__FAILED( "failed" ),
      /** name of the sip send options success field */
      SIP_SEND_OPTIONS_SUCCESS__SUCCESS( "success" ),
      /** name of the sip send options failure field */
      SIP_SEND_OPTIONS_FAILED__FAILED( "failed" ),
      /** name of the nat traversal enabled field */
      NAT_TRAVERSAL_ENABLED( "natTraversalEnabled" ),
      /** name of the registrars configured field */
      REGISTRARS_CONFIGURED( "registrarsConfigured" ),

      /** name of the max registered clients field */
      MAX_REGISTERED_CLIENTS( "maxRegisteredClients" ),

      /** name of the capi controller field */
      CAPI_CONTROLLER( "capiController" ),

      /** name of the capi device field */
      CAPI_DEVICE( "capiDevice" ),

      /** name of the capi manufacturer field */
      CAPI_MANUFACTURER( "capiManufacturer" ),

      /** name of the capi signaling protocol field */
      CAPI_SIGNALING_PROTOCOL( "capiSignalingProtocol" ),

      /** name of the  ipc client ip address field*/
      IPC_CLIENT_IP_ADDRESS__IP_ADDRESS( "ipAddress" ),

      /** name of the  ipc client port field*/
      IPC_CLIENT_PORT__PORT( "port" ),

      /** name of the  ipc client transport field*/
      IPC_CLIENT_TRANSPORT__TRANSPORT( "transport" ),

      /** name of the  ipc client connected field*/
      IPC_CLIENT_CONNECTED( "ipcClientConnected" ),

      /** name of the  ipc client state field*/
      IPC_CLIENT_STATE( "ipcClientState" ),

      /** name of the  ucm a service version field*/
      UCMA_SERVICE_VERSION( "ucmaServiceVersion" ),

      /** name of the  ucm a platform version field*/
      UCMA_PLATFORM_VERSION( "ucmaPlatformVersion" ),

      /** name of the  ucm a sfb core runtime version field*/
      UCMA_SFB_CORE_RUNTIME_VERSION( "ucmaSfbCoreRuntimeVersion" ),

      /** name of the ucma operating system info field */
      UCMA_OPERATING_SYSTEM_INFO( "ucmaOperatingSystemInfo" ),

      /** name of the ucma service start time field */
      UCMA_SERVICE_START_TIME( "ucmaServiceStartTime" ),

      /** name of the  ucm a ucma application id field*/
      UCMA_APPLICATION_ID__ID( "id" ),

      /** name of the  ucm a ucma application started field*/
      UCMA_APPLICATION_STARTED( "ucmaApplicationStarted" ),

      /** name of the  ucm a application state field*/
      UCMA_APPLICATION_STATE__STATE( "state" ),

      /** name of the  ucm a application failure reason field*/
      UCMA_APPLICATION_FAILURE_REASON( "ucmaApplicationFailureReason" ),

      /** name of the  ucm a application failure details field*/
      UCMA_APPLICATION_FAILURE_DETAILS( "ucmaApplicationFailureDetails" ),

      /** name of the  ucm a application display name field*/
      UCMA_APPLICATION_DISPLAY_NAME__DISPLAY_NAME( "displayName" ),

      /** name of the  ucm a application sip uri field*/
      UCMA_APPLICATION_SIP_URI__SIP_URI( "sipUri" ),

      /** name of the  ucm a application phone number field*/
      UCMA_APPLICATION_PHONE_NUMBER__PHONE_NUMBER( "phoneNumber" ),

      /** name of the  ucm a application proxy host field*/
      UCMA_APPLICATION_PROXY_HOST__PROXY_HOST( "proxyHost" ),

      /** name of the  ucm a application proxy port field*/
      UCMA_APPLICATION_PROXY_PORT__PROXY_PORT( "proxyPort" ),

      /** name of the  ucm a users sfb account field*/
      UCMA_USERS_SFB_ACCOUNT__WITH_SFB_ACCOUNT( "withSfbAccount" ),

      /** name of the  ucm a users sfb account phone field*/
      UCMA_USERS_SFB_ACCOUNT_PHONE__WITH_PHONE_NUMBER_IN_SFB_ACCOUNT( "withPhoneNumberInSfbAccount" ),

      /** name of the  ucm a users no sfb account field*/
      UCMA_USERS_NO_SFB_ACCOUNT__WITHOUT_SFB_ACCOUNT( "withoutSfbAccount" ),

      /** name of ucma users message waiting field */
      UCMA_USERS_MESSAGE_WAITING__WITH_MWI_STATUS_SIGNALING_ENABLED( "withMwiStatusSignalingEnabled" ),

      /** name of the  ucm a last user change notify field*/
      UCMA_LAST_USER_CHANGE_NOTIFY__LAST_CHANGE_NOTIFICATION( "lastChangeNotification" ),

      /** name of the  ucm a last user refresh field*/
      UCMA_LAST_USER_REFRESH__LAST_UPDATE( "lastUpdate" ),

      /** name of the  ucm a last user refresh duration field*/
      UCMA_LAST_USER_REFRESH_DURATION( "ucmaLastUserRefreshDuration" ),

      /** name of the  ucm a used tapi lines field*/
      UCMA_USED_TAPI_LINES__USED_LINES( "usedLines" ),

      /** name of the incoming calls field */
      INCOMING_CALLS( "incomingCalls" ),

      /** name of the outgoing calls field */
      OUTGOING_CALLS( "outgoingCalls" ),

      /** name of the network address field */
      NETWORK_ADDRESS__IP_ADDRESS( "ipAddress" ),

      /** name of the UDP group field */
      UDP( "udp" ),

      /** name of the TCP group field */
      TCP( "tcp" ),

      /** name of the TLS group field */
      TLS( "tls" ),

      /** name of the local ports group field */
      LOCAL_PORTS( "localPorts" ),

      /** name of the sessions group field */
      SESSIONS( "sessions" ),

      /** name of the options packets group field */
      OPTIONS_PACKETS( "optionsPackets" ),

      /** name of the received group field */
      RECEIVED( "received" ),

      /** name of the sent group field */
      SENT( "sent" ),

      /** name of the port ranges group field */
      PORT_RANGES( "portRanges" ),

      /** name of the tapi group field */
      TAPI( "tapi" ),

      /** name of the ipc client group field */
      IPC_CLIENT( "ipcClient" ),

      /**
       * This holds the joined "reason(details)" text of the UCMA application group.
       */
      FAILURE_DETAILS( "failureDetails" ),

      /** name of the ucma application group field */
      UCMA_APPLICATION( "ucmaApplication" ),

      /** name of the domain users group field */
      DOMAIN_USERS( "domainUsers" );


      /** the name of the value when converted to string */
      private final String name;

      /** creates a new value with the given name */
      Values ( String name )
      {
         // Every constant must carry a JSON name, because toString returns it as the key.
         PbArguments.checkNotNull( name, "name" );
         this.name = name;
      }

      /**
       * Returns the name of the value
       *
       * @return name name of the value
       */
      @Override
      public String toString ()
      {
         // Returns the JSON key rather than the constant name, which is why callers use toString()
         // for every key.
         return name;
      }
   }

   /**
    * stores of the node detail status document
    */
   private enum Stores
   {
      /** name of the registration list */
      REGISTRATION_LIST( "registrationList" ),

      /** name of the registered clients list  */
      REGISTERED_CLIENT_LIST( "registeredClientList" ),

      /** name of the transport connections list  */
      TRANSPORT_CONNECTIONS( "transportConnections" ),

      /**
       * This holds the JSON array name for the UCMA registered endpoints.
       */
      UCMA_REGISTERED_ENDPOINTS__REGISTERED_ENDPOINTS( "ucmaRegisteredEndpoints" ),
      /** name of the network tcp port range field */
      NETWORK_TCP_PORT_RANGE__TCP( "tcp" ),

      /** name of the network udp port range field */
      NETWORK_UDP_PORT_RANGE__UDP( "udp" );


      /** the name of the value when converted to string */
      private final String name;

      /** creates a new value with the given name */
      Stores ( String name )
      {
         PbArguments.checkNotNull( name, "name" );
         this.name = name;
      }

      /**
       * Returns the name of the value
       *
       * @return name name of the value
       */
      @Override
      public String toString ()
      {
         // Returns the JSON key, the same way Values does.
         return name;
      }
   }
}

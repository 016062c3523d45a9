/*
 * Holds one node's dashboard status as a fixed set of optional values and moves it to and from a
 * PbStore key-value tree. A mutable nested Builder collects values through paired setters, and its
 * build hands the current optional references to the status constructor. Builder.restore looks up
 * each key named in the two private key enums. It parses text, int and boolean entries into typed
 * values and hands nested stores to their own restore, while store writes only the present fields
 * back under the same keys. Equality compares the optionals field by field, hashCode is computed
 * lazily and cached, and toString renders the store form.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.anfe_ipcx.dashboard.AnfeIpcxUpDownState;
import de.galberex.anynodemon.status.RegistrationState;
import de.galberex.anynodemon.status.SipTransportState;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.sipsn.SipsnIri;

/**
 * Immutable snapshot of one node's dashboard status. Every field is optional, with empty meaning
 * the value was not reported. Instances convert to and from a PbStore through store and restore.
 */
public class AnfeIpcxDashboardNodeStatus implements PbToStoreConvertible {
    
    //
    // public static methods
    //
    
    public static AnfeIpcxDashboardNodeStatus getDefaultInstance() {
        
        // Each call returns the same object, built once during class initialization from a builder
        // on which no setter was called, so all of its optionals are empty. Its fields are final
        // and cannot be reassigned after construction, which is what lets one instance be handed
        // to every caller. A status restored from a store that holds none of the known keys
        // compares equal to it, because two empty optionals compare equal.
        return DEFAULT_INSTANCE;
    }
    
    /**
     * Restores through the Builder, so any key missing from the store yields an empty field rather
     * than an error.
     */
    public static AnfeIpcxDashboardNodeStatus restore(PbStore store) {
        
        // Each call yields a new instance, even for identical stores, so results should be
        // compared with equals rather than ==. An exception from Builder.restore, such as the
        // rejection of a null store, passes straight through and no status is built. For example,
        // a store holding only the boolean true under "enabled" gives a status whose getEnabled is
        // present and true, and whose other getters all return empty optionals.
        return Builder.restore(store).build();
    }
    
    //
    // private static constants
    //
    
    private static final AnfeIpcxDashboardNodeStatus DEFAULT_INSTANCE =
            new AnfeIpcxDashboardNodeStatus(Builder.newInstance());
    
    //
    // private enums
    //
    
    private enum Values implements PbStoreField {
        
        /**
         * These strings are the keys used in stored data. Renaming one means existing stores no
         * longer restore that field, and a key used twice would make two fields overwrite each
         * other.
         */
        DISPLAY_NAME ("displayName"),
        ID ("id"),
        /**
         * This key and the other state keys, networkState, registrationState, sipTransportState
         * and webrtcTransportState, hold text written with the value's toString. Restore turns
         * that text back into a value with the matching type's fromString, so each pair must agree
         * on the text form.
         */
        NODE_STATE ("nodeState"),
        /**
         * This key, the other registration and transport counts, registrarsConfigured,
         * maxRegisteredClients, the login timeout and both WebRTC ports are written with
         * setValueInt and read with getValueInt. The kind of value under a key must stay the same
         * on both sides, because restore uses only the typed getter it was written for.
         */
        REGISTRATIONS_ACTIVE ("registrationsActive"),
        REGISTRATIONS_CONFIGURED ("registrationsConfigured"),
        CLIENT_ACTIVE_REGISTRATIONS ("clientActiveRegistrations"),
        TRANSPORT_CONNECTIONS_ACTIVE ("transportConnectionsActive"),
        TRANSPORT_CONNECTIONS_CONFIGURED ("transportConnectionsConfigured"),
        /**
         * ENABLED, OPERATIONAL, SIP_SRV_ENABLED, NAT_TRAVERSAL_ENABLED and the four WebRTC
         * directory flags are booleans, written with setValueBool and read back with getValueBool.
         */
        ENABLED ("enabled"),
        OPERATIONAL ("operational"),
        NETWORK_STATE ("networkState"),
        REGISTRATION_STATE ("registrationState"),
        SIP_SRV_ENABLED ("sipSrvEnabled"),
        REGISTRARS_CONFIGURED ("registrarsConfigured"),
        MAX_REGISTERED_CLIENTS ("maxRegisteredClients"),
        /**
         * Stored as the address's text form and parsed back by InAddress.fromString. An entry for
         * which fromString returns an empty optional leaves ipAddress empty, and the rest of the
         * restore carries on.
         */
        IP_ADDRESS ("ipAddress"),
        NAT_TRAVERSAL_ENABLED ("natTraversalEnabled"),
        /**
         * The remote SIP domain is kept as text and parsed back into a SipsnIri on restore.
         */
        REMOTE_SIP_DOMAIN ("remoteSipDomain"),
        SIP_TRANSPORT_STATE("sipTransportState"),
        /**
         * The two directory name keys and the transport type key hold plain strings that are
         * stored and restored without any parsing, like displayName.
         */
        WEBRTC_DIRECTORY_NAME ("webrtcDirectoryName"),
        WEBRTC_DIRECTORY_UP ("webrtcDirectoryUp"),
        WEBRTC_DIRECTORY_ERROR ("webrtcDirectoryError"),
        WEBRTC_LOGIN_TIMEOUT ("webrtcLoginTimeout"),
        WEBRTC_TRANSPORT_TYPE ("webrtcTransportType"),
        WEBRTC_AUTH_DIRECTORY_NAME ("webrtcAuthDirectoryName"),
        WEBRTC_AUTH_DIRECTORY_UP ("webrtcAuthDirectoryUp"),
        WEBRTC_AUTH_DIRECTORY_ERROR ("webrtcAuthDirectoryError"),
        /**
         * Both port keys hold plain ints. Store writes the port's intValue and restore turns the
         * int back into a port through TcpPort.fromInt.
         */
        WEBRTC_TRANSPORT_TCP_PORT ("webrtcTransportTcpPort"),
        WEBRTC_TRANSPORT_TLS_PORT ("webrtcTransportTlsPort"),
        WEBRTC_TRANSPORT_STATE ("webrtcTransportState");
        
        /**
         * Built once per constant in the enum constructor and shared by every store and restore
         * call.
         */
        private final PbStoreAddress address;
        
        private Values(String address) {
            
            // All constants pass string literals, so this check can only fire if a constant is
            // declared with a null key.
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            
            return address;
        }
    }
    
    /**
     * Keys for fields held as nested stores, as opposed to the scalar values in Values. store()
     * writes these with setStore, and restore reads them with getStore.
     */
    private enum Stores implements PbStoreField {
        
        /**
         * Each constant names one nested object. Restore passes the sub-store found under it to
         * that object type's restore, and store writes the object's own store output back under
         * it. Renaming a constant therefore drops the whole nested object from data saved under
         * the old key.
         */
        REGISTRATION_LIST ("registrationList"),
        TRANSPORT_CONNECTIONS ("transportConnections"),
        SESSIONS ("sessions"),
        REGISTERED_CLIENT_LIST("registeredClientList"),
        LOCAL_PORTS ("localPorts"),
        OPTIONS_PACKETS ("optionsPackets"),
        PORT_RANGES ("portRanges"),
        TAPI ("tapi"),
        UCMA_REGISTERED_ENDPOINTS ("ucmaRegisteredEndpoints"),
        IPC_CLIENT ("ipcClient"),
        UCMA_APPLICATION ("ucmaApplication"),
        DOMAIN_USERS ("domainUsers");
        
        private final PbStoreAddress address;
        
        private Stores(String address) {
            
            // Same null guard and one-time address construction as in Values. The address built
            // here is reused by every store and restore call that touches this nested object.
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            
            return address;
        }
    }
    
    
    
    //
    // inner classes
    //
    
    public static final class Builder {
        
        // public static methods
        
        public static Builder newInstance() {
            
            // The field initializers set every field to an empty optional, so building a fresh
            // builder without calling a setter produces a status equal to the default instance.
            return new Builder();
        }
        
        /**
         * Starts from an existing status so that only selected fields need to be changed.
         */
        public static Builder copyOf(AnfeIpcxDashboardNodeStatus source) {
            
            // Null is rejected by the private constructor's check. Because the copy takes the same
            // references, copyOf(s).build() equals s until a setter is called on the builder. For
            // example, with s holding enabled true, copyOf(s).setOperational(false).build() holds
            // enabled true and operational false, and s still has no operational value.
            return new Builder(source);
        }
        
        /**
         * Restores each known key independently. A key that is missing, or whose value does not
         * yield a present result, leaves the corresponding field empty. Keys not listed in Values
         * or Stores are ignored. A null store is rejected before any lookup.
         */
        public static Builder restore(PbStore store) {
            
            PbArguments.checkNotNull(store, "store");
            
            // Starting from a fresh builder means any key absent from the store keeps its empty
            // default, and nothing from another restore call can carry over into this one.
            Builder builder = newInstance();
            
            // The display name is taken as stored, with no parsing, so any present string becomes
            // the field unchanged.
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            
            // The raw stored string goes through the type's own parser. Only a present parse
            // result is copied into the builder.
            PbOptional<CsObjectRecordName> id = CsObjectRecordName.fromString(store.getValue(Values.ID.getAddress()));
            
            if (id.isPresent()) {
                // Passes the optional itself rather than its content. This is equivalent here
                // because the presence check has already passed.
                builder.setId(id);
            }
            
            // The node state is parsed from its stored text. fromString must accept what the
            // value's toString writes in store, or a saved node state would come back empty.
            PbOptional<AnfeIpcxDashboardNodeState> nodeState = AnfeIpcxDashboardNodeState.fromString(store.getValue(Values.NODE_STATE.getAddress()));
            
            if (nodeState.isPresent()) {
                builder.setNodeState(nodeState);
            }
            
            // Ints are wrapped as unsigned values. A missing key yields an empty optional, so
            // setting is skipped.
            PbOptional<PbIntUnsigned> clientActiveRegistrations = PbIntUnsigned.fromInt(store.getValueInt(Values.CLIENT_ACTIVE_REGISTRATIONS.getAddress()));
            
            if (clientActiveRegistrations.isPresent()) {
                builder.setClientActiveRegistrations(clientActiveRegistrations);
            }
            
            // Same pattern as the other counts. The int lookup goes straight into
            // PbIntUnsigned.fromInt, and only a present result reaches the builder. A value of 3
            // written by store as the int 3 under "registrationsActive" is read back here the same
            // way.
            PbOptional<PbIntUnsigned> registrationsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRATIONS_ACTIVE.getAddress()));
            
            if (registrationsActive.isPresent()) {
                builder.setRegistrationsActive(registrationsActive);
            }
            
            PbOptional<PbIntUnsigned> registrationsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRATIONS_CONFIGURED.getAddress()));
            
            if (registrationsConfigured.isPresent()) {
                builder.setRegistrationsConfigured(registrationsConfigured);
            }
            
            // The order of these reads differs from the field order in store and hashCode. It has
            // no effect, because each key is looked up on its own and sets only its own field.
            PbOptional<PbIntUnsigned> transportConnectionsActive = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSPORT_CONNECTIONS_ACTIVE.getAddress()));
            
            if (transportConnectionsActive.isPresent()) {
                builder.setTransportConnectionsActive(transportConnectionsActive);
            }
            
            PbOptional<PbIntUnsigned> transportConnectionsCongfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.TRANSPORT_CONNECTIONS_CONFIGURED.getAddress()));
            
            if (transportConnectionsCongfigured.isPresent()) {
                builder.setTransportConnectionsConfigured(transportConnectionsCongfigured);
            }
            
            // Booleans need no parsing. getValueBool already yields a typed optional, and get
            // unwraps it for the Boolean overload, which wraps it again in a new optional.
            PbOptional<Boolean> enabled = store.getValueBool(Values.ENABLED.getAddress());
            
            if (enabled.isPresent()) {
                builder.setEnabled(enabled.get());
            }
            
            PbOptional<Boolean> operational = store.getValueBool(Values.OPERATIONAL.getAddress());
            
            if (operational.isPresent()) {
                builder.setOperational(operational.get());
            }
            
            // Network state and WebRTC transport state share the AnfeIpcxUpDownState type and its
            // fromString parser, so both accept the same stored texts.
            PbOptional<AnfeIpcxUpDownState> networkState = AnfeIpcxUpDownState.fromString(store.getValue(Values.NETWORK_STATE.getAddress()));
            
            if(networkState.isPresent()) {
                builder.setNetworkState(networkState.get());
            }
            
            // The registration state is parsed with RegistrationState.fromString from the text
            // that store wrote through toString.
            PbOptional<RegistrationState> registrationState = RegistrationState.fromString(store.getValue(Values.REGISTRATION_STATE.getAddress()));
            
            if (registrationState.isPresent()) {
                builder.setRegistrationState(registrationState.get());
            }
            
            PbOptional<Boolean> sipSrvEnabled = store.getValueBool(Values.SIP_SRV_ENABLED.getAddress());
            
            if(sipSrvEnabled.isPresent()) {
                builder.setSipSrvEnabled(sipSrvEnabled.get());
            }
            
            // Nested entries are fetched with getStore rather than getValue, matching the setStore
            // call that wrote them in store.
            PbOptional<PbStore> registrationListStore = store.getStore(Stores.REGISTRATION_LIST.getAddress());
            
            if(registrationListStore.isPresent()) {
                // Nested objects restore from their own sub-store. That restore decides how it
                // handles its contents, and this method only checks that the sub-store exists.
                builder.setRegistrationList(AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList.restore(registrationListStore.get()));
            }
            
            // Here the content is unwrapped and passed to the plain overload, which wraps it
            // again. Either way the field ends up holding a present optional, just as with the
            // optional overload used for the earlier counts.
            PbOptional<PbIntUnsigned> registrarsConfigured = PbIntUnsigned.fromInt(store.getValueInt(Values.REGISTRARS_CONFIGURED.getAddress()));
            
            if(registrarsConfigured.isPresent()) {
                builder.setRegistrarsConfigured(registrarsConfigured.get());
            }
            
            PbOptional<PbIntUnsigned> maxRegisteredClients = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_REGISTERED_CLIENTS.getAddress()));
            
            if(maxRegisteredClients.isPresent()) {
                builder.setMaxRegisteredClients(maxRegisteredClients.get());
            }
            
            // The type whose restore is called must be the one whose store output was written
            // under the same key. Pairing a key with a different type's restore would hand that
            // type a sub-store laid out for another.
            PbOptional<PbStore> transportConnectionsStore = store.getStore(Stores.TRANSPORT_CONNECTIONS.getAddress());
            
            if(transportConnectionsStore.isPresent()) {
                builder.setTransportConnections(AnfeIpcxNodeDetailStatusTransportConnectionList.restore(transportConnectionsStore.get()));
            }
            
            PbOptional<PbStore> sessionsStore = store.getStore(Stores.SESSIONS.getAddress());
            
            if(sessionsStore.isPresent()) {
                builder.setSessions(AnfeIpcxMonitorNodeDetailStatusSessions.restore(sessionsStore.get()));
            }
            
            // An address entry for which InAddress.fromString returns an empty optional leaves
            // ipAddress empty, and the remaining keys are still read.
            PbOptional<InAddress> ipAddress = InAddress.fromString(store.getValue(Values.IP_ADDRESS.getAddress()));
            
            if(ipAddress.isPresent()) {
                builder.setIpAddress(ipAddress.get());
            }
            
            PbOptional<Boolean> natTraversalEnabled = store.getValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress());
            
            if(natTraversalEnabled.isPresent()) {
                builder.setNatTraversalEnabled(natTraversalEnabled.get());
            }
            
            // The remote SIP domain is parsed as a SipsnIri from the text that store writes
            // through toString.
            PbOptional<SipsnIri> remoteSipDomain = SipsnIri.fromString(store.getValue(Values.REMOTE_SIP_DOMAIN.getAddress()));
            
            if(remoteSipDomain.isPresent()) {
                builder.setRemoteSipDomain(remoteSipDomain.get());
            }
            
            PbOptional<PbStore> registeredClientListStore = store.getStore(Stores.REGISTERED_CLIENT_LIST.getAddress());
            
            if(registeredClientListStore.isPresent()) {
                builder.setRegisteredClientList(AnfeIpcxMonitorNodeDetailStatusRegisteredClientList.restore(registeredClientListStore.get()));
            }
            
            PbOptional<PbStore> localPortsStore = store.getStore(Stores.LOCAL_PORTS.getAddress());
            
            if(localPortsStore.isPresent()) {
                builder.setLocalPorts(AnfeIpcxDashboardLocalPorts.restore(localPortsStore.get()));
            }
            
            // SipTransportState follows the same toString and fromString pairing as
            // RegistrationState.
            PbOptional<SipTransportState> sipTransportState = SipTransportState.fromString(store.getValue(Values.SIP_TRANSPORT_STATE.getAddress()));
            
            if(sipTransportState.isPresent()) {
                builder.setSipTransportState(sipTransportState.get());
            }
            
            PbOptional<PbStore> optionsPacketsStore = store.getStore(Stores.OPTIONS_PACKETS.getAddress());
            
            if(optionsPacketsStore.isPresent()) {
                builder.setOptionsPackets(AnfeIpcxDashboardOptionsPackets.restore(optionsPacketsStore.get()));
            }
            
            PbOptional<PbStore> portRangesStore = store.getStore(Stores.PORT_RANGES.getAddress());
            
            if(portRangesStore.isPresent()) {
                builder.setPortRanges(AnfeIpcxDashboardPortRanges.restore(portRangesStore.get()));
            }
            
            // The tapi, ucmaRegisteredEndpoints, ipcClient, ucmaApplication and domainUsers
            // entries follow the same steps. Each looks up its sub-store, and only when one exists
            // restores the object and sets it on the builder.
            PbOptional<PbStore> tapiStore = store.getStore(Stores.TAPI.getAddress());
            
            if(tapiStore.isPresent()) {
                builder.setTapi(AnfeIpcxDashboardTapi.restore(tapiStore.get()));
            }
            
            PbOptional<PbStore> ucmaRegisteredEndpoints = store.getStore(Stores.UCMA_REGISTERED_ENDPOINTS.getAddress());
            
            if(ucmaRegisteredEndpoints.isPresent()) {
                builder.setUcmaRegisteredEndpoints(AnfeIpcxDashboardUcmaEndpointList.restore(ucmaRegisteredEndpoints.get()));
            }
            
            PbOptional<PbStore> ipcClientStore = store.getStore(Stores.IPC_CLIENT.getAddress());
            
            if(ipcClientStore.isPresent()) {
                builder.setIpcClient(AnfeIpcxDashboardIpcClient.restore(ipcClientStore.get()));
            }
            
            PbOptional<PbStore> ucmaApplicationStore = store.getStore(Stores.UCMA_APPLICATION.getAddress());
            
            if(ucmaApplicationStore.isPresent()) {
                builder.setUcmaApplication(AnfeIpcxDashboardUcmaApplication.restore(ucmaApplicationStore.get()));
            }
            
            PbOptional<PbStore> domainUsersStore = store.getStore(Stores.DOMAIN_USERS.getAddress());
            
            if(domainUsersStore.isPresent()) {
                builder.setDomainUsers(AnfeIpcxDashboardDomainUsers.restore(domainUsersStore.get()));
            }
            
            // The WebRTC directory names and the transport type are read as raw strings, like
            // displayName, with no parsing step between store and builder.
            PbOptional<String> webrtcDirectoryName = store.getValue(Values.WEBRTC_DIRECTORY_NAME.getAddress());
            if (webrtcDirectoryName.isPresent()) {
                builder.setWebrtcDirectoryName(webrtcDirectoryName.get());
            }
            
            PbOptional<Boolean> webrtcDirectoryUp = store.getValueBool(Values.WEBRTC_DIRECTORY_UP.getAddress());
            if (webrtcDirectoryUp.isPresent()) {
                builder.setWebrtcDirectoryUp(webrtcDirectoryUp.get());
            }
            
            PbOptional<Boolean> webrtcDirectoryError = store.getValueBool(Values.WEBRTC_DIRECTORY_ERROR.getAddress());
            if (webrtcDirectoryError.isPresent()) {
                builder.setWebrtcDirectoryError(webrtcDirectoryError.get());
            }
            
            // The login timeout is an unsigned int and is restored through PbIntUnsigned.fromInt,
            // like the registration counts.
            PbOptional<PbIntUnsigned> webrtcLoginTimeout = PbIntUnsigned.fromInt(store.getValueInt(Values.WEBRTC_LOGIN_TIMEOUT.getAddress()));
            if (webrtcLoginTimeout.isPresent()) {
                builder.setWebrtcLoginTimeout(webrtcLoginTimeout.get());
            }
            
            PbOptional<String> webrtcTransportType = store.getValue(Values.WEBRTC_TRANSPORT_TYPE.getAddress());
            if (webrtcTransportType.isPresent()) {
                builder.setWebrtcTransportType(webrtcTransportType.get());
            }
            
            PbOptional<String> webrtcAuthDirectoryName = store.getValue(Values.WEBRTC_AUTH_DIRECTORY_NAME.getAddress());
            if (webrtcAuthDirectoryName.isPresent()) {
                builder.setWebrtcAuthDirectoryName(webrtcAuthDirectoryName.get());
            }
            
            PbOptional<Boolean> webrtcAuthDirectoryUp = store.getValueBool(Values.WEBRTC_AUTH_DIRECTORY_UP.getAddress());
            if (webrtcAuthDirectoryUp.isPresent()) {
                builder.setWebrtcAuthDirectoryUp(webrtcAuthDirectoryUp.get());
            }
            
            PbOptional<Boolean> webrtcAuthDirectoryError = store.getValueBool(Values.WEBRTC_AUTH_DIRECTORY_ERROR.getAddress());
            if (webrtcAuthDirectoryError.isPresent()) {
                builder.setWebrtcAuthDirectoryError(webrtcAuthDirectoryError.get());
            }
            
            // Stored ints are turned into ports by TcpPort.fromInt. Only a present result is set.
            PbOptional<TcpPort> webrtcTransportTcpPort = TcpPort.fromInt(store.getValueInt(Values.WEBRTC_TRANSPORT_TCP_PORT.getAddress()));
            if (webrtcTransportTcpPort.isPresent()) {
                builder.setWebrtcTransportTcpPort(webrtcTransportTcpPort.get());
            }
            
            // The TLS port uses its own key but the same TcpPort.fromInt conversion as the TCP
            // port.
            PbOptional<TcpPort> webrtcTransportTlsPort = TcpPort.fromInt(store.getValueInt(Values.WEBRTC_TRANSPORT_TLS_PORT.getAddress()));
            if (webrtcTransportTlsPort.isPresent()) {
                builder.setWebrtcTransportTlsPort(webrtcTransportTlsPort.get());
            }
            
            // Uses the same parser as networkState, so the two fields accept the same stored
            // texts.
            PbOptional<AnfeIpcxUpDownState> webrtcTransportState = AnfeIpcxUpDownState.fromString(store.getValue(Values.WEBRTC_TRANSPORT_STATE.getAddress()));
            if(webrtcTransportState.isPresent()) {
                builder.setWebrtcTransportState(webrtcTransportState.get());
            }
            
            // The builder is returned, not a built status, so callers can adjust fields before
            // calling build.
            return builder;
        }
        
        // private constructors
        
        private Builder() {
            
            // Nothing to do here
        }
        
        /**
         * Copies field references, not the objects they point to. The new builder and the source
         * share the same optionals until a setter replaces one on the builder. That replacement
         * never affects the source.
         */
        private Builder(AnfeIpcxDashboardNodeStatus source) {
            
            PbArguments.checkNotNull(source, "source");
            
            // Each field the status holds is copied here, so copyOf(s).build() carries the same
            // references as s. A new field has to be added here, in the status constructor, in
            // both field lists, and in restore, store, equals and hashCode, or it would be lost at
            // some step on the way from builder to store and back.
            this.displayName = source.displayName;
            this.id = source.id;
            this.nodeState = source.nodeState;
            this.registrationsActive = source.registrationsActive;
            this.registrationsConfigured = source.registrationsConfigured;
            this.clientActiveRegistrations = source.clientActiveRegistrations;
            this.transportConnectionsActive = source.transportConnectionsActive;
            this.transportConnectionsConfigured = source.transportConnectionsConfigured;
            this.enabled = source.enabled;
            this.operational = source.operational;
            this.networkState = source.networkState;
            this.registrationState = source.registrationState;
            this.sipSrvEnabled = source.sipSrvEnabled;
            this.registrationList = source.registrationList;
            this.registrarsConfigured = source.registrarsConfigured;
            this.maxRegisteredClients = source.maxRegisteredClients;
            this.transportConnections = source.transportConnections;
            this.sessions = source.sessions;
            this.ipAddress = source.ipAddress;
            this.natTraversalEnabled = source.natTraversalEnabled;
            this.remoteSipDomain = source.remoteSipDomain;
            this.registeredClientList = source.registeredClientList;
            this.localPorts = source.localPorts;
            this.sipTransportState = source.sipTransportState;
            this.optionsPackets = source.optionsPackets;
            this.portRanges = source.portRanges;
            this.tapi = source.tapi;
            this.ucmaRegisteredEndpoints = source.ucmaRegisteredEndpoints;
            this.ipcClient = source.ipcClient;
            this.ucmaApplication = source.ucmaApplication;
            this.domainUsers = source.domainUsers;
            
            this.webrtcDirectoryName = source.webrtcDirectoryName;
            this.webrtcDirectoryUp = source.webrtcDirectoryUp;
            this.webrtcDirectoryError = source.webrtcDirectoryError;
            this.webrtcLoginTimeout = source.webrtcLoginTimeout;
            this.webrtcTransportType = source.webrtcTransportType;
            
            this.webrtcAuthDirectoryName = source.webrtcAuthDirectoryName;
            this.webrtcAuthDirectoryUp = source.webrtcAuthDirectoryUp;
            this.webrtcAuthDirectoryError = source.webrtcAuthDirectoryError;
            
            this.webrtcTransportTcpPort = source.webrtcTransportTcpPort;
            this.webrtcTransportTlsPort = source.webrtcTransportTlsPort;
            this.webrtcTransportState = source.webrtcTransportState;
        }
        
        // public methods
        
        public PbOptional<String> getDisplayName() {
            
            // Getters return the optional the builder holds at that moment. It is never null,
            // because the initial value is empty and the setters reject null.
            return displayName;
        }
        
        /**
         * Null is rejected. To clear a field, pass an empty optional instead of null.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            
            PbArguments.checkNotNull(displayName, "displayName");
            
            // Only the reference is kept. A later call replaces it, and statuses built earlier
            // keep the reference they were given.
            this.displayName = displayName;
            
            // Returning this lets calls chain, as in
            // newInstance().setEnabled(true).setOperational(false).build().
            return this;
        }
        
        /**
         * Convenience overload that wraps the value and funnels into the optional setter, so the
         * null check on the optional happens in one place.
         */
        public Builder setDisplayName(String displayName) {
            
            return setDisplayName(PbOptional.of(displayName));
        }
        
        public PbOptional<CsObjectRecordName> getId() {
            
            return id;
        }
        
        public Builder setId(PbOptional<CsObjectRecordName> id) {
            
            PbArguments.checkNotNull(id, "id");
            
            this.id = id;
            
            return this;
        }
        
        public Builder setId(CsObjectRecordName id) {
            
            return setId(PbOptional.of(id));
        }
        
        public PbOptional<AnfeIpcxDashboardNodeState> getNodeState() {
            
            return nodeState;
        }
        
        /**
         * Passing PbOptional.empty() clears a node state set earlier. A status built afterwards
         * has no nodeState key in its store output.
         */
        public Builder setNodeState(PbOptional<AnfeIpcxDashboardNodeState> nodeState) {
            
            PbArguments.checkNotNull(nodeState, "nodeState");
            
            this.nodeState = nodeState;
            
            return this;
        }
        
        public Builder setNodeState(AnfeIpcxDashboardNodeState nodeState) {
            
            return setNodeState(PbOptional.of(nodeState));
        }
        
        public PbOptional<PbIntUnsigned> getClientActiveRegistrations() {
            
            return clientActiveRegistrations;
        }
        
        /**
         * This count and registrationsActive are separate fields with separate keys, so setting
         * one never changes the other.
         */
        public Builder setClientActiveRegistrations(PbOptional<PbIntUnsigned> clientActiveRegistrations) {
            
            PbArguments.checkNotNull(clientActiveRegistrations, "clientActiveRegistrations");
            
            this.clientActiveRegistrations = clientActiveRegistrations;
            
            return this;
        }
        
        public Builder setClientActiveRegistrations(PbIntUnsigned clientActiveRegistrations) {
            
            return setClientActiveRegistrations(PbOptional.of(clientActiveRegistrations));
        }
        
        public PbOptional<PbIntUnsigned> getRegistrationsActive() {
            
            return registrationsActive;
        }
        
        public Builder setRegistrationsActive(PbOptional<PbIntUnsigned> registrationsActive) {
            
            PbArguments.checkNotNull(registrationsActive, "registrationsActive");
            
            this.registrationsActive = registrationsActive;
            
            return this;
        }
        
        public Builder setRegistrationsActive(PbIntUnsigned registrationsActive) {
            
            return setRegistrationsActive(PbOptional.of(registrationsActive));
        }
        
        public PbOptional<PbIntUnsigned> getRegistrationsConfigured() {
            
            return registrationsConfigured;
        }
        
        /**
         * The configured count is kept independently of the active count. Nothing here checks one
         * against the other, so any pair of values is accepted.
         */
        public Builder setRegistrationsConfigured(PbOptional<PbIntUnsigned> registrationsConfigured) {
            
            PbArguments.checkNotNull(registrationsConfigured, "registrationsConfigured");
            
            this.registrationsConfigured = registrationsConfigured;
            
            return this;
        }
        
        public Builder setRegistrationsConfigured(PbIntUnsigned registrationsConfigured) {
            
            return setRegistrationsConfigured(PbOptional.of(registrationsConfigured));
        }
        
        public PbOptional<PbIntUnsigned> getTransportConnectionsActive() {
            
            return transportConnectionsActive;
        }
        
        public Builder setTransportConnectionsActive(PbOptional<PbIntUnsigned> transportConnectionsActive) {
            
            PbArguments.checkNotNull(transportConnectionsActive, "transportConnectionsActive");
            
            this.transportConnectionsActive = transportConnectionsActive;
            
            return this;
        }
        
        public Builder setTransportConnectionsActive(PbIntUnsigned transportConnectionsActive) {
            
            return setTransportConnectionsActive(PbOptional.of(transportConnectionsActive));
        }
        
        public PbOptional<PbIntUnsigned> getTransportConnectionsConfigured() {
            
            return transportConnectionsConfigured;
        }
        
        public Builder setTransportConnectionsConfigured(PbOptional<PbIntUnsigned> transportConnectionsConfigured) {
            
            PbArguments.checkNotNull(transportConnectionsConfigured, "transportConnectionsConfigured");
            
            this.transportConnectionsConfigured = transportConnectionsConfigured;
            
            return this;
        }
        
        public Builder setTransportConnectionsConfigured(PbIntUnsigned transportConnectionsConfigured) {
            
            return setTransportConnectionsConfigured(PbOptional.of(transportConnectionsConfigured));
        }
        
        public PbOptional<Boolean> getEnabled() {
            
            return enabled;
        }
        
        /**
         * Takes an optional of a boxed Boolean. The plain overload below accepts a Boolean and
         * wraps it before reaching this check.
         */
        public Builder setEnabled(PbOptional<Boolean> enabled) {
            
            PbArguments.checkNotNull(enabled, "enabled");
            
            this.enabled = enabled;
            
            return this;
        }
        
        public Builder setEnabled(Boolean enabled) {
            
            return setEnabled(PbOptional.of(enabled));
        }
        
        public PbOptional<Boolean> getOperational() {
            
            return operational;
        }
        
        public Builder setOperational(PbOptional<Boolean> operational) {
            
            PbArguments.checkNotNull(operational, "operational");
            
            this.operational = operational;
            
            return this;
        }
        
        public Builder setOperational(Boolean operational) {
            
            return setOperational(PbOptional.of(operational));
        }
        
        public PbOptional<AnfeIpcxUpDownState> getNetworkState() {
            
            return networkState;
        }
        
        public Builder setNetworkState(PbOptional<AnfeIpcxUpDownState> networkState) {
            
            PbArguments.checkNotNull(networkState, "networkState");
            
            this.networkState = networkState;
            
            return this;
        }
        
        public Builder setNetworkState(AnfeIpcxUpDownState networkState) {
            
            return setNetworkState(PbOptional.of(networkState));
        }
        
        public PbOptional<RegistrationState> getRegistrationState() {
            
            return registrationState;
        }
        
        public Builder setRegistrationState(PbOptional<RegistrationState> registrationState) {
            
            PbArguments.checkNotNull(registrationState, "registrationState");
            
            this.registrationState = registrationState;
            
            return this;
        }
        
        public Builder setRegistrationState(RegistrationState registrationState) {
            
            return setRegistrationState(PbOptional.of(registrationState));
        }
        
        public PbOptional<Boolean> getSipSrvEnabled() {
            
            return sipSrvEnabled;
        }
        
        public Builder setSipSrvEnabled(PbOptional<Boolean> sipSrvEnabled) {
            
            PbArguments.checkNotNull(sipSrvEnabled, "sipSrvEnabled");
            
            this.sipSrvEnabled = sipSrvEnabled;
            
            return this;
        }
        
        public Builder setSipSrvEnabled(Boolean sipSrvEnabled) {
            
            return setSipSrvEnabled(PbOptional.of(sipSrvEnabled));
        }
        
        public PbOptional<AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList> getRegistrationList() {
            
            return registrationList;
        }
        
        /**
         * The list object is stored by reference as given. This builder does not copy it, so the
         * status built later refers to that same object.
         */
        public Builder setRegistrationList(PbOptional<AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList> registrationList) {
            
            PbArguments.checkNotNull(registrationList, "registrationList");
            
            this.registrationList = registrationList;
            
            return this;
        }
        
        public Builder setRegistrationList(AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList registrationList) {
            
            return setRegistrationList(PbOptional.of(registrationList));
        }
        
        public PbOptional<PbIntUnsigned> getRegistrarsConfigured() {
            
            return registrarsConfigured;
        }
        
        public Builder setRegistrarsConfigured(PbOptional<PbIntUnsigned> registrarsConfigured) {
            
            PbArguments.checkNotNull(registrarsConfigured, "registrarsConfigured");
            
            this.registrarsConfigured = registrarsConfigured;
            
            return this;
        }
        
        public Builder setRegistrarsConfigured(PbIntUnsigned registrarsConfigured) {
            
            return setRegistrarsConfigured(PbOptional.of(registrarsConfigured));
        }
        
        public PbOptional<PbIntUnsigned> getMaxRegisteredClients() {
            
            return maxRegisteredClients;
        }
        
        public Builder setMaxRegisteredClients(PbOptional<PbIntUnsigned> maxRegisteredClients) {
            
            PbArguments.checkNotNull(maxRegisteredClients, "maxRegisteredClients");
            
            this.maxRegisteredClients = maxRegisteredClients;
            
            return this;
        }
        
        public Builder setMaxRegisteredClients(PbIntUnsigned maxRegisteredClients) {
            
            return setMaxRegisteredClients(PbOptional.of(maxRegisteredClients));
        }
        
        public PbOptional<AnfeIpcxNodeDetailStatusTransportConnectionList> getTransportConnections() {
            
            return transportConnections;
        }
        
        public Builder setTransportConnections(PbOptional<AnfeIpcxNodeDetailStatusTransportConnectionList> transportConnections) {
            
            PbArguments.checkNotNull(transportConnections, "transportConnections");
            
            this.transportConnections = transportConnections;
            
            return this;
        }
        
        public Builder setTransportConnections(AnfeIpcxNodeDetailStatusTransportConnectionList transportConnections) {
            
            return setTransportConnections(PbOptional.of(transportConnections));
        }
        
        public PbOptional<AnfeIpcxMonitorNodeDetailStatusSessions> getSessions() {
            
            return sessions;
        }
        
        public Builder setSessions(PbOptional<AnfeIpcxMonitorNodeDetailStatusSessions> sessions) {
            
            PbArguments.checkNotNull(sessions, "sessions");
            
            this.sessions = sessions;
            
            return this;
        }
        
        public Builder setSessions(AnfeIpcxMonitorNodeDetailStatusSessions sessions) {
            
            return setSessions(PbOptional.of(sessions));
        }
        
        public PbOptional<InAddress> getIpAddress() {
        
            return ipAddress;
        }
        
        /**
         * Accepts any InAddress. Which addresses are valid is left to that type and to
         * InAddress.fromString on restore.
         */
        public Builder setIpAddress(PbOptional<InAddress> ipAddress) {
        
            PbArguments.checkNotNull(ipAddress, "ipAddress");
        
            this.ipAddress = ipAddress;
        
            return this;
        }
        
        public Builder setIpAddress(InAddress ipAddress) {
        
            return setIpAddress(PbOptional.of(ipAddress));
        }
        
        public PbOptional<Boolean> getNatTraversalEnabled() {
        
            return natTraversalEnabled;
        }
        
        public Builder setNatTraversalEnabled(PbOptional<Boolean> natTraversalEnabled) {
        
            PbArguments.checkNotNull(natTraversalEnabled,"natTraversalEnabled");
        
            this.natTraversalEnabled = natTraversalEnabled;
        
            return this;
        }
        
        public Builder setNatTraversalEnabled(Boolean natTraversalEnabled) {
        
            return setNatTraversalEnabled(PbOptional.of(natTraversalEnabled));
        }
        
        public PbOptional<SipsnIri> getRemoteSipDomain() {
        
            return remoteSipDomain;
        }
        
        public Builder setRemoteSipDomain(PbOptional<SipsnIri> remoteSipDomain) {
        
            PbArguments.checkNotNull(remoteSipDomain, "remoteSipDomain");
        
            this.remoteSipDomain = remoteSipDomain;
        
            return this;
        }
        
        public Builder setRemoteSipDomain(SipsnIri remoteSipDomain) {
        
            return setRemoteSipDomain(PbOptional.of(remoteSipDomain));
        }
        
        public PbOptional<AnfeIpcxMonitorNodeDetailStatusRegisteredClientList> getRegisteredClientList() {
        
            return registeredClientList;
        }
        
        public Builder setRegisteredClientList(PbOptional<AnfeIpcxMonitorNodeDetailStatusRegisteredClientList> registeredClientList) {
        
            PbArguments.checkNotNull(registeredClientList, "registeredClientList");
        
            this.registeredClientList = registeredClientList;
        
            return this;
        }
        
        public Builder setRegisteredClientList(AnfeIpcxMonitorNodeDetailStatusRegisteredClientList registeredClientList) {
        
            return setRegisteredClientList(PbOptional.of(registeredClientList));
        }
        
        public PbOptional<AnfeIpcxDashboardLocalPorts> getLocalPorts() {
        
            return localPorts;
        }
        
        public Builder setLocalPorts(PbOptional<AnfeIpcxDashboardLocalPorts> localPorts) {
        
            PbArguments.checkNotNull(localPorts, "localPorts");
        
            this.localPorts = localPorts;
        
            return this;
        }
        
        public Builder setLocalPorts(AnfeIpcxDashboardLocalPorts localPorts) {
        
            return setLocalPorts(PbOptional.of(localPorts));
        }
        
        public PbOptional<SipTransportState> getSipTransportState() {
        
            return sipTransportState;
        }
        
        public Builder setSipTransportState(PbOptional<SipTransportState> sipTransportState) {
        
            PbArguments.checkNotNull(sipTransportState, "sipTransportState");
        
            this.sipTransportState = sipTransportState;
        
            return this;
        }
        
        public Builder setSipTransportState(SipTransportState sipTransportState) {
        
            return setSipTransportState(PbOptional.of(sipTransportState));
        }
        
        public PbOptional<AnfeIpcxDashboardOptionsPackets> getOptionsPackets() {
        
            return optionsPackets;
        }
        
        public Builder setOptionsPackets(PbOptional<AnfeIpcxDashboardOptionsPackets> optionsPackets) {
        
            PbArguments.checkNotNull(optionsPackets, "optionsPackets");
        
            this.optionsPackets = optionsPackets;
        
            return this;
        }
        
        public Builder setOptionsPackets(AnfeIpcxDashboardOptionsPackets optionsPackets) {
        
            return setOptionsPackets(PbOptional.of(optionsPackets));
        }
        
        public PbOptional<AnfeIpcxDashboardPortRanges> getPortRanges() {
        
            return portRanges;
        }
        
        public Builder setPortRanges(PbOptional<AnfeIpcxDashboardPortRanges> portRanges) {
        
            PbArguments.checkNotNull(portRanges, "portRanges");
        
            this.portRanges = portRanges;
        
            return this;
        }
        
        public Builder setPortRanges(AnfeIpcxDashboardPortRanges portRanges) {
        
            return setPortRanges(PbOptional.of(portRanges));
        }
        
        public PbOptional<AnfeIpcxDashboardTapi> getTapi() {
        
            return tapi;
        }
        
        public Builder setTapi(PbOptional<AnfeIpcxDashboardTapi> tapi) {
        
            PbArguments.checkNotNull(tapi, "tapi");
        
            this.tapi = tapi;
        
            return this;
        }
        
        public Builder setTapi(AnfeIpcxDashboardTapi tapi) {
        
            return setTapi(PbOptional.of(tapi));
        }
        
        public PbOptional<AnfeIpcxDashboardUcmaEndpointList> getUcmaRegisteredEndpoints() {
        
            return ucmaRegisteredEndpoints;
        }
        
        public Builder setUcmaRegisteredEndpoints(PbOptional<AnfeIpcxDashboardUcmaEndpointList> ucmaRegisteredEndpoints) {
        
            PbArguments.checkNotNull(ucmaRegisteredEndpoints, "ucmaRegisteredEndpoints");
        
            this.ucmaRegisteredEndpoints = ucmaRegisteredEndpoints;
        
            return this;
        }
        
        public Builder setUcmaRegisteredEndpoints(AnfeIpcxDashboardUcmaEndpointList ucmaRegisteredEndpoints) {
        
            return setUcmaRegisteredEndpoints(PbOptional.of(ucmaRegisteredEndpoints));
        }
        
        public PbOptional<AnfeIpcxDashboardIpcClient> getIpcClient() {
        
            return ipcClient;
        }
        
        public Builder setIpcClient(PbOptional<AnfeIpcxDashboardIpcClient> ipcClient) {
        
            PbArguments.checkNotNull(ipcClient, "ipcClient");
        
            this.ipcClient = ipcClient;
        
            return this;
        }
        
        public Builder setIpcClient(AnfeIpcxDashboardIpcClient ipcClient) {
        
            return setIpcClient(PbOptional.of(ipcClient));
        }
        
        public PbOptional<AnfeIpcxDashboardUcmaApplication> getUcmaApplication() {
        
            return ucmaApplication;
        }
        
        public Builder setUcmaApplication(PbOptional<AnfeIpcxDashboardUcmaApplication> ucmaApplication) {
        
            PbArguments.checkNotNull(ucmaApplication, "ucmaApplication");
        
            this.ucmaApplication = ucmaApplication;
        
            return this;
        }
        
        public Builder setUcmaApplication(AnfeIpcxDashboardUcmaApplication ucmaApplication) {
        
            return setUcmaApplication(PbOptional.of(ucmaApplication));
        }
        
        public PbOptional<AnfeIpcxDashboardDomainUsers> getDomainUsers() {
        
            return domainUsers;
        }
        
        public Builder setDomainUsers(PbOptional<AnfeIpcxDashboardDomainUsers> domainUsers) {
        
            PbArguments.checkNotNull(domainUsers, "domainUsers");
        
            this.domainUsers = domainUsers;
        
            return this;
        }
        
        public Builder setDomainUsers(AnfeIpcxDashboardDomainUsers domainUsers) {
        
            return setDomainUsers(PbOptional.of(domainUsers));
        }
        
        public PbOptional<String> getWebrtcDirectoryName() {
            return webrtcDirectoryName;
        }
        
        public Builder setWebrtcDirectoryName(PbOptional<String> webrtcDirectoryName) {
            PbArguments.checkNotNull(webrtcDirectoryName, "webrtcDirectoryName");
            this.webrtcDirectoryName = webrtcDirectoryName;
            return this;
        }
        
        public Builder setWebrtcDirectoryName(String webrtcDirectoryName) {
            return setWebrtcDirectoryName(PbOptional.of(webrtcDirectoryName));
        }
    
        public PbOptional<Boolean> getWebrtcDirectoryUp() {
            return webrtcDirectoryUp;
        }
        
        public Builder setWebrtcDirectoryUp(PbOptional<Boolean> webrtcDirectoryUp) {
            PbArguments.checkNotNull(webrtcDirectoryUp, "webrtcDirectoryUp");
            this.webrtcDirectoryUp = webrtcDirectoryUp;
            return this;
        }
        
        public Builder setWebrtcDirectoryUp(Boolean webrtcDirectoryUp) {
            return setWebrtcDirectoryUp(PbOptional.of(webrtcDirectoryUp));
        }
        
        public PbOptional<Boolean> getWebrtcDirectoryError() {
            return webrtcDirectoryError;
        }
        
        public Builder setWebrtcDirectoryError(PbOptional<Boolean> webrtcDirectoryError) {
            PbArguments.checkNotNull(webrtcDirectoryError, "webrtcDirectoryError");
            this.webrtcDirectoryError = webrtcDirectoryError;
            return this;
        }
    
        public Builder setWebrtcDirectoryError(Boolean webrtcDirectoryError) {
            return setWebrtcDirectoryError(PbOptional.of(webrtcDirectoryError));
        }
        
        public PbOptional<PbIntUnsigned> getWebrtcLoginTimeout() {
            return webrtcLoginTimeout;
        }
        
        /**
         * An empty optional here makes store leave out the webrtcLoginTimeout key entirely, which
         * restore reads back as an empty field.
         */
        public Builder setWebrtcLoginTimeout(PbOptional<PbIntUnsigned> webrtcLoginTimeout) {
            PbArguments.checkNotNull(webrtcLoginTimeout, "webrtcLoginTimeout");
            this.webrtcLoginTimeout = webrtcLoginTimeout;
            return this;
        }
    
        public Builder setWebrtcLoginTimeout(PbIntUnsigned webrtcLoginTimeout) {
            return setWebrtcLoginTimeout(PbOptional.of(webrtcLoginTimeout));
        }
        
        public PbOptional<String> getWebrtcTransportType() {
            return webrtcTransportType;
        }
        
        public Builder setWebrtcTransportType(PbOptional<String> webrtcTransportType) {
            PbArguments.checkNotNull(webrtcTransportType, "webrtcTransportType");
            this.webrtcTransportType = webrtcTransportType;
            return this;
        }
    
        public Builder setWebrtcTransportType(String webrtcTransportType) {
            return setWebrtcTransportType(PbOptional.of(webrtcTransportType));
        }
        
        public PbOptional<String> getWebrtcAuthDirectoryName() {
            return webrtcAuthDirectoryName;
        }
        
        public Builder setWebrtcAuthDirectoryName(PbOptional<String> webrtcAuthDirectoryName) {
            PbArguments.checkNotNull(webrtcAuthDirectoryName, "webrtcAuthDirectoryName");
            this.webrtcAuthDirectoryName = webrtcAuthDirectoryName;
            return this;
        }
    
        public Builder setWebrtcAuthDirectoryName(String webrtcAuthDirectoryName) {
            return setWebrtcAuthDirectoryName(PbOptional.of(webrtcAuthDirectoryName));
        }
        
        public PbOptional<Boolean> getWebrtcAuthDirectoryUp() {
            return webrtcAuthDirectoryUp;
        }
        
        public Builder setWebrtcAuthDirectoryUp(PbOptional<Boolean> webrtcAuthDirectoryUp) {
            PbArguments.checkNotNull(webrtcAuthDirectoryUp, "webrtcAuthDirectoryUp");
            this.webrtcAuthDirectoryUp = webrtcAuthDirectoryUp;
            return this;
        }
    
        public Builder setWebrtcAuthDirectoryUp(Boolean webrtcAuthDirectoryUp) {
            return setWebrtcAuthDirectoryUp(PbOptional.of(webrtcAuthDirectoryUp));
        }
        
        public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
            return webrtcAuthDirectoryError;
        }
        
        public Builder setWebrtcAuthDirectoryError(PbOptional<Boolean> webrtcAuthDirectoryError) {
            PbArguments.checkNotNull(webrtcAuthDirectoryError, "webrtcAuthDirectoryError");
            this.webrtcAuthDirectoryError = webrtcAuthDirectoryError;
            return this;
        }
    
        public Builder setWebrtcAuthDirectoryError(Boolean webrtcAuthDirectoryError) {
            return setWebrtcAuthDirectoryError(PbOptional.of(webrtcAuthDirectoryError));
        }
        
        public PbOptional<TcpPort> getWebrtcTransportTcpPort() {
            return webrtcTransportTcpPort;
        }
        
        /**
         * A port set here is written by store as its intValue and read back through
         * TcpPort.fromInt.
         */
        public Builder setWebrtcTransportTcpPort(PbOptional<TcpPort> webrtcTransportTcpPort) {
            PbArguments.checkNotNull(webrtcTransportTcpPort, "webrtcTransportTcpPort");
            this.webrtcTransportTcpPort = webrtcTransportTcpPort;
            return this;
        }
    
        public Builder setWebrtcTransportTcpPort(TcpPort webrtcTransportTcpPort) {
            return setWebrtcTransportTcpPort(PbOptional.of(webrtcTransportTcpPort));
        }
        
        public PbOptional<TcpPort> getWebrtcTransportTlsPort() {
            return webrtcTransportTlsPort;
        }
        
        public Builder setWebrtcTransportTlsPort(PbOptional<TcpPort> webrtcTransportTlsPort) {
            PbArguments.checkNotNull(webrtcTransportTlsPort, "webrtcTransportTlsPort");
            this.webrtcTransportTlsPort = webrtcTransportTlsPort;
            return this;
        }
    
        public Builder setWebrtcTransportTlsPort(TcpPort webrtcTransportTlsPort) {
            return setWebrtcTransportTlsPort(PbOptional.of(webrtcTransportTlsPort));
        }
        
        public PbOptional<AnfeIpcxUpDownState> getWebrtcTransportState() {
            return webrtcTransportState;
        }
        
        public Builder setWebrtcTransportState(PbOptional<AnfeIpcxUpDownState> webrtcTransportState) {
            PbArguments.checkNotNull(webrtcTransportState, "webrtcTransportState");
            this.webrtcTransportState = webrtcTransportState;
            return this;
        }
    
        public Builder setWebrtcTransportState(AnfeIpcxUpDownState webrtcTransportState) {
            return setWebrtcTransportState(PbOptional.of(webrtcTransportState));
        }
        
        /**
         * Creates a new status on every call. Later setter calls on this builder do not affect
         * statuses already built.
         */
        public AnfeIpcxDashboardNodeStatus build() {
            
            return new AnfeIpcxDashboardNodeStatus(this);
        }
        
        /**
         * Builds a snapshot first, so the result matches what build() would store at this moment.
         */
        public PbStore store(PbStoreOptions options) {
            
            return build().store(options);
        }
        
        /**
         * Computed from a freshly built snapshot, so the value changes whenever a setter changes a
         * field. Do not keep a builder as a hash key while still modifying it.
         */
        public int hashCode() {
            
            return build().hashCode();
        }
        
        /**
         * Two builders are equal exactly when the statuses they would build are equal. The
         * comparison is by content, not identity.
         */
        public boolean equals(Object obj) {
            
            if (this == obj) {
                return true;
            }
            
            // Only another Builder can compare equal. A built status never equals a builder, even
            // with the same fields.
            if (!(obj instanceof Builder)) {
                return false;
            }
            
            Builder other = (Builder)obj;
            
            // Both sides are built fresh, so their cached hashes are still 0 and the status equals
            // skips its hash shortcut. It then compares fields one by one until the first one that
            // differs.
            return build().equals(other.build());
        }
        
        /**
         * Renders the built snapshot, so the output matches the status's own toString.
         */
        public String toString() {
            
            return build().toString();
        }
        
        // private fields
        
        private PbOptional<String> displayName = PbOptional.empty();
        /**
         * Each field begins as an empty optional, and setters only ever replace it with another
         * non-null optional.
         */
        private PbOptional<CsObjectRecordName> id = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardNodeState> nodeState = PbOptional.empty();
        private PbOptional<PbIntUnsigned> clientActiveRegistrations = PbOptional.empty();
        private PbOptional<PbIntUnsigned> registrationsActive = PbOptional.empty();
        private PbOptional<PbIntUnsigned> registrationsConfigured = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transportConnectionsActive = PbOptional.empty();
        private PbOptional<PbIntUnsigned> transportConnectionsConfigured = PbOptional.empty();
        private PbOptional<Boolean> enabled = PbOptional.empty();
        private PbOptional<Boolean> operational = PbOptional.empty();
        private PbOptional<AnfeIpcxUpDownState> networkState = PbOptional.empty();
        private PbOptional<RegistrationState> registrationState = PbOptional.empty();
        private PbOptional<Boolean> sipSrvEnabled = PbOptional.empty();
        private PbOptional<AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList> registrationList = PbOptional.empty();
        private PbOptional<PbIntUnsigned> registrarsConfigured = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxRegisteredClients = PbOptional.empty();
        private PbOptional<AnfeIpcxNodeDetailStatusTransportConnectionList> transportConnections = PbOptional.empty();
        private PbOptional<AnfeIpcxMonitorNodeDetailStatusSessions> sessions = PbOptional.empty();
        private PbOptional<InAddress> ipAddress = PbOptional.empty();
        private PbOptional<Boolean> natTraversalEnabled = PbOptional.empty();
        private PbOptional<SipsnIri> remoteSipDomain = PbOptional.empty();
        private PbOptional<AnfeIpcxMonitorNodeDetailStatusRegisteredClientList> registeredClientList = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardLocalPorts> localPorts = PbOptional.empty();
        private PbOptional<SipTransportState> sipTransportState = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardOptionsPackets> optionsPackets = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardPortRanges> portRanges = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardTapi> tapi = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardUcmaEndpointList> ucmaRegisteredEndpoints = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardIpcClient> ipcClient = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardUcmaApplication> ucmaApplication = PbOptional.empty();
        private PbOptional<AnfeIpcxDashboardDomainUsers> domainUsers = PbOptional.empty();
    
        /**
         * The WebRTC fields follow the same empty-by-default pattern and are copied, stored and
         * compared together with the others.
         */
        private PbOptional<String> webrtcDirectoryName = PbOptional.empty();
        private PbOptional<Boolean> webrtcDirectoryUp = PbOptional.empty();
        private PbOptional<Boolean> webrtcDirectoryError = PbOptional.empty();
        private PbOptional<PbIntUnsigned> webrtcLoginTimeout = PbOptional.empty();
        private PbOptional<String> webrtcTransportType = PbOptional.empty();
    
        private PbOptional<String> webrtcAuthDirectoryName = PbOptional.empty();
        private PbOptional<Boolean> webrtcAuthDirectoryUp = PbOptional.empty();
        private PbOptional<Boolean> webrtcAuthDirectoryError = PbOptional.empty();
    
        private PbOptional<TcpPort> webrtcTransportTcpPort = PbOptional.empty();
        private PbOptional<TcpPort> webrtcTransportTlsPort = PbOptional.empty();
        private PbOptional<AnfeIpcxUpDownState> webrtcTransportState = PbOptional.empty();
    }
    
    //
    // public constructors
    //
    
    public AnfeIpcxDashboardNodeStatus(Builder builder) {
        
        // Null is rejected. Every builder field is non-null by construction, because the setters
        // reject null and the initial values are empty optionals.
        PbArguments.checkNotNull(builder, "builder");
        
        // Takes the builder's current references. Later setters on that builder swap references
        // rather than change these, so this instance is unaffected.
        this.displayName = builder.displayName;
        this.id = builder.id;
        this.nodeState = builder.nodeState;
        this.registrationsActive = builder.registrationsActive;
        this.registrationsConfigured = builder.registrationsConfigured;
        this.clientActiveRegistrations = builder.clientActiveRegistrations;
        this.transportConnectionsActive = builder.transportConnectionsActive;
        this.transportConnectionsConfigured = builder.transportConnectionsConfigured;
        this.enabled = builder.enabled;
        this.operational = builder.operational;
        this.networkState = builder.networkState;
        this.registrationState = builder.registrationState;
        this.sipSrvEnabled = builder.sipSrvEnabled;
        this.registrationList = builder.registrationList;
        this.registrarsConfigured = builder.registrarsConfigured;
        this.maxRegisteredClients = builder.maxRegisteredClients;
        this.transportConnections = builder.transportConnections;
        this.sessions = builder.sessions;
        this.ipAddress = builder.ipAddress;
        this.natTraversalEnabled = builder.natTraversalEnabled;
        this.remoteSipDomain = builder.remoteSipDomain;
        this.registeredClientList = builder.registeredClientList;
        this.localPorts = builder.localPorts;
        this.sipTransportState = builder.sipTransportState;
        this.optionsPackets = builder.optionsPackets;
        this.portRanges = builder.portRanges;
        this.tapi = builder.tapi;
        this.ucmaRegisteredEndpoints = builder.ucmaRegisteredEndpoints;
        this.ipcClient = builder.ipcClient;
        this.ucmaApplication = builder.ucmaApplication;
        this.domainUsers = builder.domainUsers;
    
        this.webrtcDirectoryName = builder.webrtcDirectoryName;
        this.webrtcDirectoryUp = builder.webrtcDirectoryUp;
        this.webrtcDirectoryError = builder.webrtcDirectoryError;
        this.webrtcLoginTimeout = builder.webrtcLoginTimeout;
        this.webrtcTransportType = builder.webrtcTransportType;
        
        this.webrtcAuthDirectoryName = builder.webrtcAuthDirectoryName;
        this.webrtcAuthDirectoryUp = builder.webrtcAuthDirectoryUp;
        this.webrtcAuthDirectoryError = builder.webrtcAuthDirectoryError;
        
        this.webrtcTransportTcpPort = builder.webrtcTransportTcpPort;
        this.webrtcTransportTlsPort = builder.webrtcTransportTlsPort;
        this.webrtcTransportState = builder.webrtcTransportState;
    }
    
    //
    // private fields
    //
    
    private final PbOptional<String> displayName;
    /**
     * These references are never null after construction, so the methods below call isPresent,
     * equals and hashCode on them directly, without null checks.
     */
    private final PbOptional<CsObjectRecordName> id;
    private final PbOptional<AnfeIpcxDashboardNodeState> nodeState;
    private final PbOptional<PbIntUnsigned> clientActiveRegistrations;
    private final PbOptional<PbIntUnsigned> registrationsActive;
    private final PbOptional<PbIntUnsigned> registrationsConfigured;
    private final PbOptional<PbIntUnsigned> transportConnectionsActive;
    private final PbOptional<PbIntUnsigned> transportConnectionsConfigured;
    private final PbOptional<Boolean> enabled;
    private final PbOptional<Boolean> operational;
    private final PbOptional<AnfeIpcxUpDownState> networkState;
    private final PbOptional<RegistrationState> registrationState;
    private final PbOptional<Boolean> sipSrvEnabled;
    private final PbOptional<AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList> registrationList;
    private final PbOptional<PbIntUnsigned> registrarsConfigured;
    private final PbOptional<PbIntUnsigned> maxRegisteredClients;
    private final PbOptional<AnfeIpcxNodeDetailStatusTransportConnectionList> transportConnections;
    private final PbOptional<AnfeIpcxMonitorNodeDetailStatusSessions> sessions;
    private final PbOptional<InAddress> ipAddress;
    private final PbOptional<Boolean> natTraversalEnabled;
    private final PbOptional<SipsnIri> remoteSipDomain;
    private final PbOptional<AnfeIpcxMonitorNodeDetailStatusRegisteredClientList> registeredClientList;
    private final PbOptional<AnfeIpcxDashboardLocalPorts> localPorts;
    private final PbOptional<SipTransportState> sipTransportState;
    private final PbOptional<AnfeIpcxDashboardOptionsPackets> optionsPackets;
    private final PbOptional<AnfeIpcxDashboardPortRanges> portRanges;
    private final PbOptional<AnfeIpcxDashboardTapi> tapi;
    private final PbOptional<AnfeIpcxDashboardUcmaEndpointList> ucmaRegisteredEndpoints;
    private final PbOptional<AnfeIpcxDashboardIpcClient> ipcClient;
    private final PbOptional<AnfeIpcxDashboardUcmaApplication> ucmaApplication;
    private final PbOptional<AnfeIpcxDashboardDomainUsers> domainUsers;
    
    private final PbOptional<String> webrtcDirectoryName;
    private final PbOptional<Boolean> webrtcDirectoryUp;
    private final PbOptional<Boolean> webrtcDirectoryError;
    private final PbOptional<PbIntUnsigned> webrtcLoginTimeout;
    private final PbOptional<String> webrtcTransportType;
    
    private final PbOptional<String> webrtcAuthDirectoryName;
    private final PbOptional<Boolean> webrtcAuthDirectoryUp;
    private final PbOptional<Boolean> webrtcAuthDirectoryError;
    
    private final PbOptional<TcpPort> webrtcTransportTcpPort;
    private final PbOptional<TcpPort> webrtcTransportTlsPort;
    private final PbOptional<AnfeIpcxUpDownState> webrtcTransportState;
    
    /**
     * Cached hash code, with 0 meaning "not computed yet". All other fields are final, so once it
     * is computed it stays valid for the life of the object. If two threads race, both compute the
     * same value, so the unsynchronized write is harmless.
     */
    private int hash;
    
    //
    // public methods
    //
    
    public PbOptional<String> getDisplayName() {
        
        // Status getters return the stored optional itself. Callers check isPresent before get, as
        // store does.
        return displayName;
    }
    
    public PbOptional<CsObjectRecordName> getId() {
        
        return id;
    }
    
    public PbOptional<AnfeIpcxDashboardNodeState> getNodeState() {
        
        return nodeState;
    }
    
    public PbOptional<PbIntUnsigned> getClientActiveRegistrations() {
        
        return clientActiveRegistrations;
    }
    
    public PbOptional<PbIntUnsigned> getRegistrationsActive() {
        
        return registrationsActive;
    }
    
    public PbOptional<PbIntUnsigned> getRegistrationsConfigured() {
        
        return registrationsConfigured;
    }
    
    public PbOptional<PbIntUnsigned> getTransportConnectionsActive() {
        
        return transportConnectionsActive;
    }
    
    public PbOptional<PbIntUnsigned> getTransportConnectionsConfigured() {
        
        return transportConnectionsConfigured;
    }
    
    public PbOptional<Boolean> getEnabled() {
        
        return enabled;
    }
    
    public PbOptional<Boolean> getOperational() {
        
        return operational;
    }
    
    public PbOptional<AnfeIpcxUpDownState> getNetworkState() {
        
        return networkState;
    }
    
    public PbOptional<RegistrationState> getRegistrationState() {
        
        return registrationState;
    }
    
    public PbOptional<Boolean> getSipSrvEnabled() {
        
        return sipSrvEnabled;
    }
    
    public PbOptional<AnfeIpcxMonitorNodeDetailStatusRegistrationInformationList> getRegistrationList() {
        
        return registrationList;
    }
    
    public PbOptional<PbIntUnsigned> getRegistrarsConfigured() {
        
        return registrarsConfigured;
    }
    
    public PbOptional<PbIntUnsigned> getMaxRegisteredClients() {
        
        return maxRegisteredClients;
    }
    
    public PbOptional<AnfeIpcxNodeDetailStatusTransportConnectionList> getTransportConnections() {
        
        return transportConnections;
    }
    
    public PbOptional<AnfeIpcxMonitorNodeDetailStatusSessions> getSessions() {
        
        return sessions;
    }
    
    public PbOptional<InAddress> getIpAddress() {
        
        return ipAddress;
    }
    
    public PbOptional<Boolean> getNatTraversalEnabled() {
        
        return natTraversalEnabled;
    }
    
    public PbOptional<SipsnIri> getRemoteSipDomain() {
        
        return remoteSipDomain;
    }
    
    public PbOptional<AnfeIpcxMonitorNodeDetailStatusRegisteredClientList> getRegisteredClientList() {
        
        return registeredClientList;
    }
    
    public PbOptional<AnfeIpcxDashboardLocalPorts> getLocalPorts() {
        
        return localPorts;
    }
    
    public PbOptional<SipTransportState> getSipTransportState() {
        
        return sipTransportState;
    }
    
    public PbOptional<AnfeIpcxDashboardOptionsPackets> getOptionsPackets() {
        
        return optionsPackets;
    }
    
    public PbOptional<AnfeIpcxDashboardPortRanges> getPortRanges() {
        
        return portRanges;
    }
    
    public PbOptional<AnfeIpcxDashboardTapi> getTapi() {
        
        return tapi;
    }
    
    public PbOptional<AnfeIpcxDashboardUcmaEndpointList> getUcmaRegisteredEndpoints() {
        
        return ucmaRegisteredEndpoints;
    }
    
    public PbOptional<AnfeIpcxDashboardIpcClient> getIpcClient() {
        
        return ipcClient;
    }
    
    public PbOptional<AnfeIpcxDashboardUcmaApplication> getUcmaApplication() {
        
        return ucmaApplication;
    }
    
    public PbOptional<AnfeIpcxDashboardDomainUsers> getDomainUsers() {
        
        return domainUsers;
    }
    
    public PbOptional<String> getWebrtcDirectoryName() {
        
        return webrtcDirectoryName;
    }
    
    public PbOptional<Boolean> getWebrtcDirectoryUp() {
        
        return webrtcDirectoryUp;
    }
    
    public PbOptional<Boolean> getWebrtcDirectoryError() {
        
        return webrtcDirectoryError;
    }
    
    public PbOptional<PbIntUnsigned> getWebrtcLoginTimeout() {
        
        return webrtcLoginTimeout;
    }
    
    public PbOptional<String> getWebrtcTransportType() {
        
        return webrtcTransportType;
    }
    
    public PbOptional<String> getWebrtcAuthDirectoryName() {
        
        return webrtcAuthDirectoryName;
    }
    
    public PbOptional<Boolean> getWebrtcAuthDirectoryUp() {
        
        return webrtcAuthDirectoryUp;
    }
    
    public PbOptional<Boolean> getWebrtcAuthDirectoryError() {
        
        return webrtcAuthDirectoryError;
    }
    
    public PbOptional<TcpPort> getWebrtcTransportTcpPort() {
        
        return webrtcTransportTcpPort;
    }
    
    public PbOptional<TcpPort> getWebrtcTransportTlsPort() {
        
        return webrtcTransportTlsPort;
    }
    
    public PbOptional<AnfeIpcxUpDownState> getWebrtcTransportState() {
        
        return webrtcTransportState;
    }
    
    /**
     * Serializes only the fields that are present. Absent fields leave no key at all, which is how
     * restore tells "empty" apart from a default value. Nested objects are written as child
     * stores, and scalar values as strings, ints or booleans under the Values keys.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        
        // Each present field adds one entry to this store builder, and only the final build
        // produces the returned store. If a nested store call throws, no store is returned at all.
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if(displayName.isPresent()) {
            // The display name is written raw, matching the raw read in restore.
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        
        if(id.isPresent()) {
            // Written in its string form. Restore reads it back through
            // CsObjectRecordName.fromString, so the two text forms must stay compatible.
            storeBuilder.setValue(Values.ID.getAddress(), id.get().toString());
        }
        
        if(nodeState.isPresent()) {
            // State values travel as text: toString here and the matching fromString in restore.
            storeBuilder.setValue(Values.NODE_STATE.getAddress(), nodeState.get().toString());
        }
        
        if(clientActiveRegistrations.isPresent()) {
            // Unsigned counts are written through intValue and read back through
            // PbIntUnsigned.fromInt. Both directions must use the same int representation for a
            // value to round-trip.
            storeBuilder.setValueInt(Values.CLIENT_ACTIVE_REGISTRATIONS.getAddress(), clientActiveRegistrations.get().intValue());
        }
        
        if(registrationsActive.isPresent()) {
            storeBuilder.setValueInt(Values.REGISTRATIONS_ACTIVE.getAddress(), registrationsActive.get().intValue());
        }
        
        if(registrationsConfigured.isPresent()) {
            storeBuilder.setValueInt(Values.REGISTRATIONS_CONFIGURED.getAddress(), registrationsConfigured.get().intValue());
        }
        
        if(transportConnectionsActive.isPresent()) {
            storeBuilder.setValueInt(Values.TRANSPORT_CONNECTIONS_ACTIVE.getAddress(), transportConnectionsActive.get().intValue());
        }
        
        if(transportConnectionsConfigured.isPresent()) {
            storeBuilder.setValueInt(Values.TRANSPORT_CONNECTIONS_CONFIGURED.getAddress(), transportConnectionsConfigured.get().intValue());
        }
        
        if(enabled.isPresent()) {
            // Booleans use setValueBool so that restore's getValueBool finds them under the same
            // key.
            storeBuilder.setValueBool(Values.ENABLED.getAddress(), enabled.get());
        }
        
        if(operational.isPresent()) {
            storeBuilder.setValueBool(Values.OPERATIONAL.getAddress(), operational.get());
        }
        
        if(networkState.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_STATE.getAddress(), networkState.get().toString());
        }
        
        if(registrationState.isPresent()) {
            storeBuilder.setValue(Values.REGISTRATION_STATE.getAddress(), registrationState.get().toString());
        }
        
        if(sipSrvEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.SIP_SRV_ENABLED.getAddress(), sipSrvEnabled.get());
        }
        
        if(registrationList.isPresent()) {
            // The options are passed down so nested stores are written with the same settings as
            // this one.
            storeBuilder.setStore(Stores.REGISTRATION_LIST.getAddress(), registrationList.get().store(options));
        }
        
        if(registrarsConfigured.isPresent()) {
            storeBuilder.setValueInt(Values.REGISTRARS_CONFIGURED.getAddress(), registrarsConfigured.get().intValue());
        }
        
        if(maxRegisteredClients.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_REGISTERED_CLIENTS.getAddress(), maxRegisteredClients.get().intValue());
        }
        
        if(transportConnections.isPresent()) {
            storeBuilder.setStore(Stores.TRANSPORT_CONNECTIONS.getAddress(), transportConnections.get().store(options));
        }
        
        if(sessions.isPresent()) {
            storeBuilder.setStore(Stores.SESSIONS.getAddress(), sessions.get().store(options));
        }
        
        if(ipAddress.isPresent()) {
            // The address is written in its text form. The value only comes back if
            // InAddress.fromString accepts that form.
            storeBuilder.setValue(Values.IP_ADDRESS.getAddress(), ipAddress.get().toString());
        }
        
        if(natTraversalEnabled.isPresent()) {
            storeBuilder.setValueBool(Values.NAT_TRAVERSAL_ENABLED.getAddress(), natTraversalEnabled.get());
        }
        
        if(remoteSipDomain.isPresent()) {
            // Written as the SipsnIri text form, which restore parses back with
            // SipsnIri.fromString.
            storeBuilder.setValue(Values.REMOTE_SIP_DOMAIN.getAddress(), remoteSipDomain.get().toString());
        }
        
        if(registeredClientList.isPresent()) {
            storeBuilder.setStore(Stores.REGISTERED_CLIENT_LIST.getAddress(), registeredClientList.get().store(options));
        }
        
        if(localPorts.isPresent()) {
            storeBuilder.setStore(Stores.LOCAL_PORTS.getAddress(), localPorts.get().store(options));
        }
        
        if(sipTransportState.isPresent()) {
            storeBuilder.setValue(Values.SIP_TRANSPORT_STATE.getAddress(), sipTransportState .get().toString());
        }
        
        if(optionsPackets.isPresent()) {
            storeBuilder.setStore(Stores.OPTIONS_PACKETS.getAddress(), optionsPackets.get().store(options));
        }
        
        if(portRanges.isPresent()) {
            storeBuilder.setStore(Stores.PORT_RANGES.getAddress(), portRanges.get().store());
        }
        
        if(tapi.isPresent()) {
            // The tapi object writes its own store, which is attached as a child under the TAPI
            // key.
            storeBuilder.setStore(Stores.TAPI.getAddress(), tapi.get().store(options));
        }
        
        if(ucmaRegisteredEndpoints.isPresent()) {
            storeBuilder.setStore(Stores.UCMA_REGISTERED_ENDPOINTS.getAddress(), ucmaRegisteredEndpoints.get().store(options));
        }
        
        if(ipcClient.isPresent()) {
            storeBuilder.setStore(Stores.IPC_CLIENT.getAddress(), ipcClient.get().store(options));
        }
        
        if(ucmaApplication.isPresent()) {
            storeBuilder.setStore(Stores.UCMA_APPLICATION.getAddress(), ucmaApplication.get().store(options));
        }
        
        if(domainUsers.isPresent()) {
            storeBuilder.setStore(Stores.DOMAIN_USERS.getAddress(), domainUsers.get().store(options));
        }
    
        if (webrtcDirectoryName.isPresent()) {
            // The WebRTC directory name is written raw, like displayName.
            storeBuilder.setValue(Values.WEBRTC_DIRECTORY_NAME.getAddress(), webrtcDirectoryName.get());
        }
        
        if (webrtcDirectoryUp.isPresent()) {
            storeBuilder.setValueBool(Values.WEBRTC_DIRECTORY_UP.getAddress(), webrtcDirectoryUp.get());
        }
        
        if (webrtcDirectoryError.isPresent()) {
            storeBuilder.setValueBool(Values.WEBRTC_DIRECTORY_ERROR.getAddress(),webrtcDirectoryError.get());
        }
    
        if (webrtcLoginTimeout.isPresent()) {
            // The unsigned timeout is written through intValue, mirroring the
            // PbIntUnsigned.fromInt read in restore.
            storeBuilder.setValueInt(Values.WEBRTC_LOGIN_TIMEOUT.getAddress(), webrtcLoginTimeout.get().intValue());
        }
    
        if (webrtcTransportType.isPresent()) {
            // Calling toString on a String returns that same string, so the value is written
            // exactly as it was set.
            storeBuilder.setValue(Values.WEBRTC_TRANSPORT_TYPE.getAddress(), webrtcTransportType.get().toString());
        }
    
        if (webrtcAuthDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.WEBRTC_AUTH_DIRECTORY_NAME.getAddress(),webrtcAuthDirectoryName.get());
        }
        
        if (webrtcAuthDirectoryUp.isPresent()) {
            storeBuilder.setValueBool(Values.WEBRTC_AUTH_DIRECTORY_UP.getAddress(), webrtcAuthDirectoryUp.get());
        }
        
        if (webrtcAuthDirectoryError.isPresent()) {
            storeBuilder.setValueBool(Values.WEBRTC_AUTH_DIRECTORY_ERROR.getAddress(), webrtcAuthDirectoryError.get());
        }
        
        if (webrtcTransportTcpPort.isPresent()) {
            // Ports are written as plain ints and restored through TcpPort.fromInt.
            storeBuilder.setValueInt(Values.WEBRTC_TRANSPORT_TCP_PORT.getAddress(), webrtcTransportTcpPort.get().intValue());
        }
        
        if (webrtcTransportTlsPort.isPresent()) {
            // Same int form as the TCP port, with each port under its own key.
            storeBuilder.setValueInt(Values.WEBRTC_TRANSPORT_TLS_PORT.getAddress(), webrtcTransportTlsPort.get().intValue());
        }
        
        if (webrtcTransportState.isPresent()) {
            storeBuilder.setValue(Values.WEBRTC_TRANSPORT_STATE.getAddress(), webrtcTransportState.get().toString());
        }
        
        // The store is built fresh on every call. Nothing is cached here, unlike the hash.
        return storeBuilder.build();
    }
    
    /**
     * Returns a builder pre-filled from this status. Changes made on it produce a new status and
     * leave this one as it is.
     */
    public Builder newBuilder() {
        
        return Builder.copyOf(this);
    }
    
    public int hashCode() {
        
        // Read the cache into a local once, so the check and the returned value come from the same
        // read even if another thread writes the field in between.
        int result = hash;
        
        // A field set whose real hash happens to be 0 is recomputed on every call. The result is
        // still correct, just not cached.
        if(result == 0) {
            
            // Java int arithmetic wraps on overflow, so products far beyond the int range are
            // expected here and do not throw.
            final int prime = 31;
            
            result = 1;
            
            // Standard 31-multiplier fold over the fields, starting from 1. With two fields
            // hashing to a and b the result is (31 * 1 + a) * 31 + b. For a = 2 and b = 5 that is
            // 33 * 31 + 5 = 1028. Each field's position matters, so reordering these lines changes
            // every hash value.
            result = prime * result + displayName.hashCode();
            // The hash uses only fields that equals also compares, so equal statuses always
            // produce equal hashes. The hash shortcut in equals relies on that.
            result = prime * result + id.hashCode();
            result = prime * result + nodeState.hashCode();
            result = prime * result + clientActiveRegistrations.hashCode();
            result = prime * result + registrationsActive.hashCode();
            result = prime * result + transportConnectionsActive.hashCode();
            result = prime * result + transportConnectionsConfigured.hashCode();
            result = prime * result + enabled.hashCode();
            result = prime * result + operational.hashCode();
            result = prime * result + networkState.hashCode();
            result = prime * result + registrationState.hashCode();
            result = prime * result + sipSrvEnabled.hashCode();
            result = prime * result + registrationList.hashCode();
            result = prime * result + registrarsConfigured.hashCode();
            result = prime * result + maxRegisteredClients.hashCode();
            result = prime * result + transportConnections.hashCode();
            result = prime * result + sessions.hashCode();
            result = prime * result + ipAddress.hashCode();
            result = prime * result + natTraversalEnabled.hashCode();
            result = prime * result + remoteSipDomain.hashCode();
            result = prime * result + registeredClientList.hashCode();
            result = prime * result + localPorts.hashCode();
            result = prime * result + sipTransportState.hashCode();
            result = prime * result + optionsPackets.hashCode();
            result = prime * result + portRanges.hashCode();
            result = prime * result + tapi.hashCode();
            result = prime * result + ucmaRegisteredEndpoints.hashCode();
            result = prime * result + ipcClient.hashCode();
            result = prime * result + ucmaApplication.hashCode();
            result = prime * result + domainUsers.hashCode();
    
            // The WebRTC fields continue the same fold after domainUsers. Their position in the
            // fold is part of the resulting value.
            result = prime * result + webrtcDirectoryName.hashCode();
            result = prime * result + webrtcDirectoryUp.hashCode();
            result = prime * result + webrtcDirectoryError.hashCode();
            result = prime * result + webrtcLoginTimeout.hashCode();
            result = prime * result + webrtcTransportType.hashCode();
            
            result = prime * result + webrtcAuthDirectoryName.hashCode();
            result = prime * result + webrtcAuthDirectoryUp.hashCode();
            result = prime * result + webrtcAuthDirectoryError.hashCode();
    
            result = prime * result + webrtcTransportTcpPort.hashCode();
            result = prime * result + webrtcTransportTlsPort.hashCode();
            result = prime * result + webrtcTransportState.hashCode();
            
            
            // Stored only after the full fold, so a concurrent reader sees either 0 or the
            // finished value, never a partial one.
            this.hash = result;
        }
        
        // On a cache hit the stored value is returned without reading any field.
        return result;
    }
    
    public boolean equals(Object obj) {
        
        if(this == obj) {
            return true;
        }
        
        // instanceof is false for null, so this also covers equals(null) without a separate check.
        if(obj instanceof AnfeIpcxDashboardNodeStatus == false) {
            return false;
        }
        
        AnfeIpcxDashboardNodeStatus other = (AnfeIpcxDashboardNodeStatus)obj;
        
        // Compare hash codes if present
        
        if(hash != 0 && other.hash != 0) {
            // Equal statuses have equal hashes, so two cached hashes that differ prove the
            // statuses unequal. Matching hashes prove nothing, and the field checks below still
            // decide. Both must be nonzero, because 0 marks a hash not yet computed. For example,
            // cached hashes 1028 and 1029 return false at once.
            if(hash != other.hash) {
                return false;
            }
        }
        
        // Field comparisons delegate to PbOptional.equals. Two empty optionals compare equal, and
        // an empty optional never equals a present one.
        if(!displayName.equals(other.displayName)) {
            return false;
        }
        
        // The order of these checks affects only speed. The first field that differs ends the
        // comparison with false.
        if(!id.equals(other.id)) {
            return false;
        }
        
        if(!nodeState.equals(other.nodeState)) {
            return false;
        }
        
        if(!clientActiveRegistrations.equals(other.clientActiveRegistrations)) {
            return false;
        }
        
        if(!registrationsActive.equals(other.registrationsActive)) {
            return false;
        }
        
        if(!registrationsConfigured.equals(other.registrationsConfigured)) {
            return false;
        }
        
        if(!transportConnectionsActive.equals(other.transportConnectionsActive)) {
            return false;
        }
        
        if(!transportConnectionsConfigured.equals(other.transportConnectionsConfigured)) {
            return false;
        }
        
        if(!enabled.equals(other.enabled)) {
            return false;
        }
        
        if(!operational.equals(other.operational)) {
            return false;
        }
        
        if(!networkState.equals(other.networkState)) {
            return false;
        }
        
        if(!registrationState.equals(other.registrationState)) {
            return false;
        }
        
        if(!sipSrvEnabled.equals(other.sipSrvEnabled)) {
            return false;
        }
        
        // Nested objects are compared through their own equals, reached via PbOptional.equals.
        if(!registrationList.equals(other.registrationList)) {
            return false;
        }
        
        if(!registrarsConfigured.equals(other.registrarsConfigured)) {
            return false;
        }
        
        if(!maxRegisteredClients.equals(other.maxRegisteredClients)) {
            return false;
        }
        
        if(!transportConnections.equals(other.transportConnections)) {
            return false;
        }
        
        if(!sessions.equals(other.sessions)) {
            return false;
        }
        
        if(!ipAddress.equals(other.ipAddress)) {
            return false;
        }
        
        if(!natTraversalEnabled.equals(other.natTraversalEnabled)) {
            return false;
        }
        
        if(!remoteSipDomain.equals(other.remoteSipDomain)) {
            return false;
        }
        
        if(!registeredClientList.equals(other.registeredClientList)) {
            return false;
        }
        
        if(!localPorts.equals(other.localPorts)) {
            return false;
        }
        
        if(!sipTransportState.equals(other.sipTransportState)) {
            return false;
        }
        
        if(!optionsPackets.equals(other.optionsPackets)) {
            return false;
        }
        
        if(!portRanges.equals(other.portRanges)) {
            return false;
        }
        
        if(!tapi.equals(other.tapi)) {
            return false;
        }
        
        if(!ucmaRegisteredEndpoints.equals(other.ucmaRegisteredEndpoints)) {
            return false;
        }
        
        if(!ipcClient.equals(other.ipcClient)) {
            return false;
        }
        
        if(!ucmaApplication.equals(other.ucmaApplication)) {
            return false;
        }
        
        if(!domainUsers.equals(other.domainUsers)) {
            return false;
        }
    
        // The WebRTC fields are compared last, in the same order as they are declared.
        if (!webrtcDirectoryName.equals(other.webrtcDirectoryName)) {
            return false;
        }
    
        if (!webrtcDirectoryUp.equals(other.webrtcDirectoryUp)) {
            return false;
        }
        
        if (!webrtcDirectoryError.equals(other.webrtcDirectoryError)) {
            return false;
        }
        
        if (!webrtcLoginTimeout.equals(other.webrtcLoginTimeout)) {
            return false;
        }
    
        if (!webrtcTransportType.equals(other.webrtcTransportType)) {
            return false;
        }
    
        if (!webrtcAuthDirectoryName.equals(other.webrtcAuthDirectoryName)) {
            return false;
        }
        
        if (!webrtcAuthDirectoryUp.equals(other.webrtcAuthDirectoryUp)) {
            return false;
        }
        
        if (!webrtcAuthDirectoryError.equals(other.webrtcAuthDirectoryError)) {
            return false;
        }
    
        if (!webrtcTransportTcpPort.equals(other.webrtcTransportTcpPort)) {
            return false;
        }
        
        if (!webrtcTransportTlsPort.equals(other.webrtcTransportTlsPort)) {
            return false;
        }
        
        if (!webrtcTransportState.equals(other.webrtcTransportState)) {
            return false;
        }
        
        
        
        // Reached only when every field compared equal.
        return true;
    }
    
    /**
     * Because the text comes from a full store call, each call serializes all present fields,
     * nested objects included, and nothing is cached.
     */
    public String toString() {
        
        // The text form is the store rendering with the to-string options. It therefore lists
        // exactly the fields that are present, under their store keys.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
}

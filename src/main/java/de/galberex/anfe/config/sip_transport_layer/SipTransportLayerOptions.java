package de.galberex.anfe.config.sip_transport_layer;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.siptp.SiptpFlowChangeResponse;
import de.galberex.xzwo.siptp.SiptpOptions;

/**
 * <p>{@link SipTransportLayerOptions} is an immutable value class representing the
 * options for a SIP transport layer.</p>
 *
 * <p>{@link SipTransportLayerOptions} instances can be created via its nested
 * {@link Builder} class (see {@link Builder#newInstance()},
 * {@link Builder#copyOf(SipTransportLayerOptions)}).</p>
 *
 * @see Builder
 */
public final class SipTransportLayerOptions {

    /**
     * The shared default instance is built from a fresh builder, so every field starts unset and
     * the preset is STANDARD. The instance is immutable, which makes sharing it safe.
     */
    private static final SipTransportLayerOptions DEFAULT_INSTANCE = new SipTransportLayerOptions(Builder.newInstance());

    /**
     * Gets the default SIP transport layer options.
     *
     * @return the default SIP transport layer options
     */
    public static SipTransportLayerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores the given {@code Store} and returns the resulting
     * {@link SipTransportLayerOptions} object.
     * <p>This is a convenience method for the following steps:</p>
     * <pre><code>Builder.restore(store).build()</code></pre>
     *
     * @param store the store to restore; is never {@code null}
     * @return the restored options; is never {@code null}
     */
    public static SipTransportLayerOptions restore(PbStore store) {
        // The store is read leniently: missing or unparsable entries leave the corresponding field
        // at its default.
        return Builder.restore(store).build();
    }

    /**
     * Converts the given {@code SiptpOptions} object to a
     * {@link SipTransportLayerOptions} object.
     * <p>This is a convenience method for the following steps:</p>
     * <pre><code>Builder.fromXzwo(options).build();</code></pre>
     *
     * @param options the options to convert; is never {@code null}
     * @return the converted options; is never {@code null}
     */
    public static SipTransportLayerOptions fromXzwo(SiptpOptions options) {
        return Builder.fromXzwo(options).build();
    }

    /**
     * Searches the given store for known options and returns the unknown rest.
     *
     * @param store the store to search for known options; is never {@code null}
     * @return the unknown rest as store; is never {@code null}
     */
    public static PbStore restoreUnknownOptions(PbStore store) {
        // A null store is rejected here, before any key is removed.
        PbArguments.checkNotNull(store, "store");
        // The copy keeps every key of the input store. Only the keys of known fields are deleted,
        // and whatever remains is the unknown part.
        PbStore.Builder unknownOptionsBuilder = store.newBuilder();
        for (PbStoreField field : Values.values()) {
            unknownOptionsBuilder.delValue(field.getAddress());
        }
        // Stores has no constants, so this loop currently deletes nothing. It only takes effect
        // once nested store fields are added.
        for (PbStoreField field : Stores.values()) {
            unknownOptionsBuilder.delStore(field.getAddress());
        }
        return unknownOptionsBuilder.build();
    }

    /**
     * Gets the default value for {@link #getFlags()} for the given SIPTP
     * defaults preset.
     *
     * @param defaults the SIPTP defaults; is never {@code null}
     * @return the default value for {@link #getFlags()}; is never {@code null}
     */
    public static PbFlagSet<SiptpFlag> getFlagsDefault(SiptpDefaults defaults) {
        // Defaults are delegated to SiptpOptions so that both representations resolve unset fields
        // to identical values.
        return SiptpOptions.getFlagsDefault(defaults);
    }

    /**
     * Gets the default value for {@link #getPort()}.
     *
     * @return the default value for {@link #getPort()}
     */
    @SuppressWarnings("boxing")
    public static SipsnPort getPortDefault() {
        return SiptpOptions.getPortDefault();
    }

    /**
     * Gets the default value for {@link #getTlsPort()}.
     *
     * @return the default value for {@link #getTlsPort()}
     */
    @SuppressWarnings("boxing")
    public static SipsnPort getTlsPortDefault() {
        return SiptpOptions.getTlsPortDefault();
    }

    /**
     * Gets the default value for {@link #getRfc3581Outgoing()}.
     *
     * @return the default value for {@link #getRfc3581Outgoing()}
     */
    @SuppressWarnings("boxing")
    public static boolean getRfc3581OutgoingDefault() {
        return SiptpOptions.getRfc3581OutgoingDefault();
    }

    /**
     * Gets the default value for {@link #getRfc3581Incoming()}.
     *
     * @return the default value for {@link #getRfc3581Incoming()}
     */
    @SuppressWarnings("boxing")
    public static boolean getRfc3581IncomingDefault() {
        return SiptpOptions.getRfc3581IncomingDefault();
    }

    /**
     * Gets the default value for {@link #getSendUdpMaxMessageSize()}.
     *
     * @return the default value for {@link #getSendUdpMaxMessageSize()}
     */
    public static PbOptional<PbIntUnsigned> getSendUdpMaxMessageSizeDefault() {
        return SiptpOptions.getSendUdpMaxMessageSizeDefault();
    }

    /**
     * Gets the default value for {@link #getSendUdpMtuCeiling()}.
     *
     * @return the default value for {@link #getSendUdpMtuCeiling()}
     */
    public static PbOptional<PbIntUnsigned> getSendUdpMtuCeilingDefault() {
        return SiptpOptions.getSendUdpMtuCeilingDefault();
    }

    /**
     * Gets the default value for {@link #getReceiveMaxMessageSize()}.
     *
     * @return the default value for {@link #getReceiveMaxMessageSize()}
     */
    public static PbOptional<PbIntUnsigned> getReceiveMaxMessageSizeDefault() {
        return SiptpOptions.getReceiveMaxMessageSizeDefault();
    }

    /**
     * Gets the default value for {@link #getFlowChangeResponseIdentity()}.
     *
     * @param defaults the SIPTP defaults to get the default value for
     * @return the default value for {@link #getFlowChangeResponseIdentity()}
     */
    public static SiptpFlowChangeResponse getFlowChangeResponseIdentityDefault(SiptpDefaults defaults) {
        return SiptpOptions.getFlowChangeResponseIdentityDefault(defaults);
    }

    /**
     * Gets the default value for {@link #getFlowChangeResponseTrust()}.
     *
     * @param defaults the SIPTP defaults to get the default value for
     * @return the default value for {@link #getFlowChangeResponseTrust()}
     */
    public static SiptpFlowChangeResponse getFlowChangeResponseTrustDefault(SiptpDefaults defaults) {
        return SiptpOptions.getFlowChangeResponseTrustDefault(defaults);
    }

    /**
     * Gets the default value for {@link #getFlowMinIdleTime()}.
     *
     * @return the default value for {@link #getFlowMinIdleTime()}
     */
    public static PbOptional<PbIntUnsigned> getFlowMinIdleTimeDefault() {
        return SiptpOptions.getFlowMinIdleTimeDefault();
    }

    /**
     * Gets the default value for {@link #getFlowMaxIdleTime()}.
     *
     * @param defaults the SIPTP defaults to get the default value for
     * @return the default value for {@link #getFlowMaxIdleTime()}
     */
    public static PbOptional<PbIntUnsigned> getFlowMaxIdleTimeDefault(SiptpDefaults defaults) {
        return SiptpOptions.getFlowMaxIdleTimeDefault(defaults);
    }

    /**
     * Gets the default value for {@link #getFlowMaxTerminateDesiredTime()}.
     *
     * @return the default value for {@link #getFlowMaxTerminateDesiredTime()}
     */
    public static PbOptional<PbIntUnsigned> getFlowMaxTerminateDesiredTimeDefault() {
        return SiptpOptions.getFlowMaxTerminateDesiredTimeDefault();
    }

    /**
     * Gets the default value for {@link #getMaxFlows()}.
     *
     * @return the default value for {@link #getMaxFlows()}
     */
    public static PbOptional<PbIntUnsigned> getMaxFlowsDefault() {
        return SiptpOptions.getMaxFlowsDefault();
    }

    /**
     * Gets the default value for {@link #getMaxReceiveQueueLength()}.
     *
     * @return the default value for {@link #getMaxReceiveQueueLength()}
     */
    public static PbOptional<PbIntUnsigned> getMaxReceiveQueueLengthDefault() {
        return SiptpOptions.getMaxReceiveQueueLengthDefault();
    }

    private final SiptpDefaults defaults;
    private final PbDefaultable<PbFlagSet<SiptpFlag>> flags;
    private final PbOptional<CsObjectRecordName> networkControllerName;
    private final PbOptional<CsObjectRecordName> qosProfileName;
    private final PbOptional<CsObjectRecordName> networkMappingName;
    private final PbOptional<CsObjectRecordName> networkSecurityProfileName;
    private final PbOptional<CsObjectRecordName> networkPeerWhitelistName;
    private final PbOptional<CsObjectRecordName> websocketControllerName;
    private final PbDefaultable<SipsnPort> port;
    private final PbDefaultable<SipsnPort> tlsPort;
    private final PbOptional<SipsnHost> overrideHost;
    private final PbDefaultable<Boolean> rfc3581Outgoing;
    private final PbDefaultable<Boolean> rfc3581Incoming;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize;
    private final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity;
    private final PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows;
    private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength;

    private int hash;

    /**
     * Field values are taken from the builder by reference. This is sound only because the held
     * Optional and Defaultable wrappers are treated as values, so later builder changes replace
     * references instead of mutating shared objects.
     */
    private SipTransportLayerOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        defaults = builder.defaults;
        flags = builder.flags;
        networkControllerName = builder.networkControllerName;
        qosProfileName = builder.qosProfileName;
        networkMappingName = builder.networkMappingName;
        networkSecurityProfileName = builder.networkSecurityProfileName;
        networkPeerWhitelistName = builder.networkPeerWhitelistName;
        websocketControllerName = builder.websocketControllerName;
        port = builder.port;
        tlsPort = builder.tlsPort;
        overrideHost = builder.overrideHost;
        rfc3581Outgoing = builder.rfc3581Outgoing;
        rfc3581Incoming = builder.rfc3581Incoming;
        sendUdpMaxMessageSize = builder.sendUdpMaxMessageSize;
        sendUdpMtuCeiling = builder.sendUdpMtuCeiling;
        receiveMaxMessageSize = builder.receiveMaxMessageSize;
        flowChangeResponseIdentity = builder.flowChangeResponseIdentity;
        flowChangeResponseTrust = builder.flowChangeResponseTrust;
        flowMinIdleTime = builder.flowMinIdleTime;
        flowMaxIdleTime = builder.flowMaxIdleTime;
        flowMaxTerminateDesiredTime = builder.flowMaxTerminateDesiredTime;
        maxFlows = builder.maxFlows;
        maxReceiveQueueLength = builder.maxReceiveQueueLength;
    }

    /**
     * Gets the defaults preset.
     *
     * @return the defaults preset
     */
    public SiptpDefaults getDefaults() {
        return defaults;
    }

    /**
     * Gets the flags.
     *
     * @return the flags
     */
    public PbDefaultable<PbFlagSet<SiptpFlag>> getFlags() {
        return flags;
    }

    /**
     * Gets the name of the network controller.
     *
     * @return the name of the network controller
     */
    public PbOptional<CsObjectRecordName> getNetworkControllerName() {
        return networkControllerName;
    }

    /**
     * Gets the name of the QoS profile.
     *
     * @return the name of the QoS profile
     */
    public PbOptional<CsObjectRecordName> getQosProfileName() {
        return qosProfileName;
    }

    /**
     * Gets the name of the network mapping.
     *
     * @return the name of the network mapping
     */
    public PbOptional<CsObjectRecordName> getNetworkMappingName() {
        return networkMappingName;
    }

    /**
     * Gets the name of the network security profile.
     *
     * @return the name of the network security profile
     */
    public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
        return networkSecurityProfileName;
    }

    /**
     * Gets the name of the network peer whitelist.
     *
     * @return the name of the network peer whitelist
     */
    public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
        return networkPeerWhitelistName;
    }

    /**
     * The name of the websocket controller the SIP transport serves websocket connections through.
     */
    public PbOptional<CsObjectRecordName> getWebsocketControllerName() {
        return websocketControllerName;
    }

    /**
     * Gets the port.
     *
     * @return the port
     */
    public PbDefaultable<SipsnPort> getPort() {
        return port;
    }

    /**
     * Gets the TLS port.
     *
     * @return the TLS port
     */
    public PbDefaultable<SipsnPort> getTlsPort() {
        return tlsPort;
    }

    /**
     * Gets the host to override.
     *
     * @return the host to override
     */
    public PbOptional<SipsnHost> getOverrideHost() {
        return overrideHost;
    }

    /**
     * Gets {@code true} if we should set the rfc3581 'rport' parameter correctly
     * on outgoing requests, or {@code false} otherwise.
     *
     * @return {@code true} if we should set the rfc3581 'rport' parameter
     * correctly on outgoing requests, or {@code false} otherwise
     */
    public PbDefaultable<Boolean> getRfc3581Outgoing() {
        return rfc3581Outgoing;
    }

    /**
     * Gets {@code true} if we should read the rfc3581 'rport' parameter
     * correctly, or {@code false} otherwise.
     *
     * @return {@code true} if we should read the rfc3581 'rport' parameter
     * correctly, or {@code false} otherwise
     */
    public PbDefaultable<Boolean> getRfc3581Incoming() {
        return rfc3581Incoming;
    }

    /**
     * Gets the initial UDP message size limit.
     *
     * @return the initial UDP message size limit
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMaxMessageSize() {
        return sendUdpMaxMessageSize;
    }

    /**
     * Gets the initial mtu ceiling.
     *
     * @return the initial mtu ceiling
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMtuCeiling() {
        return sendUdpMtuCeiling;
    }

    /**
     * Gets the communications stack receive limit.
     *
     * @return the communications stack receive limit
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getReceiveMaxMessageSize() {
        return receiveMaxMessageSize;
    }

    /**
     * Gets the flow change response for identity issues.
     *
     * @return the flow change response for identity issues
     */
    public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseIdentity() {
        return flowChangeResponseIdentity;
    }

    /**
     * Gets the flow change response for security issues.
     *
     * @return the flow change response for security issues
     */
    public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseTrust() {
        return flowChangeResponseTrust;
    }

    /**
     * Gets the min flow idle time.
     *
     * @return the min flow idle time
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMinIdleTime() {
        return flowMinIdleTime;
    }

    /**
     * Gets the max flow idle time.
     *
     * @return the max flow idle time
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxIdleTime() {
        return flowMaxIdleTime;
    }

    /**
     * Gets the max flow terminate desired time.
     *
     * @return the max flow terminate desired time
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxTerminateDesiredTime() {
        return flowMaxTerminateDesiredTime;
    }

    /**
     * Gets the max flows.
     *
     * @return the max flows
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFlows() {
        return maxFlows;
    }

    /**
     * Gets the max receive queue length.
     *
     * @return the max receive queue length
     */
    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
        return maxReceiveQueueLength;
    }

    /**
     * Stores this object.
     *
     * @param includeDefaults if {@code true}, the store will include all
     *                        default values as well as non-default ones, and
     *                        if {@code false}, it will include only non-default
     *                        values
     * @return the created store; is never {@code null}
     */
    @SuppressWarnings("boxing")
    public PbStore store(boolean includeDefaults) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // The preset is written only when it differs from STANDARD, which is the builder's initial
        // value, or when defaults are requested. On restore, an absent key therefore yields
        // STANDARD again.
        if (defaults != SiptpDefaults.STANDARD || includeDefaults) {
            storeBuilder.setValue(Values.DEFAULTS.getAddress(), defaults);
        }
        // Every Defaultable field follows the same rule: it is written when it was explicitly set,
        // or when includeDefaults asks for it. With includeDefaults set to false, only explicit
        // values reach the store, and restoring that store recreates the same default and explicit
        // markers.
        if (!flags.isDefault() || includeDefaults) {
            // The default flag set depends on the defaults preset, so the stored value is resolved
            // against this instance's preset. If the preset changes, the flags written with
            // includeDefaults set change as well.
            storeBuilder.setValue(Values.FLAGS.getAddress(), flags.orDefault(getFlagsDefault(defaults)));
        }
        // Optional name fields have no default to fall back on, so they are written only when
        // present, regardless of includeDefaults. An absent name leaves no key in the store.
        if (networkControllerName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_CONTROLLER_NAME.getAddress(), networkControllerName.get());
        }
        if (qosProfileName.isPresent()) {
            storeBuilder.setValue(Values.QOS_PROFILE_NAME.getAddress(), qosProfileName.get());
        }
        if (networkMappingName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_MAPPING_NAME.getAddress(), networkMappingName.get());
        }
        if (networkSecurityProfileName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress(), networkSecurityProfileName.get());
        }
        if (networkPeerWhitelistName.isPresent()) {
            storeBuilder.setValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress(), networkPeerWhitelistName.get());
        }
        if (websocketControllerName.isPresent()) {
            storeBuilder.setValue(Values.WEBSOCKET_CONTROLLER_NAME.getAddress(), websocketControllerName.get());
        }
        if (!port.isDefault() || includeDefaults) {
            // With includeDefaults set to true, a port that is still at its default is written as
            // the resolved default number. A store written this way restores the port as an
            // explicit, non-default value, so the rebuilt object does not equal the original one.
            storeBuilder.setValueInt(Values.PORT.getAddress(), port.orDefault(getPortDefault()).intValue());
        }
        if (!tlsPort.isDefault() || includeDefaults) {
            storeBuilder.setValueInt(Values.TLS_PORT.getAddress(), tlsPort.orDefault(getTlsPortDefault()).intValue());
        }
        if (overrideHost.isPresent()) {
            storeBuilder.setValue(Values.OVERRIDE_HOST.getAddress(), overrideHost.get());
        }
        if (!rfc3581Outgoing.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RFC_3581_OUTGOING.getAddress(), rfc3581Outgoing.orDefault(getRfc3581OutgoingDefault()));
        }
        if (!rfc3581Incoming.isDefault() || includeDefaults) {
            storeBuilder.setValueBool(Values.RFC_3581_INCOMING.getAddress(), rfc3581Incoming.orDefault(getRfc3581IncomingDefault()));
        }
        if (!sendUdpMaxMessageSize.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = sendUdpMaxMessageSize.orDefault(getSendUdpMaxMessageSizeDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress(), value.get().intValue());
            } else {
                // An empty Optional is persisted as -1 because the store holds a plain int here.
                // restore() maps -1 back to an explicit empty value, so "no limit" survives a
                // round trip as a non-default setting instead of falling back to the default.
                storeBuilder.setValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress(), -1);
            }
        }
        if (!sendUdpMtuCeiling.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = sendUdpMtuCeiling.orDefault(getSendUdpMtuCeilingDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.SEND_UDP_MTU_CEILING.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.SEND_UDP_MTU_CEILING.getAddress(), -1);
            }
        }
        if (!receiveMaxMessageSize.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = receiveMaxMessageSize.orDefault(getReceiveMaxMessageSizeDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress(), -1);
            }
        }
        if (!flowChangeResponseIdentity.isDefault() || includeDefaults) {
            // The identity response default is chosen per preset, so
            // getFlowChangeResponseIdentityDefault receives the current preset rather than a fixed
            // value.
            storeBuilder.setValue(Values.FLOW_CHANGE_RESPONSE_IDENTITY.getAddress(), flowChangeResponseIdentity.orDefault(getFlowChangeResponseIdentityDefault(defaults)));
        }
        if (!flowChangeResponseTrust.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.FLOW_CHANGE_RESPONSE_TRUST.getAddress(), flowChangeResponseTrust.orDefault(getFlowChangeResponseTrustDefault(defaults)));
        }
        if (!flowMinIdleTime.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = flowMinIdleTime.orDefault(getFlowMinIdleTimeDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress(), -1);
            }
        }
        if (!flowMaxIdleTime.isDefault() || includeDefaults) {
            // Only the maximum idle time takes the preset into account when resolving its default.
            // The minimum idle time and the other counts use preset-independent defaults.
            PbOptional<PbIntUnsigned> value = flowMaxIdleTime.orDefault(getFlowMaxIdleTimeDefault(defaults));
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress(), -1);
            }
        }
        if (!flowMaxTerminateDesiredTime.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = flowMaxTerminateDesiredTime.orDefault(getFlowMaxTerminateDesiredTimeDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress(), -1);
            }
        }
        if (!maxFlows.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = maxFlows.orDefault(getMaxFlowsDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_FLOWS.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_FLOWS.getAddress(), -1);
            }
        }
        if (!maxReceiveQueueLength.isDefault() || includeDefaults) {
            PbOptional<PbIntUnsigned> value = maxReceiveQueueLength.orDefault(getMaxReceiveQueueLengthDefault());
            if (value.isPresent()) {
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), value.get().intValue());
            } else {
                storeBuilder.setValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1);
            }
        }
        return storeBuilder.build();
    }

    /**
     * Converts this object to an {@code SiptpOptions.Builder}.
     *
     * @return the created builder; is never {@code null}
     */
    public SiptpOptions.Builder toXzwoBuilder() {
        // Builder-side and options-side names differ here. The network controller, QoS profile,
        // mapping, security profile and peer whitelist map to the in-stack, QoS stack, map stack,
        // ins stack and filter names respectively. fromXzwo must mirror this mapping exactly.
        SiptpOptions.Builder builder = SiptpOptions.Builder.newInstance()
            .setDefaults(defaults)
            .setFlags(flags)
            .setInStackName(networkControllerName)
            .setInQosStackName(qosProfileName)
            .setInMapStackName(networkMappingName)
            .setInsStackName(networkSecurityProfileName)
            .setInFilterName(networkPeerWhitelistName)
            .setPort(port)
            .setTlsPort(tlsPort)
            .setOverrideHost(overrideHost)
            .setRfc3581Outgoing(rfc3581Outgoing)
            .setRfc3581Incoming(rfc3581Incoming)
            .setSendUdpMaxMessageSize(sendUdpMaxMessageSize)
            .setSendUdpMtuCeiling(sendUdpMtuCeiling)
            .setReceiveMaxMessageSize(receiveMaxMessageSize)
            .setFlowChangeResponseIdentity(flowChangeResponseIdentity)
            .setFlowChangeResponseTrust(flowChangeResponseTrust)
            .setFlowMinIdleTime(flowMinIdleTime)
            .setFlowMaxIdleTime(flowMaxIdleTime)
            .setFlowMaxTerminateDesiredTime(flowMaxTerminateDesiredTime)
            .setMaxFlows(maxFlows)
            .setMaxReceiveQueueLength(maxReceiveQueueLength);
        return builder;
    }

    /**
     * Converts this object to a {@code SiptpOptions} object.
     * <p>This is a convenience method for the following steps:</p>
     * <pre><code>toXzwoBuilder().build();</code></pre>
     *
     * @return the converted options; is never {@code null}
     */
    public SiptpOptions toXzwo() {
        return toXzwoBuilder().build();
    }

    /**
     * Creates a new builder from this options.
     *
     * @return the created builder; is never {@code null}
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed lazily and cached in a non-final field, with 0 meaning "not yet
        // computed". If the real hash happens to be 0, it is recomputed on every call, and the
        // result is still correct. Concurrent first calls may each compute the hash, but they all
        // store the same value, because every field it reads is final.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // The field order matches the order used in equals. Each field is non-null by the
            // builder's checks, so hashCode is called directly without guards.
            result = prime * result + defaults.hashCode();
            result = prime * result + flags.hashCode();
            result = prime * result + networkControllerName.hashCode();
            result = prime * result + qosProfileName.hashCode();
            result = prime * result + networkMappingName.hashCode();
            result = prime * result + networkSecurityProfileName.hashCode();
            result = prime * result + networkPeerWhitelistName.hashCode();
            result = prime * result + websocketControllerName.hashCode();
            result = prime * result + port.hashCode();
            result = prime * result + tlsPort.hashCode();
            result = prime * result + overrideHost.hashCode();
            result = prime * result + rfc3581Outgoing.hashCode();
            result = prime * result + rfc3581Incoming.hashCode();
            result = prime * result + sendUdpMaxMessageSize.hashCode();
            result = prime * result + sendUdpMtuCeiling.hashCode();
            result = prime * result + receiveMaxMessageSize.hashCode();
            result = prime * result + flowChangeResponseIdentity.hashCode();
            result = prime * result + flowChangeResponseTrust.hashCode();
            result = prime * result + flowMinIdleTime.hashCode();
            result = prime * result + flowMaxIdleTime.hashCode();
            result = prime * result + flowMaxTerminateDesiredTime.hashCode();
            result = prime * result + maxFlows.hashCode();
            result = prime * result + maxReceiveQueueLength.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SipTransportLayerOptions)) {
            return false;
        }
        SipTransportLayerOptions other = (SipTransportLayerOptions) obj;
        // Cached hashes are compared only when both sides have already computed one, because 0
        // means "not computed", not a real hash. Unequal cached hashes prove inequality. Equal
        // ones still fall through to the full field comparison.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Defaultable fields are compared including their explicit/default marker, so an
        // explicitly set value equal to the default is not equal to an unset one.
        if (!defaults.equals(other.defaults)) {
            return false;
        }
        if (!flags.equals(other.flags)) {
            return false;
        }
        if (!networkControllerName.equals(other.networkControllerName)) {
            return false;
        }
        if (!qosProfileName.equals(other.qosProfileName)) {
            return false;
        }
        if (!networkMappingName.equals(other.networkMappingName)) {
            return false;
        }
        if (!networkSecurityProfileName.equals(other.networkSecurityProfileName)) {
            return false;
        }
        if (!networkPeerWhitelistName.equals(other.networkPeerWhitelistName)) {
            return false;
        }
        if (!websocketControllerName.equals(other.websocketControllerName)) {
            return false;
        }
        if (!port.equals(other.port)) {
            return false;
        }
        if (!tlsPort.equals(other.tlsPort)) {
            return false;
        }
        if (!overrideHost.equals(other.overrideHost)) {
            return false;
        }
        if (!rfc3581Outgoing.equals(other.rfc3581Outgoing)) {
            return false;
        }
        if (!rfc3581Incoming.equals(other.rfc3581Incoming)) {
            return false;
        }
        if (!sendUdpMaxMessageSize.equals(other.sendUdpMaxMessageSize)) {
            return false;
        }
        if (!sendUdpMtuCeiling.equals(other.sendUdpMtuCeiling)) {
            return false;
        }
        if (!receiveMaxMessageSize.equals(other.receiveMaxMessageSize)) {
            return false;
        }
        if (!flowChangeResponseIdentity.equals(other.flowChangeResponseIdentity)) {
            return false;
        }
        if (!flowChangeResponseTrust.equals(other.flowChangeResponseTrust)) {
            return false;
        }
        if (!flowMinIdleTime.equals(other.flowMinIdleTime)) {
            return false;
        }
        if (!flowMaxIdleTime.equals(other.flowMaxIdleTime)) {
            return false;
        }
        if (!flowMaxTerminateDesiredTime.equals(other.flowMaxTerminateDesiredTime)) {
            return false;
        }
        if (!maxFlows.equals(other.maxFlows)) {
            return false;
        }
        if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store written without defaults, so two instances that differ only
        // in explicitly set values that equal the defaults still print differently. The output
        // keeps the explicit-versus-default distinction.
        return store(false).toString();
    }

    /**
     * {@link SipTransportLayerOptions.Builder} is the builder for the
     * {@link SipTransportLayerOptions} class.
     *
     * @see SipTransportLayerOptions
     */
    public static final class Builder {

        /**
         * Creates a new {@link Builder} instance.
         *
         * @return the created builder; is never {@code null}
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Creates a new {@link Builder} instance as a copy of the given
         * options.
         *
         * @param source the source options to clone; is never {@code null}
         * @return the created builder; is never {@code null}
         */
        public static Builder copyOf(SipTransportLayerOptions source) {
            return new Builder(source);
        }

        /**
         * Restores the given {@code Store} and returns the resulting
         * {@link Builder} object.
         *
         * @param store the store to restore; is never {@code null}
         * @return the created builder; is never {@code null}
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            // A missing or unparsable preset leaves STANDARD in place. Because store() omits
            // STANDARD, that is also the expected result for a store written without defaults.
            PbOptional<SiptpDefaults> defaults = SiptpDefaults.fromString(store.getValue(Values.DEFAULTS.getAddress()));
            if (defaults.isPresent()) {
                builder.setDefaults(defaults.get());
            }
            // The flags are parsed as a Defaultable, and only an explicit result is applied. If
            // parsing yields the default, the builder's own default marker stays in place.
            PbDefaultable<PbFlagSet<SiptpFlag>> flags = PbFlagSet.parseDefaultable(store.getValue(Values.FLAGS.getAddress()), SiptpFlag.values(), SiptpFlag.class);
            if (!flags.isDefault()) {
                builder.setFlags(flags);
            }
            PbOptional<CsObjectRecordName> networkControllerName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_CONTROLLER_NAME.getAddress()));
            if (networkControllerName.isPresent()) {
                builder.setNetworkControllerName(networkControllerName);
            }
            PbOptional<CsObjectRecordName> qosProfileName = CsObjectRecordName.fromString(store.getValue(Values.QOS_PROFILE_NAME.getAddress()));
            if (qosProfileName.isPresent()) {
                builder.setQosProfileName(qosProfileName);
            }
            PbOptional<CsObjectRecordName> networkMappingName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_MAPPING_NAME.getAddress()));
            if (networkMappingName.isPresent()) {
                builder.setNetworkMappingName(networkMappingName);
            }
            PbOptional<CsObjectRecordName> networkSecurityProfileName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_SECURITY_PROFILE_NAME.getAddress()));
            if (networkSecurityProfileName.isPresent()) {
                builder.setNetworkSecurityProfileName(networkSecurityProfileName);
            }
            PbOptional<CsObjectRecordName> networkPeerWhitelistName = CsObjectRecordName.fromString(store.getValue(Values.NETWORK_PEER_WHITELIST_NAME.getAddress()));
            if (networkPeerWhitelistName.isPresent()) {
                builder.setNetworkPeerWhitelistName(networkPeerWhitelistName);
            }
            PbOptional<CsObjectRecordName> websocketControllerName = CsObjectRecordName.fromString(store.getValue(Values.WEBSOCKET_CONTROLLER_NAME.getAddress()));
            if (websocketControllerName.isPresent()) {
                builder.setWebsocketControllerName(websocketControllerName);
            }
            // A port that is absent or rejected by SipsnPort.fromInt leaves the port at its
            // default, so restore never fails on a bad port value.
            PbOptional<SipsnPort> port = SipsnPort.fromInt(store.getValueInt(Values.PORT.getAddress()));
            if (port.isPresent()) {
                builder.setPort(port.get());
            }
            PbOptional<SipsnPort> tlsPort = SipsnPort.fromInt(store.getValueInt(Values.TLS_PORT.getAddress()));
            if (tlsPort.isPresent()) {
                builder.setTlsPort(tlsPort.get());
            }
            PbOptional<SipsnHost> overrideHost = SipsnHost.fromString(store.getValue(Values.OVERRIDE_HOST.getAddress()));
            if (overrideHost.isPresent()) {
                builder.setOverrideHost(overrideHost);
            }
            // Booleans are read as an Optional, so a missing key keeps the default and any present
            // value, true or false, becomes explicit.
            PbOptional<Boolean> rfc3581Outgoing = store.getValueBool(Values.RFC_3581_OUTGOING.getAddress());
            if (rfc3581Outgoing.isPresent()) {
                builder.setRfc3581Outgoing(rfc3581Outgoing.get());
            }
            PbOptional<Boolean> rfc3581Incoming = store.getValueBool(Values.RFC_3581_INCOMING.getAddress());
            if (rfc3581Incoming.isPresent()) {
                builder.setRfc3581Incoming(rfc3581Incoming.get());
            }
            PbOptional<Integer> sendUdpMaxMessageSizeInt = store.getValueInt(Values.SEND_UDP_MAX_MESSAGE_SIZE.getAddress());
            if (sendUdpMaxMessageSizeInt.isPresent()) {
                // The value -1 is checked before Count.fromInt because -1 is the marker that
                // store() writes for an explicit empty Optional. The result is a non-default empty
                // value, which differs from a missing key: a missing key leaves the field at its
                // default.
                if (sendUdpMaxMessageSizeInt.get().intValue() == -1) {
                    builder.setSendUdpMaxMessageSize(PbOptional.empty());
                } else {
                    // If Count.fromInt yields nothing for a stored number, the field keeps its
                    // default. No error is raised, so an unusable stored value behaves exactly
                    // like an absent one.
                    PbOptional<PbIntUnsigned> sendUdpMaxMessageSize = PbIntUnsigned.fromInt(sendUdpMaxMessageSizeInt);
                    if (sendUdpMaxMessageSize.isPresent()) {
                        builder.setSendUdpMaxMessageSize(sendUdpMaxMessageSize);
                    }
                }
            }
            PbOptional<Integer> sendUdpMtuCeilingInt = store.getValueInt(Values.SEND_UDP_MTU_CEILING.getAddress());
            if (sendUdpMtuCeilingInt.isPresent()) {
                if (sendUdpMtuCeilingInt.get().intValue() == -1) {
                    builder.setSendUdpMtuCeiling(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> sendUdpMtuCeiling = PbIntUnsigned.fromInt(sendUdpMtuCeilingInt);
                    if (sendUdpMtuCeiling.isPresent()) {
                        builder.setSendUdpMtuCeiling(sendUdpMtuCeiling);
                    }
                }
            }
            PbOptional<Integer> receiveMaxMessageSizeInt = store.getValueInt(Values.RECEIVE_MAX_MESSAGES_SIZE.getAddress());
            if (receiveMaxMessageSizeInt.isPresent()) {
                if (receiveMaxMessageSizeInt.get().intValue() == -1) {
                    builder.setReceiveMaxMessageSize(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> receiveMaxMessageSize = PbIntUnsigned.fromInt(receiveMaxMessageSizeInt);
                    if (receiveMaxMessageSize.isPresent()) {
                        builder.setReceiveMaxMessageSize(receiveMaxMessageSize);
                    }
                }
            }
            // An unrecognised response name yields an empty result and leaves the default response
            // for the preset in effect.
            PbOptional<SiptpFlowChangeResponse> flowChangeResponseIdentity = SiptpFlowChangeResponse.fromString(store.getValue(Values.FLOW_CHANGE_RESPONSE_IDENTITY.getAddress()));
            if (flowChangeResponseIdentity.isPresent()) {
                builder.setFlowChangeResponseIdentity(flowChangeResponseIdentity.get());
            }
            PbOptional<SiptpFlowChangeResponse> flowChangeResponseTrust = SiptpFlowChangeResponse.fromString(store.getValue(Values.FLOW_CHANGE_RESPONSE_TRUST.getAddress()));
            if (flowChangeResponseTrust.isPresent()) {
                builder.setFlowChangeResponseTrust(flowChangeResponseTrust.get());
            }
            PbOptional<Integer> flowMinIdleTimeInt = store.getValueInt(Values.FLOW_MIN_IDLE_TIME.getAddress());
            if (flowMinIdleTimeInt.isPresent()) {
                if (flowMinIdleTimeInt.get().intValue() == -1) {
                    builder.setFlowMinIdleTime(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> flowMinIdleTime = PbIntUnsigned.fromInt(flowMinIdleTimeInt);
                    if (flowMinIdleTime.isPresent()) {
                        builder.setFlowMinIdleTime(flowMinIdleTime);
                    }
                }
            }
            PbOptional<Integer> flowMaxIdleTimeInt = store.getValueInt(Values.FLOW_MAX_IDLE_TIME.getAddress());
            if (flowMaxIdleTimeInt.isPresent()) {
                if (flowMaxIdleTimeInt.get().intValue() == -1) {
                    builder.setFlowMaxIdleTime(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> flowMaxIdleTime = PbIntUnsigned.fromInt(flowMaxIdleTimeInt);
                    if (flowMaxIdleTime.isPresent()) {
                        builder.setFlowMaxIdleTime(flowMaxIdleTime);
                    }
                }
            }
            PbOptional<Integer> flowMaxTerminateDesiredTimeInt = store.getValueInt(Values.FLOW_MAX_TERMINATE_DESIRED_TIME.getAddress());
            if (flowMaxTerminateDesiredTimeInt.isPresent()) {
                if (flowMaxTerminateDesiredTimeInt.get().intValue() == -1) {
                    builder.setFlowMaxTerminateDesiredTime(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> flowMaxTerminateDesiredTime = PbIntUnsigned.fromInt(flowMaxTerminateDesiredTimeInt);
                    if (flowMaxTerminateDesiredTime.isPresent()) {
                        builder.setFlowMaxTerminateDesiredTime(flowMaxTerminateDesiredTime);
                    }
                }
            }
            PbOptional<Integer> maxFlowsInt = store.getValueInt(Values.MAX_FLOWS.getAddress());
            if (maxFlowsInt.isPresent()) {
                if (maxFlowsInt.get().intValue() == -1) {
                    builder.setMaxFlows(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> maxFlows = PbIntUnsigned.fromInt(maxFlowsInt);
                    if (maxFlows.isPresent()) {
                        builder.setMaxFlows(maxFlows);
                    }
                }
            }
            PbOptional<Integer> maxReceiveQueueLengthInt = store.getValueInt(Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress());
            if (maxReceiveQueueLengthInt.isPresent()) {
                if (maxReceiveQueueLengthInt.get().intValue() == -1) {
                    builder.setMaxReceiveQueueLength(PbOptional.empty());
                } else {
                    PbOptional<PbIntUnsigned> maxReceiveQueueLength = PbIntUnsigned.fromInt(maxReceiveQueueLengthInt);
                    if (maxReceiveQueueLength.isPresent()) {
                        builder.setMaxReceiveQueueLength(maxReceiveQueueLength);
                    }
                }
            }
            return builder;
        }

        /**
         * Converts the given {@code SiptpOptions} object to a {@link Builder}
         * object.
         *
         * @param options the options to convert; is never {@code null}
         * @return the created builder; is never {@code null}
         */
        public static Builder fromXzwo(SiptpOptions options) {
            PbArguments.checkNotNull(options, "options");
            // This mapping is the inverse of toXzwoBuilder. Each SiptpOptions getter feeds the
            // setter of the corresponding field, so both methods must change together when a field
            // is added.
            Builder builder = newInstance()
                .setDefaults(options.getDefaults())
                .setFlags(options.getFlags())
                .setNetworkControllerName(options.getInStackName())
                .setQosProfileName(options.getInQosStackName())
                .setNetworkMappingName(options.getInMapStackName())
                .setNetworkSecurityProfileName(options.getInsStackName())
                .setNetworkPeerWhitelistName(options.getInFilterName())
                .setPort(options.getPort())
                .setTlsPort(options.getTlsPort())
                .setOverrideHost(options.getOverrideHost())
                .setRfc3581Outgoing(options.getRfc3581Outgoing())
                .setRfc3581Incoming(options.getRfc3581Incoming())
                .setSendUdpMaxMessageSize(options.getSendUdpMaxMessageSize())
                .setSendUdpMtuCeiling(options.getSendUdpMtuCeiling())
                .setReceiveMaxMessageSize(options.getReceiveMaxMessageSize())
                .setFlowChangeResponseIdentity(options.getFlowChangeResponseIdentity())
                .setFlowChangeResponseTrust(options.getFlowChangeResponseTrust())
                .setFlowMinIdleTime(options.getFlowMinIdleTime())
                .setFlowMaxIdleTime(options.getFlowMaxIdleTime())
                .setFlowMaxTerminateDesiredTime(options.getFlowMaxTerminateDesiredTime())
                .setMaxFlows(options.getMaxFlows())
                .setMaxReceiveQueueLength(options.getMaxReceiveQueueLength());
            return builder;
        }

        /**
         * The builder's initial state is the source of the default instance and the baseline for
         * store(false). Changing any initial value here changes what counts as "non-default" in
         * persisted stores.
         */
        private SiptpDefaults defaults = SiptpDefaults.STANDARD;
        private PbDefaultable<PbFlagSet<SiptpFlag>> flags = PbDefaultable.getDefault();
        private PbOptional<CsObjectRecordName> networkControllerName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> qosProfileName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkMappingName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkSecurityProfileName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> networkPeerWhitelistName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> websocketControllerName = PbOptional.empty();
        private PbDefaultable<SipsnPort> port = PbDefaultable.getDefault();
        private PbDefaultable<SipsnPort> tlsPort = PbDefaultable.getDefault();
        private PbOptional<SipsnHost> overrideHost = PbOptional.empty();
        private PbDefaultable<Boolean> rfc3581Outgoing = PbDefaultable.getDefault();
        private PbDefaultable<Boolean> rfc3581Incoming = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize = PbDefaultable.getDefault();
        private PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity = PbDefaultable.getDefault();
        private PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows = PbDefaultable.getDefault();
        private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength = PbDefaultable.getDefault();

        private Builder() {
            // intentionally left empty
        }

        /**
         * Copying takes the immutable field references directly, so the new builder and the source
         * never observe each other's later changes.
         */
        private Builder(SipTransportLayerOptions source) {
            PbArguments.checkNotNull(source, "source");
            defaults = source.defaults;
            flags = source.flags;
            networkControllerName = source.networkControllerName;
            qosProfileName = source.qosProfileName;
            networkMappingName = source.networkMappingName;
            networkSecurityProfileName = source.networkSecurityProfileName;
            networkPeerWhitelistName = source.networkPeerWhitelistName;
            websocketControllerName = source.websocketControllerName;
            port = source.port;
            tlsPort = source.tlsPort;
            overrideHost = source.overrideHost;
            rfc3581Outgoing = source.rfc3581Outgoing;
            rfc3581Incoming = source.rfc3581Incoming;
            sendUdpMaxMessageSize = source.sendUdpMaxMessageSize;
            sendUdpMtuCeiling = source.sendUdpMtuCeiling;
            receiveMaxMessageSize = source.receiveMaxMessageSize;
            flowChangeResponseIdentity = source.flowChangeResponseIdentity;
            flowChangeResponseTrust = source.flowChangeResponseTrust;
            flowMinIdleTime = source.flowMinIdleTime;
            flowMaxIdleTime = source.flowMaxIdleTime;
            flowMaxTerminateDesiredTime = source.flowMaxTerminateDesiredTime;
            maxFlows = source.maxFlows;
            maxReceiveQueueLength = source.maxReceiveQueueLength;
        }

        /**
         * Gets the defaults preset.
         *
         * @return the defaults preset
         */
        public SiptpDefaults getDefaults() {
            return defaults;
        }

        /**
         * Sets the given defaults preset.
         *
         * @param defaults the defaults preset to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setDefaults(SiptpDefaults defaults) {
            PbArguments.checkNotNull(defaults, "defaults");
            this.defaults = defaults;
            return this;
        }

        /**
         * Gets the flags.
         *
         * @return the flags
         */
        public PbDefaultable<PbFlagSet<SiptpFlag>> getFlags() {
            return flags;
        }

        /**
         * Sets the given flags value.
         *
         * @param flags the flags value to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlags(PbDefaultable<PbFlagSet<SiptpFlag>> flags) {
            PbArguments.checkNotNull(flags, "flags");
            this.flags = flags;
            return this;
        }

        /**
         * Sets the given flags value.
         *
         * @param flags the flags value to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlags(PbFlagSet<SiptpFlag> flags) {
            // Every typed overload funnels into the Defaultable setter, which holds the single
            // null check. Passing a value through here always marks the field as explicitly set,
            // even when it equals the default.
            return setFlags(PbDefaultable.of(flags));
        }

        /**
         * Sets the given flags value.
         *
         * @param flags the flags value to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlags(Iterable<SiptpFlag> flags) {
            return setFlags(PbFlagSet.of(flags));
        }

        /**
         * Sets the given flags value.
         *
         * @param flag0 the 1st flag value to set; is never {@code null}
         * @param otherFlags the 2nd, 3rd, ... flag values to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlags(SiptpFlag flag0, SiptpFlag... otherFlags) {
            return setFlags(PbFlagSet.of(flag0, otherFlags));
        }

        /**
         * Gets the name of the network controller.
         *
         * @return the name of the network controller
         */
        public PbOptional<CsObjectRecordName> getNetworkControllerName() {
            return networkControllerName;
        }

        /**
         * Sets the name of the network controller.
         *
         * @param networkControllerName the name of the network controller; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkControllerName(PbOptional<CsObjectRecordName> networkControllerName) {
            PbArguments.checkNotNull(networkControllerName, "networkControllerName");
            this.networkControllerName = networkControllerName;
            return this;
        }

        /**
         * Sets the name of the network controller.
         *
         * @param networkControllerName the name of the network controller; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkControllerName(CsObjectRecordName networkControllerName) {
            return setNetworkControllerName(PbOptional.of(networkControllerName));
        }

        /**
         * Sets the name of the network controller.
         *
         * @param networkControllerName the name of the network controller; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkControllerName(String networkControllerName) {
            // The String overload converts through CsObjectRecordName.newInstance, so name
            // validation happens when the name is set.
            return setNetworkControllerName(CsObjectRecordName.newInstance(networkControllerName));
        }

        /**
         * Gets the name of the QoS profile.
         *
         * @return the name of the QoS profile
         */
        public PbOptional<CsObjectRecordName> getQosProfileName() {
            return qosProfileName;
        }

        /**
         * Sets the name of the QoS profile.
         *
         * @param qosProfileName the name of the QoS profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setQosProfileName(PbOptional<CsObjectRecordName> qosProfileName) {
            PbArguments.checkNotNull(qosProfileName, "qosProfileName");
            this.qosProfileName = qosProfileName;
            return this;
        }

        /**
         * Sets the name of the QoS profile.
         *
         * @param qosProfileName the name of the QoS profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setQosProfileName(CsObjectRecordName qosProfileName) {
            return setQosProfileName(PbOptional.of(qosProfileName));
        }

        /**
         * Sets the name of the QoS profile.
         *
         * @param qosProfileName the name of the QoS profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setQosProfileName(String qosProfileName) {
            return setQosProfileName(CsObjectRecordName.newInstance(qosProfileName));
        }

        /**
         * Gets the name of the network mapping.
         *
         * @return the name of the network mapping
         */
        public PbOptional<CsObjectRecordName> getNetworkMappingName() {
            return networkMappingName;
        }

        /**
         * Sets the name of the network mapping.
         *
         * @param networkMappingName the name of the network mapping; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkMappingName(PbOptional<CsObjectRecordName> networkMappingName) {
            PbArguments.checkNotNull(networkMappingName, "networkMappingName");
            this.networkMappingName = networkMappingName;
            return this;
        }

        /**
         * Sets the name of the network mapping.
         *
         * @param networkMappingName the name of the network mapping; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkMappingName(CsObjectRecordName networkMappingName) {
            return setNetworkMappingName(PbOptional.of(networkMappingName));
        }

        /**
         * Sets the name of the network mapping.
         *
         * @param networkMappingName the name of the network mapping; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkMappingName(String networkMappingName) {
            return setNetworkMappingName(CsObjectRecordName.newInstance(networkMappingName));
        }

        /**
         * Gets the name of the network security profile.
         *
         * @return the name of the network security profile
         */
        public PbOptional<CsObjectRecordName> getNetworkSecurityProfileName() {
            return networkSecurityProfileName;
        }

        /**
         * Sets the name of the network security profile.
         *
         * @param networkSecurityProfileName the name of the network security profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkSecurityProfileName(PbOptional<CsObjectRecordName> networkSecurityProfileName) {
            PbArguments.checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            this.networkSecurityProfileName = networkSecurityProfileName;
            return this;
        }

        /**
         * Sets the name of the network security profile.
         *
         * @param networkSecurityProfileName the name of the network security profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkSecurityProfileName(CsObjectRecordName networkSecurityProfileName) {
            return setNetworkSecurityProfileName(PbOptional.of(networkSecurityProfileName));
        }

        /**
         * Sets the name of the network security profile.
         *
         * @param networkSecurityProfileName the name of the network security profile; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkSecurityProfileName(String networkSecurityProfileName) {
            return setNetworkSecurityProfileName(CsObjectRecordName.newInstance(networkSecurityProfileName));
        }

        /**
         * Gets the name of the network peer whitelist.
         *
         * @return the name of the network peer whitelist
         */
        public PbOptional<CsObjectRecordName> getNetworkPeerWhitelistName() {
            return networkPeerWhitelistName;
        }

        /**
         * Sets the name of the network peer whitelist.
         *
         * @param networkPeerWhitelistName the name of the network peer whitelist; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkPeerWhitelistName(PbOptional<CsObjectRecordName> networkPeerWhitelistName) {
            PbArguments.checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");
            this.networkPeerWhitelistName = networkPeerWhitelistName;
            return this;
        }

        /**
         * Sets the name of the network peer whitelist.
         *
         * @param networkPeerWhitelistName the name of the network peer whitelist; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkPeerWhitelistName(CsObjectRecordName networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(PbOptional.of(networkPeerWhitelistName));
        }

        /**
         * Sets the name of the network peer whitelist.
         *
         * @param networkPeerWhitelistName the name of the network peer whitelist; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setNetworkPeerWhitelistName(String networkPeerWhitelistName) {
            return setNetworkPeerWhitelistName(CsObjectRecordName.newInstance(networkPeerWhitelistName));
        }

        public PbOptional<CsObjectRecordName> getWebsocketControllerName() {
            return websocketControllerName;
        }

        public Builder setWebsocketControllerName(PbOptional<CsObjectRecordName> websocketControllerName) {
            PbArguments.checkNotNull(websocketControllerName, "websocketControllerName");
            this.websocketControllerName = websocketControllerName;
            return this;
        }

        public Builder setWebsocketControllerName(CsObjectRecordName websocketControllerName) {
            return setWebsocketControllerName(PbOptional.of(websocketControllerName));
        }

        /**
         * Gets the port.
         *
         * @return the port
         */
        public PbDefaultable<SipsnPort> getPort() {
            return port;
        }

        /**
         * Sets the given port.
         *
         * @param port the port to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setPort(PbDefaultable<SipsnPort> port) {
            PbArguments.checkNotNull(port, "port");
            this.port = port;
            return this;
        }

        /**
         * Sets the given port.
         *
         * @param port the port to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setPort(SipsnPort port) {
            return setPort(PbDefaultable.of(port));
        }

        /**
         * Sets the given port.
         *
         * @param port the port to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setPort(int port) {
            return setPort(SipsnPort.newInstance(port));
        }

        /**
         * Gets the TLS port.
         *
         * @return the TLS port
         */
        public PbDefaultable<SipsnPort> getTlsPort() {
            return tlsPort;
        }

        /**
         * Sets the given TLS port.
         *
         * @param tlsPort the TLS port to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setTlsPort(PbDefaultable<SipsnPort> tlsPort) {
            PbArguments.checkNotNull(tlsPort, "tlsPort");
            this.tlsPort = tlsPort;
            return this;
        }

        /**
         * Sets the given TLS port.
         *
         * @param tlsPort the TLS port to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setTlsPort(SipsnPort tlsPort) {
            return setTlsPort(PbDefaultable.of(tlsPort));
        }

        /**
         * Sets the given TLS port.
         *
         * @param tlsPort the TLS port to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setTlsPort(int tlsPort) {
            return setTlsPort(SipsnPort.newInstance(tlsPort));
        }

        /**
         * Gets the host to override.
         *
         * @return the host to override
         */
        public PbOptional<SipsnHost> getOverrideHost() {
            return overrideHost;
        }

        /**
         * Sets the host to override.
         *
         * @param overrideHost the host to override; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setOverrideHost(PbOptional<SipsnHost> overrideHost) {
            PbArguments.checkNotNull(overrideHost, "overrideHost");
            this.overrideHost = overrideHost;
            return this;
        }

        /**
         * Sets the host to override.
         *
         * @param overrideHost the host to override; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setOverrideHost(SipsnHost overrideHost) {
            return setOverrideHost(PbOptional.of(overrideHost));
        }

        /**
         * Gets {@code true} if we should set the rfc3581 'rport' parameter correctly
         * on outgoing requests, or {@code false} otherwise.
         *
         * @return {@code true} if we should set the rfc3581 'rport' parameter
         * correctly on outgoing requests, or {@code false} otherwise
         */
        public PbDefaultable<Boolean> getRfc3581Outgoing() {
            return rfc3581Outgoing;
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for outgoing requests.
         *
         * @param rfc3581Outgoing the rfc3581 'rport' parameter correctness setting for outgoing
         * requests to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Outgoing(PbDefaultable<Boolean> rfc3581Outgoing) {
            PbArguments.checkNotNull(rfc3581Outgoing, "rfc3581Outgoing");
            this.rfc3581Outgoing = rfc3581Outgoing;
            return this;
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for outgoing requests.
         *
         * @param rfc3581Outgoing the rfc3581 'rport' parameter correctness setting for outgoing
         * requests to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Outgoing(Boolean rfc3581Outgoing) {
            return setRfc3581Outgoing(PbDefaultable.of(rfc3581Outgoing));
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for outgoing requests.
         *
         * @param rfc3581Outgoing the rfc3581 'rport' parameter correctness setting for outgoing
         * requests to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Outgoing(boolean rfc3581Outgoing) {
            // The primitive overload boxes the value through Boolean.valueOf, so it can never pass
            // null into Defaultable.of.
            return setRfc3581Outgoing(PbDefaultable.of(Boolean.valueOf(rfc3581Outgoing)));
        }

        /**
         * Gets {@code true} if we should read the rfc3581 'rport' parameter correctly,
         * or {@code false} otherwise.
         *
         * @return {@code true} if we should read the rfc3581 'rport' parameter correctly,
         * or {@code false} otherwise
         */
        public PbDefaultable<Boolean> getRfc3581Incoming() {
            return rfc3581Incoming;
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for incoming requests.
         *
         * @param rfc3581Incoming the rfc3581 'rport' parameter correctness setting for incoming
         * requests to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Incoming(PbDefaultable<Boolean> rfc3581Incoming) {
            PbArguments.checkNotNull(rfc3581Incoming, "rfc3581Incoming");
            this.rfc3581Incoming = rfc3581Incoming;
            return this;
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for incoming requests.
         *
         * @param rfc3581Incoming the rfc3581 'rport' parameter correctness setting for incoming
         * requests to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Incoming(Boolean rfc3581Incoming) {
            return setRfc3581Incoming(PbDefaultable.of(rfc3581Incoming));
        }

        /**
         * Sets the given rfc3581 'rport' parameter correctness setting for incoming requests.
         *
         * @param rfc3581Incoming the rfc3581 'rport' parameter correctness setting for incoming
         * requests to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setRfc3581Incoming(boolean rfc3581Incoming) {
            return setRfc3581Incoming(PbDefaultable.of(Boolean.valueOf(rfc3581Incoming)));
        }

        /**
         * Gets the initial UDP message size limit.
         *
         * @return the initial UDP message size limit
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMaxMessageSize() {
            return sendUdpMaxMessageSize;
        }

        /**
         * Sets the given value for the initial UDP message size limit.
         *
         * @param sendUdpMaxMessageSize the value for the initial UDP message size limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMaxMessageSize(PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMaxMessageSize) {
            PbArguments.checkNotNull(sendUdpMaxMessageSize, "sendUdpMaxMessageSize");
            this.sendUdpMaxMessageSize = sendUdpMaxMessageSize;
            return this;
        }

        /**
         * Sets the given value for the initial UDP message size limit.
         *
         * @param sendUdpMaxMessageSize the value for the initial UDP message size limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMaxMessageSize(PbOptional<PbIntUnsigned> sendUdpMaxMessageSize) {
            // Wrapping an empty Optional marks the limit as explicitly empty, which store() writes
            // as -1. This differs from leaving the field at its default.
            return setSendUdpMaxMessageSize(PbDefaultable.of(sendUdpMaxMessageSize));
        }

        /**
         * Sets the given value for the initial UDP message size limit.
         *
         * @param sendUdpMaxMessageSize the value for the initial UDP message size limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMaxMessageSize(PbIntUnsigned sendUdpMaxMessageSize) {
            return setSendUdpMaxMessageSize(PbOptional.of(sendUdpMaxMessageSize));
        }

        /**
         * Sets the given value for the initial UDP message size limit.
         *
         * @param sendUdpMaxMessageSize the value for the initial UDP message size limit to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMaxMessageSize(int sendUdpMaxMessageSize) {
            // The int is converted through Count.valueOf, so any range check applies at set time
            // rather than at build time.
            return setSendUdpMaxMessageSize(PbIntUnsigned.valueOf(sendUdpMaxMessageSize));
        }

        /**
         * Gets the initial mtu ceiling.
         *
         * @return the initial mtu ceiling
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getSendUdpMtuCeiling() {
            return sendUdpMtuCeiling;
        }

        /**
         * Sets the given value for the initial mtu ceiling.
         *
         * @param sendUdpMtuCeiling the value for the initial mtu ceiling to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMtuCeiling(PbDefaultable<PbOptional<PbIntUnsigned>> sendUdpMtuCeiling) {
            PbArguments.checkNotNull(sendUdpMtuCeiling, "sendUdpMtuCeiling");
            this.sendUdpMtuCeiling = sendUdpMtuCeiling;
            return this;
        }

        /**
         * Sets the given value for the initial mtu ceiling.
         *
         * @param sendUdpMtuCeiling the value for the initial mtu ceiling to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMtuCeiling(PbOptional<PbIntUnsigned> sendUdpMtuCeiling) {
            return setSendUdpMtuCeiling(PbDefaultable.of(sendUdpMtuCeiling));
        }

        /**
         * Sets the given value for the initial mtu ceiling.
         *
         * @param sendUdpMtuCeiling the value for the initial mtu ceiling to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMtuCeiling(PbIntUnsigned sendUdpMtuCeiling) {
            return setSendUdpMtuCeiling(PbOptional.of(sendUdpMtuCeiling));
        }

        /**
         * Sets the given value for the initial mtu ceiling.
         *
         * @param sendUdpMtuCeiling the value for the initial mtu ceiling to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setSendUdpMtuCeiling(int sendUdpMtuCeiling) {
            return setSendUdpMtuCeiling(PbIntUnsigned.valueOf(sendUdpMtuCeiling));
        }

        /**
         * Gets the communications stack receive limit.
         *
         * @return the communications stack receive limit
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getReceiveMaxMessageSize() {
            return receiveMaxMessageSize;
        }

        /**
         * Sets the given value for the communications stack receive limit.
         *
         * @param receiveMaxMessageSize the value for the communications stack receive limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setReceiveMaxMessageSize(PbDefaultable<PbOptional<PbIntUnsigned>> receiveMaxMessageSize) {
            PbArguments.checkNotNull(receiveMaxMessageSize, "receiveMaxMessageSize");
            this.receiveMaxMessageSize = receiveMaxMessageSize;
            return this;
        }

        /**
         * Sets the given value for the communications stack receive limit.
         *
         * @param receiveMaxMessageSize the value for the communications stack receive limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setReceiveMaxMessageSize(PbOptional<PbIntUnsigned> receiveMaxMessageSize) {
            return setReceiveMaxMessageSize(PbDefaultable.of(receiveMaxMessageSize));
        }

        /**
         * Sets the given value for the communications stack receive limit.
         *
         * @param receiveMaxMessageSize the value for the communications stack receive limit to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setReceiveMaxMessageSize(PbIntUnsigned receiveMaxMessageSize) {
            return setReceiveMaxMessageSize(PbOptional.of(receiveMaxMessageSize));
        }

        /**
         * Sets the given value for the communications stack receive limit.
         *
         * @param receiveMaxMessageSize the value for the communications stack receive limit to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setReceiveMaxMessageSize(int receiveMaxMessageSize) {
            return setReceiveMaxMessageSize(PbIntUnsigned.valueOf(receiveMaxMessageSize));
        }

        /**
         * Gets the flow change response for identity issues.
         *
         * @return the flow change response for identity issues
         */
        public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseIdentity() {
            return flowChangeResponseIdentity;
        }

        /**
         * Sets the given flow change response for identity issues.
         *
         * @param flowChangeResponseIdentity the flow change response for identity issues to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowChangeResponseIdentity(PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseIdentity) {
            PbArguments.checkNotNull(flowChangeResponseIdentity, "flowChangeResponseIdentity");
            this.flowChangeResponseIdentity = flowChangeResponseIdentity;
            return this;
        }

        /**
         * Sets the given flow change response for identity issues.
         *
         * @param flowChangeResponseIdentity the flow change response for identity issues to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowChangeResponseIdentity(SiptpFlowChangeResponse flowChangeResponseIdentity) {
            return setFlowChangeResponseIdentity(PbDefaultable.of(flowChangeResponseIdentity));
        }

        /**
         * Gets the flow change response for security issues.
         *
         * @return the flow change response for security issues
         */
        public PbDefaultable<SiptpFlowChangeResponse> getFlowChangeResponseTrust() {
            return flowChangeResponseTrust;
        }

        /**
         * Sets the given flow change response for security issues.
         *
         * @param flowChangeResponseTrust the flow change response for security issues to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowChangeResponseTrust(PbDefaultable<SiptpFlowChangeResponse> flowChangeResponseTrust) {
            PbArguments.checkNotNull(flowChangeResponseTrust, "flowChangeResponseTrust");
            this.flowChangeResponseTrust = flowChangeResponseTrust;
            return this;
        }

        /**
         * Sets the given flow change response for security issues.
         *
         * @param flowChangeResponseTrust the flow change response for security issues to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowChangeResponseTrust(SiptpFlowChangeResponse flowChangeResponseTrust) {
            return setFlowChangeResponseTrust(PbDefaultable.of(flowChangeResponseTrust));
        }

        /**
         * Gets the min flow idle time.
         *
         * @return the min flow idle time
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMinIdleTime() {
            return flowMinIdleTime;
        }

        /**
         * Sets the given value for the min flow idle time.
         *
         * @param flowMinIdleTime the value for the min flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMinIdleTime(PbDefaultable<PbOptional<PbIntUnsigned>> flowMinIdleTime) {
            PbArguments.checkNotNull(flowMinIdleTime, "flowMinIdleTime");
            this.flowMinIdleTime = flowMinIdleTime;
            return this;
        }

        /**
         * Sets the given value for the min flow idle time.
         *
         * @param flowMinIdleTime the value for the min flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMinIdleTime(PbOptional<PbIntUnsigned> flowMinIdleTime) {
            return setFlowMinIdleTime(PbDefaultable.of(flowMinIdleTime));
        }

        /**
         * Sets the given value for the min flow idle time.
         *
         * @param flowMinIdleTime the value for the min flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMinIdleTime(PbIntUnsigned flowMinIdleTime) {
            return setFlowMinIdleTime(PbOptional.of(flowMinIdleTime));
        }

        /**
         * Sets the given value for the min flow idle time.
         *
         * @param flowMinIdleTime the value for the min flow idle time to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMinIdleTime(int flowMinIdleTime) {
            return setFlowMinIdleTime(PbIntUnsigned.valueOf(flowMinIdleTime));
        }

        /**
         * Gets the max flow idle time.
         *
         * @return the max flow idle time
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxIdleTime() {
            return flowMaxIdleTime;
        }

        /**
         * Sets the given value for the max flow idle time.
         *
         * @param flowMaxIdleTime the value for the max flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxIdleTime(PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxIdleTime) {
            PbArguments.checkNotNull(flowMaxIdleTime, "flowMaxIdleTime");
            this.flowMaxIdleTime = flowMaxIdleTime;
            return this;
        }

        /**
         * Sets the given value for the max flow idle time.
         *
         * @param flowMaxIdleTime the value for the max flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxIdleTime(PbOptional<PbIntUnsigned> flowMaxIdleTime) {
            return setFlowMaxIdleTime(PbDefaultable.of(flowMaxIdleTime));
        }

        /**
         * Sets the given value for the max flow idle time.
         *
         * @param flowMaxIdleTime the value for the max flow idle time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxIdleTime(PbIntUnsigned flowMaxIdleTime) {
            return setFlowMaxIdleTime(PbOptional.of(flowMaxIdleTime));
        }

        /**
         * Sets the given value for the max flow idle time.
         *
         * @param flowMaxIdleTime the value for the max flow idle time to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxIdleTime(int flowMaxIdleTime) {
            return setFlowMaxIdleTime(PbIntUnsigned.valueOf(flowMaxIdleTime));
        }

        /**
         * Gets the max flow terminate desired time.
         *
         * @return the max flow terminate desired time
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getFlowMaxTerminateDesiredTime() {
            return flowMaxTerminateDesiredTime;
        }

        /**
         * Sets the given value for the max flow terminate desired time.
         *
         * @param flowMaxTerminateDesiredTime the value for the max flow terminate desired time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxTerminateDesiredTime(PbDefaultable<PbOptional<PbIntUnsigned>> flowMaxTerminateDesiredTime) {
            PbArguments.checkNotNull(flowMaxTerminateDesiredTime, "flowMaxTerminateDesiredTime");
            this.flowMaxTerminateDesiredTime = flowMaxTerminateDesiredTime;
            return this;
        }

        /**
         * Sets the given value for the max flow terminate desired time.
         *
         * @param flowMaxTerminateDesiredTime the value for the max flow terminate desired time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxTerminateDesiredTime(PbOptional<PbIntUnsigned> flowMaxTerminateDesiredTime) {
            return setFlowMaxTerminateDesiredTime(PbDefaultable.of(flowMaxTerminateDesiredTime));
        }

        /**
         * Sets the given value for the max flow terminate desired time.
         *
         * @param flowMaxTerminateDesiredTime the value for the max flow terminate desired time to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxTerminateDesiredTime(PbIntUnsigned flowMaxTerminateDesiredTime) {
            return setFlowMaxTerminateDesiredTime(PbOptional.of(flowMaxTerminateDesiredTime));
        }

        /**
         * Sets the given value for the max flow terminate desired time.
         *
         * @param flowMaxTerminateDesiredTime the value for the max flow terminate desired time to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setFlowMaxTerminateDesiredTime(int flowMaxTerminateDesiredTime) {
            return setFlowMaxTerminateDesiredTime(PbIntUnsigned.valueOf(flowMaxTerminateDesiredTime));
        }

        /**
         * Gets the max flows.
         *
         * @return the max flows
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxFlows() {
            return maxFlows;
        }

        /**
         * Sets the given value for the max flows.
         *
         * @param maxFlows the value for the max flows to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxFlows(PbDefaultable<PbOptional<PbIntUnsigned>> maxFlows) {
            PbArguments.checkNotNull(maxFlows, "maxFlows");
            this.maxFlows = maxFlows;
            return this;
        }

        /**
         * Sets the given value for the max flows.
         *
         * @param maxFlows the value for the max flows to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxFlows(PbOptional<PbIntUnsigned> maxFlows) {
            return setMaxFlows(PbDefaultable.of(maxFlows));
        }

        /**
         * Sets the given value for the max flows.
         *
         * @param maxFlows the value for the max flows to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxFlows(PbIntUnsigned maxFlows) {
            return setMaxFlows(PbOptional.of(maxFlows));
        }

        /**
         * Sets the given value for the max flows.
         *
         * @param maxFlows the value for the max flows to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxFlows(int maxFlows) {
            return setMaxFlows(PbIntUnsigned.valueOf(maxFlows));
        }

        /**
         * Gets the max receive queue length.
         *
         * @return the max receive queue length
         */
        public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
            return maxReceiveQueueLength;
        }

        /**
         * Sets the given value for the max receive queue length.
         *
         * @param maxReceiveQueueLength the value for the max receive queue length to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxReceiveQueueLength(PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength) {
            PbArguments.checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");
            this.maxReceiveQueueLength = maxReceiveQueueLength;
            return this;
        }

        /**
         * Sets the given value for the max receive queue length.
         *
         * @param maxReceiveQueueLength the value for the max receive queue length to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxReceiveQueueLength(PbOptional<PbIntUnsigned> maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbDefaultable.of(maxReceiveQueueLength));
        }

        /**
         * Sets the given value for the max receive queue length.
         *
         * @param maxReceiveQueueLength the value for the max receive queue length to set; is never {@code null}
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxReceiveQueueLength(PbIntUnsigned maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbOptional.of(maxReceiveQueueLength));
        }

        /**
         * Sets the given value for the max receive queue length.
         *
         * @param maxReceiveQueueLength the value for the max receive queue length to set
         * @return this {@link Builder} object; is never {@code null}
         */
        public Builder setMaxReceiveQueueLength(int maxReceiveQueueLength) {
            return setMaxReceiveQueueLength(PbIntUnsigned.valueOf(maxReceiveQueueLength));
        }

        /**
         * Creates a {@link SipTransportLayerOptions} instance from this builder instance.
         *
         * @return the created {@link SipTransportLayerOptions} instance; is never {@code null}
         */
        public SipTransportLayerOptions build() {
            return new SipTransportLayerOptions(this);
        }

        /**
         * Stores this object.
         * <p>This is a convenience method for the following steps:</p>
         * <pre><code>build().store(includeDefaults)</code></pre>
         *
         * @param includeDefaults if {@code true}, the store will include all
         * default values as well as non-default ones, and if {@code false}, it
         * will include only non-default values
         * @return the created store; is never {@code null}
         */
        public PbStore store(boolean includeDefaults) {
            // A new immutable instance is built on every call, so the store reflects the builder's
            // state at the time of the call only.
            return build().store(includeDefaults);
        }

        /**
         * Converts this object to an {@code SiptpOptions.Builder}.
         * <p>This is a convenience method for the following steps:</p>
         * <pre><code>build().toXzwoBuilder()</code></pre>
         *
         * @return the created {@code SiptpOptions.Builder}; is never {@code
         * null}
         */
        public SiptpOptions.Builder toXzwoBuilder() {
            return build().toXzwoBuilder();
        }

        /**
         * Converts this object to a {@code SiptpOptions} object.
         * <p>This is a convenience method for the following steps:</p>
         * <pre><code>build().toXzwo()</code></pre>
         *
         * @return the converted options; is never {@code null}
         */
        public SiptpOptions toXzwo() {
            return build().toXzwo();
        }

        @Override
        public int hashCode() {
            // The hash is taken from a freshly built instance, so it changes whenever a setter
            // changes the builder. A builder used as a hash key must not be modified while it is
            // stored.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            Builder other = (Builder) obj;
            // Builders are equal exactly when the options they would build are equal. Each call
            // builds two new instances.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Each constant names the store key for one field, and store(), restore() and
     * restoreUnknownOptions() all reach the keys only through these constants. Renaming a key
     * string therefore changes the persisted format: stores written under the old key are no
     * longer read back and are reported as unknown options instead.
     */
    public enum Values implements PbStoreField {
        DEFAULTS("defaults"),
        FLAGS("flags"),
        NETWORK_CONTROLLER_NAME("networkControllerName"),
        QOS_PROFILE_NAME("qosProfileName"),
        NETWORK_MAPPING_NAME("networkMappingName"),
        NETWORK_SECURITY_PROFILE_NAME("networkSecurityProfileName"),
        NETWORK_PEER_WHITELIST_NAME("networkPeerWhitelistName"),
        WEBSOCKET_CONTROLLER_NAME("websocketControllerName"),
        PORT("port"),
        TLS_PORT("tlsPort"),
        OVERRIDE_HOST("overrideHost"),
        RFC_3581_OUTGOING("rfc3581Outgoing"),
        RFC_3581_INCOMING("rfc3581Incoming"),
        SEND_UDP_MAX_MESSAGE_SIZE("sendUdpMaxMessageSize"),
        SEND_UDP_MTU_CEILING("sendUdpMtuCeiling"),
        RECEIVE_MAX_MESSAGES_SIZE("receiveMaxMessageSize"),
        FLOW_CHANGE_RESPONSE_IDENTITY("flowChangeResponseIdentity"),
        FLOW_CHANGE_RESPONSE_TRUST("flowChangeResponseTrust"),
        FLOW_MIN_IDLE_TIME("flowMinIdleTime"),
        FLOW_MAX_IDLE_TIME("flowMaxIdleTime"),
        FLOW_MAX_TERMINATE_DESIRED_TIME("flowMaxTerminateDesiredTime"),
        MAX_FLOWS("maxFlows"),
        MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength");

        private final PbStoreAddress address;

        /**
         * Keys are converted to StoreAddress once, when the enum constants are initialised, so an
         * invalid key string fails at class initialisation.
         */
        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public enum Stores implements PbStoreField {
        /**
         * The empty constant list is still iterated by restoreUnknownOptions.
         */
        ;

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}

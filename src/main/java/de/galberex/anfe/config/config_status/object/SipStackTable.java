package de.galberex.anfe.config.config_status.object;

import de.galberex.anfe.config.condition.Condition;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.network_mapping.NetworkMapping;
import de.galberex.anfe.config.network_peer_whitelist.NetworkPeerWhitelist;
import de.galberex.anfe.config.websocket_controller.WebsocketController;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfile;
import de.galberex.anfe.config.qos_profile.QosProfile;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip.SipStack;
import de.galberex.anfe.config.sip.SipStackAnynodefeMetaData;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingOptions;
import de.galberex.anfe.config.sip_load_balancing.SipLoadBalancingStack;
import de.galberex.anfe.config.sip_registrar.SipRegistrar;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainOptions;
import de.galberex.anfe.config.sip_routes.plain.SipRoutesPlainRoute;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentStack;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancer;
import de.galberex.anfe.config.srv_load_balancer.SrvLoadBalancerOptions;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.cs.object.CsObjectRecordNameSet;
import de.galberex.xzwo.cs.status.CsStatusItemNameAndTypeTable;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbSort;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.siptp.SiptpFlag;

import java.util.HashSet;
import java.util.Map;

import static de.galberex.pb.PbArguments.checkNotNull;

/**
 * Table with stacks.
 */
public final class SipStackTable extends ConfigStatusSortObjectTable<SipStack> {

    /**
     * The sort is shared with SipStack, so the table and its objects use the same order.
     */
    public static final PbSort SORT = SipStack.SORT;
    public static final CsStatusItemNameAndTypeTable STATUS_ITEM_NAME_AND_TYPE_TABLE
            = SipStack.STATUS_ITEM_NAME_AND_TYPE_TABLE;

    /**
     * @param objects                  objects
     * @param table                    object table
     * @param proposalPorts            the preferred port pair
     * @param portUsedForUdp           check if the port will be used for UDP
     * @param portUsedForTcp           check if the port will be used for TCP
     * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
     * @param ignoreAddress            if true, check ports without regarding the addresses
     * @param networkFilter            network filter
     * @param interfaces               interfaces table
     * @param objectsToIgnore          objects which will be ignored
     * @return an unassigned port pair
     */
    private static PortPair getUnassignedPortPairImpl(
            final Map<CsObjectRecordName, SipStack> objects, final ConfigStatusObjectTable table,
            final PortPair proposalPorts,
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
            final boolean ignoreAddress, final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final CsObjectRecordNameSet objectsToIgnore
    ) {
        // An unset part of the proposal stands for the default port, so the collision check tests
        // the value that would actually be in effect.
        final SipsnPort proposalPort = proposalPorts.getPort().orDefault(SipTransportLayerOptions.getPortDefault());
        final SipsnPort proposalTlsPort = proposalPorts.getTlsPort().orDefault(
                SipTransportLayerOptions.getTlsPortDefault()
        );

        // The proposal is accepted only if neither of its ports collides. If either one is taken,
        // both proposed ports are dropped and the search starts again from the defaults, not from
        // the proposal.
        if (
                !isPortCollisionImpl(
                        objects, table, proposalPort, portUsedForUdp, portUsedForTcp,
                        ignoreAddress, networkFilter, interfaces, objectsToIgnore, PbOptional.empty()
                ) &&
                        !isPortCollisionImpl(
                                objects, table, proposalTlsPort, false, tlsPortUsedForTcp,
                                ignoreAddress, networkFilter, interfaces, objectsToIgnore, PbOptional.empty()
                        )
                ) {
            // The proposal is returned exactly as given, including any parts left at their
            // default. Those default parts were checked above as the default port values.
            return proposalPorts;
        } else {
            return getUnassignedPortPairImpl(
                    objects, table, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                    ignoreAddress, networkFilter, interfaces, objectsToIgnore
            );
        }
    }

    /**
     * @param objects                  objects
     * @param table                    object table
     * @param portUsedForUdp           check if the port will be used for UDP
     * @param portUsedForTcp           check if the port will be used for TCP
     * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
     * @param ignoreAddress            if true, check ports without regarding the addresses
     * @param networkFilter            network filter
     * @param interfaces               interfaces table
     * @param objectsToIgnore          objects which will be ignored
     * @return an unassigned port pair
     */
    private static PortPair getUnassignedPortPairImpl(
            final Map<CsObjectRecordName, SipStack> objects, final ConfigStatusObjectTable table,
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
            final boolean ignoreAddress, final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final CsObjectRecordNameSet objectsToIgnore
    ) {
        // A null map fails here, before the default ports are checked.
        checkNotNull(objects, "objects");

        SipsnPort port = SipTransportLayerOptions.getPortDefault();
        SipsnPort tlsPort = SipTransportLayerOptions.getTlsPortDefault();

        // Check if the default ports can be used. If found, return them.
        if (
                !isPortCollisionImpl(
                        objects, table, port, portUsedForUdp, portUsedForTcp, ignoreAddress,
                        networkFilter, interfaces, objectsToIgnore, PbOptional.empty()
                ) &&
                        !isPortCollisionImpl(
                                objects, table, tlsPort, false, tlsPortUsedForTcp, ignoreAddress,
                                networkFilter, interfaces, objectsToIgnore, PbOptional.empty()
                        )
                ) {
            // When the defaults are free, the pair is returned as "default" and not as the
            // concrete default ports. A stack configured from this pair then keeps following
            // SipTransportLayerOptions' defaults.
            return PortPair.newInstance(PbDefaultable.getDefault(), PbDefaultable.getDefault());
        }

        // Search for two new ports and return them
        do {
            // Both ports step by 2 together, so the gap between port and TLS port stays as it was
            // between the two defaults. For example, if the defaults were 5060 and 5061, the
            // candidates would be 5062/5063, then 5064/5065, and so on, and the two never land on
            // the same value.
            final int portInt = port.intValue() + 2;
            final int tlsPortInt = tlsPort.intValue() + 2;

            // The check comes before SipsnPort.newInstance, so an out-of-range value is never
            // built. If the search runs past the valid port range without finding a free pair, it
            // ends with an AssertionError rather than returning a pair.
            if (!SipsnPort.isOk(portInt) || !SipsnPort.isOk(tlsPortInt)) {
                throw new AssertionError("No valid port found.");
            }

            port = SipsnPort.newInstance(portInt);
            tlsPort = SipsnPort.newInstance(tlsPortInt);
        } while (isPortCollisionImpl(
                objects, table, port, portUsedForUdp, portUsedForTcp, ignoreAddress, networkFilter, interfaces,
                objectsToIgnore, PbOptional.empty()
        ) || isPortCollisionImpl(
                        objects, table, tlsPort, false, tlsPortUsedForTcp, ignoreAddress, networkFilter,
                        interfaces, objectsToIgnore, PbOptional.empty()
                )
                );

        // Only a pair found by the search is returned as explicit values, because these ports
        // differ from the defaults and must be stored.
        return PortPair.newInstance(PbDefaultable.of(port), PbDefaultable.of(tlsPort));
    }

    /**
     * @param objects                   objects
     * @param table                     object table
     * @param port                      the port to check
     * @param portUsedForUdp            check if the port will be used for UDP
     * @param portUsedForTcp            check if the port will be used for TCP
     * @param ignoreAddress             if true, check ports without regarding the addresses
     * @param networkFilter             network filter
     * @param interfaces                interfaces table
     * @param objectsToIgnore           objects which will be ignored
     * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
     *                                         will be set only, if the port is present
     * @return {@code true} if a collision was found
     *
     * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
     * This shows all the SipTransports at once.
     */
    private static boolean isPortCollisionImpl(
            final Map<CsObjectRecordName, SipStack> objects, final ConfigStatusObjectTable table,
            final SipsnPort port, final boolean portUsedForUdp, final boolean portUsedForTcp,
            final boolean ignoreAddress, final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final CsObjectRecordNameSet objectsToIgnore,
            final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
    ) {
        // networkFilter and table are not checked here. Address mode dereferences table, and a
        // null filter would fail in the pairwise comparison.
        checkNotNull(objects, "objects");
        checkNotNull(port, "port");
        checkNotNull(objectsToIgnore, "objectsToIgnore");

        for (final SipStack object : objects.values()) {
            if (objectsToIgnore.contains(object.getName())) {
                continue;
            }

            // This stays null when addresses are ignored. The three branches below only
            // dereference it when ignoreAddress is false.
            NetworkFilter otherNetworkFilter = null;

            if (!ignoreAddress) {
                final PbOptional<NetworkController> networkController =
                        table.networkControllers().get(
                                object.getConfig().getTransportOptions().getNetworkControllerName()
                        );
                // In address mode, a stack whose network controller is unset or cannot be found
                // has no address to compare, so it can never collide and is skipped.
                if (!networkController.isPresent()) {
                    continue;
                }

                otherNetworkFilter = networkController.get().getConfig().getNetworkFilter();
            }

            // An unset flag set is resolved through the other stack's own defaults, so a stack
            // that never set any flags still counts as using UDP, TCP and TLS according to those
            // defaults.
            final PbFlagSet<SiptpFlag> otherFlags = object.getConfig().getTransportOptions().getFlags().orDefault(
                    SipTransportLayerOptions.getFlagsDefault(object.getConfig().getTransportOptions().getDefaults())
            );

            // The checked port is compared with the other stack's plain port for UDP. Stacks with
            // UDP disabled are left out.
            if (portUsedForUdp && !otherFlags.getKnownFlags().contains(SiptpFlag.DISABLE_UDP)) {
                final SipsnPort otherPort =
                        object.getConfig().getTransportOptions().getPort().orDefault(
                                SipTransportLayerOptions.getPortDefault()
                        );

                final boolean collision;
                if (!ignoreAddress) {
                    // Address mode always sets the filter above or skips the stack, so this
                    // assertion holds.
                    PbAsserts.assertNotNull(otherNetworkFilter, "otherNetworkFilter");
                    collision = isPortCollisionImpl(
                            port, networkFilter, otherPort, otherNetworkFilter,
                            interfaces
                    );
                } else {
                    // Without addresses, equal port numbers alone count as a collision.
                    collision = port.equals(otherPort);
                }

                if (collision) {
                    // Without a collector the method stops at the first hit. With a collector it
                    // keeps scanning, so that every colliding stack gets gathered.
                    if (!sipTransportsContainingPort.isPresent()) {
                        return true;
                    }
                    // One stack can collide in more than one branch, so it may be added to the
                    // collector up to three times. How repeated adds behave depends on the
                    // builder.
                    sipTransportsContainingPort.get().sipStacks().add(object);
                }
            }

            // The checked port is compared with the other stack's plain port again for TCP. A
            // stack that disabled UDP but kept TCP is still found here.
            if (portUsedForTcp && !otherFlags.getKnownFlags().contains(SiptpFlag.DISABLE_TCP)) {
                final SipsnPort otherPort = object.getConfig().getTransportOptions().getPort().orDefault(
                        SipTransportLayerOptions.getPortDefault()
                );

                final boolean collision;
                if (!ignoreAddress) {
                    PbAsserts.assertNotNull(otherNetworkFilter, "otherNetworkFilter");
                    collision = isPortCollisionImpl(
                            port, networkFilter, otherPort, otherNetworkFilter,
                            interfaces
                    );
                } else {
                    collision = port.equals(otherPort);
                }

                if (collision) {
                    if (!sipTransportsContainingPort.isPresent()) {
                        return true;
                    }
                    sipTransportsContainingPort.get().sipStacks().add(object);
                }
            }

            // This branch is gated by portUsedForTcp and compares against the other stack's TLS
            // port. The plain port and the TLS port therefore share one TCP port space, so a plain
            // port that equals another stack's TLS port counts as a collision.
            if (portUsedForTcp && !otherFlags.getKnownFlags().contains(SiptpFlag.DISABLE_TLS)) {
                final SipsnPort otherTlsPort = object.getConfig().getTransportOptions().getTlsPort().orDefault(
                        SipTransportLayerOptions.getTlsPortDefault()
                );

                final boolean collision;
                if (!ignoreAddress) {
                    PbAsserts.assertNotNull(otherNetworkFilter, "otherNetworkFilter");
                    collision = isPortCollisionImpl(
                            port, networkFilter, otherTlsPort, otherNetworkFilter,
                            interfaces
                    );
                } else {
                    collision = port.equals(otherTlsPort);
                }

                if (collision) {
                    if (!sipTransportsContainingPort.isPresent()) {
                        return true;
                    }
                    sipTransportsContainingPort.get().sipStacks().add(object);
                }
            }
        }
        // With a collector, the result is whether the collector is non-empty, and that includes
        // entries the caller put in before the call. Without a collector, reaching this point
        // means no collision was found.
        if (sipTransportsContainingPort.isPresent()) {
            return !sipTransportsContainingPort.get().isEmpty();
        }
        return false;
    }

    /**
     * @param port1          first port
     * @param networkFilter1 first network filter
     * @param port2          second port
     * @param networkFilter2 second network filter
     * @param interfaces     interface table
     * @return {@code true} if a collision was found
     */
    private static boolean isPortCollisionImpl(
            final SipsnPort port1, final NetworkFilter networkFilter1,
            final SipsnPort port2, final NetworkFilter networkFilter2,
            final InNwInterfaceTable interfaces
    ) {
        // All five arguments are required. A null here means a caller passed a null filter or
        // table in address mode.
        checkNotNull(port1, "port1");
        checkNotNull(networkFilter1, "networkFilter1");
        checkNotNull(port2, "port2");
        checkNotNull(networkFilter2, "networkFilter2");
        checkNotNull(interfaces, "interfaces");

        // Both filters are resolved against the same interface table with no preferred address or
        // interface. An empty table is therefore likely to leave addresses unresolved, which makes
        // this return false.
        final InNwInterfaceTable.FindResult findResult1 =
                networkFilter1.findAddressAndInterface(PbOptional.empty(), PbOptional.empty(), interfaces);
        final InNwInterfaceTable.FindResult findResult2 =
                networkFilter2.findAddressAndInterface(PbOptional.empty(), PbOptional.empty(), interfaces);

        final PbOptional<InAddress> address1 = findResult1.getAddress();
        // If either filter resolves to no address, the result is "no collision", even when the
        // ports are equal. So in address mode, unresolved filters never block a port.
        if (!address1.isPresent()) {
            return false;
        }
        final PbOptional<InAddress> address2 = findResult2.getAddress();
        if (!address2.isPresent()) {
            return false;
        }

        // Two stacks collide only when the same address and the same port are both present. The
        // same port on different addresses is allowed.
        return address1.get().equals(address2.get()) && port1.equals(port2);
    }

    // --------------------------------------------------------------------------------
    // Object
    // --------------------------------------------------------------------------------

    /**
     * @param table table
     * @param builder builder
     */
    private SipStackTable(final ConfigStatusObjectTable table, final Builder builder) {
        super(table, builder);
    }

    // --------------------------------------------------------------------------------
    // Access
    // --------------------------------------------------------------------------------

    @Override
    public PbSort getSort() {
        return SORT;
    }

    @Override
    public CsStatusItemNameAndTypeTable getCsStatusItemNameAndTypes() {
        return STATUS_ITEM_NAME_AND_TYPE_TABLE;
    }

    // --------------------------------------------------------------------------------
    // Layer 1 Access
    // --------------------------------------------------------------------------------

    /**
     * @param object object
     * @param builder to add
     */
    public void addByBaseSipStackNameReferencingSipUserAgentStacks(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");

        // The whole table is scanned on every call, so the cost grows with the number of
        // referrers.
        for (final SipUserAgentStack referencingObject : table.sipUserAgentStacks()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getBaseSipStackName();
            // An unset base name never matches, so only explicit references are collected.
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipUserAgentStacks().add(referencingObject);
            }
        }
    }

    /**
     * @param object object
     * @return references
     */
    public ConfigStatusObjectTable getByBaseSipStackNameReferencingSipUserAgentStacks(
            final SipStack object
    ) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByBaseSipStackNameReferencingSipUserAgentStacks(object, builder);
        return builder.build();
    }

    /**
     * @param object object
     * @param builder to add
     */
    public void addBySipStackNameReferencingSipRegistrarStacks(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");

        for (final SipRegistrar referencingObject : table.sipRegistrars()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipRegistrars().add(referencingObject);
            }
        }
    }

    /**
     * @param object object
     * @return references
     */
    public ConfigStatusObjectTable getBySipStackNameReferencingSipRegistrarStacks(
            final SipStack object
    ) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipStackNameReferencingSipRegistrarStacks(object, builder);
        return builder.build();
    }

    /**
     * @param object object
     * @param builder to add
     */
    public void addByRedirectSipStackNameReferencingSipLoadBalancingStacks(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");

        for (final SipLoadBalancingStack referencingObject : table.sipLoadBalancingStacks()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getRedirectSipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipLoadBalancingStacks().add(referencingObject);
            }
        }
    }

    /**
     * @param object object
     * @return references
     */
    public ConfigStatusObjectTable getByRedirectSipStackNameReferencingSipLoadBalancingStacks(
            final SipStack object
    ) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addByRedirectSipStackNameReferencingSipLoadBalancingStacks(object, builder);
        return builder.build();
    }

    /**
     * @param object object
     * @param builder to add
     */
    public void addBySipStackNameReferencingSipRoutesPlainRoutes(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");

        for (final SipRoutesPlainRoute referencingObject : table.sipRoutesPlainRoutes()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipStackName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.sipRoutesPlainRoutes().add(referencingObject);
            }
        }
    }

    /**
     * @param object object
     * @return references
     */
    public ConfigStatusObjectTable getBySipStackNameReferencingSipRoutesPlainRoutes(
            final SipStack object
    ) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipStackNameReferencingSipRoutesPlainRoutes(object, builder);
        return builder.build();
    }

    /**
     * @param object object
     * @param builder to add
     */
    public void addBySipTransportNameReferencingSrvLoadBalancers(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        checkNotNull(object, "object");
        checkNotNull(builder, "builder");

        for (final SrvLoadBalancer referencingObject : table.srvLoadBalancers()) {
            final PbOptional<CsObjectRecordName> name = referencingObject.getConfig().getSipTransportName();
            if (name.isPresent() && object.getName().equals(name.get())) {
                builder.srvLoadBalancers().add(referencingObject);
            }
        }
    }

    /**
     * @param object object
     * @return references
     */
    public ConfigStatusObjectTable getBySipTransportNameReferencingSrvLoadBalancers(
            final SipStack object
    ) {
        final ConfigStatusObjectTable.Builder builder = ConfigStatusObjectTable.Builder.newInstance();
        addBySipTransportNameReferencingSrvLoadBalancers(object, builder);
        return builder.build();
    }

    @Override
    public void addReferencingObjects(
            final SipStack object, final ConfigStatusObjectTable.Builder builder
    ) {
        // The base class adds its referrers first. The five lookups below follow, each collecting
        // objects whose named field matches this stack.
        super.addReferencingObjects(object, builder);

        addByBaseSipStackNameReferencingSipUserAgentStacks(object, builder);
        addBySipStackNameReferencingSipRegistrarStacks(object, builder);
        addByRedirectSipStackNameReferencingSipLoadBalancingStacks(object, builder);
        addBySipStackNameReferencingSipRoutesPlainRoutes(object, builder);
        addBySipTransportNameReferencingSrvLoadBalancers(object, builder);
    }

    // --------------------------------------------------------------------------------
    // Layer 2 Access
    // --------------------------------------------------------------------------------

    /**
     * @param proposalPorts        the preferred port pair
     * @param portUsedForUdp       check if the port will be used for UDP
     * @param portUsedForTcp       check if the port will be used for TCP
     * @param tlsPortUsedForTcp    check if the tls port will be used for TCP
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPairIgnoreAddress(
            final PortPair proposalPorts,
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp
    ) {
        return getUnassignedPortPairIgnoreAddress(
                proposalPorts,
                portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                CsObjectRecordNameSet.getEmptyInstance()
        );
    }

    /**
     * @param proposalPorts            the preferred port pair
     * @param portUsedForUdp           check if the port will be used for UDP
     * @param portUsedForTcp           check if the port will be used for TCP
     * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
     * @param objectsToIgnore          objects which will be ignored
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPairIgnoreAddress(
            final PortPair proposalPorts,
            final boolean portUsedForUdp, final boolean portUsedForTcp,
            final boolean tlsPortUsedForTcp, final CsObjectRecordNameSet objectsToIgnore
    ) {
        // The address-free variants pass a default filter and an empty interface table. These are
        // never consulted, because ignoreAddress skips every address lookup.
        final boolean ignoreAddress = true;
        return getUnassignedPortPairImpl(
                objects, table, proposalPorts, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, ignoreAddress,
                NetworkFilter.getDefaultInstance(), InNwInterfaceTable.getEmptyInstance(), objectsToIgnore
        );
    }

    /**
     * @param portUsedForUdp           check if the port will be used for UDP
     * @param portUsedForTcp           check if the port will be used for TCP
     * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPairIgnoreAddress(
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp
    ) {
        return getUnassignedPortPairIgnoreAddress(
                portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, CsObjectRecordNameSet.getEmptyInstance()
        );
    }

    /**
     * @param portUsedForUdp           check if the port will be used for UDP
     * @param portUsedForTcp           check if the port will be used for TCP
     * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
     * @param objectsToIgnore          objects which will be ignored
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPairIgnoreAddress(
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
            final CsObjectRecordNameSet objectsToIgnore
    ) {
        final boolean ignoreAddress = true;
        return getUnassignedPortPairImpl(
                objects, table, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                ignoreAddress, NetworkFilter.getDefaultInstance(), InNwInterfaceTable.getEmptyInstance(),
                objectsToIgnore
        );
    }

    /**
     * @param port                      the port to check
     * @param portUsedForUdp            check if the port will be used for UDP
     * @param portUsedForTcp            check if the port will be used for TCP
     * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
     *                                         will be set only, if the port is present
     * @return {@code true} if a collision was found
     *
     * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
     * This shows all the SipTransports at once.
     */
    public boolean isPortCollisionIgnoreAddress(
            final SipsnPort port,
            final boolean portUsedForUdp, final boolean portUsedForTcp,
            final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
    ) {
        return isPortCollisionIgnoreAddress(
                port, portUsedForUdp, portUsedForTcp, CsObjectRecordNameSet.getEmptyInstance(),
                sipTransportsContainingPort
        );
    }

    /**
     * @param port                      the port to check
     * @param portUsedForUdp            check if the port will be used for UDP
     * @param portUsedForTcp            check if the port will be used for TCP
     * @param objectsToIgnore           objects which will be ignored
     * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
     *                                         will be set only, if the port is present
     * @return {@code true} if a collision was found
     *
     * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
     * This shows all the SipTransports at once.
     */
    public boolean isPortCollisionIgnoreAddress(
            final SipsnPort port,
            final boolean portUsedForUdp, final boolean portUsedForTcp,
            final CsObjectRecordNameSet objectsToIgnore,
            final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
    ) {
        final boolean ignoreAddress = true;
        return isPortCollisionImpl(
                objects, table, port, portUsedForUdp, portUsedForTcp, ignoreAddress,
                NetworkFilter.getDefaultInstance(), InNwInterfaceTable.getEmptyInstance(), objectsToIgnore,
                sipTransportsContainingPort
        );
    }

    /**
     * @param proposalPorts          the preferred port pair
     * @param portUsedForUdp         check if the port will be used for UDP
     * @param portUsedForTcp         check if the port will be used for TCP
     * @param tlsPortUsedForTcp      check if the tls port will be used for TCP
     * @param networkFilter          network filter
     * @param interfaces             interfaces table
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPair(
            final PortPair proposalPorts, final boolean portUsedForUdp, final boolean portUsedForTcp,
            final boolean tlsPortUsedForTcp,
            final NetworkFilter networkFilter, final InNwInterfaceTable interfaces
    ) {
        return getUnassignedPortPair(
                proposalPorts, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, networkFilter, interfaces,
                CsObjectRecordNameSet.getEmptyInstance()
        );
    }

    /**
     * @param proposalPorts        the preferred port pair
     * @param portUsedForUdp       check if the port will be used for UDP
     * @param portUsedForTcp       check if the port will be used for TCP
     * @param tlsPortUsedForTcp    check if the tls port will be used for TCP
     * @param networkFilter        network filter
     * @param interfaces           interfaces table
     * @param objectsToIgnore      objects which will be ignored
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPair(
            final PortPair proposalPorts, final boolean portUsedForUdp, final boolean portUsedForTcp,
            final boolean tlsPortUsedForTcp,
            final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final CsObjectRecordNameSet objectsToIgnore
    ) {
        // In address mode, networkFilter and interfaces are required and are null-checked in the
        // pairwise comparison.
        final boolean ignoreAddress = false;
        return getUnassignedPortPairImpl(
                objects, table, proposalPorts, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, ignoreAddress,
                networkFilter, interfaces, objectsToIgnore
        );
    }

    /**
     * @param portUsedForUdp         check if the port will be used for UDP
     * @param portUsedForTcp         check if the port will be used for TCP
     * @param tlsPortUsedForTcp      check if the tls port will be used for TCP
     * @param networkFilter          network filter
     * @param interfaces             interfaces table
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPair(
            final boolean portUsedForUdp, final boolean portUsedForTcp,
            final boolean tlsPortUsedForTcp,
            final NetworkFilter networkFilter, final InNwInterfaceTable interfaces
    ) {
        return getUnassignedPortPair(
                portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, networkFilter, interfaces,
                CsObjectRecordNameSet.getEmptyInstance()
        );
    }

    /**
     * @param portUsedForUdp         check if the port will be used for UDP
     * @param portUsedForTcp         check if the port will be used for TCP
     * @param tlsPortUsedForTcp      check if the tls port will be used for TCP
     * @param networkFilter                 network filter
     * @param interfaces                    interfaces table
     * @param objectsToIgnore               objects which will be ignored
     * @return an unassigned port pair
     */
    public PortPair getUnassignedPortPair(
            final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
            final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final CsObjectRecordNameSet objectsToIgnore
    ) {
        final boolean ignoreAddress = false;
        return getUnassignedPortPairImpl(
                objects, table, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, ignoreAddress,
                networkFilter, interfaces, objectsToIgnore
        );
    }

    /**
     * @param port                  the port to check
     * @param portUsedForUdp        check if the port will be used for UDP
     * @param portUsedForTcp        check if the port will be used for TCP
     * @param networkFilter         network filter
     * @param interfaces            interfaces table
     * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
     *                                will be set only, if the port is present
     * @return {@code true} if a collision was found
     *
     * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
     * This shows all the SipTransports at once.
     */
    public boolean isPortCollision(
            final SipsnPort port,
            final boolean portUsedForUdp, final boolean portUsedForTcp,
            final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
            final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
    ) {
        return isPortCollision(
                port, portUsedForUdp, portUsedForTcp, networkFilter, interfaces, CsObjectRecordNameSet.getEmptyInstance(),
                sipTransportsContainingPort
        );
    }

    /**
     * @param port                   the port to check
     * @param portUsedForUdp         check if the port will be used for UDP
     * @param portUsedForTcp         check if the port will be used for TCP
     * @param networkFilter          network filter
     * @param interfaces             interfaces table
     * @param objectsToIgnore        objects which will be ignored
     * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
     *                               will be set only, if the port is present
     * @return {@code true} if a collision was found
     *
     * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
     * This shows all the SipTransports at once.
     */
    public boolean isPortCollision(
                    final SipsnPort port,
            final boolean portUsedForUdp, final boolean portUsedForTcp,
                    final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
                    final CsObjectRecordNameSet objectsToIgnore,
                    final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
    ) {
        final boolean ignoreAddress = false;
        return isPortCollisionImpl(
                objects, table, port, portUsedForUdp, portUsedForTcp, ignoreAddress, networkFilter, interfaces,
                objectsToIgnore, sipTransportsContainingPort
        );
    }

    // --------------------------------------------------------------------------------
    // Object graph traverse
    // --------------------------------------------------------------------------------

    @Override
    public void traverse(
            final SipStack object, final PbOptional<ConfigStatusObjectRecord<?, ?>> parent,
            final HashSet<CsObjectRecordName> visitedObjects, final ConfigStatusObjectRecordTraverseVisitor visitor
    ) {
        checkNotNull(object, "object");
        checkNotNull(parent, "parent");
        checkNotNull(visitedObjects, "visitedObjects");
        checkNotNull(visitor, "visitor");

        // The stack is marked visited before the visitor runs, so a cycle back to it stops here
        // even if the visitor declines.
        if (visitedObjects.contains(object.getName())) {
            return;
        }
        visitedObjects.add(object.getName());

        // A false result from the visitor prunes this stack's children, but the stack stays marked
        // as visited.
        if (!visitor.visit(parent, object)) {
            return;
        }

        // Each reference is followed only if it resolves in the table. Names that cannot be
        // resolved are skipped silently.
        PbOptional<Condition> upCondition =
                table.conditions().get(object.getConfig().getUpConditionName());
        if (upCondition.isPresent()) {
            table.conditions().traverse(
                    upCondition.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        // The traversal order is fixed: up condition, network controller, QoS profile, network
        // mapping, security profile, peer whitelist, then load conditions. Visitors see children
        // in this order.
        PbOptional<NetworkController> networkController =
                table.networkControllers().get(object.getConfig().getTransportOptions().getNetworkControllerName());
        if (networkController.isPresent()) {
            table.networkControllers().traverse(
                    networkController.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<QosProfile> qosProfile =
                table.qosProfiles().get(object.getConfig().getTransportOptions().getQosProfileName());
        if (qosProfile.isPresent()) {
            table.qosProfiles().traverse(
                    qosProfile.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<NetworkMapping> networkMapping =
                table.networkMappings().get(object.getConfig().getTransportOptions().getNetworkMappingName());
        if (networkMapping.isPresent()) {
            table.networkMappings().traverse(
                    networkMapping.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<NetworkSecurityProfile> networkSecurityProfile =
                table.networkSecurityProfiles().get(object.getConfig().getTransportOptions()
                        .getNetworkSecurityProfileName());
        if (networkSecurityProfile.isPresent()) {
            table.networkSecurityProfiles().traverse(
                    networkSecurityProfile.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<NetworkPeerWhitelist> networkPeerWhitelist =
                table.networkPeerWhitelists().get(object.getConfig().getTransportOptions()
                        .getNetworkPeerWhitelistName());
        if (networkPeerWhitelist.isPresent()) {
            table.networkPeerWhitelists().traverse(
                    networkPeerWhitelist.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<WebsocketController> websocketController =
                table.websocketControllers().get(object.getConfig().getTransportOptions()
                        .getWebsocketControllerName());
        if (websocketController.isPresent()) {
            table.websocketControllers().traverse(
                    websocketController.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<Condition> loadMediumCondition =
                table.conditions().get(object.getConfig().getLoadMediumConditionName());
        if (loadMediumCondition.isPresent()) {
            table.conditions().traverse(
                    loadMediumCondition.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }

        PbOptional<Condition> loadHighCondition =
                table.conditions().get(object.getConfig().getLoadHighConditionName());
        if (loadHighCondition.isPresent()) {
            table.conditions().traverse(
                    loadHighCondition.get(), PbOptional.of(object), visitedObjects, visitor
            );
        }
    }

    // --------------------------------------------------------------------------------
    // Builder
    // --------------------------------------------------------------------------------

    @Override
    Builder newBuilder(final ConfigStatusObjectTable.Builder tableBuilder) {
        // The new builder starts as a copy of this table, tied to the given table builder.
        return Builder.copyOf(tableBuilder, this);
    }

    // --------------------------------------------------------------------------------
    // Builder
    // --------------------------------------------------------------------------------

    /** SipStackTable.Builder */
    public static final class Builder extends ConfigStatusSortObjectTable.Builder<SipStack> {

        static Builder newInstance(final ConfigStatusObjectTable.Builder tableBuilder) {
            return new Builder(tableBuilder);
        }

        static Builder copyOf(final ConfigStatusObjectTable.Builder tableBuilder, final SipStackTable source) {
            return new Builder(tableBuilder, source);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder) {
            super(tableBuilder);
        }

        private Builder(final ConfigStatusObjectTable.Builder tableBuilder, final SipStackTable source) {
            super(tableBuilder, source);
        }

        @Override
        public PbSort getSort() {
            return SipStackTable.SORT;
        }

        // --------------------------------------------------------------------------------
        // Layer 2 Access
        // --------------------------------------------------------------------------------

        /**
         * @param proposalPorts        the preferred port pair
         * @param portUsedForUdp       check if the port will be used for UDP
         * @param portUsedForTcp       check if the port will be used for TCP
         * @param tlsPortUsedForTcp    check if the tls port will be used for TCP
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPairIgnoreAddress(
                final PortPair proposalPorts,
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp
        ) {
            return getUnassignedPortPairIgnoreAddress(
                    proposalPorts,
                    portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                    CsObjectRecordNameSet.getEmptyInstance()
            );
        }

        /**
         * @param proposalPorts            the preferred port pair
         * @param portUsedForUdp           check if the port will be used for UDP
         * @param portUsedForTcp           check if the port will be used for TCP
         * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
         * @param objectsToIgnore          objects which will be ignored
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPairIgnoreAddress(
                final PortPair proposalPorts,
                final boolean portUsedForUdp, final boolean portUsedForTcp,
                final boolean tlsPortUsedForTcp, final CsObjectRecordNameSet objectsToIgnore
        ) {
            final boolean ignoreAddress = true;
            // The builder variants check against a freshly built table snapshot, so references
            // added to the builder so far, such as network controllers, can be resolved.
            return SipStackTable.getUnassignedPortPairImpl(
                    objects, tableBuilder.build(), proposalPorts,
                    portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, ignoreAddress,
                    NetworkFilter.getDefaultInstance(), InNwInterfaceTable.getEmptyInstance(), objectsToIgnore
            );
        }

        /**
         * @param portUsedForUdp           check if the port will be used for UDP
         * @param portUsedForTcp           check if the port will be used for TCP
         * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPairIgnoreAddress(
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp
        ) {
            return getUnassignedPortPairIgnoreAddress(
                    portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, CsObjectRecordNameSet.getEmptyInstance()
            );
        }

        /**
         * @param portUsedForUdp           check if the port will be used for UDP
         * @param portUsedForTcp           check if the port will be used for TCP
         * @param tlsPortUsedForTcp        check if the tls port will be used for TCP
         * @param objectsToIgnore          objects which will be ignored
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPairIgnoreAddress(
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
                final CsObjectRecordNameSet objectsToIgnore
        ) {
            final boolean ignoreAddress = true;
            return SipStackTable.getUnassignedPortPairImpl(
                    objects, tableBuilder.build(), portUsedForUdp, portUsedForTcp,
                    tlsPortUsedForTcp, ignoreAddress, NetworkFilter.getDefaultInstance(),
                    InNwInterfaceTable.getEmptyInstance(), objectsToIgnore
            );
        }

        /**
         * @param port                      the port to check
         * @param portUsedForUdp            check if the port will be used for UDP
         * @param portUsedForTcp            check if the port will be used for TCP
         * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
         *                                         will be set only, if the port is present
         * @return {@code true} if a collision was found
         *
         * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
         * This shows all the SipTransports at once.
         */
        public boolean isPortCollisionIgnoreAddress(
                final SipsnPort port,
                final boolean portUsedForUdp, final boolean portUsedForTcp,
                final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
        ) {
            return isPortCollisionIgnoreAddress(
                    port, portUsedForUdp, portUsedForTcp, CsObjectRecordNameSet.getEmptyInstance(),
                    sipTransportsContainingPort
            );
        }

        /**
         * @param port                      the port to check
         * @param portUsedForUdp            check if the port will be used for UDP
         * @param portUsedForTcp            check if the port will be used for TCP
         * @param objectsToIgnore           objects which will be ignored
         * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
         *                                         will be set only, if the port is present
         * @return {@code true} if a collision was found
         *
         * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
         * This shows all the SipTransports at once.
         */
        public boolean isPortCollisionIgnoreAddress(
                final SipsnPort port, final boolean portUsedForUdp, final boolean portUsedForTcp,
                final CsObjectRecordNameSet objectsToIgnore,
                final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
        ) {
            final boolean ignoreAddress = true;
            // A new table is built on every call. The answer reflects the builder's state at the
            // moment of the call.
            return SipStackTable.isPortCollisionImpl(
                    objects, tableBuilder.build(), port, portUsedForUdp, portUsedForTcp,
                    ignoreAddress, NetworkFilter.getDefaultInstance(), InNwInterfaceTable.getEmptyInstance(),
                    objectsToIgnore, sipTransportsContainingPort
            );
        }

        /**
         * @param proposalPorts        the preferred port pair
         * @param portUsedForUdp       check if the port will be used for UDP
         * @param portUsedForTcp       check if the port will be used for TCP
         * @param tlsPortUsedForTcp    check if the tls port will be used for TCP
         * @param networkFilter        network filter
         * @param interfaces           interfaces table
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPair(
                final PortPair proposalPorts,
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces
        ) {
            return getUnassignedPortPair(
                    proposalPorts, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, networkFilter, interfaces,
                    CsObjectRecordNameSet.getEmptyInstance()
            );
        }

        /**
         * @param proposalPorts         the preferred port pair
         * @param portUsedForUdp        check if the port will be used for UDP
         * @param portUsedForTcp        check if the port will be used for TCP
         * @param tlsPortUsedForTcp     check if the tls port will be used for TCP
         * @param networkFilter         network filter
         * @param interfaces            interfaces table
         * @param objectsToIgnore       objects which will be ignored
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPair(
                final PortPair proposalPorts,
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
                final CsObjectRecordNameSet objectsToIgnore
        ) {
            final boolean ignoreAddress = false;
            return SipStackTable.getUnassignedPortPairImpl(
                    objects, tableBuilder.build(), proposalPorts, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                    ignoreAddress, networkFilter, interfaces, objectsToIgnore
            );
        }

        /**
         * @param portUsedForUdp         check if the port will be used for UDP
         * @param portUsedForTcp         check if the port will be used for TCP
         * @param tlsPortUsedForTcp      check if the tls port will be used for TCP
         * @param networkFilter                  network filter
         * @param interfaces                     interfaces table
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPair(
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces
        ) {
            return getUnassignedPortPair(
                    portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, networkFilter, interfaces,
                    CsObjectRecordNameSet.getEmptyInstance()
            );
        }

        /**
         * @param portUsedForUdp         check if the port will be used for UDP
         * @param portUsedForTcp         check if the port will be used for TCP
         * @param tlsPortUsedForTcp      check if the tls port will be used for TCP
         * @param networkFilter                 network filter
         * @param interfaces                    interfaces table
         * @param objectsToIgnore               objects which will be ignored
         * @return an unassigned port pair
         */
        public PortPair getUnassignedPortPair(
                final boolean portUsedForUdp, final boolean portUsedForTcp, final boolean tlsPortUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
                final CsObjectRecordNameSet objectsToIgnore
        ) {
            final boolean ignoreAddress = false;
            return SipStackTable.getUnassignedPortPairImpl(
                    objects, tableBuilder.build(),
                    portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, ignoreAddress,
                    networkFilter, interfaces, objectsToIgnore
            );
        }

        /**
         * @param port                  the port to check
         * @param portUsedForUdp        check if the port will be used for UDP
         * @param portUsedForTcp        check if the port will be used for TCP
         * @param networkFilter         network filter
         * @param interfaces            interfaces table
         * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
         *                                will be set only, if the port is present
         * @return {@code true} if a collision was found
         *
         * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
         * This shows all the SipTransports at once.
         */
        public boolean isPortCollision(
                final SipsnPort port,
                final boolean portUsedForUdp, final boolean portUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
                PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
        ) {
            return isPortCollision(
                    port, portUsedForUdp, portUsedForTcp, networkFilter, interfaces, CsObjectRecordNameSet.getEmptyInstance(),
                    sipTransportsContainingPort
            );
        }

        /**
         * @param port                  the port to check
         * @param portUsedForUdp        check if the port will be used for UDP
         * @param portUsedForTcp        check if the port will be used for TCP
         * @param networkFilter         network filter
         * @param interfaces            interfaces table
         * @param objectsToIgnore       objects which will be ignored
         * @param sipTransportsContainingPort optional builder of SipTransports containing the common port,
         *                                will be set only, if the port is present
         * @return {@code true} if a collision was found
         *
         * If you set a valid builder to sipTransportsContainingPort, the SipTransports with the common port will be added
         * This shows all the SipTransports at once.
         */
        public boolean isPortCollision(
                final SipsnPort port,
                final boolean portUsedForUdp, final boolean portUsedForTcp,
                final NetworkFilter networkFilter, final InNwInterfaceTable interfaces,
                final CsObjectRecordNameSet objectsToIgnore,
                final PbOptional<ConfigStatusObjectTable.Builder> sipTransportsContainingPort
        ) {
            final boolean ignoreAddress = false;
            return SipStackTable.isPortCollisionImpl(
                    objects, tableBuilder.build(),
                    port, portUsedForUdp, portUsedForTcp, ignoreAddress, networkFilter, interfaces, objectsToIgnore,
                    sipTransportsContainingPort
            );
        }

        // --------------------------------------------------------------------------------
        // Object graph creator
        // --------------------------------------------------------------------------------

        @Override
        public SipStack createGraph(final ObjectGraphOptions options) {
            // Passing all defaults means a new controller and a new security profile are created,
            // and the other references stay unset.
            return createGraph(options,
                    PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault(),
                    PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault()
            );
        }

        /**
         * @param options  options
         * @param interfaces interfaces table
         * @return object
         */
        public SipStack createGraph(final ObjectGraphOptions options, final InNwInterfaceTable interfaces) {
            return createGraph(options,
                    PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault(),
                    PbDefaultable.getDefault(), PbDefaultable.getDefault(), PbDefaultable.getDefault(), interfaces
            );
        }

        /**
         * Creates a new object and adds it to the table.
         *
         * If the network controller or network security profile name is not provided, a new referenced object
         * will be created.
         *
         * If a network controller is present, an unassigned port pair is searched for the transport.
         * The ports will just be checked without regarding the addresses.
         *
         * @param options                         options
         * @param upCsConditionName              up condition name
         * @param networkControllerName       to override the referencing object or the creation
         * @param qosProfileName         to override the referencing object
         * @param networkMappingName           to override the referencing object
         * @param networkSecurityProfileName       to override the referencing object or the creation
         * @param networkPeerWhitelistName           to override the referencing object
         * @return object
         */
        public SipStack createGraph(
                final ObjectGraphOptions options,
                final PbDefaultable<PbOptional<CsObjectRecordName>> upCsConditionName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkMappingName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName
        ) {
            // This variant always ignores addresses and passes an empty interface table, which is
            // never consulted.
            final boolean portCollisionIgnoreAddress = true;

            return createGraphImpl(
                    options, upCsConditionName, networkControllerName, qosProfileName, networkMappingName,
                    networkSecurityProfileName, networkPeerWhitelistName, portCollisionIgnoreAddress,
                    InNwInterfaceTable.getEmptyInstance()
            );
        }

        /**
         * Like {@link #createGraph(ObjectGraphOptions, Defaultable, Defaultable, Defaultable, Defaultable,
         * Defaultable, Defaultable)}, but the port search respects the addresses.
         *
         * @param options options
         * @param upCsConditionName up condition name
         * @param networkControllerName to override the referencing object or the creation
         * @param qosProfileName to override the referencing object
         * @param networkMappingName to override the referencing object
         * @param networkSecurityProfileName to override the referencing object or the creation
         * @param networkPeerWhitelistName to override the referencing object
         * @param interfaces interfaces table
         * @return object
         */
        public SipStack createGraph(
                final ObjectGraphOptions options,
                final PbDefaultable<PbOptional<CsObjectRecordName>> upCsConditionName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkMappingName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName,
                final InNwInterfaceTable interfaces
        ) {
            // Here the ports are checked per address, using the given interfaces.
            final boolean portCollisionIgnoreAddress = false;

            return createGraphImpl(
                    options, upCsConditionName, networkControllerName, qosProfileName, networkMappingName,
                    networkSecurityProfileName, networkPeerWhitelistName, portCollisionIgnoreAddress, interfaces
            );
        }

        @Override
        public SipStack createDetached(final String comment, final boolean visible, final boolean enabled) {
            checkNotNull(comment, "comment");

            final SipStack object =
                    SipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(comment)
                            .setVisible(visible)
                            .setEnabled(enabled)
                            .build();

            // The detached object has a default config and is added without any port search or
            // references.
            add(object);
            return object;
        }

        // --------------------------------------------------------------------------------
        // Object replacer
        // --------------------------------------------------------------------------------

        public void replaceUpConditionName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            // Equal names need no work. Returning early also avoids replacing objects for nothing.
            if (newName.equals(oldName)) {
                return;
            }

            // The loop variable is reassigned only to hold the rebuilt object before replace.
            // Replacing entries while iterating relies on the base builder allowing it.
            for (SipStack object : this) {
                if (object.getConfig().getUpConditionName().equals(oldName)) {
                    // Objects are immutable, so config and object are rebuilt and swapped in with
                    // replace.
                    final SipOptions options = object.getConfig().newBuilder()
                            .setUpConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeUpConditionName(final CsObjectRecordName name) {
            // Removal is done as a replacement with empty, which clears the reference rather than
            // deleting the stack.
            replaceUpConditionName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsNetworkControllerName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getNetworkControllerName().equals(oldName)) {
                    // The nested transport options are rebuilt first, then the options, then the
                    // stack, because each layer is immutable.
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setNetworkControllerName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsNetworkControllerName(final CsObjectRecordName name) {
            replaceTransportOptionsNetworkControllerName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsQosProfileName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getQosProfileName().equals(oldName)) {
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setQosProfileName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsQosProfileName(final CsObjectRecordName name) {
            replaceTransportOptionsQosProfileName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsNetworkSecurityProfileName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getNetworkSecurityProfileName().equals(oldName)) {
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setNetworkSecurityProfileName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsNetworkSecurityProfileName(final CsObjectRecordName name) {
            replaceTransportOptionsNetworkSecurityProfileName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsNetworkMappingName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getNetworkMappingName().equals(oldName)) {
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setNetworkMappingName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsNetworkMappingName(final CsObjectRecordName name) {
            replaceTransportOptionsNetworkMappingName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsNetworkPeerWhitelistName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getNetworkPeerWhitelistName().equals(oldName)) {
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setNetworkPeerWhitelistName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsNetworkPeerWhitelistName(final CsObjectRecordName name) {
            replaceTransportOptionsNetworkPeerWhitelistName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceTransportOptionsWebsocketControllerName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getTransportOptions().getWebsocketControllerName().equals(oldName)) {
                    final SipTransportLayerOptions transportOptions =
                            object.getConfig().getTransportOptions().newBuilder()
                                    .setWebsocketControllerName(newName)
                                    .build();
                    final SipOptions options = object.getConfig().newBuilder()
                            .setTransportOptions(transportOptions)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeTransportOptionsWebsocketControllerName(final CsObjectRecordName name) {
            replaceTransportOptionsWebsocketControllerName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceLoadMediumConditionName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getLoadMediumConditionName().equals(oldName)) {
                    final SipOptions options = object.getConfig().newBuilder()
                            .setLoadMediumConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeLoadMediumConditionName(final CsObjectRecordName name) {
            replaceLoadMediumConditionName(PbOptional.of(name), PbOptional.empty());
        }

        public void replaceLoadHighConditionName(
                final PbOptional<CsObjectRecordName> oldName, final PbOptional<CsObjectRecordName> newName
        ) {
            checkNotNull(oldName, "oldName");
            checkNotNull(newName, "newName");
            if (newName.equals(oldName)) {
                return;
            }

            for (SipStack object : this) {
                if (object.getConfig().getLoadHighConditionName().equals(oldName)) {
                    final SipOptions options = object.getConfig().newBuilder()
                            .setLoadHighConditionName(newName)
                            .build();
                    object = object.newBuilder()
                            .setConfig(options)
                            .build();
                    replace(object);
                }
            }
        }

        public void removeLoadHighConditionName(final CsObjectRecordName name) {
            replaceLoadHighConditionName(PbOptional.of(name), PbOptional.empty());
        }

        // --------------------------------------------------------------------------------
        // Object reference replacer
        // --------------------------------------------------------------------------------

        @Override
        @SuppressWarnings("Duplicates")
        public void removeReferences(final CsObjectRecordName name) {
            // Removing a stack clears its name from every kind of referrer, including condition
            // operands. Otherwise dangling references would remain.
            tableBuilder.conditions().removeRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeRulesetRulesOperandBObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandAObjectName(name);
            tableBuilder.conditions().removeHysteresisRulesetRulesOperandBObjectName(name);
            tableBuilder.sipUserAgentStacks().removeBaseSipStackName(name);
            tableBuilder.sipRegistrars().removeSipStackName(name);
            tableBuilder.sipLoadBalancingStacks().removeRedirectSipStackName(name);
            tableBuilder.sipRoutesPlainRoutes().removeSipStackName(name);
            tableBuilder.srvLoadBalancers().removeSipTransportName(name);
        }

        @Override
        @SuppressWarnings("Duplicates")
        public void replaceReferences(final CsObjectRecordName oldName, final CsObjectRecordName newName) {
            final PbOptional<CsObjectRecordName> optOldName = PbOptional.of(oldName);
            final PbOptional<CsObjectRecordName> optNewName = PbOptional.of(newName);

            // The referrer list matches removeReferences. Any new kind of referrer must be added
            // to both methods.
            tableBuilder.conditions().replaceRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandAObjectName(optOldName, optNewName);
            tableBuilder.conditions().replaceHysteresisRulesetRulesOperandBObjectName(optOldName, optNewName);
            tableBuilder.sipUserAgentStacks().replaceBaseSipStackName(optOldName, optNewName);
            tableBuilder.sipRegistrars().replaceSipStackName(optOldName, optNewName);
            tableBuilder.sipLoadBalancingStacks().replaceRedirectSipStackName(optOldName, optNewName);
            tableBuilder.sipRoutesPlainRoutes().replaceSipStackName(optOldName, optNewName);
            tableBuilder.srvLoadBalancers().replaceSipTransportName(optOldName, optNewName);
        }

        // --------------------------------------------------------------------------------
        // Object
        // --------------------------------------------------------------------------------

        @Override
        SipStackTable build(final ConfigStatusObjectTable table) {
            return new SipStackTable(table, this);
        }

        // --------------------------------------------------------------------------------
        // Implementation
        // --------------------------------------------------------------------------------

        private SipStack createGraphImpl(
                final ObjectGraphOptions options,
                final PbDefaultable<PbOptional<CsObjectRecordName>> upCsConditionName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkControllerName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> qosProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkMappingName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkSecurityProfileName,
                final PbDefaultable<PbOptional<CsObjectRecordName>> networkPeerWhitelistName,
                final boolean portCollisionIgnoreAddress,
                final InNwInterfaceTable interfaces
        ) {
            checkNotNull(options, "options");
            checkNotNull(upCsConditionName, "upCsConditionName");
            checkNotNull(networkControllerName, "networkControllerName");
            checkNotNull(qosProfileName, "qosProfileName");
            checkNotNull(networkMappingName, "networkMappingName");
            checkNotNull(networkSecurityProfileName, "networkSecurityProfileName");
            checkNotNull(networkPeerWhitelistName, "networkPeerWhitelistName");

            final SipTransportLayerOptions.Builder transportOptionsBuilder =
                    SipTransportLayerOptions.Builder.newInstance();

            final PbOptional<NetworkController> networkController;
            // A default name means a new network controller is created and referenced. An explicit
            // value, even an empty Optional, is stored as given, and the lookup may then find
            // nothing.
            if (networkControllerName.isDefault()) {
                networkController = PbOptional.of(
                        tableBuilder.networkControllers().createGraph(options)
                );
                transportOptionsBuilder.setNetworkControllerName(networkController.get().getName());
            } else {
                networkController = tableBuilder.networkControllers().get(networkControllerName.get());
                transportOptionsBuilder.setNetworkControllerName(networkControllerName.get());
            }

            // The same rule applies here: a default name creates a new security profile, and an
            // explicit one is copied unchanged.
            if (networkSecurityProfileName.isDefault()) {
                final NetworkSecurityProfile networkSecurityProfile =
                        tableBuilder.networkSecurityProfiles().createGraph(options);
                transportOptionsBuilder.setNetworkSecurityProfileName(networkSecurityProfile.getName());
            } else {
                transportOptionsBuilder.setNetworkSecurityProfileName(networkSecurityProfileName.get());
            }

            // Ports are only assigned when a controller exists. Otherwise the transport keeps the
            // default ports with no collision check at all.
            if (networkController.isPresent()) {
                // Flags are read from a transport builder that has never had flags set, so they
                // come out as the defaults. The usage booleans therefore follow the default flag
                // set.
                final PbFlagSet<SiptpFlag> flags = transportOptionsBuilder.getFlags().orDefault(
                        SipTransportLayerOptions.getFlagsDefault(transportOptionsBuilder.getDefaults())
                );
                final boolean portUsedForUdp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_UDP);
                final boolean portUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TCP);
                final boolean tlsPortUsedForTcp = !flags.getKnownFlags().contains(SiptpFlag.DISABLE_TLS);

                final PortPair unassignedPortPair;
                if (portCollisionIgnoreAddress) {
                    // The proposal-free search is used, so a new stack gets the defaults, returned
                    // as "default", or the first free pair above them.
                    unassignedPortPair = getUnassignedPortPairIgnoreAddress(
                            portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp
                    );
                } else {
                    // Address mode compares against the filter of the controller chosen or created
                    // above.
                    unassignedPortPair = getUnassignedPortPair(
                            portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp,
                            networkController.get().getConfig().getNetworkFilter(), interfaces
                    );
                }
                transportOptionsBuilder.setPort(unassignedPortPair.getPort());
                transportOptionsBuilder.setTlsPort(unassignedPortPair.getTlsPort());
            }

            // Unlike the controller and the security profile, a default value here creates nothing
            // and leaves the option unset.
            if (!qosProfileName.isDefault()) {
                transportOptionsBuilder.setQosProfileName(qosProfileName.get());
            }

            if (!networkMappingName.isDefault()) {
                transportOptionsBuilder.setNetworkMappingName(networkMappingName.get());
            }

            if (!networkPeerWhitelistName.isDefault()) {
                transportOptionsBuilder.setNetworkPeerWhitelistName(networkPeerWhitelistName.get());
            }

            final SipOptions.Builder configBuilder = SipOptions.Builder.newInstance();
            configBuilder.setTransportOptions(transportOptionsBuilder.build());
            if (!upCsConditionName.isDefault()) {
                configBuilder.setUpConditionName(upCsConditionName.get());
            }
            final SipOptions config = configBuilder.build();

            // Every new graph object gets a fresh UUID name, so repeated calls never replace an
            // earlier stack.
            final SipStack object =
                    SipStack.Builder.newInstance(CsObjectRecordName.newUuidInstance())
                            .setComment(options.getComment())
                            .setVisible(options.isVisible())
                            .setEnabled(options.isEnabled())
                            .setAnynodefeMetaData(
                                    SipStackAnynodefeMetaData.Builder.newInstance()
                                        .setGeneratedBy(options.getGeneratedBy())
                                        .build()
                            )
                            .setConfig(config)
                            .build();

            // The stack is added only after the port search. Otherwise it would collide with
            // itself.
            add(object);
            return object;
        }


    }

    /**
     * Pair of port and TLS port.
     */
    public static final class PortPair {

        /**
         * Each part is either an explicit port or "default", meaning the transport-layer default
         * port.
         */
        private final PbDefaultable<SipsnPort> port;
        private final PbDefaultable<SipsnPort> tlsPort;

        public static PortPair newInstance(
                final PbDefaultable<SipsnPort> port, final PbDefaultable<SipsnPort> tlsPort
        ) {
            return new PortPair(port, tlsPort);
        }

        private PortPair(final PbDefaultable<SipsnPort> port, final PbDefaultable<SipsnPort> tlsPort) {
            // Both parts are required. A port that should be absent is expressed as default, never
            // as null.
            checkNotNull(port, "port");
            checkNotNull(tlsPort, "tlsPort");
            this.port = port;
            this.tlsPort = tlsPort;
        }

        public PbDefaultable<SipsnPort> getPort() {
            return port;
        }

        public PbDefaultable<SipsnPort> getTlsPort() {
            return tlsPort;
        }
    }

}

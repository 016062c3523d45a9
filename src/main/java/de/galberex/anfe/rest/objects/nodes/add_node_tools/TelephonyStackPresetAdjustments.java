/*
 * Fills in derived fields of an immutable telephony stack preset. The values come from the
 * preset's own pages, from the configured objects in a config status object table and from the
 * network interfaces. Most methods switch on one page's auto adjustment mode: NONE leaves the
 * preset as it is, an unknown mode throws UnimplementedEnumError, and any other mode rebuilds the
 * page, the pages object and the preset through newBuilder. adjustPreset chains all the steps so
 * that later steps read what earlier ones set, and a few steps call their dependent steps
 * themselves when they change a value. Many steps take an old input value and overwrite a field
 * only while it still equals what that old value would have produced, so user edits survive. An
 * empty old value means the field is overwritten without comparison.
 */
package de.galberex.anfe.rest.objects.nodes.add_node_tools;

import de.galberex.anfe.config.config_status.ConfigStatusObjectTableUtils;
import de.galberex.anfe.config.config_status.object.ConfigStatusObjectTable;
import de.galberex.anfe.config.config_status.object.SipStackTable;
import de.galberex.anfe.config.network_controller.NetworkController;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.telephony.TelephonyStack;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.node_wizard.pages.DeutscheTelekomNodeBasisPageOptions;
import de.galberex.anfe.config.telephony.presets.DeutscheTelekomNodeBasisSelection;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.node_wizard.pages.MsOperatorConnectNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsOperatorConnectNodeSelection;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodePageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsCarrierNodeSelection;
import de.galberex.anfe.config.telephony.presets.MsTeamsFqdnSelection;
import de.galberex.anfe.config.telephony.presets.MsTeamsInternalNetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.MsTeamsTenantFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.NamePageOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.Region;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.RoutingDomainsPageOptions;
import de.galberex.anfe.config.telephony.presets.SbcFqdnPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarSelection;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndName;
import de.galberex.anfe.config.telephony.presets.SiplbTargetAndNameList;
import de.galberex.anfe.config.telephony.presets.SiplbTargetsPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.UcmaMediaNetworkControllerPageOptions;
import de.galberex.anfe.node_wizard.pages.UcmaMediaPortsPageOptions;
import de.galberex.anfe.config.telephony.presets.instances.PredefinedTelephonyStackPresetTable;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomCompanyFlexSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomDeutschlandlanCloudPbxSecureUtils;
import de.galberex.anfe.node_wizard.algorithms.DeutscheTelekomDeutschlandlanSipTrunkUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftOperatorConnectUtils;
import de.galberex.anfe.node_wizard.algorithms.MicrosoftTeamsDirectRoutingCarrierUtils;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.crypt.auth.X500Name;
import de.galberex.crypt.xzwo_additions.cert.CertCertificateExt;
import de.galberex.cert.CertCertificateAlternativeName;
import de.galberex.xzwo.in.nw.InNwInterfaceTable;
import de.galberex.xzwo.in.tcp.InTcpPortRange;
import de.galberex.xzwo.in.tcp.TcpPort;
import de.galberex.xzwo.in.udp.InUdpPortRange;
import de.galberex.xzwo.in.udp.UdpPort;
import de.galberex.xzwo.sipbn.SipbnScheme;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.sipsn.SipsnPort;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;

/// Applies the auto adjustments of the telephony stack preset pages.
public final class TelephonyStackPresetAdjustments {
    /// Do it all.
    public static TelephonyStackPreset adjustPreset(TelephonyStackPreset preset, ConfigStatusObjectTable objectTable, InNwInterfaceTable interfaces) throws PbRestorationException {
        // Runs every auto adjustment once, in dependency order. Each step returns a new preset and
        // leaves the given one as it was.
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Five empty tables are filled with telephony stacks only, one table per node kind. No
        // other object kind is added, so these tables serve only the node selection steps, and
        // those steps look at nothing but whether the table is empty. The full objectTable stays
        // the source for every other step.
        ConfigStatusObjectTable.Builder msTeamsCarrierSelectableNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
        ConfigStatusObjectTable.Builder msOperatorConnectSelectableNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
        ConfigStatusObjectTable.Builder deutschlandLanSelectableNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
        ConfigStatusObjectTable.Builder deutschlandLanCloudPbxSelectableNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
        ConfigStatusObjectTable.Builder companyFlexSelectableNodesBuilder = ConfigStatusObjectTable.Builder.newInstance();
        // One stack may be selectable for several node kinds, so it can land in several tables.
        for (TelephonyStack object : objectTable.telephonyStacks()) {
            // A stack that passes this test counts as a node that the Teams direct routing carrier
            // page could reference instead of creating a new one.
            if (MicrosoftTeamsDirectRoutingCarrierUtils.isSelectableNode(object)) {
                msTeamsCarrierSelectableNodesBuilder.telephonyStacks().add(object);
            }
            // The Operator Connect test fills its own table, apart from the carrier table, so the
            // carrier and Operator Connect selection steps decide independently of each other.
            if (MicrosoftOperatorConnectUtils.isSelectableNode(object)) {
                msOperatorConnectSelectableNodesBuilder.telephonyStacks().add(object);
            }
            // Stacks that pass the Deutschland LAN test go into the table that the Deutsche
            // Telekom step counts when the page's variety is DEUTSCHLAND_LAN.
            if (DeutscheTelekomDeutschlandlanSipTrunkUtils.isSelectableNode(object)) {
                deutschlandLanSelectableNodesBuilder.telephonyStacks().add(object);
            }
            if (DeutscheTelekomDeutschlandlanSipTrunkUtils.isSelectableNode(object)) {
                deutschlandLanCloudPbxSelectableNodesBuilder.telephonyStacks().add(object);
            }
            // Stacks that pass the Company Flex test go into the table that the Deutsche Telekom
            // step counts for the COMPANY_FLEX variety.
            if (DeutscheTelekomCompanyFlexSipTrunkUtils.isSelectableNode(object)) {
                companyFlexSelectableNodesBuilder.telephonyStacks().add(object);
            }
        }
        // From here on the five filtered tables are fixed. They feed only the three node selection
        // steps below; every other step receives the full objectTable.
        ConfigStatusObjectTable msTeamsCarrierSelectableNodes = msTeamsCarrierSelectableNodesBuilder.build();
        ConfigStatusObjectTable msOperatorConnectSelectableNodes = msOperatorConnectSelectableNodesBuilder.build();
        ConfigStatusObjectTable deutschlandLanSelectableNodes = deutschlandLanSelectableNodesBuilder.build();
        ConfigStatusObjectTable deutschlandLanCloudPbxSelectableNodes = deutschlandLanCloudPbxSelectableNodesBuilder.build();
        ConfigStatusObjectTable companyFlexSelectableNodes = companyFlexSelectableNodesBuilder.build();

        // The selection steps run first because later steps read the node and network controller
        // selections they set.
        preset = adjustMsTeamsCarrierNodeSelection(preset, msTeamsCarrierSelectableNodes);

        // The Operator Connect selection reads only its own filtered table and its own page, so
        // its position among the three node selection steps does not change its result.
        preset = adjustMsOperatorConnectNodeSelection(preset, msOperatorConnectSelectableNodes);

        // All three Deutsche Telekom tables are passed, but the step counts only the one that
        // matches the variety set on the Deutsche Telekom page.
        preset = adjustDeutscheTelekomNodeBasisSelection(preset, deutschlandLanSelectableNodes, deutschlandLanCloudPbxSelectableNodes, companyFlexSelectableNodes);

        // This step may also redo the transport ports and the UDP and TCP port ranges when it
        // changes the selection, so they match the network controller picked.
        preset = adjustNetworkControllerSelection(preset, objectTable, interfaces);
        
        // The new instance comment for the network controller is proposed from the full object
        // table. This step does not read the selection, so the comment is set even when an
        // existing controller is referenced.
        preset = adjustNetworkControllerNewInstanceComment(preset, objectTable);

        // The internal Teams network controller counts existing controllers the same way as the
        // main controller step, but a change of its selection does not redo any ports.
        preset = adjustMsTeamsInternalNetworkControllerSelection(preset, objectTable);

        // The internal Teams controller's comment uses the same preset-comment rule as the main
        // controller, proposed against the full object table.
        preset = adjustMsTeamsInternalNetworkControllerNewInstanceComment(preset, objectTable);

        // The UDP range is redone here whether or not the selection step changed anything, so it
        // always matches the controller named on the network controller page at this point.
        preset = adjustPortsUdpPortRange(preset, objectTable);

        // The TCP range follows the same named controller as the UDP range; a name that is not in
        // the table leaves the range empty.
        preset = adjustPortsTcpPortRange(preset, objectTable);

        // The transport ports are searched again for a free pair. If the pair changes, this step
        // also moves those NAT external ports that still matched the old internal ports, before
        // the NAT steps below run with their own old values.
        preset = adjustPortsTransportPorts(preset, objectTable, interfaces);

        // Passing the default transport port as the old value overwrites the external port only if
        // it still equals the default or is unset. A value the user entered keeps its place.
        preset = adjustNatTraveralExternalTransportPort(preset, PbOptional.of(PbDefaultable.getDefault()));

        // An empty old value means no comparison, so the external TLS port is always copied from
        // the current internal TLS port.
        preset = adjustNatTraveralExternalTransportTlsPort(preset, PbOptional.empty());

        // Both empties set the first external UDP port to empty unconditionally.
        preset = adjustNatTraveralFirstExternalUdpPort(preset, PbOptional.empty(), PbOptional.empty());

        // With both arguments empty, the first external TCP port is set to empty, whatever it held
        // before.
        preset = adjustNatTraveralFirstExternalTcpPort(preset, PbOptional.empty(), PbOptional.empty());

        // No old certificate info is given, so the SBC FQDN is always recomputed: from the
        // activated certificate, or the empty string when none is activated.
        preset = adjustSbcFqdn(preset, PbOptional.empty());

        // This step reads the carrier node selection set by the first selection step, so it has to
        // stay after that step.
        preset = adjustMsTeamsTenantFqdnFqdnSelection(preset);

        // With an empty old SBC FQDN, the remote SIP domain follows the SBC FQDN set just before,
        // or the selected region, without comparing it to its current value.
        preset = adjustRemoteSipDomain(preset, PbOptional.empty());

        // The registrar IRI follows the remote SIP domain set just before, or the region, with no
        // old domain to compare against.
        preset = adjustSipRegistrationRegistrarIri(preset, PbOptional.empty());

        // Both old values are empty, so the AOR user info is rewritten from the credentials user
        // name or from the Deutsche Telekom extension range, depending on the mode.
        preset = adjustSipRegistrationAorUserInfo(preset, PbOptional.empty(), PbOptional.empty());

        // This runs after the registrar IRI step, so the AOR host is taken from the registrar IRI
        // as it now stands.
        preset = adjustSipRegistrationAorHost(preset, PbOptional.empty());

        // The SIP phones registrar selection depends only on whether the object table holds static
        // user directories; no earlier step affects it.
        preset = adjustSipPhonesRegistrarSelection(preset, objectTable);

        // The current remote SIP domain and registrar IRI are passed as the old values, so the
        // proxy IRI is replaced only if it still equals the one derived from them.
        preset = adjustProxyIri(preset, PbOptional.of(preset.getPages().getRemoteSipDomain().getSipDomain()), PbOptional.of(preset.getPages().getSipRegistration().getRegistrarIri()));

        // The proxy IRI was just adjusted, so the asserted host follows its new value when based
        // on the proxy.
        preset = adjustAssertedAddressHost(preset, PbOptional.empty(), PbOptional.of(preset.getPages().getProxy().getIri()));

        // An empty old user name means the asserted user info is always set from the credentials
        // user name in that mode.
        preset = adjustAssertedAddressUserInfo(preset, PbOptional.empty());

        // In the tenant FQDN mode the name comment reads the tenant FQDN part; in both non-NONE
        // modes it is made unique against the full object table.
        preset = adjustNameComment(preset, objectTable);

        // UCMA media selection counts controllers the same way as the other selection steps. A
        // switch to USE_REFERENCE redoes the UCMA UDP range inside that step.
        preset = adjustUcmaMediaNetworkControllerSelection(preset, objectTable);

        // The UCMA new instance comment is set from the preset comment or from a base object
        // comment, with the same modes as the main controller comment.
        preset = adjustUcmaMediaNetworkControllerNewInstanceComment(preset, objectTable);

        // The UCMA UDP range is recomputed here from the controller named on the UCMA media page,
        // whether or not the selection changed.
        preset = adjustUcmaMediaPortsUdpPortRange(preset, objectTable);

        // The incoming rewrite table is replaced from the region tables only when a region is
        // selected and the mode asks for it.
        preset = adjustIncomingRewrites(preset);

        // The outgoing rewrite table follows the same rule with its own region tables.
        preset = adjustOutgoingRewrites(preset);

        // Routing domains and SIPLB targets come last. They read only the object table and region,
        // not values set earlier.
        preset = adjustRoutingDomainsStackNames(preset, objectTable);

        // The SIPLB targets are renamed with the preset comment. No earlier step sets the preset
        // comment or the selected region, so this step sees them as they came in.
        preset = adjustSiplbTargets(preset);

        // The result is the preset produced by the last step in the chain.
        return preset;
    }

    /**
     * Sets the carrier node to reference an existing node when one is selectable, else to create a
     * new one.
     */
    public static TelephonyStackPreset adjustMsTeamsCarrierNodeSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable msTeamsCarrierSelectableNodes)
    {
        // Both arguments are checked before the page is read.
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(msTeamsCarrierSelectableNodes, "msTeamsCarrierSelectableNodes");

        MsTeamsCarrierNodePageOptions msTeamsCarrierNode = preset.getPages().getMsTeamsCarrierNode();
        // NONE keeps the selection the preset came with; a mode value not handled here ends in
        // UnimplementedEnumError.
        switch (msTeamsCarrierNode.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NODE_EXISTENCE: {
                // The selection follows whether any selectable node exists. It is only rebuilt
                // when it differs, so an unchanged preset comes back unchanged.
                if (msTeamsCarrierSelectableNodes.size() > 0) {
                    // Example: one selectable stack and a CREATE_NEW selection give USE_REFERENCE;
                    // with USE_REFERENCE already set, the preset is returned as it came in.
                    if (preset.getPages().getMsTeamsCarrierNode().getSelection()
                            != MsTeamsCarrierNodeSelection.USE_REFERENCE)
                    {
                        // The change goes in through newBuilder at each layer, innermost first:
                        // the carrier page with the new selection, then the pages holding it, then
                        // the preset. The local variable then holds the new preset for the return.
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsTeamsCarrierNode(preset.getPages().getMsTeamsCarrierNode().newBuilder()
                                                .setSelection(MsTeamsCarrierNodeSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();
                    }
                } else {
                    // With no selectable stack there is nothing to reference, so only CREATE_NEW
                    // applies; a preset that already has CREATE_NEW is left as it is.
                    if (preset.getPages().getMsTeamsCarrierNode().getSelection()
                            != MsTeamsCarrierNodeSelection.CREATE_NEW)
                    {
                        // The same three-layer rebuild as above, now with CREATE_NEW as the
                        // selection.
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsTeamsCarrierNode(preset.getPages().getMsTeamsCarrierNode().newBuilder()
                                                .setSelection(MsTeamsCarrierNodeSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            // A mode this switch does not know stops the whole adjustment run with
            // UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(msTeamsCarrierNode.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Chooses between referencing an existing Operator Connect node and creating a new one, by the
     * same rule as the carrier step: USE_REFERENCE when the given table holds any stack,
     * CREATE_NEW when it is empty, and no change in NONE mode or when the selection already
     * matches.
     */
    public static TelephonyStackPreset adjustMsOperatorConnectNodeSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable msOperatorConnectSelectableNodes)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(msOperatorConnectSelectableNodes, "msOperatorConnectSelectableNodes");

        MsOperatorConnectNodePageOptions msOperatorConnectNode = preset.getPages().getMsOperatorConnectNode();
        switch (msOperatorConnectNode.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NODE_EXISTENCE: {
                // Only the table's size matters; which stacks it holds does not change the
                // selection. Example: an empty table turns USE_REFERENCE into CREATE_NEW.
                if (msOperatorConnectSelectableNodes.size() > 0) {
                    if (preset.getPages().getMsOperatorConnectNode().getSelection()
                            != MsOperatorConnectNodeSelection.USE_REFERENCE)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsOperatorConnectNode(preset.getPages().getMsOperatorConnectNode().newBuilder()
                                                .setSelection(MsOperatorConnectNodeSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();
                    }
                } else {
                    if (preset.getPages().getMsOperatorConnectNode().getSelection()
                            != MsOperatorConnectNodeSelection.CREATE_NEW)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsOperatorConnectNode(preset.getPages().getMsOperatorConnectNode().newBuilder()
                                                .setSelection(MsOperatorConnectNodeSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            // An unknown mode fails the same way as in the carrier step.
            default: {throw new UnimplementedEnumError(msOperatorConnectNode.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the Deutsche Telekom node selection from node existence, choosing which of the three
     * tables to count by the page's variety. Example: variety COMPANY_FLEX with an empty Company
     * Flex table gives CREATE_NEW, even if the Deutschland LAN table holds stacks.
     */
    public static TelephonyStackPreset adjustDeutscheTelekomNodeBasisSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable deutschlandLanSelectableNodes,
            ConfigStatusObjectTable deutschlandLanCloudPbxSelectableNodes,
            ConfigStatusObjectTable companyFlexSelectableNodes)
    {
        // Each node table is read only in the variety branch that uses it.
        PbArguments.checkNotNull(preset, "preset");

        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasis = preset.getPages().getDeutscheTelekomNodeBasis();
        switch (deutscheTelekomNodeBasis.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NODE_EXISTENCE: {
                // Assigned in every variety branch; an unknown variety throws before the value
                // could be read.
                boolean selectableNodeExist;
                // The node set that decides the selection depends on the variety of the page.
                switch (deutscheTelekomNodeBasis.getVariety()) {
                    case DEUTSCHLAND_LAN: {
                        selectableNodeExist = deutschlandLanSelectableNodes.size() > 0;
                        break;
                    }
                    case DEUTSCHLAND_LAN_CLOUD_PBX: {
                        selectableNodeExist = deutschlandLanCloudPbxSelectableNodes.size() > 0;
                        break;
                    }
                    case COMPANY_FLEX: {
                        selectableNodeExist = companyFlexSelectableNodes.size() > 0;
                        break;
                    }
                    default: {throw new UnimplementedEnumError(deutscheTelekomNodeBasis.getVariety());}
                }

                // From here the rule matches the other node steps: reference when a node exists,
                // create new otherwise, and rebuild only when the selection differs.
                if (selectableNodeExist) {
                    if (preset.getPages().getDeutscheTelekomNodeBasis().getSelection()
                            != DeutscheTelekomNodeBasisSelection.USE_REFERENCE)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setDeutscheTelekomNodeBasis(preset.getPages().getDeutscheTelekomNodeBasis().newBuilder()
                                                .setSelection(DeutscheTelekomNodeBasisSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();
                    }
                } else {
                    if (preset.getPages().getDeutscheTelekomNodeBasis().getSelection()
                            != DeutscheTelekomNodeBasisSelection.CREATE_NEW)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setDeutscheTelekomNodeBasis(preset.getPages().getDeutscheTelekomNodeBasis().newBuilder()
                                                .setSelection(DeutscheTelekomNodeBasisSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            // An unknown selection mode throws here; an unknown variety already threw inside the
            // inner switch.
            default: {throw new UnimplementedEnumError(deutscheTelekomNodeBasis.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Chooses USE_REFERENCE when any network controller other than the IPC access related ones
     * exists, and CREATE_NEW otherwise. A change also redoes the port settings that depend on the
     * choice; when the selection already matches, nothing is redone here.
     */
    public static TelephonyStackPreset adjustNetworkControllerSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable,
            InNwInterfaceTable interfaces)
    {
        PbArguments.checkNotNull(preset, "preset");

        NetworkControllerPageOptions networkController = preset.getPages().getNetworkController();
        switch (networkController.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NETWORK_CONTROLLER_EXISTENCE: {
                // Besides switching the selection, a change also redoes the dependent port
                // settings. With CREATE_NEW only the transport ports are redone, since the port
                // ranges need an existing controller.
                if (getNetworkControllerCount(objectTable) > 0) {
                    // Only a change triggers the follow-up port steps, so a preset that already
                    // references a controller keeps its ports at this point; adjustPreset runs the
                    // port steps again afterwards in any case.
                    if (preset.getPages().getNetworkController().getSelection()
                            != NetworkControllerSelection.USE_REFERENCE)
                    {
                        // The rebuilt preset is stored before the port steps because they read the
                        // selection and the controller name from it.
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();

                        // Dependent on network controller selection.
                        preset = adjustPortsTransportPorts(preset, objectTable, interfaces);

                        // The UDP range comes from the controller named on the page; the range
                        // step does not read the selection itself.
                        preset = adjustPortsUdpPortRange(preset, objectTable);

                        // The TCP range comes from the same named controller, again without
                        // reading the selection.
                        preset = adjustPortsTcpPortRange(preset, objectTable);
                    }
                } else {
                    // Switching to CREATE_NEW redoes only the transport ports, which then use the
                    // new instance's network filter when it has one.
                    if (preset.getPages().getNetworkController().getSelection()
                            != NetworkControllerSelection.CREATE_NEW)
                    {
                        // Stored before the transport step so that step sees CREATE_NEW and reads
                        // the new instance filter instead of looking up a controller.
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();

                        // Dependent on network controller selection.
                        preset = adjustPortsTransportPorts(preset, objectTable, interfaces);
                    }
                }
                break;
            }
            // An unknown mode stops the run with UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(networkController.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the comment for a network controller that would be created. Every mode other than NONE
     * overwrites the current comment without comparing it to an old value, so a comment entered by
     * hand does not survive this step.
     */
    public static TelephonyStackPreset adjustNetworkControllerNewInstanceComment(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");
    
        NetworkControllerPageOptions networkController = preset.getPages().getNetworkController();
        switch (networkController.getNewInstanceCommentAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT: {
                // The object comment proposal takes precedence over the preset comment as the base
                // for the unique comment.
                String comment = preset.getObjectCommentProposal().orElse(preset.getComment());
                // The base comment goes through proposeUniqueComment together with the full object
                // table; the result, not the base, is stored on the page.
                String newComment = ConfigStatusObjectTableUtils.proposeUniqueComment(comment, objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_DEUTSCHLAND_LAN_BASE_OBJECT_COMMENT: {
                // In this mode the preset comment is not used; the comment comes from the
                // Deutschland LAN helper, which reads only the object table.
                String newComment = DeutscheTelekomDeutschlandlanSipTrunkUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_DEUTSCHLAND_LAN_CLOUD_PBX_BASE_OBJECT_COMMENT: {
                // The Cloud PBX helper supplies the comment from the object table in this mode.
                String newComment = DeutscheTelekomDeutschlandlanCloudPbxSecureUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_COMPANY_FLEX_BASE_OBJECT_COMMENT: {
                // The Company Flex helper supplies the comment from the object table in this mode.
                String newComment = DeutscheTelekomCompanyFlexSipTrunkUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_MS_TEAMS_CARRIER_BASE_OBJECT_COMMENT: {
                // The Teams carrier helper supplies the comment from the object table in this
                // mode.
                String newComment = MicrosoftTeamsDirectRoutingCarrierUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setNetworkController(preset.getPages().getNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            // An unknown comment mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(networkController.getNewInstanceCommentAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Like the main controller step, sets USE_REFERENCE if any network controller other than the
     * IPC access related ones exists and CREATE_NEW otherwise, rebuilding only on a difference.
     * Unlike it, no port steps follow a change.
     */
    public static TelephonyStackPreset adjustMsTeamsInternalNetworkControllerSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");

        MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkController = preset.getPages().getMsTeamsInternalNetworkController();
        switch (msTeamsInternalNetworkController.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NETWORK_CONTROLLER_EXISTENCE: {
                // The same count as the main controller step, so both pages reach the same
                // selection when both use the existence mode.
                if (getNetworkControllerCount(objectTable) > 0) {
                    if (preset.getPages().getMsTeamsInternalNetworkController().getSelection()
                            != NetworkControllerSelection.USE_REFERENCE)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsTeamsInternalNetworkController(preset.getPages().getMsTeamsInternalNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();
                    }
                } else {
                    if (preset.getPages().getMsTeamsInternalNetworkController().getSelection()
                            != NetworkControllerSelection.CREATE_NEW)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setMsTeamsInternalNetworkController(preset.getPages().getMsTeamsInternalNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            default: {throw new UnimplementedEnumError(msTeamsInternalNetworkController.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the new instance comment for the internal Teams controller. Only NONE and the
     * preset-comment mode are handled; any other mode throws. The comment is overwritten without
     * comparing an old value.
     */
    public static TelephonyStackPreset adjustMsTeamsInternalNetworkControllerNewInstanceComment(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
    
        MsTeamsInternalNetworkControllerPageOptions msTeamsInternalNetworkController = preset.getPages().getMsTeamsInternalNetworkController();
        switch (msTeamsInternalNetworkController.getNewInstanceCommentAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT: {
                // The object comment proposal wins over the preset comment as the base, as in the
                // main controller step.
                String comment = preset.getObjectCommentProposal().orElse(preset.getComment());
                String newComment = ConfigStatusObjectTableUtils.proposeUniqueComment(comment, objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setMsTeamsInternalNetworkController(preset.getPages().getMsTeamsInternalNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            default: {throw new UnimplementedEnumError(msTeamsInternalNetworkController.getNewInstanceCommentAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Picks transport and TLS ports that are not yet in use under the selected network
     * controller's filter. Then it keeps the NAT traversal external ports in step with them.
     */
    public static TelephonyStackPreset adjustPortsTransportPorts(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable,
            InNwInterfaceTable interfaces)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        // The network controller page decides which network filter the free-port search uses.
        NetworkControllerPageOptions networkController = preset.getPages().getNetworkController();
        PortsPageOptions ports = preset.getPages().getPorts();
        switch (ports.getTransportPortsAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case SET_UNASSIGNED_PORTS: {
                // Stays empty when a referenced controller is missing from the table or a new
                // instance has no filter; the search is then skipped.
                PbOptional<NetworkFilter> networkFilter = PbOptional.empty();
                switch (networkController.getSelection()) {
                    case USE_REFERENCE: {
                        // Looked up by the stack name on the network controller page; an unknown
                        // name gives an empty result.
                        PbOptional<NetworkController> object = objectTable.networkControllers().get(networkController.getStackName());
                        if (object.isPresent()) {
                            networkFilter = PbOptional.of(object.get().getConfig().getNetworkFilter());
                        }
                        break;
                    }
                    case CREATE_NEW: {
                        // The new instance filter is itself optional and is taken as it is.
                        networkFilter = networkController.getNewInstanceNetworkFilter();
                        break;
                    }
                    // An unknown selection value throws UnimplementedEnumError.
                    default: {throw new UnimplementedEnumError(networkController.getSelection());}
                }
                
                // The initialization ports are the starting point of the search and also the
                // result when the search is skipped.
                SipStackTable.PortPair portPair = SipStackTable.PortPair.newInstance(
                        ports.getTransportPortAutoAdjustmentInitialization(),
                        ports.getTransportTlsPortAutoAdjustmentInitialization()
                );
                // Without a filter, such as a referenced controller name that is not in the table,
                // the configured initialization ports are used unchanged.
                if (networkFilter.isPresent()) {
                    boolean portUsedForUdp = true;
                    boolean portUsedForTcp = true;
                    boolean tlsPortUsedForTcp = true;
                    // All three flags are set, so the chosen pair must be free for UDP and TCP on
                    // the port and for TCP on the TLS port. The search uses the controller's
                    // network filter and the given interfaces.
                    portPair = objectTable.sipStacks().getUnassignedPortPair(portPair, portUsedForUdp, portUsedForTcp, tlsPortUsedForTcp, networkFilter.get(), interfaces);
                }

                // An unchanged pair returns early without touching the NAT traversal ports.
                if (portPair.getPort().equals(ports.getTransportPort())
                        && portPair.getTlsPort().equals(ports.getTransportTlsPort()))
                {
                    // Nothing, change not necessary.
                } else {
                    // Keep the old ports before overwriting. The NAT traversal steps only follow
                    // an external port that still matched the old internal one.
                    PbDefaultable<SipsnPort> oldTransportPort = ports.getTransportPort();
                    PbDefaultable<SipsnPort> oldTransportTlsPort = ports.getTransportTlsPort();

                    // Both ports are written together, even when only one of them differs.
                    ports = ports.newBuilder()
                            .setTransportPort(portPair.getPort())
                            .setTransportTlsPort(portPair.getTlsPort())
                            .build();
                    // The preset is rebuilt with the new ports page before the NAT traversal steps
                    // run, since they read the internal ports from it.
                    preset = preset.newBuilder()
                            .setPages(preset.getPages().newBuilder()
                                    .setPorts(ports)
                                    .build())
                            .build();

                    // Dependent on changed ports transport port.
                    preset = adjustNatTraveralExternalTransportPort(preset, PbOptional.of(oldTransportPort));

                    // Dependent on changed ports transport TLS port.
                    preset = adjustNatTraveralExternalTransportTlsPort(preset, PbOptional.of(oldTransportTlsPort));
                }
                // The NAT traversal follow-up runs only when the ports changed, inside the branch
                // above.
                break;
            }
            // An unknown transport ports mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(ports.getTransportPortsAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Copies the UDP port range of the controller named on the network controller page into the
     * ports page. It has no mode and runs whenever called, with either selection.
     */
    public static TelephonyStackPreset adjustPortsUdpPortRange(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        PortsPageOptions ports = preset.getPages().getPorts();
        
        PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
        // The range follows the controller named on the network controller page, or its default
        // UDP options. If no such controller exists, the range becomes empty.
        PbOptional<NetworkController> networkController = objectTable.networkControllers().get(preset.getPages().getNetworkController().getStackName());
        if (networkController.isPresent()) {
            // A controller without its own UDP options uses the default options' range. That range
            // is optional as well, so the result may still be empty.
            udpPortRange = networkController.get()
                    .getConfig()
                    .getUdpOptions().orDefault(NetworkControllerOptions.getUdpOptionsDefault())
                    .getPortRange();
        }

        // The preset is rebuilt only when the range actually differs.
        if (!ports.getUdpPortRange().equals(udpPortRange)) {
            // Only the UDP range is replaced on the ports page.
            ports = ports.newBuilder()
                .setUdpPortRange(udpPortRange)
                .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setPorts(ports)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        }

        return preset;
    }

    /**
     * TCP counterpart of the UDP range step. Example: a controller with no TCP options gives the
     * default TCP options' range; a name not found in the table gives an empty range.
     */
    public static TelephonyStackPreset adjustPortsTcpPortRange(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        PortsPageOptions ports = preset.getPages().getPorts();
        
        PbOptional<InTcpPortRange> tcpPortRange = PbOptional.empty();
        // The range follows the controller named on the network controller page, or its default
        // TCP options. If no such controller exists, the range becomes empty.
        PbOptional<NetworkController> networkController = objectTable.networkControllers().get(preset.getPages().getNetworkController().getStackName());
        if (networkController.isPresent()) {
            tcpPortRange = networkController.get()
                    .getConfig()
                    .getTcpOptions().orDefault(NetworkControllerOptions.getTcpOptionsDefault())
                    .getPortRange();
        }

        // The preset is rebuilt only when the TCP range differs; an equal range returns the preset
        // as given.
        if (!ports.getTcpPortRange().equals(tcpPortRange)) {
            ports = ports.newBuilder()
                .setTcpPortRange(tcpPortRange)
                .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setPorts(ports)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        }

        return preset;
    }

    /**
     * Keeps the NAT traversal external transport port equal to the internal transport port, unless
     * the user moved it away from the old internal port. An empty old value, or an unset external
     * port, means the port is always set.
     */
    public static TelephonyStackPreset adjustNatTraveralExternalTransportPort(
            TelephonyStackPreset preset,
            PbOptional<PbDefaultable<SipsnPort>> oldTransportPort)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldTransportPort, "oldTransportPort");

        NatTraversalPageOptions natTraversal = preset.getPages().getNatTraversal();
        switch (natTraversal.getExternalTransportPortsAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_PORTS_TRANSPORT_PORTS: {
                // The old port is resolved against the default so that a defaulted internal port
                // compares equal to an explicit external port of the same number.
                PbOptional<SipsnPort> oldTransportPortWithoutDefault = oldTransportPort.isPresent()
                        ? PbOptional.of(oldTransportPort.get().orDefault(PortsPageOptions.getTransportPortDefault()))
                        : PbOptional.empty();
                // If old internal port given, check that external port equals it,
                // otherwise always set external port
                if (!oldTransportPortWithoutDefault.isPresent()
                        || !natTraversal.getExternalTransportPort().isPresent()
                        || oldTransportPortWithoutDefault.get().equals(natTraversal.getExternalTransportPort().get()))
                {
                    // Example: internal port 5002, external 5000, old internal given as 5000: the
                    // external equals the old one and becomes 5002. With an external 6000 it stays
                    // 6000.
                    PortsPageOptions ports = preset.getPages().getPorts();
                    // An unset internal port is stored as the concrete default, so the external
                    // port always ends up holding a number.
                    SipsnPort transportPort = ports.getTransportPort().orDefault(PortsPageOptions.getTransportPortDefault());
    
                    natTraversal = natTraversal.newBuilder()
                            .setExternalTransportPort(transportPort)
                            .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                            .setNatTraversal(natTraversal)
                            .build();
                    preset = preset.newBuilder()
                            .setPages(pages)
                            .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(natTraversal.getExternalTransportPortsAutoAdjustment());}
        }

        return preset;
    }

    /**
     * TLS counterpart of the external transport port step. It shares the transport ports mode with
     * that step, so both external ports follow their internal ports together or not at all.
     */
    public static TelephonyStackPreset adjustNatTraveralExternalTransportTlsPort(
            TelephonyStackPreset preset,
            PbOptional<PbDefaultable<SipsnPort>> oldTransportTlsPort)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldTransportTlsPort, "oldTransportTlsPort");

        NatTraversalPageOptions natTraversal = preset.getPages().getNatTraversal();
        switch (natTraversal.getExternalTransportPortsAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_PORTS_TRANSPORT_PORTS: {
                // The old TLS port is resolved against the TLS default, not the plain transport
                // default, before it is compared.
                PbOptional<SipsnPort> oldTransportTlsPortWithoutDefault = oldTransportTlsPort.isPresent()
                        ? PbOptional.of(oldTransportTlsPort.get().orDefault(PortsPageOptions.getTransportTlsPortDefault()))
                        : PbOptional.empty();
                // If old internal port given, check that external port equals it,
                // otherwise always set external port
                if (!oldTransportTlsPortWithoutDefault.isPresent()
                        || !natTraversal.getExternalTransportTlsPort().isPresent()
                        || oldTransportTlsPortWithoutDefault.get().equals(natTraversal.getExternalTransportTlsPort().get()))
                {
                    PortsPageOptions ports = preset.getPages().getPorts();
                    // Example: old internal TLS 5001, external TLS 5001, new internal TLS 5003:
                    // the external TLS port becomes 5003. An external TLS port set to another
                    // value stays.
                    SipsnPort transportTlsPort = ports.getTransportTlsPort().orDefault(PortsPageOptions.getTransportTlsPortDefault());
    
                    natTraversal = natTraversal.newBuilder()
                            .setExternalTransportTlsPort(transportTlsPort)
                            .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                            .setNatTraversal(natTraversal)
                            .build();
                    preset = preset.newBuilder()
                            .setPages(pages)
                            .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(natTraversal.getExternalTransportPortsAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the first external UDP port to the given first internal UDP port. It has no mode. An
     * empty outer old value means always set; otherwise the external port must equal the inner old
     * value, which may itself be empty.
     */
    public static TelephonyStackPreset adjustNatTraveralFirstExternalUdpPort(
            TelephonyStackPreset preset,
            PbOptional<UdpPort> firstInternalUdpPort,
            PbOptional<PbOptional<UdpPort>> oldFirstInternalUdpPort)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(firstInternalUdpPort, "firstInternalUdpPort");
        PbArguments.checkNotNull(oldFirstInternalUdpPort, "oldFirstInternalUdpPort");

        NatTraversalPageOptions natTraversal = preset.getPages().getNatTraversal();
        // If old internal port given, check that external port equals it,
        // otherwise always set external port
        if (!oldFirstInternalUdpPort.isPresent()
                || oldFirstInternalUdpPort.get().equals(natTraversal.getFirstExternalUdpPort()))
        {
            // Example: old given as a present 7000 with external 7000 sets the external port;
            // external 7100 stays. An old value that is present but empty matches only an empty
            // external port. An empty firstInternalUdpPort clears the external port.
            natTraversal = natTraversal.newBuilder()
                    .setFirstExternalUdpPort(firstInternalUdpPort)
                    .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setNatTraversal(natTraversal)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        } else {
            // Nothing, change not necessary.
        }

        return preset;
    }

    /**
     * TCP counterpart of the first external UDP port step, with the same nested old value rule and
     * no mode.
     */
    public static TelephonyStackPreset adjustNatTraveralFirstExternalTcpPort(
            TelephonyStackPreset preset,
            PbOptional<TcpPort> firstInternalTcpPort,
            PbOptional<PbOptional<TcpPort>> oldFirstInternalTcpPort)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(firstInternalTcpPort, "firstInternalTcpPort");
        PbArguments.checkNotNull(oldFirstInternalTcpPort, "oldFirstInternalTcpPort");

        NatTraversalPageOptions natTraversal = preset.getPages().getNatTraversal();
        // If old internal port given, check that external port equals it,
        // otherwise always set external port
        if (!oldFirstInternalTcpPort.isPresent()
                || oldFirstInternalTcpPort.get().equals(natTraversal.getFirstExternalTcpPort()))
        {
            // Example: old given as a present 8000 with external 8000 takes the new first internal
            // TCP port; external 8100 stays as it is.
            natTraversal = natTraversal.newBuilder()
                    .setFirstExternalTcpPort(firstInternalTcpPort)
                    .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setNatTraversal(natTraversal)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        } else {
            // Nothing, change not necessary.
        }

        return preset;
    }

    /**
     * Sets the SBC FQDN from the activated certificate. With old certificate info given, only an
     * FQDN that still equals the one found in the old certificate is replaced.
     */
    public static TelephonyStackPreset adjustSbcFqdn(
            TelephonyStackPreset preset,
            PbOptional<PbOptional<CertCertificateExt>> oldCertificateInfo)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldCertificateInfo, "oldCertificateInfo");
        
        // The SBC FQDN page is read once and replaced as a whole when the FQDN is set.
        SbcFqdnPageOptions sbcFqdn = preset.getPages().getSbcFqdn();
        // If old certificate info given, check that fqdn equals it,
        // otherwise always set fqdn
        PbOptional<String> oldSbcFqdnStr = PbOptional.empty();
        // The SBC FQDN is replaced only if it still equals the FQDN derived from the old
        // certificate. A hand-edited FQDN therefore survives a certificate change.
        if (oldCertificateInfo.isPresent()) {
            // The old certificate info may itself be empty; findSbcFqdn then gives "", and only an
            // empty SBC FQDN is replaced.
            oldSbcFqdnStr = PbOptional.of(findSbcFqdn(oldCertificateInfo.get()));
        }
        if (!oldSbcFqdnStr.isPresent() || oldSbcFqdnStr.get().equals(sbcFqdn.getSbcFqdn())) {
            // Without an activated certificate, the FQDN becomes the empty string.
            String sbcFqdnStr = "";
            // Example: activated certificate with a valid alternative name gives that name; a
            // certificate that is not activated gives "" even if certificate info is present.
            if (preset.getPages().getCertificateAndPrivateKey().isActivated()) {
                sbcFqdnStr = findSbcFqdn(preset.getPages().getCertificateAndPrivateKey().getCertificateInfo());
            }
            sbcFqdn = sbcFqdn.newBuilder()
                    .setSbcFqdn(sbcFqdnStr)
                    .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setSbcFqdn(sbcFqdn)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        } else {
            // Nothing, change not necessary.
        }

        return preset;
    }

    /**
     * Sets the tenant FQDN selection from the carrier node selection. In that mode it overwrites
     * the selection on each call without comparing an old value.
     */
    public static TelephonyStackPreset adjustMsTeamsTenantFqdnFqdnSelection(
            TelephonyStackPreset preset)
    {
        PbArguments.checkNotNull(preset, "preset");

        MsTeamsCarrierNodePageOptions msTeamsCarrierNode = preset.getPages().getMsTeamsCarrierNode();
        MsTeamsTenantFqdnPageOptions msTeamsTenantFqdn = preset.getPages().getMsTeamsTenantFqdn();
        switch (msTeamsTenantFqdn.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NODE_SELECTION: {
                // A new carrier node uses the SBC FQDN. A referenced node uses the tenant FQDN.
                switch (msTeamsCarrierNode.getSelection()) {
                    case CREATE_NEW: {
                        msTeamsTenantFqdn = msTeamsTenantFqdn.newBuilder()
                            .setSelection(MsTeamsFqdnSelection.SBC_FQDN)
                            .build();
                        break;
                    }
                    case USE_REFERENCE: {
                        msTeamsTenantFqdn = msTeamsTenantFqdn.newBuilder()
                            .setSelection(MsTeamsFqdnSelection.TENANT_FQDN)
                            .build();
                        break;
                    }
                    default: {throw new UnimplementedEnumError(msTeamsCarrierNode.getSelection());}
                }
                // The preset is rebuilt even when the selection was already right, since no
                // comparison is made here.
                PagesOptions pages = preset.getPages().newBuilder()
                        .setMsTeamsTenantFqdn(msTeamsTenantFqdn)
                        .build();
                preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(msTeamsTenantFqdn.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the remote SIP domain from the SBC FQDN or from the selected region.
     */
    public static TelephonyStackPreset adjustRemoteSipDomain(
            TelephonyStackPreset preset,
            PbOptional<String> oldSbcFqdn)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldSbcFqdn, "oldSbcFqdn");
        
        // The SBC FQDN page is read here but used only in the SBC FQDN mode.
        SbcFqdnPageOptions sbcFqdn = preset.getPages().getSbcFqdn();
        RemoteSipDomainPageOptions remoteSipDomain = preset.getPages().getRemoteSipDomain();
        switch (remoteSipDomain.getSipDomainAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_SBC_FQDN: {
                PbOptional<SipDomainOptions> oldRemoteSipDomain = PbOptional.empty();
                // If old SBC SIP FQDN given, check that domain equals it,
                // otherwise always set domain
                if (oldSbcFqdn.isPresent()) {
                    // The old domain is rebuilt with the current type, so only the IRI decides
                    // whether the user has edited it.
                    oldRemoteSipDomain = PbOptional.of(SipDomainOptions.Builder.newInstance()
                            .setIri(extraRemoteSipDomain(preset, oldSbcFqdn.get()), true)
                            .setType(remoteSipDomain.getSipDomain().getType())
                            .build());
                }
                // Example: old SBC FQDN "sbc.a.example" gives the old domain "sip:a.example". If
                // the page still holds that domain with the same type, a new FQDN "sbc.b.example"
                // sets "sip:b.example". A domain the user typed stays.
                if (!oldRemoteSipDomain.isPresent() || oldRemoteSipDomain.get().equals(remoteSipDomain.getSipDomain())) {
                    // The current SBC FQDN may be "" when no certificate is activated;
                    // extraRemoteSipDomain then falls back to the predefined preset's domain.
                    String sbcFqdnStr = sbcFqdn.getSbcFqdn();
                    SipDomainOptions sipDomainOptions = SipDomainOptions.Builder.newInstance()
                            .setIri(extraRemoteSipDomain(preset, sbcFqdnStr), true)
                            .setType(remoteSipDomain.getSipDomain().getType())
                            .build();
                    remoteSipDomain = remoteSipDomain.newBuilder()
                            .setSipDomain(sipDomainOptions)
                            .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                            .setRemoteSipDomain(remoteSipDomain)
                            .build();
                    preset = preset.newBuilder()
                            .setPages(pages)
                            .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            case BASED_ON_REGION: {
                // The region mode ignores oldSbcFqdn and overwrites the domain each time a region
                // is selected.
                PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
                // With no region selected, the configured domain stays unchanged.
                if (!region.isPresent()) {
                    // No preselected region specific settings available, keep configuration.
                    return preset;
                }
                // The hosts map returns null for a region that has no entry.
                SipsnIri regionIri = preset.getPages().getRegionPageOptions().getRegionHosts().get(region.get());
                // A selected region missing from the region hosts map stops the adjustment with an
                // exception instead of leaving a stale domain.
                if (regionIri == null) {
                    throw PbRestorationException.newInstance("Invalid region.");
                }

                // Only the IRI of the current domain is replaced; its type and any other fields
                // stay, unlike the SBC FQDN mode, which builds the domain from IRI and type alone.
                SipDomainOptions sipDomainOptions = remoteSipDomain.getSipDomain().newBuilder()
                        .setIri(regionIri)
                        .build();
                remoteSipDomain = remoteSipDomain.newBuilder()
                        .setSipDomain(sipDomainOptions)
                        .build();
                PagesOptions pages = preset.getPages().newBuilder()
                        .setRemoteSipDomain(remoteSipDomain)
                        .build();
                preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(remoteSipDomain.getSipDomainAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the registrar IRI from the remote SIP domain or from the selected region.
     */
    public static TelephonyStackPreset adjustSipRegistrationRegistrarIri(
            TelephonyStackPreset preset,
            PbOptional<SipDomainOptions> oldRemoteSipDomain)
        throws PbRestorationException
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldRemoteSipDomain, "oldRemoteSipDomain");

        // The remote SIP domain page is read once and used only in the domain-based mode.
        RemoteSipDomainPageOptions remoteSipDomain = preset.getPages().getRemoteSipDomain();
        SipRegistrationPageOptions sipRegistration = preset.getPages().getSipRegistration();
        switch (sipRegistration.getRegistrarIriAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_REMOTE_SIP_DOMAIN: {
                // The outer Optional marks whether an old domain was given. The inner value is the
                // IRI it converts to, which may itself be empty.
                PbOptional<PbOptional<SipsnIri>> oldRegistrarIri = PbOptional.empty();
                // The old domain is converted the same way as the current one below, so an
                // untouched registrar compares equal. Example: old domain "sip:a.example" and
                // registrar "sip:a.example" mean the registrar follows the new domain; registrar
                // "sip:other.example" stays.
                if (oldRemoteSipDomain.isPresent()) {
                    oldRegistrarIri = PbOptional.of(oldRemoteSipDomain.get()
                        .toSipsnIri());
                }
                // If old remote SIP domain given, check that registrar IRI equals it,
                // otherwise always set registrar IRI
                if (!oldRegistrarIri.isPresent() || oldRegistrarIri.get().equals(sipRegistration.getRegistrarIri())) {
                    // If the domain does not convert to an IRI, the registrar IRI becomes empty.
                    PbOptional<SipsnIri> registrarIri = remoteSipDomain.getSipDomain()
                        .toSipsnIri();
                    sipRegistration = sipRegistration.newBuilder()
                        .setRegistrarIri(registrarIri)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setSipRegistration(sipRegistration)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            case BASED_ON_REGION: {
                // As in the remote SIP domain step, no selected region keeps the registrar IRI,
                // and the old domain is never compared in this mode.
                PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
                if (!region.isPresent()) {
                    return preset;
                }
                SipsnIri regionIri = preset.getPages().getRegionPageOptions().getRegionHosts().get(region.get());
                // A selected region without a host entry throws a restoration exception instead of
                // keeping the old registrar.
                if (regionIri == null) {
                    throw PbRestorationException.newInstance("Invalid Region.");
                }

                // The region's host IRI becomes the registrar IRI as it is.
                sipRegistration = sipRegistration.newBuilder()
                    .setRegistrarIri(regionIri)
                    .build();
                PagesOptions pages = preset.getPages().newBuilder()
                    .setSipRegistration(sipRegistration)
                    .build();
                preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
                break;
            }
            default: {throw new UnimplementedEnumError(sipRegistration.getAorUserInfoAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the AOR user info from the credentials user name or from the Deutsche Telekom extension
     * range. When the old value for the active mode is given, only AOR user info that still equals
     * it is replaced.
     */
    public static TelephonyStackPreset adjustSipRegistrationAorUserInfo(
            TelephonyStackPreset preset,
            PbOptional<String> oldCredentialsUserName,
            PbOptional<String> oldExtensionRangeFirst)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldCredentialsUserName, "oldCredentialsUserName");

        SipRegistrationPageOptions sipRegistration = preset.getPages().getSipRegistration();
        ClientAuthenticationPageOptions clientAuthentication = preset.getPages().getClientAuthentication();
        DeutscheTelekomNodeBasisPageOptions deutscheTelekomNodeBasis = preset.getPages().getDeutscheTelekomNodeBasis();
        switch (sipRegistration.getAorUserInfoAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME: {
                // If old user name given, check that AOR user info equals it,
                // otherwise always set AOR user info
                if (!oldCredentialsUserName.isPresent()
                        || oldCredentialsUserName.get().equals(sipRegistration.getAorUserInfo()))
                {
                    // A missing user name gives empty AOR user info. Example: old user name
                    // "user1" and AOR "user1" with new user name "user2" give "user2"; AOR
                    // "custom" stays.
                    sipRegistration = sipRegistration.newBuilder()
                        .setAorUserInfo(clientAuthentication.getCredentials().getUserName().orElse(""))
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setSipRegistration(sipRegistration)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // In this mode the old value compared is oldExtensionRangeFirst;
            // oldCredentialsUserName is not read.
            case BASED_ON_DEUTSCHE_TELEKOM_NODE_BASIS_EXTENSION_RANGE_FIRST: {
                // If old extension range first given, check that AOR user info equals it,
                // otherwise always set AOR user info
                if (!oldExtensionRangeFirst.isPresent()
                        || oldExtensionRangeFirst.get().equals(sipRegistration.getAorUserInfo()))
                {
                    // The trunk is directly followed by the first extension, with no separator
                    // between them.
                    sipRegistration = sipRegistration.newBuilder()
                        .setAorUserInfo(deutscheTelekomNodeBasis.getExtensionRange().getTrunk() + deutscheTelekomNodeBasis.getExtensionRange().getFirstExtension())
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setSipRegistration(sipRegistration)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // An unknown mode ends the run with UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(sipRegistration.getAorUserInfoAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Keeps the AOR host equal to the host of the registrar IRI, unless the user changed it away
     * from the old registrar's host.
     */
    public static TelephonyStackPreset adjustSipRegistrationAorHost(
            TelephonyStackPreset preset,
            PbOptional<PbOptional<SipsnIri>> oldRegistrarIri)
    {
        PbArguments.checkNotNull(preset, "preset");

        SipRegistrationPageOptions sipRegistration = preset.getPages().getSipRegistration();
        switch (sipRegistration.getAorHostAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI: {
                // Outer empty means no old IRI was given, so the host is always set. An inner
                // empty stands for an old IRI that was absent or could not be parsed. It still
                // matches an AOR host that is empty.
                PbOptional<PbOptional<SipsnHost>> oldRegistrarIriHost = PbOptional.empty();
                if (oldRegistrarIri.isPresent()) {
                    if (oldRegistrarIri.get().isPresent()) {
                        SipbnSipIri oldRegistrarBnIri;
                        try {
                            // A decode failure is not an error here; it leads to the same
                            // inner-empty value as a missing old IRI.
                            oldRegistrarBnIri = SipbnSipIri.decode(oldRegistrarIri.get().get());
                        } catch (PbParsingException e) {
                            oldRegistrarBnIri = null;
                        }
                        if (oldRegistrarBnIri != null) {
                            // Only the host of the old registrar is kept, since the AOR host is
                            // compared with a host, not with a whole IRI.
                            oldRegistrarIriHost = PbOptional.of(PbOptional.of(oldRegistrarBnIri.getHost()));
                        } else {
                            oldRegistrarIriHost = PbOptional.of(PbOptional.empty());
                        }
                    } else {
                        oldRegistrarIriHost = PbOptional.of(PbOptional.empty());
                    }
                  }
                // If old registrar IRI given, check that AOR host equals it,
                // otherwise always set AOR host
                if (!oldRegistrarIriHost.isPresent() || oldRegistrarIriHost.get().equals(sipRegistration.getAorHost())) {
                    // Stays empty when the registrar IRI is absent or cannot be decoded.
                    PbOptional<SipsnHost> registrarIriHost = PbOptional.empty();
                    if (sipRegistration.getRegistrarIri().isPresent()) {
                        SipbnSipIri registrarBnIri;
                        try {
                            registrarBnIri = SipbnSipIri.decode(sipRegistration.getRegistrarIri().get());
                        } catch (PbParsingException e) {
                            // An unparsable registrar IRI is treated like no IRI, so the AOR host
                            // is cleared instead of failing.
                            registrarBnIri = null;
                        }
                        if (registrarBnIri != null) {
                            registrarIriHost = PbOptional.of(registrarBnIri.getHost());
                        }
                    }
                    // Example: old registrar "sip:reg.a.example" and AOR host "reg.a.example"; a
                    // new registrar "sip:reg.b.example" gives AOR host "reg.b.example". An AOR
                    // host of "own.example" stays.
                    sipRegistration = sipRegistration.newBuilder()
                        .setAorHost(registrarIriHost)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setSipRegistration(sipRegistration)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            default: {throw new UnimplementedEnumError(sipRegistration.getAorUserInfoAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the SIP phones registrar to reference an existing static user directory when the object
     * table holds any, else to create a new one. Nothing changes in NONE mode or when the
     * selection already matches.
     */
    public static TelephonyStackPreset adjustSipPhonesRegistrarSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        SipPhonesRegistrarPageOptions sipPhonesRegistrar = preset.getPages().getSipPhonesRegistrar();
        switch (sipPhonesRegistrar.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_STATIC_USER_DIRECTORY_EXISTENCE: {
                // Any static user directory makes the registrar a reference. With none, a new one
                // is created.
                if (objectTable.staticUserDirectories().size() > 0) {
                    // Rebuilt only when the selection differs, so an unchanged preset comes back
                    // as it was given.
                    if (preset.getPages().getSipPhonesRegistrar().getSelection()
                            != SipPhonesRegistrarSelection.USE_REFERENCE)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setSipPhonesRegistrar(preset.getPages().getSipPhonesRegistrar().newBuilder()
                                                .setSelection(SipPhonesRegistrarSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();
                    }
                } else {
                    if (preset.getPages().getSipPhonesRegistrar().getSelection()
                            != SipPhonesRegistrarSelection.CREATE_NEW)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setSipPhonesRegistrar(preset.getPages().getSipPhonesRegistrar().newBuilder()
                                                .setSelection(SipPhonesRegistrarSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(sipPhonesRegistrar.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the proxy IRI from the remote SIP domain or from the registrar IRI.
     */
    public static TelephonyStackPreset adjustProxyIri(
            TelephonyStackPreset preset,
            PbOptional<SipDomainOptions> oldRemoteSipDomain,
            PbOptional<PbOptional<SipsnIri>> oldRegistrarIri)
    {
        PbArguments.checkNotNull(preset, "preset");

        RemoteSipDomainPageOptions remoteSipDomain = preset.getPages().getRemoteSipDomain();
        SipRegistrationPageOptions sipRegistration = preset.getPages().getSipRegistration();
        ProxyPageOptions proxy = preset.getPages().getProxy();
        switch (proxy.getIriAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_REMOTE_SIP_DOMAIN: {
                PbOptional<PbOptional<SipsnIri>> oldIri = PbOptional.empty();
                if (oldRemoteSipDomain.isPresent()) {
                    // The old domain is converted with toSipsnIri like the current one, so an
                    // untouched proxy IRI compares equal.
                    oldIri = PbOptional.of(oldRemoteSipDomain.get().toSipsnIri());
                }
                // If old remote SIP domain given, check that proxy IRI equals it,
                // otherwise always set proxy IRI
                if (!oldIri.isPresent() || oldIri.get().equals(proxy.getIri())) {
                    // A domain that does not convert to an IRI clears the proxy IRI.
                    PbOptional<SipsnIri> iri = remoteSipDomain.getSipDomain().toSipsnIri();
                    proxy = proxy.newBuilder()
                        .setIri(iri)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setProxy(proxy)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            case BASED_ON_SIP_REGISTRATION_REGISTRAR: {
                // The caller's old registrar IRI is compared directly, since the proxy IRI is
                // copied from the registrar IRI unchanged.
                PbOptional<PbOptional<SipsnIri>> oldIri = oldRegistrarIri;
                // If old registrar IRI given, check that proxy IRI equals it,
                // otherwise always set proxy IRI
                if (!oldIri.isPresent() || oldIri.get().equals(proxy.getIri())) {
                    // Example: old registrar given as a present "sip:reg.a.example" with the same
                    // proxy IRI gives the new registrar IRI; a proxy IRI set by hand stays. An
                    // empty registrar IRI clears the proxy IRI.
                    PbOptional<SipsnIri> iri = sipRegistration.getRegistrarIri();
                    proxy = proxy.newBuilder()
                        .setIri(iri)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setProxy(proxy)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(proxy.getIriAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the asserted user info from the credentials user name, replacing it only if it still
     * equals the old user name when one is given. A missing user name gives "".
     */
    public static TelephonyStackPreset adjustAssertedAddressUserInfo(
            TelephonyStackPreset preset,
            PbOptional<String> oldCredentialsUserName)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(oldCredentialsUserName, "oldCredentialsUserName");

        AssertedAddressPageOptions assertedAddress = preset.getPages().getAssertedAddress();
        ClientAuthenticationPageOptions clientAuthentication = preset.getPages().getClientAuthentication();
        switch (assertedAddress.getUserInfoAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME: {
                // If old user name given, check that asserted user info equals it,
                // otherwise always set asserted user info
                if (!oldCredentialsUserName.isPresent()
                        || oldCredentialsUserName.get().equals(assertedAddress.getUserInfo()))
                {
                    // Example: old user name "user1" and asserted user info "user1" with new user
                    // name "user2" give "user2".
                    assertedAddress = assertedAddress.newBuilder()
                        .setUserInfo(clientAuthentication.getCredentials().getUserName().orElse(""))
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setAssertedAddress(assertedAddress)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(assertedAddress.getUserInfoAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the asserted host from the registrar IRI, the proxy IRI or the region. The first two
     * modes apply the same rule about old values as the AOR host.
     */
    public static TelephonyStackPreset adjustAssertedAddressHost(
            TelephonyStackPreset preset,
            PbOptional<PbOptional<SipsnIri>> oldRegistrarIri,
            PbOptional<PbOptional<SipsnIri>> oldProxyIri)
    {
        PbArguments.checkNotNull(preset, "preset");

        AssertedAddressPageOptions assertedAddress = preset.getPages().getAssertedAddress();
        SipRegistrationPageOptions sipRegistration = preset.getPages().getSipRegistration();
        ProxyPageOptions proxy = preset.getPages().getProxy();
        switch (assertedAddress.getHostAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            // Same rule as the AOR host step, with the asserted host as the field that follows the
            // registrar IRI.
            case BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI: {
                PbOptional<PbOptional<SipsnHost>> oldRegistrarIriHost = PbOptional.empty();
                if (oldRegistrarIri.isPresent()) {
                    if (oldRegistrarIri.get().isPresent()) {
                        SipbnSipIri oldRegistrarBnIri;
                        try {
                            // A decode failure leads to the same inner-empty value as a missing
                            // old registrar IRI.
                            oldRegistrarBnIri = SipbnSipIri.decode(oldRegistrarIri.get().get());
                        } catch (PbParsingException e) {
                            oldRegistrarBnIri = null;
                        }
                        if (oldRegistrarBnIri != null) {
                            oldRegistrarIriHost = PbOptional.of(PbOptional.of(oldRegistrarBnIri.getHost()));
                        } else {
                            oldRegistrarIriHost = PbOptional.of(PbOptional.empty());
                        }
                    } else {
                        oldRegistrarIriHost = PbOptional.of(PbOptional.empty());
                    }
                  }
                // If old registrar IRI given, check that asserted host equals it,
                // otherwise always set host
                if (!oldRegistrarIriHost.isPresent() || oldRegistrarIriHost.get().equals(assertedAddress.getHost())) {
                    // Stays empty when the registrar IRI is absent or cannot be decoded, so the
                    // asserted host is cleared.
                    PbOptional<SipsnHost> registrarIriHost = PbOptional.empty();
                    if (sipRegistration.getRegistrarIri().isPresent()) {
                        SipbnSipIri registrarBnIri;
                        try {
                            registrarBnIri = SipbnSipIri.decode(sipRegistration.getRegistrarIri().get());
                        } catch (PbParsingException e) {
                            registrarBnIri = null;
                        }
                        if (registrarBnIri != null) {
                            registrarIriHost = PbOptional.of(registrarBnIri.getHost());
                        }
                    }
                    assertedAddress = assertedAddress.newBuilder()
                        .setHost(registrarIriHost)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setAssertedAddress(assertedAddress)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // Same rule with the proxy IRI as the source: only a host still equal to the old proxy
            // host, or any host when no old IRI is given, is replaced.
            case BASED_ON_PROXY_IRI: {
                PbOptional<PbOptional<SipsnHost>> oldProxyIriHost = PbOptional.empty();
                if (oldProxyIri.isPresent()) {
                    if (oldProxyIri.get().isPresent()) {
                        SipbnSipIri oldProxyBnIri;
                        try {
                            // A decode failure leads to the same inner-empty value as a missing
                            // old proxy IRI.
                            oldProxyBnIri = SipbnSipIri.decode(oldProxyIri.get().get());
                        } catch (PbParsingException e) {
                            oldProxyBnIri = null;
                        }
                        if (oldProxyBnIri != null) {
                            oldProxyIriHost = PbOptional.of(PbOptional.of(oldProxyBnIri.getHost()));
                        } else {
                            oldProxyIriHost = PbOptional.of(PbOptional.empty());
                        }
                    } else {
                        oldProxyIriHost = PbOptional.of(PbOptional.empty());
                    }
                  }
                // If old proxy IRI given, check that asserted host equals it,
                // otherwise always set host
                if (!oldProxyIriHost.isPresent() || oldProxyIriHost.get().equals(assertedAddress.getHost())) {
                    // Stays empty when the proxy IRI is absent or cannot be decoded.
                    PbOptional<SipsnHost> proxyIriHost = PbOptional.empty();
                    if (proxy.getIri().isPresent()) {
                        SipbnSipIri proxyBnIri;
                        try {
                            proxyBnIri = SipbnSipIri.decode(proxy.getIri().get());
                        } catch (PbParsingException e) {
                            proxyBnIri = null;
                        }
                        if (proxyBnIri != null) {
                            proxyIriHost = PbOptional.of(proxyBnIri.getHost());
                        }
                    }
                    assertedAddress = assertedAddress.newBuilder()
                        .setHost(proxyIriHost)
                        .build();
                    PagesOptions pages = preset.getPages().newBuilder()
                        .setAssertedAddress(assertedAddress)
                        .build();
                    preset = preset.newBuilder()
                        .setPages(pages)
                        .build();
                } else {
                    // Nothing, change not necessary.
                }
                break;
            }
            // The region mode uses neither old value and overwrites the host whenever a region is
            // selected; with none selected the host stays.
            case BASED_ON_REGION: {
                PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
                if (!region.isPresent()) {
                    return preset;
                }
                SipsnIri regionIri = preset.getPages().getRegionPageOptions().getRegionHosts().get(region.get());
                // Unlike the other region steps, a region missing from the hosts map, or one whose
                // IRI is not a SIP IRI, fails an assertion here.
                PbAsserts.assertNotNull(regionIri, "regionIri");
                // An empty result here means the region IRI is not a SIP IRI, which the assertion
                // below rejects.
                PbOptional<SipbnSipIri> regionSipbnSipIri = SipbnSipIri.fromSipsnIri(regionIri);
                PbAsserts.assertPresent(regionSipbnSipIri, "regionSipbnSipIri");

                // Only the host part of the region IRI is stored, not the whole IRI.
                assertedAddress = assertedAddress.newBuilder()
                    .setHost(regionSipbnSipIri.get().getHost())
                    .build();
                PagesOptions pages = preset.getPages().newBuilder()
                    .setAssertedAddress(assertedAddress)
                    .build();
                preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(assertedAddress.getHostAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the name page comment, made unique against the object table. It overwrites the comment
     * in every non-NONE mode without comparing an old value.
     */
    public static TelephonyStackPreset adjustNameComment(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");

        MsTeamsTenantFqdnPageOptions msTeamsTenantFqdn = preset.getPages().getMsTeamsTenantFqdn();
        NamePageOptions name = preset.getPages().getName();
        switch (name.getCommentAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT: {
                // The object comment proposal wins over the preset comment as the base, as in the
                // controller comment steps.
                String comment = preset.getObjectCommentProposal().orElse(preset.getComment());
                String newComment = ConfigStatusObjectTableUtils.proposeUniqueComment(comment, objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setName(preset.getPages().getName().newBuilder()
                                        .setComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case AUTOINCREMENT_AND_BASED_ON_TENANT_FQDN_PART: {
                String comment;
                // An empty tenant FQDN part falls back to a fixed comment, so the proposal is
                // never blank before the unique suffix is added.
                if (!msTeamsTenantFqdn.getTenantFqdnPart().isEmpty()) {
                    // Example: tenant FQDN part "tenant1" gives "Microsoft Teams tenant1" before
                    // it is made unique.
                    comment = "Microsoft Teams " + msTeamsTenantFqdn.getTenantFqdnPart();
                } else {
                    comment = "Microsoft Teams Customer";
                }
                // The proposal is made unique against the existing object comments, so repeated
                // runs do not clash with objects already there.
                String newComment = ConfigStatusObjectTableUtils.proposeUniqueComment(comment, objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setName(preset.getPages().getName().newBuilder()
                                        .setComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(name.getCommentAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets USE_REFERENCE when any network controller other than the IPC access related ones
     * exists, else CREATE_NEW. Only a switch to USE_REFERENCE redoes the UCMA UDP range; a switch
     * to CREATE_NEW leaves it as it is.
     */
    public static TelephonyStackPreset adjustUcmaMediaNetworkControllerSelection(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");

        UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkController = preset.getPages().getUcmaMediaNetworkController();
        switch (ucmaMediaNetworkController.getSelectionAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case BASED_ON_NETWORK_CONTROLLER_EXISTENCE: {
                if (getNetworkControllerCount(objectTable) > 0) {
                    if (preset.getPages().getUcmaMediaNetworkController().getSelection()
                            != NetworkControllerSelection.USE_REFERENCE)
                    {
                        // Stored before the range step, which reads the controller name from the
                        // UCMA media page of this preset.
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.USE_REFERENCE)
                                                .build())
                                        .build())
                                .build();

                        // Dependent on network controller selection.
                        preset = adjustUcmaMediaPortsUdpPortRange(preset, objectTable);
                    }
                } else {
                    if (preset.getPages().getUcmaMediaNetworkController().getSelection()
                            != NetworkControllerSelection.CREATE_NEW)
                    {
                        preset = preset.newBuilder()
                                .setPages(preset.getPages().newBuilder()
                                        .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                                .setSelection(NetworkControllerSelection.CREATE_NEW)
                                                .build())
                                        .build())
                                .build();
                    }
                }
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(ucmaMediaNetworkController.getSelectionAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Sets the UCMA media controller's new instance comment with the same modes and sources as the
     * main network controller comment step, overwriting it without comparison.
     */
    public static TelephonyStackPreset adjustUcmaMediaNetworkControllerNewInstanceComment(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
    
        UcmaMediaNetworkControllerPageOptions ucmaMediaNetworkController = preset.getPages().getUcmaMediaNetworkController();
        switch (ucmaMediaNetworkController.getNewInstanceCommentAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case AUTOINCREMENT_AND_BASED_ON_PRESET_COMMENT: {
                // The object comment proposal wins over the preset comment as the base for the
                // unique comment.
                String comment = preset.getObjectCommentProposal().orElse(preset.getComment());
                String newComment = ConfigStatusObjectTableUtils.proposeUniqueComment(comment, objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_DEUTSCHLAND_LAN_BASE_OBJECT_COMMENT: {
                // The Deutschland LAN helper supplies the comment from the object table; the
                // preset comment is not used.
                String newComment = DeutscheTelekomDeutschlandlanSipTrunkUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_DEUTSCHLAND_LAN_CLOUD_PBX_BASE_OBJECT_COMMENT: {
                String newComment = DeutscheTelekomDeutschlandlanCloudPbxSecureUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_COMPANY_FLEX_BASE_OBJECT_COMMENT: {
                String newComment = DeutscheTelekomCompanyFlexSipTrunkUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            case BASED_ON_MS_TEAMS_CARRIER_BASE_OBJECT_COMMENT: {
                String newComment = MicrosoftTeamsDirectRoutingCarrierUtils.getBaseObjectCommentProposal(objectTable);
                preset = preset.newBuilder()
                        .setPages(preset.getPages().newBuilder()
                                .setUcmaMediaNetworkController(preset.getPages().getUcmaMediaNetworkController().newBuilder()
                                        .setNewInstanceComment(newComment)
                                        .build())
                                .build())
                        .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(ucmaMediaNetworkController.getNewInstanceCommentAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Copies the UDP range of the controller named on the UCMA media page into the UCMA media
     * ports page. It has no mode, so it runs whenever called.
     */
    public static TelephonyStackPreset adjustUcmaMediaPortsUdpPortRange(
            TelephonyStackPreset preset,
            ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        UcmaMediaPortsPageOptions ucmaMediaPorts = preset.getPages().getUcmaMediaPorts();
        
        PbOptional<InUdpPortRange> udpPortRange = PbOptional.empty();
        // The UDP range comes from the controller named on the UCMA media page. If no such
        // controller exists, the range becomes empty.
        PbOptional<NetworkController> networkController = objectTable.networkControllers().get(preset.getPages().getUcmaMediaNetworkController().getStackName());
        if (networkController.isPresent()) {
            udpPortRange = networkController.get()
                    .getConfig()
                    .getUdpOptions().orDefault(NetworkControllerOptions.getUdpOptionsDefault())
                    .getPortRange();
        }

        // Rebuilt only when the range differs; an equal range returns the preset as given.
        if (!ucmaMediaPorts.getUdpPortRange().equals(udpPortRange)) {
            ucmaMediaPorts = ucmaMediaPorts.newBuilder()
                .setUdpPortRange(udpPortRange)
                .build();
            PagesOptions pages = preset.getPages().newBuilder()
                    .setUcmaMediaPorts(ucmaMediaPorts)
                    .build();
            preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
        }

        return preset;
    }

    /**
     * Replaces the incoming rewrite table with the one for the selected region. With no region
     * selected, the table is left unchanged.
     */
    public static TelephonyStackPreset adjustIncomingRewrites(TelephonyStackPreset preset) {
        PbArguments.checkNotNull(preset, "preset");

        // Each case returns from inside the switch, so there is no shared return after it.
        IncomingManipulationsAutoAdjustment autoAdjustment = preset.getPages().getIncomingManipulations().getAutoAdjustment();
        switch (autoAdjustment) {
            case NONE: {
                return preset;
            }
            case BASED_ON_REGION: {
                PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
                if (region.isPresent()) {
                    // The region tables are looked up by the selected region; a region without an
                    // entry gives null.
                    TelRewriteTable rewriteTable = preset.getPages().getIncomingManipulations().getRegionTables().get(region.get());
                    // A region without its own table gets the default rewrite table, so the table
                    // of a previously selected region is not kept.
                    if (rewriteTable == null) {
                        rewriteTable = TelRewriteTable.getDefaultInstance();
                    }

                    IncomingManipulationsPageOptions rewritePageOptions = preset.getPages().getIncomingManipulations().newBuilder()
                            .setRewriteTable(rewriteTable)
                            .build();
                    PagesOptions pagesOptions = preset.getPages().newBuilder()
                            .setIncomingManipulations(rewritePageOptions)
                            .build();
                    return preset.newBuilder()
                            .setPages(pagesOptions)
                            .build();
                }
                // With no region selected, the rewrite table stays as it is.
                return preset;
            }
            default: {throw new UnimplementedEnumError(autoAdjustment);}
        }
    }

    /**
     * Replaces the outgoing rewrite table with the one for the selected region. With no region
     * selected, the table is left unchanged.
     */
    public static TelephonyStackPreset adjustOutgoingRewrites(TelephonyStackPreset preset) {
        PbArguments.checkNotNull(preset, "preset");

        // Same structure as the incoming step, with the outgoing page's mode and region tables.
        OutgoingManipulationsAutoAdjustment autoAdjustment = preset.getPages().getOutgoingManipulations().getAutoAdjustment();
        switch (autoAdjustment) {
            case NONE: {
                return preset;
            }
            case BASED_ON_REGION: {
                PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
                if (region.isPresent()) {
                    // A region without an outgoing table gives null here and then the default
                    // rewrite table.
                    TelRewriteTable rewriteTable = preset.getPages().getOutgoingManipulations().getRegionTables().get(region.get());
                    if (rewriteTable == null) {
                        rewriteTable = TelRewriteTable.getDefaultInstance();
                    }

                    OutgoingManipulationsPageOptions rewritePageOptions = preset.getPages().getOutgoingManipulations().newBuilder()
                            .setRewriteTable(rewriteTable)
                            .build();
                    PagesOptions pagesOptions = preset.getPages().newBuilder()
                            .setOutgoingManipulations(rewritePageOptions)
                            .build();
                    return preset.newBuilder()
                            .setPages(pagesOptions)
                            .build();
                }
                // With no region selected, the outgoing table stays as it is.
                return preset;
            }
            default: {throw new UnimplementedEnumError(autoAdjustment);}
        }
    }

    /**
     * In SET_ALL mode, replaces the routing domain stack names with the names of all router stacks
     * in the object table. An object table without router stacks gives an empty set.
     */
    public static TelephonyStackPreset adjustRoutingDomainsStackNames(
        TelephonyStackPreset preset,
        ConfigStatusObjectTable objectTable)
    {
        PbArguments.checkNotNull(preset, "preset");
        PbArguments.checkNotNull(objectTable, "objectTable");

        RoutingDomainsPageOptions routingDomains = preset.getPages().getRoutingDomains();
        switch (routingDomains.getStackNamesAutoAdjustment()) {
            case NONE: {
                // Nothing
                break;
            }
            case SET_ALL: {
                // Every router stack in the object table is selected, replacing any earlier set.
                routingDomains = routingDomains.newBuilder()
                    .setStackNames(objectTable.telephonyRouterStacks().namesSet())
                    .build();
                PagesOptions pages = preset.getPages().newBuilder()
                    .setRoutingDomains(routingDomains)
                    .build();
                preset = preset.newBuilder()
                    .setPages(pages)
                    .build();
                break;
            }
            // An unknown mode throws UnimplementedEnumError.
            default: {throw new UnimplementedEnumError(routingDomains.getStackNamesAutoAdjustment());}
        }

        return preset;
    }

    /**
     * Replaces the SIPLB target list with the selected region's targets, renamed with the preset
     * comment. It always runs, as it has no auto adjustment mode.
     */
    public static TelephonyStackPreset adjustSiplbTargets(TelephonyStackPreset preset) {
        PbArguments.checkNotNull(preset, "preset");

        // With no region selected the target list stays as it is.
        PbOptional<Region> region = preset.getPages().getRegionPageOptions().getRegionSelected();
        if (region.isPresent()) {
            // The region specific targets are looked up by region; a missing entry gives null.
            SiplbTargetAndNameList siplbTargets = preset.getPages().getSiplbTargets().getRegionSpecificTargets().get(region.get());
            if (siplbTargets == null) {
                // A region without targets yields an empty target list, replacing any earlier
                // list.
                siplbTargets = SiplbTargetAndNameList.getEmptyInstance();
            }

            // Prefix the target names with the preset comment
            SiplbTargetAndNameList.Builder targetsBuilder = SiplbTargetAndNameList.Builder.newInstance();
            // Each target keeps its IRI; only its name changes.
            for (SiplbTargetAndName target : siplbTargets) {
                // Each target name gets the preset comment and a space as a prefix. For example,
                // comment "Site" and name "Primary" give "Site Primary".
                targetsBuilder.add(SiplbTargetAndName.newInstance(target.getIri(), preset.getComment() + " " + target.getName()));
            }
            siplbTargets = targetsBuilder.build();

            // The new list replaces the page's target list as a whole.
            SiplbTargetsPageOptions siplbTargetsPageOptions = preset.getPages().getSiplbTargets().newBuilder()
                    .setTargetList(siplbTargets)
                    .build();
            PagesOptions pagesOptions = preset.getPages().newBuilder()
                    .setSiplbTargets(siplbTargetsPageOptions)
                    .build();
            return preset.newBuilder()
                    .setPages(pagesOptions)
                    .build();
        }
        // Returned unchanged when no region is selected.
        return preset;
    }

    /**
     * Counts network controllers without those related to IPC access. Those do not count as
     * existing controllers for the selection steps.
     */
    private static int getNetworkControllerCount(ConfigStatusObjectTable objectTable) {
        PbArguments.checkNotNull(objectTable, "objectTable");

        // Example: three controllers of which one is IPC access related count as two. A table with
        // only IPC access related controllers counts as zero, so the selection steps choose
        // CREATE_NEW.
        int networkControllerCount = 0;
        for (NetworkController networkController : objectTable.networkControllers()) {
            if (!objectTable.networkControllers().isIpcAccessRelatedObject(networkController)) {
                ++networkControllerCount;
            }
        }
        return networkControllerCount;
    }

    /**
     * Picks the host name for the SBC FQDN from a certificate. A subject alternative name that is
     * a valid SIP host wins first, then a valid subject common name. Otherwise the first
     * alternative name is used, or the common name if there are none. The result is empty only
     * when no certificate is given or it holds neither.
     */
    private static String findSbcFqdn(PbOptional<CertCertificateExt> certificateInfo) {
        if (certificateInfo.isPresent()) {
            // First check alternative names for a valid SIP FQDN
            String fallbackSbcFqdn = null;
            // Alternative names are checked in their listed order; the first one that is a valid
            // SIP host ends the search.
            for (CertCertificateAlternativeName san : certificateInfo.get().getSubjectAlternativeNames()) {
                // Remember only the first alternative name as the fallback, even if it is not a
                // valid host.
                if (fallbackSbcFqdn == null) {
                    fallbackSbcFqdn = san.getName();
                }
                if (SipsnHost.isOk(san.getName())) {
                    return san.getName();
                }
            }
            
            // Second check subject CN for a valid SIP FQDN
            X500Name subject = certificateInfo.get().getSubject();
            // The common name is optional; without one only the alternative names can supply a
            // result.
            PbOptional<String> subjectCn = subject.getCommonName();
            if (subjectCn.isPresent()) {
                if (SipsnHost.isOk(subjectCn.get())) {
                    return subjectCn.get();
                }
                // The common name is the fallback only when the certificate has no alternative
                // names at all.
                if (fallbackSbcFqdn == null) {
                    fallbackSbcFqdn = subjectCn.get();
                }
            }
            
            // Third check if there are any FQDNs
            if (fallbackSbcFqdn != null) {
                // Example: alternative names "x" and "y", both invalid, with a valid common name
                // give the common name; with an invalid common name they give "x".
                return fallbackSbcFqdn;
            }
        }
        // No certificate, or one with neither alternative names nor a common name, gives the empty
        // string.
        return "";
    }

    /**
     * Derives the remote SIP domain by dropping the first label of the SBC FQDN. For example,
     * "sbc.example.org" gives "sip:example.org".
     */
    private static PbOptional<SipsnIri> extraRemoteSipDomain(TelephonyStackPreset preset, String sbcFqdn) {
        PbArguments.checkNotNull(sbcFqdn, "sbcFqdn");

        // Calculate remote SIP domain
        int index = sbcFqdn.indexOf('.');
        // With no dot, or an invalid rest, this falls back to the predefined preset of the same
        // name. If there is none, the result is empty.
        if (index != -1) {
            // The rest after the first dot must parse as a SIP host; an FQDN with no dot skips
            // this block.
            PbOptional<SipsnHost> host = SipsnHost.fromString(sbcFqdn.substring(index + 1));
            if (host.isPresent()) {
                // The IRI is built from the SIP scheme and the host only.
                return PbOptional.of(SipbnSipIri.Builder.newInstance(SipbnScheme.SIP, host.get()).encodeToIri());
            }
        }

        // Take default remote SIP domain of the current preset
        PbOptional<TelephonyStackPreset> presetDefault = PredefinedTelephonyStackPresetTable.getInstance().get(preset.getName());
        // Looked up by the preset's name; a name not in the predefined table gives an empty
        // domain.
        if (!presetDefault.isPresent()) {
            return PbOptional.empty();
        }
        // The predefined preset's domain IRI may itself be empty, which the caller then stores.
        return presetDefault.get().getPages().getRemoteSipDomain().getSipDomain().getIri();
    }
}

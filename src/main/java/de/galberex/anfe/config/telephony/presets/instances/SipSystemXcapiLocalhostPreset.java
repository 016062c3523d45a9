/*
 * Builds one SIP-system telephony stack preset during class initialization and returns that same
 * object from getInstance. It selects named defaults for both SDP negotiation and the SIP user
 * agent. Most pages are pinned to fixed values and hidden: a new network controller limited to the
 * loopback address, fixed transport ports, a trunk interconnection, and the incoming and outgoing
 * manipulations. A remote SIP domain on localhost with its own port is applied to trunk
 * interconnections and shown for none, and the whitelist page is shown for no interconnection
 * type. As in the sibling presets, each nested builder is built and stored into its parent before
 * the parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.network_controller.NetworkFilter;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerPageOptions;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelection;
import de.galberex.anfe.config.telephony.presets.NetworkControllerSelectionAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.xzwo.in.InInterfaceIdentifierFilter;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemXcapiLocalhostPreset {

    /**
     * Assigned once, at the end of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("B4A800BD-E265-4D83-893E-04E3AF10E647"),
                "XCAPI (localhost)");

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // Only the defaults selector is set, so no individual SDP option is overridden.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // The user agent is also switched to a defaults set instead of listing individual
            // media flags.
            sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.GALBEREX_XCAPI);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

            // Stored after both nested options were written into initializationBuilder, so the
            // built initialization carries both default selections.
            presetBuilder.setInitialization(initializationBuilder.build());
        }

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // Network Controller

            NetworkFilter networkFilter = NetworkFilter.Builder.newInstance()
                    .setAddressFilterAndPrefix("127.0.0.1")
                    .setInterfaceFilter(InInterfaceIdentifierFilter.getAnyInterfaceInstance()).build();

            NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder = pagesOptionsBuilder.getNetworkController().newBuilder();
            networkControllerPageOptionsBuilder.setNewInstanceNetworkFilter(networkFilter);
            networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);
            // CREATE_NEW, together with NONE on the next line, keeps the selection fixed at a new
            // controller using the loopback filter rather than an existing one.
            networkControllerPageOptionsBuilder.setSelection(NetworkControllerSelection.CREATE_NEW);
            networkControllerPageOptionsBuilder.setSelectionAutoAdjustment(NetworkControllerSelectionAutoAdjustment.NONE);
            // Hidden, so the fixed choices above are not offered for change on this page.
            networkControllerPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());
        }
        {
            // Ports

            PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            // Auto-adjustment is switched off so the fixed ports on the next two lines stand as
            // set.
            portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
            // 5060 and 5061 are the usual SIP and SIP-over-TLS ports; the remote domain below uses
            // 5062, which differs from both.
            portsPageOptionsBuilder.setTransportPort(5060);
            portsPageOptionsBuilder.setTransportTlsPort(5061);
            portsPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            // Remote SIP Domain

            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));
            // An empty set means the page is shown for no interconnection type, so the domain
            // applies without being offered for editing.
            remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }
        {
            // SIP Interconnection

            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            // Hidden, so the type cannot be changed away from TRUNK on this page.
            sipInterconnectionPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            // SIP Registration

            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            // The user part comes from the client authentication user name and the host from the
            // registrar IRI, the same pair as in every other preset here.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        {
            // Manipulations

            IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            // Both manipulation pages are only hidden; no manipulation values are set on either of
            // them.
            incomingManipulationsPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());

            OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder = pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            outgoingManipulationsPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());
        }
        {
            // Whitelist

            WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
            // An empty set hides the whitelist page for every interconnection type, and the
            // whitelist contents are left as the builder holds them.
            whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after setInitialization and setPages, so every adjustment above reaches INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns a new host, port and transport domain for localhost on port 5062; the meaning of the
     * second setPort argument rests in SipDomainOptions and is passed here as true.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.HOST_PORT_TRANSPORT)
                .setHost("localhost")
                .setPort(5062, true)
                .build();
    }

    private SipSystemXcapiLocalhostPreset() {
        // prevent instantiation
    }

}

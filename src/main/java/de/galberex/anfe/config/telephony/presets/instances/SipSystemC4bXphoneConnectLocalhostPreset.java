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

/**
 * {@link TelephonyStackPreset} instance.
 *
 */
public final class SipSystemC4bXphoneConnectLocalhostPreset {

    /**
     * Assigned once, at the end of the static block below. Java runs that block before getInstance
     * can return, so callers never see it unassigned. If any build call throws, the class fails to
     * initialize with ExceptionInInitializerError.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Returns the one preset built at class load; no new preset is made per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The first argument is the preset name, made from a fixed UUID string, and the second is
        // the readable label. The two C4B presets have different UUIDs, and that difference is
        // what separates them as names.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("2272ae82-c038-4740-b61b-93ebe0a1aab3"),
                "C4B XPhone Connect (localhost)");

        // Initialization is edited on a child builder taken from the preset builder. The edits
        // reach the preset only through setInitialization below, so that call has to come after
        // both option setters and before presetBuilder.build.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder =
                    initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            // The media negotiation defaults and the SIP user agent defaults are both the
            // GALBEREX_XCAPI variant, the same pair as the non-localhost C4B preset.
            mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.GALBEREX_XCAPI);
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.GALBEREX_XCAPI);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        presetBuilder.setInitialization(initializationBuilder.build());

        // Pages follow the same pattern as initialization. Each page's options are taken from
        // pagesOptionsBuilder, changed on their own builder, built and set back, and setPages then
        // moves all of them into the preset.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // The address filter is the literal loopback address, while the interface filter takes
            // any interface, so only the address narrows this filter.
            final NetworkFilter networkFilter = NetworkFilter.Builder.newInstance()
                    .setAddressFilterAndPrefix("127.0.0.1")
                    .setInterfaceFilter(InInterfaceIdentifierFilter.getAnyInterfaceInstance())
                    .build();
            final NetworkControllerPageOptions.Builder networkControllerPageOptionsBuilder =
                    pagesOptionsBuilder.getNetworkController().newBuilder();
            // The filter and the flag that turns off domain name queries go through the
            // NewInstance setters, which fits the CREATE_NEW selection below. Auto adjustment is
            // NONE and the page is marked not visible.
            networkControllerPageOptionsBuilder.setNewInstanceNetworkFilter(networkFilter);
            networkControllerPageOptionsBuilder.setNewInstanceQueryDomainNames(false);
            networkControllerPageOptionsBuilder.setSelection(NetworkControllerSelection.CREATE_NEW);
            networkControllerPageOptionsBuilder.setSelectionAutoAdjustment(NetworkControllerSelectionAutoAdjustment.NONE);
            networkControllerPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setNetworkController(networkControllerPageOptionsBuilder.build());

            final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            // With auto adjustment NONE, the preset carries the fixed ports set here: 5060 for
            // transport and 5061 for TLS. The page is hidden.
            portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
            portsPageOptionsBuilder.setTransportPort(5060);
            portsPageOptionsBuilder.setTransportTlsPort(5061);
            portsPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

            final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                    pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            // The remote domain applies to TRUNK interconnections but is visible for none, because
            // the visible set is empty.
            remoteSipDomainPageOptionsBuilder.setApplyForSipInterconnections(ImmutableSet.of(SipInterconnectionType.TRUNK));
            remoteSipDomainPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // TRUNK here matches the TRUNK entry in the remote SIP domain's apply set above. If
            // one is changed without the other, that domain applies to an interconnection type the
            // preset does not select.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                    pagesOptionsBuilder.getSipRegistration().newBuilder();
            // Both parts of the AOR are auto adjusted: the user info comes from the client
            // authentication credentials user name, and the host comes from the registrar IRI.
            // Unlike most pages in this preset, this page is not hidden.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                    SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                    SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

            final IncomingManipulationsPageOptions.Builder incomingManipulationsPageOptionsBuilder =
                    pagesOptionsBuilder.getIncomingManipulations().newBuilder();
            // The incoming and outgoing manipulation pages are only hidden; nothing else on them
            // is changed.
            incomingManipulationsPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setIncomingManipulations(incomingManipulationsPageOptionsBuilder.build());

            final OutgoingManipulationsPageOptions.Builder outgoingManipulationsPageOptionsBuilder =
                    pagesOptionsBuilder.getOutgoingManipulations().newBuilder();
            outgoingManipulationsPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setOutgoingManipulations(outgoingManipulationsPageOptionsBuilder.build());

            final WhitelistPageOptions.Builder whitelistPageOptionsBuilder =
                    pagesOptionsBuilder.getWhitelist().newBuilder();
            // The empty set makes the whitelist page visible for no interconnection type.
            whitelistPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built only after setInitialization and setPages, so INSTANCE holds both sections.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns a domain of type HOST_PORT_TRANSPORT with host localhost and port 5062. That port
     * differs from the local ports 5060 and 5061 set on the ports page.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.HOST_PORT_TRANSPORT)
                .setHost("localhost")
                .setPort(5062, true)
                .build();
    }

    /**
     * Private and empty, so the class is never instantiated and serves only its static preset.
     */
    private SipSystemC4bXphoneConnectLocalhostPreset() {
    }

}

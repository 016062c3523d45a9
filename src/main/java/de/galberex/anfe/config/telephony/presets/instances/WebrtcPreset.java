/*
 * Assembles a WebRTC node preset, building a new object on every call to getInstance rather than
 * returning a shared one. Initialization switches SDP media negotiation to the secure standard
 * defaults with SDES disabled on transport and standard ICE defaults. It also sets the network
 * security profile to standard defaults with two extra certificate flags. The pages hide the
 * ports, NAT traversal, SIP interconnection and both manipulation steps, show the three WebRTC
 * pages, and show and activate the certificate page. Each nested option is copied into a builder,
 * changed, built and set back into its parent, inner layers first, so nothing is lost when the
 * outer layer is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.ice.IceOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationNetworkOptions;
import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.IncomingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.OutgoingManipulationsPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WebrtcNumberAssignmentPageOptions;
import de.galberex.anfe.config.telephony.presets.WebrtcWebsocketAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.WebrtcWebsocketConnectionPageOptions;
import de.galberex.xzwo.ice.IceDefaults;
import de.galberex.xzwo.imn.ImnFlag;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;
import de.galberex.xzwo.ins.stack.InsStackDefaults;
import de.galberex.xzwo.mns.MnsDefaults;

public final class WebrtcPreset {

    public static TelephonyStackPreset getInstance() {
        final TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newWebrtcNodeInstance(TelephonyStackPresetName.newInstance("fbaef167-02fa-439c-9057-7e565ba69883"));
        presetBuilder.setComment(PRODUCT_NAME);
        // Initialization
        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

            // Media Negotiation Via Sdp
            {
                final MediaNegotiationViaSdpOptions.Builder mediaNegotiationBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
                // The transport fallback below is taken for these same STANDARD_SECURE defaults,
                // so an unset value starts from what this builder will use.
                mediaNegotiationBuilder.setDefaults(MnsDefaults.STANDARD_SECURE);
                { // Transport IMN options
                    // If no transport IMN options are set, this starts from the STANDARD_SECURE
                    // default so the other IMN fields keep those values and only the flags change.
                    final ImnOptions.Builder imnOptionsBuilder = mediaNegotiationBuilder.getTransportImnOptions()
                            .orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(MnsDefaults.STANDARD_SECURE))
                            .newBuilder();
                    // setFlags is given DISABLE_SDES alone, unlike the certificate flags below,
                    // which are added onto a default set.
                    imnOptionsBuilder.setFlags(ImnFlag.DISABLE_SDES);
                    mediaNegotiationBuilder.setTransportImnOptions(imnOptionsBuilder.build());
                }
                {
                    final MediaNegotiationNetworkOptions.Builder mediaNegotiationNetworkOptionsBuilder = mediaNegotiationBuilder.getNetworkOptions().newBuilder();
                    // When no ICE options are present, the default instance is the starting point,
                    // and only its defaults are then set to STANDARD.
                    final IceOptions.Builder iceOptionsBuilder = mediaNegotiationNetworkOptionsBuilder.getIceOptions().orElse(IceOptions.getDefaultInstance()).newBuilder();
                    iceOptionsBuilder.setDefaults(IceDefaults.STANDARD);
                    mediaNegotiationNetworkOptionsBuilder.setIceOptions(iceOptionsBuilder.build());
                    // The network options must be set back into the SDP builder after the ICE
                    // options are set into them, or the ICE change is dropped when the SDP options
                    // are built.
                    mediaNegotiationBuilder.setNetworkOptions(mediaNegotiationNetworkOptionsBuilder.build());
                }
                initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationBuilder.build());
            }

            final NetworkSecurityProfileOptions.Builder networkSecurityProfileOptionsBuilder =
                    initializationBuilder.getNetworkSecurityProfileOptions().newBuilder();
            networkSecurityProfileOptionsBuilder.setDefaults(InsStackDefaults.STANDARD);
            {
                // The certificate flags start from the STANDARD default set rather than from any
                // flags already on the builder, then gain DONT_REQUEST_CLIENT and
                // DISABLE_SUBJECT_CHECKS, so any earlier certificate flags on the builder are
                // replaced.
                networkSecurityProfileOptionsBuilder.setCertificateFlags(
                        NetworkSecurityProfileOptions.getCertificateFlagsDefault(InsStackDefaults.STANDARD)
                                .addKnownFlags(InsStackCertificateFlag.DONT_REQUEST_CLIENT)
                                .addKnownFlags(InsStackCertificateFlag.DISABLE_SUBJECT_CHECKS));
            }
            initializationBuilder.setNetworkSecurityProfileOptions(networkSecurityProfileOptionsBuilder.build());

            presetBuilder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            final PagesOptions.Builder pagesBuilder = presetBuilder.getPages().newBuilder();
            {
                // The ports, NAT traversal, SIP interconnection and incoming and outgoing
                // manipulation pages are all hidden the same way, each by copying its options and
                // setting visibility to false.
                final PortsPageOptions.Builder portsPageOptionsBuilder = pagesBuilder.getPorts().newBuilder();
                portsPageOptionsBuilder.setVisible(false);
                pagesBuilder.setPorts(portsPageOptionsBuilder.build());
            }
            {
                final NatTraversalPageOptions.Builder natTraversalPageOptionsBuilder = pagesBuilder.getNatTraversal().newBuilder();
                natTraversalPageOptionsBuilder.setVisible(false);
                pagesBuilder.setNatTraversal(natTraversalPageOptionsBuilder.build());
            }
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesBuilder.getSipInterconnection().newBuilder();
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final IncomingManipulationsPageOptions.Builder incomingRewriteRulesBuilder = pagesBuilder.getIncomingManipulations().newBuilder();
                incomingRewriteRulesBuilder.setVisible(false);
                pagesBuilder.setIncomingManipulations(incomingRewriteRulesBuilder.build());
            }
            {
                final OutgoingManipulationsPageOptions.Builder outgoingRewriteRulesBuilder = pagesBuilder.getOutgoingManipulations().newBuilder();
                outgoingRewriteRulesBuilder.setVisible(false);
                pagesBuilder.setOutgoingManipulations(outgoingRewriteRulesBuilder.build());
            }
            {
                final WebrtcNumberAssignmentPageOptions.Builder webrtcNumberAssignmentPageOptionsBuilder = pagesBuilder.getWebrtcNumberAssignment().newBuilder();
                // The three WebRTC pages are set visible explicitly rather than relying on their
                // current value.
                webrtcNumberAssignmentPageOptionsBuilder.setVisible(true);
                pagesBuilder.setWebrtcNumberAssignment(webrtcNumberAssignmentPageOptionsBuilder.build());
            }
            {
                final WebrtcWebsocketConnectionPageOptions.Builder webrtcWebsocketConnectionPageOptionsBuilder = pagesBuilder.getWebrtcWebsocketConnection().newBuilder();
                webrtcWebsocketConnectionPageOptionsBuilder.setVisible(true);
                pagesBuilder.setWebrtcWebsocketConnection(webrtcWebsocketConnectionPageOptionsBuilder.build());
            }
            {
                final WebrtcWebsocketAuthenticationPageOptions.Builder webrtcWebsocketAuthenticationPageOptionsBuilder = pagesBuilder.getWebrtcWebsocketAuthentication().newBuilder();
                webrtcWebsocketAuthenticationPageOptionsBuilder.setVisible(true);
                pagesBuilder.setWebrtcWebsocketAuthentication(webrtcWebsocketAuthenticationPageOptionsBuilder.build());
            }
            {
                final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKeyPageOptionsBuilder = pagesBuilder.getCertificateAndPrivateKey().newBuilder();
                certificateAndPrivateKeyPageOptionsBuilder.setVisible(true);
                // Besides being shown, the certificate page is also marked activated, a separate
                // setting from visibility.
                certificateAndPrivateKeyPageOptionsBuilder.setActivated(true);
                pagesBuilder.setCertificateAndPrivateKey(certificateAndPrivateKeyPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesBuilder.build());
        }

        // Returns a new preset on every call, so callers comparing presets by identity get a
        // different object each time.
        return presetBuilder.build();
    }

    private static final String PRODUCT_NAME = "WebRTC";

    private WebrtcPreset() {
    }
}

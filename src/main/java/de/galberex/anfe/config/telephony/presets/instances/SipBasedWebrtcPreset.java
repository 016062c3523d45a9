/*
 * Builds one fixed telephony-stack preset for a node serving SIP based WebRTC phones. getInstance
 * starts from a preset builder seeded for a SIP based WebRTC node, then repeats one pattern for
 * each nested option group: take a builder from the current group, change a few settings, build it
 * and pass the result back to the parent builder's setter. The initialization options are
 * completed and stored first, then the page options, and both go into the preset builder before
 * the final build. The class has only static members and cannot be instantiated.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.network_security_profile.NetworkSecurityProfileOptions;
import de.galberex.anfe.config.sip_registrar.SipRegistrarOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.CertificateAndPrivateKeyPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.NatTraversalPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarPageOptions;
import de.galberex.anfe.config.telephony.presets.SipPhonesRegistrarSelection;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WebrtcWebsocketConnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.anfe.node_wizard.algorithms.SipBasedWebrtcUtils;
import de.galberex.xzwo.ins.stack.InsStackCertificateFlag;

/**
 * A SIP based WebRTC node preset
 */
public final class SipBasedWebrtcPreset {

    private static final String PRODUCT_NAME = "SIP based WebRTC Phones";

    /**
     * @return a SIP based WebRTC node preset
     */
    public static TelephonyStackPreset getInstance() {
        // The preset name is a constant identifier string, so every call returns a preset with the
        // same name; the object-information id is taken from SipBasedWebrtcUtils.
        final TelephonyStackPreset.Builder result = TelephonyStackPreset.Builder.newSipBasedWebrtcNodeInstance(
            TelephonyStackPresetName.newInstance("698b0b8e-3362-4139-a5a1-f652a6428fe6"),
            SipBasedWebrtcUtils.OBJECT_INFORMATION_ID
        );

        result.setComment(PRODUCT_NAME);

        // Changes made on a nested builder only reach the preset when it is built and handed back
        // through the matching setter, so each group ends with a set call.
        final InitializationOptions.Builder initialization = result.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptions = initialization.getSipUserAgentOptions().newBuilder();
        // RFC 3891 defines the SIP Replaces header; this option is switched to permit
        // unauthenticated use.
        sipUserAgentOptions.setRfc3891PermitUnauthenticated(true);
        initialization.setSipUserAgentOptions(sipUserAgentOptions.build());

        final NetworkSecurityProfileOptions.Builder networkSecurityProfileOptions = initialization.getNetworkSecurityProfileOptions().newBuilder();
        // If no certificate flags are set, orDefault falls back to the profile's default flag set
        // with DONT_REQUEST_CLIENT added on top.
        networkSecurityProfileOptions.setCertificateFlags(networkSecurityProfileOptions.getCertificateFlags().orDefault(
            NetworkSecurityProfileOptions.getCertificateFlagsDefault(networkSecurityProfileOptions.getDefaults())
                .addKnownFlags(InsStackCertificateFlag.DONT_REQUEST_CLIENT)
        ));
        initialization.setNetworkSecurityProfileOptions(networkSecurityProfileOptions.build());

        final SipRegistrarOptions.Builder sipRegistrarOptions = initialization.getSipRegistrarOptions().newBuilder();
        // The registrar of this preset is set to maintain flows.
        sipRegistrarOptions.setMaintainFlows(true);
        initialization.setSipRegistrarOptions(sipRegistrarOptions.build());

        result.setInitialization(initialization.build());

        final PagesOptions.Builder pages = result.getPages().newBuilder();

        final WhitelistPageOptions.Builder whitelist = pages.getWhitelist().newBuilder();
        // An empty set means no SIP interconnection has the whitelist activated.
        whitelist.setActivatedForSipInterconnections(ImmutableSet.of());
        pages.setWhitelist(whitelist.build());

        final PortsPageOptions.Builder ports = pages.getPorts().newBuilder();
        ports.setVisible(true);
        pages.setPorts(ports.build());

        final NatTraversalPageOptions.Builder natTraversal = pages.getNatTraversal().newBuilder();
        natTraversal.setVisible(true);
        pages.setNatTraversal(natTraversal.build());

        final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
        // The interconnection type is fixed to REGISTRAR here, while the page itself is hidden.
        sipInterconnection.setType(SipInterconnectionType.REGISTRAR);
        sipInterconnection.setVisible(false);
        pages.setSipInterconnection(sipInterconnection.build());

        final SipPhonesRegistrarPageOptions.Builder sipPhonesRegistrar = pages.getSipPhonesRegistrar().newBuilder();
        sipPhonesRegistrar.setVisible(true);
        sipPhonesRegistrar.setNewInstanceComment("WebRTC Phones");
        // CREATE_NEW selects a new phones registrar instead of an existing one; the comment set
        // above labels that new instance.
        sipPhonesRegistrar.setSelection(SipPhonesRegistrarSelection.CREATE_NEW);
        pages.setSipPhonesRegistrar(sipPhonesRegistrar.build());

        final WebrtcWebsocketConnectionPageOptions.Builder webrtcWebsocketConnection = pages.getWebrtcWebsocketConnection().newBuilder();
        webrtcWebsocketConnection.setVisible(true);
        pages.setWebrtcWebsocketConnection(webrtcWebsocketConnection.build());

        final CertificateAndPrivateKeyPageOptions.Builder certificateAndPrivateKey = pages.getCertificateAndPrivateKey().newBuilder();
        certificateAndPrivateKey.setVisible(true);
        // The certificate page is both shown and activated.
        certificateAndPrivateKey.setActivated(true);
        pages.setCertificateAndPrivateKey(certificateAndPrivateKey.build());

        result.setPages(pages.build());

        return result.build();
    }

    /**
     * The private constructor keeps callers on getInstance.
     */
    private SipBasedWebrtcPreset() {
    }

}

/*
 * Builds, once, a telephony stack preset for a jtel SIP system and returns it through getInstance.
 * The initialization branch uses standard media negotiation defaults but limits the IMN transport
 * flags, and it sets a minimum for SIP transaction Timer A. The page branch moves the SIP ports to
 * 5090 and 5091, fixes a hidden trunk interconnection, and ties the AoR fields of SIP registration
 * to other wizard values. Nested sections are read, copied into builders, changed and set back,
 * innermost first, before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.imn.ImnOptions;
import de.galberex.xzwo.imn.ImnTransportFlag;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipta.SiptaOptions;

/**
 * The preset instance Sip System Jtel.
 */
public final class SipSystemJtelPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("04f0db76-5f9f-4809-a853-b79545c8b3cf"), "jtel");
        // Initialization
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        // Initialization -> Media Negotiation via SDP
        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
        // The STANDARD defaults are chosen first so that the fallback on the next line matches
        // them.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.STANDARD);
        // When no IMN transport options are set yet, orDefault falls back to the default that
        // belongs to STANDARD, so newBuilder always gets a value and is never called on an absent
        // option.
        final ImnOptions.Builder imnOptionsBuilder = mediaNegotiationViaSdpOptionsBuilder.getTransportImnOptions().orDefault(MediaNegotiationViaSdpOptions.getTransportImnOptionsDefault(MnsDefaults.STANDARD)).newBuilder();
        // The transport flags are set to exactly UDP and UDP_NEGOTIATED_PEERS_ONLY.
        imnOptionsBuilder.setTransportFlags(PbFlagSet.of(ImnTransportFlag.UDP, ImnTransportFlag.UDP_NEGOTIATED_PEERS_ONLY));
        mediaNegotiationViaSdpOptionsBuilder.setTransportImnOptions(imnOptionsBuilder.build());
        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        // Initialization -> SIP
        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        // The same fallback applies to the transaction options: if none are stored, the builder
        // starts from SipOptions' default transaction options.
        final SiptaOptions.Builder transactionOptionsBuilder = sipOptionsBuilder.getTransactionOptions().orDefault(SipOptions.getTransactionOptionsDefault()).newBuilder();
        // Only the Timer A minimum is changed, to 1000; the other transaction settings keep the
        // starting values.
        transactionOptionsBuilder.setTimerAMin(1000);
        sipOptionsBuilder.setTransactionOptions(transactionOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());
        // Pages
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // Pages -> Ports
        final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
        // Each plain port is paired with a TLS port one higher, 5090 with 5091.
        portsPageOptionsBuilder.setTransportPort(5090);
        portsPageOptionsBuilder.setTransportTlsPort(5091);
        // The auto-adjustment initialization values repeat the same two ports, so the wizard's
        // starting ports and its fixed ports agree.
        portsPageOptionsBuilder.setTransportPortAutoAdjustmentInitialization(5090);
        portsPageOptionsBuilder.setTransportTlsPortAutoAdjustmentInitialization(5091);
        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        // Pages -> SIP interconnection
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The interconnection type is fixed to TRUNK, and the page is hidden.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        // Pages -> SIP registration
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // Only the AoR user info and AoR host adjustments are set. No registrar IRI adjustment is
        // set here, so the AoR host follows whatever registrar IRI the wizard holds.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
            SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the single object built in the static block.
     */
    public static TelephonyStackPreset getInstance() { return INSTANCE; }

    /**
     * Default constructor override to avoid instantiation.
     */
    private SipSystemJtelPreset() { }
}

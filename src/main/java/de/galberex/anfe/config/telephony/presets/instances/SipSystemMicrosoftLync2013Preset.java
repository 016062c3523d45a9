/*
 * Builds one fixed telephony stack preset during class initialization and returns that same result
 * from getInstance. The static block works through nested builders from the outside in. Each
 * section is copied from its parent's current value with newBuilder, changed, built, and stored
 * back with its setter before the parent is built. The initialization defaults are finished first,
 * then the wizard pages, and the finished preset goes into INSTANCE.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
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
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipbn.SipbnTransport;
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;

public final class SipSystemMicrosoftLync2013Preset {

    /**
     * Assigned once, at the end of the static block. The JVM's class-initialization guarantee
     * makes the value visible to every caller of getInstance. An exception in the block fails
     * class loading instead of leaving this null.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Builds nothing, so every call returns the same object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {

        // The preset name is parsed from a fixed identifier string, and the second argument is the
        // display label.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("A0835213-7996-455C-AAB9-EF0965E6A6F8"),
                "Microsoft Lync 2013"
        );

        // Starts from the preset's current initialization options, so sections not touched below
        // keep their values.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.
                getInitialization().
                newBuilder();

        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.
                getMediaNegotiationViaSdpOptions().
                newBuilder();

        // Only the defaults selector changes here. The next step must write the built result back
        // into initializationBuilder, or this change is lost.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.MICROSOFT_LYNC);

        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.
                getSipOptions().
                newBuilder();
        
        // Transport options sit inside the SIP options. They must be set into sipOptionsBuilder
        // before that builder is built and stored, or the transport defaults would be dropped.
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.
                getTransportOptions().
                newBuilder();

        sipTransportOptionsBuilder.setDefaults(SiptpDefaults.MICROSOFT_LYNC);

        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());

        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.
                getSipUserAgentOptions().
                newBuilder();

        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.MICROSOFT_LYNC);

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // Runs after all three initialization sections are written back, because build captures
        // the builder's state at this point.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.
                getPages().
                newBuilder();

        // This builder is not derived from pagesOptionsBuilder.getPorts(). Any ports-page setting
        // not set below takes this new builder's starting values, not the page's current ones.
        final PortsPageOptions.Builder portsPageOptionsBuilder = PortsPageOptions.Builder.newInstance();

        portsPageOptionsBuilder.setTransportPort(5090);

        portsPageOptionsBuilder.setTransportTlsPort(5091);

        // The auto-adjustment start values equal the fixed ports above: 5090 for plain transport
        // and 5091 for TLS.
        portsPageOptionsBuilder.setTransportPortAutoAdjustmentInitialization(5090);
        portsPageOptionsBuilder.setTransportTlsPortAutoAdjustmentInitialization(5091);

        pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.
                getRemoteSipDomain().
                newBuilder();

        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.
                getSipInterconnection().
                newBuilder();

        // The type is fixed to trunk and the page hidden, so the wizard offers no other
        // interconnection type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.
                getSipRegistration().
                newBuilder();

        // The AOR user info comes from the client authentication user name, and the AOR host comes
        // from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
        );

        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
        );

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Last step. A builder change made after this point would not reach INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns a new domain option on each call, though the static block calls it only once. The
     * type is host-port-transport with port 5068 over TCP, and no host is set here.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        return SipDomainOptions.Builder.newInstance().
                setType(SipDomainType.HOST_PORT_TRANSPORT).
                setPort(5068).
                setTransport(SipbnTransport.TCP, true).
                build();
    }

    /**
     * Private and empty so the class is used only through its static members.
     */
    private SipSystemMicrosoftLync2013Preset() {

        // Do nothing.
    }
}

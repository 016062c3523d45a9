/*
 * Builds one fixed telephony stack preset during class initialization and returns that single
 * result from getInstance. The static block fills nested builders from the inside out. The media
 * negotiation, transport and user-agent defaults are set into the initialization options first.
 * The ports, remote SIP domain, interconnection and registration pages come next. Each section is
 * copied with newBuilder, changed, built and stored back with its setter before its parent is
 * built, so the order of the set and build calls matters.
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

public final class SipSystemMicrosoftSkypeForBusinessPreset {

    /**
     * Set once, at the end of the static block. Class initialization makes it visible to all
     * threads, and an exception while building fails class loading instead of leaving it null.
     */
    private static final TelephonyStackPreset INSTANCE;

    /**
     * Returns the prebuilt preset without building anything, so every call gives the same object.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {

        // The name is parsed from a fixed identifier string, and the second argument is the
        // display label.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(
                TelephonyStackPresetName.newInstance("66E1E6BD-2C9A-4A22-86A5-FB9D16FD56AF"),
                "Microsoft Skype for Business"
        );

        // Copies the preset's current initialization options, so sections left alone here keep
        // their values.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.
                getInitialization().
                newBuilder();

        final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.
                getMediaNegotiationViaSdpOptions().
                newBuilder();

        // Only the defaults selector is set. The built options must be written back into
        // initializationBuilder, or this change is lost.
        mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.MICROSOFT_SKYPE_FOR_BUSINESS);

        initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());

        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.
                getSipOptions().
                newBuilder();

        // The transport options are nested in the SIP options. They must be stored in
        // sipOptionsBuilder before that builder is built, or the transport defaults would not
        // reach the preset.
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.
                getTransportOptions().
                newBuilder();

        sipTransportOptionsBuilder.setDefaults(SiptpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS);

        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());

        initializationBuilder.setSipOptions(sipOptionsBuilder.build());

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.
                getSipUserAgentOptions().
                newBuilder();

        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.MICROSOFT_SKYPE_FOR_BUSINESS);

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // Comes after all three sections are written back, because build takes the builder's state
        // at this moment.
        presetBuilder.setInitialization(initializationBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.
                getPages().
                newBuilder();

        // Derived from the current ports page, so any ports setting not changed below keeps its
        // value.
        final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.
                getPorts().
                newBuilder();

        portsPageOptionsBuilder.setTransportPort(5090);

        portsPageOptionsBuilder.setTransportTlsPort(5091);

        // The auto-adjustment start values repeat the fixed ports: 5090 for plain transport and
        // 5091 for TLS.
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

        // Fixed to trunk with the page hidden, so the wizard offers no other interconnection type.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);

        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.
                getSipRegistration().
                newBuilder();

        // The AOR user info is taken from the client authentication user name, and the AOR host
        // from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME
        );

        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI
        );

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Final step. Later builder changes would not reach INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Creates a new domain option per call, and the static block uses it once. The type is
     * host-port-transport with port 5068 over TCP, and no host is given.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        return SipDomainOptions.Builder.newInstance().
                setType(SipDomainType.HOST_PORT_TRANSPORT).
                setPort(5068).
                setTransport(SipbnTransport.TCP, true).
                build();
    }

    /**
     * Private and empty so the class is only used through its static members.
     */
    private SipSystemMicrosoftSkypeForBusinessPreset() {

        // Do nothing.
    }
}

/*
 * Builds, once per class initialization, a SIP-system preset whose initialization picks the
 * MICROSOFT_LYNC defaults set for SDP media negotiation, the SIP transport layer and the SIP user
 * agent. Its pages fix the transport ports and their auto-adjustment start values, and set a
 * remote SIP domain given by port and transport. They also fix a hidden trunk interconnection and
 * the registration address-of-record auto-adjustments. The remote domain comes from a private
 * helper called only from the static block. Nested builders are built and set on their parents
 * before the preset is built into a static final field.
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

public final class SipSystemMicrosoftLync2010Preset {

    /**
     * Assigned once in the static block; every getInstance call returns this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {

        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("CC30EB38-9C6E-479D-B7C6-842030474E68"), "Microsoft Lync 2010");

        // Each of the three initialization groups gets the MICROSOFT_LYNC selection from its own
        // defaults type (MnsDefaults, SiptpDefaults, SipuaDefaults). The three groups must agree
        // on that selection.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptionsBuilder = initializationBuilder.getMediaNegotiationViaSdpOptions().newBuilder();
            {
                mediaNegotiationViaSdpOptionsBuilder.setDefaults(MnsDefaults.MICROSOFT_LYNC);
            }
            initializationBuilder.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptionsBuilder.build());
        }
        {
            SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
            {
                // The transport options are nested inside the SIP options: their builder result is
                // set on the SIP options builder, which is then built and set on the
                // initialization builder.
                SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                {
                    sipTransportOptionsBuilder.setDefaults(SiptpDefaults.MICROSOFT_LYNC);
                }
                sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
            }
            initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        {
            SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            {
                sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.MICROSOFT_LYNC);
            }
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }
        // Must be set before presetBuilder.build() so the initialization changes are part of the
        // preset.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            {
                // Ports 5090 and 5091 are set as the transport port and the TLS port. The
                // auto-adjustment start values repeat the same two numbers, so changing one pair
                // without the other makes them disagree.
                portsPageOptionsBuilder.setTransportPort(5090);
                portsPageOptionsBuilder.setTransportTlsPort(5091);
                /* initial values for the port auto-adjustment */
                portsPageOptionsBuilder.setTransportPortAutoAdjustmentInitialization(5090);
                portsPageOptionsBuilder.setTransportTlsPortAutoAdjustmentInitialization(5091);
            }
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            {
                // Only the domain is set on this page; its other settings keep the values taken
                // from the current pages options.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
            }
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        }
        {
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // TRUNK is fixed and the page hidden, so the interconnection type is not offered
                // for change.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // The AOR user info follows the client authentication user name, and the AOR host
                // follows the registrar IRI.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // By this point the initialization and pages results have both been set on presetBuilder,
        // and this build uses them.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Supplies the remote SIP domain as a HOST_PORT_TRANSPORT-type domain with port 5068 and TCP
     * transport, passing true as the second argument to setTransport. It is called once, from the
     * static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setType(SipDomainType.HOST_PORT_TRANSPORT)
                .setPort(5068)
                .setTransport(SipbnTransport.TCP, true)
                .build();
    }

    /**
     * Private so no instances exist; the class only holds INSTANCE.
     */
    private SipSystemMicrosoftLync2010Preset() { }

}

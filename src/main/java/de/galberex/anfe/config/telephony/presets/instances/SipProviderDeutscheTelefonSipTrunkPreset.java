/*
 * Builds one telephony stack preset for a SIP trunk provider when the class loads, and returns
 * that same object from getInstance. The static initializer starts from a provider preset builder
 * and edits two areas in turn. The first is the initialization options, which cover the SIP
 * transport flags and the user agent address mapping. The second is the page options, which cover
 * the remote domain, the interconnection type and the registration. Each area follows one cycle:
 * read the current options, copy them into a builder, change fields, build, then set the result
 * back on the parent builder, innermost first.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderDeutscheTelefonSipTrunkPreset {
    /**
     * Assigned exactly once, in the static block, so every getInstance call returns this same
     * object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("33230C64-7C28-49D1-960B-5B2659A015EE"),
                PbIdentifier.newInstance("33230C647C2849D1960B5B2659A015EE"),
                "Deutsche Telefon (SIP Trunk)",
                false
        );

        {
            final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            {
                // Changes to an inner builder reach the preset only when its build result is set
                // on the parent. A skipped set call silently keeps the previous options.
                final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
                {
                    final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
                    // Turns off TCP, TLS, moving UDP requests and responses over to TCP, and both
                    // WebSocket variants; none of these flags disables UDP itself.
                    sipTransportOptionsBuilder.setFlags(
                            SiptpFlag.DISABLE_TCP,
                            SiptpFlag.DISABLE_TLS,
                            SiptpFlag.DISABLE_UDP_TO_TCP_REQUEST,
                            SiptpFlag.DISABLE_UDP_TO_TCP_RESPONSE,
                            SiptpFlag.DISABLE_WS,
                            SiptpFlag.DISABLE_WSS
                    );
                    sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
                }
                initializationBuilder.setSipOptions(sipOptionsBuilder.build());
            }
            {
                final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
                // The outgoing To address is mapped from the REMOTE source while Ppi is mapped
                // from LOCAL, so the two values come from different sides.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
                sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
                // Support for the RFC 5806 Diversion header is switched off for this provider.
                sipUserAgentOptionsBuilder.setRfc5806Enabled(false);
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            presetBuilder.setInitialization(initializationBuilder.build());
        }
        {
            final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // The remote domain comes from the helper below, which uses the same IRI literal
                // as the registrar set on the registration page.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // Interconnection is fixed to registration, and the page is marked not visible.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.dtst.de");
                // The AoR user part follows the client authentication user name, and the AoR host
                // follows the registrar IRI set on the line above. Changing that registrar
                // therefore also moves the AoR host.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the shared preset built at class load; nothing is built per call.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Holds its own copy of the registrar IRI literal, so editing only one of the two leaves the
     * remote domain and the registrar pointing at different hosts.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip.dtst.de", true)
                .build();
    }

    /**
     * Private so the class is never instantiated; its only use is holding the preset.
     */
    private SipProviderDeutscheTelefonSipTrunkPreset() {
    }
}

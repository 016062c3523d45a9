/*
 * Builds one SIP-provider preset during class initialization and returns it from getInstance. The
 * static block first adjusts two user-agent settings and nests them into the initialization
 * options. It then configures the remote-domain, interconnection and registration pages inside the
 * pages options. Every sub-option is derived with newBuilder(), changed, built and stored with its
 * setter before the enclosing builder is built, and the final build assigns INSTANCE. The private
 * helper supplies the remote SIP domain, whose host is repeated in the registrar IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

@SuppressWarnings({"EtedEasybellIdentifier", "SpellCheckingInspection"})
public final class SipProviderEasybellBusinessBasicPreset {
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from the SIP-provider defaults; only the fields set below are changed.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("DD603E22-2E4A-4F08-8CC3-EE2BD69B5DA0"), "easybell Business basic", true);

        final de.galberex.anfe.config.telephony.presets.InitializationOptions.Builder initializationOptionsBuilder =
                presetBuilder.getInitialization()
                        .newBuilder();

        final de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationOptionsBuilder.getSipUserAgentOptions()
                        .newBuilder();

        // Turns off RFC 3311, the SIP UPDATE method, for this preset.
        sipUserAgentOptionsBuilder.setRfc3311Enabled(false);

        // Outgoing From gets two sources in this order, SIPST then LOCAL; other mappings keep
        // their defaults.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);

        initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationOptionsBuilder.build());

        final de.galberex.anfe.config.telephony.presets.PagesOptions.Builder pagesOptionsBuilder =
                presetBuilder.getPages()
                        .newBuilder();

        final de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();
        // The host of this domain is repeated in the registrar IRI below; keep both strings in
        // step.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();
        // Fixed to REGISTRATION, and the interconnection page is marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(de.galberex.anfe.config.telephony.presets.SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration()
                        .newBuilder();
        // Given explicitly, with no registrar auto-adjustment set. The AOR user part follows the
        // client authentication user name, and the AOR host follows this IRI.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.easybell.de");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Assigns the single preset once every nested builder above has been stored.
        INSTANCE = presetBuilder.build();
    }

    // Returns the preset built in the static block, the same object on each call.
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    // The IRI is passed with true; called once, from the static block.
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip.easybell.de", true)
                .build();
    }

    // Private and empty, so the class cannot be instantiated and getInstance is the only entry
    // point.
    private SipProviderEasybellBusinessBasicPreset() {
    }
}

/*
 * Defines a fixed preset for a VoIP SIP trunking provider. The preset sets the outgoing address
 * mapping of the SIP user agent at initialization level and then fixes the remote SIP domain,
 * interconnection and registration pages. Both parts use the same nesting: take the current
 * options from the parent builder, change them in their own builder, build them and set them back.
 * Initialization is stored in the preset before the pages builder is started, and the result is
 * kept in a constant that getInstance returns.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderImecomHandsipVoipSipTrunkingPreset {
    /**
     * Assigned once in the static block; every call to getInstance returns this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("787EAC2C-A021-4DFF-9D5C-6E7469108DF3"),
                "Imecom handSIP VoIP SIP Trunking", true);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // The outgoing From takes SIPST and then LOCAL, the outgoing Pai takes LOCAL alone, and
        // the outgoing To takes REMOTE; no incoming mapping is changed here.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // Comes after the user agent options have been set into initializationBuilder; no other
        // part of initialization is touched in this preset.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // The helper reads no static field, so it can run while INSTANCE is still unset.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        // The interconnection type is fixed to REGISTRATION and its page is hidden.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI auto-adjusts from the remote SIP domain and is given the same value as
        // that domain, sip:sip.handsip.com.
        sipRegistrationPageOptionsBuilder
                .setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.handsip.com");
        // The AOR user info comes from the client authentication user name, and the AOR host from
        // the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }
    
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the domain from a fresh builder, with true as the second setIri argument.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.handsip.com", true).build();
    }

    private SipProviderImecomHandsipVoipSipTrunkingPreset() {
        //nothing to do
    }
}

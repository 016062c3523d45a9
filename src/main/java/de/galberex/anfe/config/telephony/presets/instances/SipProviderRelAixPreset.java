/*
 * Builds one fixed preset for a SIP provider connected by registration, created once when the
 * class is initialized and returned by getInstance. The static block first edits the
 * initialization options, setting the SIP user agent to map the outgoing PPI from the local
 * address, and sets them back on the preset builder. It then edits the pages: the remote SIP
 * domain from a private helper, a hidden interconnection page of registration type, and
 * registration options whose registrar IRI equals that domain's IRI. Each section builder is taken
 * from its parent's current value, changed, built and set back before the parent is built.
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

public final class SipProviderRelAixPreset
{
    /**
     * Final and assigned only by the static initializer below, so all callers share one preset.
     */
    private final static TelephonyStackPreset INSTANCE;

    static
    {
        // @formatter:off
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                 TelephonyStackPresetName.newInstance("66458C81-91DB-42AE-96AE-FE46C9374D20")
               , "RelAix", true);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Only the outgoing PPI mapping is set here; no other user agent option is touched in this
        // preset.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // Initialization is set on the preset builder before the pages are edited. The two parts
        // are independent, but both must be set before the preset is built.
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is set to follow the remote SIP domain, and the explicit IRI on the
        // next line equals the domain IRI returned by the helper. Keep the two equal when editing
        // either.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.relaix.net");
        // The AOR user part and host come from the client authentication user name and from the
        // registrar IRI, not from values given here.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        // The pages are set only after the remote SIP domain, interconnection and registration
        // sections have been written back, so the preset holds all three.
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
        // @formatter:on
    }

    public static TelephonyStackPreset getInstance()
    {
        // Returns the same object on every call; no new preset is built here.
        return INSTANCE;
    }

    private SipProviderRelAixPreset()
    {
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////
    // REMOTE SIP DOMAIN
    // //////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        // Called once from the static block; each call builds a new domain options value.
        return SipDomainOptions.Builder.newInstance()
                                       .setIri("sip:sip.relaix.net", true)
                                       .build();
    }
}

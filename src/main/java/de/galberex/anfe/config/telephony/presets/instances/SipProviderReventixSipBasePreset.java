/*
 * Builds one fixed preset for a SIP provider connected by registration, made once in the static
 * initializer and returned by getInstance. Its initialization part sets several SIP user agent
 * address mappings: the incoming local address and the outgoing From and To addresses. The pages
 * part sets the remote SIP domain from a private helper, a hidden registration-type
 * interconnection page, and registration options whose registrar IRI equals the domain IRI. Unlike
 * some sibling presets, no registrar IRI auto adjustment is set. Section builders are built and
 * set back on their parent before the parent itself is built.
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
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderReventixSipBasePreset
{
    /**
     * Final and assigned once below, so getInstance always hands out this one object.
     */
    private final static TelephonyStackPreset INSTANCE;

    static
    {
        // @formatter:off
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                 TelephonyStackPresetName.newInstance("BEA571F1-119B-41FB-837C-960B109E0034")
               , "reventix SIPbase", true);
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // The incoming local address is taken from TARGET, then TO, in the order passed.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        // The outgoing From address draws on SIPST, then LOCAL, while the outgoing To address on
        // the next line uses only REMOTE.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        // The user agent options are written back before initialization is built, so the built
        // initialization includes all three mappings.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        // The interconnection page is hidden, with its type fixed to registration on the line
        // above.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI is given directly, with no auto adjustment tying it to the remote SIP
        // domain. To keep it equal to the helper's domain IRI, change both together.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sipbase.de");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        // The AOR user part comes from the client authentication user name, and the host from the
        // registrar IRI set above.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // This is the only assignment of the final field. A failure in any build call here would
        // make class initialization fail, and getInstance could then not be used.
        INSTANCE = presetBuilder.build();
        // @formatter:on
    }

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private SipProviderReventixSipBasePreset()
    {
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////////////////////////////////////
    // REMOTE SIP DOMAIN
    // //////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////

    private static SipDomainOptions getRemoteSipDomainSipDomain()
    {
        // Builds a new domain options value on each call; the static block calls it once.
        return SipDomainOptions.Builder.newInstance()
                                       .setIri("sip:sipbase.de", true)
                                       .build();
    }
}

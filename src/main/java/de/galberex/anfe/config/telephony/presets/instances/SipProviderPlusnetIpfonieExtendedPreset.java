/*
 * Builds one fixed telephony stack preset for a SIP provider that connects by registration. The
 * preset is created once, when the class is initialized, and getInstance hands out that single
 * object. The static block starts from a SIP provider preset builder and then edits the pages
 * options in nested steps: each section builder is taken from the pages builder's current value,
 * changed, built and set back. Only after that are the pages built and set on the preset. The
 * remote SIP domain comes from a private helper, and the registrar IRI is set to the same IRI as
 * that domain.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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

public final class SipProviderPlusnetIpfonieExtendedPreset
{
    /**
     * Assigned exactly once, by the static initializer, so every call to getInstance returns this
     * same object.
     */
    private final static TelephonyStackPreset INSTANCE;

    static
    {
        // @formatter:off
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                 TelephonyStackPresetName.newInstance("AE47755A-A397-4717-998E-4319B1BBE06B")
               , "Plusnet IPfonie Extended", false);
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        // The interconnection page is hidden while its type is fixed to registration just above.
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.ipfonie.de");
        // The registrar IRI on the line above equals the remote SIP domain IRI built by the helper
        // below. The address-of-record user part and host are tied to the client authentication
        // user name and to that registrar IRI rather than set here.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        // Pages are built only after the remote SIP domain, interconnection and registration
        // sections have been set back on the pages builder, so all three are in the value stored
        // on the preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
        // @formatter:on
    }

    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }

    private SipProviderPlusnetIpfonieExtendedPreset()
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
                                       .setIri("sip:sip.ipfonie.de", true)
                                       .build();
    }
}

/*
 * Defines, once at class load, a fixed preset for a SIP provider reached through registration, and
 * hands it out through getInstance. Unlike the other presets here, it leaves the initialization
 * options untouched and edits only page options. Those edits set the remote SIP domain, a hidden
 * registration interconnection type, a registrar IRI, and address-of-record rules. The page
 * options are collected in one builder and written back before the final build.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderMyTweakSipTrunkPreset {

    /**
     * Eagerly built in the static block; every getInstance call returns this one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("C4A0275B-7B65-4F29-AA31-45A539DE3A45"), "my Tweak SIP Trunk", true);

        // There is no initialization step, so the initialization options stay as
        // newSipProviderInstance created them.
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Registration type is fixed, and hiding the page keeps it from being changed.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI uses the same host as the remote SIP domain and is marked for
        // adjustment from that domain. Changing one host without the other would let the two
        // disagree.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:mgw1.mytweak.at");
        // The address-of-record user part comes from the client authentication user name and its
        // host from the registrar IRI above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // Writes back the pages; without this line INSTANCE would carry only the starting page
        // options.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    private SipProviderMyTweakSipTrunkPreset() {
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // The remote SIP domain host matches the registrar IRI set in the static block.
        return SipDomainOptions.Builder.newInstance().setIri("sip:mgw1.mytweak.at", true).build();
    }
}

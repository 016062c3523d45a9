/*
 * Defines a fixed preset for a fax SIP trunking provider that changes only the setup pages and
 * takes no initialization options from its own code. The static initializer adjusts the remote SIP
 * domain, interconnection and registration pages in turn. It writes each page back into the pages
 * builder and stores the built preset in a constant that getInstance returns.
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

public final class SipProviderImecomHandsipT38FaxSipTrunkingPreset {
    /**
     * Set once in the static block; getInstance returns this same object on every call.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("45654E4E-E79C-4A2E-A4FF-C5FA184C4F58"),
                "Imecom handSIP T.38 Fax SIP Trunking", true);
        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // The helper reads no static field, so calling it from the static block works even though
        // INSTANCE is still unset.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registrar IRI auto-adjusts from the remote SIP domain and is given the same value as
        // that domain, sip:fax.handsip.com.
        sipRegistrationPageOptionsBuilder
                .setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:fax.handsip.com");
        // The AOR is split in two: the user info follows the client authentication user name, and
        // the host follows the registrar IRI.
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
     * Uses a fresh SipDomainOptions builder with the two-argument setIri, the second argument
     * being true.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance().setIri("sip:fax.handsip.com", true).build();
    }

    private SipProviderImecomHandsipT38FaxSipTrunkingPreset() {
        //nothing to do
    }
}

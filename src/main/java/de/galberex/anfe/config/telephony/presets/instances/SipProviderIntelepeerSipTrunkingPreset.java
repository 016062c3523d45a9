/*
 * Builds one SIP provider preset when the class is loaded and returns that same object from
 * getInstance. It changes page options only: the remote SIP domain comes from a helper, the
 * interconnection page is fixed to a hidden trunk, and registration address-of-record parts are
 * filled from the credentials user name and the registrar IRI.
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

public final class SipProviderIntelepeerSipTrunkingPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {

        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("9FD1C472-55C2-46E5-8922-FEF30B883ACA"),
                "IntelePeer SIP Trunking",
                false
        );

        // Page options are copied into a builder, each page is rebuilt and set back, and the
        // result replaces the preset's pages; initialization options are left as
        // newSipProviderInstance set them.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Type and visibility are set on one builder, so both end up in the same page options
        // object.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());


        // Assigned last, after every page builder has been stored, so the built preset reflects
        // all the settings above.
        INSTANCE = presetBuilder.build();

    }

    public static TelephonyStackPreset getInstance() {

        return INSTANCE;

    }

    /**
     * The domain IRI here is a numeric address rather than a host name; the true flag is passed
     * the same way as in the other provider presets in this package.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {

        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:68.68.116.63", true)
                .build();

    }


    /**
     * Blocks instantiation; the class only holds the static preset.
     */
    private SipProviderIntelepeerSipTrunkingPreset() {

    }

}

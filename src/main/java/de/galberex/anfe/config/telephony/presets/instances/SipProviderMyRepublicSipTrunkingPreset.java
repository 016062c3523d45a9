/*
 * Defines, once at class load, a fixed preset for a SIP trunk provider and hands it out through
 * getInstance. The static block copies the preset's initialization and rebuilds it with no
 * changes. It then edits the page options: the remote SIP domain, a hidden trunk interconnection
 * type, and address-of-record adjustment rules. Each edited part is written back into the preset
 * builder before the final build.
 */
package de.galberex.anfe.config.telephony.presets.instances;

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

public final class SipProviderMyRepublicSipTrunkingPreset {

    /**
     * Single shared preset created eagerly in the static block and returned as-is by getInstance.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("76EBA5C0-E12D-4224-8C0E-834578C639D4"), "MyRepublic SIP Trunking", true);

        // The initialization is opened and rebuilt without any setter, so it keeps the starting
        // values from newSipProviderInstance.
        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Trunk type is fixed, and the page is hidden so the user cannot choose registration
        // instead.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // Registration page rules are set even though the type is trunk. The address-of-record
        // user comes from the client authentication user name and its host from the registrar IRI,
        // and no registrar IRI is set in this class.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // Page options must be set before build, or the edits above are not part of INSTANCE.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    private SipProviderMyRepublicSipTrunkingPreset() {
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Remote SIP domain for this provider, with the boolean argument true as in the other
        // presets.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.myrepublic.com.sg", true).build();
    }
}

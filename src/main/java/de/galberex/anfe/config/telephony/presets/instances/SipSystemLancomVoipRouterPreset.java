/*
 * Builds, once, a telephony stack preset for a Lancom VoIP router used as a SIP system and returns
 * it through getInstance. The initialization branch rebuilds the telephony-via-SIP address mapping
 * with three flags and wraps it in a new map and a new options object. The page branch picks a
 * registrar interconnection and chains the SIP registration fields to the remote SIP domain and to
 * the client authentication user name. The preset is built only after both branches are set back.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * The preset instance Sip System Lancom VoIP Router.
 */
public final class SipSystemLancomVoipRouterPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        // The factory takes the fixed UUID name and a text argument in place of separate comment
        // and environment type calls.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("665A43EC-62E6-4047-8539-A7E716CC835A"), "Lancom VoIP Router");
        // Initialization
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        // Initialization -> Telephony via SIP
        final TelephonyViaSipMapAddress address = initializationBuilder.getTelephonyViaSipOptions().getMap().getAddress()
                .newBuilder()
                .setFlags(TelsipMapAddressFlag.SIP_USER, TelsipMapAddressFlag.SIP_USER_LOCAL_TRANSPORT_IRI, TelsipMapAddressFlag.DISPLAY_NAME)
                .build();
        // The map is read again from the same source, and only its address is replaced with the
        // one built above.
        final TelephonyViaSipMap map = initializationBuilder.getTelephonyViaSipOptions().getMap()
                .newBuilder()
                .setAddress(address)
                .build();
        // A fresh options builder is used here rather than newBuilder on the current options, so
        // only the map is carried over. Every other telephony-via-SIP field gets what newInstance
        // starts with.
        initializationBuilder.setTelephonyViaSipOptions(TelephonyViaSipOptions.Builder.newInstance().setMap(map).build());
        presetBuilder.setInitialization(initializationBuilder.build());
        // Pages
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // Pages -> SIP interconnection
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The REGISTRAR type is the only change on this page, so its visibility is left unchanged.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        // Pages -> SIP registration
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // This is a chain: the registrar IRI follows the remote SIP domain, the AoR host follows
        // that IRI, and the AoR user info follows the client authentication user name.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder
                .setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same object on every call.
     */
    public static TelephonyStackPreset getInstance() { return INSTANCE; }

    /**
     * Default constructor override to avoid instantiation.
     */
    private SipSystemLancomVoipRouterPreset() { }
}

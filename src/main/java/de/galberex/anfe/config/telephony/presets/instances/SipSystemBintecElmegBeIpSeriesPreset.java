/*
 * Builds one SIP-system TelephonyStackPreset in the static initializer and serves it through
 * getInstance. The initialization step sets the telephony-via-SIP map address flags. It builds an
 * address with three TelsipMapAddressFlag values, places the address in a map, and wraps the map
 * in telephony-via-SIP options that replace those on the initialization builder. The pages step
 * sets the SIP interconnection type to REGISTRAR and gives the registration page three auto
 * adjustments: registrar IRI, AOR user info and AOR host. Inner values are always built before the
 * builders that receive them, and the preset is built last.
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
 * Preset for bintec elmeg be.IP Series.
 */
public final class SipSystemBintecElmegBeIpSeriesPreset {

    /**
     * Written once in the static block; every getInstance call returns it.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder;
        presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("BD5D86A7-A044-4A7D-906E-74F30E92CF8D"), "bintec elmeg be.IP Series");

        InitializationOptions.Builder initializationBuilder;
        initializationBuilder = presetBuilder.getInitialization().newBuilder();
        {
            TelephonyViaSipMapAddress address;
            // The address builder starts from the map address the initialization builder's
            // telephony-via-SIP options hold now. All three flags are passed in one setFlags call.
            address = initializationBuilder.getTelephonyViaSipOptions().getMap().getAddress().newBuilder()
                    .setFlags(
                            TelsipMapAddressFlag.SIP_USER,
                            TelsipMapAddressFlag.SIP_USER_LOCAL_TRANSPORT_IRI,
                            TelsipMapAddressFlag.DISPLAY_NAME
                    )
                    .build();

            TelephonyViaSipMap map;
            // The map builder is also derived from the current map. It receives the finished
            // address, so the address has to be built first.
            map = initializationBuilder.getTelephonyViaSipOptions().getMap().newBuilder()
                    .setAddress(address)
                    .build();

            // The options come from Builder.newInstance() rather than from the current
            // telephony-via-SIP value, with only the map set on them.
            initializationBuilder.setTelephonyViaSipOptions(
                    TelephonyViaSipOptions.Builder
                            .newInstance().setMap(map)
                            .build());
        }
        // Stores the edited initialization; without this call the map flags would not reach the
        // preset.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder;
        pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            // SIP interconnection
            SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder;
            sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            {
                // This preset uses REGISTRAR as its interconnection type and does not call
                // setTypesVisible.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);
            }
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

            // SIP registration
            SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder;
            sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            {
                // The registrar IRI is adjusted from the remote SIP domain; this preset sets no
                // registrar IRI or remote SIP domain of its own.
                sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // Together with the registrar IRI adjustment above, this ties the AOR host to the
                // registrar IRI, which in turn is adjusted from the remote SIP domain.
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            }
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built after both setInitialization and setPages, so the stored preset includes both
        // sections.
        INSTANCE = presetBuilder.build();
    }


    /**
     * Returns the preset built during class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }


    /**
     * Private so the class cannot be instantiated.
     */
    private SipSystemBintecElmegBeIpSeriesPreset() {
    }
}

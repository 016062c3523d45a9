/*
 * Creates a single SIP provider preset of trunk type once, when the class is loaded, and serves it
 * through getInstance. It changes the user-agent address mapping in the initialization options,
 * and it changes the interconnection and registration pages. It sets no remote SIP domain page, so
 * that page keeps whatever newSipProviderInstance gave it. Each nested options object is copied
 * into a builder, adjusted, built and stored back before its parent is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderInterouteSipTrunkPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {

        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("C4BB5765-D08D-4E63-95AE-5EE9F5E6BB4B"),
                "Interoute (SIP Trunk)",
                false
        );

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Four mappings are set: incoming local from TARGET then TO, outgoing From from SIPST then
        // LOCAL, outgoing Pai from SIPST alone, and outgoing To from REMOTE.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.SIPST);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // The built initialization options must be stored before presetBuilder.build() runs;
        // otherwise the mapping changes above are lost.
        presetBuilder.setInitialization(initializationBuilder.build());


        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Only type and visibility change on this page; everything else comes from the page
        // options the preset builder started with.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The address-of-record user part follows the client authentication user name, and the
        // host part follows the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());


        INSTANCE = presetBuilder.build();

    }

    public static TelephonyStackPreset getInstance() {

        return INSTANCE;

    }


    /**
     * Private so the class cannot be instantiated; access goes through getInstance.
     */
    private SipProviderInterouteSipTrunkPreset() {

    }

}

/*
 * Builds one SIP system TelephonyStackPreset at class initialization and returns that object from
 * getInstance. It follows the same builder chain as the other presets: user agent options into
 * initialization options, then page options, each built and set back on its parent before the
 * preset itself is built. It differs by adding explicit address mappings to the user agent
 * options. For incoming requests it takes the local and remote destination addresses from the
 * TARGET and TO sources. For outgoing requests it fills From from SIPST and LOCAL and fills To
 * from REMOTE.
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
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * The {@link TelephonyStackPreset} instance for the Alcatel-Lucent OXO Connect.
 *
 * It sets explicit address mappings for incoming and outgoing SIP requests.
 */
public final class SipSystemAlcatelLucentOxoConnectPreset {

    /**
     * Assigned once in the static block, so getInstance always hands back the same reference.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("2007E7C6-5566-4444-9E11-F019BA59C9DC"), "Alcatel-Lucent OXO Connect");

        // Changes made on these builders reach the preset only through the set calls that follow,
        // so the order is: build the inner options, set them, then build the outer ones.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.ALCATEL);
        // RFC 4916 is stated explicitly after the ALCATEL defaults are selected.
        sipUserAgentOptionsBuilder.setRfc4916Enabled(false);
        // Each mapping call lists its sources in the order shown. This call and the next one give
        // the same two sources, TARGET and TO, for the local and the remote destination address of
        // incoming requests.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        // Outgoing From is given two sources, SIPST and LOCAL, while outgoing To below is given
        // only REMOTE.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // The page settings match the OmniPCX Office preset: a trunk interconnection and
        // registration address-of-record adjustment.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The user part comes from the authentication user name and the host from the registrar
        // IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // A failure in any step above makes class initialization fail.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so no instances exist beyond the shared preset.
     */
    private SipSystemAlcatelLucentOxoConnectPreset() {
    }
}

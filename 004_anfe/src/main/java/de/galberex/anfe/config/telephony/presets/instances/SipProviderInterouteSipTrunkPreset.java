/*
 * Builds one TelephonyStackPreset for a SIP trunk provider during class initialization, and
 * getInstance returns that same object. createInstance edits the SIP user agent address mapping
 * under initialization, then the interconnection and registration pages. It sets no remote SIP
 * domain and no transport options, unlike the inexio preset. Each block turns the current options
 * into a builder, applies its edits and hands the rebuilt options back to the parent builder
 * before the preset is built.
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
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderInterouteSipTrunkPreset {

    /**
     * Evaluated once during static initialization; every getInstance call returns this object.
     */
    private final static TelephonyStackPreset INSTANCE = createInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The name and PbIdentifier share the same hex digits, with and without hyphens, and the last
     * factory argument is false.
     */
    private static TelephonyStackPreset createInstance() {

        // Mode
        TelephonyStackPreset.Builder telephonyStackPresetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("C4BB5765-D08D-4E63-95AE-5EE9F5E6BB4B"),
                PbIdentifier.newInstance("C4BB5765D08D4E6395AE5EE9F5E6BB4B"),
                "Interoute (SIP Trunk)",
                false);


        // Initialization
        {
            // All four address-mapping edits below go into this one initialization builder before
            // it is rebuilt.
            InitializationOptions.Builder initializationBuilder = telephonyStackPresetBuilder.getInitialization().newBuilder();

            // SIP User Agent
            {
                SipUserAgentOptions.Builder sipUserAgentBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
                // The incoming local address takes TARGET and then TO as sources, the same pair
                // the inexio preset uses.
                sipUserAgentBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
                // The outgoing From mapping gets SIPST followed by LOCAL, while PAI below gets
                // SIPST alone, so the two mappings differ only in that second source.
                sipUserAgentBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
                sipUserAgentBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.SIPST);
                // The outgoing To mapping is taken from REMOTE, as in the inexio preset.
                sipUserAgentBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
                initializationBuilder.setSipUserAgentOptions(sipUserAgentBuilder.build());
            }

            // Written back after the user agent block, so the rebuilt initialization carries its
            // mapping changes.
            telephonyStackPresetBuilder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            PagesOptions.Builder pagesBuilder = telephonyStackPresetBuilder.getPages().newBuilder();

            // SIP Interconnection
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
                // Fixes the interconnection type to TRUNK and hides the interconnection page.
                sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionBuilder.setVisible(false);
                pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
            }

            // SIP Registration
            {
                SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
                // The AOR user info is auto-adjusted from the client authentication user name, and
                // the host from the registrar IRI; no registrar IRI is set in this preset.
                sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
            }

            telephonyStackPresetBuilder.setPages(pagesBuilder.build());
        }

        // Builds the preset from the initialization and pages written back above.
        return telephonyStackPresetBuilder.build();
    }

    /**
     * The private constructor keeps callers on getInstance.
     */
    private SipProviderInterouteSipTrunkPreset() {
    }

}

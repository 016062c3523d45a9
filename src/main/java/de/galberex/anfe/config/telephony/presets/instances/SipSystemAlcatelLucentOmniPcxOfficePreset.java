/*
 * Builds one TelephonyStackPreset for a SIP system during class initialization and returns that
 * same object from every getInstance call. The static block works through nested builders: it
 * turns each options value into a builder, changes it, rebuilds it and sets it back on its parent.
 * One chain runs from the user agent options up through the initialization options, and a second
 * runs from the page options up to the preset builder. The result uses the ALCATEL user agent
 * defaults with RFC 4916 turned off and a trunk interconnection.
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

/**
 * The {@link TelephonyStackPreset} instance for the Alcatel-Lucent OmniPCX Office (OXO).
 */
public final class SipSystemAlcatelLucentOmniPcxOfficePreset {

    /**
     * Assigned exactly once, in the static block below, so all callers share one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name is fixed text, so each run of the program produces the same name for
        // this preset.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("041A8C77-6CAD-46A1-B5AB-47C57F6774CB"), "Alcatel-Lucent OmniPCX Office (OXO)");

        // Each builder starts from the options its parent builder holds at this point. Edits reach
        // the preset only through the matching set call, so dropping one of those calls silently
        // loses that level's changes.
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.ALCATEL);
        // RFC 4916 is given explicitly here, on top of the chosen defaults.
        sipUserAgentOptionsBuilder.setRfc4916Enabled(false);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());

        // The page options follow the same get, newBuilder, build, set pattern, independent of the
        // initialization chain above.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // The registration page derives the address-of-record user part from the authentication
        // user name and its host from the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // If any step above throws, class initialization fails and later uses of this class fail
        // as well.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Private, so the class only holds the shared instance.
     */
    private SipSystemAlcatelLucentOmniPcxOfficePreset() {
    }
}

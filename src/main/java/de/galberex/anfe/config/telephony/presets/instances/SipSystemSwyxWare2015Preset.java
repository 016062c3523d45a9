/*
 * Builds one telephony stack preset for a SIP system when the class is initialized and hands it
 * out through getInstance. The static block edits the initialization options first (SIP address
 * mapping flags, server authentication defaults and incoming RFC 3515 inhibit settings), then the
 * page options (interconnection type and registration auto-adjustments). Each nested options
 * object is read from its enclosing builder, reopened with newBuilder, changed, built and passed
 * back to the enclosing setter. INSTANCE is built last, after both sections have been set back.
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
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.xzwo.sipauth.SipauthDefaults;
import de.galberex.xzwo.sipua.dialog.SipuaDialogInhibitFlag;
import de.galberex.xzwo.telsip.map.TelsipMapAddressFlag;

/**
 * Holds the preset for SIP systems with the name {@code SwyxWare}.
 */
public final class SipSystemSwyxWare2015Preset {

    /**
     * Holds the finished preset. As a static final field it is assigned exactly once, by the
     * static block, and every caller shares this one object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Creates the builder as a SIP-system preset with a fixed name made from a constant
        // string, plus the label shown for it. Every later step edits options that this builder
        // starts with.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("40210C5E-1A05-4BFF-82F5-D4E66CC67678"), "SwyxWare");

        // --------------------------------------------------------------------------------------------------------------------
        // INITIALIZATION OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        {
            // Enable the annotation of the display name in SIP URIs.
            final TelephonyViaSipMapAddress address = initializationBuilder.getTelephonyViaSipOptions().getMap().getAddress().newBuilder().setFlags(TelsipMapAddressFlag.SIP_USER,
                            TelsipMapAddressFlag.SIP_USER_LOCAL_TRANSPORT_IRI, TelsipMapAddressFlag.DISPLAY_NAME).build();
            // The new address goes into a map built from the existing map's builder, so the map's
            // other settings come from that builder.
            final TelephonyViaSipMap map = initializationBuilder.getTelephonyViaSipOptions().getMap().newBuilder().setAddress(address).build();
            // Unlike the other sections, the telephony-via-SIP options come from
            // Builder.newInstance() rather than from the current options. Apart from the map, they
            // hold whatever a fresh builder starts with.
            initializationBuilder.setTelephonyViaSipOptions(TelephonyViaSipOptions.Builder.newInstance().setMap(map).build());
        }

        // Keeps the current server-side SIP authentication options but replaces their defaults
        // with the SipauthDefaults constant chosen for this system.
        initializationBuilder.setServerSipAuthenticationOptions(initializationBuilder.getServerSipAuthenticationOptions().newBuilder().setDefaults(SipauthDefaults.SWYX).build());

        {
            final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
            // Sets SESSION_TERMINATION as the inhibit flag for incoming dialogs under RFC 3515,
            // the SIP REFER method.
            sipUserAgentOptionsBuilder.setRfc3515InhibitFlagsIncoming(SipuaDialogInhibitFlag.SESSION_TERMINATION);
            // Pairs that flag with an incoming inhibit timer of 5000, in whatever unit
            // SipUserAgentOptions uses.
            sipUserAgentOptionsBuilder.setRfc3515InhibitTimerIncoming(5000);
            initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        }

        // Puts the edited initialization options into the preset builder. This has to happen
        // before presetBuilder.build() at the end of the block.
        presetBuilder.setInitialization(initializationBuilder.build());

        // --------------------------------------------------------------------------------------------------------------------
        // PAGES OPTIONS
        // --------------------------------------------------------------------------------------------------------------------

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            // Preselects REGISTRAR as the SIP interconnection type for this system.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRAR);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }

        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            // The three adjustments form a chain. The registrar IRI follows the remote SIP domain,
            // the AOR user info follows the client authentication user name, and the AOR host
            // follows that registrar IRI, so the host is derived from the domain through the
            // registrar IRI.
            sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // --------------------------------------------------------------------------------------------------------------------

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same preset on every call. The first use of the class runs the static block that
     * builds it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Hidden constructor.
     */
    private SipSystemSwyxWare2015Preset() {
    }
}

/*
 * Builds, once, a telephony stack preset for an innovaphone SIP system and returns that single
 * object through getInstance. The static block starts from a SIP system preset builder. In the
 * initialization branch it picks innovaphone defaults for SIP transport and for the user agent,
 * then adds address mapping rules. In the page branch it selects a trunk interconnection, turns on
 * client authentication, and ties the SIP registration fields to other wizard values. Every nested
 * section follows the same read, newBuilder, change, build and set-back sequence, and the preset
 * itself is built last.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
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
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.SipuaDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * The preset instance Sip System Innovaphone [Object].
 */
public final class SipSystemInnovaphoneObjectPreset {

    private static final TelephonyStackPreset INSTANCE;

    static {
        // newSipSystemInstance takes the fixed UUID name plus a text argument, so no separate
        // comment or environment type call follows here.
        final TelephonyStackPreset.Builder presetBuilder
            = TelephonyStackPreset.Builder.newSipSystemInstance(TelephonyStackPresetName.newInstance("FC4E8D40-801F-42BC-8430-0387AD4A394B"), "innovaphone");
        // Initialization
        final InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        // Initialization -> SIP
        final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
        // The transport options are nested inside the SIP options, so they are set back in two
        // steps, first into sipOptionsBuilder and then into initializationBuilder; leaving out
        // either step drops the transport change.
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        sipTransportOptionsBuilder.setDefaults(SiptpDefaults.INNOVAPHONE);
        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
        initializationBuilder.setSipOptions(sipOptionsBuilder.build());
        // Initialization -> SIP User Agent
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
        // The default set is chosen first, and the individual mappings below are then set on the
        // same builder.
        sipUserAgentOptionsBuilder.setDefaults(SipuaDefaults.INNOVAPHONE);
        // Each mapping gets two sources in the order TARGET, TO, and the remote destination gets
        // the same pair as the local address.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        // The outgoing P-Asserted-Identity mapping takes its value from the LOCAL source.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());
        // Pages
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        // Pages -> SIP interconnection
        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // TRUNK is the only change to this page, so its visibility stays as the factory builder
        // left it.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        // Pages -> Client authentication
        final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
        // Client authentication is activated and applied and shown for REGISTRATION and TRUNK,
        // which includes the TRUNK type chosen above.
        clientAuthenticationPageOptionsBuilder.setActivated(true);
        clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(
            SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK
        );
        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
            SipInterconnectionType.REGISTRATION, SipInterconnectionType.TRUNK
        );
        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        // Pages -> SIP registration
        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
        // These form a chain: the registrar IRI follows the remote SIP domain, the AoR host
        // follows that registrar IRI, and the AoR user info follows the client authentication user
        // name that was activated above.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
            SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        presetBuilder.setPages(pagesOptionsBuilder.build());
        // Built only after the pages have been set back. This is the only assignment of INSTANCE.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same object on every call.
     */
    public static TelephonyStackPreset getInstance() { return INSTANCE; }

    /**
     * Default constructor override to avoid instantiation.
     */
    private SipSystemInnovaphoneObjectPreset() { }
}

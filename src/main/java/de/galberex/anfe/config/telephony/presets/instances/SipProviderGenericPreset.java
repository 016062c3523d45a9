/*
 * Builds a generic SIP provider preset once, when the class is initialized, and getInstance
 * returns it. The static block fills the initialization section first: it sets the SIP user
 * agent's incoming remote-destination mapping and its outgoing From and Pai mappings, then writes
 * that section back to the preset builder. After that it opens the pages and configures the
 * interconnection type, client authentication, SIP registration and asserted address. No provider
 * address literal appears. The registrar IRI comes from the remote SIP domain, and the AoR parts
 * are derived from the registrar and the credentials.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncoming;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoing;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Preset for <b>Generic VoIP Provider</b>.
 */
public final class SipProviderGenericPreset {
    /**
     * Assigned only once, by the static block, so every getInstance call shares this object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPresetName presetName = TelephonyStackPresetName.newInstance("9E7B52A2-B9F8-42B4-BB8A-1EFE9E376511");
        String providerName = "[Other VoIP Provider]";

        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(presetName, providerName, true);

        // initialization

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();

        // sip user agent

        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();

        // Each mapping is built with the map type's newInstance from two sources, listed in the
        // order shown. The last preset in this document passes the same source pairs straight to
        // builder overloads instead.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncoming.newInstance(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO
        ));

        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoing.newInstance(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL
        ));

        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoing.newInstance(
                SipuaMapAddressOutgoingSource.ROUTE,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED
        ));

        // Two setter calls carry the mappings upward: the user agent options go into the
        // initialization builder, and the initialization goes into the preset builder. The pages
        // section starts only after both calls.
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());

        // pages

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        // sip interconnection

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // The type is set to REGISTRATION, but setTypesVisible lists both TRUNK and REGISTRATION.
        // The other provider presets here hide this page with setVisible(false).
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);

        // visible

        sipInterconnectionPageOptionsBuilder.setTypesVisible(
                SipInterconnectionType.TRUNK,
                SipInterconnectionType.REGISTRATION
        );

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        // client authentication

        ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();

        // apply for sip interconnections

        clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(
                SipInterconnectionType.REGISTRATION,
                SipInterconnectionType.TRUNK
        );

        // visible for sip interconnections

        clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(
                SipInterconnectionType.REGISTRATION,
                SipInterconnectionType.TRUNK
        );

        pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());

        // sip registration

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

        // Registrar IRI as remote sip domain
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);

        // Settings chain together here. The registrar IRI follows the remote SIP domain, the AoR
        // host follows that registrar IRI, and the AoR user info follows the client-authentication
        // user name. So a user name and a remote domain are enough to determine both the registrar
        // and the AoR.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        // asserted address

        AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

        // The asserted address page is both shown and activated. Unlike the last preset in this
        // document, it sets no host auto-adjustment here.
        assertedAddressPageOptionsBuilder.setVisible(true);
        assertedAddressPageOptionsBuilder.setActivated(true);

        pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // apply changes

        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /* internals */

    private SipProviderGenericPreset() {
    }
}

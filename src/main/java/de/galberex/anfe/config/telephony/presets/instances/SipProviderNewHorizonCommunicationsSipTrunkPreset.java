/*
 * Builds, once at class initialization, a fixed telephony stack preset for one SIP provider and
 * hands it out through getInstance. For each nested options object the static block takes the
 * current value, opens a builder, changes it, builds it and sets it back, so an inner result must
 * be set into its parent builder before that parent is built. It changes the outgoing From mapping
 * and fixes the interconnection type to registration on a hidden page. It also points both the
 * remote SIP domain, supplied by getRemoteSipDomainSipDomain, and the registrar at one host.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderNewHorizonCommunicationsSipTrunkPreset {
    private static final TelephonyStackPreset INSTANCE;
    
    private SipProviderNewHorizonCommunicationsSipTrunkPreset() {
        // just prevent instantiation
    }
    
    static {
        // <editor-fold>
        TelephonyStackPreset.Builder presetBuilder =
                TelephonyStackPreset.Builder.newSipProviderInstance(
                        TelephonyStackPresetName.newInstance("6DCD87C6-3FCD-4AA4-9F55-B629BDBBB6A8"),
                        "New Horizon Communications SIP Trunk",
                        true);
        // </editor-fold>

        // <editor-fold>
        final InitializationOptions.Builder initializationBuilder
                = presetBuilder.getInitialization().newBuilder();
        // Starts from the user agent options the initialization builder already carries, so only
        // the From mapping below changes.
        final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder
                .getSipUserAgentOptions()
                .newBuilder();
        // Outgoing From is mapped from three sources, SIPST, LOCAL and LOCAL_ASSERTED, in that
        // order, passed directly rather than wrapped in a SipuaMapAddressOutgoing.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL,
                SipuaMapAddressOutgoingSource.LOCAL_ASSERTED);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        presetBuilder.setInitialization(initializationBuilder.build());
        // </editor-fold>

        // <editor-fold>
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
        // Only the SIP domain is replaced; no visibility set is changed on this page.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection().newBuilder();
        // Type REGISTRATION with the page hidden; the registration page below carries the
        // connection settings.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration().newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(
                SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        // The registrar IRI is also given explicitly, with the same value as the remote SIP domain
        // that the auto-adjustment above derives it from.
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:reg.nhcgrp.com");
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        // AOR user info follows the authentication user name and AOR host follows the registrar
        // IRI; no AOR host is set explicitly here.
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());
        // </editor-fold>

        INSTANCE = presetBuilder.build();
    }
    
    /**
     * Returns the shared preset built during class initialization.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    // <editor-fold desc="Remote SIP Domain">
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Holds the same IRI string as the explicit registrar IRI in the static block; changing
        // one without the other would leave them naming different hosts.
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:reg.nhcgrp.com", true)
                .build();
    }
    // </editor-fold>
}

/*
 * Builds one SIP-provider preset during class initialization and returns it from getInstance. The
 * static block edits a copy of the user-agent options, nests them into the initialization options,
 * then edits the remote-domain, interconnection and registration pages and nests those into the
 * pages options. Each builder is taken from the current value with newBuilder(), changed, built
 * and stored back with a setter. That must happen before presetBuilder.build() assigns INSTANCE.
 * The one private helper supplies the remote SIP domain used on the remote-domain page.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderDokom21SipTrunkPreset {
    /**
     * Assigned once in the static block; an exception there makes class initialization fail.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from the SIP-provider defaults; only the fields set below are changed.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("14E59D16-9F96-4F79-A4C8-DC9E19AE5D6A"), "DOKOM21 SIP Trunk", true);

        final de.galberex.anfe.config.telephony.presets.InitializationOptions.Builder initializationBuilder =
                presetBuilder.getInitialization()
                        .newBuilder();

        final de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions()
                        .newBuilder();
        // Incoming remote destination mapping is given two sources in this order, TARGET then TO.
        sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
        // Both outgoing Pai and Ppi are taken from LOCAL.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.LOCAL);

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());

        final de.galberex.anfe.config.telephony.presets.PagesOptions.Builder pagesOptionsBuilder =
                presetBuilder.getPages()
                        .newBuilder();

        final de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();
        // The host of this domain is repeated in the registrar IRI below; keep both strings equal
        // when editing.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        final de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();
        // Fixed to REGISTRATION, and the interconnection page is marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(de.galberex.anfe.config.telephony.presets.SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        final de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration()
                        .newBuilder();
        // The registrar IRI is set to auto-adjust from the remote SIP domain, and it is also given
        // explicitly with the same host as that domain.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip-pbx.dokom.net");
        // The AOR user part follows the client authentication user name, and the AOR host follows
        // the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built only after the initialization and pages options above have been stored.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Every call returns the single preset built in the static block.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The IRI is passed with true; called once, from the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:sip-pbx.dokom.net", true)
                .build();
    }

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private SipProviderDokom21SipTrunkPreset() {
    }
}

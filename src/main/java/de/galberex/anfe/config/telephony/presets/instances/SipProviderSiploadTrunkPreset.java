/*
 * Builds one fixed SIP-provider preset during class initialization and returns it through
 * getInstance. The static block takes the factory builder and changes the SIP user agent's
 * incoming and outgoing address mapping. It then sets three pages: remote SIP domain, a hidden
 * REGISTRATION interconnection, and registration. Each nested builder is derived from the options
 * already held, built and written back in order. No outgoing manipulations page is touched, unlike
 * some sibling presets.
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
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * Cannot be instantiated; it only exposes the single preset held in INSTANCE.
 */
public final class SipProviderSiploadTrunkPreset {

    /**
     * Assigned once, as the last step of the static block.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The flag passed here is false, and this preset is otherwise built the same way as the
        // other SIP-provider presets.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("F5B2517C-325B-45D3-8832-644728F76FC4"),
                "sipload trunk",
                false);

        InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
        SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                .newBuilder();
        // The incoming local address is mapped from two sources, TARGET followed by PCPI.
        sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(SipuaMapAddressIncomingSource.TARGET,
                                                              SipuaMapAddressIncomingSource.PCPI);
        // The outgoing From mapping uses SIPST then LOCAL, and PAI is mapped from ROUTE; no PPI or
        // To mapping is set here.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST,
                                                             SipuaMapAddressOutgoingSource.LOCAL);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE);
        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
        // Written back before the pages are touched, so the initialization and page changes are
        // independent of each other.
        presetBuilder.setInitialization(initializationBuilder.build());

        PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();

        RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain()
                .newBuilder();
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection()
                .newBuilder();
        // Fixed to REGISTRATION, with the page marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);
        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration()
                .newBuilder();
        // The registrar IRI is set to follow the remote SIP domain, and the literal set next
        // equals that domain's IRI in the helper below. Keep both literals in step when changing
        // either one.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip.sipload.com");
        // The AOR user part follows the client authentication user name, and the AOR host follows
        // the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built only after the initialization options and all three pages have been written back.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        // Same IRI literal as the registrar IRI above; the second setIri argument is true.
        return SipDomainOptions.Builder.newInstance().setIri("sip:sip.sipload.com", true).build();
    }

    /**
     * Private so the class cannot be instantiated.
     */
    private SipProviderSiploadTrunkPreset() {
    }
}

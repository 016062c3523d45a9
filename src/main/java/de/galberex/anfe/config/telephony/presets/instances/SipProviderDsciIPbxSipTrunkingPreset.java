/*
 * Builds one SIP-provider preset during class initialization and exposes it through getInstance.
 * The static block sets outgoing address mapping in the user-agent options and nests them into the
 * initialization options. It then configures the remote-domain, interconnection, registration and
 * proxy pages and nests them into the pages options. Each sub-option follows the same steps:
 * newBuilder() from the current value, change, build, and store it with a setter before the outer
 * builder is built. The private helper returns the remote SIP domain shared by the remote-domain
 * page and, by its repeated string, the registrar IRI.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

@SuppressWarnings("SpellCheckingInspection")
public final class SipProviderDsciIPbxSipTrunkingPreset {
    /**
     * Assigned once in the static block; a failure there makes class initialization fail.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from the SIP-provider defaults; only the fields set below are changed.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("566097FD-3B9F-4867-A476-D7B789FBA04F"), "DSCI iPBX SIP Trunking", true);

        final de.galberex.anfe.config.telephony.presets.InitializationOptions.Builder initializationBuilder =
                presetBuilder.getInitialization()
                        .newBuilder();

        final de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions().newBuilder();
        // Outgoing From gets two sources in this order, SIPST then LOCAL.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
        // Outgoing Pai is taken from ROUTE, and outgoing To from REMOTE; mappings not set here
        // keep their defaults.
        sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE);
        sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        presetBuilder.setInitialization(initializationBuilder.build());

        final de.galberex.anfe.config.telephony.presets.PagesOptions.Builder pagesOptionsBuilder =
                presetBuilder.getPages()
                        .newBuilder();

        final de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();
        // The host of this domain is repeated in the registrar IRI below; a change must update
        // both strings.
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
        // The registrar IRI auto-adjusts from the remote SIP domain and is also set explicitly to
        // that same host.
        sipRegistrationPageOptionsBuilder.setRegistrarIriAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:cl2-dscicorp.com");
        // The AOR user part follows the client authentication user name, and the AOR host follows
        // the registrar IRI.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        de.galberex.anfe.config.telephony.presets.ProxyPageOptions.Builder proxyPageOptionsBuilder =
                pagesOptionsBuilder.getProxy()
                        .newBuilder();
        // Unlike the registrar and remote domain, the proxy is given as a numeric IP literal, so
        // it does not follow changes to the domain strings.
        proxyPageOptionsBuilder.setIri("sip:209.104.255.30");

        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Built only after the initialization and all four pages have been stored above.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Every call returns the same preset instance.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The IRI is passed with true; called once, from the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:cl2-dscicorp.com", true)
                .build();
    }

    /**
     * Private and empty, so the class cannot be instantiated.
     */
    private SipProviderDsciIPbxSipTrunkingPreset() {
    }
}

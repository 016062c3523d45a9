/*
 * Builds one fixed SIP-provider preset when the class is initialized and hands it out through
 * getInstance. The static block repeats one pattern: take a builder from the preset's current
 * sub-options with getX().newBuilder(), change a few fields, build it, then store it with setX.
 * Transport and user-agent options nest into the initialization options, and each page nests into
 * the pages options. Two private helpers supply the remote SIP domain and the one-entry whitelist.
 * Every nested builder must be stored before presetBuilder.build(), because that call fixes
 * INSTANCE.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.pb.PbFlagSet;

@SuppressWarnings("ClassCanBeRecord")
public final class SipProviderDeutscheTelekomIpBasedPreset {
    /**
     * The long name is passed when the preset is created; the short name below is only offered as
     * the proposed object comment.
     */
    private final static String PRODUCT_NAME = "Deutsche Telekom (IP-basiert) (1TR114)";
    private final static String PRODUCT_NAME_SHORT = "Deutsche Telekom (IP-basiert)";

    /**
     * Assigned once in the static block; if anything there throws, class initialization fails and
     * getInstance cannot be reached.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // Starts from the builder's SIP-provider defaults; only the fields set below are changed
        // here.
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("F7FAE427-646E-4161-8FC8-55C0A34D08BB"), PRODUCT_NAME, true)
                .setObjectCommentProposal(PRODUCT_NAME_SHORT);

        // Starts from the preset's current initialization options, so fields not touched below
        // keep those values.
        de.galberex.anfe.config.telephony.presets.InitializationOptions.Builder initializationBuilder =
                presetBuilder.getInitialization()
                        .newBuilder();

        de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder =
                initializationBuilder.getStandardTransportConnectionOptions()
                        .newBuilder();

        // Enables the proxy on the standard transport connection; its template is adjusted next
        // and both are stored by the setter further down.
        standardTransportConnectionOptionsBuilder.setProxy(true);

        // Proxy-Vorlage ohne OPTIONS-Fehler-Flags
        StandardTransportConnectionProxyTemplateOptions proxyTemplateOptions =
                standardTransportConnectionOptionsBuilder.getProxyTemplateOptions()
                        .newBuilder()
                        .setOptionsErrorFlags(PbFlagSet.getEmptyInstance())
                        .build();
        // The template built above reaches the transport options only through this setter, which
        // must run before they are built on the next step.
        standardTransportConnectionOptionsBuilder.setProxyTemplateOptions(proxyTemplateOptions);

        initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());

        de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
                initializationBuilder.getSipUserAgentOptions()
                        .newBuilder();
        // Session-Expires is counted in seconds in RFC 4028, so if this setter uses the same unit,
        // 900 means fifteen minutes.
        sipUserAgentOptionsBuilder.setRfc4028SessionExpires(900);

        initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());

        // This closes the initialization part; the page settings below use a separate builder and
        // do not touch initializationBuilder.
        presetBuilder.setInitialization(initializationBuilder.build());

        de.galberex.anfe.config.telephony.presets.PagesOptions.Builder pagesOptionsBuilder =
                presetBuilder.getPages()
                        .newBuilder();

        de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                pagesOptionsBuilder.getRemoteSipDomain()
                        .newBuilder();
        // The remote SIP domain, the registrar IRI and the whitelist entry all name the same host,
        // so a change of provider host must update all three strings.
        remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

        pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());

        de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                pagesOptionsBuilder.getSipInterconnection()
                        .newBuilder();
        // The interconnection type is fixed to REGISTRATION, and the page is marked not visible.
        sipInterconnectionPageOptionsBuilder.setType(de.galberex.anfe.config.telephony.presets.SipInterconnectionType.REGISTRATION);
        sipInterconnectionPageOptionsBuilder.setVisible(false);

        pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());

        de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                pagesOptionsBuilder.getSipRegistration()
                        .newBuilder();
        sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:tel.t-online.de");
        // The AOR user part follows the client authentication user name, and the AOR host follows
        // the registrar IRI set just above.
        sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
        sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

        pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());

        de.galberex.anfe.config.telephony.presets.ProxyPageOptions.Builder proxyPageOptionsBuilder =
                pagesOptionsBuilder.getProxy()
                        .newBuilder();
        // Activates OPTIONS on the proxy page; it pairs with the transport proxy enabled earlier,
        // whose template carries an empty OPTIONS error flag set.
        proxyPageOptionsBuilder.setOptionsActivated(true);

        pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());

        de.galberex.anfe.config.telephony.presets.WhitelistPageOptions.Builder whitelistPageOptionsBuilder =
                pagesOptionsBuilder.getWhitelist()
                        .newBuilder();
        // The whitelist holds exactly the one host built by getWhitelistEntries.
        whitelistPageOptionsBuilder.setEntries(getWhitelistEntries());

        pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());

        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Only after every nested builder above has been stored does this build produce the shared
        // preset.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same object on every call; no new preset is built here.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The IRI is passed with true; called once, from the static block.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:tel.t-online.de", true)
                .build();
    }

    private static InFilterEntryList getWhitelistEntries() {
        InFilterEntryList.Builder entriesBuilder =
                InFilterEntryList.Builder.newInstance(1);
        // The host is flagged for both address and SRV DNS queries.
        entriesBuilder.add(InFilterEntry.Builder.newInstance("tel.t-online.de")
                .setFlags(InFilterEntryFlag.DNS_QUERY_ADDRESSES, InFilterEntryFlag.DNS_QUERY_SRV)
                .build());

        return entriesBuilder.build();
    }

    /**
     * Private and empty, so the class cannot be instantiated and getInstance is the only way in.
     */
    private SipProviderDeutscheTelekomIpBasedPreset() {
    }
}

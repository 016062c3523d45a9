/*
 * Builds one telephony stack preset for the HFO NGN Connect SIP provider when the class is
 * initialized, and getInstance hands that same object to every caller. The static block starts
 * from a SIP provider preset builder and refines two option groups in turn: first initialization,
 * then pages. Each group follows the same steps. It takes the current options from the enclosing
 * builder, turns them into a builder, changes that builder, builds it and sets the result back.
 * Pages that are not touched here keep whatever newSipProviderInstance gave them. INSTANCE is the
 * only shared state, and it is written once.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

/**
 * The preconfigured HFO NGN Connect SIP provider telephony stack preset
 * <p>
 * <pre>
 * +-------------------+--------------------------------------------+
 * | Name              | HFO NGN Connect                            |
 * | Name Id           | D880C542-30D4-4A6D-9591-BA641D798485       |
 * | Name Id Fixed     | true                                       |
 * +-------------------+--------------------------------------------+
 * | Registration IRI  | sip:registrar.hfosip.de                    |
 * +-------------------+--------------------------------------------+
 * </pre>
 */
public final class SipProviderHfoNgnConnectPreset {

    /**
     * Assigned only at the end of the static block, after every option group has been set back.
     * Class initialization therefore never exposes a partly configured preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("D880C542-30D4-4A6D-9591-BA641D798485"),
                "HFO NGN Connect",
                true
        );
        {
            InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
            {
                // The user agent options sit one level deeper than initialization. They must be
                // rebuilt and set into initializationBuilder before that builder is built below.
                SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions()
                        .newBuilder();
                // Incoming local and remote destination use the same source pair in the same
                // order, TARGET then TO. Change both together to keep the two mappings consistent.
                sipUserAgentOptionsBuilder.setMapAddressIncomingLocal(
                        SipuaMapAddressIncomingSource.TARGET,
                        SipuaMapAddressIncomingSource.TO
                );
                sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(
                        SipuaMapAddressIncomingSource.TARGET,
                        SipuaMapAddressIncomingSource.TO
                );
                // The outgoing From mapping uses the pair SIPST then LOCAL, the same pair the HL
                // komm preset uses.
                sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(
                        SipuaMapAddressOutgoingSource.SIPST,
                        SipuaMapAddressOutgoingSource.LOCAL
                );
                initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
            }
            // Must follow the user agent step. Building initializationBuilder earlier would leave
            // the three mapping changes out of the preset.
            presetBuilder.setInitialization(initializationBuilder.build());
        }
        {
            PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
                        pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
                // The remote domain host hfosip.de differs from the registrar host and the proxy
                // host set below.
                remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
                pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
            }
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                        pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // The interconnection type is fixed to REGISTRATION and its page is hidden, so
                // this preset decides the type.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            {
                SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
                        pagesOptionsBuilder.getSipRegistration().newBuilder();
                sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:registrar.hfosip.de");
                // The registrar IRI is set first. The host adjustment below refers to the
                // registrar IRI, sip:registrar.hfosip.de, not to the remote domain.
                sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(
                        SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(
                        SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
            }
            {
                // Sets an explicit proxy IRI. Neither of the other two presets in this package
                // sets one.
                ProxyPageOptions.Builder proxyBuilder = pagesOptionsBuilder.getProxy().newBuilder();
                proxyBuilder.setIri("sip:proxy.hfosip.de");
                pagesOptionsBuilder.setProxy(proxyBuilder.build());
            }
            presetBuilder.setPages(pagesOptionsBuilder.build());
        }
        INSTANCE = presetBuilder.build();
    }

    /**
     * @return The single instance
     */
    public static TelephonyStackPreset getInstance() {
        // Returns the same object on every call. The object is complete once class initialization
        // has finished.
        return INSTANCE;
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private SipProviderHfoNgnConnectPreset() {
        // Hidden constructor
    }

    /**
     * Called once from the static block to supply the remote SIP domain options with IRI
     * sip:hfosip.de.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
                .setIri("sip:hfosip.de", true)
                .build();
    }
}

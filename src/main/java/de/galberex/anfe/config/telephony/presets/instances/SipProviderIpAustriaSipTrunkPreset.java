/*
 * Builds one TelephonyStackPreset for a registering SIP provider during class initialization, and
 * getInstance returns that same object. Initialization edits cover the SIP user agent address
 * mapping and the error flags of the standard transport connection's proxy template options. Pages
 * fix a hidden REGISTRATION interconnection and point the remote SIP domain, the registrar and the
 * proxy at one host. They also show the registration page and limit the proxy and client
 * authentication pages to REGISTRATION interconnections. Each block copies the parent's options
 * into a builder, edits them and writes them back before the next level is rebuilt.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionProxyTemplateOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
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
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.siprt.plain.SiprtPlainErrorFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderIpAustriaSipTrunkPreset {

    /**
     * Set during static initialization; every getInstance call returns this one object.
     */
    private final static TelephonyStackPreset INSTANCE = createInstance();

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * Here the PbIdentifier digits are not those of the name string, and the last factory argument
     * is true, where the other three presets pass false.
     */
    private static TelephonyStackPreset createInstance() {

        // Mode
        TelephonyStackPreset.Builder telephonyStackPresetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("C9544963-D155-4FDD-B0A8-B91F12202AF8"),
                PbIdentifier.newInstance("7D0EAB8B6221417CB3A90139D1D38252"),
                "IP Austria SIP-Trunk",
                true);


        // Initialization
        {
            // The user agent block and the standard transport connection block both edit this
            // builder before it is rebuilt.
            InitializationOptions.Builder initializationBuilder = telephonyStackPresetBuilder.getInitialization().newBuilder();

            // SIP User Agent
            {
                SipUserAgentOptions.Builder sipUserAgentBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
                // This preset maps the incoming remote destination, rather than the local address,
                // from TARGET and then TO.
                sipUserAgentBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TARGET, SipuaMapAddressIncomingSource.TO);
                // The outgoing PAI mapping takes LOCAL_ASSERTED first and LOCAL second; To and
                // From mappings are not set here.
                sipUserAgentBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL_ASSERTED, SipuaMapAddressOutgoingSource.LOCAL);
                initializationBuilder.setSipUserAgentOptions(sipUserAgentBuilder.build());
            }

            // Standard Transport Connection
            {
                // The proxy template options are nested inside the standard transport connection
                // options, so they must be written back to stcBuilder before stcBuilder is written
                // to initialization.
                StandardTransportConnectionOptions.Builder stcBuilder = initializationBuilder.getStandardTransportConnectionOptions().newBuilder();

                // Proxy Template Options
                {
                    StandardTransportConnectionProxyTemplateOptions.Builder proxyTemplateOptionsBuilder = stcBuilder.getProxyTemplateOptions().newBuilder();
                    // The only change to the proxy template options is that the options error
                    // flags are set to DOWN.
                    proxyTemplateOptionsBuilder.setOptionsErrorFlags(SiprtPlainErrorFlag.DOWN);
                    stcBuilder.setProxyTemplateOptions(proxyTemplateOptionsBuilder.build());
                }

                initializationBuilder.setStandardTransportConnectionOptions(stcBuilder.build());
            }

            telephonyStackPresetBuilder.setInitialization(initializationBuilder.build());
        }

        // Pages
        {
            PagesOptions.Builder pagesBuilder = telephonyStackPresetBuilder.getPages().newBuilder();

            // SIP Interconnection
            {
                SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
                // The type is REGISTRATION rather than TRUNK, and the proxy and client
                // authentication pages below are tied to this same type.
                sipInterconnectionBuilder.setType(SipInterconnectionType.REGISTRATION);
                sipInterconnectionBuilder.setVisible(false);
                pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
            }

            // Remote SIP Domain
            {
                RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
                // Starts from the default SipDomainOptions and uses the chained, single-argument
                // setIri, unlike the two-argument form in the inexio and IntelePeer helpers.
                remoteSipDomainBuilder.setSipDomain(SipDomainOptions.getDefaultInstance().newBuilder().setIri("sip:private.sip.ucom.cloud").build());
                pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
            }

            // SIP Registration
            {
                SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
                // This host also appears in the remote SIP domain and the proxy IRI, so moving the
                // preset to another host means changing all three strings.
                sipRegistrationBuilder.setRegistrarIri("sip:private.sip.ucom.cloud");
                sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
                sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
                // The registration page is shown, while the interconnection page above is hidden.
                sipRegistrationBuilder.setVisible(true);
                pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
            }

            // Proxy
            {
                ProxyPageOptions.Builder proxyBuilder = pagesBuilder.getProxy().newBuilder();
                // Limits the proxy page to REGISTRATION interconnections, which matches the
                // interconnection type fixed above.
                proxyBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
                // Switches the proxy page's options setting on.
                proxyBuilder.setOptionsActivated(true);
                proxyBuilder.setIri("sip:private.sip.ucom.cloud");
                pagesBuilder.setProxy(proxyBuilder.build());
            }

            // Client Authentication
            {
                ClientAuthenticationPageOptions.Builder clientAuthenticationBuilder = pagesBuilder.getClientAuthentication().newBuilder();
                // Client authentication is shown only for REGISTRATION interconnections; its
                // credentials user name is also the source for the AOR user info adjustment set
                // above.
                clientAuthenticationBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
                pagesBuilder.setClientAuthentication(clientAuthenticationBuilder.build());
            }

            // All five page blocks have run by this point, so the stored pages include every edit.
            telephonyStackPresetBuilder.setPages(pagesBuilder.build());
        }

        // Builds the preset from the rebuilt initialization and pages.
        return telephonyStackPresetBuilder.build();
    }

    /**
     * The private constructor stops instantiation; the preset is reached only through getInstance.
     */
    private SipProviderIpAustriaSipTrunkPreset() {
    }

}

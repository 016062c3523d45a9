/*
 * Builds one fixed SIP provider telephony stack preset when the class is initialized and hands out
 * that single object. The static initializer starts from the provider preset builder and edits the
 * initialization options: the user agent address mapping, the local IRI template and the transport
 * flags. It then edits a series of page options. Each part is changed the same way: read the
 * current value, turn it into a builder, change it, build it and set the result back on its
 * parent. The only state is the one static field, which is assigned once and then read by
 * getInstance.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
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
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMap;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipMapAddress;
import de.galberex.anfe.config.telephony_via_sip.TelephonyViaSipOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.sipsn.SipsnHost;
import de.galberex.xzwo.sipsn.SipsnIri;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;
import de.galberex.xzwo.sipua.registration.SipuaRegistrationDialogMode;

public final class SipProviderVodafoneAnlagenAnschlussPlusPreset {
    /**
     * Assigned exactly once, by the static initializer, so every getInstance call returns this
     * same object.
     */
    private static final TelephonyStackPreset INSTANCE;

    static {
        // The preset name and the identifier carry the same hex digits; the identifier is
        // upper-case and has no hyphens.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
                TelephonyStackPresetName.newInstance("d6311da0-4363-46a6-b91e-6b3040c9c4d7"),
                PbIdentifier.newInstance("D6311DA0436346A6B91E6B3040C9C4D7"),
                "Vodafone Anlagen-Anschluss Plus",
                false);

        // Configure the Init tab.
        final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();

        // A nested options object only reaches the preset through its matching set call on the
        // parent, so a builder that is changed but never set back has no effect.
        final SipUserAgentOptions.Builder sipUserAgentBuilder = initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
        sipUserAgentBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO);
        // Two sources are given for the outgoing From mapping, in this order: LOCAL first, then
        // SIPST.
        sipUserAgentBuilder.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.LOCAL,
                SipuaMapAddressOutgoingSource.SIPST);
        sipUserAgentBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL_ASSERTED);
        sipUserAgentBuilder.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE);
        initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentBuilder.build());

        // Three levels are rebuilt from the inside out: the address first, then the map that holds
        // it, then the telephony-via-SIP options that hold the map.
        final TelephonyViaSipOptions.Builder sipNodeBuilder = initializationOptionsBuilder.getTelephonyViaSipOptions().newBuilder();
        final TelephonyViaSipMap.Builder sipMapBuilder = sipNodeBuilder.getMap().newBuilder();
        final TelephonyViaSipMapAddress.Builder addressBuilder = sipMapBuilder.getAddress().newBuilder();
        // The same host appears again as the remote domain, the registrar IRI and the local domain
        // host below, so a host change has to be made in all four places.
        addressBuilder.setLocalIriTemplate(SipsnIri.newInstance("sip:entr.fixed.vodafone.de"));
        sipMapBuilder.setAddress(addressBuilder.build());
        sipNodeBuilder.setMap(sipMapBuilder.build());
        initializationOptionsBuilder.setTelephonyViaSipOptions(sipNodeBuilder.build());

        final SipOptions.Builder sipOptionsBuilder = initializationOptionsBuilder.getSipOptions().newBuilder();
        final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        // Four of the seven flags disable the UDP, TLS, WS and WSS transports; the other three are
        // passed in the same call, which sets the whole flag list at once.
        sipTransportOptionsBuilder.setFlags(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS, SiptpFlag.EXPLICIT_FLOWS_ONLY,
                SiptpFlag.VIA_ADDRESS, SiptpFlag.IRI_OMIT_MADDR,
                SiptpFlag.DISABLE_WS, SiptpFlag.DISABLE_WSS);

        sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());

        initializationOptionsBuilder.setSipOptions(sipOptionsBuilder.build());

        // Up to here only builders were changed; this call is what puts the initialization options
        // on the preset.
        presetBuilder.setInitialization(initializationOptionsBuilder.build());

        // Configure the pages.
        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

            portsPageOptionsBuilder.setTransportPortVisible(false);
            portsPageOptionsBuilder.setTransportTlsPortVisible(false);

            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

            // Scoped to the REGISTRATION interconnection type, which is the type fixed on the
            // interconnection page further down.
            remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance()
                    .setIri("sip:entr.fixed.vodafone.de").build());

            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
        }
        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();

            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
            // The user info of the address of record comes from the client authentication user
            // name, and its host comes from the registrar IRI set just above.
            sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

            sipRegistrationPageOptionsBuilder.setFlow(true);

            pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
        }
        {
            final AssertedAddressPageOptions.Builder assertedAddressBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();

            assertedAddressBuilder.setVisible(true);
            assertedAddressBuilder.setActivated(true);

            pagesOptionsBuilder.setAssertedAddress(assertedAddressBuilder.build());
        }
        {
            final ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

            // Like the other pages in this preset, the proxy page is tied only to the REGISTRATION
            // interconnection type.
            proxyPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            proxyPageOptionsBuilder.setOmitInitialRouteSet(false);
            proxyPageOptionsBuilder.setDescription("VF-SBC (SRV)");

            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        }
        {
            final LocalSipDomainPageOptions.Builder localSipDomainPageBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();

            localSipDomainPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            localSipDomainPageBuilder.setHost(SipsnHost.newInstance("entr.fixed.vodafone.de"));

            pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageBuilder.build());
        }
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();

            // The type is fixed to REGISTRATION and the page is hidden, which matches the
            // REGISTRATION scoping used on the other pages.
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            sipInterconnectionPageOptionsBuilder.setVisible(false);

            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();

            // The client authentication page is applied only to the REGISTRATION type and is shown
            // only for that type.
            clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);

            pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        }
        // This runs only after every page block has written its result back into
        // pagesOptionsBuilder.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // Freezes the configured builder into the single shared preset.
        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the object built at class initialization; no copy is made here, so all callers share
     * it.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    /**
     * The private constructor prevents instances; the class is used only through its static
     * members.
     */
    private SipProviderVodafoneAnlagenAnschlussPlusPreset() {
        super();
    }
}

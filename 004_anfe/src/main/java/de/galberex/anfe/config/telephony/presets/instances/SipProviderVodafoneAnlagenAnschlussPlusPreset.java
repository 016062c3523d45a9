/*
 * Builds, once at class initialization, an immutable telephony stack preset for a SIP provider
 * that registers, and hands out that single instance. For each options group, the static block
 * fetches the current value, opens a builder on it, changes a few fields, builds it and stores it
 * back. Inner groups are stored before their parent is built. Initialization options tune address
 * mapping, the local IRI template and transport flags. Page options decide which settings pages
 * are shown and preset, and scope them to registration interconnections.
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
     * Assigned exactly once, at the end of the static block, after every options group below has
     * been written into the builder.
     */
    private static final TelephonyStackPreset INSTANCE;
    static {
        // The preset name and the identifier carry the same hex digits, once hyphenated in lower
        // case and once unhyphenated in upper case, so a change to one should be mirrored in the
        // other.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("d6311da0-4363-46a6-b91e-6b3040c9c4d7"), PbIdentifier.newInstance("D6311DA0436346A6B91E6B3040C9C4D7"), "Vodafone Anlagen-Anschluss Plus", false);

        final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();
        {
            // Starts from the user agent options the initialization builder already holds, so
            // fields not set here keep those values.
            final SipUserAgentOptions.Builder sipUserAgentBuilder = initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();
            sipUserAgentBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO);
            sipUserAgentBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.LOCAL, SipuaMapAddressOutgoingSource.SIPST);
            sipUserAgentBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.LOCAL_ASSERTED);
            sipUserAgentBuilder.setTweakRegistrationDialogMode(SipuaRegistrationDialogMode.REUSE);
            // The edited user agent options reach the preset only through this set call, which has
            // to come before the initialization options are built below.
            initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentBuilder.build());
        }
        {
            // Three levels nest here: address options inside the map, the map inside the
            // telephony-via-SIP options. Each level is built and stored into its parent from the
            // inside out, so skipping one set call would leave the template out of the result.
            final TelephonyViaSipOptions.Builder sipNodeBuilder = initializationOptionsBuilder.getTelephonyViaSipOptions().newBuilder();
            final TelephonyViaSipMap.Builder sipMapBuilder = sipNodeBuilder.getMap().newBuilder();
            final TelephonyViaSipMapAddress.Builder addressBuilder = sipMapBuilder.getAddress().newBuilder();
            // The same host appears in the remote SIP domain, the registrar IRI and the local SIP
            // domain below, so all four must change together to point the preset at another host.
            addressBuilder.setLocalIriTemplate(SipsnIri.newInstance("sip:entr.fixed.vodafone.de"));
            sipMapBuilder.setAddress(addressBuilder.build());
            sipNodeBuilder.setMap(sipMapBuilder.build());
            initializationOptionsBuilder.setTelephonyViaSipOptions(sipNodeBuilder.build());
        }
        {
            final SipOptions.Builder sipOptionsBuilder = initializationOptionsBuilder.getSipOptions().newBuilder();
            final SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
            sipTransportOptionsBuilder.setFlags(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TLS, SiptpFlag.EXPLICIT_FLOWS_ONLY, SiptpFlag.VIA_ADDRESS, SiptpFlag.IRI_OMIT_MADDR);
            sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
            initializationOptionsBuilder.setSipOptions(sipOptionsBuilder.build());
        }
        // Stored only after the user agent, telephony-via-SIP and SIP option groups have each been
        // set, so all three edits are in the built value.
        presetBuilder.setInitialization(initializationOptionsBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            // Only the visibility of the two port fields changes here; no port values are set.
            portsPageOptionsBuilder.setTransportPortVisible(false);
            portsPageOptionsBuilder.setTransportTlsPortVisible(false);
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            // The remote domain, proxy, local domain and client authentication pages are all
            // scoped to the registration interconnection type, the type the interconnection page
            // below is fixed to.
            remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance().setIri("sip:entr.fixed.vodafone.de").build());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
        }
        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
            // With both values chosen, the address-of-record user part is tied to the client
            // authentication user name and its host to the registrar IRI set just above.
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
            proxyPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            proxyPageOptionsBuilder.setOmitInitialRouteSet(false);
            // The SRV proxy address page in the registration-mode preset uses this same label.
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
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            // The type is pinned to registration and its page hidden, matching the type that every
            // scoped page in this block names.
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
            clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
            pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        }
        // The initialization options were stored above, so both parts are in place for the build
        // that follows.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        INSTANCE = presetBuilder.build();
    }

    /**
     * Returns the same object on every call; no new preset is built.
     */
    public static TelephonyStackPreset getInstance() {
        return SipProviderVodafoneAnlagenAnschlussPlusPreset.INSTANCE;
    }

    private SipProviderVodafoneAnlagenAnschlussPlusPreset() {
    }

}

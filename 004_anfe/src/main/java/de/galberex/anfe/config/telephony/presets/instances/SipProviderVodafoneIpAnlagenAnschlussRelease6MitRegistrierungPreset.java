/*
 * Builds, once at class initialization, a registration-mode SIP provider preset and returns that
 * one instance through getInstance. Each options group goes through the same get, newBuilder,
 * edit, build and set-back steps, but the initialization and ports options pass through unedited.
 * The plain proxy page is hidden, and an SRV proxy address page is shown and applied instead. A
 * whitelist with one address entry is added. The remote domain, local domain and client
 * authentication pages are scoped to registration interconnections, the type the hidden
 * interconnection page fixes.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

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
import de.galberex.anfe.config.telephony.presets.SrvProxyAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.anfe.config.telephony.presets.WhitelistPageOptions;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.in.filter.InFilterEntry;
import de.galberex.xzwo.in.filter.InFilterEntryFlag;
import de.galberex.xzwo.in.filter.InFilterEntryHost;
import de.galberex.xzwo.in.filter.InFilterEntryList;
import de.galberex.xzwo.sipsn.SipsnHost;

public final class SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset {

    private static final TelephonyStackPreset INSTANCE;
    static {
        // The name and the identifier share the same hex digits in two spellings; keep them in
        // step when either changes.
        final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("55190f14-fffb-4ab5-8860-3543e447318d"), PbIdentifier.newInstance("55190F14FFFB4AB588603543E447318D"), "Vodafone IP-Anlagen-Anschluss Release 6 - Registration Mode", false);

        final InitializationOptions.Builder initializationOptionsBuilder = presetBuilder.getInitialization().newBuilder();
        // Built and set back without edits, so the preset keeps the initialization options the
        // builder already held.
        presetBuilder.setInitialization(initializationOptionsBuilder.build());

        final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
        {
            final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
            // The ports page gets the same unedited round trip.
            pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
        }
        {
            final RemoteSipDomainPageOptions.Builder remoteSipDomainOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
            remoteSipDomainOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            // The remote domain IRI, the registrar IRI and the local domain host all name one
            // host, so they must change together.
            remoteSipDomainOptionsBuilder.setSipDomain(SipDomainOptions.Builder.newInstance().setIri("sip:entr.fixed.vodafone.de").build());
            pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainOptionsBuilder.build());
        }
        {
            final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
            sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:entr.fixed.vodafone.de");
            // Together with the host adjustment below, this ties the address-of-record user part
            // to the client authentication user name and its host to the registrar IRI above.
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
            // An empty set makes the proxy page visible for no interconnection type, which leaves
            // the SRV proxy address page below as the proxy setting that is shown.
            proxyPageOptionsBuilder.setVisibleForSipInterconnections(ImmutableSet.of());
            pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
        }
        {
            final SrvProxyAddressPageOptions.Builder srvProxyPageOptionsBuilder = pagesOptionsBuilder.getSrvProxyAddress().newBuilder();
            srvProxyPageOptionsBuilder.setVisible(true);
            srvProxyPageOptionsBuilder.setControlDescription("VF-SBC (SRV)");
            // Shown and applied, with the label the other registering provider preset gives its
            // proxy page.
            srvProxyPageOptionsBuilder.setApply(true);
            pagesOptionsBuilder.setSrvProxyAddress(srvProxyPageOptionsBuilder.build());
        }
        {
            final LocalSipDomainPageOptions.Builder localSipDomainPageBuilder = pagesOptionsBuilder.getLocalSipDomain().newBuilder();
            localSipDomainPageBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            localSipDomainPageBuilder.setHost(SipsnHost.newInstance("entr.fixed.vodafone.de"));
            pagesOptionsBuilder.setLocalSipDomain(localSipDomainPageBuilder.build());
        }
        {
            final WhitelistPageOptions.Builder whitelistPageOptionsBuilder = pagesOptionsBuilder.getWhitelist().newBuilder();
            final InFilterEntryList.Builder entriesBuilder = InFilterEntryList.Builder.newInstance();
            // The list holds a single host entry flagged as an address; further entries would need
            // more add calls before the list is built.
            entriesBuilder.add(InFilterEntry.Builder.newInstance(InFilterEntryHost.newInstance("178.13.22.38")).setFlags(InFilterEntryFlag.ADDRESS).build());
            whitelistPageOptionsBuilder.setEntries(entriesBuilder.build());
            whitelistPageOptionsBuilder.setAllowOnlyNegotiatedPeersForRtp(false);
            pagesOptionsBuilder.setWhitelist(whitelistPageOptionsBuilder.build());
        }
        {
            final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
            sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
            // The registration type is pinned and the page hidden, the same pairing the other
            // registering provider preset uses.
            sipInterconnectionPageOptionsBuilder.setVisible(false);
            pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
        }
        {
            final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder.getClientAuthentication().newBuilder();
            clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
            clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.REGISTRATION);
            pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
        }
        // Stored only after every page group has been set back, so all edits above reach the built
        // preset.
        presetBuilder.setPages(pagesOptionsBuilder.build());

        // The single assignment of the final field; getInstance returns this object on every call.
        INSTANCE = presetBuilder.build();
    }

    public static TelephonyStackPreset getInstance() {
        return SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset.INSTANCE;
    }

    private SipProviderVodafoneIpAnlagenAnschlussRelease6MitRegistrierungPreset() {
    }

}

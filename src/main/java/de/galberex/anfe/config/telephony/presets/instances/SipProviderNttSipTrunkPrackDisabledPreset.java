/*
 * Builds one telephony stack preset for a registration-based SIP provider once, during class
 * initialization, and returns it through a static accessor. The static block copies builders from
 * the preset's current initialization and page options and changes selected values. It then writes
 * each built child back into its parent, innermost first: transaction options into SIP options,
 * SIP options into initialization, then initialization and pages into the preset. Reliable
 * provisional responses are switched off, while session timer, media offer and registration page
 * defaults are set.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.ImmutableSet;

import de.galberex.anfe.config.media_negotiation_via_sdp.MediaNegotiationViaSdpOptions;
import de.galberex.anfe.config.network_controller.NetworkControllerOptions;
import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionRegistrationTemplateOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.LocalSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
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
import de.galberex.xzwo.in.dns.InDnsOptions;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIdentifier;
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.xzwo.sipta.SiptaOptions;
import de.galberex.xzwo.sipua.SipuaMediaFlag;
import de.galberex.xzwo.sipua.SipuaRfc4028Flags;
import de.galberex.xzwo.sipua.dialog.SipuaDialogInhibitFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderNttSipTrunkPrackDisabledPreset {

    /**
     * Assigned once, as the last step of the static block, so every getInstance call returns the
     * same fully built preset.
     */
    private static final TelephonyStackPreset INSTANCE;

    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }

    static {
        // The identifier is the preset name with its hyphens removed and its letters upper-cased.
        // Both must stay in step if either is changed.
        final TelephonyStackPreset.Builder p
            = TelephonyStackPreset.Builder
            .newSipProviderInstance(
                    TelephonyStackPresetName
                        .newInstance("71deef92-aa50-4ce7-a8da-e8126dbce17c"),
                    PbIdentifier.newInstance("71DEEF92AA504CE7A8DAE8126DBCE17C"),
                    "NTT (SIP Trunk) PRACK disabled - Default",
                    true);

        // Edits on this builder reach the preset only when its result is passed to
        // p.setInitialization further down.
        final InitializationOptions.Builder i = p.getInitialization().newBuilder();

        final SipOptions.Builder s = i.getSipOptions().newBuilder();

        // Nothing is changed on this builder, so the transport options are written back as they
        // were read.
        final SipTransportLayerOptions.Builder t = s.getTransportOptions().newBuilder();

        s.setTransportOptions(t.build());

        // The transaction options may be absent; orDefault then starts from the library default,
        // so only Timer F differs from it.
        final SiptaOptions.Builder st
            = s.getTransactionOptions()
            .orDefault(SiptaOptions.getDefaultInstance())
            .newBuilder();

        // Timer F is the RFC 3261 timeout for non-INVITE transactions; 32000 equals 64 × 500, the
        // standard's 64·T1 with a T1 of 500.
        st
            .setTimerF(32000);

        s.setTransactionOptions(st.build());

        i.setSipOptions(s.build());

        final SipUserAgentOptions.Builder u = i.getSipUserAgentOptions().newBuilder();

        // The inhibit flag and the timer below both tune incoming INVITE handling and are set
        // together.
        u.setTweakInviteIncomingInhibitFlags(SipuaDialogInhibitFlag.INCOMING_SESSION_START);
        u.setTweakInviteIncomingInhibitTimer(400);

        // The incoming remote destination gets two sources, the request target and the To header,
        // passed in this order.
        u.setMapAddressIncomingRemoteDestination(
                SipuaMapAddressIncomingSource.TARGET,
                SipuaMapAddressIncomingSource.TO);
        u.setMapAddressOutgoingFrom(
                SipuaMapAddressOutgoingSource.SIPST,
                SipuaMapAddressOutgoingSource.LOCAL);
        u.setMapAddressOutgoingPai(
                SipuaMapAddressOutgoingSource.ROUTE,
                SipuaMapAddressOutgoingSource.ROUTE_ASSERTED);
        u.setMapAddressOutgoingPpi(
                SipuaMapAddressOutgoingSource.LOCAL);

        // 25 × 24 × 60 × 60 = 2,160,000, which is 25 days counted in seconds.
        u.setTweakRegistrationGuardTimer(25 * 24 * 60 * 60);

        // This flag set replaces the media flags taken from the copied options rather than adding
        // to them.
        u.setMediaFlags(
                PbFlagSet.of(
                        SipuaMediaFlag.OUTGOING_OFFER_IN_EVERY_INVITE,
                        SipuaMediaFlag.OUTGOING_OFFER_IN_UPDATE,
                        SipuaMediaFlag.OUTGOING_OFFER_IN_PRACK,
                        SipuaMediaFlag.INCOMING_OFFER_IN_UPDATE,
                        SipuaMediaFlag.INCOMING_NO_SDP_IN_UNRELIABLE_RESPONSES));

        // RFC 3262 defines reliable provisional responses acknowledged by PRACK; disabling it is
        // what the preset's label refers to.
        u.setRfc3262Enabled(false);

        // RFC 4028 session timers: incoming sessions are marked as requiring them, and on outgoing
        // calls the caller's side acts as refresher.
        u.setRfc4028Flags(
                PbFlagSet
                    .of(
                        SipuaRfc4028Flags.INCOMING_REQUIRE,
                        SipuaRfc4028Flags.OUTGOING_REFRESHER_UAC));

        i.setSipUserAgentOptions(u.build());

        final StandardTransportConnectionOptions.Builder tc
            = i.getStandardTransportConnectionOptions().newBuilder();

        // The registration template is a nested builder. It has to be rebuilt and set on tc, and
        // tc set on i, for the Retry-After change to survive.
        final StandardTransportConnectionRegistrationTemplateOptions.Builder tcrt
            = tc.getRegistrationTemplateOptions().newBuilder();

        tcrt.setRetryAfterEnabled(true);

        tc.setRegistrationTemplateOptions(tcrt.build());

        i.setStandardTransportConnectionOptions(tc.build());

        final MediaNegotiationViaSdpOptions.Builder mnsvs
            = i.getMediaNegotiationViaSdpOptions().newBuilder();

        // Media negotiation starts from the provider default set instead of whatever the copied
        // options held.
        mnsvs.setDefaults(MnsDefaults.PROVIDER);

        i.setMediaNegotiationViaSdpOptions(mnsvs.build());

        final NetworkControllerOptions.Builder ni
            = i.getNetworkControllerOptions().newBuilder();

        // Same absent-or-default pattern as the transaction options, so DNS settings keep their
        // defaults apart from the flag below.
        final InDnsOptions.Builder nid
            = ni.getDnsOptions().orDefault(InDnsOptions.getDefaultInstance()).newBuilder();

        // DNS Query Domain Names
        nid.setDisableQueryDomainNames(false);

        ni.setDnsOptions(nid.build());

        i.setNetworkControllerOptions(ni.build());

        // Initialization is stored before the pages are built. The two parts are independent, and
        // each is set on p separately.
        p.setInitialization(i.build());

        final PagesOptions.Builder pages = p.getPages().newBuilder();

        /*
         * SIP-Registration
         */
        final SipRegistrationPageOptions.Builder sipRegistration
            = pages.getSipRegistration().newBuilder();

        // The registrar IRI is the base for two derived values: the AoR host and, on the
        // Asserted-Address page, the asserted host.
        sipRegistration.setRegistrarIri("sip:ntt-east.ne.jp");
        sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.NONE);
        // The registrar IRI itself may in turn be adjusted from the remote SIP domain, which the
        // helper below sets to the same IRI.
        sipRegistration.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
        sipRegistration.setFlow(true);
        sipRegistration.setVisible(true);

        pages.setSipRegistration(sipRegistration.build());

        /*
         * Local SIP-Domain
         */
        final LocalSipDomainPageOptions.Builder localSipDomain
            = pages.getLocalSipDomain().newBuilder();

        localSipDomain.setHost("ntt-east.ne.jp");
        // The local domain applies only to registration interconnections, the same type the
        // SIP-Interconnection page is fixed to below.
        localSipDomain.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);

        pages.setLocalSipDomain(localSipDomain.build());

        /*
         * Remote SIP-Domain
         */
        final RemoteSipDomainPageOptions.Builder remoteSipDomain
            = pages.getRemoteSipDomain().newBuilder();

        // The remote domain comes from a helper holding the same IRI as the registrar.
        remoteSipDomain.setSipDomain(getRemoteSipDomainSipDomain());
        remoteSipDomain.setSipDomainDescription("The SIP-Domain starts with a user specific part.");

        pages.setRemoteSipDomain(remoteSipDomain.build());

        /*
         * Client-Authentication
         */
        final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptions
            = pages.getClientAuthentication().newBuilder();

        clientAuthenticationPageOptions.setActivated(true);

        pages.setClientAuthentication(clientAuthenticationPageOptions.build());

        /*
         * Asserted-Address
         */
        final AssertedAddressPageOptions.Builder assertedAddress
            = pages.getAssertedAddress().newBuilder();

        // The page is hidden and deactivated, but its host rule and number hint are still
        // configured.
        assertedAddress.setVisible(false);
        assertedAddress.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
        assertedAddress.setActivated(false);
        assertedAddress.setUserInfoDescription("A own number e.g.: 0312345678");

        pages.setAssertedAddress(assertedAddress.build());

        /*
         * Proxy
         */
        final ProxyPageOptions.Builder proxy
            = pages.getProxy().newBuilder();

        // The proxy page is shown only for registration interconnections, and its options setting
        // is turned off.
        proxy.setVisibleForSipInterconnections(
                ImmutableSet.of(SipInterconnectionType.REGISTRATION));
        proxy.setOptionsActivated(false);

        pages.setProxy(proxy.build());

        /*
         * SIP-Interconnection
         */
        final SipInterconnectionPageOptions.Builder sipInterconnection
            = pages.getSipInterconnection().newBuilder();

        // Fixing the type to REGISTRATION and hiding the page matches the registration-only
        // settings on the proxy and local-domain pages.
        sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
        sipInterconnection.setVisible(false);

        pages.setSipInterconnection(sipInterconnection.build());

        p.setPages(pages.build());

        INSTANCE = p.build();
    }

    /**
     * Private constructor, so the preset is reached only through getInstance.
     */
    private SipProviderNttSipTrunkPrackDisabledPreset() {
    }

    /**
     * Starts from a fresh builder rather than the page's copied value, so only the IRI is set on
     * the returned domain options.
     */
    private static SipDomainOptions getRemoteSipDomainSipDomain() {
        return SipDomainOptions.Builder.newInstance()
            .setIri("sip:ntt-east.ne.jp")
            .build();
    }
}

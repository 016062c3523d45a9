/*
 * Builds one fixed SIP provider preset with reliable provisional responses (PRACK, RFC 3262)
 * switched on, once when the class loads, and gives the same object to every caller of
 * getInstance. The static block first edits a builder of the initialization options: SIP
 * transaction timer, user agent mappings and flags, registration retry, SDP negotiation defaults
 * and DNS. It stores them with setInitialization, then does the same for the page options with
 * setPages. Each nested section copies the current value from its parent builder, changes it and
 * stores the built result back before the parent itself is built.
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
import de.galberex.xzwo.mns.MnsDefaults;
import de.galberex.pb.PbFlagSet;
import de.galberex.xzwo.sipta.SiptaOptions;
import de.galberex.xzwo.sipua.SipuaMediaFlag;
import de.galberex.xzwo.sipua.SipuaRfc4028Flags;
import de.galberex.xzwo.sipua.dialog.SipuaDialogInhibitFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderNttSipTrunkPrackEnabledPreset {
  /**
   * Assigned exactly once, at the end of the static block; getInstance hands out this one shared
   * object.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // Starts from a provider-type builder whose name is a fixed identifier string and whose label
    // is the readable text; every later step only refines the values this builder already holds.
    final TelephonyStackPreset.Builder preset = TelephonyStackPreset.Builder.newSipProviderInstance(
        TelephonyStackPresetName.newInstance("43d31998-3387-437e-97f2-70dfdc84e234"),
        "NTT (SIP Trunk) PRACK enabled", true);

    // Edits a copy of the preset's current initialization options; none of the changes below reach
    // the preset until setInitialization runs after the DNS section.
    final InitializationOptions.Builder initialization = preset.getInitialization().newBuilder();

    // SIP transport and transaction options
    {
      // The transport and transaction blocks below must store their results into this builder
      // before sipOptions.build() is passed to initialization, or their changes are lost.
      final SipOptions.Builder sipOptions = initialization.getSipOptions().newBuilder();

      {
        // Rebuilt without changes, so setTransportOptions writes back the same values the preset
        // already had.
        final SipTransportLayerOptions.Builder transportOptions =
            sipOptions.getTransportOptions().newBuilder();

        // transportOptions dont need any change
        sipOptions.setTransportOptions(transportOptions.build());
      }

      {
        // Transaction options may be unset, in which case orDefault starts from the library's
        // default instance; only Timer F (the RFC 3261 non-INVITE transaction timeout) is changed,
        // and the value is in milliseconds, so 32000 gives 32 s.
        final SiptaOptions.Builder transactionOptions =
            sipOptions.getTransactionOptions().orDefault(SiptaOptions.getDefaultInstance()).newBuilder();

        // 32s TimerF
        transactionOptions.setTimerF(32000);

        sipOptions.setTransactionOptions(transactionOptions.build());
      }

      // set SIP Options
      initialization.setSipOptions(sipOptions.build());
    }

    // Set InitialSipUserAgentOptions
    {
      // All user agent tweaks go into this one builder and reach initialization only through
      // setSipUserAgentOptions at the end of the block. The registration guard timer is in
      // milliseconds: 36 * 60 * 1000 = 2,160,000 ms. The media flags send an SDP offer in every
      // INVITE, UPDATE and PRACK and expect no SDP in reliable responses, which goes with the RFC
      // 3262 switch set just after them.
      final SipUserAgentOptions.Builder sipUserAgentOptions = initialization.getSipUserAgentOptions().newBuilder();

      // Inhibit the start of incoming sessions
      sipUserAgentOptions.setTweakInviteIncomingInhibitFlags(
          SipuaDialogInhibitFlag.INCOMING_SESSION_START
      );

      // Set the time for which incoming INVITEs should be delayed
      sipUserAgentOptions.setTweakInviteIncomingInhibitTimer(400);

      // Mapping for Incoming INVITE Request URI
      sipUserAgentOptions.setMapAddressIncomingRemoteDestination(
          SipuaMapAddressIncomingSource.TARGET,
          SipuaMapAddressIncomingSource.TO
      );

      // Mapping for outgoing From
      sipUserAgentOptions.setMapAddressOutgoingFrom(
          SipuaMapAddressOutgoingSource.SIPST,
          SipuaMapAddressOutgoingSource.LOCAL
      );

      // Mapping for outgoing P-Asserted-Identity header field
      sipUserAgentOptions.setMapAddressOutgoingPai(
          SipuaMapAddressOutgoingSource.ROUTE,
          SipuaMapAddressOutgoingSource.ROUTE_ASSERTED
      );

      // Mapping for outgoing P-Preferred-Identity header field
      sipUserAgentOptions.setMapAddressOutgoingPpi(
          SipuaMapAddressOutgoingSource.LOCAL
      );

      // 36min
      sipUserAgentOptions.setTweakRegistrationGuardTimer(36 * 60 * 1000);

      // Set flags for specific behavior which require an SDP (Offer or Answer)
      sipUserAgentOptions.setMediaFlags(
          PbFlagSet.of(SipuaMediaFlag.OUTGOING_OFFER_IN_EVERY_INVITE,
              SipuaMediaFlag.OUTGOING_OFFER_IN_UPDATE,
              SipuaMediaFlag.OUTGOING_OFFER_IN_PRACK,
              SipuaMediaFlag.INCOMING_OFFER_IN_UPDATE,
              SipuaMediaFlag.INCOMING_NO_SDP_IN_RELIABLE_RESPONSES
          )
      );

      // set RFC 3262 Support to enabled
      sipUserAgentOptions.setRfc3262Enabled(true);

      // Set flags for specific behavior related to 'Session Timer'
      sipUserAgentOptions.setRfc4028Flags(
          PbFlagSet.of(SipuaRfc4028Flags.INCOMING_REQUIRE,
              SipuaRfc4028Flags.OUTGOING_REFRESHER_UAC
          )
      );

      // set SipUserAgentOptions
      initialization.setSipUserAgentOptions(sipUserAgentOptions.build());
    }

    // Registration retry behavior (honor Retry-After)
    {
      // Only the registration template's Retry-After handling changes; every other standard
      // transport connection option is carried over as the preset had it.
      final StandardTransportConnectionOptions.Builder standardTransportConnectionOptions =
          initialization.getStandardTransportConnectionOptions().newBuilder();

      {
        final StandardTransportConnectionRegistrationTemplateOptions.Builder registrationTemplateOptions =
            standardTransportConnectionOptions.getRegistrationTemplateOptions().newBuilder();

        registrationTemplateOptions.setRetryAfterEnabled(true);

        // Set StandardTransportConnectionTemplateRegistrationOptionsBuilder
        standardTransportConnectionOptions.setRegistrationTemplateOptions(registrationTemplateOptions.build());
      }

      // Set standardTransportConnectionOptions
      initialization.setStandardTransportConnectionOptions(standardTransportConnectionOptions.build());
    }

    // OFFER/ANSWER media negotiation
    {
      // Replaces only the defaults set with the PROVIDER set; every other SDP negotiation field
      // keeps its preset value.
      final MediaNegotiationViaSdpOptions.Builder mediaNegotiationViaSdpOptions =
          initialization.getMediaNegotiationViaSdpOptions().newBuilder();

      mediaNegotiationViaSdpOptions.setDefaults(MnsDefaults.PROVIDER);

      // set MediaNegotiationViaSdpOptionsBuilder
      initialization.setMediaNegotiationViaSdpOptions(mediaNegotiationViaSdpOptions.build());
    }

    // Enable 'Query Domain Names'
    {
      // DNS options may be unset, so orDefault starts from the library default instance. Setting
      // the disable flag to false keeps domain-name queries on; the registrar and domain IRIs set
      // below are host names rather than IP addresses.
      final NetworkControllerOptions.Builder networkControllerOptions = initialization.getNetworkControllerOptions().newBuilder();

      {
        final InDnsOptions.Builder dnsOptions = networkControllerOptions.getDnsOptions().orDefault(InDnsOptions.getDefaultInstance()).newBuilder();

        dnsOptions.setDisableQueryDomainNames(false);

        // set InDnsOptionsBuilder
        networkControllerOptions.setDnsOptions(dnsOptions.build());
      }

      // set NetworkControllerOptions
      initialization.setNetworkControllerOptions(networkControllerOptions.build());
    }

    // set initialization
    preset.setInitialization(initialization.build());

    // Page options are edited the same way as initialization: each page is copied, changed and
    // stored back, and setPages must run before preset.build().
    final PagesOptions.Builder pages = preset.getPages().newBuilder();

    // Init SIP Registration page
    {
      // The registrar IRI gets a fixed value and is also marked for auto adjustment based on the
      // remote SIP domain, which getRemoteSipDomainSipDomain sets to the same host. The AOR host
      // is tied to the registrar IRI, and the AOR user info gets no automatic value (NONE).
      final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();

      // set Registrar IRI
      sipRegistration.setRegistrarIri("sip:ntt-east.ne.jp");

      sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

      sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.NONE);

      // Registrar-IRI auto adjustment to: BASED_ON_REMOTE_SIP_DOMAIN
      sipRegistration.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);

      // REGISTER via Flow (auto): true
      sipRegistration.setFlow(true);

      // set visible
      sipRegistration.setVisible(true);

      // set SipRegistrationPageOptions
      pages.setSipRegistration(sipRegistration.build());
    }

    // Set Localdomain to 'ntt-east.ne.jp'
    {
      // The local domain host is the same as the registrar host, and it applies only to
      // REGISTRATION interconnections, the type the interconnection page is fixed to further down.
      final LocalSipDomainPageOptions.Builder localSipDomain = pages.getLocalSipDomain().newBuilder();

      // Set Domain to 'ntt-east.ne.jp'
      localSipDomain.setHost("ntt-east.ne.jp");

      // apply for SIP registration
      localSipDomain.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);

      // set LocalSipDomainPageOptions
      pages.setLocalSipDomain(localSipDomain.build());
    }

    // Init Remote domain page
    {
      // The remote domain IRI comes from the helper at the end of the class; the description tells
      // the user that the domain begins with a user specific part.
      final RemoteSipDomainPageOptions.Builder sipDomain = pages.getRemoteSipDomain().newBuilder();

      // Set SIP-Domain
      sipDomain.setSipDomain(getRemoteSipDomainSipDomain());

      // Set SIP-Domain-Description
      sipDomain.setSipDomainDescription("The SIP-Domain starts with a user specific part.");

      // set RemoteSipDomainPageOptions
      pages.setRemoteSipDomain(sipDomain.build());
    }

    {
      // Only switches client authentication on; no credentials are set here, so the page keeps
      // whatever credentials the preset's defaults hold.
      final ClientAuthenticationPageOptions.Builder clientAuthentication = pages
          .getClientAuthentication()
          .newBuilder();

      clientAuthentication.setActivated(true);

      pages.setClientAuthentication(clientAuthentication.build());
    }

    // Disable Asserted Address to 'AUTO (based on SIP registration: Registrar IRI)'
    {
      // The page is hidden and not activated, yet its host auto adjustment is still tied to the
      // registrar IRI and its user info description shows a sample number format.
      final AssertedAddressPageOptions.Builder assertedAddress = pages.getAssertedAddress().newBuilder();

      assertedAddress.setVisible(false);

      assertedAddress.setHostAutoAdjustment(AssertedAddressHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

      assertedAddress.setActivated(false);

      assertedAddress.setUserInfoDescription("A own number e.g.: 0312345678");

      pages.setAssertedAddress(assertedAddress.build());
    }

    // Proxy Options
    {
      // Shown only for the REGISTRATION interconnection type, which the next block fixes; proxy
      // options stay off.
      final ProxyPageOptions.Builder proxy = pages.getProxy().newBuilder();

      // Visible only for 'SIP Interconnection Type' REGISTRATION
      proxy.setVisibleForSipInterconnections(
          ImmutableSet.of(
              SipInterconnectionType.REGISTRATION
          )
      );

      // Deactivate Proxy Options
      proxy.setOptionsActivated(false);

      pages.setProxy(proxy.build());
    }

    // Disable visibility of SIP Interconnection
    {
      // The type is fixed to REGISTRATION and the page is hidden; the local domain and proxy
      // settings above are keyed to this same type.
      final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();

      sipInterconnection.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnection.setVisible(false);

      pages.setSipInterconnection(sipInterconnection.build());
    }

    // set PagesOptions
    preset.setPages(pages.build());

    // Runs after both setInitialization and setPages; any builder change made after this line
    // would not affect INSTANCE.
    INSTANCE = preset.build();
  }

  /**
   * Returns the shared preset from the static block; it is never null once the class is usable,
   * because a failing static block makes class initialization fail instead.
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Private, so the class only holds the static preset and is never instantiated.
   */
  private SipProviderNttSipTrunkPrackEnabledPreset() {
  }

  /**
   * Builds a fresh SipDomainOptions that holds only the IRI, using the one-argument setIri; the
   * host is the same one used for the registrar IRI and the local domain above.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance().setIri("sip:ntt-east.ne.jp").build();
  }
}

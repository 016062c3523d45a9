/*
 * Builds one telephony-stack preset for a SIP provider while the class initializes, and hands it
 * out through a static accessor. The static block repeats one pattern: take the current
 * sub-options from a parent builder, derive a builder, change a few fields, build, and store the
 * result back into the parent, with the innermost options stored first. The initialization options
 * set how the SIP user agent maps addresses and restrict the SIP transport layer. The page options
 * hide or preset fields on the ports, remote domain, interconnection, registration and proxy
 * pages, with the remote domain supplied by a helper.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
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
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressIncomingSource;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderDreiBusinessSipConnectPreset {

  /**
   * Assigned once, on the last line of the static block, so every call to getInstance returns this
   * same object.
   */
  private static final TelephonyStackPreset INSTANCE;

  /**
   * @return Preset instance
   */
  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  static {
    // The preset name and identifier are fixed strings, so each load of this class yields the same
    // preset identity.
    final TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder.newSipProviderInstance(
        TelephonyStackPresetName.newInstance("ab93c077-3e76-4f2f-89f8-661b1dad762e"),
        PbIdentifier.newInstance("5B377357E6E54DC585DF84C943A3ACD0"), "Drei Business SIP Connect",
        false);
    // The options built from this builder reach the preset only through setInitialization below,
    // so that call has to come after both nested blocks have stored their results.
    final de.galberex.anfe.config.telephony.presets.InitializationOptions.Builder initializationOptionsBuilder =
        presetBuilder.getInitialization().newBuilder();
    {
      final de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions.Builder sipUserAgentOptionsBuilder =
          initializationOptionsBuilder.getSipUserAgentOptions().newBuilder();

      sipUserAgentOptionsBuilder.setMapAddressIncomingRemoteDestination(SipuaMapAddressIncomingSource.TO);
      // Two sources are given for the outgoing From address, SIPST first and then LOCAL, while PAI
      // and PPI both take the route's address.
      sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST,
          SipuaMapAddressOutgoingSource.LOCAL);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPpi(SipuaMapAddressOutgoingSource.ROUTE);

      initializationOptionsBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    }
    {
      final de.galberex.anfe.config.sip.SipOptions.Builder sipOptionsBuilder =
          initializationOptionsBuilder.getSipOptions().newBuilder();
      {
        final de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions.Builder sipTransportLayerOptionsBuilder =
            sipOptionsBuilder.getTransportOptions().newBuilder();

        // The flags set next are applied on top of the secure defaults chosen here.
        sipTransportLayerOptionsBuilder.setDefaults(SiptpDefaults.STANDARD_SECURE);
        // UDP, TCP, WS and WSS are all turned off, and only explicit flows are allowed. This
        // matches the ports page below, which hides both transport port fields.
        sipTransportLayerOptionsBuilder.setFlags(SiptpFlag.DISABLE_UDP, SiptpFlag.DISABLE_TCP,
            SiptpFlag.EXPLICIT_FLOWS_ONLY, SiptpFlag.DISABLE_WS, SiptpFlag.DISABLE_WSS);

        sipOptionsBuilder.setTransportOptions(sipTransportLayerOptionsBuilder.build());
      }

      initializationOptionsBuilder.setSipOptions(sipOptionsBuilder.build());
    }

    presetBuilder.setInitialization(initializationOptionsBuilder.build());

    final PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    {
      final PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();

      portsPageOptionsBuilder.setTransportPortVisible(false);
      portsPageOptionsBuilder.setTransportTlsPortVisible(false);

      pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
    }
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder =
          pagesOptionsBuilder.getRemoteSipDomain().newBuilder();

      remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());

      pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    }
    {
      final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
          pagesOptionsBuilder.getSipInterconnection().newBuilder();

      // Fixing the type to registration and hiding the page leaves the user no way to pick another
      // interconnection type.
      sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionPageOptionsBuilder.setVisible(false);

      pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    }
    {
      final SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder =
          pagesOptionsBuilder.getSipRegistration().newBuilder();

      // The registrar carries an explicit port of 5062, while the remote domain helper uses the
      // same host with no port.
      sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:festnetz.drei.at:5062");
      // The AoR user part follows the client authentication user name, and the AoR host follows
      // this registrar IRI.
      sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment
          .BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      // Registration is set to use a flow, consistent with the transport flag that allows explicit
      // flows only.
      sipRegistrationPageOptionsBuilder.setFlow(true);
      sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment
          .BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);

      pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    }
    {
      final ProxyPageOptions.Builder proxyPagesOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();

      proxyPagesOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.REGISTRATION);
      // The proxy IRI is derived from the registrar, and these proxy settings apply to
      // registration interconnections only.
      proxyPagesOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
      proxyPagesOptionsBuilder.setOptionsActivated(false);

      pagesOptionsBuilder.setProxy(proxyPagesOptionsBuilder.build());
    }

    presetBuilder.setPages(pagesOptionsBuilder.build());

    INSTANCE = presetBuilder.build();
  }

  /**
   * Called once, from the static block, to fill the remote SIP domain page. It returns the
   * registrar's host without a port, marked secure.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    final SipDomainOptions.Builder builder = SipDomainOptions.Builder.newInstance();

    {
      final boolean secure = true;
      final String iri = "sip:festnetz.drei.at";
      builder.setIri(iri, secure);
    }

    return builder.build();
  }

  /**
   * The private constructor blocks instantiation, so the preset is reached only through
   * getInstance.
   */
  private SipProviderDreiBusinessSipConnectPreset() {
  }
}

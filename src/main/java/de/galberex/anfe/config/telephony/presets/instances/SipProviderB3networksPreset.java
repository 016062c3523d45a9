/*
 * Builds one fixed telephony stack preset for a SIP provider that uses registration, and hands it
 * out through a static accessor. The static initializer first edits the initialization options:
 * outgoing address mapping for the user agent, UDP-only transport defaults and proxy flags for the
 * standard transport connection. These are written back into the preset builder. It then edits the
 * wizard pages one at a time in the same read, edit and write-back way, and sets them on the
 * preset. The registrar IRI and the remote SIP domain helper use the same IRI string, so these two
 * values need to be changed together.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.standard_transport_connection.StandardTransportConnectionOptions;
import de.galberex.anfe.config.telephony.presets.AssertedAddressPageOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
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
import de.galberex.xzwo.siptp.SiptpDefaults;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderB3networksPreset {

  /**
   * Assigned once, in the static block, when the class is initialised; every later call gets the
   * same object.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // The preset name is built from a fixed identifier string. The second argument is the display
    // label, and the third is left false.
    TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
        .newSipProviderInstance(TelephonyStackPresetName
            .newInstance("ED3LF1FB-74A3-448A-BD9D-EA584BFD706E"), "B3networks", false);
    InitializationOptions.Builder initializationBuilder = presetBuilder.getInitialization().newBuilder();
    SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
    // Each mapping gets two outgoing sources, passed in this order, for the From header and for
    // the asserted identity header.
    sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
    sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE, SipuaMapAddressOutgoingSource.SIPRT);
    initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
    SipTransportLayerOptions.Builder sipTransportOptionsBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
    // Restricts the transport layer defaults to UDP only.
    sipTransportOptionsBuilder.setDefaults(SiptpDefaults.UDP_ONLY);
    sipOptionsBuilder.setTransportOptions(sipTransportOptionsBuilder.build());
    initializationBuilder.setSipOptions(sipOptionsBuilder.build());   
    StandardTransportConnectionOptions.Builder standardTransportConnectionOptionsBuilder = initializationBuilder
        .getStandardTransportConnectionOptions().newBuilder();
    // Turns the proxy on, with OPTIONS sent to the next hop rather than to the proxy. The initial
    // route set is kept and flow is off.
    standardTransportConnectionOptionsBuilder.setProxy(true);
    standardTransportConnectionOptionsBuilder.setProxyOptions(false);
    standardTransportConnectionOptionsBuilder.setProxyOptionsNextHop(true);
    standardTransportConnectionOptionsBuilder.setProxyOmitInitialRouteSet(false);
    standardTransportConnectionOptionsBuilder.setProxyFlow(false);
    initializationBuilder.setStandardTransportConnectionOptions(standardTransportConnectionOptionsBuilder.build());
    // The initialization options must be written back before the pages are edited, because the two
    // are set on the preset separately.
    presetBuilder.setInitialization(initializationBuilder.build());
    PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
    // The domain comes from the helper below, which holds the same IRI as the registrar.
    remoteSipDomainPageOptionsBuilder.setSipDomain(getRemoteSipDomainSipDomain());
    pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
    // Unlike trunk presets, this one makes the interconnection type registration.
    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.REGISTRATION);
    pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
    sipRegistrationPageOptionsBuilder.setRegistrarIri("sip:sip5.b3networks.com");
    // The AOR user part is taken from the client authentication user name, and its host from the
    // registrar IRI. For example, a user name of 1234 with the registrar IRI above gives that user
    // on the registrar's host.
    sipRegistrationPageOptionsBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment
        .BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
    sipRegistrationPageOptionsBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment
        .BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
    // The TCP port range is hidden, and the ports are set to 5090 and 5091. The same two numbers
    // are also the starting values for auto adjustment, so adjustment begins from the ports shown.
    portsPageOptionsBuilder.setTcpPortRangeVisible(false);
    portsPageOptionsBuilder.setTransportPort(5090);
    portsPageOptionsBuilder.setTransportTlsPort(5091);
    portsPageOptionsBuilder.setTransportPortAutoAdjustmentInitialization(5090);
    portsPageOptionsBuilder.setTransportTlsPortAutoAdjustmentInitialization(5091);
    pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
    ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
    // The proxy IRI follows the registrar IRI, and proxy OPTIONS are turned off for this provider.
    proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
    proxyPageOptionsBuilder.setOptionsActivated(false);
    pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
    AssertedAddressPageOptions.Builder assertedAddressPageOptionsBuilder = pagesOptionsBuilder.getAssertedAddress().newBuilder();
    // The asserted address page stays visible so the user can turn it on, but it starts off.
    assertedAddressPageOptionsBuilder.setActivated(false);
    assertedAddressPageOptionsBuilder.setVisible(true);
    pagesOptionsBuilder.setAssertedAddress(assertedAddressPageOptionsBuilder.build());
    presetBuilder.setPages(pagesOptionsBuilder.build());
    // Built only after both the initialization and the page options have been set.
    INSTANCE = presetBuilder.build();
  }

  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Builds the remote domain options from the registrar IRI string. The second argument is passed
   * as true.
   */
  private static SipDomainOptions getRemoteSipDomainSipDomain() {
    return SipDomainOptions.Builder.newInstance()
        .setIri("sip:sip5.b3networks.com", true)
        .build();
  }

  /**
   * Private so the class serves only as a holder for the shared instance.
   */
  private SipProviderB3networksPreset() {
  }

}

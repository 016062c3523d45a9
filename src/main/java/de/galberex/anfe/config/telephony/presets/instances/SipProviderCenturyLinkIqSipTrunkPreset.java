/*
 * Builds a single SIP provider preset that connects by registration, assembles it once in the
 * static initializer and returns it from getInstance. Two option trees are edited with the same
 * take-builder, change, build and set-back steps: the initialization options (transport flags and
 * the user agent's address mapping) and the pages options (remote domain, interconnection,
 * registration and proxy). Each child result is set on its parent before the parent is built,
 * which is how the change reaches INSTANCE. The registrar and the proxy start with the same IRI
 * string, and the proxy is also flagged to adjust based on the registrar.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import com.google.common.collect.Sets;

import de.galberex.anfe.config.sip.SipOptions;
import de.galberex.anfe.config.sip_transport_layer.SipTransportLayerOptions;
import de.galberex.anfe.config.sip_user_agent.SipUserAgentOptions;
import de.galberex.anfe.config.telephony.presets.InitializationOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainType;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;
import de.galberex.xzwo.siptp.SiptpFlag;
import de.galberex.xzwo.sipua.map.SipuaMapAddressOutgoingSource;

public final class SipProviderCenturyLinkIqSipTrunkPreset
{
  /**
   * Final and assigned last in the static block, after both option trees have been set on the
   * builder.
   */
  private static final TelephonyStackPreset INSTANCE;
  
  static
  {
    final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("D68DC6AA-A6FB-461E-8420-F9FF9F44B9F7"), "CenturyLink IQ\u00c2\u00ae SIP Trunk", true);
    
    final InitializationOptions.Builder initializationBuilder = builder.getInitialization().newBuilder();
    {
      final SipOptions.Builder sipOptionsBuilder = initializationBuilder.getSipOptions().newBuilder();
      {
        final SipTransportLayerOptions.Builder transportLayerBuilder = sipOptionsBuilder.getTransportOptions().newBuilder();
        // The flag set is built with Guava's Sets.immutableEnumSet and holds just DISABLE_TCP and
        // DISABLE_TLS.
        transportLayerBuilder.setFlags(Sets.immutableEnumSet(SiptpFlag.DISABLE_TCP, SiptpFlag.DISABLE_TLS));
        sipOptionsBuilder.setTransportOptions(transportLayerBuilder.build());
      }
      initializationBuilder.setSipOptions(sipOptionsBuilder.build());
      
      final SipUserAgentOptions.Builder sipUserAgentOptionsBuilder = initializationBuilder.getSipUserAgentOptions().newBuilder();
      // Outgoing mappings: From gets SIPST and LOCAL in that order, PAI gets ROUTE and To gets
      // REMOTE.
      sipUserAgentOptionsBuilder.setMapAddressOutgoingFrom(SipuaMapAddressOutgoingSource.SIPST, SipuaMapAddressOutgoingSource.LOCAL);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingPai(SipuaMapAddressOutgoingSource.ROUTE);
      sipUserAgentOptionsBuilder.setMapAddressOutgoingTo(SipuaMapAddressOutgoingSource.REMOTE);
      initializationBuilder.setSipUserAgentOptions(sipUserAgentOptionsBuilder.build());
    }
    builder.setInitialization(initializationBuilder.build());
    
    final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
      
      final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
      // The interconnection type is fixed to REGISTRATION and the page is marked not visible,
      // which is why a registration page is filled in below.
      sipInterconnectionBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionBuilder.setVisible(false);
      pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
      
      final SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
      sipRegistrationBuilder.setRegistrarIri("sip:67.14.92.91:5100");
      // The address-of-record parts are not given literally. User info is adjusted from the client
      // authentication credentials' user name, and the host from the registrar IRI set on the line
      // above.
      sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
      
      final ProxyPageOptions.Builder proxyBuilder = pagesBuilder.getProxy().newBuilder();
      proxyBuilder.setIri("sip:67.14.92.91:5100");
      // The proxy IRI is the same string as the registrar IRI and is also flagged to adjust based
      // on the registrar.
      proxyBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR);
      pagesBuilder.setProxy(proxyBuilder.build());
    }
    builder.setPages(pagesBuilder.build());
    
    INSTANCE = builder.build();
  }
  
  public static TelephonyStackPreset getInstance()
  {
    return INSTANCE;
  }
  
  private static SipDomainOptions getRemoteSipDomainSipDomain()
  {
    // The remote domain is given as a separate host and port under HOST_PORT_TRANSPORT rather than
    // as one IRI. Its port is the same as the port in the registrar and proxy IRIs.
    return SipDomainOptions.Builder.newInstance()
      .setType(SipDomainType.HOST_PORT_TRANSPORT)
      .setHost("voip.centurylink.com")
      .setPort(5100, true)
      .build();
  }
  
  private SipProviderCenturyLinkIqSipTrunkPreset()
  {
  }
}

/*
 * Builds one fixed telephony stack preset for a SIP provider that connects as a trunk, and hands
 * it out through a static accessor. A static initializer starts from a new SIP-provider preset
 * builder, then edits one wizard page at a time: it reads the page's current options, changes them
 * in a page builder and writes them back into the shared pages builder. Once every page has been
 * edited, the pages are set on the preset, which is built once and kept in a constant.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.PortsPageOptions;
import de.galberex.anfe.config.telephony.presets.PortsTransportPortsAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyIriAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.ProxyPageOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.AmazonChimeSipTrunkUtils;
import de.galberex.pb.PbDefaultable;

public final class SipProviderAmazonChimeSipTrunkPreset {

  /**
   * Assigned once, in the static block below, when the class is initialised; every later call gets
   * this same object.
   */
  private static final TelephonyStackPreset INSTANCE;

  static {
    // The preset name comes from the utility constant. The second argument is the label shown for
    // this provider, and the third is left false.
    TelephonyStackPreset.Builder presetBuilder = TelephonyStackPreset.Builder
        .newSipProviderInstance(AmazonChimeSipTrunkUtils.NAME, "Amazon Chime", false);
    PagesOptions.Builder pagesOptionsBuilder = presetBuilder.getPages().newBuilder();
    SipRegistrationPageOptions.Builder sipRegistrationPageOptionsBuilder = pagesOptionsBuilder.getSipRegistration().newBuilder();
    // The registration page is hidden because the interconnection type below is fixed to trunk.
    sipRegistrationPageOptionsBuilder.setVisible(false);
    pagesOptionsBuilder.setSipRegistration(sipRegistrationPageOptionsBuilder.build());
    PortsPageOptions.Builder portsPageOptionsBuilder = pagesOptionsBuilder.getPorts().newBuilder();
    portsPageOptionsBuilder.setVisible(true);
    // Both ports get the library default instead of a fixed number. Auto adjustment is switched
    // off so nothing recomputes them from other pages.
    portsPageOptionsBuilder.setTransportPort(PbDefaultable.getDefault());
    portsPageOptionsBuilder.setTransportTlsPort(PbDefaultable.getDefault());
    portsPageOptionsBuilder.setTransportPortsAutoAdjustment(PortsTransportPortsAutoAdjustment.NONE);
    pagesOptionsBuilder.setPorts(portsPageOptionsBuilder.build());
    RemoteSipDomainPageOptions.Builder remoteSipDomainPageOptionsBuilder = pagesOptionsBuilder.getRemoteSipDomain().newBuilder();
    // Relabels the domain field for this provider. With auto adjustment off, the domain stays as
    // the user types it.
    remoteSipDomainPageOptionsBuilder.setSipDomainDescription("Outbound host name");
    remoteSipDomainPageOptionsBuilder.setSipDomainAutoAdjustment(RemoteSipDomainAutoAdjustment.NONE);
    pagesOptionsBuilder.setRemoteSipDomain(remoteSipDomainPageOptionsBuilder.build());
    ProxyPageOptions.Builder proxyPageOptionsBuilder = pagesOptionsBuilder.getProxy().newBuilder();
    // The proxy IRI is derived from the remote SIP domain entered above, and proxy options apply
    // only to trunk interconnections.
    proxyPageOptionsBuilder.setIriAutoAdjustment(ProxyIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
    proxyPageOptionsBuilder.setOptionsActivated(true);
    proxyPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
    pagesOptionsBuilder.setProxy(proxyPageOptionsBuilder.build());
    SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder = pagesOptionsBuilder.getSipInterconnection().newBuilder();
    // Pins the interconnection type to trunk and hides the page, so the user cannot pick another
    // type.
    sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
    sipInterconnectionPageOptionsBuilder.setVisible(false);
    pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
    ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder = pagesOptionsBuilder
        .getClientAuthentication().newBuilder();
    // Client authentication is shown, switched on and applied only for trunk interconnections.
    clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
    clientAuthenticationPageOptionsBuilder.setActivated(true);
    clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
    pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
    // Must run after every page builder has been written back into the pages builder; page edits
    // made after this point are not part of the built preset.
    presetBuilder.setPages(pagesOptionsBuilder.build());
    INSTANCE = presetBuilder.build();
  }

  public static TelephonyStackPreset getInstance() {
    return INSTANCE;
  }

  /**
   * Private so the class serves only as a holder for the shared instance.
   */
  private SipProviderAmazonChimeSipTrunkPreset() {
  }

}

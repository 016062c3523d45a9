/*
 * Builds one fixed telephony stack preset for a SIP provider in the static initializer and returns
 * it from getInstance. Only the pages options are edited. Each nested options object is taken from
 * its parent builder, turned into a builder with newBuilder(), changed, built and passed back
 * through the matching set call, so the change reaches builder.build(). Only the remote SIP domain
 * and the SIP interconnection page are touched; all other pages keep what the provider builder
 * starts with.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.RemoteSipDomainPageOptions;
import de.galberex.anfe.config.telephony.presets.SipDomainOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderBroadvoiceSipTrunkingPreset
{
  /**
   * Assigned exactly once, as the last step of the static initializer, so every getInstance call
   * returns the same object.
   */
  private static final TelephonyStackPreset INSTANCE;
  
  static
  {
    final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("7483B8BF-3388-4B95-B5BF-1B0DA85992CE"), "Broadvoice SIP Trunking", true);
    
    final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
      
      final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
      sipInterconnectionBuilder.setType(SipInterconnectionType.TRUNK);
      sipInterconnectionBuilder.setVisible(false);
      pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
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
    return SipDomainOptions.Builder.newInstance()
      .setIri("sip:206.15.130.13", true)
      .build();
  }
  
  private SipProviderBroadvoiceSipTrunkingPreset()
  {
  }
}

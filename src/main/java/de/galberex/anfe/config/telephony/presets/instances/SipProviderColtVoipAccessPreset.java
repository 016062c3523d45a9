/*
 * Builds one SIP provider preset once in the static initializer and returns it from getInstance.
 * Only the SIP interconnection page is changed: its type is fixed to TRUNK and it is hidden. The
 * result is set back through the pages builder before the preset is built, and all other options
 * stay as the provider builder starts them.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderColtVoipAccessPreset
{
  /**
   * Final and assigned once, at the end of the static initializer.
   */
  private static final TelephonyStackPreset INSTANCE;
  
  static
  {
    final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("9A262FA8-DDFE-42D1-94B0-8485CA5F0C0E"), "Colt VoIP Access", true);
    
    final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
    {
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
  
  private SipProviderColtVoipAccessPreset()
  {
  }
}

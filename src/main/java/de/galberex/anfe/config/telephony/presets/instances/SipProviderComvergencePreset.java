/*
 * Builds one SIP provider preset that connects by registration, assembles it once in the static
 * initializer and returns it from getInstance. The pages builder gets a remote SIP domain, a
 * hidden REGISTRATION interconnection and a registration page. Each is edited on its own builder
 * and set back before the pages and then the preset are built. The registrar IRI is tied to the
 * remote domain in two ways: by auto adjustment, and by holding the same literal string.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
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

public final class SipProviderComvergencePreset
{
  /**
   * The same object on every getInstance call; assigned only in the static block.
   */
  private static final TelephonyStackPreset INSTANCE;
  
  static
  {
    final TelephonyStackPreset.Builder builder = TelephonyStackPreset.Builder.newSipProviderInstance(TelephonyStackPresetName.newInstance("1F8EE71A-C799-48C4-9BAB-652606733C81"), "COMvergence", true);
    
    final PagesOptions.Builder pagesBuilder = builder.getPages().newBuilder();
    {
      final RemoteSipDomainPageOptions.Builder remoteSipDomainBuilder = pagesBuilder.getRemoteSipDomain().newBuilder();
      remoteSipDomainBuilder.setSipDomain(getRemoteSipDomainSipDomain());
      pagesBuilder.setRemoteSipDomain(remoteSipDomainBuilder.build());
      
      final SipInterconnectionPageOptions.Builder sipInterconnectionBuilder = pagesBuilder.getSipInterconnection().newBuilder();
      sipInterconnectionBuilder.setType(SipInterconnectionType.REGISTRATION);
      sipInterconnectionBuilder.setVisible(false);
      pagesBuilder.setSipInterconnection(sipInterconnectionBuilder.build());
      
      final SipRegistrationPageOptions.Builder sipRegistrationBuilder = pagesBuilder.getSipRegistration().newBuilder();
      // The registrar IRI adjusts based on the remote SIP domain. The literal set next is the same
      // string as in getRemoteSipDomainSipDomain, so the two agree from the start.
      sipRegistrationBuilder.setRegistrarIriAutoAdjustment(SipRegistrationRegistrarIriAutoAdjustment.BASED_ON_REMOTE_SIP_DOMAIN);
      sipRegistrationBuilder.setRegistrarIri("sip:sip.comvergence.com.au");
      sipRegistrationBuilder.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
      // AOR user info comes from the client authentication credentials' user name, and the AOR
      // host from the registrar IRI.
      sipRegistrationBuilder.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
      pagesBuilder.setSipRegistration(sipRegistrationBuilder.build());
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
      .setIri("sip:sip.comvergence.com.au", true)
      .build();
  }
  
  private SipProviderComvergencePreset()
  {
  }
}

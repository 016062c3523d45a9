/*
 * Builds one fixed TelephonyStackPreset for a trunk-based SIP provider in a static initializer and
 * returns it from getInstance. Only the pages section is edited. The SIP interconnection page is
 * fixed to TRUNK and hidden, and the client authentication page is applied to and shown for TRUNK
 * alone. Everything else keeps what newSipProviderInstance produced.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.ClientAuthenticationPageOptions;
import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipProviderVodafoneSipTrunkPreset {
    
    /**
     * Assigned once when the class initializes; a builder failure there surfaces as
     * ExceptionInInitializerError.
     */
    private static final TelephonyStackPreset INSTANCE;
    
    static {
        
        // create preset builder
        final TelephonyStackPreset.Builder telephonyStackPresetBuilder = 
                TelephonyStackPreset.Builder.newSipProviderInstance(
                    TelephonyStackPresetName.newInstance("D1317138-53EB-4B18-B52B-E2522101F08F"),
                    "Vodafone SIP Trunk",
                    true
                );
        
        // configure pages options
        {
            final PagesOptions.Builder pagesOptionsBuilder = 
                    telephonyStackPresetBuilder.getPages().newBuilder();
            
            // configure SIP interconnection page options
            {
                final SipInterconnectionPageOptions.Builder sipInterconnectionPageOptionsBuilder =
                    pagesOptionsBuilder.getSipInterconnection().newBuilder();
                // TRUNK is fixed and hidden here. No remote SIP domain or registration page is
                // set, unlike the registration-based presets.
                sipInterconnectionPageOptionsBuilder.setType(SipInterconnectionType.TRUNK);
                sipInterconnectionPageOptionsBuilder.setVisible(false);
                pagesOptionsBuilder.setSipInterconnection(sipInterconnectionPageOptionsBuilder.build());
            }
            
            // configure clientAuthentication page options
            {
                final ClientAuthenticationPageOptions.Builder clientAuthenticationPageOptionsBuilder =
                    pagesOptionsBuilder.getClientAuthentication().newBuilder();
                // The varargs calls limit both sets to TRUNK, so REGISTRATION is excluded,
                // matching the interconnection type fixed above.
                clientAuthenticationPageOptionsBuilder.setApplyForSipInterconnections(SipInterconnectionType.TRUNK);
                clientAuthenticationPageOptionsBuilder.setVisibleForSipInterconnections(SipInterconnectionType.TRUNK);
                pagesOptionsBuilder.setClientAuthentication(clientAuthenticationPageOptionsBuilder.build());
            }
            
            // Without this write-back both page edits are lost, since the preset builder keeps its
            // original pages.
            telephonyStackPresetBuilder.setPages(pagesOptionsBuilder.build());
        }
        
        // build preset
        INSTANCE = telephonyStackPresetBuilder.build();
    }
    
    /**
     * Returns the one shared preset.
     */
    public static TelephonyStackPreset getInstance() {
        return INSTANCE;
    }
    

    /**
     * Private and empty; the class is never instantiated.
     */
    private SipProviderVodafoneSipTrunkPreset() {
    }

}

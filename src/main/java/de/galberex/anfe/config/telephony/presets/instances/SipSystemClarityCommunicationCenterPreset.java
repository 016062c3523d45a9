/*
 * Builds the SIP-system preset labelled "Clarity Communication Center" once, at class
 * initialization, and returns it from getInstance. Only two pages are adjusted: the SIP
 * interconnection is fixed to trunk and hidden, and the SIP registration address of record is
 * derived from the client credentials and the registrar IRI. Each adjusted page is stored into the
 * pages builder, and the pages are stored into the preset builder before the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.node_wizard.algorithms.ClarityCommunicationCenterUtils;

public final class SipSystemClarityCommunicationCenterPreset
{
    private static final TelephonyStackPreset INSTANCE;
    
    static
    {
        final TelephonyStackPreset.Builder in = TelephonyStackPreset.Builder.newSipSystemInstance(
            ClarityCommunicationCenterUtils.NAME,
            "Clarity Communication Center");
        
        final PagesOptions.Builder pages = in.getPages().newBuilder();
        
        ////////////////////////////////////////
        {
            final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
            // Must be "SIP trunk" in any case
            sipInterconnection.setType(SipInterconnectionType.TRUNK);
            // Because the page is hidden, trunk is not only the preselected type but the only one
            // a user of this preset can end up with.
            sipInterconnection.setVisible(false);
            pages.setSipInterconnection(sipInterconnection.build());
        }
        
        ////////////////////////////////////////
        {
            // Both auto adjustments fill the address of record from values entered elsewhere: the
            // user info from the credentials' user name and the host from the registrar IRI.
            final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();
            // Use the user name of the SIP registration client credentials as address of records user info
            sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            // Use the SIP registrar IRI's host as address of records IRI's host
            sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            pages.setSipRegistration(sipRegistration.build());
        }
        
        
        // Must run before in.build(); without it the built preset would keep the pages it started
        // with.
        in.setPages(pages.build());
        INSTANCE = in.build();
    }
    
    
    
    /**
     * Returns the single preset built during class initialization; every call returns the same
     * reference.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }
    
    
    // *****************************************************************************************************************
    // Construction
    // *****************************************************************************************************************
    
    private SipSystemClarityCommunicationCenterPreset()
    {
    }
}

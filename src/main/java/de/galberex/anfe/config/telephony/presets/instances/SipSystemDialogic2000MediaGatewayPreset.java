/*
 * Builds the SIP-system preset for the Dialogic 2000 media gateway once, at class initialization,
 * and returns it from getInstance. Its settings match the 1000 gateway preset: the SIP
 * interconnection type is trunk, and the address of record is proposed from the credentials' user
 * name and the registrar IRI. Only the identifier string and the display label differ. The page
 * options are built into the pages builder, the pages are stored in the preset builder, and then
 * the preset is built.
 */
package de.galberex.anfe.config.telephony.presets.instances;

import de.galberex.anfe.config.telephony.presets.PagesOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionPageOptions;
import de.galberex.anfe.config.telephony.presets.SipInterconnectionType;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorHostAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationAorUserInfoAutoAdjustment;
import de.galberex.anfe.config.telephony.presets.SipRegistrationPageOptions;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPreset;
import de.galberex.anfe.config.telephony.presets.TelephonyStackPresetName;

public final class SipSystemDialogic2000MediaGatewayPreset
{
    private static final TelephonyStackPreset INSTANCE;
    
    static
    {
        // Uses its own identifier string, which differs from the one in the 1000 gateway preset,
        // together with a separate display label.
        final TelephonyStackPreset.Builder in = TelephonyStackPreset.Builder.newSipSystemInstance(
            TelephonyStackPresetName.newInstance("43F1EC97-9FC3-49BA-8381-44E50CF679FD"),
            "Dialogic\u00c2\u00ae 2000 Media Gateway");
        
        final PagesOptions.Builder pages = in.getPages().newBuilder();
        
        ////////////////////////////////////////
        {
            final SipInterconnectionPageOptions.Builder sipInterconnection = pages.getSipInterconnection().newBuilder();
            // Must be "SIP trunk" in any case
            sipInterconnection.setType(SipInterconnectionType.TRUNK);
            // The interconnection page stays visible here, because only the type is set.
            pages.setSipInterconnection(sipInterconnection.build());
        }
        
        ////////////////////////////////////////
        {
            final SipRegistrationPageOptions.Builder sipRegistration = pages.getSipRegistration().newBuilder();
            // Proposal
            sipRegistration.setAorUserInfoAutoAdjustment(SipRegistrationAorUserInfoAutoAdjustment.BASED_ON_CLIENT_AUTHENTICATION_CREDENTIALS_USER_NAME);
            // Proposal
            sipRegistration.setAorHostAutoAdjustment(SipRegistrationAorHostAutoAdjustment.BASED_ON_SIP_REGISTRATION_REGISTRAR_IRI);
            // The user info comes from the credentials' user name and the host from the registrar
            // IRI.
            pages.setSipRegistration(sipRegistration.build());
        }
        
        
        // Must precede in.build(); page changes made after the preset is built would not be part
        // of it.
        in.setPages(pages.build());
        INSTANCE = in.build();
    }
    
    
    
    /**
     * Returns the single preset created during class initialization; repeated calls return the
     * same reference.
     */
    public static TelephonyStackPreset getInstance()
    {
        return INSTANCE;
    }
    
    
    // *****************************************************************************************************************
    // Construction
    // *****************************************************************************************************************
    
    private SipSystemDialogic2000MediaGatewayPreset()
    {
    }
}
